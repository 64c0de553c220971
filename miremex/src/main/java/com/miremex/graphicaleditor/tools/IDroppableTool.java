/*
 * Contract for tools that handle SWT drop-target events, with each callback returning a boolean to
 * its caller.
 */
package com.miremex.graphicaleditor.tools;

import org.eclipse.swt.dnd.DropTargetEvent;

public interface IDroppableTool extends ITool {

	boolean dropAccept(DropTargetEvent event);

	boolean dragEnter(DropTargetEvent event);

	boolean dragLeave(DropTargetEvent event);

	boolean dragOperationChanged(DropTargetEvent event);

	boolean dragOver(DropTargetEvent event);

	boolean drop(DropTargetEvent event);
}
