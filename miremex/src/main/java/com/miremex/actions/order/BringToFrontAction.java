/*
 * Action that reorders the selected elements in their container by running an OrderCommand with
 * code 2 on the command stack, labelled with the action text.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.UiStrings;

public class BringToFrontAction extends AbstractOrderAction {

	/**
	 * Container and selection are read once here; this path registers no selection listener, so
	 * the elements do not follow later selections.
	 */
	public BringToFrontAction(FigureCanvasViewer viewer) {
		super(viewer.getContainerElement(), viewer.getSelectedElements());
		setId("com.miremex.actions.zorder.bringtofront");
		setText(UiStrings.bringToFront);
		setImageDescriptor(im.findImage("icons/etool16/BringToFront_co.gif"));
	}
	
	public BringToFrontAction(){
		setId("com.miremex.actions.zorder.bringtofront");
		setText(UiStrings.bringToFront);
		setImageDescriptor(im.findImage("icons/etool16/BringToFront_co.gif"));
	}

	@Override
	public void run() {
		new OrderCommand(container, elements, 2).executeInStack(getText());
	}
}
