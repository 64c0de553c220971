/*
 * Draws a dashed, titled frame around the container's elements that are both public and
 * embedded-icon. These elements are gathered from the container and from each of its super
 * containers. The constructor walks that chain to fill elementsByContainer, recursing into groups
 * and levels, and registers this figure as listener on each container, on shown labels and on
 * workspace transactions. propertyChange keeps the sets current, then repaints at once through
 * showChanges, or inside a transaction sets changePending so end repaints once. update takes
 * areaBounds from the figures of the nearest non-empty set and pads it; dispose undoes the
 * listener registrations.
 */
package com.miremex.graphicaleditor.figures.helpers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class IconAreaFigure extends AbstractFigure implements Disposable, ZoomListener, IModelChangeTransactionListener, PropertyChangeListener {
    private static final Font labelFont = FigureConstants.LABEL_FONT;
    private static final int labelHeight;

    static {
        // Display.getCurrent() is null off the SWT UI thread, so this class must first be loaded
        // on that thread.
        GC gc = new GC(Display.getCurrent());
        gc.setFont(FigureConstants.LABEL_FONT);
        labelHeight = gc.getFontMetrics().getHeight();
        gc.dispose();
    }

    /**
     * showChanges uses this zoom factor to turn the model-space repaint rectangle into screen
     * space.
     */
    private double zoomScale = 1;

    private OMAbstractContainerElement containerElement;
    private FigureManager figureManager;
    private Rectangle areaBounds;
    /**
     * Set when a change arrives during a workspace transaction, and cleared by showChanges.
     */
    private boolean changePending = false;

    //tracked elements per container, from this container up through its super containers
    LinkedHashMap<OMAbstractContainerElement, HashSet<OMAbstractGraphicalElement>> elementsByContainer = new LinkedHashMap<>();
    private HashSet<OMAbstractGraphicalElement> trackedElements = new HashSet<>();

    public IconAreaFigure(OMAbstractContainerElement containerElement, FigureManager figureManager) {
        this.figureManager = figureManager;

        this.containerElement = containerElement;
        // The chain is visited from this container upward, and LinkedHashMap keeps that order for
        // updateArea's search. Each set is put before the container's children are added, because
        // addElement looks up the set of the element's parent container.
        for (OMAbstractContainerElement current = containerElement; current != null; current = ObjModelUtils.getSuperContainer(current)) {
            elementsByContainer.put(current, new HashSet<OMAbstractGraphicalElement>());
            for (OMAbstractModelElement childElement : current.getGraphicalChildren()) {
                addElement(childElement, false);
            }
            ModelUtilities.addPropertyChangeListener(current, this);
        }
        MireMexWorkspace.getWorkspace().addTransactionListener(this);
        // This computes only areaBounds; the figure's bounds and visibility are set by update.
        updateArea();
    }

    @Override
    public void dispose() {
        // Walks the same container chain as the constructor and also unregisters from every
        // tracked label.
        for (OMAbstractContainerElement current = containerElement; current != null; current = ObjModelUtils.getSuperContainer(current)) {
            ModelUtilities.removePropertyChangeListener(current, this);
        }
        for (HashSet<OMAbstractGraphicalElement> elements : elementsByContainer.values()) {
            for (OMAbstractGraphicalElement element : elements) {
                if (element instanceof OMLabel) {
                    ModelUtilities.removePropertyChangeListener((OMLabel) element, this);
                }
            }
        }
        MireMexWorkspace.getWorkspace().removeTransactionListener(this);
    }

    //recursively adds public embedded-icon elements and their children to tracking
    private void addElement(OMAbstractModelElement element, boolean forced) {
        // forced=true means the element sits inside a tracked group, so its own public and
        // embedded-icon flags are not checked. Elements whose parent container is not in the map
        // are not stored, but their labels and children are still processed.
        if (element instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement graphElement = (OMAbstractGraphicalElement) element;
            if (forced || ModelUtilities.isPublicFlag(graphElement) && ModelUtilities.isEmbeddedIcon(graphElement)) {
                HashSet<OMAbstractGraphicalElement> elements = elementsByContainer.get(ObjModelUtils.getParentContainer(element));
                if (elements != null) {
                    elements.add(graphElement);
                }
                if (graphElement.isShowLabel()) {
                    addLabel(graphElement.getLabel());
                }
                if (graphElement instanceof IGraphicalContainer) {
                    for (OMAbstractModelElement child : ((IGraphicalContainer) graphElement).getGraphicalChildren()) {
                        addElement(child, true);
                    }
                }
            }
            // A level is searched whether or not it qualifies itself, and each child is judged on
            // its own flags.
            if (graphElement instanceof OMLevel) {
                for (OMAbstractModelElement child : ((OMLevel) graphElement).getGraphicalChildren()) {
                    addElement(child, false);
                }
            }
        }
    }

    /**
     * Labels join their container's set and are listened to, so moving a label also updates the
     * frame.
     */
    private void addLabel(OMLabel label) {
        if (label != null) {
            Set<OMAbstractGraphicalElement> elements = elementsByContainer.get(ObjModelUtils.getParentContainer(label));
            if (elements != null) {
                elements.add(label);
            }
            ModelUtilities.addPropertyChangeListener(label, this);
        }
    }

    private void removeElement(OMAbstractModelElement element, boolean forced) {
        // A level's children are removed first, because the level itself may be untracked and
        // would return at the check below.
        if (element instanceof OMLevel) {
            for (OMAbstractModelElement child : ((OMLevel) element).getGraphicalChildren()) {
                removeElement(child, false);
            }
        }
        Set<OMAbstractGraphicalElement> elements = elementsByContainer.get(ObjModelUtils.getParentContainer(element));
        // Untracked elements end here, so the cast below only sees elements that were stored in a
        // set.
        if (elements == null || !elements.contains(element)) {
            return;
        }
        OMAbstractGraphicalElement graphElement = (OMAbstractGraphicalElement) element;
        elements.remove(element);
        if (graphElement.isShowLabel()) {
            removeLabel(graphElement.getLabel());
        }
        if (graphElement instanceof Group) {
            for (OMAbstractModelElement child : ((Group) graphElement).getGraphicalChildren()) {
                removeElement(child, true);
            }
        }
    }

    private boolean isTracked(Object source) {
        // Linear search over every container's set, used to filter generic property events.
        for (HashSet<OMAbstractGraphicalElement> elements : elementsByContainer.values()) {
            if (elements.contains(source)) {
                return true;
            }
        }
        return false;
    }

    private void removeLabel(OMLabel label) {
        Set<OMAbstractGraphicalElement> elements = elementsByContainer.get(ObjModelUtils.getParentContainer(label));
        if (elements != null) {
            elements.remove(label);
        }
        ModelUtilities.removePropertyChangeListener(label, this);
    }

    public final void updateArea() {
        areaBounds = null;

        // Starts from the container's own set; the first non-empty set in chain order replaces it.
        // The own set is used when it has elements, otherwise the nearest super container's. When
        // every set is empty, the own empty set leaves areaBounds null.
        Set<OMAbstractGraphicalElement> elements = elementsByContainer.get(containerElement);
        for (HashSet<OMAbstractGraphicalElement> hashSet : elementsByContainer.values()) {
            if (hashSet != null && !hashSet.isEmpty()) {
                elements = hashSet;
                break;
            }
        }
        for (OMAbstractGraphicalElement element : elements) {
            // Ports inherited from a super container lie outside this container's drawing and are
            // left out of the union.
            if (isExternal(element)) {
                continue;
            }
            AbstractFigure figure = figureManager.getFigureByModelElement(element);
            if (figure != null) {
                PrecisionRectangle prec = new PrecisionRectangle(figure.getBounds());
                if (element instanceof OMFlow) {
                    // A flow's bounds are adjusted by ConnectionHelper instead of relying only on
                    // the figure's bounds.
                    ConnectionHelper.getBoundsOf(prec, element);
                }
                if (areaBounds == null) {
                    areaBounds = prec;
                } else {
                    // For example, figures at (10,10,20,20) and (50,40,10,10) give an area of
                    // (10,10,50,40).
                    areaBounds.union(prec);
                }
            }
        }
    }

    private boolean isExternal(OMAbstractModelElement element) {
        if (!(element instanceof OMPort) && !(element.getParent() instanceof OMPort)) {
            return false;
        }
        // A port, or an element whose parent is a port, counts as external unless its parent
        // container is this container.
        return ObjModelUtils.getParentContainer(element) == containerElement ? false : true;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return Collections.emptySet();
    }

    @Override
    public void update() {
        updateArea();
        // Nothing to frame, a zero-size area, or no parent yet hides the figure.
        if (areaBounds == null || areaBounds.width == 0 || areaBounds.height == 0 || getParent() == null) {
            setVisible(false);
            return;
        }
        // Use grid's spacing as a padding
        LayeredPane layerPane = (LayeredPane)getParent().getParent();
        GridLayer gl = (GridLayer)layerPane.getLayer("Grid Layer");
        int padding = gl.getSpacing();
        
        // Two label heights above the area hold the title. Area (10,10,50,40), padding 10 and
        // labelHeight 15 give bounds (0,-30,70,90).
        bounds.x = areaBounds.x - padding;
        bounds.y = areaBounds.y - padding - 2 * labelHeight;
        bounds.width = areaBounds.width + 2 * padding;
        bounds.height = areaBounds.height + 2 * padding + 2 * labelHeight;
        setVisible(true);
    }

    @Override
    protected void paintFigure(Graphics g) {
        if (areaBounds != null) {
            g.setLineWidth(1);
            g.setLineStyle(SWT.LINE_CUSTOM);
            g.setLineDash(FigureConstants.FRAME_LINE_DASH);
            
            g.setAntialias(SWT.OFF);
            
            g.setForegroundColor(ColorConstants.gray);
            
            g.translate(bounds.x, bounds.y);
            // The frame starts below the two-label-height title band, and the -1 keeps its right
            // and bottom edges inside the bounds.
            g.drawRectangle(0, 2 * labelHeight, bounds.width - 1, bounds.height - 2 * labelHeight - 1);
            Font old = g.getFont();
            g.setFont(labelFont);
            g.drawString(UiStrings.iconAreaTitle, 0, 0);
            // The previous font is restored so later painting is unaffected.
            g.setFont(old);
        }
    }

    @Override
    public void zoomChanged(double scale) {
        this.zoomScale = scale;
        update();
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        // Reports no point as inside, so this frame never takes hits.
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Indicator events return before any repaint.
        if ("Indicator added".equals(evt.getPropertyName())) {
            return;
        }
        if ("Indicator removed".equals(evt.getPropertyName())) {
            return;
        }
        // For a grouped child the loop climbs to the outermost group. The child is added with
        // forced=true only when that top group is public and embedded-icon, and is skipped
        // otherwise. An ungrouped child is checked on its own flags.
        if ("Child added".equals(evt.getPropertyName())) {
            if (evt.getNewValue() instanceof IGroupable) {
                OMGroup group = ((IGroupable)evt.getNewValue()).getGroup();
                if (group != null) {
                    for (; group.getGroup() != null; group = group.getGroup()) {
                    }
                    if (group.isPublicFlag() && group.isEmbeddedIcon()) {
                        addElement((OMAbstractModelElement) evt.getNewValue(), true);
                    }
                } else {
                    addElement((OMAbstractModelElement) evt.getNewValue(), false);
                }
            } else {
                addElement((OMAbstractModelElement) evt.getNewValue(), false);
            }
        } else if ("Child removed".equals(evt.getPropertyName())) {
            // Non-forced removal returns early if the child was not tracked.
            removeElement((OMAbstractModelElement)evt.getOldValue(), false);
        } else if ("Embedded Icon".equals(evt.getPropertyName())) {
            // The old value is removed first and the new value added, and addElement still
            // requires both flags. The Boolean values are unboxed, so they must not be null.
            if (((Boolean)evt.getOldValue())) {
                removeElement((OMAbstractModelElement)evt.getSource(), false);
            }            
            if ((Boolean) evt.getNewValue()) {
                addElement((OMAbstractModelElement)evt.getSource(), false);
            }
        } else if ("PublicElement".equals(evt.getPropertyName())) {
            if (((Boolean)evt.getOldValue())) {
                removeElement((OMAbstractModelElement)evt.getSource(), false);
            }            
            if ((Boolean) evt.getNewValue()) {
                addElement((OMAbstractModelElement)evt.getSource(), false);
            }
        } else if ("Extends".equals(evt.getPropertyName())) {
            // A changed superclass chain is unregistered and dropped from the map; the new chain
            // is registered and filled the same way the constructor fills it.
            if (evt.getOldValue() instanceof OMClassReference) {
                OMClassReference reference = (OMClassReference) evt.getOldValue();
                if (reference.getElement() instanceof OMActiveObjectClass) {
                    OMActiveObjectClass oag = (OMActiveObjectClass) reference.getElement();
                    OMActiveObjectClass current = oag;
                    while(current != null) {
                        ModelUtilities.removePropertyChangeListener(current, this);
                        elementsByContainer.remove(current);
                        current = ObjModelUtils.getSuperContainer(current);
                    }
                }
            }
            if (evt.getNewValue() instanceof OMClassReference) {
                OMClassReference reference = (OMClassReference) evt.getNewValue();
                if (reference.getElement() instanceof OMActiveObjectClass) {
                    OMActiveObjectClass oag = (OMActiveObjectClass) reference.getElement();
                    OMActiveObjectClass current = oag;
                    while(current != null) {
                        ModelUtilities.addPropertyChangeListener(current, this);
                        elementsByContainer.put(current, new HashSet<OMAbstractGraphicalElement>());
                        for(OMAbstractModelElement element : current.getGraphicalChildren()) {
                            addElement(element, false);
                        }
                        current = ObjModelUtils.getSuperContainer(current);
                    }
                }
            }
        } else {
            // Any other property matters only when its source is in a tracked set. Otherwise the
            // event is dropped with no repaint.
            if (!isTracked(evt.getSource())) {
                return;
            }
        }
        // Runs after the tracking check, so only tracked sources, or sources of the events handled
        // above, reach this point to swap their label in or out.
        if ("Show label".equals(evt.getPropertyName())) {
            if (((Boolean)evt.getOldValue())) {
                removeLabel(((OMAbstractGraphicalElement)evt.getSource()).getLabel());
            }
            if ((Boolean) evt.getNewValue()) {
                addLabel(((OMAbstractGraphicalElement)evt.getSource()).getLabel());
            }
        }
        // Outside a transaction the repaint happens now; inside one it is deferred to end().
        if (!MireMexWorkspace.getWorkspace().isTransactionActive()) {
            showChanges();
        } else {
            changePending = true;
        }
    }

    public void showChanges() {
        // Both the old and the new bounds are repainted, scaled by zoom. Old (0,0,70,90) and new
        // (0,0,80,90) at zoom 2 give (0,0,160,180).
        Rectangle oldBounds = getBounds().getCopy();
        update();
        oldBounds.union(bounds);
        oldBounds.scale(zoomScale);
        repaint(oldBounds);
        changePending = false;
    }

    @Override
    public void begin() {

    }

    @Override
    public void end() {
        // Flushes one repaint for all changes collected during the transaction.
        if (changePending) {
            showChanges();
        }
    }
}
