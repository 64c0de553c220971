/*
 * Keeps a draw2d figure layer in step with the object model of the container shown on a canvas,
 * holding one figure per model element in figureMap. On construction it builds figures for the
 * presentations of every superclass (dimmed to alpha 80), the model frame, the container's own
 * graphical children, labels, dependent markup, configured inspection windows and the scale,
 * placing each at a computed z-index. Model, superclass, frame and workspace events arrive through
 * propertyChange and the three inner listeners; they add, remove or reorder figures and queue
 * changed elements in pendingUpdates. update() redraws queued figures and repaints the union of
 * their old and new bounds, immediately or at the end of a transaction. Registered disablers, here
 * the level-visibility one, lower a figure's alpha, and previews of temporary GIS elements live in
 * pendingGisFigures; dispose detaches all listeners.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.helpers.IconAreaFigure;
import com.miremex.graphicaleditor.figures.markup.gis.AbstractGISFigure;
import com.miremex.graphicaleditor.figures.markup.ped.SlopeFigure;
import com.miremex.graphicaleditor.figures.presentation.InspectionWindowFigure;
import com.miremex.graphicaleditor.helpers.DependencyHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.services.IDisposable;

public class FigureManager implements IModelChangeTransactionListener, PropertyChangeListener, IDisposable {
    /**
     * Element-to-figure registry; a key's presence is what stops addFigure and
     * createAndRegisterFigure from building a second figure, and figures are looked up back to
     * elements by scanning it.
     */
    private Map<OMAbstractModelElement, AbstractFigure> figureMap = new HashMap<>();
    /**
     * Preview figures for temporary elements whose target is the container's GIS map, maintained
     * only by tempElementsListener; the same figures are also registered in figureMap.
     */
    private Map<OMAbstractModelElement, AbstractFigure> pendingGisFigures = new HashMap<>();
    /**
     * Elements whose inspection window currently has a figure; computeZIndex uses it to keep
     * windows above other figures, and destroyFigure uses it to remove a window together with its
     * owner.
     */
    private Set<OMAbstractModelElement> inspectionWindowOwners = new HashSet<>();
    /**
     * Shared scratch rectangle reused by findElementAt for the coarse hit test; it is overwritten
     * for each candidate figure.
     */
    private static Rectangle scratchRect = new PrecisionRectangle();
    private FigureCanvasViewer canvas;
    /**
     * True between begin() and end(); while set, propertyChange only queues elements and end()
     * performs the flush.
     */
    private boolean inTransaction = false;
    private IconAreaFigure iconAreaFigure = null;
    /**
     * Insertion-ordered queue drained by update(); being a set, an element queued twice is
     * refreshed once, and removing then re-adding moves it to the end.
     */
    private Set<OMAbstractModelElement> pendingUpdates = new LinkedHashSet<>();
    /**
     * Set when a removed child was selected, so the next update() resets the tool and clears the
     * selection.
     */
    private boolean resetToolPending;
    /**
     * Each disabler reports whether an element is disabled and the alpha it wants; the lowest
     * alpha among them wins in computeInheritanceAlpha.
     */
    private Set<IDisabler> disablers = new HashSet<>();

    /**
     * Returns a non-AOC container's children unchanged; for an AOC, returns a sorted copy in which
     * only level-versus-level comparisons can be non-zero, so other children keep their relative
     * order because Collections.sort is stable.
     */
    private static Collection<? extends OMAbstractGraphicalElement> getSortedGraphicalChildren(
            OMAbstractContainerElement parent) {
        if (!(parent instanceof OMActiveObjectClass)) {
            return parent.getGraphicalChildren();
        }
        OMActiveObjectClass aoc = (OMActiveObjectClass)parent;
        ArrayList<OMAbstractGraphicalElement> sortedChildren = new ArrayList<>(parent.getGraphicalChildren());
        // Levels that are always shown or current are moved after the others
        Collections.sort(sortedChildren, (p1, p2) -> {
            if (p1 instanceof OMLevel && p2 instanceof OMLevel) {
                OMLevel l1 = (OMLevel)p1;
                OMLevel l2 = (OMLevel)p2;
                boolean alwaysShow1 = l1.getVisibility() == LevelVisibilityEnum.ALWAYS_SHOW;
                boolean alwaysShow2 = l2.getVisibility() == LevelVisibilityEnum.ALWAYS_SHOW;
                // Example: level A dimmed and not current, level B current; comparing A with B
                // gives -1, so A comes first and B, added to the layer later, is painted above A.
                if (!alwaysShow1 && (l2 == aoc.getCurrentLevel() || alwaysShow2)) {
                    return -1;
                }
                if (!alwaysShow2 && (l1 == aoc.getCurrentLevel() || alwaysShow1)) {
                    return 1;
                }
            }
            return 0;
        });
        return sortedChildren;
    }

    /**
     * Builds figures from bottom to top: inherited presentations first, then the model frame, then
     * the container's own children in level-sorted order, each appended since no next element is
     * given.
     */
    public FigureManager(FigureCanvasViewer canvas) {
        this.canvas = canvas;
        this.addAncestorFigures();
        this.addModelFrameFigure();
        OMAbstractContainerElement parentElement = canvas.getContainerElement();
        for (OMAbstractModelElement child : getSortedGraphicalChildren(parentElement)) {
            this.addFigureAt(child, null);
        }
        if (parentElement instanceof OMActiveObjectClass) {
            OMActiveObjectClass aoc = (OMActiveObjectClass)parentElement;
            // Adding the level disabler refreshes alpha on all figures created so far.
            this.addDisabler(new LevelAlphaDisabler(aoc));
            if (aoc.getScale() != null) {
                // The scale goes before the first child that is not an animation-layer element, so
                // animation layers stay beneath it.
                OMAbstractModelElement nextElement = this.findNextElement(aoc.getScale());
                this.addFigureAt(aoc.getScale(), nextElement);
            }
            if (ObjModelUtils.getSuperClass(parentElement) != null) {
                // Only needed when a superclass exists; otherwise the own children loop above
                // already covered the container's content.
                this.updateAgentFigures();
            }
            this.iconAreaFigure = new IconAreaFigure(parentElement, this);
            // The icon area lives on the control layer, not the figure layer, and is kept informed
            // of zoom changes.
            canvas.getControlLayer().add(this.iconAreaFigure);
            this.iconAreaFigure.update();
            canvas.getZoomManager().addZoomListener(this.iconAreaFigure);
            OMActiveObjectClass o = aoc;
            // Listens to the container and every superclass so edits to inherited presentations
            // also reach propertyChange; dispose detaches from the same chain via getSuperClasses.
            while (o != null) {
                ModelUtilities.addPropertyChangeListener(o, this);
                o = ObjModelUtils.getSuperClass(o);
            }
            MireMexWorkspace.getGlobalContext().addPropertyChangeListener(this.modelListener);
        } else {
            ModelUtilities.addPropertyChangeListener(parentElement, this);
        }
        MireMexWorkspace.getWorkspace().addTransactionListener(this);
        MireMexWorkspace.getGlobalContext().addPropertyChangeListener(this.frameListener);
        TemporaryModelElements.getInstance().addPropertyChangeListener(this.tempElementsListener);
        // The listener never reads its event argument, so calling it with null runs one sync of
        // the current temporary-element state.
        this.tempElementsListener.propertyChange(null);
        // Figures built above were already updated inside createAndRegisterFigure, so the entries
        // addFigureAt queued are dropped instead of being replayed.
        this.pendingUpdates.clear();
    }

    /**
     * Appends the model frame's figure with no next element; skipped when the container has no
     * model or the model has no frame.
     */
    private void addModelFrameFigure() {
        OMModel model = this.canvas.getContainerElement().getModel();
        if (model != null && model.getFrame() != null) {
            this.addFigureAt(model.getFrame(), null);
        }
    }

    /**
     * Collects the superclass chain starting from the direct superclass, then reverses it so the
     * farthest ancestor's presentations are added first and end up lowest in the layer; addFigure
     * dims them and neither queues updates nor registers listeners.
     */
    private void addAncestorFigures() {
        OMActiveObjectClass aoc = ObjModelUtils.getSuperClass(this.canvas.getContainerElement());
        ArrayList<OMAbstractContainerElement> ancestors = new ArrayList<>();
        while (aoc != null) {
            ancestors.add(aoc);
            aoc = ObjModelUtils.getSuperClass(aoc);
        }
        Collections.reverse(ancestors);
        for (OMAbstractContainerElement parent : ancestors) {
            for (OMAbstractModelElement presentation : parent.getGraphicalChildren()) {
                this.addFigure(presentation);
            }
        }
    }

    /**
     * With superclasses present, removes the agent links of the container and of each superclass
     * and hands only the agent link of the last class in getSuperClasses' list to addFigure;
     * without superclasses, the container's own link is placed normally.
     */
    private void updateAgentFigures() {
        if (!(this.canvas.getContainerElement() instanceof OMActiveObjectClass)) {
            return;
        }
        OMActiveObjectClass aoc = (OMActiveObjectClass)this.canvas.getContainerElement();
        List<OMActiveObjectClass> ancestors = ObjModelUtils.getSuperClasses(aoc);
        if (ancestors.size() > 0) {
            this.removeElement(aoc.getAgentLink());
            for (OMActiveObjectClass agent : ancestors) {
                this.removeElement(agent.getAgentLink());
            }
            this.addFigure(ancestors.get(ancestors.size() - 1).getAgentLink());
        } else {
            this.addFigureAt(aoc.getAgentLink(), null);
        }
    }

    /**
     * Depth first: children and dependents are added before the element, so their figures lie
     * beneath it, and the figureMap check comes after the recursion so children of an
     * already-known element can still be added.
     */
    private void addFigure(OMAbstractModelElement element) {
        if (element instanceof OMContainerLink) {
            return;
        }
        for (OMAbstractModelElement child : FigureManager.getChildrenForFigures(element)) {
            this.addFigure(child);
        }
        if (this.figureMap.containsKey(element)) {
            return;
        }
        AbstractFigure figure = FigureFactory.createFigure(element);
        if (figure != null) {
            // Inherited figures get a fixed alpha of 80 rather than the disabler-derived value.
            figure.setInheritanceAlpha(80);
            figure.update();
            this.canvas.getFigureLayer().add(figure);
            if (element instanceof OMAbstractGraphicalElement) {
                OMLabel label = ((OMAbstractGraphicalElement)element).getLabel();
                if (label != null) {
                    // The label figure is appended right after its element's figure; the element
                    // itself is registered only after its label.
                    AbstractFigure labelFigure = this.createAndRegisterFigure(label);
                    labelFigure.setInheritanceAlpha(80);
                    this.canvas.getFigureLayer().add(labelFigure);
                }
            }
            this.figureMap.put(element, figure);
        }
    }

    /**
     * Places an element before the figure of next (or at the end when next is null), then its
     * label, dependents and configured inspection window; container links are shown only when they
     * belong to the canvas's own container.
     */
    private void addFigureAt(OMAbstractModelElement element, OMAbstractModelElement next) {
        if (element instanceof OMContainerLink && ObjModelUtils.getParentContainer(element) != this.canvas.getContainerElement()) {
            return;
        }
        if (ModelUtilities.isNestedContainer(element)) {
            for (OMAbstractModelElement child : ((IGraphicalContainer)element).getGraphicalChildren()) {
                // A nested container's children are placed first with the same next element, so
                // they sit beneath the container's own figure.
                this.addFigureAt(child, next);
            }
        }
        // Queued even when the figure already exists, so a re-added element is still refreshed on
        // the next update().
        this.pendingUpdates.add(element);
        // Returns null when the element is already mapped or the factory has no figure for it; the
        // z-index is still computed but nothing is added then.
        AbstractFigure figure = this.createAndRegisterFigure(element);
        int index = this.computeZIndex(element, next);
        if (figure != null) {
            this.canvas.getFigureLayer().add(figure, index);
        }
        if (element instanceof OMAbstractGraphicalElement) {
            OMLabel label = ((OMAbstractGraphicalElement)element).getLabel();
            if (label != null) {
                this.pendingUpdates.add(label);
                AbstractFigure labelFigure = this.createAndRegisterFigure(label);
                if (labelFigure != null) {
                    // With index -1 both figures are appended, so the label still follows its
                    // element; otherwise index+1 keeps it directly above, e.g. element inserted at
                    // 5 puts the label at 6 and the former occupant moves to 7.
                    if (index != -1) {
                        ++index;
                    }
                    this.canvas.getFigureLayer().add(labelFigure, index);
                    // Lets label edits arrive through propertyChange; removeElement and dispose
                    // detach this listener again.
                    ModelUtilities.addPropertyChangeListener(label, this);
                }
            }
        }
        for (OMAbstractModelElement dependentElement : FigureManager.getDependentElements(element)) {
            this.addFigureAt(dependentElement, next);
        }
        if (element instanceof IElementWithInspectionWindow) {
            IElementWithInspectionWindow owner = (IElementWithInspectionWindow)element;
            // An inspection window gets a figure only once its coordinates are configured; it is
            // placed after its owner so createAndRegisterFigure can link it to the owner's figure.
            if (owner.getInspectionWindow().isCoordinatesConfigured()) {
                this.addFigureAt(owner.getInspectionWindow(), next);
                this.inspectionWindowOwners.add(element);
            }
        }
    }

    /**
     * Elements to recurse into when adding, removing or updating figures: a nested container's
     * graphical children, otherwise the element's dependents.
     */
    private static Collection<? extends OMAbstractModelElement> getChildrenForFigures(
            OMAbstractModelElement element) {
        if (ModelUtilities.isNestedContainer(element)) {
            return ((IGraphicalContainer)element).getGraphicalChildren();
        }
        return FigureManager.getDependentElements(element);
    }

    /**
     * The first matching kind decides, so an element that is both shadowable and attractable
     * yields only its shadows.
     */
    private static Collection<? extends OMAbstractModelElement> getDependentElements(OMAbstractModelElement element) {
        if (element instanceof IShadowable) {
            return ((IShadowable)element).getShadows();
        }
        if (element instanceof IAttractable) {
            // Attractors are copied so appending the slope does not alter the model's own list.
            ArrayList<OMAbstractModelElement> attractors = new ArrayList<>(((IAttractable)element).getAttractors());
            if (element instanceof ISloped && ((ISloped)element).getSlope() != null) {
                attractors.add(((ISloped)element).getSlope());
            }
            return attractors;
        }
        // These markup containers keep their sub-elements as graphical children, which are treated
        // as dependents here.
        if (element instanceof OMRailTrack || element instanceof OMRoad || element instanceof OMConveyor || element instanceof EscalatorGroup || element instanceof OverheadCrane || element instanceof RoadJunction) {
            return ((IGraphicalContainer)element).getGraphicalChildren();
        }
        if (element instanceof GISMap) {
            return ((GISMap)element).getGraphicalChildren();
        }
        return Collections.emptyList();
    }

    /**
     * Finds the layer index to insert at, where -1 means append: starting from next's figure
     * position (-1 when next is null or has no figure), adjusted for inspection windows and markup
     * owned by another figure.
     */
    private int computeZIndex(OMAbstractModelElement element, OMAbstractModelElement next) {
        int index = -1;
        if (next != null) {
            AbstractFigure nextFigure = this.figureMap.get(next);
            index = this.canvas.getFigureLayer().getChildren().indexOf(nextFigure);
        }
        if (element instanceof OMInspectionWindow) {
            // Inspection windows are always appended, ahead of the clamp below, so they end up
            // above every other figure.
            return this.canvas.getFigureLayer().getChildren().size();
        }
        // Markup owned by a graphical element goes directly above its owner's figure; if the owner
        // has no figure the index stays -1.
        if ((element instanceof OMAttractor || element instanceof Slope || element instanceof OMEscalator || element instanceof OMOverheadCraneBridge || element instanceof OMLaneConnector || element instanceof AbstractRoadMarkup || element instanceof AbstractMaterialMarkup
                || element instanceof AbstractGISMarkup)
                && element.getParent() instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement owner = (OMAbstractGraphicalElement)element.getParent();
            AbstractFigure figure = this.figureMap.get(owner);
            index = this.canvas.getFigureLayer().getChildren().indexOf(figure);
            if (index != -1) {
                ++index;
            }
        }
        // While any inspection window is shown, an insertion point past the first window is pulled
        // back to it; e.g. children [A, B, window, C] with index -1 give hint 4 and the loop
        // returns 2, while index 1 is kept because counter 2 exceeds the hint before the window is
        // reached.
        if (this.inspectionWindowOwners.size() > 0) {
            int hintIndex = index >= 0 ? index : this.canvas.getFigureLayer().getChildren().size();
            int counter = 0;
            for (Object f : this.canvas.getFigureLayer().getChildren()) {
                if (counter > hintIndex) {
                    return index;
                }
                if (f instanceof InspectionWindowFigure) {
                    return counter;
                }
                ++counter;
            }
        }
        return index;
    }

    /**
     * Removes zoom listeners and disposes each registered figure, detaches label listeners, then
     * detaches from the container chain, the workspace and the global context, mirroring the
     * registrations made by the constructor and addFigureAt.
     */
    @Override
    public void dispose() {
        for (AbstractFigure figure : this.figureMap.values()) {
            if (figure instanceof ZoomListener) {
                this.canvas.getZoomManager().removeZoomListener((ZoomListener)figure);
            }
            if (!(figure instanceof Disposable)) continue;
            ((Disposable)figure).dispose();
        }
        for (OMAbstractModelElement element : this.figureMap.keySet()) {
            if (element instanceof OMLabel) {
                ModelUtilities.removePropertyChangeListener(element, this);
            }
        }
        this.figureMap.clear();
        if (this.iconAreaFigure != null) {
            this.canvas.getZoomManager().removeZoomListener(this.iconAreaFigure);
            this.iconAreaFigure.dispose();
        }
        OMAbstractContainerElement parent = this.canvas.getContainerElement();
        ModelUtilities.removePropertyChangeListener(parent, this);
        for (OMActiveObjectClass aoc : ObjModelUtils.getSuperClasses(parent)) {
            ModelUtilities.removePropertyChangeListener(aoc, this);
        }
        MireMexWorkspace.getWorkspace().removeTransactionListener(this);
        MireMexWorkspace.getGlobalContext().removePropertyChangeListener(this.frameListener);
        MireMexWorkspace.getGlobalContext().removePropertyChangeListener(this.modelListener);
        TemporaryModelElements.getInstance().removePropertyChangeListener(this.tempElementsListener);
    }

    /**
     * Destroys the element's figure and takes it off the layer, then recurses into children or
     * dependents and the label; elements without a figure are accepted, and their children are
     * still visited.
     */
    public void removeElement(OMAbstractModelElement element) {
        AbstractFigure figure = this.destroyFigure(element);
        if (figure != null) {
            this.canvas.getFigureLayer().remove(figure);
        }
        for (OMAbstractModelElement child : FigureManager.getChildrenForFigures(element)) {
            this.removeElement(child);
        }
        if (element instanceof OMAbstractGraphicalElement) {
            OMLabel label = ((OMAbstractGraphicalElement)element).getLabel();
            if (label != null) {
                AbstractFigure labelFigure = this.destroyFigure(label);
                if (labelFigure != null) {
                    this.canvas.getFigureLayer().remove(labelFigure);
                }
                // The label listener is detached whether or not the label had a figure.
                ModelUtilities.removePropertyChangeListener(label, this);
            }
        }
    }

    /**
     * Creates, configures and registers a figure but does not add it to the layer; returns null
     * when the element is already mapped or has no figure kind, so callers must check.
     */
    private AbstractFigure createAndRegisterFigure(OMAbstractModelElement element) {
        if (this.figureMap.containsKey(element)) {
            return null;
        }
        AbstractFigure figure = FigureFactory.createFigure(element);
        if (figure != null) {
            OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(element);
            if (this.canvas.getContainerElement() != parent) {
                // Inherited elements start at alpha 80; a disabled element's computed alpha below
                // replaces this and already includes the 80 factor, e.g. a dimmed level (50) on an
                // inherited element gives 50 × 80 / 255 = 15.
                figure.setInheritanceAlpha(80);
            }
            if (this.isElementDisabled(element)) {
                figure.setInheritanceAlpha(this.computeInheritanceAlpha(element));
            }
            if (figure instanceof InspectionWindowFigure) {
                ((InspectionWindowFigure)figure).setParent(this.getFigureByModelElement(element.getParent()), element.getParent(), this);
            }
            figure.update();
            if (figure instanceof ZoomListener) {
                this.canvas.getZoomManager().addZoomListener((ZoomListener)figure);
                ((ZoomListener)figure).zoomChanged(this.canvas.getZoomManager().getZoom());
            }
            if (figure instanceof SlopeFigure && element instanceof Slope && ((Slope)element).getParent() instanceof ISloped) {
                // A slope figure is visible only while its parent is sloped; the "Sloped" event in
                // propertyChange toggles the same flag later.
                figure.setVisible(((ISloped)((Slope)element).getParent()).isSloped());
            }
            this.figureMap.put(element, figure);
        }
        return figure;
    }

    /**
     * Unregisters and disposes the element's figure and returns it so the caller can take it off
     * the layer, which this method does not do; an owner's inspection window is removed with it.
     * Returns null when the element has no figure.
     */
    public AbstractFigure destroyFigure(OMAbstractModelElement element) {
        if (this.figureMap.containsKey(element)) {
            if (this.inspectionWindowOwners.contains(element) && element instanceof IElementWithInspectionWindow) {
                this.removeElement(((IElementWithInspectionWindow)element).getInspectionWindow());
            }
            AbstractFigure figure = this.figureMap.remove(element);
            if (figure instanceof ZoomListener) {
                this.canvas.getZoomManager().removeZoomListener((ZoomListener)figure);
            }
            if (figure instanceof Disposable) {
                ((Disposable)figure).dispose();
            }
            return figure;
        }
        return null;
    }

    public AbstractFigure getFigureByModelElement(OMAbstractModelElement element) {
        return this.figureMap.get(element);
    }

    /**
     * Linear scan over the registry; stored figures are never null since only non-null figures are
     * put. Returns null for an unknown figure.
     */
    public OMAbstractModelElement getModelElementOfFigure(AbstractFigure figure) {
        for (Map.Entry<OMAbstractModelElement, AbstractFigure> e : this.figureMap.entrySet()) {
            if (!e.getValue().equals(figure)) continue;
            return e.getKey();
        }
        return null;
    }

    public OMAbstractModelElement findElementAt(Point aPoint, int tolerance, boolean findUnselectable, boolean disregardDisableCondition) {
        // Converts the screen tolerance to model units, rounding up; e.g. tolerance 3 at zoom 2
        // gives ceil(1.5) = 2.
        int e = (int)Math.ceil((double)tolerance / this.canvas.getZoomManager().getZoom());
        List<?> figures = this.canvas.getFigureLayer().getChildren();
        // Walks from the last child down, so the figure painted on top is tested first.
        for (int i = figures.size() - 1; i >= 0; --i) {
            if (!(figures.get(i) instanceof AbstractFigure)) continue;
            AbstractFigure candidate = (AbstractFigure)figures.get(i);
            if (!candidate.isVisible()) continue;
            scratchRect.setBounds(candidate.getBounds());
            scratchRect.expand(e, e);
            // Expanded bounds give a cheap reject before the figure's own precise containsPoint
            // test.
            if (!scratchRect.contains(aPoint) || !candidate.containsPoint(aPoint, e)) continue;
            OMAbstractModelElement selectedElement = this.getModelElementOfFigure(candidate);
            boolean canBeSelected = SelectionHelper.canBeSelected(selectedElement, this.canvas.getSelectedElements());
            boolean disabled = this.isElementDisabled(selectedElement);
            if (!disregardDisableCondition && disabled) continue;
            // A hit that is neither selectable nor wanted does not stop the search; figures
            // beneath it are still tried.
            if (findUnselectable || canBeSelected) {
                return selectedElement;
            }
        }
        return null;
    }

    public Map<OMAbstractModelElement, AbstractFigure> getFigureMap() {
        // Read-only view of the live registry, so later additions and removals show through it.
        return Collections.unmodifiableMap(this.figureMap);
    }

    /**
     * Dispatches model events by property name: some branches return early, the rest end by
     * queuing inspection windows of queued owners and flushing unless inside a transaction.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("Java Resource Disposed".equals(evt.getPropertyName())) {
            return;
        }
        // Only recomputes alpha; the event then continues through the checks below.
        if ("Embedded Icon".equals(evt.getPropertyName()) && evt.getSource() instanceof OMAbstractModelElement) {
            this.updateFigure((OMAbstractModelElement)evt.getSource());
        }
        if ("Physical width".equals(evt.getPropertyName()) || "Physical length".equals(evt.getPropertyName())) {
            // Physical size changes only need a full repaint, so nothing is queued.
            this.canvas.repaint(true);
            return;
        }
        if ("CURRENT_LEVEL ".equals(evt.getPropertyName()) || "LEVEL_VISIBILITY".equals(evt.getPropertyName())) {
            // Sorting of levels and their alpha both depend on the current level and visibility,
            // so every alpha is recomputed and the layer order rebuilt.
            this.refreshAllFigures();
            this.rebuildFigureLayer();
            return;
        }
        if ("CONFIGURE_INSPECTION_WINDOW_COORDINATES".equals(evt.getPropertyName())) {
            // The source may be the window itself or its owner; a configured window gets a figure
            // once per owner, an unconfigured one is removed and its owner forgotten. The event
            // then also reaches the final generic branch below.
            OMInspectionWindow window = null;
            if (evt.getSource() instanceof InspectionWindow) {
                window = (OMInspectionWindow)evt.getSource();
            } else if (evt.getSource() instanceof IElementWithInspectionWindow) {
                window = ((IElementWithInspectionWindow)evt.getSource()).getInspectionWindow();
            }
            if (window != null) {
                if (window.isCoordinatesConfigured()) {
                    if (!this.inspectionWindowOwners.contains(window.getParent())) {
                        this.addFigureAt(window, null);
                        this.inspectionWindowOwners.add(window.getParent());
                    }
                } else {
                    this.removeElement(window);
                    this.inspectionWindowOwners.remove(window.getParent());
                }
            }
        }
        if (evt.getPropertyName().equals("Extends")) {
            if (evt.getSource() instanceof OMActiveObjectClass) {
                // Stops listening to the old superclass chain and removes every presentation
                // inherited through it.
                if (evt.getOldValue() instanceof OMClassReference && ((OMClassReference)evt.getOldValue()).getElement() instanceof OMActiveObjectClass oldSuperClass) {
                    OMActiveObjectClass aoc = oldSuperClass;
                    while (aoc != null) {
                        ModelUtilities.removePropertyChangeListener(aoc, this);
                        for (OMAbstractModelElement graphicalChild : aoc.getGraphicalChildren()) {
                            this.removeElement(graphicalChild);
                        }
                        aoc = ObjModelUtils.getSuperClass(aoc);
                    }
                }
                // Listens to the new chain and places its presentations, queued for update;
                // addAncestorFigures then skips those already mapped.
                if (evt.getNewValue() instanceof OMClassReference && ((OMClassReference)evt.getNewValue()).getElement() instanceof OMActiveObjectClass newSuperClass) {
                    OMActiveObjectClass aoc = newSuperClass;
                    while (aoc != null) {
                        ModelUtilities.addPropertyChangeListener(aoc, this);
                        for (OMAbstractModelElement graphicalChild : aoc.getGraphicalChildren()) {
                            this.addFigureAt(graphicalChild, null);
                        }
                        aoc = ObjModelUtils.getSuperClass(aoc);
                    }
                    this.addAncestorFigures();
                }
                // Agent links and layer order depend on the whole chain, so both are redone after
                // either side changed.
                this.updateAgentFigures();
                this.rebuildFigureLayer();
            }
        } else if (evt.getPropertyName().equals("Child added")) {
            OMAbstractModelElement child = (OMAbstractModelElement)evt.getNewValue();
            OMAbstractModelElement parent = child.getParent();
            // Passing the parent as next puts the shadow beneath its element; the shadow's source
            // then has its dependents queued.
            if (child instanceof OMShadow) {
                this.addFigureAt(child, parent);
                DependencyHelper.suggestDependentElements((OMAbstractModelElement)evt.getSource(), "x", evt.getOldValue(), dependentElement -> this.pendingUpdates.add(dependentElement));
            } else if (parent instanceof IContainer) {
                // Other children go before the figure of their next sibling as found by
                // findNextElement.
                OMAbstractModelElement next = this.findNextElement(child);
                this.addFigureAt(child, next);
                // After a map is added the scale is refreshed, and each embedded object
                // presentation with a figure is reinserted at the index the map's figure had just
                // after it was added.
                if (child instanceof GISMap) {
                    if (getContainerScale() != null) {
                        this.pendingUpdates.add(getContainerScale());
                    }
                    IFigure figureLayer = this.canvas.getFigureLayer();
                    AbstractFigure figure = this.figureMap.get(child);
                    int index = figureLayer.getChildren().indexOf(figure);
                    for (OMAbstractGraphicalElement graphicalChild : this.canvas.getContainerElement().getGraphicalChildren()) {
                        if (!(graphicalChild instanceof EmbeddedObjectPresentation)) continue;
                        AbstractFigure f = this.figureMap.get(graphicalChild);
                        if (f == null) continue;
                        figureLayer.remove(f);
                        figureLayer.add(f, index);
                    }
                }
                // These parents' figures are drawn from their children, so they are refreshed when
                // a child is added.
                if (parent instanceof Group || parent instanceof EscalatorGroup || parent instanceof OverheadCrane) {
                    this.pendingUpdates.add(parent);
                }
                if (child instanceof OMRoad || child instanceof OMConveyor || child instanceof Path) {
                    DependencyHelper.suggestDependentElements(child, evt.getPropertyName(), evt.getOldValue(), dependentElement -> this.pendingUpdates.add(dependentElement));
                }
            }
        } else if (evt.getPropertyName().equals("Child removed")) {
            OMAbstractModelElement parent = (OMAbstractModelElement)evt.getSource();
            // Computed before removal so update() can reset the tool when the removed element was
            // selected.
            this.resetToolPending = evt.getOldValue() != null && this.canvas.getSelectedElements().contains(evt.getOldValue());
            OMAbstractModelElement child = (OMAbstractModelElement)evt.getOldValue();
            this.removeElement(child);
            if (child instanceof GISMap && getContainerScale() != null) {
                this.pendingUpdates.add(getContainerScale());
            }
            if (child instanceof OMShadow) {
                DependencyHelper.suggestDependentElements(parent, "x", evt.getOldValue(), dependentElement -> this.pendingUpdates.add(dependentElement));
            }
            // Connections attached to the removed element are refreshed so they redraw against its
            // absence.
            if (child instanceof IConnectable) {
                for (IConnection i : ((IConnectable)child).getIncomingConnections()) {
                    this.pendingUpdates.add((OMAbstractModelElement)i);
                }
                for (IConnection i : ((IConnectable)child).getOutgoingConnections()) {
                    this.pendingUpdates.add((OMAbstractModelElement)i);
                }
            }
            if (parent instanceof Group || parent instanceof EscalatorGroup || parent instanceof OverheadCrane) {
                this.pendingUpdates.add(parent);
            }
            if (child instanceof OMRoad || child instanceof OMConveyor || child instanceof Path) {
                DependencyHelper.suggestDependentElements(child, evt.getPropertyName(), evt.getOldValue(), dependentElement -> this.pendingUpdates.add(dependentElement));
            }
        } else if ("Children order changed".equals(evt.getPropertyName())) {
            this.rebuildFigureLayer();
        } else if ("Sloped".equals(evt.getPropertyName())) {
            if (evt.getSource() instanceof ISloped) {
                ISloped sloped = (ISloped)evt.getSource();
                AbstractFigure f = this.figureMap.get(sloped.getSlope());
                if (f != null) {
                    f.setVisible(sloped.isSloped());
                }
                this.pendingUpdates.add((OMAbstractModelElement)sloped);
            }
        } else {
            OMAbstractModelElement source = (OMAbstractModelElement)evt.getSource();
            String property = evt.getPropertyName();
            AbstractFigure figure = this.figureMap.get(source);
            if (figure != null) {
                // Only properties the figure declares as relevant, plus exclusion from build,
                // cause a refresh; other properties of a mapped element are ignored here.
                if (figure.getRelevantProperties().contains(property) || "Exclude From Build".equals(property)) {
                    this.pendingUpdates.add(source);
                }
                if ("Shape Draw Mode".equals(property)) {
                    this.updateFigure(source);
                    this.pendingUpdates.add(source);
                }
            }
            // Removing before adding moves each dependent to the end of the queue, so it updates
            // after the source it depends on.
            DependencyHelper.suggestDependentElements(source, property, evt.getOldValue(), element -> {
                this.pendingUpdates.remove(element);
                this.pendingUpdates.add(element);
            });
        }
        // Iterates a copy because the loop adds to pendingUpdates; each queued owner with a
        // configured window queues that window too so it follows its owner.
        for (OMAbstractModelElement changedElement : new ArrayList<>(this.pendingUpdates)) {
            if (!(changedElement instanceof IElementWithInspectionWindow)) continue;
            IElementWithInspectionWindow owner = (IElementWithInspectionWindow)changedElement;
            if (!owner.getInspectionWindow().isCoordinatesConfigured()) continue;
            this.pendingUpdates.add(owner.getInspectionWindow());
        }
        // Outside a transaction changes are drawn at once; inside one, end() flushes the queue.
        if (!this.inTransaction) {
            this.update();
        }
    }

    /**
     * Null unless the container is an AOC, which is the only container kind with a scale here.
     */
    private OMScale getContainerScale() {
        if (this.canvas.getContainerElement() instanceof OMActiveObjectClass) {
            return ((OMActiveObjectClass)this.canvas.getContainerElement()).getScale();
        }
        return null;
    }

    /**
     * Returns the element whose figure a new figure should be inserted before, or null to append;
     * the parent must be an IGraphicalContainer.
     */
    private OMAbstractModelElement findNextElement(OMAbstractModelElement element) {
        OMAbstractModelElement result = null;
        OMAbstractModelElement parent = element.getParent();
        IGraphicalContainer container = (IGraphicalContainer)parent;
        if (element instanceof Scale) {
            // The scale goes before the first child that is not an animation-layer element.
            for (OMAbstractGraphicalElement child : container.getGraphicalChildren()) {
                if (child instanceof OMAbstractAnimationLayerElement) continue;
                result = child;
                break;
            }
        } else {
            Iterator<? extends OMAbstractGraphicalElement> iterator = container.getGraphicalChildren().iterator();
            while (iterator.hasNext()) {
                OMAbstractModelElement nextChild = iterator.next();
                if (!element.equals(nextChild)) continue;
                result = iterator.hasNext() ? iterator.next() : null;
                break;
            }
            // An animation-layer element followed by something else, or by nothing, is placed
            // before the scale so animation layers stay beneath it.
            if (container instanceof OMActiveObjectClass && element instanceof OMAbstractAnimationLayerElement && !((result instanceof OMAbstractAnimationLayerElement))) {
                OMActiveObjectClass aoc = (OMActiveObjectClass)container;
                if (aoc.getScale() != null) {
                    result = aoc.getScale();
                }
            }
        }
        // With no next sibling, children of a nested container go before the container's own
        // figure.
        if (result == null) {
            if (ModelUtilities.isNestedContainer(parent)) {
                result = parent;
            } else if (element instanceof OMAttractor) {
                if (element.getParent() instanceof IAttractable) {
                    IAttractable attractable = (IAttractable)element.getParent();
                    result = element.getParent();
                    // An attractor goes before the attractor listed just ahead of it, or before
                    // its parent when it is first; e.g. attractors [a1, a2, a3] give a1 for a2 and
                    // the parent for a1.
                    for (OMAttractor attractor : attractable.getAttractors()) {
                        if (attractor == element) {
                            return result;
                        }
                        result = attractor;
                    }
                }
            } else if (element instanceof OMRailStopline || element instanceof OMRoadStopline || element instanceof AbstractMaterialMarkup || element instanceof OMOverheadCraneBridge || element instanceof OMEscalator) {
                // Starts from the parent's own next element and walks the siblings, returning the
                // one just before element, or the parent's next when element is first.
                result = this.findNextElement(parent);
                for (OMAbstractGraphicalElement o : container.getGraphicalChildren()) {
                    if (o == element) {
                        return result;
                    }
                    result = o;
                }
            }
        } else if (result instanceof Group) {
            // A group's figure sits above its children, so inserting before a group means
            // inserting before its first leaf; the loop stops at a non-group or an empty group.
            while (result instanceof Group && ((Group)result).getGraphicalChildren().size() > 0) {
                Iterator<? extends OMAbstractGraphicalElement> iterator = ((Group)result).getGraphicalChildren().iterator();
                if (iterator.hasNext()) {
                    OMAbstractModelElement nextChild = iterator.next();
                    result = nextChild;
                }
            }
        }
        return result;
    }

    /**
     * Re-adds registered figures in paint order: frame, then the containers from farthest ancestor
     * to the canvas's own, each through reorderFigure, then the scale. Only elements reached this
     * way are re-added.
     */
    private void rebuildFigureLayer() {
        this.canvas.getFigureLayer().getChildren().clear();
        OMModel model = this.canvas.getContainerElement().getModel();
        if (model != null && model.getFrame() != null) {
            this.canvas.getFigureLayer().add(this.figureMap.get(model.getFrame()));
        }
        OMAbstractContainerElement parent = this.canvas.getContainerElement();
        ArrayList<OMAbstractContainerElement> parents = new ArrayList<>();
        while (parent != null) {
            parents.add(parent);
            parent = ObjModelUtils.getSuperClass(parent);
        }
        // Farthest ancestor first, so inherited presentations end up below the container's own.
        Collections.reverse(parents);
        for (OMAbstractContainerElement cont : parents) {
            for (OMAbstractModelElement child : getSortedGraphicalChildren(cont)) {
                this.reorderFigure(child);
            }
        }
        if (this.canvas.getContainerElement() instanceof OMActiveObjectClass) {
            OMActiveObjectClass aoc = (OMActiveObjectClass)this.canvas.getContainerElement();
            OMAbstractModelElement firstChild = null;
            for (OMAbstractModelElement child : aoc.getGraphicalChildren()) {
                if (child instanceof OMAbstractAnimationLayerElement) continue;
                firstChild = child;
                break;
            }
            int index = -1;
            if (firstChild != null) {
                AbstractFigure fg = this.figureMap.get(firstChild);
                if (fg != null) {
                    index = this.canvas.getFigureLayer().getChildren().indexOf(fg);
                }
            }
            // The scale is reinserted before the first non-animation-layer child's figure, or
            // appended when that child has no figure.
            if (aoc.getScale() != null) {
                this.canvas.getFigureLayer().add(this.figureMap.get(aoc.getScale()), index);
            }
        }
    }

    /**
     * Re-adds an element's figure like addFigureAt without a next element: nested children first,
     * then the element at its computed index, then its label appended at the end, then its
     * dependents.
     */
    private void reorderFigure(OMAbstractModelElement element) {
        if (ModelUtilities.isNestedContainer(element)) {
            for (OMAbstractModelElement dependentElement : ((IGraphicalContainer)element).getGraphicalChildren()) {
                this.reorderFigure(dependentElement);
            }
        }
        AbstractFigure figure = this.figureMap.get(element);
        if (figure != null) {
            int index = this.computeZIndex(element, null);
            this.canvas.getFigureLayer().add(figure, index);
        }
        if (element instanceof OMAbstractGraphicalElement) {
            OMLabel label = ((OMAbstractGraphicalElement)element).getLabel();
            if (label != null) {
                figure = this.figureMap.get(label);
                if (figure != null) {
                    this.canvas.getFigureLayer().add(figure);
                }
            }
        }
        for (OMAbstractModelElement dependentElement : FigureManager.getDependentElements(element)) {
            this.reorderFigure(dependentElement);
        }
    }

    @Override
    public void begin() {
        // Paired with end(); while set, property events only accumulate in pendingUpdates.
        this.inTransaction = true;
    }

    @Override
    public void end() {
        // Cleared before the flush so update() runs with normal behaviour.
        this.inTransaction = false;
        this.update();
    }

    /**
     * Refreshes every queued element that has a figure and repaints only the area touched: old
     * bounds, then new bounds, unioned across elements. Elements without a figure are skipped.
     */
    public void update() {
        Rectangle modifiedArea = null;
        for (OMAbstractModelElement element : this.pendingUpdates) {
            OMAbstractModelElement parent = null;
            OMAbstractModelElement next = element;
            while (next != null && !(parent instanceof OMAbstractContainerElement)) {
                next = next.getParent();
                parent = next != null ? next : parent;
            }
            AbstractFigure figure = this.figureMap.get(element);
            if (figure == null) continue;
            if (modifiedArea == null) {
                modifiedArea = figure.getBounds().getCopy();
            } else {
                modifiedArea.union(figure.getBounds());
            }
            figure.update();
            modifiedArea.union(figure.getBounds());
            figure.fireUpdated();
        }
        if (modifiedArea != null) {
            // Model bounds are scaled to screen pixels and rounded outward; one extra pixel per
            // side covers rounding, e.g. old (0,0,10,10) and new (5,0,10,10) give (0,0,15,10), at
            // zoom 2 (0,0,30,20), repainted as 31 × 21.
            modifiedArea = modifiedArea.scale(this.canvas.getZoomManager().getZoom());
            modifiedArea = Utilities.getCeilBoundsAL(modifiedArea);
            this.canvas.getLayer("Cached Layer").repaint(modifiedArea.x(), modifiedArea.y(), modifiedArea.width() + 1, modifiedArea.height() + 1);
        }
        // Clearing after the loop means anything queued while refreshing is dropped rather than
        // processed.
        this.pendingUpdates.clear();
        if (this.iconAreaFigure != null) {
            this.iconAreaFigure.showChanges();
        }
        if (this.resetToolPending) {
            // Runs after figures are refreshed, so the tool is reset once the removal is visible.
            this.canvas.getToolManager().setDefaultTool();
            this.canvas.setSelectionEmpty(true);
            this.resetToolPending = false;
        }
        this.canvas.repaint(false);
    }

    public boolean hasDisabler(IDisabler disabler) {
        return this.disablers.contains(disabler);
    }

    /**
     * True when any registered disabler reports the element disabled; false with no disablers.
     */
    public boolean isElementDisabled(OMAbstractModelElement element) {
        for (IDisabler disabler : this.disablers) {
            if (!disabler.isDisabled(element)) continue;
            return true;
        }
        return false;
    }

    /**
     * Uses set equality, so a disabler equal to one already held is ignored and alpha is refreshed
     * only on a real change.
     */
    public void addDisabler(IDisabler disabler) {
        if (!this.disablers.contains(disabler)) {
            this.disablers.add(disabler);
            this.refreshAllFigures();
        }
    }

    public void removeDisabler(IDisabler disabler) {
        if (this.disablers.contains(disabler)) {
            this.disablers.remove(disabler);
            this.refreshAllFigures();
        }
    }

    /**
     * Recomputes alpha for the container's children, every superclass's children and the scale;
     * updateFigure recurses into labels, children and dependents.
     */
    private void refreshAllFigures() {
        for (OMAbstractModelElement graphicalChild : this.canvas.getContainerElement().getGraphicalChildren()) {
            this.updateFigure(graphicalChild);
        }
        if (this.canvas.getContainerElement() instanceof OMActiveObjectClass) {
            List<OMActiveObjectClass> agents = ObjModelUtils.getSuperClasses((OMActiveObjectClass)this.canvas.getContainerElement());
            for (OMActiveObjectClass aoc : agents) {
                for (OMAbstractModelElement graphicalChild : aoc.getGraphicalChildren()) {
                    this.updateFigure(graphicalChild);
                }
            }
        }
        if (this.getContainerScale() != null) {
            this.updateFigure(this.getContainerScale());
        }
    }

    private int computeInheritanceAlpha(OMAbstractModelElement element) {
        // Lowest alpha among the disablers (255 with none), scaled by 255 for own elements or 80
        // for inherited ones and truncated; e.g. alpha 50 inherited gives 15, and with no
        // disablers an inherited element gets 80.
        return (int)((double)this.disablers.stream().mapToInt(d -> d.getAlpha(element)).min().orElse(255) * (double)(this.canvas.getContainerElement() == ObjModelUtils.getParentContainer(element) ? 255 : 80) / 255.0);
    }

    /**
     * Sets the figure's alpha, then recurses into the label when it is shown, and into children or
     * dependents, whether or not the element itself has a figure.
     */
    public void updateFigure(OMAbstractModelElement element) {
        AbstractFigure figure = this.getFigureByModelElement(element);
        if (figure != null) {
            figure.setInheritanceAlpha(this.computeInheritanceAlpha(element));
        }
        if (element instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement e = (OMAbstractGraphicalElement)element;
            if (e.isShowLabel() && e.getLabel() != null) {
                this.updateFigure(((OMAbstractGraphicalElement)element).getLabel());
            }
        }
        for (OMAbstractModelElement child : FigureManager.getChildrenForFigures(element)) {
            this.updateFigure(child);
        }
    }

    /**
     * Derives alpha from an element's level: full when the level is always shown or current,
     * otherwise 50 to dim or 0 to hide; disabled means any alpha other than 255. The current level
     * is read from the element's own parent AOC on each call.
     */
    class LevelAlphaDisabler
    implements IDisabler {
        public LevelAlphaDisabler(OMActiveObjectClass context) {
        }

        @Override
        public boolean isDisabled(OMAbstractModelElement element) {
            return this.getAlpha(element) != 255;
        }

        @Override
        public int getAlpha(OMAbstractModelElement element) {
            if (element instanceof ILevelElement) {
                OMActiveObjectClass aoc;
                ILevelElement levelElement = (ILevelElement)element;
                // Elements shown on all levels, outside any AOC, or acting as an embedded icon are
                // never dimmed; the embedded-icon check needs the element to be an
                // OMAbstractGraphicalElement.
                if (levelElement.showOnAllLevels()) {
                    return 255;
                }
                OMLevel l = levelElement.getLevel();
                if ((aoc = ModelUtilities.getParentAoc(element)) == null || ModelUtilities.isEmbeddedIcon((OMAbstractGraphicalElement)element)) {
                    return 255;
                }
                if (l != null) {
                    // A null level or any other visibility value falls through to full alpha.
                    switch (l.getVisibility()) {
                        case ALWAYS_SHOW: {
                            return 255;
                        }
                        case DIM_NON_CURRENT: {
                            return l != aoc.getCurrentLevel() ? 50 : 255;
                        }
                        case HIDE_NON_CURRENT: {
                            return l != aoc.getCurrentLevel() ? 0 : 255;
                        }
                    }
                }
            }
            return 255;
        }
    }

    /**
     * Ignores its event and rebuilds GIS previews from the current temporary-element set whenever
     * that set targets the container's GIS map; otherwise all previews are dropped.
     */
    private PropertyChangeListener tempElementsListener = new PropertyChangeListener(){

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (!(FigureManager.this.canvas.getContainerElement() instanceof OMActiveObjectClass)) {
                return;
            }
            OMActiveObjectClass active = (OMActiveObjectClass)FigureManager.this.canvas.getContainerElement();
            TemporaryModelElements tmps = TemporaryModelElements.getInstance();
            TemporaryModelElementsSet<?, ?, ?> set = tmps.getElementsSet();
            OMAbstractModelElement container = null;
            if (set != null) {
                container = tmps.getElementsSet().getTargetContainer();
            }
            OMGISMap map = ObjModelUtils.getGISMap(active);
            if (map != null && map == container) {
                Iterator<OMAbstractModelElement> iterator;
                HashSet<OMAbstractModelElement> elementsToShow = new HashSet<OMAbstractModelElement>();
                HashSet<OMAbstractModelElement> currentElements = new HashSet<OMAbstractModelElement>();
                // Multi-regions are shown through their individual regions; marked elements are
                // candidates for removal.
                for (TemporaryModelElement tmpElement : set.getElements()) {
                    OMAbstractModelElement element = tmpElement.getElement();
                    if (tmpElement.isMarked()) {
                        currentElements.add(element);
                    }
                    if (element instanceof OMGISMultiRegion) {
                        OMGISMultiRegion multiRegion = (OMGISMultiRegion)element;
                        elementsToShow.addAll(multiRegion.getRegions());
                        continue;
                    }
                    elementsToShow.add(element);
                }
                // Previews no longer in the set are also scheduled for removal.
                for (OMAbstractModelElement shown : FigureManager.this.pendingGisFigures.keySet()) {
                    if (elementsToShow.contains(shown)) continue;
                    currentElements.add(shown);
                }
                Collection<?> collection = ObjModelUtils.collectAllChildren((IContainer)map, null);
                Iterator<OMAbstractModelElement> iterator2 = currentElements.iterator();
                while (iterator2.hasNext()) {
                    OMAbstractModelElement element;
                    element = iterator2.next();
                    FigureManager.this.pendingGisFigures.remove(element);
                    // Elements that are already real children of the map keep their figure, which
                    // the normal model path manages.
                    if (collection.contains(element)) continue;
                    FigureManager.this.removeElement(element);
                }
                iterator = elementsToShow.iterator();
                while (iterator.hasNext()) {
                    OMAbstractModelElement element;
                    element = iterator.next();
                    // Elements already previewed are skipped, so each gets at most one preview.
                    if (FigureManager.this.pendingGisFigures.get(element) != null) continue;
                    // Returns null for elements already in figureMap, so only unmapped ones are
                    // previewed; only GIS figures are given the temporary map, full alpha and a
                    // place on top of the layer.
                    AbstractFigure figure = FigureManager.this.createAndRegisterFigure(element);
                    if (!(figure instanceof AbstractGISFigure)) continue;
                    ((AbstractGISFigure)figure).setTempGisMap((GISMap)map);
                    figure.setInheritanceAlpha(255);
                    figure.update();
                    FigureManager.this.canvas.getFigureLayer().add(figure);
                    FigureManager.this.pendingGisFigures.put(element, figure);
                }
            } else {
                // removeElement does not touch pendingGisFigures, so iterating its keys here is
                // fine before the final clear.
                for (OMAbstractModelElement element : FigureManager.this.pendingGisFigures.keySet()) {
                    FigureManager.this.removeElement(element);
                }
                FigureManager.this.pendingGisFigures.clear();
            }
        }
    };
    /**
     * Forwards global-context events from a Frame only when this manager shows that frame's
     * figure.
     */
    private PropertyChangeListener frameListener = new PropertyChangeListener(){

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getSource() instanceof Frame) {
                Frame frame = (Frame)event.getSource();
                if (FigureManager.this.getFigureByModelElement(frame) != null) {
                    FigureManager.this.propertyChange(event);
                }
            }
        }
    };
    /**
     * When an AOC in the container's superclass chain leaves or joins the model, removes or places
     * the presentations of that AOC and of its own superclasses.
     */
    private PropertyChangeListener modelListener = new PropertyChangeListener(){

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (!(event.getSource() instanceof OMModel)) {
                return;
            }
            if ("Child removed".equals(event.getPropertyName())) {
                if (event.getOldValue() instanceof OMActiveObjectClass) {
                    OMActiveObjectClass aoc = (OMActiveObjectClass)event.getOldValue();
                    List<OMActiveObjectClass> superClasses = ObjModelUtils.getSuperClasses(FigureManager.this.canvas.getContainerElement());
                    if (superClasses.contains(aoc)) {
                        List<OMActiveObjectClass> ancestors = ObjModelUtils.getSuperClasses(aoc);
                        ancestors.add(0, aoc);
                        for (OMActiveObjectClass a : ancestors) {
                            for (OMAbstractModelElement ge : a.getGraphicalChildren()) {
                                FigureManager.this.removeElement(ge);
                            }
                        }
                    }
                }
            } else if ("Child added".equals(event.getPropertyName())) {
                if (event.getNewValue() instanceof OMActiveObjectClass) {
                    OMActiveObjectClass aoc = (OMActiveObjectClass)event.getNewValue();
                    List<OMActiveObjectClass> superClasses = ObjModelUtils.getSuperClasses(FigureManager.this.canvas.getContainerElement());
                    if (superClasses.contains(aoc)) {
                        List<OMActiveObjectClass> ancestors = ObjModelUtils.getSuperClasses(aoc);
                        ancestors.add(0, aoc);
                        for (OMActiveObjectClass a : ancestors) {
                            for (OMAbstractModelElement ge : a.getGraphicalChildren()) {
                                FigureManager.this.addFigureAt(ge, null);
                            }
                        }
                    }
                }
            }
        }
    };

}
