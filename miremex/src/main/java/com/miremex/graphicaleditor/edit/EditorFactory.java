/*
 * Builds editors for a selection of model elements, plus the extra editables shown alongside them.
 * Each selected element gets an editable whose model is a no-fire clone. linkModelElements then
 * re-points each clone's parents, groups, action links and connection ends at other clones where
 * those elements are also selected, and at the originals otherwise. One editable is matched by
 * type to a specialised editor, while several go to a CompoundEditor after their container
 * children are added. createSatellites separately gathers unselected neighbours as extra editables
 * keyed by their originals: labels, groups, dependents, hanging storages, racks, cranes,
 * junctions, connections and state-chart transitions.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.ConnectionConnectable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableFrame;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.editable.action.EditableActionElement;
import com.miremex.graphicaleditor.editable.action.EditableActionLink;
import com.miremex.graphicaleditor.editable.action.EditableDecision;
import com.miremex.graphicaleditor.editable.action.EditableLoop;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.editable.markup.EditableAttractor;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.editable.markup.EditableNetwork;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.editable.markup.EditableRectangleNode;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.editable.markup.EditableScale;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.editable.markup.IConnectCrane;
import com.miremex.graphicaleditor.editable.markup.ISplitPath;
import com.miremex.graphicaleditor.editable.markup.MarkupConnectable;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidConveyor;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidPipeline;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableConveyorConnectable;
import com.miremex.graphicaleditor.editable.markup.material.ConvweyorConnectable;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.editable.markup.ped.EditableDensityMap;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableLevel;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueLine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServicePoint;
import com.miremex.graphicaleditor.editable.markup.ped.EditableServices;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailyard;
import com.miremex.graphicaleditor.editable.markup.rail.RailConnectable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadNetwork;
import com.miremex.graphicaleditor.editable.markup.road.RoadConnectable;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.editable.model.statechart.AbstractStateChartEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.editable.presentation.EditableCADDrawing;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.editable.presentation.EditableEOPresentation;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.editable.presentation.EditableImage;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.editable.presentation.EditableViewArea;
import com.miremex.graphicaleditor.editable.presentation3d.EditableCamera3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableLight3D;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.IServicesElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.util.CloneSupport;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no fields; every call works on the maps it is given or creates.
 */
public class EditorFactory {

    /**
     * Returns null for a null or empty selection. Only the first element decides the path. With
     * exactly one element whose parent container is not direct (by reference) and which is not a
     * Frame, the result is a ReadOnlyEditor around a linked editable. Every other case goes to
     * createEditorForElements with direct as the container. Example: a single shape inside a
     * nested container, with direct set to the enclosing active object, takes the first path.
     */
    public static IEditor createEditor(Collection<? extends OMAbstractModelElement> collection, OMAbstractContainerElement direct) {
        Collection<OMAbstractModelElement> elements = (Collection<OMAbstractModelElement>) ModelUtilities.castHardcore(collection);
        if (elements == null || elements.size() == 0) {
            return null;
        }
        OMAbstractModelElement element = elements.iterator().next();
        OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(element);
        boolean isFrame = element instanceof Frame;
        boolean inMulti = direct != parent && !isFrame;
        if (elements.size() == 1 && inMulti) {
            // Unlike the single-editor path of createEditorForElements, linking here receives
            // direct. A GIS editable without its own map can then take the GIS map found in
            // direct, when direct is an active object class.
            Map<OMAbstractModelElement, IEditable> editables = createEditables(elements);
            linkModelElements(editables, direct);
            IEditable editable = editables.get(element);
            return new ReadOnlyEditor(element, editable);
        }
        return createEditorForElements(elements, direct);
    }

    /**
     * The map keeps input order, and duplicates are skipped. Elements for which no editable exists
     * are dropped, so the map can be smaller than the input. Each editable is switched to a
     * no-fire clone of its model under the element's parent, so editing touches only the clone. The
     * map stays keyed by the original element.
     */
    private static Map<OMAbstractModelElement, IEditable> createEditables(Collection<OMAbstractModelElement> elements) {
        Map<OMAbstractModelElement, IEditable> editables = new LinkedHashMap<>(elements.size());
        for (OMAbstractModelElement element : elements) {
            if (!editables.containsKey(element)) {
                IEditable editable = EditableFactory.createEditable(element);
                if (editable != null) {
                    OMAbstractModelElement clonedElement = CloneSupport.cloneNoFire(editable.getModel());
                    // the copy reads its place from the element's parent (a road, conveyor or GIS map)
                    clonedElement.setParent(element.getParent());
                    editable.setModel(clonedElement);
                    editables.put(element, editable);
                }
            }
        }
        return editables;
    }

    /**
     * Passes a null container, so for this selection linkModelElements never runs its
     * active-object GIS map lookup.
     */
    public static IEditor createEditor(Collection<? extends OMAbstractModelElement> collection) {
        return createEditorForElements((Collection<OMAbstractModelElement>) ModelUtilities.castHardcore(collection), null);
    }

    /**
     * Returns null when the selection is empty or when no element yields an editable, so callers
     * must handle a null editor. The count that chooses between one editor and a CompoundEditor is
     * taken after createEditables drops duplicates and elements without an editable. Example: two
     * elements, one of which has no editable, take the single-editor path.
     */
    private static IEditor createEditorForElements(Collection<OMAbstractModelElement> elements, OMAbstractContainerElement container) {
        if (elements == null || elements.size() == 0) {
            return null;
        }
        Map<OMAbstractModelElement, IEditable> editables = createEditables(elements);
        if (editables.size() == 0) {
            return null;
        }
        if (editables.size() == 1) {
            // This path links with a null container even when createEditor was given one, so the
            // GIS temporary-map step of linkModelElements does not run here.
            linkModelElements(editables, (OMAbstractContainerElement) null);
            OMAbstractModelElement element = editables.keySet().iterator().next();
            IEditable editable = editables.get(element);
            // The checks run from top to bottom and the first match wins. An editable that also
            // satisfies a later check keeps the earlier editor, so the order of these branches
            // sets the precedence. For example, any IPointable editable not caught by a more
            // specific check above the IPointable test ends in PointableEditor, and no check after
            // that test ever sees it.
            if (editable instanceof EditablePathway) {
                return new PathwayEditor(element, editable);
            } else if (editable instanceof EditableQueueSerpentine) {
                return new PathwayEditor(element, editable);
            } else if (editable instanceof EditableServices) {
                // Services, networks, railyards, road networks and levels all share NetworkEditor,
                // which receives the element cast to OMAbstractGraphicalElement.
                return new NetworkEditor((OMAbstractGraphicalElement) element, editable);
            } else if (editable instanceof EditableNetwork) {
                return new NetworkEditor((OMAbstractGraphicalElement) element, editable);

            } else if (editable instanceof EditableRailyard) {
                return new NetworkEditor((OMAbstractGraphicalElement) element, editable);

            } else if (editable instanceof EditableRoadNetwork) {
                return new NetworkEditor((OMAbstractGraphicalElement) element, editable);
            } else if (editable instanceof EditableLevel) {
                return new NetworkEditor((OMAbstractGraphicalElement) element, editable);

            } else if (editable instanceof EditablePointNode) {
                // Point nodes, railroad switches and every AbstractEditableConveyorConnectable
                // share PointNodeEditor.
                return new PointNodeEditor(element, editable);
            } else if (editable instanceof EditableRailroadSwitch) {
                return new PointNodeEditor(element, editable);
            } else if (editable instanceof AbstractEditableConveyorConnectable) {
                return new PointNodeEditor(element, editable);

            } else if (editable instanceof EditableFluidConveyor) {
                return new WallEditor<>(element, editable);

            } else if (editable instanceof EditableQueueLine) {
                return new WallEditor<>(element, editable);
            } else if (editable instanceof EditableWall) {
                return new WallEditor<>(element, editable);
            } else if (editable instanceof EditableConnector) {
                return new ConnectionEditor(element, editable);
            } else if (editable instanceof EditableFlow) {
                return new ConnectionEditor(element, editable);
            } else if (editable instanceof EditableLight3D) {
                return new RotatableXZEditor(element, editable);
            } else if (editable instanceof EditableCamera3D) {
                return new RotatableXZEditor(element, editable);
            } else if (editable instanceof EditableStation) {
                return new StationEditor(element, editable);
            } else if (editable instanceof AbstractEditablePointableGIS) {
                return new GISPointableEditor(element, editable);
            } else if (editable instanceof EditableEO) {
                return new EOEditor(element, editable);
            } else if (editable instanceof EditableObject3D) {
                return new Object3DEditor(element, editable);
            } else if (editable instanceof EditableStorage) {
                return new StorageEditor(element, editable);
            } else if (editable instanceof EditableAttractor) {
                return new AttractorEditor(element, editable);
            } else if (editable instanceof EditableServicePoint) {
                return new ServicePointEditor(element, editable);
            } else if (editable instanceof EditableScale) {
                return new ScaleEditor(element, editable);
            } else if (editable instanceof EditableGISMap) {
                return new GISMapEditor(element, editable);
            } else if (editable instanceof EditableGISPoint) {
                return new GISPointEditor(element, editable);
            } else if (editable instanceof EditableEscalator) {
                return new EscalatorEditor(element, editable);
            } else if (editable instanceof EditableSingleEscalator) {
                return new SingleEscalatorEditor(element, editable);
            } else if (editable instanceof EditableRoadJunction) {
                return new RoadJunctionEditor(element, editable);
            } else if (editable instanceof EditableLaneConnector) {
                // LaneConnectorEditor, RoadEditor, LinkEditor and GroupEditor take typed
                // arguments, so these branches cast both the element and the editable to their
                // concrete types.
                return new LaneConnectorEditor((OMLaneConnector) element, (EditableLaneConnector) editable);
            } else if (editable instanceof AbstractEditableSideRoadElement) {
                return new ParkingLotEditor(element, editable);
            } else if (editable instanceof EditableFluidPipeline) {
                return new PointableEditor(element, editable);
            } else if (editable instanceof EditableRoad) {
                return new RoadEditor((OMRoad) element, (EditableRoad) editable);
            } else if (editable instanceof EditableCADDrawing) {
                return new CADDrawingEditor(element, editable);
            } else if (editable instanceof EditablePath) {
                return new PathEditor<>(element, editable);
            } else if (editable instanceof EditableConveyor) {
                return new PathEditor<>(element, editable);
            } else if (editable instanceof EditableDensityMap) {
                return new DencityMapEditor(element, editable);
            } else if (editable instanceof EditableCurve) {
                return new CurveEditor(element, editable);
            } else if (editable instanceof EditablePolyline) {
                return new PointableEditor(element, editable);
            } else if (editable instanceof EditableStock) {
                return new StockEditor(element, editable);
            } else if (editable instanceof EditableStatePointer) {
                return new PointerEditor(element, editable);
            } else if (editable instanceof EditableTransition) {
                return new TransitionEditor(element, editable);
            } else if (editable instanceof EditableLink) {
                return new LinkEditor((Link) element, (EditableLink) editable);
            } else if (editable instanceof EditableRectangleNode) {
                return new RectangularNodeEditor(element, editable);
            } else if (editable instanceof IPointable) {
                return new PointableEditor(element, editable);
            } else if (editable instanceof EditableChart) {
                return new ChartEditor(element, editable);
            } else if (editable instanceof EditableGroup) {
                return new GroupEditor((Group) element, (EditableGroup) editable);
            } else if (editable instanceof EditableFrame) {
                return new FrameEditor(element, editable);
            } else if (editable instanceof EditableImage) {
                return new ImageEditor(element, editable);
            } else if (editable instanceof EditableActionElement) {
                return new ActionEditor(element, editable);
            } else if (editable instanceof EditableViewArea) {
                return new ViewAreaEditor(element, editable);
            } else if (editable instanceof EditableArc) {
                return new ArcDefaultEditor(element, editable);
            } else if (editable instanceof EditableEOPresentation && ObjModelUtils.findElementGISMap(element) != null) {
                return new GISPointEditor(element, editable);
            } else if (editable instanceof EditableCrane) {
                return new CraneEditor(element, editable);
            } else if (editable instanceof EditableOverheadCrane) {
                return new OverheadCraneEditor(element, editable);
            } else if (editable instanceof EditableSingleBridge) {
                return new SingleBridgeEditor(element, editable);
            } else if (editable instanceof EditableRackStorage) {
                return new RackStorageEditor(element, editable);
            } else if (editable instanceof EditableRobot) {
                return new RobotEditor(element, editable);
            }

            // Fallback for every editable type not matched above.
            return new GenericEditor(element, editable);
        } else {
            // GROUP MODE
            HashSet<OMAbstractModelElement> keySet = new HashSet<>();
            keySet.addAll(editables.keySet());
            for (OMAbstractModelElement element : keySet) {
                addGraphicalChildren(editables, element);
            }
            // Linking runs after the expansion, so container children just added also get their
            // groups, parents and connection ends re-pointed at clones in the map.
            linkModelElements(editables, container);
            return new CompoundEditor(editables);
        }
    }

    /**
     * Expands Services, MarkupAggregator and RoadJunction containers. Each graphical child except
     * traffic lights gets an editable built from the original child, with its model replaced by a
     * no-fire clone, keyed by the original child. All direct children are added before the method
     * recurses into each one, so nested containers are expanded depth-first. Elements of any other
     * type add nothing. There is no duplicate check, so put replaces any editable already stored
     * for the same child, and the clone's parent is not set here.
     */
    private static void addGraphicalChildren(Map<OMAbstractModelElement, IEditable> editables, OMAbstractModelElement element) {
        if (element instanceof Services) {
            IGraphicalContainer servicesElement = (IGraphicalContainer) element;
            for (OMAbstractGraphicalElement modelElement : servicesElement.getGraphicalChildren()) {
                if (modelElement instanceof OMTrafficLight) {
                    continue;
                }
                OMAbstractModelElement clonedElement = (OMAbstractModelElement) CloneSupport.cloneNoFire(modelElement);
                IEditable editable = EditableFactory.createEditable(modelElement);
                if (editable != null) {
                    editable.setModel(clonedElement);
                    if (editable instanceof IOriginable) {
                        ((IOriginable) editable).setOrigin(modelElement);
                    }
                    editables.put(modelElement, editable);
                }
            }
            for (OMAbstractGraphicalElement modelElement : servicesElement.getGraphicalChildren()) {
                // The recursion also receives the traffic lights skipped above, but adds entries
                // only for elements of the three container types.
                addGraphicalChildren(editables, modelElement);
            }
        } else if (element instanceof MarkupAggregator) {
            IGraphicalContainer networkElement = (IGraphicalContainer) element;
            for (OMAbstractGraphicalElement modelElement : networkElement.getGraphicalChildren()) {
                if (modelElement instanceof OMTrafficLight) {
                    continue;
                }
                OMAbstractModelElement clonedElement = (OMAbstractModelElement) CloneSupport.cloneNoFire(modelElement);
                IEditable editable = EditableFactory.createEditable(modelElement);
                if (editable != null) {
                    editable.setModel(clonedElement);
                    if (editable instanceof IOriginable) {
                        ((IOriginable) editable).setOrigin(modelElement);
                    }
                    editables.put(modelElement, editable);
                }
            }
            for (OMAbstractGraphicalElement modelElement : networkElement.getGraphicalChildren()) {
                addGraphicalChildren(editables, modelElement);
            }
        } else if (element instanceof RoadJunction) {
            IGraphicalContainer junctionElement = (IGraphicalContainer) element;
            for (OMAbstractGraphicalElement modelElement : junctionElement.getGraphicalChildren()) {
                if (modelElement instanceof OMTrafficLight) {
                    continue;
                }
                OMAbstractModelElement clonedElement = (OMAbstractModelElement) CloneSupport.cloneNoFire(modelElement);
                IEditable editable = EditableFactory.createEditable(modelElement);
                if (editable != null) {
                    editable.setModel(clonedElement);
                    if (editable instanceof IOriginable) {
                        ((IOriginable) editable).setOrigin(modelElement);
                    }
                    editables.put(modelElement, editable);
                }
            }
            for (OMAbstractGraphicalElement modelElement : junctionElement.getGraphicalChildren()) {
                addGraphicalChildren(editables, modelElement);
            }
        }
    }

    /**
     * Adds satellites for two neighbours of an edited element: its label and, when the element is
     * groupable and sits directly in a Group, that group. Anything already edited or already a
     * satellite is skipped, so elements sharing one group add that group once. The label is
     * visited first. Only one level is handled: the group's own label and any outer groups are not
     * passed to the visitor.
     */
    private static void addLabels(Map<OMAbstractModelElement, IEditable> editables, OMAbstractModelElement element, Map<OMAbstractModelElement, IEditable> satellites) {
        ElementVisitor visitor = new ElementVisitor() {
            @Override
            public void visit(OMAbstractModelElement modelElement) {
                if (modelElement == null || editables.containsKey(modelElement) || satellites.containsKey(modelElement)) {
                    return;
                }
                IEditable editable = EditableFactory.createEditable(modelElement);
                if (editable != null) {
                    OMAbstractModelElement clonedElement = null;
                    // A group is rebuilt with cloneGroupChain instead of a full clone, so its copy
                    // carries position and rotation plus a chain of enclosing group copies, but
                    // not its children.
                    if (modelElement instanceof Group) {
                        clonedElement = cloneGroupChain(((Group) modelElement));
                    } else {
                        clonedElement = CloneSupport.cloneNoFire(editable.getModel());
                    }
                    editable.setModel(clonedElement);
                    // A groupable clone is put under a copy of its group, looked up first in
                    // editables and then in satellites. When neither map holds the group, the
                    // original group is used.
                    if (modelElement instanceof IGroupable) {
                        OMGroup group = ((IGroupable) modelElement).getGroup();
                        if (group != null) {
                            IEditable groupEditable = editables.get(group);
                            if (groupEditable == null) {
                                groupEditable = satellites.get(group);
                            }
                            clonedElement.setParent(groupEditable == null ? group : groupEditable.getModel());
                        }
                    }
                    // Shadows take their parent in the same way: the edited copy, then the
                    // satellite copy, then the original parent.
                    if (modelElement instanceof OMShadow) {
                        IEditable parentEditable = editables.get(modelElement.getParent());
                        if (parentEditable == null) {
                            parentEditable = satellites.get(modelElement.getParent());
                        }
                        clonedElement.setParent(parentEditable == null ? modelElement.getParent() : parentEditable.getModel());
                    } else if (modelElement instanceof OMAbstractActionElement) {
                        ((EditableActionElement) editable).getModel().setNext(((OMAbstractActionElement) modelElement).getNext());
                        ((EditableActionElement) editable).getModel().setPrevious(((OMAbstractActionElement) modelElement).getPrevious());
                        // Like next and previous just above, the loop body and the decision
                        // branches are copied as references to the original elements, not to
                        // clones.
                        if (modelElement instanceof AbstractLoop) {
                            ((EditableLoop) editable).getModel().setBodyAction(((AbstractLoop) modelElement).getBodyAction());
                        } else if (modelElement instanceof Decision) {
                            ((EditableDecision) editable).getModel().setTrueAction(((Decision) modelElement).getTrueAction());
                            ((EditableDecision) editable).getModel().setFalseAction(((Decision) modelElement).getFalseAction());

                        }
                    }
                    satellites.put(modelElement, editable);
                } else if (modelElement instanceof Label) {
                    // Labels have no factory editable. They need an edited or satellite editable
                    // of their parent to attach to, and are dropped when neither exists.
                    IEditable parentEditable = editables.get(modelElement.getParent());
                    if (parentEditable == null) {
                        parentEditable = satellites.get(modelElement.getParent());
                    }
                    if (parentEditable == null) {
                        return;
                    }
                    Label label = (Label) modelElement;
                    EditableLabel editableLabel = new EditableLabel(CloneSupport.cloneNoFire(label), (AbstractGraphicalEditable) parentEditable);
                    satellites.put(label, editableLabel);
                }
            }
        };
        // A null label is skipped by the visitor's first check.
        if (element instanceof OMAbstractGraphicalElement) {
            visitor.visit(((OMAbstractGraphicalElement) element).getLabel());
        }
        // Only the direct parent is considered, and only when it is a Group; an element inside any
        // other container adds no group satellite.
        if (element instanceof IGroupable && element.getParent() instanceof Group) {
            visitor.visit(element.getParent());
        }
    }

    /**
     * Builds the satellite map: editables for unselected elements that accompany the selection,
     * keyed by the original element. For null or empty input it returns an immutable empty map;
     * otherwise it returns a new HashMap. Labels, groups, attractors, stoplines, dependents and
     * action links are gathered for any direct. The connection pool and the state-chart
     * connections are searched only when direct is an OMActiveObjectClass. The hanging sets handed
     * to the selected editables are filled later in this method, and those editables see the
     * result through the same set objects.
     */
    public static Map<OMAbstractModelElement, IEditable> createSatellites(final OMAbstractContainerElement direct, final Map<OMAbstractModelElement, IEditable> editables) {
        if (editables == null || editables.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<OMAbstractModelElement, IEditable> satellites = new HashMap<>(editables.size());
        // ferabase is null unless direct is an active object class; the early return further down
        // then skips connection and transition collection.
        final OMActiveObjectClass ferabase = direct instanceof OMActiveObjectClass ? (OMActiveObjectClass) direct : null;

        // Each flag records that the selection contains a given kind of connectable; the flags
        // later choose which searches build the connection pool.
        boolean actions = false;
        boolean transitions = false;
        boolean markupConnectables = false;
        boolean railConnectables = false;
        boolean gisConnectables = false;
        boolean roadConnectables = false;
        boolean conveyorConnectables = false;
        boolean withLift = false;
        // Both hanging sets are created on first need and shared: every TransitionConnectable, or
        // every ConnectionConnectable, receives the same set instance, which later steps fill.
        LinkedHashSet<EditableStateConnection> hangingTransitions = null;
        LinkedHashSet<IHangingConnection> hangingConnections = null;
        GISMap gisMap = null;
        for (OMAbstractModelElement modelElement : editables.keySet()) {
            // add all labels
            addLabels(editables, modelElement, satellites);
            IEditable editable = editables.get(modelElement);
            if (editable instanceof TransitionConnectable) {
                transitions = true;
                if (hangingTransitions == null) {
                    hangingTransitions = new LinkedHashSet<>();
                }
                ((TransitionConnectable) editable).setHangingTransitions(hangingTransitions);
            }
            if (editable instanceof ConnectionConnectable) {
                if (hangingConnections == null) {
                    hangingConnections = new LinkedHashSet<>();
                }
                ((ConnectionConnectable) editable).setHangingConnections(hangingConnections);
            }
            if (editable instanceof EditableActionElement) {
                actions = true;
            }
            // Rail tracks are excluded from this flag, so a selected rail track alone does not add
            // Path and network connections to the pool.
            if (editable instanceof MarkupConnectable && !(editable instanceof EditableRailTrack)) {
                markupConnectables = true;
            }
            if (editable instanceof RailConnectable) {
                railConnectables = true;
            }
            if (editable instanceof RoadConnectable) {
                roadConnectables = true;
            }
            if (editable instanceof ConvweyorConnectable) {
                conveyorConnectables = true;
            }
            if (editable instanceof EditableLift) {
                withLift = true;
            }
            // When several GIS nodes are selected, the map of the last one iterated is used.
            if (modelElement instanceof IConnectableGISNode) {
                gisConnectables = true;
                gisMap = ((AbstractGISMarkup) modelElement).getGISMap();
            }

            // Attractors are paired by index between the original owner and its cloned owner,
            // which relies on the clone listing them in the same order and count. Each satellite
            // is keyed by the original attractor, but its editable is created from the cloned
            // attractor, and RelationManager links that clone to the edited owner.
            if (modelElement instanceof IAttractable) {
                IAttractable iAttractable = (IAttractable) modelElement;
                IAttractable iaEdit = (IAttractable) editable.getModel();
                OMAttractor[] arOrigin = (OMAttractor[]) iAttractable.getAttractors().toArray(new Attractor[0]);
                OMAttractor[] arEdit = (OMAttractor[]) iaEdit.getAttractors().toArray(new Attractor[0]);
                for (int i = 0; i < arEdit.length; i++) {
                    OMAttractor attractor = arEdit[i];
                    OMAttractor executedAttr = arOrigin[i];
                    IEditable edit = EditableFactory.createEditable(attractor);
                    satellites.put(executedAttr, edit);
                    RelationManager.addRelation(editable.getModel(), attractor);
                }
                if (editable instanceof IOriginable) {
                    IOriginable originable = (IOriginable) editable;
                    RelationManager.addOrigin(editable.getModel(), originable.getOrigin());
                }

            }
            // add rail track sequence stoplines
            if (modelElement instanceof OMRailTrack) {
                // Each child of a selected track is cloned under the edited track model. Unlike
                // most satellites here, its editable is created from the clone itself and gets the
                // original child as its origin.
                OMRailTrack track = (OMRailTrack) modelElement;
                for (OMAbstractGraphicalElement element : track.getGraphicalChildren()) {
                    OMAbstractModelElement clonedElement = (OMAbstractModelElement) CloneSupport.cloneNoFire(element);
                    clonedElement.setParent(editable.getModel());
                    IEditable editableStop = EditableFactory.createEditable(clonedElement);
                    if (editableStop instanceof IOriginable) {
                        ((IOriginable) editableStop).setOrigin(element);
                        RelationManager.addOrigin(clonedElement, element);
                    }
                    // Keying by the original child lets later lookups by the original element find
                    // this satellite.
                    satellites.put(element, editableStop);
                    RelationManager.addRelation(editable.getModel(), clonedElement);
                    if (editable instanceof IOriginable) {
                        IOriginable originable = (IOriginable) editable;
                        RelationManager.addOrigin(editable.getModel(), originable.getOrigin());
                    }

                }
            }
            // getClass().equals matches EditablePath exactly, so subclasses of EditablePath get no
            // hanging storages or racks. The storage and rack sets are new for each path, unlike
            // the shared hanging sets above.
            if (editable.getClass().equals(EditablePath.class)) {
                LinkedHashSet<EditableStorage> editableStorages = new LinkedHashSet<>();
                EditablePath pathEditable = (EditablePath) editable;
                addHangingStorages(editables, modelElement, satellites, editableStorages, ferabase);
                pathEditable.setHangingStorages(editableStorages);
                LinkedHashSet<EditableRackStorage> editableRacks = new LinkedHashSet<>();
                addHangingRacks(editables, modelElement, satellites, editableRacks, ferabase);
                pathEditable.setHangingRacks(editableRacks);
            }

            // The satellite map is passed as the first argument, so cranes that match are stored
            // directly in satellites.
            if (editable instanceof IConnectCrane) {
                IConnectCrane connectable = (IConnectCrane) editable;
                LinkedHashSet<IEditable> editableCranes = new LinkedHashSet<>();
                addHangingCranes(satellites, editableCranes, ferabase, modelElement);
                connectable.setHangingCranes(editableCranes);
            }

            // add hanging junctions
            if (editable.getClass().equals(EditableRoad.class)) {
                // This is also an exact class match. Every road junction on the current level
                // inside a road network that is neither the road's source nor its target, and is
                // not selected, is added as a satellite marked hanging. Source and target are read
                // from the editable road.
                EditableRoad road = (EditableRoad) editable;
                for (RoadJunction junction : (List<RoadJunction>) (List) ObjModelUtils.findElements(ferabase.getCurrentLevel(), RoadJunction.class, OMRoadNetwork.class)) {
                    boolean hanging = road.getSource() == junction || road.getTarget() == junction;
                    if (!hanging) {
                        // Selected junctions already have an editable and are not added a second
                        // time as satellites.
                        if (!editables.containsKey(junction)) {
                            EditableRoadJunction junctionEditable = new EditableRoadJunction(junction);
                            junctionEditable.setHanging(true);
                            satellites.put(junction, junctionEditable);
                        }
                    }

                }
            }
        }
        // add dependent elements of a single edited element
        if (editables.size() == 1) {
            OMAbstractModelElement key = editables.keySet().iterator().next();
            // Dependents are collected only when exactly one element is edited. They are cloned
            // through createEditables, which drops elements without an editable and puts each
            // clone under its original's parent.
            Set<OMAbstractModelElement> dependents = new HashSet<>();
            ObjModelUtils.collectDependents(key, dependents);
            // ignore levels
            for (Iterator<OMAbstractModelElement> iterator = dependents.iterator(); iterator.hasNext(); ) {
                OMAbstractModelElement element = iterator.next();
                if (element instanceof OMLevel) {
                    iterator.remove();
                }
            }
            if (!dependents.isEmpty()) {
                Map<OMAbstractModelElement, IEditable> map = createEditables(dependents);
                satellites.putAll(map);
                // Linking covers the whole satellite map, so labels, attractors and other
                // satellites added earlier are linked too, this time against direct. Container
                // dependents are expanded afterwards with addGraphicalChildren, and the children
                // that adds are not linked.
                linkModelElements(satellites, direct);
                for (OMAbstractModelElement modelElement : dependents) {
                    addGraphicalChildren(satellites, modelElement);
                }
            }
        }
        // Runs after the dependents are added, so action elements brought in as satellites can
        // serve as link endpoints.
        if (actions) {
            // add next, previous action element links
            addActionLinks(editables, satellites);
        }

        // Every remaining step needs an active object class to search for connections and
        // state-chart connections.
        if (ferabase == null) {
            return satellites;
        }


        if (hangingConnections != null) {
            boolean changeDefaultPickResult = false;
            Collection<IConnection> connectionsPool = new ArrayList<>();
            // With a lift among the selection, connections are searched across the whole active
            // object; otherwise only across its current level.
            IReadContainer pick = withLift ? ferabase : ferabase.getCurrentLevel();
            // Each flagged kind adds the connections found for its connection class and container
            // class. changeDefaultPickResult records that at least one kind was flagged.
            if (markupConnectables) {
                changeDefaultPickResult = true;
                connectionsPool.addAll(ObjModelUtils.findConnections(pick, Path.class, OMNetwork.class));
            }
            if (railConnectables) {
                changeDefaultPickResult = true;
                connectionsPool.addAll(ObjModelUtils.findConnections(pick, OMRailTrack.class, OMRailyard.class));
            }
            if (roadConnectables) {
                changeDefaultPickResult = true;
                connectionsPool.addAll(ObjModelUtils.findConnections(pick, OMRoad.class, OMRoadNetwork.class));
            }
            if (conveyorConnectables) {
                changeDefaultPickResult = true;
                connectionsPool.addAll(ObjModelUtils.findConnections(pick, OMConveyor.class, OMConveyorNetwork.class));
            }
            // A flagged GIS selection whose map is unknown still replaces the default pool, and
            // adds no GIS connections to it.
            if (gisConnectables) {
                changeDefaultPickResult = true;
                if (gisMap != null) {
                    connectionsPool.addAll(ObjModelUtils.findConnections((IContainer) gisMap, IConnection.class, OMAbstractModelElement.class));
                }
            }

            // When no specific kind is flagged, the pool is the active object's connectors, links
            // and flows joined into one collection.
            if (!changeDefaultPickResult) {
                connectionsPool = new JointCollection(new Collection[]{ferabase.getConnectors(), ferabase.getLinks(), ferabase.getFlows()});
            }
            addConnections(editables, satellites, hangingConnections, connectionsPool);
        }
        // hangingTransitions is non-null whenever transitions is true, because both are set by the
        // same TransitionConnectable check.
        if (transitions) {
            addStateChartConnections(editables, satellites, ferabase, hangingTransitions);
        }
        return satellites;
    }

    /**
     * A storage that is not selected is added when it hangs on the given path: its target is unset
     * or is that path, compared with the original element, and for two-aisle storages the source
     * is checked in the same way. Example: a single-aisle storage whose target is another path is
     * skipped, while a two-aisle storage with that target but a source equal to this path is
     * added. Each added storage goes into the path's set and into satellites, keyed by the
     * original.
     */
    private static void addHangingStorages(Map<OMAbstractModelElement, IEditable> editables, OMAbstractModelElement modelElement,
                                           Map<OMAbstractModelElement, IEditable> satellites, Set<EditableStorage> editableStorages, OMActiveObjectClass ferabase) {
        // add hanging storages
        for (OMStorage storage : (List<OMStorage>) (List) ObjModelUtils.findElements(ferabase.getCurrentLevel(), OMStorage.class, OMNetwork.class)) {
            if (!editables.containsKey(storage)) {
                boolean hanging = storage.getTarget() == null || storage.getTarget() == modelElement;
                if (storage.getType() == StorageTypeEnum.twoAisles) {
                    hanging |= storage.getSource() == null || storage.getSource() == modelElement;
                }

                if (!hanging) {
                    continue;
                }
                // After cloning, source and target are set explicitly to the original's ends, so
                // the clone refers to the original paths and not to edited copies.
                OMStorage stClone = CloneSupport.cloneNoFire(storage);
                stClone.setTarget(storage.getTarget());
                stClone.setSource(storage.getSource());
                EditableStorage storageEditable = new EditableStorage(stClone);
                editableStorages.add(storageEditable);
                satellites.put(storage, storageEditable);
            }
        }
    }

    /**
     * Racks get no hanging test, unlike storages. Every rack on the current level inside a network
     * that is not selected is added, whichever path is given; modelElement is not consulted.
     */
    private static void addHangingRacks(Map<OMAbstractModelElement, IEditable> editables, OMAbstractModelElement modelElement,
                                        Map<OMAbstractModelElement, IEditable> satellites, Set<EditableRackStorage> editableRacks, OMActiveObjectClass ferabase) {
        // add hanging racks
        for (RackStorage rackStorage : (List<RackStorage>) (List) ObjModelUtils.findElements(ferabase.getCurrentLevel(), RackStorage.class, OMNetwork.class)) {
            if (!editables.containsKey(rackStorage)) {
                RackStorage stClone = CloneSupport.cloneNoFire(rackStorage);
                EditableRackStorage rackEditable = new EditableRackStorage(stClone);
                rackEditable.setOrigin(rackStorage);
                editableRacks.add(rackEditable);
                satellites.put(rackStorage, rackEditable);
            }
        }
    }

    /**
     * Every crane and overhead crane on the current level gets an editable backed by a clone, with
     * the original as its origin. Each is connected with an empty set before its target is read.
     * Only those whose target is unset or equals the given original element are kept, in the map
     * passed first (satellites in createSatellites) and in the given set. The other editables are
     * discarded.
     */
    private static void addHangingCranes(Map<OMAbstractModelElement, IEditable> editables, Set<IEditable> editableCranes, OMActiveObjectClass ferabase, OMAbstractModelElement modelElement) {
        // add hanging cranes
        for (Crane storage : (List<Crane>) (List) ObjModelUtils.findElements(ferabase.getCurrentLevel(), Crane.class, OMLevel.class)) {
            Crane stClone = CloneSupport.cloneNoFire(storage);
            EditableCrane storageEditable = new EditableCrane(stClone);
            storageEditable.setOrigin(storage);
            storageEditable.connect(Collections.emptySet());
            // crane target = connectable
            if (storageEditable.getTarget() == null || storageEditable.getTarget() == modelElement) {
                editables.put(storage, storageEditable);
                editableCranes.add(storageEditable);
            }
        }
        for (OverheadCrane storage : (List<OverheadCrane>) (List) ObjModelUtils.findElements(ferabase.getCurrentLevel(), OverheadCrane.class, OMLevel.class)) {
            OverheadCrane stClone = CloneSupport.cloneNoFire(storage);
            EditableOverheadCrane storageEditable = new EditableOverheadCrane(stClone);
            storageEditable.setOrigin(storage);
            storageEditable.connect(Collections.emptySet());
            // overhead crane target = connectable
            if (storageEditable.getTarget() == null || storageEditable.getTarget() == modelElement) {
                editables.put(storage, storageEditable);
                editableCranes.add(storageEditable);
            }
        }
    }

    /**
     * Adds links between selected action elements and neighbouring satellite actions. Example:
     * chain A→B→C→D with B and C selected and A and D satellites. For B, the previous action A is
     * a satellite, and the walk from B's next skips selected C and stops at D, giving a link from
     * A to B that carries D. For C, the next action D is a satellite, and the backward walk skips
     * B and stops at A, giving a link from C to D that carries A.
     */
    private static void addActionLinks(Map<OMAbstractModelElement, IEditable> editables, Map<OMAbstractModelElement, IEditable> satellites) {
        OMAbstractActionElement previousValue;
        OMAbstractActionElement nextValue;
        for (Map.Entry<OMAbstractModelElement, IEditable> entry : editables.entrySet()) {
            if (entry.getKey() instanceof OMAbstractActionElement) {
                OMAbstractActionElement element = (OMAbstractActionElement) entry.getKey();
                EditableActionElement editable = (EditableActionElement) entry.getValue();
                if (element.getPrevious() != null && satellites.containsKey(element.getPrevious())) {
                    EditableActionElement e = (EditableActionElement) satellites.get(element.getPrevious());
                    previousValue = element.getNext();
                    while (previousValue != null && editables.containsKey(previousValue)) { //find first action in chain after selection
                        previousValue = previousValue.getNext();
                    }

                    // The link runs from satellite to selection here and from selection to
                    // satellite below. The fourth argument is the action the walk stopped at, or
                    // null when the walk ran off the end of the chain.
                    editable.addActionLink(new EditableActionLink(e, editable, false, previousValue));
                }
                if (element.getNext() != null && satellites.containsKey(element.getNext())) {
                    EditableActionElement e = (EditableActionElement) satellites.get(element.getNext());
                    nextValue = element.getPrevious();
                    while (nextValue != null && editables.containsKey(nextValue)) { //find last action in chain before selection
                        nextValue = nextValue.getPrevious();
                    }

                    editable.addActionLink(new EditableActionLink(editable, e, true, nextValue));
                }
            }
        }
    }

    /**
     * Scans every state-chart connection of the active object that is not itself selected. When at
     * least one end is selected, a satellite is made whose clone has its selected ends pointed at
     * the edited models and its other ends left original, and RelationManager links each edited
     * end to the clone. When neither end is selected, only connections with a missing end become
     * pseudo-editables in the shared hanging set. Connections with both ends set and unselected
     * are ignored.
     */
    private static void addStateChartConnections(Map<OMAbstractModelElement, IEditable> editables, Map<OMAbstractModelElement, IEditable> satellites, OMActiveObjectClass ferabase, final LinkedHashSet<EditableStateConnection> hangingTransitions) {
        for (OMAbstractStateChartElement connection : (Collection<OMAbstractStateChartElement>) (Collection) ferabase.getStateChartConnections()) {
            if (connection instanceof IConnection && !editables.containsKey(connection)) {
                IConnection c = (IConnection) connection;
                OMAbstractModelElement source = null;
                if (editables.containsKey(c.getSource())) {
                    source = editables.get(c.getSource()).getModel();
                }
                OMAbstractModelElement target = null;
                if (editables.containsKey(c.getTarget())) {
                    target = editables.get(c.getTarget()).getModel();
                }

                if (source != null || target != null) {
                    // selected nodes
                    IEditable editable = EditableFactory.createEditable((OMAbstractModelElement) c);
                    // ref remembers the source model, so a self-loop on a selected state registers
                    // only one relation.
                    OMAbstractModelElement ref = null;
                    IConnection clonedElement = (IConnection) CloneSupport.cloneNoFire((OMAbstractModelElement) c);
                    if (source != null) {
                        clonedElement.setSource((IConnectable) source);
                        RelationManager.addRelation(source, (OMAbstractModelElement) clonedElement);
                        ref = source;
                    } else {
                        clonedElement.setSource(c.getSource());
                    }
                    if (target != null) {
                        clonedElement.setTarget((IConnectable) target);
                        // do not add relation twice
                        if (ref != target) {
                            RelationManager.addRelation(target, (OMAbstractModelElement) clonedElement);
                        }
                    } else {
                        clonedElement.setTarget(c.getTarget());
                    }

                    editable.setModel((OMAbstractModelElement) clonedElement);
                    satellites.put((OMAbstractModelElement) c, editable);
                } else {
                    if (hangingTransitions != null && (c.getSource() == null || c.getTarget() == null)) {
                        // full-hanging transition. using editable as pseudo connection

                        EditableStateConnection hangingTransition = null;
                        if (connection instanceof OMTransition) {
                            OMTransition t = (OMTransition) CloneSupport.cloneNoFire(connection);
                            hangingTransition = new EditableTransition(t) {
                                GPrecisionPoint conversionPoint = new GPrecisionPoint();

                                @Override
                                public void normalize(IEditable editable) {
                                    // normalize works on a copy of the point list. For each end
                                    // whose element is a key of editables, the end point and its
                                    // neighbour are moved into absolute coordinates by adding the
                                    // editable's x and y. StateChartHelper.findConnectablePoint
                                    // then adjusts them against that node's edited model, and the
                                    // end point is shifted back and written into the copy. Each
                                    // end reads two points, so the list must hold at least two.
                                    GPointList pl = (GPointList) model.getPointList().getCopy();
                                    IConnectable source = model.getSource();
                                    IConnectable target = model.getTarget();
                                    if (source != null && editables.containsKey(source)) {
                                        EclipseGeometry.getPoint(tempPoint, conversionPoint, pl, 0);
                                        EclipseGeometry.getPoint(tempPoint2, conversionPoint, pl, 1);
                                        tempPoint.translate(getX(), getY());
                                        tempPoint2.translate(getX(), getY());
                                        StateChartHelper.findConnectablePoint((IConnectable) editables.get(source).getModel(), tempPoint, tempPoint2);
                                        tempPoint.translate(-getX(), -getY());

                                        pl.setPoint(EclipseGeometry.toPoint(conversionPoint, tempPoint), 0);
                                    }

                                    if (target != null && editables.containsKey(target)) {
                                        EclipseGeometry.getPoint(tempPoint, conversionPoint, pl, pl.size() - 1);
                                        EclipseGeometry.getPoint(tempPoint2, conversionPoint, pl, pl.size() - 2);
                                        tempPoint.translate(getX(), getY());
                                        tempPoint2.translate(getX(), getY());
                                        StateChartHelper.findConnectablePoint((IConnectable) editables.get(target).getModel(), tempPoint, tempPoint2);
                                        tempPoint.translate(-getX(), -getY());

                                        pl.setPoint(EclipseGeometry.toPoint(conversionPoint, tempPoint), pl.size() - 1);
                                    }

                                    // Re-bases the transition so that its first point sits at the
                                    // local origin. Example: with the editable at (100, 50) and a
                                    // first point of (10, -5), the model moves to (110, 45) and
                                    // every point shifts by (-10, 5), making the first point (0,
                                    // 0).
                                    OMPoint first = pl.getFirstPoint();
                                    if (first.getXInt() != 0 || first.getYInt() != 0) {
                                        pl = pl.getCopy();
                                        model.setX(getX() + first.getXInt());
                                        model.setY(getY() + first.getYInt());
                                        pl.translate(-first.getXInt(), -first.getYInt());
                                    }
                                    model.setPointList(pl);
                                }

                                @Override
                                public boolean arePointsChanging() {
                                    return false;
                                }
                            };
                            ((AbstractStateChartEditable) hangingTransition).setOrigin(connection);
                            hangingTransition.setSource(c.getSource());
                            hangingTransition.setTarget(c.getTarget());

                        } else if (connection instanceof OMInitialStatePointer) {
                            OMInitialStatePointer t = (OMInitialStatePointer) CloneSupport.cloneNoFire(connection);
                            // Initial state pointers have only a target end, so only the last
                            // point is adjusted. The point list is written back only when that
                            // adjustment happens, and there is no re-basing step.
                            hangingTransition = new EditableStatePointer(t) {
                                GPrecisionPoint conversionPoint = new GPrecisionPoint();

                                @Override
                                public void normalize(IEditable editable) {
                                    GPointList pl = (GPointList) model.getPointList().getCopy();
                                    IConnectable target = model.getTarget();

                                    if (target != null && editables.containsKey(target)) {
                                        EclipseGeometry.getPoint(tempPoint, conversionPoint, pl, pl.size() - 1);
                                        EclipseGeometry.getPoint(tempPoint2, conversionPoint, pl, pl.size() - 2);
                                        tempPoint.translate(getX(), getY());
                                        tempPoint2.translate(getX(), getY());
                                        StateChartHelper.findConnectablePoint((IConnectable) editables.get(target).getModel(), tempPoint, tempPoint2);
                                        tempPoint.translate(-getX(), -getY());

                                        pl.setPoint(EclipseGeometry.toPoint(conversionPoint, tempPoint), pl.size() - 1);
                                        model.setPointList(pl);
                                    }

                                }

                                @Override
                                public boolean arePointsChanging() {
                                    return false;
                                }

                            };
                            ((AbstractStateChartEditable) hangingTransition).setOrigin(connection);
                            hangingTransition.setTarget(c.getTarget());
                        }

                        // hangingTransition stays null for connection types other than transitions
                        // and initial pointers, and such connections are not added.
                        if (hangingTransition != null) {
                            hangingTransitions.add(hangingTransition);
                            satellites.put((OMAbstractModelElement) connection, (IEditable) hangingTransition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles each pooled connection that is not selected. An end counts as selected either
     * directly or, for an EmbeddedConnectableReference, when its embedded object is selected and
     * its item is non-null; a new reference to the edited embedded object then stands in for it.
     * With at least one selected end the connection becomes an ordinary satellite; with none it
     * may become a hanging pseudo-connection.
     */
    private static void addConnections(Map<OMAbstractModelElement, IEditable> editables, Map<OMAbstractModelElement, IEditable> satellites,
                                       Set<IHangingConnection> hangingConnections, Collection<IConnection> pickCollection) {
        for (IConnection c : pickCollection) {
            if (!editables.containsKey(c)) {
                IConnectable source = c.getSource();
                IConnectable target = c.getTarget();
                IConnectable sourceRelation = null;
                OMAbstractModelElement src = null;
                if (editables.containsKey(source)) {
                    src = editables.get(source).getModel();
                    sourceRelation = (IConnectable) src;
                } else if (source instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference reference = (EmbeddedConnectableReference) source;
                    OMEmbeddedObject embedded = reference.getEmbeddedObject();
                    if (editables.containsKey(embedded) && reference.getItem() != null) {
                        OMEmbeddedObject newEmbedded = (OMEmbeddedObject) editables.get(embedded).getModel();
                        EmbeddedConnectableReference newReference = new EmbeddedConnectableReference(newEmbedded, reference.getItem());
                        sourceRelation = newReference;
                        src = newEmbedded;
                    }
                }
                IConnectable targetRelation = null;
                OMAbstractModelElement trg = null;
                if (editables.containsKey(target)) {
                    trg = editables.get(target).getModel();
                    targetRelation = (IConnectable) trg;
                } else if (target instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference reference = (EmbeddedConnectableReference) target;
                    OMEmbeddedObject embedded = reference.getEmbeddedObject();
                    if (editables.containsKey(embedded) && reference.getItem() != null) {
                        OMEmbeddedObject newEmbedded = (OMEmbeddedObject) editables.get(embedded).getModel();
                        EmbeddedConnectableReference newReference = new EmbeddedConnectableReference(newEmbedded, reference.getItem());
                        targetRelation = newReference;
                        trg = newEmbedded;
                    }
                }
                OMAbstractModelElement element = (OMAbstractModelElement) c;
                if (sourceRelation != null || targetRelation != null) {
                    // at least one end of the connection is being edited
                    OMAbstractModelElement clonedElement = CloneSupport.cloneNoFire(element);
                    // Here the editable is created from the clone itself, unlike
                    // addStateChartConnections, which creates it from the original and then swaps
                    // in the clone as model.
                    IEditable editable = EditableFactory.createEditable(clonedElement);

                    boolean remoteSource = sourceRelation != null;
                    boolean remoteTarget = targetRelation != null;

                    // Each selected end is rebound to the edited model or the rebuilt reference.
                    // RelationManager links that model to the clone and records the original end
                    // as its origin when the end is an OMAbstractModelElement. Ends that are not
                    // selected keep the original connectable.
                    if (remoteSource) {
                        ((IConnection) clonedElement).setSource(sourceRelation);
                        RelationManager.addRelation(src, clonedElement);
                        if (source instanceof OMAbstractModelElement) {
                            RelationManager.addOrigin(src, (OMAbstractModelElement) source);
                        }
                    } else {
                        ((IConnection) clonedElement).setSource(c.getSource());
                    }
                    if (remoteTarget) {
                        ((IConnection) clonedElement).setTarget(targetRelation);
                        RelationManager.addRelation(trg, clonedElement);
                        if (target instanceof OMAbstractModelElement) {
                            RelationManager.addOrigin(trg, (OMAbstractModelElement) target);
                        }
                    } else {
                        ((IConnection) clonedElement).setTarget(c.getTarget());
                    }

                    if (editable instanceof IOriginable && (remoteSource || remoteTarget)) {
                        IOriginable originable = (IOriginable) editable;
                        originable.setOrigin(element);
                        RelationManager.addOrigin(editable.getModel(), originable.getOrigin());
                    }

                    satellites.put(element, editable);
                } else {
                    // full-hanging connection. using editable as pseudo connection
                    boolean fullHanging = source == null || target == null;
                    if (editables.size() == 1 && editables.values().iterator().next() instanceof ISplitPath) {
                        fullHanging = true;
                    }
                    // The only caller invokes this method after creating hangingConnections, so
                    // the null test passes there.
                    if (hangingConnections != null && (fullHanging)) {

                        OMAbstractModelElement clonedConnection = CloneSupport.cloneNoFire(element);
                        IHangingConnection hangingConnection = (IHangingConnection) EditableFactory.createEditable(clonedConnection);

                        hangingConnection.setHanging(true);
                        if (hangingConnection instanceof IOriginable) {
                            ((IOriginable) hangingConnection).setOrigin(element);
                        }
                        ((IConnection) clonedConnection).setSource(source);
                        ((IConnection) clonedConnection).setTarget(target);
                        // The hanging clone keeps the original source and target, and the same
                        // editable goes into both the shared set and satellites.
                        hangingConnections.add(hangingConnection);
                        satellites.put(element, (IEditable) hangingConnection);
                    }
                }
            }
        }
    }

    /**
     * Re-points the cross-references of each clone in the map. Where a referenced element is also
     * a key, the clone gets that element's edited model; otherwise it keeps or receives the
     * original. The steps run in a fixed order and several of them set the parent, so a later
     * matching step overrides an earlier one. For example, an element matching both the group step
     * and the Slope step ends with the cloned parent from the Slope step.
     */
    private static void linkModelElements(Map<OMAbstractModelElement, IEditable> editables, OMAbstractContainerElement activeobject) {
        for (OMAbstractModelElement modelElement : editables.keySet()) {
            IEditable editable = editables.get(modelElement);
            // A GIS editable without a map gets a temporary map and a projection from the active
            // object, but only when an active object is passed in and a GIS map is found in it;
            // otherwise it is left unchanged.
            if (activeobject instanceof OMActiveObjectClass) {
                if (editable instanceof AbstractEditableGIS) {
                    if (((AbstractEditableGIS) editable).getGISMap() == null) {
                        OMGISMap omgisMap = ObjModelUtils.findGISMap((OMActiveObjectClass) activeobject);
                        if (omgisMap != null) {
                            AbstractEditableGIS gisEditable = (AbstractEditableGIS) editable;
                            gisEditable.setTempGisMap((GISMap) omgisMap);
                            gisEditable.setProjection(GISUtils.createProjection(omgisMap));
                        }
                    }
                }
            }
            if (modelElement instanceof IGroupable) {
                OMGroup group = ((IGroupable) modelElement).getGroup();
                if (group != null) {
                    OMAbstractModelElement editableModel = editable.getModel();
                    // A selected group's editable is cast to EditableGroup and its model becomes
                    // the parent. An unselected group is replaced by a new chain of group copies
                    // that carry position and rotation, not by the original.
                    if (editables.containsKey(group)) {
                        EditableGroup groupEditable = (EditableGroup) editables.get(group);
                        editableModel.setParent(groupEditable.getModel());
                    } else {
                        editableModel.setParent(cloneGroupChain(group));
                    }
                }
            }
            // Action references are copied as in addLabels, so the clone points at its original
            // neighbours; addActionLinks handles links to satellites separately.
            if (modelElement instanceof OMAbstractActionElement) {
                ((EditableActionElement) editable).getModel().setNext(((OMAbstractActionElement) modelElement).getNext());
                ((EditableActionElement) editable).getModel().setPrevious(((OMAbstractActionElement) modelElement).getPrevious());
                if (modelElement instanceof AbstractLoop) {
                    ((EditableLoop) editable).getModel().setBodyAction(((AbstractLoop) modelElement).getBodyAction());
                } else if (modelElement instanceof Decision) {
                    ((EditableDecision) editable).getModel().setTrueAction(((Decision) modelElement).getTrueAction());
                    ((EditableDecision) editable).getModel().setFalseAction(((Decision) modelElement).getFalseAction());

                }
            }
            // parent is the original element's parent; the remaining parent steps all use it.
            OMAbstractModelElement parent = modelElement.getParent();
            if (modelElement instanceof OMShadow) {
                editables.get(modelElement).getModel().setParent(editables.containsKey(parent) ? editables.get(parent).getModel() : parent);
            }
            // Connection ends are handled in three ways. An embedded reference is rebuilt around
            // the edited embedded object only when it is resolved and that object is selected;
            // otherwise the original reference is reused. A plain end becomes the edited model
            // when it is selected, and stays the original otherwise. Null ends leave the clone's
            // end as it was.
            if (modelElement instanceof IConnection) {
                IConnection oldConnection = (IConnection) modelElement;
                IConnectable oldSource = oldConnection.getSource();
                if (oldSource != null) {
                    if (oldSource instanceof EmbeddedConnectableReference) {
                        EmbeddedConnectableReference sourceReference = (EmbeddedConnectableReference) oldSource;
                        EmbeddedConnectableReference newReference = sourceReference;
                        if (sourceReference.isResolved() && editables.containsKey(sourceReference.getEmbeddedObject())) {
                            newReference = new EmbeddedConnectableReference((OMEmbeddedObject) editables.get(sourceReference.getEmbeddedObject()).getModel(), sourceReference.getItem());
                        }
                        ((IConnection) editables.get(modelElement).getModel()).setSource(newReference);
                    } else if (editables.containsKey(oldSource)) {
                        ((IConnection) editables.get(modelElement).getModel()).setSource((IConnectable) editables.get(oldSource).getModel());
                    } else {
                        ((IConnection) editables.get(modelElement).getModel()).setSource(oldSource);
                    }
                }
                IConnectable oldTarget = oldConnection.getTarget();
                if (oldTarget != null) {
                    if (oldTarget instanceof EmbeddedConnectableReference) {
                        EmbeddedConnectableReference targetReference = (EmbeddedConnectableReference) oldTarget;
                        EmbeddedConnectableReference newReference = targetReference;
                        if (targetReference.isResolved() && editables.containsKey(targetReference.getEmbeddedObject())) {
                            // just bind new reference
                            newReference = new EmbeddedConnectableReference((OMEmbeddedObject) editables.get(targetReference.getEmbeddedObject()).getModel(), targetReference.getItem());
                        }
                        ((IConnection) editables.get(modelElement).getModel()).setTarget(newReference);

                    } else if (editables.containsKey(oldTarget)) {
                        ((IConnection) editables.get(modelElement).getModel()).setTarget((IConnectable) editables.get(oldTarget).getModel());
                    } else {
                        ((IConnection) editables.get(modelElement).getModel()).setTarget(oldTarget);
                    }
                }
            }
            // Escalators are put back under their original parent, overriding any earlier parent
            // step.
            if (modelElement instanceof OMEscalator) {
                editable.getModel().setParent(parent);
            }

            // Each Slope gets its own no-fire clone of its parent, so two selected slopes under
            // one parent get two separate parent copies.
            if (modelElement instanceof Slope) {
                OMAbstractModelElement clonedParent = CloneSupport.cloneNoFire(parent);
                editable.getModel().setParent(clonedParent);
            }
            // cloneFields stopline with track
            if (modelElement instanceof OMRailStopline && parent instanceof OMRailTrack) {
                cloneParentInto(modelElement, editable);
            }
            // Attractors under an attractable owner, like stoplines under a track, get a
            // reflective field copy of the owner as their parent.
            if (modelElement instanceof OMAttractor && parent instanceof IAttractable) {
                cloneParentInto(modelElement, editable);
            }
            // Services elements and area markup move under their parent's edited copy only when
            // the parent is selected; otherwise their parent stays as earlier steps set it.
            if (modelElement instanceof IServicesElement || modelElement instanceof AbstractAreaMarkup) {
                OMAbstractModelElement clonedElement = editables.get(modelElement).getModel();
                if (parent != null && editables.keySet().contains(parent)) {
                    clonedElement.setParent(editables.get(parent).getModel());
                }
            }

        }
    }

    /**
     * Creates a new instance of the parent's runtime class through its no-argument constructor,
     * copies the fields with CloneSupport.DEFAULT.cloneFields, then sets it as the edited model's
     * parent. On InstantiationException or IllegalAccessException the stack trace is printed and
     * the parent is left unchanged.
     */
    private static void cloneParentInto(OMAbstractModelElement modelElement, IEditable editable) {
        try {
            OMAbstractModelElement clonedParent = (OMAbstractModelElement) modelElement.getParent().getClass().newInstance();
            CloneSupport.DEFAULT.cloneFields(modelElement.getParent(), clonedParent);
            editable.getModel().setParent(clonedParent);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a group and each enclosing OMGroup ancestor into new OMGroup objects holding x, y and
     * rotation, and sets each copy as the parent of the one before. Children are not copied. The
     * walk stops at the first ancestor that is not an OMGroup, and the topmost copy gets no parent
     * here. Example: group G1 inside G2 inside a container yields a copy of G1 whose parent is a
     * copy of G2, and the G2 copy has no parent assigned.
     */
    private static OMGroup cloneGroupChain(OMGroup group) {
        OMGroup root = OM8.newAME(OMGroup.class);
        root.setX(group.getX());
        root.setY(group.getY());
        root.setRotation(group.getRotation());
        // iterator always holds the latest copy, which receives the next ancestor copy as its
        // parent.
        OMGroup iterator = root;
        OMAbstractModelElement parent = group.getParent();
        while (parent instanceof OMGroup) {
            OMGroup parentClone = OM8.newAME(OMGroup.class);
            parentClone.setX(((OMGroup) parent).getX());
            parentClone.setY(((OMGroup) parent).getY());
            parentClone.setRotation(((OMGroup) parent).getRotation());
            parentClone.setName(((OMGroup) parent).getName());
            iterator.setParent(parentClone);
            iterator = parentClone;
            parent = parent.getParent();
        }
        return root;
    }

    /**
     * Aligns edited rail tracks with the edited railroad switches they are connected to.
     *
     * @param editables
     */
    public static void fixConnectionPoints(Map<OMAbstractModelElement, IEditable> editables) {
        // A track end is moved only when its original source or target is a RailroadSwitch whose
        // entry in the map is IPositionable. A switch that is not in the map gives null, so its
        // track end is left alone.
        RailroadSwitch switchNode = null;
        for (OMAbstractModelElement element : editables.keySet()) {
            if (element instanceof OMRailTrack) {
                OMRailTrack oldModel = (OMRailTrack) element;
                EditableRailTrack editableModel = (EditableRailTrack) editables.get(element);
                GPointList points = (GPointList) editableModel.getModel().getPointList();
                if (oldModel.getSource() instanceof RailroadSwitch) {
                    switchNode = (RailroadSwitch) oldModel.getSource();
                    if (editables.get(switchNode) instanceof IPositionable) {
                        IPositionable p = (IPositionable) editables.get(switchNode);
                        OMPoint pp = points.getFirstPoint();
                        // Shifts the whole track so its first point lands on the switch. Example:
                        // a switch at (200, 100) and a first point at local (10, 0) give the track
                        // position (190, 100).
                        editableModel.setPosition(p.getX() - pp.preciseX(), p.getY() - pp.preciseY());
                    }
                }
                if (oldModel.getTarget() instanceof RailroadSwitch) {
                    switchNode = (RailroadSwitch) oldModel.getTarget();
                    if (editables.get(switchNode) instanceof IPositionable) {
                        IPositionable p = (IPositionable) editables.get(switchNode);
                        // At the target end, the switch position is offset along the track by
                        // PointDistanceUtilities and written into the point list at index size
                        // minus three through RoadSegmentUtilities.
                        GPrecisionPoint point = new GPrecisionPoint(p.getX(), p.getY());
                        PointDistanceUtilities.offsetPoint(point, editableModel.getModel(), -1.0);
                        RoadSegmentUtilities.setPoint(points.size() - 3, point, points);
                    }
                }
            }
        }
    }

    /**
     * Callback type for addLabels, which applies the same visiting logic to the label and to the
     * enclosing group.
     */
    private interface ElementVisitor {
        public void visit(OMAbstractModelElement modelElement);
    }

}
