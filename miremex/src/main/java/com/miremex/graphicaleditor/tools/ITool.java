package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Event;

/**
 * Contract for editor tools. Listener methods return a boolean. Events are delivered between
 * activate and deactivate.
 */
public interface ITool {

	// mouse buttons enums
	public static final int MOUSE_LEFT_BUTTON = 1;
	public static final int MOUSE_RIGHT_BUTTON = 3;

	// mouse button masks
	public static final int MOUSE_LEFT_BUTTON_MASK = SWT.BUTTON1;
	public static final int MOUSE_RIGHT_BUTTON_MASK = SWT.BUTTON3;

	ITool getParent();

	/*** Listener methods *****/
	boolean focusGained(FocusEvent e);

	boolean focusLost(FocusEvent e);

	boolean keyDown(KeyEvent e);

	boolean keyTraversed(TraverseEvent e);

	boolean keyUp(KeyEvent e);

	boolean mouseDoubleClick(MouseEvent e);

	boolean mouseDown(MouseEvent e);

	boolean mouseHover(MouseEvent e);

	boolean mouseMove(MouseEvent e);

	boolean mouseUp(MouseEvent e);

	boolean mouseWheelScrolled(Event event);

	boolean mouseEntered(MouseEvent e);

	boolean mouseExited(MouseEvent e);

	boolean zoomChanged(double factor);

	/*** Activates the tool */
	void activate(ToolManager toolManager);

	/*** Deactivates the tool */
	void deactivate();

	/**
	 * 
	 * @return true if tool is activated, false otherwise
	 */
	boolean isActivated();

	/**
	 * ToolManager is used as global mediator among tools on surfaces. Also it
	 * stores some flags for entire toolkit
	 * 
	 * @return toolkit for entire application
	 */
	ToolManager getToolManager();

	/**
	 * Returns cursor for this tool.
	 * 
	 * @return tool's cursor
	 */
	Cursor getCursor();
}
