/*
 * Action that reorders the selected elements in their container by running an OrderCommand with
 * code 4 on the command stack, labelled with the action text.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.UiStrings;

public class SendBackwardAction extends AbstractOrderAction {

	/**
	 * Container and selection are read once here, with no selection listener, so later selections
	 * are not followed.
	 */
	public SendBackwardAction(FigureCanvasViewer viewer) {
		super(viewer.getContainerElement(), viewer.getSelectedElements());
		setId("com.miremex.actions.zorder.sendbackward");
		setText(UiStrings.sendBackward);
		setImageDescriptor(im.findImage("icons/etool16/SendBackward_co.gif"));
	}
	
	public SendBackwardAction(){
		setId("com.miremex.actions.zorder.sendbackward");
		setText(UiStrings.sendBackward);
		setImageDescriptor(im.findImage("icons/etool16/SendBackward_co.gif"));
	}

	@Override
	public void run() {
		new OrderCommand(container, elements, 4).executeInStack(getText());
	}
}
