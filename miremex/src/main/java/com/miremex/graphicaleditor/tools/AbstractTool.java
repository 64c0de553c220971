/*
 * Base class for canvas tools. It keeps the activation flag and the owning tool manager, and gives
 * every mouse, key, focus, drag-and-drop and zoom callback a default that returns isCatchAll(). It
 * also converts event coordinates from control to absolute and model space, records the
 * context-menu location, and handles the mouse wheel for Ctrl-zoom and Shift-scroll. activate must
 * come before any call that reaches the viewer, since the manager is set only there.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractTool implements IDroppableTool, ITool {

    private transient boolean activated;
    /**
     * True on the win32 and wpf windowing systems; there the context location is taken on mouse
     * up, and elsewhere on mouse down.
     */
    protected static final boolean CONTEXT_MENU_TYPE = "win32".equals(Platform.getWS()) || "wpf".equals(Platform.getWS());
    protected static final int CTRL = SWT.MOD1;
    protected static final int SHIFT = SWT.MOD2;
    protected static final int ALT = SWT.MOD3;
    private ToolManager toolManager;
    private PrecisionPoint contextLocation = new PrecisionPoint();

    /**
     * Tests whether any bit of the given mask is set in the event state, so CTRL | SHIFT matches
     * either key.
     */
    protected boolean isModifier(MouseEvent e, int modifier) {
        if ((e.stateMask & modifier) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public ToolManager getToolManager() {
        return toolManager;
    }

    @Override
    public void activate(ToolManager toolManager) {
        activated = true;
        this.toolManager = toolManager;
    }

    @Override
    public void deactivate() {
        activated = false;
    }

    /**
     * Every default event handler returns this value, so a subclass that returns true here returns
     * true for each event it does not override.
     */
    public boolean isCatchAll() {
        return false;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public ITool getParent() {
        return null;
    }

    @Override
    public boolean focusGained(FocusEvent fe) {
        return isCatchAll();
    }

    @Override
    public boolean focusLost(FocusEvent fe) {
        return isCatchAll();
    }

    @Override
    public boolean keyDown(KeyEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean keyTraversed(TraverseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean keyUp(KeyEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        if (!CONTEXT_MENU_TYPE) {
            contextLocation.setLocation(e.x, e.y);
            translateEventToModel(contextLocation);
        }
        return isCatchAll();
    }

    @Override
    public boolean mouseHover(MouseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        if (CONTEXT_MENU_TYPE) {
            contextLocation.setLocation(e.x, e.y);
            translateEventToModel(contextLocation);
        }
        return isCatchAll();
    }

    @Override
    public boolean mouseWheelScrolled(Event e) {
        performMouseWheel(e);
        return isCatchAll();
    }

    @Override
    public boolean mouseEntered(MouseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean mouseExited(MouseEvent e) {
        return isCatchAll();
    }

    @Override
    public boolean zoomChanged(double zoom) {
        return isCatchAll();
    }

    protected void updateCursor() {
        // The manager is known only after activation, so cursor and status updates do nothing
        // before it.
        if (activated) {
            getToolManager().getViewer().setCursor(getCursor());
        }
    }

    protected void setCoordinatesStatus(String message) {
        if (activated) {
            getToolManager().getViewer().setStatusMessage(message, "com.miremex.actions.status.coordinates");
        }
    }

    /**
     * Converts to absolute canvas coordinates, then divides by the zoom: at zoom 2 an absolute
     * point (200, 100) becomes model point (100, 50). At zoom 1 the division is skipped.
     */
    public void translateEventToModel(PrecisionPoint p) {
        translateEventToAbsolute(p);
        double zoom = getToolManager().getViewer().getZoomManager().getZoom();
        if (zoom != 1.0d) {
            p.setPreciseX(p.preciseX() / zoom);
            p.setPreciseY(p.preciseY() / zoom);
        }
    }

    protected void translateEventToAbsolute(Point p) {
        getToolManager().getViewer().translateToAbsolute(p);
    }

    public FigureCanvasViewer getViewer() {
        return getToolManager().getViewer();
    }

    @Override
    public boolean dragEnter(DropTargetEvent event) {
        return isCatchAll();
    }

    @Override
    public boolean dragLeave(DropTargetEvent event) {
        return isCatchAll();
    }

    @Override
    public boolean dragOperationChanged(DropTargetEvent event) {
        return isCatchAll();
    }

    @Override
    public boolean dragOver(DropTargetEvent event) {
        return isCatchAll();
    }

    @Override
    public boolean drop(DropTargetEvent event) {
        return isCatchAll();
    }

    @Override
    public boolean dropAccept(DropTargetEvent event) {
        return isCatchAll();
    }

    public Point getContextLocation() {
        return contextLocation;
    }

    protected void performMouseWheel(Event e) {
        // Ctrl plus the wheel zooms around the mouse: the absolute point is taken back to model
        // space at the old zoom, then scaled to the new zoom, and the view is shifted by the
        // difference so the same model point stays under the pointer. From zoom 1 to 2 with the
        // mouse at absolute x 100, the point moves to 200 and the view scrolls 100 to the right.
        if ((e.stateMask & CTRL) > 0) {
            Point p = new Point(e.x, e.y);
            getViewer().translateToAbsolute(p);
            Point pCopy = p.getCopy();
            pCopy.scale(1d / getViewer().getZoomManager().getZoom());
            Point location = getViewer().getFigureCanvas().getViewport().getViewLocation();
            // A positive count means the wheel turned up, which zooms in; zero or a negative count
            // zooms out.
            if (e.count > 0) {
                getViewer().getZoomManager().zoomIn();
            } else {
                getViewer().getZoomManager().zoomOut();
            }
            pCopy.scale(getViewer().getZoomManager().getZoom());
            location.translate(pCopy.x - p.x, pCopy.y - p.y);
            getViewer().getFigureCanvas().getViewport().setViewLocation(location.x, location.y);
        } else if ((e.stateMask & SHIFT) > 0) {
            Point viewLocation = getViewer().getFigureCanvas().getViewport().getViewLocation();
            // Shift plus the wheel scrolls horizontally, 15 pixels per notch, against the count's
            // sign: a count of 3 moves the view 45 pixels left.
            viewLocation.translate(-(e.count * 15), 0);
            getViewer().getFigureCanvas().getViewport().setViewLocation(viewLocation.x, viewLocation.y);
        }
    }

}
