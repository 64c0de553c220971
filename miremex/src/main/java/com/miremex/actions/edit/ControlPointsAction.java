/*
 * Toggles an element between plain points and control-point mode as one undoable compound command.
 * For a Curve the point list is converted as well. Leaving control-point mode keeps every third
 * point, while entering it builds a control-point list through ModelUtilities. The point-list
 * change is queued before the flag flip.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;

public class ControlPointsAction extends AbstractViewerAction{
	private IControlPoints target;

	public ControlPointsAction(FigureCanvasViewer viewer, IControlPoints t) {
		super(viewer);
		this.target = t;
		setText(UiStrings.controlPoints);
		setChecked(t.isControlPoints());
	}
	/**
	 * Reads the target's flag live, so the checked state follows the element rather than the value
	 * set in the constructor.
	 */
	@Override
	public boolean isChecked() {
		return target.isControlPoints();
	}
	@Override
	public void run() {
		CompoundCommand command = new CompoundCommand(getViewer().getContainerElement(), -1);
		if (target instanceof Curve) {
			Curve c = (Curve) target;
			OMPointList list = c.getPointList();
			GPointList newList = null;
			GPoint temp = new GPoint();
			
			// Leaving control-point mode keeps the points at indices 0, 3, 6 and so on; a 7-point
			// list yields the three points at 0, 3 and 6.
			if(c.isControlPoints()){
				newList = new GPointList(list.size()/3);
				for (int i = 0; i < list.size(); i++) {
					if(i%3 == 0){
						// temp is reused for every kept point; get fills it with the point at
						// index i before it is added.
						list.get(temp, i);
						newList.addPoint(temp);
					}
				}
			}else{
				// Entering control-point mode: the current list and the curve's closed flag go to
				// the converter.
				newList = (GPointList) ModelUtilities.toControlPointList(list, c.isClosed());
			}
			command.addCommand(new PropertyCommand(getViewer().getContainerElement(), c, "pointlist changed", newList));
		}		
		// The new flag is the negation of the value read now, before either command runs; both
		// property changes land in one stack entry.
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), (OMAbstractModelElement) target, "Conrol Points", !target.isControlPoints()));		
		command.executeInStack(UiStrings.changeControlPoints);		
	}

}
