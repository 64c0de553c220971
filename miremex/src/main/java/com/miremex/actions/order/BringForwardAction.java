/*
 * Action that reorders the selected elements in their container by running an OrderCommand with
 * code 1 on the command stack, labelled with the action text.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.UiStrings;

public class BringForwardAction extends AbstractOrderAction {

	public BringForwardAction(FigureCanvasViewer viewer) {
		super(viewer.getContainerElement(), viewer.getSelectedElements());
		setId("com.miremex.actions.zorder.bringforward");
		setText(UiStrings.bringForward);
		setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
	}
	
	/**
	 * Viewer-less form; ChangePositionAction uses such instances only for their id, text and icon.
	 */
	public BringForwardAction(){
		setId("com.miremex.actions.zorder.bringforward");
		setText(UiStrings.bringForward);
		setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
	}

	@Override
	public void run() {
		new OrderCommand(container, elements, 1).executeInStack(getText());
	}

}
