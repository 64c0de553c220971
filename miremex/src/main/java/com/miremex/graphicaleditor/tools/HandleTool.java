/*
 * Drives one drag of an editor handle, from the press that created the tool until release, Escape
 * or loss of focus. The constructor records the press point and modifier mask, and activate builds
 * the editor's operation for the handle's operation class and seeds its start and current location
 * in absolute coordinates. Each mouse move updates the operation, the coordinate status, the
 * validity feedback and the drag cursor. A left release either commits the operation and runs the
 * editor's command or rolls it back, while Escape and focus loss always roll back and return to
 * the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class HandleTool extends AbstractEditTool {

	AbstractHandle handle;

	/**
	 * A single instance is translated in place on every move and handed to setLocation each time,
	 * so only activate passes a copy as the start location.
	 */
	private Point location = new Point();

	private IEditor editor;

	/**
	 * Holds the last validity reported to the editor, so feedback changes only when it flips; it
	 * starts true, so the first invalid state triggers feedback.
	 */
	private boolean valid = true;

	private int modifiers;

	public HandleTool(AbstractHandle handle, MouseEvent e) {
		super();

		this.handle = handle;

		location.x = e.x;
		location.y = e.y;

		// The modifier mask at press time is kept for the operation, which is only created later
		// in activate.
		modifiers = e.stateMask;
	}

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);

		editor = getViewer().getCurrentEditor();

		// create operation
		AbstractEditOperation operation = editor.createOperation(handle.getOperationClass());
		// Only handle operations receive the handle; any other operation type still gets the snap
		// manager, modifiers and locations.
		if (operation instanceof AbstractHandleOperation)
			((AbstractHandleOperation) operation).setHandle(handle);
		operation.setSnapManager(editor.getViewer().getSnapManager());
		operation.setModifiers(modifiers);
		setOperation(operation);

		// update handle operation
		translateEventToAbsolute(location);
		// The copy keeps the start point fixed while later moves keep mutating location.
		getOperation().setStartLocation(location.getCopy());
		getOperation().setLocation(location);
	}

	@Override
	public void deactivate() {
		// set cursor
		getViewer().setCursor(handle.getCursor());

		setCoordinatesStatus("");
		super.deactivate();
	}

	@Override
	public boolean mouseMove(MouseEvent e) {
		// Map event coordinates to absolute system
		location.x = e.x;
		location.y = e.y;
		translateEventToAbsolute(this.location);

		// Update handle operation
		getOperation().setLocation(this.location);
		getOperation().update();

		setCoordinatesStatus(getOperation().getCoordinatesMessage());

		// Feedback is sent only when the operation validates and its validity changed; for
		// example, with valid true and the operation now invalid, the editor receives true and
		// valid becomes false.
		if (getOperation().isValidation() && valid != getOperation().isValid()) {
			((AbstractEditor) editor).updateFeedbackOperation(getOperation().getClass(), !getOperation().isValid());
			valid = getOperation().isValid();
		}

		// Set cursor if it was changed somehow
		if (getViewer().getCursor() != handle.getDragCursor()) {
			getViewer().setCursor(handle.getDragCursor());
		}

		return true;
	}

	@Override
	public boolean mouseUp(MouseEvent e) {
		if (e.button == MOUSE_LEFT_BUTTON) {
			// Rollback needs an invalid operation and either an inactive tool or validation
			// enabled, so an invalid operation is still committed while the tool is active and
			// validation is off.
			if ((!isActivated() || getOperation().isValidation()) && !getOperation().isValid()) {
				// Rollback the operation
				getOperation().rollback();
			} else {
				// Commit the operation
				getOperation().commit();

				// Execute appropriate command
				AbstractCommand command = (AbstractCommand) editor.createCommand();
				if (command != null) {
					// The command runs on the stack with the operation string taken from the
					// handle operation that unwrapTo extracts.
					AbstractHandleOperation handleOperation = getOperation().unwrapTo(AbstractHandleOperation.class);
					command.executeInStack(handleOperation.getOperationString());
				}
			}

			// Activate default tool
			if (isActivated()) {
				getToolManager().setDefaultTool();
			}
		}

		return true;
	}

	@Override
	public boolean keyDown(KeyEvent e) {
		if (e.character == SWT.ESC) {// Rollback operation
			getOperation().rollback();
			getToolManager().setDefaultTool();
			return true;
		}

		return super.keyDown(e);
	}

	@Override
	public boolean focusLost(FocusEvent e) {
		// Rollback the operation
		getOperation().rollback();
		getToolManager().setDefaultTool();
		return true;
	}
	
	@Override
	public boolean mouseDoubleClick(MouseEvent e) {
		if (isModifier(e, SHIFT)) {
			// The start location only seeds the point: it is replaced by the handle location and
			// divided by the handle scale, so a handle at (200,100) with scale 2 gives (100,50).
			PrecisionPoint point = new PrecisionPoint(getOperation().getStartLocation());
			point.setLocation(handle.getLocation());
			point.scale(1.0 / handle.getScale());

			// At least one element must be selected, because next() on an empty iterator throws;
			// only the first element is used.
			OMAbstractModelElement element = getViewer().getSelectedElements().iterator().next();
			DoubleClickWrapper.figureShiftDoubleClicked(element, point, getViewer());
		} else {
			DoubleClickWrapper.handleDoubleClicked(handle, getViewer());
		}
		return true;
	}

	@Override
	public Cursor getCursor() {
		return handle.getDragCursor();
	}
}
