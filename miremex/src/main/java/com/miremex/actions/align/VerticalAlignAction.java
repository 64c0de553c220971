/*
 * Vertical alignment action. The mode given at construction (TOP, CENTER or BOTTOM) picks the id,
 * label and icon. run passes the cached container, the selected elements, the vertical selector
 * and the mode to AlignCommand, which runs on the undo stack under the action's label.
 */
package com.miremex.actions.align;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AlignCommand;
import com.miremex.ui.UiStrings;

public class VerticalAlignAction extends AbstractAlignAction {
	/**
	 * These values are passed unchanged to AlignCommand as its alignment argument.
	 */
	public final static int TOP = 1;
	public final static int CENTER = 2;
	public final static int BOTTOM = 3;
	
	private int alignment;

	public VerticalAlignAction(int alignment) {
		// Without a viewer, `container` and `elements` stay null until setViewer is called.
		applyAlignment(alignment);
	}
	
	public VerticalAlignAction(FigureCanvasViewer viewer, int alignment) {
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
		case TOP :{
            setId("com.miremex.actions.align.verticaltop");
            setText(UiStrings.ALIGN_VERTICAL_TOP);
	        setImageDescriptor(im.findImage("icons/etool16/VerticalAlignTop_co.gif"));
		} break;
		case CENTER :{
            setId("com.miremex.actions.align.verticalcenter");
            setText(UiStrings.ALIGN_VERTICAL_CENTER);
	        setImageDescriptor(im.findImage("icons/etool16/VerticalAlignCenter_co.gif"));
		} break;
		case BOTTOM :{
            setId("com.miremex.actions.align.verticalbottom");
            setText(UiStrings.ALIGN_VERTICAL_BOTTOM);
	        setImageDescriptor(im.findImage("icons/etool16/VerticalAlignBottom_co.gif"));
		} break;
		default:{
			throw new IllegalArgumentException();
		}
		}
	}

	@Override
	public void run() {
		// 4 selects vertical alignment in AlignCommand
		new AlignCommand(container, elements, 4, alignment).executeInStack(getText());
	}
}
