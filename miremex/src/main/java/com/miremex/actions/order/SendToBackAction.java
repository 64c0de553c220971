/*
 * Action that reorders the selected elements in their container by running an OrderCommand with
 * code 3 on the command stack, labelled with the action text.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.UiStrings;

public class SendToBackAction extends AbstractOrderAction {

	public SendToBackAction(FigureCanvasViewer viewer) {
		super(viewer.getContainerElement(), viewer.getSelectedElements());
		setId("com.miremex.actions.zorder.sendtoback");
		setText(UiStrings.sendToBack);
		setImageDescriptor(im.findImage("icons/etool16/SendToBack_co.gif"));
	}
	
	/**
	 * Viewer-less form; ChangePositionAction uses such instances only for their id, text and icon.
	 */
	public SendToBackAction(){
		setId("com.miremex.actions.zorder.sendtoback");
		setText(UiStrings.sendToBack);
		setImageDescriptor(im.findImage("icons/etool16/SendToBack_co.gif"));
	}

	@Override
	public void run() {
		new OrderCommand(container, elements, 3).executeInStack(getText());
	}
}
