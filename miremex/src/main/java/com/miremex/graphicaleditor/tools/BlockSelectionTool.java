/*
 * Rubber-band selection: after the parent tool records a left press and the mouse moves far
 * enough, this tool takes over, draws a translucent rectangle, and on release selects the elements
 * lying wholly inside it. The parent calls initSelecting on press and trySelecting on moves;
 * trySelecting makes this tool active, activate converts the start point to absolute coordinates,
 * mouseMove stretches the figure, and mouseUp sets the new selection and hands control back to the
 * parent. The result is widened to containers whose children are all selected and then stripped of
 * children whose container is also selected, before any Shift or Ctrl merge with the current
 * selection.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

public class BlockSelectionTool extends AbstractTool {

    /**
     * Tool that owns this one; it gets control back on mouse up and on focus loss.
     */
    private ITool parentTool;
    private SelectionFigure selectionFigure = null;
    private Rectangle dirtyBounds = new Rectangle();
    /**
     * Set in event coordinates by initSelecting and converted in place to absolute coordinates by
     * activate; endPoint is always absolute.
     */
    private Point startPoint = new Point();
    private Point endPoint = new Point();

    /**
     * Pixels of movement in x or y needed before a drag becomes a block selection.
     */
    private static final int dragThreshold = 10;
    /**
     * Fill alpha out of 255, so the fill is mostly transparent.
     */
    private static final int fillAlpha = 25;
    private static final Color selectionColor = new Color(null, 0, 96, 255);

    public BlockSelectionTool(ITool _parentTool) {
        super();
        parentTool = _parentTool;
    }

    @Override
    public ITool getParent() {
        return parentTool;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_CROSS;
    }

    /**
     * Must be called on the press that may start a selection, before trySelecting; other buttons
     * keep the previous start point.
     */
    public void initSelecting(MouseEvent e) {
        // Only the left button starts a selection.
        if (e.button == 1) {
            startPoint.setLocation(e.x, e.y);
        }
    }

    public boolean trySelecting(MouseEvent e) {
        // Needs BUTTON1 held and a move of more than 10 px in x or in y from startPoint. For
        // example, startPoint (100,100) to (105,112) activates, because dy = 12.
        boolean activated = ((e.stateMask & SWT.BUTTON1) > 0) && ((Math.abs(e.x - this.startPoint.x) > dragThreshold) || (Math.abs(e.y - this.startPoint.y) > dragThreshold));

        if (activated) {
            // trySelecting compares in event coordinates because startPoint is only converted
            // later, in activate.
            parentTool.getToolManager().setActiveTool(this);
        }

        return activated;
    }

    @Override
    public void activate(ToolManager aToolManager) {
        super.activate(aToolManager);

        selectionFigure = new SelectionFigure();

        getViewer().getFeedbackLayer().add(selectionFigure);
        // Converted in place, so later moves measure against the absolute start; equal corners
        // give a 1x1 figure.
        translateEventToAbsolute(startPoint);
        selectionFigure.setCorners(startPoint, startPoint);
        getViewer().getFeedbackLayer().repaint(selectionFigure.getBounds());
    }

    @Override
    public void deactivate() {
        // The figure is removed first and its last bounds then repainted, which clears the
        // rectangle from the screen.
        getViewer().getFeedbackLayer().remove(selectionFigure);
        getViewer().getFeedbackLayer().repaint(selectionFigure.getBounds());
        super.deactivate();
    }

    @Override
    public boolean isCatchAll() {
        return false;
    }

    @Override
    public boolean mouseMove(MouseEvent me) {
        endPoint.setLocation(me.x, me.y);
        translateEventToAbsolute(endPoint);
        // The repaint area is the union of old and new rectangles, so shrinking the selection also
        // clears what it no longer covers: old (0,0,50,50) and new (0,0,21,31) repaint
        // (0,0,50,50).
        dirtyBounds.setBounds(selectionFigure.getBounds());
        selectionFigure.setCorners(this.startPoint, endPoint);
        dirtyBounds.union(selectionFigure.getBounds());
        getViewer().getFeedbackLayer().repaint(dirtyBounds);
        return true;
    }

    @Override
    public boolean mouseUp(MouseEvent me) {
        // A copy is passed because collectElementsIn rescales its rectangle in place, and
        // deactivate still needs the figure's own bounds for its repaint.
        List<OMAbstractModelElement> elements = collectElementsIn(selectionFigure.getBounds().getCopy());

        // Modifiers matter only when something is already selected; Shift is checked first, so
        // Shift with Ctrl acts as Shift.
        if (getViewer().getSelectedElements().size() > 0) {
            if (isModifier(me, SHIFT)) {
                addContainerIfFullySelected(elements, getToolManager().getViewer().getContainerElement());
                removeChildrenOfSelected(elements);

                // Shift adds: each selected element not already in the rectangle's list is
                // appended.
                for (OMAbstractModelElement nextElement : getViewer().getSelectedElements()) {
                    if (!elements.contains(nextElement)) {
                        elements.add(nextElement);
                    }
                }

                getViewer().setSelectionToElements(elements, true);
                getToolManager().setActiveTool(parentTool);

                return true;
            }

            if (isModifier(me, CTRL)) {
                addContainerIfFullySelected(elements, getToolManager().getViewer().getContainerElement());
                removeChildrenOfSelected(elements);

                // Ctrl toggles: with {A, B} selected and {B, C} in the rectangle, B is removed and
                // A appended, giving {C, A}.
                for (OMAbstractModelElement nextElement : getViewer().getSelectedElements()) {
                    if (elements.contains(nextElement)) {
                        elements.remove(nextElement);
                    } else {
                        elements.add(nextElement);
                    }
                }

                getViewer().setSelectionToElements(elements, true);
                getToolManager().setActiveTool(parentTool);

                return true;
            }
        }

        // Without a modifier, or with nothing selected before, the rectangle's elements replace
        // the selection.
        addContainerIfFullySelected(elements, getToolManager().getViewer().getContainerElement());
        removeChildrenOfSelected(elements);
        getViewer().setSelectionToElements(elements, true);
        getToolManager().setActiveTool(parentTool);

        return true;
    }

    /**
     * Drops each element whose direct parent is a container also in the list, so a selected
     * container is not also selected through its children. Removal happens in a second pass so the
     * list is not changed while it is being iterated.
     */
    private void removeChildrenOfSelected(List<OMAbstractModelElement> elements) {
        List<OMAbstractModelElement> elementsToRemove = new ArrayList<OMAbstractModelElement>();

        for (OMAbstractModelElement element : elements) {
            OMAbstractModelElement parent = element.getParent();

            if (ModelUtilities.isContainer(parent) && elements.contains(parent)) {
                elementsToRemove.add(element);
            }
        }

        for (OMAbstractModelElement elementToRemove : elementsToRemove) {
            elements.remove(elementToRemove);
        }
    }

    @Override
    public boolean focusLost(FocusEvent e) {
        getToolManager().setActiveTool(parentTool);
        return true;
    }

    /**
     * Recursively adds each nested container whose graphical children are all in the list. Inner
     * containers are handled first, so one added here can make its outer container count as fully
     * selected in the same pass. Levels, empty containers, single-element networks and containers
     * already listed are never added, and the top container is added only if it too counts as
     * nested.
     */
    private void addContainerIfFullySelected(List<OMAbstractModelElement> elements, IGraphicalContainer container) {
        boolean needAdd = false;

        Collection<? extends OMAbstractModelElement> children = container.getGraphicalChildren();

        for (OMAbstractModelElement child : children) {
            if (ModelUtilities.isNestedContainer(child)) {
                addContainerIfFullySelected(elements, (IGraphicalContainer) child);
            }
        }

        // Levels are never selected as a whole, though nested containers inside them still can be.
        if (container instanceof OMLevel) {
            needAdd = false;
        } else {
            needAdd = !children.isEmpty();
            Iterator<? extends OMAbstractModelElement> iterator = children.iterator();
            while (iterator.hasNext() && needAdd) {
                OMAbstractModelElement child = iterator.next();

                if (!elements.contains(child)) {
                    needAdd = false;
                }
            }
        }

        if (needAdd && !Utilities.isSingleElementNetwork(container) && ModelUtilities.isNestedContainer((OMAbstractModelElement) container) && !elements.contains(container)) {
            elements.add((OMAbstractModelElement) container);
        }
    }

    /**
     * Returns the visible, not excluded elements whose selection bounds lie wholly inside r. r
     * arrives in screen coordinates and is changed in place to model coordinates by scaling with
     * 1/zoom, so at zoom 2 a corner at (40,60) becomes (20,30); one is added to width and height
     * after scaling.
     */
    private List<OMAbstractModelElement> collectElementsIn(Rectangle r) {
        double invertedZoom = 1. / getViewer().getZoomManager().getZoom();
        r.x = Utilities.getScaled(r.x, invertedZoom);
        r.y = Utilities.getScaled(r.y, invertedZoom);
        r.width = Utilities.getScaled(r.width, invertedZoom) + 1;
        r.height = Utilities.getScaled(r.height, invertedZoom) + 1;

        List<OMAbstractModelElement> selection = new ArrayList<>();

        for (Map.Entry<OMAbstractModelElement, AbstractFigure> element : getViewer().getFigureManager().getFigureMap().entrySet()) {
            if (element.getValue().isVisible()) {
                Rectangle bounds = element.getValue().getSelectionBounds();

                if (r.contains(bounds)) {
                    OMAbstractModelElement model = element.getKey();

                    if (isExcluded(model)) {
                        continue;
                    }

                    selection.add(model);
                }
            }
        }
        return selection;
    }

    /**
     * Labels, slopes, disabled elements and elements whose parent container is not the viewer's
     * container element are never block-selected.
     */
    private boolean isExcluded(OMAbstractModelElement element) {
        OMAbstractContainerElement container = getViewer().getContainerElement();
        FigureManager figureManager = getViewer().getFigureManager();

        return element instanceof Label || element instanceof Slope || container != ObjModelUtils.getParentContainer(element) || figureManager.isElementDisabled(element);
    }

    /**
     * Translucent blue rectangle with a solid blue outline overlaid by a white dashed one, so its
     * edge shows as blue and white dashes.
     */
    private class SelectionFigure extends Figure {

        private int[] dashPattern = new int[] { 2, 4 };

        /**
         * Takes corners in any order; width and height include both end pixels, so equal points
         * give a 1x1 box, and paintFigure subtracts that 1 again.
         */
        public void setCorners(Point topLeft, Point botRight) {
            bounds.x = Math.min(topLeft.x, botRight.x);
            bounds.y = Math.min(topLeft.y, botRight.y);

            bounds.width = Math.abs(topLeft.x - botRight.x) + 1;
            bounds.height = Math.abs(topLeft.y - botRight.y) + 1;
        }

        @Override
        public void paintFigure(Graphics g) {
            g.setBackgroundColor(selectionColor);
            g.setAlpha(fillAlpha);
            g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

            // Full opacity is restored before the outlines so only the fill is translucent.
            g.setAlpha(255);
            g.setForegroundColor(ColorConstants.blue);
            g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            g.setLineStyle(SWT.LINE_CUSTOM);
            g.setLineDash(dashPattern);
            g.setForegroundColor(ColorConstants.white);
            g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
    }

}
