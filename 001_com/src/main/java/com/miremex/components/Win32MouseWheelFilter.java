package com.miremex.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

/**
 * On Windows the mouse wheel scrolls the control with the keyboard focus. This filter scrolls the
 * control under the mouse pointer instead: the nearest control, from the one under the pointer
 * up to the window, that has a vertical scroll bar. Controls that scroll themselves
 * ({@link ICustomMouseWheelBehaviourControl}) are left to their own handling.
 */
public final class Win32MouseWheelFilter implements Listener {

	private Win32MouseWheelFilter() {
	}

	public static void attach(Display display) {
		if ("win32".equals(SWT.getPlatform())) { //$NON-NLS-1$
			display.addFilter(SWT.MouseVerticalWheel, new Win32MouseWheelFilter());
		}
	}

	@Override
	public void handleEvent(Event event) {
		for (Control control = event.display.getCursorControl(); control != null; control = control.getParent()) {
			if (control == event.widget || control instanceof ICustomMouseWheelBehaviourControl) {
				return;
			}
			ScrollBar bar = control instanceof Scrollable ? ((Scrollable) control).getVerticalBar() : null;
			if (bar != null && bar.isVisible()) {
				bar.setSelection(bar.getSelection() - event.count * bar.getIncrement());
				bar.notifyListeners(SWT.Selection, new Event());
				event.doit = false;
				return;
			}
		}
	}
}
