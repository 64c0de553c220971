package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Interface for elements moved to a model canvas with drag&drop
 */
public interface IDroppedElement {

	/**
	 * This is called before the editor and move operation are used.
	 */
	void initialize();

	/**
	 * Called to check that specified drop operation is allowed or not.
	 * Can be called repeatedly during dragging.
	 */
	void checkDropOperation(DropTargetEvent event, PrecisionPoint position, DropTool tool);

	/**
	 * Returns constant mask indicating currently set drop operation (one of
	 * {@link org.eclipse.swt.dnd.DND#DROP_NONE}, {@link org.eclipse.swt.dnd.DND#DROP_MOVE} or
	 * {@link org.eclipse.swt.dnd.DND#DROP_COPY}).
	 */
	int getAllowedDropOperations();
	
	/**
	 * Does the actual drop operation, setting all necessary properties of the dropped element
	 */
	void performDrop(DropTool tool);

	/**
	 * Returns the editor that shows the element while it is being dragged.
	 */
	IEditor getEditor();

	/**
	 * Returns the move operation applied while the element is being dragged.
	 */
	MoveOperation getOperation();

}
