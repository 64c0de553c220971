/*
 * Creates a shadow of a shadowable element through CreateShadowCommand, offset diagonally from the
 * element, and then selects the new shadow. Before creating it, run searches for a location that
 * no existing shadow occupies exactly.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateShadowCommand;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.ui.UiStrings;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class CreateShadowAction extends AbstractViewerAction {
	private static final String CREATE_SHADOW_IMAGE = "icons/etool16/CreateShadow_co.gif";
	IShadowable shadowable;

	public CreateShadowAction(FigureCanvasViewer viewer, IShadowable shadowable) {
		super(viewer);
		this.shadowable = shadowable;
		setId("com.miremex.actions.edit.createshadow");
		setText(UiStrings.createShadow);
		setImageDescriptor(imageManager.findImage(CREATE_SHADOW_IMAGE));
	}

	@Override
	public void run() {

		// The shadowable must also be a graphical element, because its position is read through
		// that type.
		OMAbstractGraphicalElement el = (OMAbstractGraphicalElement) shadowable;
		double x = el.getX() + 20;
		double y = el.getY() + 20;
		Collection<OMShadow> shadows = (Collection) shadowable.getShadows();
		boolean bumped;
		// Passes repeat until one moves nothing. With shadows at (x+20, y+20) and (x+40, y+40),
		// the new one goes to (x+60, y+60) whatever their order in the collection. Positions match
		// only on exact equality.
		do {
			bumped = false;
			for (OMShadow s : shadows) {
				if (s.getX() == x && s.getY() == y) {
					x += 20;
					y += 20;
					bumped = true;
				}
			}
		} while (bumped);
		PrecisionPoint location = new PrecisionPoint(x, y);
		CreateShadowCommand com = new CreateShadowCommand(getViewer().getContainerElement(), shadowable, location);
		com.executeInStack();
		// The shadow is read from the command after execution, since the command creates it.
		getViewer().setSelectionToElement(com.getShadow(), true);
	}

}
