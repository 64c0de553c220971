package com.miremex.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * On Windows the mouse wheel scrolls the control that has the focus. This filter hands each wheel
 * event to the control under the cursor instead, as the other platforms do. Controls marked with
 * {@link ICustomMouseWheelBehaviourControl} keep the events sent to them.
 */
public class Win32MouseWheelFilter implements Listener {

	private final Display display;

	private Win32MouseWheelFilter(Display display) {
		this.display = display;
	}

	/**
	 * Installs the filter on the display; does nothing on other platforms.
	 */
	public static void attach(Display display) {
		if ("win32".equals(SWT.getPlatform())) { //$NON-NLS-1$
			display.addFilter(SWT.MouseWheel, new Win32MouseWheelFilter(display));
		}
	}

	@Override
	public void handleEvent(Event event) {
		Control target = display.getCursorControl();
		if (target == null || target == event.widget || event.widget instanceof ICustomMouseWheelBehaviourControl) {
			return;
		}
		event.doit = false;
		Event redirected = new Event();
		redirected.count = event.count;
		redirected.stateMask = event.stateMask;
		redirected.detail = event.detail;
		redirected.x = target.toControl(display.getCursorLocation()).x;
		redirected.y = target.toControl(display.getCursorLocation()).y;
		target.notifyListeners(SWT.MouseWheel, redirected);
	}
}
