package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Align two or more elements along the specified axis and with the specified leading edge.
 * Throw IllegalArgumentException when at least one of arguments is incorrect.
 *
 */
public class AlignCommand extends AbstractCommand {
	/** Align elements along the x axis. */
	public static final int X_AXIS = 0;
	/** Align elements along the y axis. */
	public static final int Y_AXIS = 4;
	
	/** Align elements to the minimum value of the specified axis. */
	public static final int ALIGN_TO_MIN_VALUE = 1;
	/** Align elements to the center value of the specified axis. */
	public static final int ALIGN_TO_CENTER_VALUE = 2;
	/** Align elements to the maximum value of the specified axis. */
	public static final int ALIGN_TO_MAX_VALUE = 3;
	
	/** Bring the specified Figure forward one position in the order of the Children. */
	public static  final int BRING_FORWARD = 1;
	/** Bring the specified Figure to the front of the canvas. */
	public static  final int BRING_TO_FRONT = 2;
	/** Send the specified Figure to the back of the canvas. */
	public static  final int SEND_TO_BACK = 3;
	/** Send the specified Figure backward one position in the order of the Children. */
	public static  final int SEND_BACKWARD = 4;
	
	/** Original positions of all elements. */
	private LinkedHashMap<OMAbstractModelElement, Double> originalPositions;
	/** Altered positions of all elements. */
	private LinkedHashMap<OMAbstractModelElement, Double> alignedPositions;
	/** Align axis (X_AXIS, Y_AXIS). */
	private int axis = 0;
	/** Does the list of elements contains non graphical elements. */
	private boolean hasNonGraphicalElement = false;
	
	/**
	 * Constructor.
	 * 
	 * @param elementContainer 	the updated figure container
	 * @param elements			collection of the elements to align
	 * @param axis				align axis (X_AXIS, Y_AXIS)
	 * @param alignTo			align to the leading edge (ALIGN_TO_MIN_VALUE, ALIGN_TO_CENTER_VALUE, ALIGN_TO_MAX_VALUE)
	 */
	public AlignCommand(OMAbstractContainerElement elementContainer, Collection<OMAbstractModelElement> elements, int axis, int alignTo) {
		super(elementContainer);
		
        // Valid axes are X_AXIS (0) and Y_AXIS (4). Any other value throws once the loop reaches a
        // graphical element.
        this.axis = axis;
        // Null, or fewer than two elements, is rejected.
        if (elements == null || elements.size() < 2) {
        	throw new IllegalArgumentException("Two or more elements should be specified.");
        }

        //Calculation of the align rectangle
        Rectangle alignRectangle = null;
        originalPositions = new LinkedHashMap<OMAbstractModelElement, Double>(elements.size());
        for (OMAbstractModelElement element : elements) {
        	// A non-graphical element stops processing. No aligned positions are built, and
        	// executeInStack then does nothing.
        	if (!(element instanceof OMAbstractGraphicalElement)) {
        		hasNonGraphicalElement = true;
        		break;
        	}
        	OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) element;
        	if (axis == X_AXIS) {
        		originalPositions.put(graphicalElement, graphicalElement.getX());
            } else if( axis == Y_AXIS) {
				originalPositions.put(graphicalElement, graphicalElement.getY());
            } else {
            	throw new IllegalArgumentException("Wrong axis specified.");
            }
            
            // Min, max and center are taken from the union of all element bounds.
            if (alignRectangle == null) {
            	alignRectangle = AlignHelper.getAlignBounds(graphicalElement);
            } else {
            	alignRectangle.union(AlignHelper.getAlignBounds(graphicalElement));
            }
        }
        if (!hasNonGraphicalElement) {
	        //Calculation of new positions
	        alignedPositions = new LinkedHashMap<OMAbstractModelElement, Double>(elements.size());
	        for (OMAbstractModelElement element : elements) {
	        	if (element instanceof OMAbstractGraphicalElement) {
	            	OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) element;
	            	
	            	Rectangle shapeRectangle = AlignHelper.getAlignBounds(graphicalElement);
	            	// shift is how far the chosen edge of the shape lies past the union's edge.
	            	// Suppose the union is at x 10 with width 100 and the shape at x 40 with width
	            	// 20. Max alignment gives shift -50, so x grows by 50 and the right edge lands
	            	// on 110.
	            	int shift = 0;
	            	if (axis == X_AXIS) {
	            		// An unknown alignTo leaves shift at 0, so the position is unchanged.
	            		switch(alignTo) {
	            			case ALIGN_TO_MIN_VALUE:
	            				shift = shapeRectangle.x - alignRectangle.x;
	            				break;
	            			case ALIGN_TO_MAX_VALUE:
	            				shift = shapeRectangle.x + shapeRectangle.width - alignRectangle.x - alignRectangle.width;
	            				break;
	            			case ALIGN_TO_CENTER_VALUE:
	            				// The shift halves widths rounding down, so a width of 21 counts
	            				// as 10.
	            				shift = shapeRectangle.x + (shapeRectangle.width >> 1) - alignRectangle.x - (alignRectangle.width >> 1);
	            				break;
	            		}
	                } else if( axis == Y_AXIS) {
	    				switch(alignTo) {
		        			case ALIGN_TO_MIN_VALUE:
		        				shift = shapeRectangle.y - alignRectangle.y;
		        				break;
		        			case ALIGN_TO_MAX_VALUE:
		        				shift = shapeRectangle.y + shapeRectangle.height - alignRectangle.y - alignRectangle.height;
		        				break;
		        			case ALIGN_TO_CENTER_VALUE:
		        				shift = shapeRectangle.y + (shapeRectangle.height >> 1) - alignRectangle.y - (alignRectangle.height >> 1);
		        				break;
		        		}
	                }
	            	
	            	// LinkedHashMap keeps the input order in both maps.
	            	alignedPositions.put(graphicalElement, originalPositions.get(graphicalElement) - shift);
	        	}
	        }
        }
    }

    @Override
	public void execute() {
        // Only the chosen axis is written; the other coordinate is left untouched.
        for (Map.Entry<OMAbstractModelElement, Double> entry : alignedPositions.entrySet()) {
            if (axis == X_AXIS) {
                ((OMAbstractGraphicalElement) entry.getKey()).setX(entry.getValue());
            } else if (axis == Y_AXIS) {
            	((OMAbstractGraphicalElement) entry.getKey()).setY(entry.getValue());
            }
        }
    }

	@Override
	public void redo() {
		execute();
		super.redo();
	}

	@Override
	public void undo() {
        // Restores the coordinates recorded in the constructor.
        for (Map.Entry<OMAbstractModelElement, Double> entry : originalPositions.entrySet()) {
            if (axis == X_AXIS) {
                ((OMAbstractGraphicalElement) entry.getKey()).setX(entry.getValue());
            } else if (axis == Y_AXIS) {
				((OMAbstractGraphicalElement) entry.getKey()).setY(entry.getValue());
            }
        }
		super.undo();
	}

	@Override
	public void executeInStack() {
		// Commands containing a non-graphical element never reach the stack.
		if (!hasNonGraphicalElement) {
			super.executeInStack();
		}
	}
	
	@Override
	protected void redoEpilogue() {
		// Undo and redo both reselect the aligned elements instead of clearing the selection.
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionToElements(alignedPositions.keySet(), true);
		}
	}
	
	@Override
	protected void undoEpilogue() {
		ActiveObjectClassEditor editor = getOpenedEditor();
		if (editor != null) {
			editor.getViewer().setSelectionToElements(alignedPositions.keySet(), true);
		}
	}
}
