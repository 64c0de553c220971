/*
 * Draws the graphical elements of the active object class that an embedded object presentation
 * references, including elements inherited through its chain of extended classes, as one scaled
 * and rotated block. The block sits at the presentation's x/y, or at its latitude and longitude
 * when the enclosing class has a GIS map. createFigures builds a figure per shown element into
 * elementFigures, and addFigures and flushFigures copy those figures into the child list in model
 * order; nested presentations become nested figures of this type. update recomputes location,
 * content bounds, scale and bounds, and paint, paintChildren and containsPoint use those values to
 * transform drawing and hit tests. Property changes from the owner and from each class in the
 * chain create, remove or reorder figures, then repaint the outermost figure of this type.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.engine.gis.GISGeneralizationUtils;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.bbn.openmap.proj.Projection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.services.IDisposable;

public final class EmbeddedObjectPresentationFigure extends AbstractShapeFigure implements ZoomListener,
        PropertyChangeListener, IDisposable {
    /**
     * Property names reported by getRelevantProperties: location, rotation, scale type, GIS
     * position and the two GIS scale thresholds that update reads.
     */
    private static final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[] {
        "x", "y", // Rectangle location.
        "Rotation", // Rotation.
        "Embedded Object Presentation Scale Type", // Scale type.
        "Latitude", "Longitude", // GIS location.
        "GIS scale for real Embedded Object Presentation size",
        "GIS scale for fixed Embedded Object Presentation size" // GIS scale values.
    });

    /**
     * Presentation drawn by this figure; its owner is listened to from construction until dispose.
     */
    private EmbeddedObjectPresentation presentation;
    /**
     * Class whose elements are shown; it is non-null exactly while figures exist, and
     * updateReferences uses it as its state flag.
     */
    private OMActiveObjectClass ownerClass;

    /**
     * Figure for each element that gets one, inspection windows included; the child list is
     * rebuilt from this map, so an element with no entry is never shown.
     */
    private Map<OMAbstractModelElement, AbstractFigure> elementFigures;

    // Rectangle enclosing all children.
    private Rectangle contentBounds =  new Rectangle();

    // Position of the contents (origin).
    private PrecisionPoint location = new PrecisionPoint();

    // GIS properties.
    private Projection projection;
    /**
     * Refreshed by update only when a GIS map is present; otherwise it keeps its previous values.
     */
    private PrecisionRectangle mapBounds = new PrecisionRectangle(); // Map bounds in pixels for EOP.
    // Map bounds in pixels for localization.
    // Differ to mapBounds by shift vector from absolute to local coordinates.
    private PrecisionRectangle localMapBounds = new PrecisionRectangle();
    /**
     * Applied to the children in paintChildren and undone in containsPoint; it falls back to 1
     * when the size limit in update applies.
     */
    private double contentScale = 1; // Scale of the contents.

    /**
     * Set to false only when the GIS map scale is beyond the fixed-size threshold, which hides the
     * figure; paintChildren then culls against the clip instead of localMapBounds.
     */
    private boolean gisScaleVisible;

    /**
     * Null for a top-level figure; otherwise it holds only the presentation whose figure created
     * this one.
     */
    private Set<EmbeddedObjectPresentation> excludedPresentations;

    /**
     * Last value from zoomChanged, used here only to turn model-space repaint rectangles into
     * zoomed pixels.
     */
    private double zoom = 1;

    /**
     * GIS map of the enclosing class, or null when there is none; paintChildren switches its
     * clipping on this field.
     */
    private OMGISMap gisMap;

    /**
     * Creates figure for embedded object.
     */
    public EmbeddedObjectPresentationFigure(EmbeddedObjectPresentation eop) {
        super(eop);
        this.presentation = eop;

        // Listen to the embedded object presentation owner
        eop.getOwner().addPropertyChangeListener(this);

        // Figures are built at once when the class reference is already resolved; otherwise they
        // are built later on an EO_AOC_REFERENCE change.
        updateReferences();
    }

    public EmbeddedObjectPresentationFigure(EmbeddedObjectPresentation eop, EmbeddedObjectPresentation parentPresentation) {
        super(eop);
        this.presentation = eop;
        // Only the direct parent is excluded, so a child presentation that points straight back to
        // it gets no figure.
        excludedPresentations = new HashSet<EmbeddedObjectPresentation>();
        excludedPresentations.add(parentPresentation);

        // Listen to the embedded object presentation owner
        eop.getOwner().addPropertyChangeListener(this);

        updateReferences();
    }

    /**
     * Returns true if EOP has AOC referenced.
     */
    public boolean isResolved() {
        // updateReferences compares this resolution state with whether ownerClass is set.
        return presentation.getOwner().getAocReference().isResolved();
    }

    private void createFigures() {
        ownerClass = presentation.getOwner().getAocReference().getElement();
        elementFigures = new HashMap<OMAbstractModelElement, AbstractFigure>();

        // Extended classes may have graphical elements.
        // We add all of them.
        OMActiveObjectClass current = ownerClass;
        List<OMActiveObjectClass> classes = new ArrayList<OMActiveObjectClass>();

        // Collects the class and each class it extends, derived class first, until
        // getExtendedClass returns null.
        while (current != null) {
            classes.add(current);
            current = ObjModelUtils.getExtendedClass(current);
        }

        // If there there are same elements in extended and base classes, then figures of elements
        // from base classes are overridden.
        Collections.reverse(classes);
        // After the reverse, base classes come first, so their figures enter the child list
        // earlier and are painted under those of derived classes; a later put for the same element
        // replaces the earlier map entry.
        for (OMActiveObjectClass omaoc : classes) {
            Collection<OMAbstractModelElement> figs = (Collection<OMAbstractModelElement>) (Collection) ObjModelUtils
                    .getGraphicalElements(omaoc);
            for (OMAbstractModelElement el : figs) {
                // All figures of a class are created before addFigures runs, because addFigures
                // only adds elements that already have a map entry.
                createFigure(el);
            }
            addFigures(figs);

            // Listening to each class in the chain is what brings child additions, removals and
            // reorders to propertyChange.
            ModelUtilities.addPropertyChangeListener(omaoc, this);
        }
    }

    /**
     * Reverses createFigures: it clears the map, disposes and drops the children, unregisters from
     * every class in the chain and resets ownerClass, so the next updateReferences can rebuild.
     */
    private void releaseFigures() {
        elementFigures.clear();

        for (int i = 0; i < getChildren().size(); i++) {
            final AbstractFigure figure = (AbstractFigure) getChildren().get(i);
            // Only figures implementing Disposable are disposed; the others are just dropped with
            // the list.
            if (figure instanceof Disposable) {
                ((Disposable) figure).dispose();
            }

        }
        getChildren().clear();

        // The chain is walked from ownerClass, so the field must still be set here; it is cleared
        // only at the end.
        OMActiveObjectClass current = ownerClass;

        while (current != null) {
            ModelUtilities.removePropertyChangeListener(current, this);

            current = ObjModelUtils.getExtendedClass(current);
        }

        ownerClass = null;
    }

    /**
     * Updates references: create or releases figures when it's needed.
     * @return true if references was updated.
     */
    public boolean updateReferences() {
        // Figures are built on the change from unresolved to resolved and released on the reverse
        // change; in the two steady states nothing happens and false is returned.
        if (ownerClass == null && isResolved()) {
            createFigures();
            return true;
        } else if (ownerClass != null && !isResolved()) {
            releaseFigures();
            return true;
        }
        return false;
    }

    /**
     * Recursively creates figures for an element and, for containers, for its graphical children,
     * storing them only in elementFigures; nothing is added to the child list here.
     */
    private void createFigure(OMAbstractModelElement element) {
        if (!(element instanceof OMAbstractGraphicalElement)) {
            return;
        }
        // Create figures for all inspection windows with configured coordinates
        OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement)element;

        if (element instanceof IElementWithInspectionWindow) {
            var inspectionWindow = ((IElementWithInspectionWindow) element).getInspectionWindow();
            // The inspection window gets its figure before the visibility filter below, so it is
            // created even when its element is hidden.
            if (inspectionWindow.isCoordinatesConfigured()) {
                createFigure(inspectionWindow);
            }
        }

        // Non-public elements, embedded icons and links get no figure, and because this returns
        // before the container step, their graphical children get none either.
        if (!ModelUtilities.isPublicFlag(graphicalElement)
                || ModelUtilities.isEmbeddedIcon(graphicalElement)
                // Links aren't shown
                || element instanceof OMAgentLink
                || element instanceof OMContainerLink) {
            return;
        }

        AbstractFigure eof = null;
        if (element instanceof EmbeddedObjectPresentation) {
            EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation)element;
            if (excludedPresentations != null && excludedPresentations.contains(eop)) {
                // Skip if connection is cyclic: EOP includes the enclosing EOP.
            } else {
                // The nested figure receives this presentation as its excluded one, so it will not
                // draw this presentation inside itself.
                eof = new EmbeddedObjectPresentationFigure(eop, presentation);
            }
            // Level element have no visual representation.
        } else if (!(element instanceof OMLevel)) {
            // A level gets no figure, but the container step below still runs for it.
            eof = FigureFactory.createFigure(element);
        }
        // A null figure, from FigureFactory or from the cycle skip, leaves no map entry, so the
        // element is not shown.
        if (eof != null) {
            elementFigures.put(element, eof);
        }

        if (ModelUtilities.isContainer(element)) {
            final Collection<OMAbstractModelElement> graphicalChildren = (Collection<OMAbstractModelElement>) (Collection) ((IGraphicalContainer) element)
                    .getGraphicalChildren();
            for (OMAbstractModelElement element1 : graphicalChildren) {
                createFigure(element1);
            }
        }
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantPropertyNames;
    }

    /**
     * Recomputes location, contentBounds, contentScale and bounds from the model, updating each
     * child first; paint calls this before drawing the children.
     */
    @Override
    public void update() {
        boolean isGisPresent = false;
        OMActiveObjectClass aoc = null;

        // Update location.
        // For GIS it is computed from latitude and longitude.

        OMAbstractContainerElement container = ObjModelUtils.getParentContainer(presentation);

        // A GIS map is looked up only when the direct parent container is an active object class.
        if (container instanceof OMActiveObjectClass) {
            aoc = (OMActiveObjectClass)container;
            isGisPresent = ObjModelUtils.getGISMap(aoc) != null;
        }

        if (isGisPresent) {
            gisMap = ObjModelUtils.getGISMap(aoc);
            projection = GISUtils.createProjection(gisMap);

            // Update position.
            location.setPreciseLocation(
                presentation.getLatitude(),
                presentation.getLongitude()
            );
            // Latitude and longitude are projected to map pixels and then made absolute against
            // the map's placement, which gives the presentation origin.
            Utilities.convertToXY(location, projection);
            Utilities.convertToAbsolute(location, gisMap);
            Utilities.findPreciseBounds(mapBounds, gisMap);

            // Local coordinates for localization.
            localMapBounds.setBounds(mapBounds);
            // Shifting by the origin puts the map rectangle in the children's local coordinates: a
            // map at (0,0,800,600) with origin (300,200) gives (-300,-200,800,600).
            localMapBounds.translate(-location.x, -location.y);
        } else {
            gisMap = null;
            location.setPreciseLocation(presentation.getX(), presentation.getY());
        }

        // Take in account that children may be hidden
        if (getChildren().size() > 0) {
            // Every child is updated even if hidden, but only visible children join the union;
            // when none are visible, contentBounds becomes an empty rectangle at the origin.
            Rectangle childrenBounds = null;
            for (int i = 0; i < getChildren().size(); i++) {
                AbstractFigure fig = (AbstractFigure) getChildren().get(i);
                fig.update();
                if (!fig.isVisible()) {
                    continue;
                }

                Rectangle tmp = fig.getBounds();
                if (childrenBounds == null) {
                    // Starting from a copy keeps the unions and the later scaling from altering
                    // the first child's own bounds.
                    childrenBounds = tmp.getCopy();
                } else {
                    childrenBounds.union(tmp);
                }
            }
            if (childrenBounds == null) {
                contentBounds.setLocation(0, 0);
                contentBounds.setSize(0, 0);
            } else {
                contentBounds = childrenBounds;
            }

            double scale = 1;
            if (isGisPresent) {
                // GIS Scale.
                contentScale = 1;
                // With a scale type other than automatic, the GIS case keeps scale 1 and stays
                // visible.
                gisScaleVisible = true;
                
                if (presentation.getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
                    long gisFixed = presentation.getFixedSizeScaleValue();
                    long gisReal = presentation.getRealSizeScaleValue();
    
                    // Up to the real-size threshold, scale is the class scale's length in metres
                    // (getMetricCoef over getRulerScale) divided by the pixel length derived from
                    // the map scale; up to the fixed threshold it is 1; beyond that the figure is
                    // hidden.
                    if (gisMap.getScale() <= gisReal) {
                        OMScale ezcScale = presentation.getOwner().getAocReference().getElement().getScale();
                        double onScreenAuxLineLengthInPixels = gisMap.getScale() / GISGeneralizationUtils.getDisplayPPM() / 2.0;
                        double auxLineLengthInMeters = ScaleUtilities.getMetricCoef(ezcScale) / ScaleUtilities.getRulerScale(ezcScale);
                        scale *= auxLineLengthInMeters / onScreenAuxLineLengthInPixels;
                    } else if (gisMap.getScale() <= gisFixed) {
                        scale = 1;
                    } else {
                        gisScaleVisible = false;
                    }
                }
            } else {
                scale = ScaleUtilities.getEOPScale(presentation);
            }
            
            // Limit local scale by maximum value.
            boolean needRestrict = scale > 1
                    && 100000.0 < scale * Math.max(contentBounds.preciseHeight(),
                            contentBounds.preciseWidth());
            // Enlargement is dropped when the scaled extent would pass 100000: scale 50 on content
            // 3000 wide gives 150000, so contentScale falls back to 1; scales of 1 or less are
            // never limited.
            contentScale = needRestrict ? 1 : scale;

            // contentBounds is scaled in place, so from here on it is in the scaled space that
            // paint and paintChildren clip to.
            contentBounds.scale(contentScale);
            
            double x1 = contentBounds.x;
            double x2 = contentBounds.right();
            double y1 = contentBounds.y;
            double y2 = contentBounds.bottom();
            // Get corner points with rotation.
            double[] p = {x1, y1, x2, y1, x2, y2, x1, y2};
            // The four corners of the scaled content are rotated around the local origin and made
            // absolute through the group; their bounding box is then shifted by the location to
            // give bounds.
            Utilities.rotatePoints(p, presentation.getRotation(), 0, 0);
            Utilities.convertToAbsolute(p, presentation.getGroup());
            Utilities.findBoundsOfPoints(bounds, p);

            bounds.x += location.preciseX();
            bounds.y += location.preciseY();
            
            setVisible(true);
            // On a GIS map the figure stays visible only if the GIS scale allows it and its bounds
            // overlap the map rectangle in any way.
            if (isGisPresent) {
                // Hide if EOP is outside the map or GIS scale is out of range.
                setVisible(gisScaleVisible && (mapBounds.contains(bounds) || bounds.contains(mapBounds) || bounds.intersects(mapBounds)));
            }
        } else {
            // With no children there is nothing to draw, and bounds keeps its last value.
            setVisible(false);
        }
    }

    @Override
    public Rectangle getBounds() {
        // Returns the live field, which update changes in place; callers comparing before and
        // after must copy it first.
        return bounds;
    }

    /**
    * Paint figures. Graphics is translated by group, location and rotation of the presentation
    * before painting children.
    */
    @Override
    public void paint(Graphics graphics) {
        // The clip is read before any translation, so it is still in the parent's coordinates when
        // it is mapped into content coordinates below.
        final Rectangle clip = graphics.getClip(Rectangle.SINGLETON);
        if (presentation.getGroup() != null) {
            translateGroup(graphics, presentation.getGroup());
        }

        // Important! Place group translation before EOP vector translation,
        // because coordinates of EOP are laying in group's coordinate space.

        graphics.translate((float) location.preciseX(), (float) location.preciseY());
        graphics.rotate(presentation.getRotation());

        if (presentation.getRotation() != 0) {
            // Source clip size is not suitable during rotation.
            graphics.setClip(contentBounds);
        } else {
            // Without rotation the clip is shifted from figure space into content space: bounds.x
            // 100, clip.x 120 and contentBounds.x -10 give a clip starting at x 10, keeping its
            // size.
            graphics.setClip(new Rectangle(
                contentBounds.x + (clip.x - getBounds().x),
                contentBounds.y + (clip.y - getBounds().y),
                clip.width,
                clip.height
            ));
        }

        // State is pushed after the transform and clip are set, so each restoreState in
        // paintChildren returns to exactly this state.
        graphics.pushState();
        try {
            // Update before painting children.
            update();
            
            paintChildren(graphics);
        }
        finally {
            graphics.popState();
        }
    }

    /**
     * Repainting of children with optimization for visibility.
     */
    @Override
    protected void paintChildren(Graphics graphics) {
        // Rectangle.SINGLETON is a shared instance, so this overwrites the rectangle that paint
        // read its clip into; paint no longer needs it by this point.
        final Rectangle rect = Rectangle.SINGLETON;
        graphics.getClip(rect);
        // Dividing by contentScale puts the clip in the unscaled coordinates the children use: a
        // clip 200 wide at contentScale 2 tests against 100.
        rect.scale(1 / contentScale);

        for (int i = 0; i < getChildren().size(); i++) {
            final IFigure fig = (IFigure) getChildren().get(i);
            // When gisScaleVisible is set, children are culled against the local map rectangle;
            // otherwise they are culled against the clip.
            if (fig.isVisible() && ((gisScaleVisible && fig.intersects(localMapBounds)) ||
                 (!gisScaleVisible && fig.intersects(rect)))) {
                if (fig instanceof AbstractFigure) {
                    ((AbstractFigure)fig).setInheritanceAlpha(getAlpha());
                }
                // Clip by content bounds.
                graphics.clipRect(contentBounds);

                // On a GIS map the clip is replaced by the local map rectangle before scaling, so
                // children are cut at the map edge rather than at the content bounds.
                if (gisMap != null) {
                    // Apply custom local map bounds.
                    graphics.setClip(localMapBounds);
                    graphics.scale(contentScale);
                    fig.paint(graphics);
                    graphics.setClip(contentBounds);
                } else {
                    // Common.
                    graphics.scale(contentScale);
                    fig.paint(graphics);
                }

                // Undoes this child's clip and scale so they do not build up across children.
                graphics.restoreState();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        for (int i = 0; i < getChildren().size(); i++) {
            final AbstractFigure figure = (AbstractFigure) getChildren().get(i);
            if (figure instanceof Disposable) {
                ((Disposable) figure).dispose();
            }
        }
        // ownerClass is null when the reference never resolved or was already released, so there
        // is nothing left to unregister.
        if (ownerClass != null) {
            // Release references.
            releaseFigures();
        }
        // Both constructors add this owner listener, so it is removed without condition.
        presentation.getOwner().removePropertyChangeListener(this);
    }

    /**
     * Disposes and detaches the element's figure if it has one, then recurses into container
     * children even when the container itself had no figure.
     */
    private void removeFigure(OMAbstractModelElement element) {
        if (elementFigures.containsKey(element)) {
            AbstractFigure fig = elementFigures.get(element);
            if (fig instanceof Disposable) {
                Disposable d = (Disposable) fig;
                d.dispose();
            }
            // A map entry alone does not mean the figure was added, so it is detached only when it
            // has a parent.
            if (fig.getParent() != null) {
                remove(fig);
            }

            elementFigures.remove(element);
        }

        if (ModelUtilities.isContainer(element)) {
            final Collection<OMAbstractModelElement> graphicalChildren = (Collection<OMAbstractModelElement>) (Collection) ((IGraphicalContainer) element)
                    .getGraphicalChildren();
            for (OMAbstractModelElement element1 : graphicalChildren) {
                removeFigure(element1);
            }
        }
    }

    @Override
    public void zoomChanged(double zoom) {
        // Stored for repaint rectangles; children that listen to zoom get the same value.
        this.zoom = zoom;

        for (int i = 0; i < getChildren().size(); i++) {
            final AbstractFigure afig = (AbstractFigure) getChildren().get(i);
            if (afig instanceof ZoomListener) {
                final ZoomListener fig = (ZoomListener) afig;
                fig.zoomChanged(zoom);
            }

        }
    }

    /**
     * Order the figures to keep the same order as in the model.
     */
    public void flushFigures() {
        // Clears the child list without disposing anything and refills it from elementFigures in
        // the same base-first class order as createFigures, reusing the existing figures.
        getChildren().clear();

        // Extended classes may have graphical elements.
        // We add all of them.
        OMActiveObjectClass current = ownerClass;
        List<OMActiveObjectClass> classes = new ArrayList<OMActiveObjectClass>();

        while (current != null) {
            classes.add(current);
            current = ObjModelUtils.getExtendedClass(current);
        }

        // If there there are same elements in extended and base classes, then figures of elements
        // from base classes are overridden.
        Collections.reverse(classes);
        for (OMActiveObjectClass omaoc : classes) {
            Collection<OMAbstractModelElement> figs = (Collection<OMAbstractModelElement>) (Collection) ObjModelUtils
                    .getGraphicalElements(omaoc);
            addFigures(figs);
        }
    }

    /**
     * Adds the figures already in elementFigures for the given elements in collection order;
     * elements without an entry are skipped.
     */
    public void addFigures(Collection<? extends OMAbstractModelElement> elements) {
        for (OMAbstractModelElement element : elements) {
            // A container's children are added before the container's own figure, so they end up
            // under it in paint order.
            if (ModelUtilities.isContainer(element)) {
                addFigures(((IGraphicalContainer) element).getGraphicalChildren());
            }

            if (elementFigures.containsKey(element)) {
                add(elementFigures.get(element));
            }

            // Inspection Window and connection to it
            if (element instanceof IElementWithInspectionWindow) {
                var inspectionWindow = ((IElementWithInspectionWindow) element).getInspectionWindow();
                if (inspectionWindow.isCoordinatesConfigured() && elementFigures.containsKey(inspectionWindow)) {
                    // The cast relies on inspection windows being mapped to
                    // InspectionWindowFigure; the window is added after its element's figure, so
                    // it draws above it.
                    InspectionWindowFigure windowFigure = (InspectionWindowFigure) elementFigures.get(inspectionWindow);
                    windowFigure.setParent(elementFigures.get(element));
                    add(windowFigure);
                }
            }

        }
    }

    /**
     * Returns true if element is public and has no embedded icon.
     */
    private boolean isShownElement(OMAbstractGraphicalElement element) {
        // Repeats the public and embedded-icon checks of createFigure, without the link and type
        // checks.
        boolean embeddedIcon = ModelUtilities.isEmbeddedIcon(element);
        boolean publicElement = ModelUtilities.isPublicFlag(element);

        return publicElement && !embeddedIcon;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Service changes and the three embedded-object events end processing here without a
        // repaint.
        if (PropertyConstants.isServicePropertyChange(evt)) {
            return;
        }

        if ("Embedded object changed".equals(evt.getPropertyName())) {
            return;
        }

        if ("Embedded object child added".equals(evt.getPropertyName())) {
            return;
        }

        if ("Embedded object child removed".equals(evt.getPropertyName())) {
            return;
        }

        // A class reference change may build or release all figures; only when it does is the
        // outermost figure updated and repainted, and the return skips the common repaint at the
        // end.
        if ("EO_AOC_REFERENCE".equals(evt.getPropertyName())) {
            if (updateReferences()) {
                // Update and refresh bounds of the outermost EOP figure.
                EmbeddedObjectPresentationFigure top = this;
                // Nested figures lie within the outermost one's bounds, so that one is updated and
                // repainted.
                while (top.getParent() instanceof EmbeddedObjectPresentationFigure) {
                    top = (EmbeddedObjectPresentationFigure) top.getParent();
                }
                Rectangle before = top.getBounds().getCopy();
                top.update();
                Rectangle after = top.getBounds().getCopy();
                // Joining old and new bounds redraws both the vacated area and the new one, scaled
                // into zoomed pixels: (10,10,20,20) and (15,15,20,20) give (10,10,25,25), and zoom
                // 2 gives (20,20,50,50).
                after.union(before);
                after.scale(zoom);
                top.repaint(after);
            }
            return;
        }

        if ("Child added".equals(evt.getPropertyName())) {
            OMAbstractModelElement element = (OMAbstractModelElement) evt.getNewValue();
            createFigure(element);
            // flushFigures places the new figure in model order instead of appending it at the
            // end.
            flushFigures();
        } else if ("Child removed".equals(evt.getPropertyName())) {
            OMAbstractModelElement element = (OMAbstractModelElement) evt.getOldValue();
            // No flush is needed here, since removeFigure detaches the figure itself.
            removeFigure(element);
        } else if ("Children order changed".equals(evt.getPropertyName())) {
            flushFigures();
        } else if ("Embedded Icon".equals(evt.getPropertyName())
                   || "PublicElement".equals(evt.getPropertyName())
                   || "SHOW_INSPECTION_WINDOW_ON_UPPER_LEVEL".equals(evt.getPropertyName())) {
            // These events are expected from graphical elements; the cast throws for any other
            // source.
            OMAbstractGraphicalElement element = OMAbstractGraphicalElement.class.cast(evt.getSource());

            // A figure is created or removed only when the shown state and map membership
            // disagree, so repeated events do not duplicate figures.
            boolean isShownGE = isShownElement(element);
            if (isShownGE && !elementFigures.containsKey(element)) {
                createFigure(element);
                flushFigures();
            }
            if (!isShownGE && elementFigures.containsKey(element)) {
                removeFigure(element);
            }
        } else if ("Extends".equals(evt.getPropertyName())) {
            // add or remove elements of extended class
            if (evt.getOldValue() instanceof OMClassReference) {
                // The old chain is unregistered and its elements' figures removed first; then the
                // new chain is registered and built, and flushFigures rebuilds the ordered child
                // list.
                OMClassReference classRef = (OMClassReference) evt.getOldValue();
                OMAbstractModelElement extClass = (OMAbstractModelElement) classRef.getElement();
                if (extClass instanceof OMActiveObjectClass) {
                    OMActiveObjectClass parent = (OMActiveObjectClass) extClass;
                    while (parent != null) {
                        ModelUtilities.removePropertyChangeListener(parent, this);
                        final Collection<OMAbstractModelElement> gEl = (Collection<OMAbstractModelElement>) (Collection) parent
                                .getGraphicalChildren();
                        for (OMAbstractModelElement el : gEl) {
                            removeFigure(el);
                        }
                        parent = ObjModelUtils.getExtendedClass(parent);
                    }
                }
            }
            if (evt.getNewValue() instanceof OMClassReference) {
                OMClassReference classRef = (OMClassReference) evt.getNewValue();
                OMAbstractModelElement extClass = (OMAbstractModelElement) classRef.getElement();
                if (extClass instanceof OMActiveObjectClass) {
                    OMActiveObjectClass parent = (OMActiveObjectClass) extClass;
                    while (parent != null) {
                        ModelUtilities.addPropertyChangeListener(parent, this);
                        final Collection<OMAbstractModelElement> gEl = (Collection<OMAbstractModelElement>) (Collection) parent
                                .getGraphicalChildren();
                        for (OMAbstractModelElement el : gEl) {
                            createFigure(el);
                        }
                        parent = ObjModelUtils.getExtendedClass(parent);
                    }
                }
            }
            flushFigures();
        }

        // Every change not returned from above ends with updating and repainting the outermost
        // figure.
        EmbeddedObjectPresentationFigure seop = this;
        while (seop.getParent() instanceof EmbeddedObjectPresentationFigure) {
            seop = (EmbeddedObjectPresentationFigure)seop.getParent();
        }

        // Copied before update, because getBounds returns the live field that update rewrites.
        Rectangle before = seop.getBounds().getCopy();
        seop.update();
        Rectangle after = seop.getBounds().getCopy();
        after.union(before);
        after.scale(zoom);
        seop.repaint(after);
    }

    @Override
    public boolean containsPoint(final double ax, final double ay, final int threshold) {
        // The superclass test rejects points outside the figure first.
        if (!super.containsPoint(ax, ay, threshold)) {
            return false;
        }

        // Inverts the transform from update: the point is made relative to the group, rotated back
        // around the location, shifted to the content origin and divided by contentScale; location
        // (100,50), no rotation and contentScale 2 map (140,70) to (20,10).
        double[] p = {ax, ay};
        // Make coordinates relative to group.
        Utilities.convertToRelative(p, this.presentation.getGroup());

        double x = location.preciseX();
        double y = location.preciseY();
        Utilities.rotatePoints(p, -presentation.getRotation(), x, y);
        Utilities.translatePoints(p, -x, -y);
        for (int i = 0; i < p.length; i++) {
            p[i] /= contentScale;
        }

        // Need ints when searching figures.
        int tempX = (int) p[0];
        int tempY = (int) p[1];

        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof AbstractFigure
                && ((AbstractFigure)obj).containsPoint(tempX, tempY, threshold)) {
                return true;
            }
        }

        return false;
    }

    public PrecisionPoint getEOPLocation() {
        // Returns the live point that each update rewrites, not a copy.
        return location;
    }
}
