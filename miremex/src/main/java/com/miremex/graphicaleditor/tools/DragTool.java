/*
 * Moves, clones or disconnects the selected elements, driven either by a mouse drag or by
 * arrow-key nudges, through an operation object obtained from the viewer's current editor. A
 * caller records the press point with initDragging and decides the trigger through
 * exceedsDragThreshold or initiatesByKeyboard. activate then converts that point to model
 * coordinates and creates the operation. Mouse moves and arrow keys feed new locations to the
 * operation, and Ctrl or Shift swap it mid-drag for a clone or disconnect operation. Mouse-up or
 * arrow release commits the operation and runs the editor's command on the stack, while Escape and
 * focus loss roll it back; these endings call finish, which switches to the default tool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.EOEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.DisconnectOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.ui.DropValidator;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class DragTool extends AbstractEditTool {
	/**
	 * Distance in event coordinates that the pointer must exceed on either axis before a press
	 * counts as a drag.
	 */
	private static final int DRAG_THRESHOLD = 5;
	
	/**
	 * Initial location in model coordinates
	 */
	protected PrecisionPoint initLocation = new PrecisionPoint();
	/**
	 * Currently location in model coordinates
	 */
	private PrecisionPoint currentLocation = new PrecisionPoint();
	/**
	 * Set by exceedsDragThreshold; the mouse-driven paths in the event methods run only while this
	 * is true and initiatedByKeyboard is false.
	 */
	protected boolean initiatedByMouse = false;
	/**
	 * State mask captured from the mouse event that crossed the threshold; activate passes it to
	 * createOperation to choose between move and clone.
	 */
	private int modifiers = 0;
	/**
	 * Set by initiatesByKeyboard; it enables the nudge handling in keyDown and keyUp and blocks
	 * the mouse paths.
	 */
	protected boolean initiatedByKeyboard = false;
	/* True if current location is valid */
	private boolean valid = true;
	/**
	 * Captured at activation; every operation and command in this tool comes from this editor.
	 */
	private IEditor editor;

	public DragTool() {
	}

	@Override
	public void activate(ToolManager toolManager) {
		super.activate(toolManager);
		if (isActivated()) {
			this.editor = getViewer().getCurrentEditor();
			
			// initLocation still holds the raw press point from initDragging and is converted in
			// place here, after exceedsDragThreshold has used it in event coordinates.
			translateEventToModel(initLocation);
			createOperation(this.modifiers);
		}
	}

	protected void createOperation(int modifiers) {
		// Move is the default; holding MOD1 at drag start, or an editor without move support,
		// falls through to clone, and if neither is supported no operation is set here.
		if ((modifiers & SWT.MOD1) == 0 && editor.supportsOperation(MoveOperation.class)) {
			setOperation(editor.createOperation(MoveOperation.class));
			getViewer().setCursor(MireMexCursors.GE_MOVE);
		} else if (editor.supportsOperation(CloneOperation.class)) {
			setOperation(editor.createOperation(CloneOperation.class));
			getViewer().setCursor(MireMexCursors.GE_CLONE);
		}
		if (getOperation() != null) {
			getOperation().setSnapManager(editor.getViewer().getSnapManager());
			// The start is given initLocation itself, while the current location starts as a
			// separate copy of the same point.
			getOperation().setStartLocation(initLocation);
			getOperation().setLocation(initLocation.getCopy());
			getOperation().setModifiers(modifiers);
		}
	}

	@Override
	public void deactivate() {
		this.initiatedByKeyboard = false;
		this.initiatedByMouse = false;
		getViewer().setCursor(MireMexCursors.GE_NORMAL); 
		setCoordinatesStatus("");
		super.deactivate();
	}

	/**
	 * Stored in event coordinates; activate converts it to model coordinates later.
	 */
	public void initDragging(MouseEvent me) {
		this.initLocation.setLocation(me.x, me.y);
	}

	/**
	 * For a press at (10,10), a move to (16,10) gives 6 > 5 and starts a drag, while (15,15) gives
	 * 5 and does not. The result and the event's modifiers are stored as side effects for
	 * activate.
	 */
	boolean exceedsDragThreshold(MouseEvent me) {
		boolean yes = Math.abs(me.x - this.initLocation.x) > DRAG_THRESHOLD
				|| Math.abs(me.y - this.initLocation.y) > DRAG_THRESHOLD;

		this.initiatedByMouse = yes;
		this.modifiers = me.stateMask;
		return yes;
	}

	@Override
	public boolean mouseMove(MouseEvent me) {
		// With no operation, for example when the editor supports neither move nor clone, the tool
		// hands control back to the default tool.
		if (getOperation() == null) {
			finish();
			return true;
		}

		if (!this.initiatedByKeyboard && this.initiatedByMouse) {
			// The operation receives model coordinates and recomputes its preview and validity
			// from them on update.
			currentLocation.setPreciseLocation(me.x, me.y);
			translateEventToModel(currentLocation);
			getOperation().setLocation(currentLocation);
			getOperation().update();
			updateFeedback();
			setCoordinatesStatus(getOperation().getCoordinatesMessage());

			return true;
		} else {
			return super.mouseMove(me);
		}
	}

	@Override
	public boolean mouseUp(MouseEvent me) {
		if (getOperation() == null) {
			finish();
			return true;
		}

		if (!this.initiatedByKeyboard && this.initiatedByMouse) {
			// A validating operation that reports an invalid location is undone instead of
			// committed, so no command is created.
			if (getOperation().isValidation() && !getOperation().isValid()) {
				getOperation().rollback();
			} else {
				getOperation().commit();
				createCommand();
			}
			// createCommand can already switch to the default tool after a rejected clone, so
			// finish runs only if this tool is still active.
			if (isActivated()) {
				finish();
			}
		}

		return super.mouseUp(me);
	}

	protected void finish() {
		getToolManager().setDefaultTool();
	}

	boolean initiatesByKeyboard(KeyEvent e) {
		// Only an arrow press without Ctrl starts a keyboard drag; Shift or Alt may still be held
		// and change the step in keyDown.
		boolean yes = isArrowKey(e.keyCode) && (e.stateMask & SWT.CTRL) == 0;
		this.initiatedByKeyboard = yes;
		return yes;
	}

	protected boolean isArrowKey(int keycode) {
		if (keycode == SWT.ARROW_LEFT || keycode == SWT.ARROW_RIGHT 
			|| keycode == SWT.ARROW_UP || keycode == SWT.ARROW_DOWN)
			return true;
		else
			return false;
	}

	@Override
	public boolean keyDown(KeyEvent e) {
		// Pressing Ctrl mid-drag rolls back the current operation and restarts as a clone from the
		// same start and current locations.
		if (this.initiatedByMouse && e.keyCode == SWT.CTRL) {
			if (!getOperation().isA(CloneOperation.class) && editor.supportsOperation(CloneOperation.class)) {
				getOperation().rollback();
				setOperation(editor.createOperation(CloneOperation.class));
				getOperation().setSnapManager(editor.getViewer().getSnapManager());
				getOperation().setStartLocation(initLocation);
				getOperation().setLocation(currentLocation);
				getOperation().update();
				updateFeedback();
				updateCursor();

				return true;
			}

		} else if (this.initiatedByMouse && e.keyCode == SWT.SHIFT) {
			// Shift swaps in a disconnect operation the same way; this branch does not refresh
			// validity feedback, and getCursor shows the normal cursor for it.
			if (!getOperation().isA(DisconnectOperation.class) && editor.supportsOperation(DisconnectOperation.class)) {
				getOperation().rollback();
				setOperation(editor.createOperation(DisconnectOperation.class));
				getOperation().setSnapManager(editor.getViewer().getSnapManager());
				getOperation().setStartLocation(initLocation);
				getOperation().setLocation(currentLocation);
				getOperation().update();
				updateCursor();
				return true;
			}

		} else if (this.initiatedByKeyboard && this.isArrowKey(e.keyCode)) {
			// Each press restarts from the operation's own location, so repeated presses
			// accumulate.
			this.currentLocation = new PrecisionPoint(getOperation().getLocation());
			boolean oldSnapEnabled = getOperation().getSnapManager().isEnabled();
			// The comparison binds before the XOR, so Shift or Alt inverts the snap setting: with
			// snapping on, Shift+arrow moves 1 unit, and with it off, Alt+arrow moves by the grid
			// spacing, e.g. 10 for a spacing of 10.
			boolean snap = oldSnapEnabled ^ (e.stateMask & (SWT.SHIFT | SWT.ALT)) > 0; 
			GridLayer gridLayer = (GridLayer)getViewer().getLayer("Grid Layer");
			int nudgeStep = snap ? gridLayer.getSpacing() : 1;
			Dimension delta = getDelta(e, nudgeStep);
			this.currentLocation.translate(delta);
			getOperation().setLocation(this.currentLocation);
			// Snapping is switched off during update so the nudge lands exactly one step away,
			// then it is restored to the previous setting.
			getOperation().getSnapManager().setEnabled(false);
			getOperation().update();
			getOperation().getSnapManager().setEnabled(oldSnapEnabled);

			return true;
		}
		return super.keyDown(e);
	}

	/**
	 * Converts an arrow key into an offset of nudge units, e.g. ARROW_UP with 10 gives (0,-10);
	 * any other key leaves a zero offset.
	 */
	protected Dimension getDelta(KeyEvent me, int nudge) {
		Dimension d = new PrecisionDimension();
		if (me.keyCode == SWT.ARROW_LEFT) {
			d.setSize(-nudge, 0);
		}
		else if (me.keyCode == SWT.ARROW_RIGHT) {
			d.setSize(nudge, 0);
		}
		else if (me.keyCode == SWT.ARROW_UP) {
			d.setSize(0, -nudge);
		}
		else if (me.keyCode == SWT.ARROW_DOWN) {
			d.setSize(0, nudge);
		}
		return d;
	}

	@Override
	public boolean keyUp(KeyEvent e) {
		// Escape is matched by character, while the Ctrl and Shift branches below match keyCode.
		if (this.initiatedByMouse && e.character == SWT.ESC) {
			getOperation().rollback();
			this.finish();

			return true;

		} else if (this.initiatedByMouse && e.keyCode == SWT.CTRL) {
			// Releasing Ctrl turns a clone back into a move, mirroring keyDown, and keeps the
			// current pointer location.
			if (getOperation().isA(CloneOperation.class) && editor.supportsOperation(MoveOperation.class)) {
				getOperation().rollback();
				setOperation(editor.createOperation(MoveOperation.class));
				getOperation().setSnapManager(editor.getViewer().getSnapManager());
				getOperation().setStartLocation(initLocation);
				getOperation().setLocation(currentLocation);
				getOperation().update();
				updateFeedback();
				updateCursor();

				return true;
			}

		} else if (this.initiatedByMouse && e.keyCode == SWT.SHIFT) {
			// Releasing Shift likewise turns a disconnect back into a move.
			if (getOperation().isA(DisconnectOperation.class) && editor.supportsOperation(MoveOperation.class)) {
				getOperation().rollback();
				setOperation(editor.createOperation(MoveOperation.class));
				getOperation().setSnapManager(editor.getViewer().getSnapManager());
				getOperation().setStartLocation(initLocation);
				getOperation().setLocation(currentLocation);
				getOperation().update();
				updateCursor();
				return true;
			}

		} else if (this.initiatedByKeyboard && isArrowKey(e.keyCode)) {
			// Releasing the arrow commits that single nudge and runs its command, so each press
			// and release becomes a separate command on the stack before the tool ends.
			getOperation().commit();

			this.createCommand();
			if (isActivated()) {
				this.finish();
			}
			return true;
		}
		return super.keyUp(e);
	}

	@Override
	public boolean focusLost(FocusEvent fe) {
		// Losing focus during a mouse drag cancels it the same way Escape does.
		if (this.initiatedByMouse) {
			getOperation().rollback();
			this.finish();

			return true;
		}
		return super.focusLost(fe);
	}

	@Override
	public Cursor getCursor() {
		// Only mouse drags show operation cursors; keyboard nudges and disconnect operations fall
		// back to the normal cursor.
		if (this.initiatedByMouse) {
			if (getOperation().isA(CloneOperation.class)) {
				return MireMexCursors.GE_CLONE;
			} else if (getOperation().isA(MoveOperation.class)) {
				return MireMexCursors.GE_MOVE;
			}
		}
		return MireMexCursors.GE_NORMAL;
	}

	@Override
	public boolean isCatchAll() {
		return true;
	}

	protected void createCommand() {
		try {
			// For a clone, the new model elements are collected from either a single
			// ElementCommand or each child of a CompoundCommand, so the container can be checked
			// before anything runs.
			if (getOperation().isA(CloneOperation.class)) {
				EditCommand ec = (EditCommand) editor.createCommand();
				if (ec == null) {
					return;
				}
				
				ArrayList ce = new ArrayList<>(1);
				if (ec.getBaseCommand() instanceof ElementCommand) {
					ce.add(((ElementCommand) ec.getBaseCommand()).getElement());
				} else if (ec.getBaseCommand() instanceof CompoundCommand) {
					// Each child of the compound is cast to ElementCommand; a child of another
					// type throws ClassCastException, which the catch below logs.
					for (ElementCommand cec : (Collection<ElementCommand>) ((CompoundCommand) ec.getBaseCommand()).getCommands()) {
						ce.add(cec.getElement());
					}					
				}

				// Check new elements compatibility
				if (DropValidator.canDrop(getViewer().getContainerElement(), ce)) {
					
					// The clone command wraps the editor's base command in the current container;
					// an EOEditor can add its own extra commands to it.
					CloneCommand cmd = new CloneCommand(getViewer().getContainerElement(), ec.getBaseCommand());
					
					if (editor instanceof EOEditor) {
						((EOEditor) editor).addCloneExtraCommand(cmd);
					}
					
					FigureCanvasViewer viewer = getViewer();
					// The operation string labels the stack entry; afterwards the created
					// instances become the selection.
					cmd.executeInStack(getOperation().unwrapTo(CloneOperation.class).getOperationString());
					if (viewer != null) {
						viewer.setSelectionToElements(cmd.getCreatedInstances(), true);
					}
				} else {
					// When the container rejects the new elements nothing runs: the tool resets
					// and the selection is cleared.
					getViewer().getToolManager().setDefaultTool();
					getViewer().setSelectionEmpty(true);
					return;
				}
				
			} else if (getOperation().isA(MoveOperation.class)) {
				AbstractCommand cmd = (AbstractCommand) editor.createCommand(); 
				// A move that produced no changes adds nothing to the stack.
				if (cmd == null || cmd.isEmpty()) {
					return;
				}
				cmd.executeInStack(getOperation().unwrapTo(MoveOperation.class).getOperationString());
			}

		} catch (Exception e) {
			// Any exception from building or executing the command is logged rather than
			// propagated; the operation has already been committed at this point.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}
	
	private void updateFeedback() {
		// Only validating operations drive feedback, and the editor marks the feedback invalid
		// when isValid is false.
		if (getOperation().isValidation()) {
			boolean newValid = getOperation().isValid();
			((AbstractEditor)editor).updateFeedbackOperation(getOperation().getUnwrappedClass(), !newValid);
			this.valid = newValid;
		}
	}
}
