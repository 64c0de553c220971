/*
 * Base for tools that drive an edit operation on the viewer's current editor. Activation needs an
 * editor, and the tool tells that editor which operation class to show feedback for. Deactivation
 * clears the feedback and reactivates the editor. Mouse presses and modifier key presses and
 * releases keep the wrapped operation's modifier bits in step and ask it to update.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.OperationWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class AbstractEditTool extends AbstractTool {
	
	private OperationWrapper operation;

	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
		// Without a current editor the tool cannot work, so it undoes the base activation and
		// hands control back to the default tool before returning.
		AbstractEditor editor = ((AbstractEditor) getViewer().getCurrentEditor());
		if (editor == null) {
			super.deactivate(); 
			manager.setDefaultTool();
			return;
		}
		// A null class is passed when no operation has been set yet.
		editor.updateFeedbackOperation(operation==null?null:operation.getUnwrappedClass(), false);
	}
	
	@Override
	public void deactivate() {
		// The guard makes a second deactivate, or one after the failed activation above, do
		// nothing.
		if (isActivated()) {
			AbstractEditor editor = ((AbstractEditor) getViewer().getCurrentEditor());
			if (editor != null) {
				editor.updateFeedbackOperation(null, false);
				editor.reactivate();
			}
			super.deactivate();
		}
	}
	
	protected void setOperation(AbstractEditOperation operation) {
		// If the tool is already active, the editor's feedback switches to the new operation at
		// once; otherwise activate does it later.
		this.operation = new OperationWrapper(operation);
		if (isActivated()) {
			((AbstractEditor) getViewer().getCurrentEditor()).updateFeedbackOperation(getOperation().getUnwrappedClass(), false);
		}
	}
	
	protected OperationWrapper getOperation() {
		return operation;
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_NORMAL;
	}

	@Override
	public boolean mouseDown(MouseEvent event) {
		// Only the Ctrl, Shift and Alt bits of the state mask are kept, so the operation starts
		// each press with exactly the modifiers held at that moment.
		int modifiers = event.stateMask & SWT.MOD1 | event.stateMask & SWT.MOD2 | event.stateMask & SWT.MOD3;
		getOperation().setModifiers(modifiers);
		return super.mouseDown(event);
	}

	@Override
	public boolean keyDown(KeyEvent event) {
		// Modifier keys pressed during an operation are ORed in and released ones masked out
		// below, so the feedback reacts without waiting for another mouse event.
		if (event.keyCode == SWT.MOD1) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD1);
			getOperation().update();
		} else if (event.keyCode == SWT.MOD2) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD2);
			getOperation().update();
		} else if (event.keyCode == SWT.MOD3) {
			getOperation().setModifiers(getOperation().getModifiers() | SWT.MOD3);
			getOperation().update();
		}
		return super.keyDown(event);
	}
	
	@Override
	public boolean keyUp(KeyEvent event) {
		if (event.keyCode == SWT.MOD1) {
			getOperation().setModifiers(getOperation().getModifiers() & ~SWT.MOD1);
			getOperation().update();
		}
		if (event.keyCode == SWT.MOD2) {
			getOperation().setModifiers(getOperation().getModifiers() & ~SWT.MOD2);
			getOperation().update();
		}
		if (event.keyCode == SWT.MOD3) {
			getOperation().setModifiers(getOperation().getModifiers() & ~SWT.MOD3);
			getOperation().update();
		}
		return super.keyUp(event);
	}

}
