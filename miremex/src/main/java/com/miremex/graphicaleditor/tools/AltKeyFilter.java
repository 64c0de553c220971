/*
 * Display-wide key filter that turns snapping off while Alt is held and back on when Alt is
 * released, but only if snapping was on when the filter was activated. Alt presses and releases
 * are swallowed, so no other widget handles them. activate and deactivate must be paired on the UI
 * thread, because both use Display.getCurrent().
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.SnapManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class AltKeyFilter {

    private boolean altPressed = false;
    private SnapManager snapManager;
    private boolean snapWasEnabled;

    private Listener listener = (Event event) -> {
        switch (event.type) {
            case SWT.KeyDown:
                if (event.keyCode == SWT.ALT) {
                    setAltPressed(true);
                    event.doit = false;
                }
                break;
            case SWT.KeyUp:
                if (event.keyCode == SWT.ALT) {
                    setAltPressed(false);
                    event.doit = false;
                }
                break;
        }
    };

    private void setAltPressed(boolean pressed) {
        altPressed = pressed;
        // If snapping was off at activation, Alt leaves it untouched.
        if (snapWasEnabled && snapManager != null) {
            snapManager.setEnabled(!pressed);
        }
    }

    public void activate(SnapManager snapManager) {
        this.snapManager = snapManager;
        if (snapManager != null) {
            snapWasEnabled = snapManager.isEnabled();
        }
        Display.getCurrent().addFilter(SWT.KeyDown, listener);
        Display.getCurrent().addFilter(SWT.KeyUp, listener);
    }

    public void deactivate() {
        Display.getCurrent().removeFilter(SWT.KeyDown, listener);
        Display.getCurrent().removeFilter(SWT.KeyUp, listener);
        altPressed = false;

        // Puts back the snap setting that activate captured, even if Alt is still held.
        if (snapManager != null) {
            snapManager.setEnabled(snapWasEnabled);
            snapManager = null;
        }
    }

    public boolean isAltPressed() {
        return altPressed;
    }
}
