/*
 * Works out which other model elements must be refreshed after a property of one element changes.
 * Results are reported one at a time through the caller's ISuggestable callback rather than
 * returned. suggestDependentElements turns the property id string into cascading flags, then runs
 * a series of type-specific branches, and several of them can fire for one call. It hands tree
 * walks to suggestDependentContainerElements, suggestActionChain, suggestAutoScaledPresentations,
 * suggestSlope and suggestServiceElements, and recurses into itself for flows and shadows. Only
 * constant type sets are shared, and nothing tracks what was already suggested, so the callback
 * can receive the same element more than once.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.util.CollectionUtils;

import java.util.Collection;
import java.util.Set;

/**
 *   the helpers for finding elements which should be updated if the given element is changed
 */
public class DependencyHelper {
    // crane-like markups and all material handling markups
    private static final Set<Class<? extends OMAbstractMarkup>> craneMarkupTypes = CollectionUtils.toSet(
            OMCrane.class, OMOverheadCrane.class, OMRackStorage.class);
    /**
     * Used only by the Scale branch: the crane-like types plus lifts, elevators and robots, all of
     * which are refreshed when the drawing scale changes.
     */
    private static final Set<Class<? extends OMAbstractMarkup>> handlingMarkupTypes = CollectionUtils.toSet(
            OMCrane.class, OMOverheadCrane.class, OMRackStorage.class,
            OMLift.class, OMElevator.class, OMRobot.class);
    /**
     * Aggregators whose whole child tree is refreshed when a Scale in the same container changes.
     */
    private static final Set<Class<? extends OMAbstractMarkupAggregator<?>>> networkAggregatorTypes = CollectionUtils.toSet(
            OMRoadNetwork.class, OMConveyorNetwork.class, OMRailyard.class);

    /**
     * Receives each dependent element as it is found; the helper never gathers results itself, so
     * the implementer decides how to handle order and repeats.
     */
    public static interface ISuggestable {
        void suggest(OMAbstractModelElement element);
    }

    /**
     * Property ids are matched by equals against fixed strings, so an unknown or non-String id
     * matches no property test and only the type-only branches run (OverheadCrane, OMRoadNetwork,
     * Expression, OMParamValue, road/conveyor/path endpoints). oldValue is read only for
     * connection source/target changes and is passed on unchanged when recursing.
     */
    public static void suggestDependentElements(OMAbstractModelElement element, Object propertyId, Object oldValue, ISuggestable suggestable) {
        // Labels have no dependents, so they end the call before anything else, including the
        // services handling.
        if (element instanceof OMLabel) return;

        // Service color properties are handled separately and do not stop the checks below.
        if (element instanceof OMServices) {
            suggestServiceElements((OMServices) element, propertyId, suggestable);
        }

        // indicator changes have no dependent elements
        if ("Indicator removed".equals(propertyId)
                || "Indicator added".equals(propertyId)
                || "Indicators changed".equals(propertyId)
        ) {
            // Indicator changes return here, so only the services block above can have suggested
            // anything for them.
            return;
        }

        // The flags cascade: a coordinate change implies rotation, shape, pointlist, label and
        // color changes. Exclude From Build counts as a coordinate change, so toggling it sets
        // every flag. For example, "Width" sets shape, pointlist and color but not rotation or
        // label.
        boolean propExcludeFromBuild = "Exclude From Build".equals(propertyId);
        /* Element could have position-dependent elements: label, attractor, slope, shadows, some kind of links */
        boolean propCoordinateChanged = propExcludeFromBuild || "x".equals(propertyId) || "y".equals(propertyId);
        boolean propRotationMoved = propCoordinateChanged || "Rotation".equals(propertyId);
        boolean propShapeChanged = propCoordinateChanged || "Width".equals(propertyId) || "Height".equals(propertyId);
        boolean propPointlistChanged = propShapeChanged || "pointlist changed".equals(propertyId);
        // Label placement depends on the name, array and type text as well as on position, so
        // those ids move the label without setting any geometric flag.
        boolean propLabelMoved = propCoordinateChanged || "Show label".equals(propertyId) || "Name".equals(propertyId) || "Array".equals(propertyId) || "Type".equals(propertyId);
        boolean propColorChanged = propPointlistChanged || "Line Color".equals(propertyId);

        // A pointlist change moves the label only for flows; for other elements the pointlist id
        // alone does not refresh the label.
        if (propLabelMoved || "ReplicationCode".equals(propertyId) || "Replication".equals(propertyId) || ("pointlist changed".equals(propertyId) && element instanceof OMFlow)) {
            if (element instanceof OMAbstractGraphicalElement) {
                OMLabel label = ((OMAbstractGraphicalElement)element).getLabel();
                if (label != null) {
                    suggestable.suggest(label);
                }
            }
        }

        // Attractors follow any rotation or color-family change, which includes x, y, Rotation,
        // Width, Height, pointlist and Line Color.
        if (propRotationMoved || propColorChanged) {
            if (element instanceof IAttractable) {
                for (OMAttractor attractor : ((IAttractable) element).getAttractors()) {
                    suggestable.suggest(attractor);
                }
            }
        }
        if (propRotationMoved || propColorChanged) {
            if (element instanceof ISloped) {
                suggestSlope((ISloped) element, suggestable);
            }
        }

        // The Diameter case casts turn stations and turntables to IConnectable, so those types
        // must implement it or the cast at the next line throws ClassCastException.
        if ((propPointlistChanged && element instanceof IConnectable)
                || ("Diameter".equals(propertyId) && (element instanceof OMTurnStation || element instanceof OMTurntable))
                ) {
            IConnectable connectable = (IConnectable)element;
            for (IConnection path : connectable.getIncomingConnections()) {
                suggestable.suggest((OMAbstractModelElement) path);
                if (path instanceof OMFlow) {
                    // A flow is processed again as if the same property had changed on it, so its
                    // own label, attractors and further connections are also considered.
                    suggestDependentElements((OMAbstractModelElement)path, propertyId, oldValue, suggestable);
                }
            }
            for (IConnection path : connectable.getOutgoingConnections()) {
                suggestable.suggest((OMAbstractModelElement) path);
                if (path instanceof OMFlow) {
                    suggestDependentElements((OMAbstractModelElement)path, propertyId, oldValue, suggestable);
                }
            }
        }
        // Container walks depend on type: groups on rotation or coordinate changes, rail tracks on
        // color-family changes, escalator groups on rotation or shape changes.
        if (propRotationMoved) {
            if (element instanceof Group) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }
        if (propColorChanged) {
            if (element instanceof OMRailTrack) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }
        if (propRotationMoved || propShapeChanged) {
            if (element instanceof EscalatorGroup) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }
        // Overhead cranes and road networks refresh their whole child tree for any property, even
        // ids that set no flag.
        if (element instanceof OverheadCrane) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }
        if (element instanceof OMRoadNetwork) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }
        // A GIS map refreshes its children, the embedded object presentations found in its parent
        // container, and any temporary elements being placed into this map.
        if (element instanceof GISMap && (
                propColorChanged
                || "Scale".equals(propertyId)
                || "Latitude".equals(propertyId)
                || "Longitude".equals(propertyId)
                || "Generalization depends on absolute value".equals(propertyId)
                || "Generalization depends on map scale".equals(propertyId)
        )) {
            suggestDependentContainerElements((IGraphicalContainer)element, suggestable);
            // update all embedded object presentations at the map's level
            ObjModelUtils.findElementsInside(
                    ObjModelUtils.getParentContainer(element),
                    OMEmbeddedObjectPresentation.class,
                    OMGroup.class).forEach(presentation -> suggestable.suggest(presentation));
            // also suggest the elements from the temporary set, if any
            TemporaryModelElements te = TemporaryModelElements.getInstance();
            TemporaryModelElementsSet<?, ?, ?> se = te.getElementsSet();
            // Temporary elements count only while the singleton's current set targets this exact
            // map; each multi-region is replaced by its individual regions.
            if (se != null && te.getElementsSet().getTargetContainer() == element) {
                for (TemporaryModelElement tme : se.getElements()) {
                    OMAbstractModelElement tempElement = tme.getElement();
                    if (tempElement instanceof OMGISMultiRegion) {
                        for (OMAbstractModelElement region : ((OMGISMultiRegion)tempElement).getRegions()) {
                            suggestable.suggest(region);
                        }
                    } else {
                        suggestable.suggest(tempElement);
                    }
                }
            }
        }

        // Excluding or including any container from the build affects its whole subtree.
        if (propExcludeFromBuild && ModelUtilities.isContainer(element)) {
            suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
        }

        // The equation style is read at call time, so an "Equation Style" change triggers this
        // only if the style is custom when the call is made. Only Link connections are refreshed,
        // both into the stock itself and into each of its shadows.
        if (element instanceof OMStockVariable
                && ((OMStockVariable) element).getEquationStyle() == EquationStyleEnum.custom
                && (
                        "Equation Style".equals(propertyId)
                                || "Initial Value".equals(propertyId)
                                || "Expression".equals(propertyId)
                                || "Item Expression".equals(propertyId)
                )) {

            for (IConnection path : ((IConnectable)element).getIncomingConnections()) {
                if(path instanceof Link) {
                    suggestable.suggest((OMAbstractModelElement) path);
                }
            }

            for (OMShadow shad : ((OMStockVariable)element).getShadows()) {
                for (IConnection path : shad.getIncomingConnections()) {
                    if(path instanceof Link) {
                        suggestable.suggest((OMAbstractModelElement) path);
                    }
                }
            }
        }

        // The parent is cast to OMActiveObjectClass, so an embedded object must sit directly in
        // one. Each connector whose resolved source or target refers to this object is suggested;
        // a connector with both ends on it is suggested twice.
        if (propCoordinateChanged && element instanceof OMEmbeddedObject) {
            for (OMConnector connector : ((OMActiveObjectClass)element.getParent()).getConnectors()) {
                if (connector.getSource() != null && connector.getSource() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference ref = (EmbeddedConnectableReference)connector.getSource();
                    if (ref.isResolved() && ref.getEmbeddedObject() == element) {
                        suggestable.suggest(connector);
                    }
                }

                if (connector.getTarget() != null && connector.getTarget() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference ref = (EmbeddedConnectableReference)connector.getTarget();
                    if (ref.isResolved() && ref.getEmbeddedObject() == element) {
                        suggestable.suggest(connector);
                    }
                }
            }
        }

        // These shape file properties change how the parent draws it, so the parent is refreshed
        // instead of the shape file's own dependents.
        if (element instanceof OMGISShapeFile) {
            if ("Shape File Name".equals(propertyId)
                    || "Show At Runtime".equals(propertyId)
                    || "Fill Color".equals(propertyId)
                    || "Line Color".equals(propertyId)
            ) {
                suggestable.suggest(element.getParent());
            }
        }

        // Each shadow is suggested and then processed recursively with the same property id, so
        // shadow labels and connections also update.
        if (element instanceof IShadowable) {
            if (propExcludeFromBuild
                    || "External".equals(propertyId)
                    || "Array".equals(propertyId)
                    || "Constant".equals(propertyId)
                    || "Name".equals(propertyId)
                    || "Width".equals(propertyId)
                    || "Color".equals(propertyId)
                    || "Height".equals(propertyId)) {
                for (OMShadow shadow : ((IShadowable) element).getShadows()) {
                    suggestable.suggest(shadow);
                    suggestDependentElements(shadow, propertyId, oldValue, suggestable);
                }
            }
        }

        // An expression is shown by its parent, so only the parent is refreshed; a parentless
        // expression adds nothing.
        if(element instanceof Expression) {
            if(element.getParent() != null) {
                suggestable.suggest(element.getParent());
            }
        }

        // The grandparent is refreshed, with a null check at each level so a detached value adds
        // nothing.
        if(element instanceof OMParamValue) {
            OMParamValue paramValue = (OMParamValue) element;
            if(paramValue.getParent() != null && paramValue.getParent().getParent() != null) {
                suggestable.suggest(paramValue.getParent().getParent());
            }
        }

        // Action chart layout depends on the enclosing chain, so the refresh starts from the
        // outermost decision or loop that contains the element.
        if (element instanceof OMAbstractActionElement && (
                propShapeChanged
                        || "Decision Link to Next Element".equals(propertyId)
                        || "ReturnType".equals(propertyId)
                        || "True Action".equals(propertyId)
                        || "False Action".equals(propertyId)
                        || "Fisrt element of loop body".equals(propertyId)
                        || "Appearance of Decision Elements".equals(propertyId)
        )) {
            OMAbstractActionElement ator = (OMAbstractActionElement) element;
            OMAbstractActionElement start = (OMAbstractActionElement) element;
            // find the outermost chain start reached through a branch or loop body
            while (ator.getPrevious() != null) {
                if ((ator.getPrevious() instanceof Decision || ator.getPrevious() instanceof AbstractLoop) && ator.getPrevious().getNext() != ator) {
                    start = ator.getPrevious();
                }
                ator = ator.getPrevious();
            }
            suggestActionChain(start, suggestable);
        }

        // A transition leaving a branch makes its sibling transitions from the same branch update;
        // the transition itself is not suggested here.
        if (element instanceof OMTransition) {
            if (propExcludeFromBuild
                    || "Default Transition".equals(propertyId)
                    || "Connection Source".equals(propertyId)) {
                OMTransition tr = (OMTransition) element;
                if (tr.getSource() instanceof OMBranch) {
                    for (IConnection otherTr : ((OMBranch) tr.getSource()).getOutgoingConnections()) {
                        if (tr != otherTr) {
                            suggestable.suggest((OMAbstractModelElement) otherTr);
                        }
                    }
                }
            }
        }
        // A Scale affects sizing across its parent container: auto-scaled presentations at any
        // depth, paths and networks, auto-scaled 3D objects, the subtrees of network aggregators,
        // and material handling markups.
        if (element instanceof Scale) {
            if (propExcludeFromBuild
                    || "Length".equals(propertyId)
                    || "Type".equals(propertyId)
                    || "Length Model".equals(propertyId)
                    || "Length Units".equals(propertyId)
                    || "Scale".equals(propertyId)
            ) {
                // scale has been probably changed
                // update all autoscaled figures at this level
                OMAbstractContainerElement container = ObjModelUtils.getParentContainer(element);
                suggestAutoScaledPresentations(container.getGraphicalChildren(), suggestable);
                // update all networks (paths, road networks, etc...)
                ObjModelUtils.findElementsInside(container, Path.class, OMNetwork.class).forEach(network -> suggestable.suggest(network));
                // also update auto-scaled 3D objects
                ObjModelUtils.findElementsInside(container, OMObject3D.class, OMGroup.class).stream()
                        .filter(object3D -> object3D.isAutoScale())
                        .forEach(object3D -> suggestable.suggest(object3D));
                // for all road networks, conveyor networks and railyards, their own dependent elements
                ObjModelUtils.findElementsOfTypes((IReadContainer) container, networkAggregatorTypes).forEach(
                        aggregator -> suggestDependentContainerElements(aggregator, suggestable));
                // all material handling markups
                ObjModelUtils.findElementsOfTypes((IReadContainer) container, handlingMarkupTypes).forEach(markup -> suggestable.suggest(markup));
            }
        }

        // Road, conveyor and path endpoints are refreshed for any property. On a source or target
        // reassignment the previous endpoint from oldValue is also refreshed, so both the old and
        // the new node update; the instanceof test already rules out null.
        if (element instanceof OMRoad || element instanceof OMConveyor || element instanceof Path) {
            IConnection connection = (IConnection)element;
            if (connection.getSource() != null) suggestable.suggest((OMAbstractModelElement) connection.getSource());
            if (connection.getTarget() != null) suggestable.suggest((OMAbstractModelElement) connection.getTarget());
            if ("Connection Source".equals(propertyId) && oldValue != null && oldValue instanceof IConnectable) {
                suggestable.suggest((OMAbstractModelElement)oldValue);
            }
            if ("Connection Target".equals(propertyId) && oldValue != null && oldValue instanceof IConnectable) {
                suggestable.suggest((OMAbstractModelElement)oldValue);
            }
            if (ModelUtilities.isContainer(element)) {
                suggestDependentContainerElements((IGraphicalContainer) element, suggestable);
            }
        }

        // Crane movability
        if (propPointlistChanged && (element instanceof OMConveyor || element instanceof Path)) {
            // Crane-like markups in the same container are refreshed because they depend on the
            // geometry of conveyors and paths.
            ObjModelUtils.findElementsOfTypes((IReadContainer) ObjModelUtils.getParentContainer(element), craneMarkupTypes).forEach(suggestable::suggest);
        }

        // update the chart owning the color mapping on item color and title change
        if(element instanceof OMColorMapping &&
                ("Item Color".equals(propertyId)
                || "COLOR_MAPPING_TITLE".equals(propertyId))) {
            suggestable.suggest(element.getParent());
        }
        
        // Bridge parking, trolley location and color are drawn by the owning crane, so the parent
        // is refreshed.
        if (element instanceof OMOverheadCraneBridge &&
        		("BRIDGE_PARKING_POSITION".equals(propertyId) ||
        		"TROLLEY_LOCATION".equals(propertyId)||
        		"CRANE_COLOR_PROP".equals(propertyId))) {
        	suggestable.suggest(element.getParent());
        }
    }

    /**
     * Depth-first: a presentation is suggested only if its scale is automatically calculated and
     * is never descended into; any other graphical container is searched recursively.
     */
    private static void suggestAutoScaledPresentations(Collection<? extends OMAbstractModelElement> elements, ISuggestable suggestable) {
        for (OMAbstractModelElement child : elements) {
            if (child instanceof EmbeddedObjectPresentation) {
                if (((EmbeddedObjectPresentation) child).getScaleType() == EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED) {
                    suggestable.suggest(child);
                }
            } else if (child instanceof IGraphicalContainer) {
                suggestAutoScaledPresentations(((IGraphicalContainer) child).getGraphicalChildren(), suggestable);
            }
        }
    }

    /**
     * Only sloped elements with an existing slope object suggest anything; a flat element adds
     * nothing.
     */
    private static void suggestSlope (ISloped element, ISuggestable suggestable) {
        if (element.isSloped()) {
            if (element.getSlope() != null) {
                suggestable.suggest(element.getSlope());
            }
        }
    }

    /**
     * Follows getNext until null and suggests each element, first descending into a decision's
     * false branch, then its true branch, or into a loop body. It ends only when every chain
     * reaches null; null branch heads add nothing.
     */
    private static void suggestActionChain (OMAbstractActionElement ator, ISuggestable suggestable) {
        while (ator != null) {
            suggestable.suggest(ator);
            if (ator instanceof Decision) {
                suggestActionChain(((Decision) ator).getFalseAction(), suggestable);
                suggestActionChain(((Decision) ator).getTrueAction(), suggestable);
            } else if (ator instanceof AbstractLoop) {
                suggestActionChain(((AbstractLoop)ator).getBodyAction(), suggestable);
            }
            ator = ator.getNext();
        }
    }

    /**
     * Any of the three color properties refreshes every service. A line service also refreshes its
     * normal queues for a queue color change, and its reversed queues for a reverse queue color
     * change.
     */
    private static void suggestServiceElements(OMServices element, Object propertyId, ISuggestable suggestable) {
        boolean propServiceColor = "Service color".equals(propertyId);
        boolean propQueueColor = "Queue Color".equals(propertyId);
        boolean propReverseQueueColor = "Reverse Queue Color".equals(propertyId);

        if (propServiceColor
                || propQueueColor
                || propReverseQueueColor
        ) {
            for (OMAbstractModelElement service : element.getServices()) {
                suggestable.suggest(service);
            }
        }

        if (element instanceof ServiceWithLine) {
            if (propQueueColor) {
                for (OMAbstractModelElement queue : ((ServiceWithLine) element).getQueues()) {
                    suggestable.suggest(queue);
                }
            }
            if (propReverseQueueColor) {
                for (OMAbstractModelElement queue : ((ServiceWithLine) element).getReversedQueues()) {
                    suggestable.suggest(queue);
                }
            }
        }
    }

    /**
     * Suggests every graphical child with its label and slope, then recurses into children that
     * ModelUtilities reports as containers, casting them to IGraphicalContainer. The container
     * passed in is not suggested itself.
     */
    public static void suggestDependentContainerElements(IGraphicalContainer container, ISuggestable suggestable) {
        for (OMAbstractModelElement child : container.getGraphicalChildren()) {
            suggestable.suggest(child);
            if (child instanceof OMAbstractGraphicalElement) {
                OMLabel label = ((OMAbstractGraphicalElement)child).getLabel();
                if (label != null) {
                    suggestable.suggest(label);
                }
            }
            if (child instanceof ISloped) {
                suggestSlope((ISloped) child, suggestable);
            }

            if (ModelUtilities.isContainer(child)) {
                suggestDependentContainerElements((IGraphicalContainer) child, suggestable);
            }
        }
    }
}
