/*
 * Horizontal alignment action. The mode given at construction (LEFT, CENTER or RIGHT) picks the
 * id, label and icon. run passes the cached container, the selected elements, the horizontal
 * selector and the mode to AlignCommand, which runs on the undo stack under the action's label.
 */
package com.miremex.actions.align;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AlignCommand;
import com.miremex.ui.UiStrings;

public class HorizontalAlignAction extends AbstractAlignAction {
	/**
	 * These values are passed unchanged to AlignCommand as its alignment argument.
	 */
	public final static int LEFT = 1;
	public final static int CENTER = 2;
	public final static int RIGHT = 3;
	
	private int alignment;

	public HorizontalAlignAction(int alignment) {
		// Without a viewer, `container` and `elements` stay null until setViewer is called.
		applyAlignment(alignment);
	}
	
	public HorizontalAlignAction(FigureCanvasViewer viewer, int alignment) {
		super(viewer);
		applyAlignment(alignment);
	}
	
	/**
	 * Any mode other than 1, 2 or 3 throws IllegalArgumentException, so the action cannot be
	 * constructed with an unknown mode.
	 */
	private void applyAlignment(int mode) {
		alignment = mode;
		switch(alignment){
		case LEFT :{
            setId("com.miremex.actions.align.horizontalleft");
            setText(UiStrings.ALIGN_HORIZONTAL_LEFT);
	        setImageDescriptor(im.findImage("icons/etool16/HorizontalAlignLeft_co.gif"));
		} break;
		case CENTER :{
            setId("com.miremex.actions.align.horizontalcenter");
            setText(UiStrings.ALIGN_HORIZONTAL_CENTER);
	        setImageDescriptor(im.findImage("icons/etool16/HorizontalAlignCenter_co.gif"));
		} break;
		case RIGHT :{
            setId("com.miremex.actions.align.horizontalright");
            setText(UiStrings.ALIGN_HORIZONTAL_RIGHT);
	        setImageDescriptor(im.findImage("icons/etool16/HorizontalAlignRight_co.gif"));
		} break;
		default:{
			throw new IllegalArgumentException();
		}
		}
	}

	@Override
	public void run() {
		// 0 selects horizontal alignment in AlignCommand
		new AlignCommand(container, elements, 0, alignment).executeInStack(getText());
	}
}
