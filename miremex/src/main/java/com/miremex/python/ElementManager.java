/*
 * Lets Python-side code create, delete, look up and connect model elements through wrapper
 * objects, which Wrapper resolves to live model elements before each operation. Every change to
 * the model runs on the workbench display thread through syncExec and is executed on the workspace
 * command stack. An exception raised on that thread is stored in an AtomicReference and rethrown
 * on the caller's thread once syncExec returns. Connecting first checks that the chosen end point
 * of a polyline connection lies on or near the other element. Only then does it build one compound
 * command that links the ends and re-drops the connection.
 */
package com.miremex.python;

import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.graphicaleditor.commands.DropCommand;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.views.modeltree.commands.DeleteCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.ui.PlatformUI;

public class ElementManager {

    /**
     * Resolves Python wrappers to model elements and wraps model elements for return.
     */
    private final Wrapper wrapper;
    /**
     * Used by getElement to find top-level models when a wrapper's parent is the workspace
     * context.
     */
    private final MireMexWorkspace workspace;

    /**
     * Element classes that may only be placed under a parent of the mapped type or one of its
     * subclasses; isValidParent enforces this with isAssignableFrom, so a BusStop needs a Road
     * parent, while classes not listed here have no such rule.
     */
    private static final Map<Class<?>, Class<?>> specialDroppedElements = Map.of(
            RailStopline.class, RailTrack.class,
            RoadStopline.class, Road.class,
            BusStop.class, Road.class,
            ParkingLot.class, Road.class,
            ConveyorSimpleStation.class, Conveyor.class,
            ConveyorSpur.class, Conveyor.class,
            PositionOnConveyor.class, Conveyor.class,
            Escalator.class, EscalatorGroup.class
    );

    /**
     * Element kinds that the public createElement accepts; the requested type string is compared
     * with Wrapper.getClassName of each entry, and the private overload then prefixes it with "OM"
     * to find the model class.
     */
    public static final Class<?>[] availableItems = new Class<?>[]{
            Path.class,
            RectangleNode.class,
            PolygonNode.class,
            PointNode.class,
            Attractor.class,
            Network.class,
            Conveyor.class,
            ConveyorSpur.class,
            PositionOnConveyor.class,
            TransferTable.class,
            Turntable.class,
            TurnStation.class,
            ConveyorSimpleStation.class,
            CustomStation.class,
            ConveyorNetwork.class,
            Robot.class,
            Crane.class,
            OverheadCrane.class,
            OverheadCraneBridge.class,
            RackStorage.class,
            Lift.class,
            Wall.class,
            RectangleWall.class,
            OvalWall.class,
            TargetLine.class,
            EscalatorGroup.class,
            Elevator.class,
            Pathway.class,
            Escalator.class,
            RailTrack.class,
            RailStopline.class,
            RailwayNetwork.class,
            RailroadSwitch.class,
            Road.class,
            RoadJunction.class,
            RoadStopline.class,
            BusStop.class,
            ParkingLot.class,
            RoadNetwork.class,
            StorageTank.class,
            Pipe.class,
            BulkConveyorBelt.class,
    };

    public ElementManager(Wrapper wrapper, MireMexWorkspace workspace) {
        this.wrapper = wrapper;
        this.workspace = workspace;
    }


    /**
     * The type is checked against availableItems before the parent is touched, so an unknown type
     * fails with UnsupportedOperationException and the model is left unchanged; the parent's
     * container is the one the new element is dropped into.
     */
    public PythonOMElementWrapper createElement(PythonOMElementWrapper parent, String elementType) {
        if (Arrays.stream(availableItems).noneMatch(c -> Wrapper.getClassName(c).equals(elementType))) {
            throw new UnsupportedOperationException();
        }
        OMAbstractModelElement parentElement = wrapper.unwrapElementWithRefresh(parent);
        OMAbstractContainerElement container = ModelUtilities.getContainer(parentElement);
        return wrapper.wrap(createElement(container, parentElement, elementType));
    }


    @SneakyThrows
    public void deleteElement(PythonOMElementWrapper element) {
        OMAbstractModelElement realElement = wrapper.unwrapElementWithRefresh(element);
        AtomicReference<Exception> exc = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                MireMexWorkspace.getCommandStack().execute(new DeleteCommand(realElement));
            } catch (Exception e) {
                exc.set(e);
            }
        });
        if (exc.get() != null) {
            throw exc.get();
        }
    }


    /**
     * Returns null when the wrapped element is not a connection or when its source is not a model
     * element, which includes an unset source, since null fails the instanceof test.
     */
    public PythonOMElementWrapper getSource(PythonOMElementWrapper conn) {
        OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(conn);
        if (element instanceof IConnection c) {
            if (c.getSource() instanceof OMAbstractModelElement connectable) {
                return wrapper.wrap(connectable);
            }
            return null;
        }
        return null;
    }


    /**
     * Mirrors getSource for the target end, with the same null results.
     */
    public PythonOMElementWrapper getTarget(PythonOMElementWrapper conn) {
        OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(conn);
        if (element instanceof IConnection c) {
            if (c.getTarget() instanceof OMAbstractModelElement connectable) {
                return wrapper.wrap(connectable);
            }
            return null;
        }
        return null;
    }


    /**
     * Returns an unmodifiable list of wrapped incoming connections and skips those that are not
     * model elements; a non-connectable element gives null, not an empty list.
     */
    public Collection<PythonOMElementWrapper> getIncomingConnections(PythonOMElementWrapper elem) {
        OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(elem);
        if (element instanceof IConnectable c) {
            return c.getIncomingConnections().stream()
                    .filter(connection -> connection instanceof OMAbstractModelElement)
                    .map(connection -> wrapper.wrap((OMAbstractModelElement) connection))
                    .toList();
        }
        return null;
    }


    /**
     * Works like getIncomingConnections for the outgoing side, including the null result for
     * non-connectable elements.
     */
    public Collection<PythonOMElementWrapper> getOutgoingConnections(PythonOMElementWrapper elem) {
        OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(elem);
        if (element instanceof IConnectable c) {
            return c.getOutgoingConnections().stream()
                    .filter(connection -> connection instanceof OMAbstractModelElement)
                    .map(connection -> wrapper.wrap((OMAbstractModelElement) connection))
                    .toList();
        }
        return null;
    }

    /**
     * Clears one end of a connection by setting its source or target property to null, then adds
     * to the same compound command a DropCommand that re-drops the element into its container. The
     * DropCommand uses the command built by an editor bound to the element's parent active object
     * class. Unlike connect, it opens no workspace transaction.
     */
    @SneakyThrows
    private void disconnect(OMAbstractModelElement element, boolean source) {
        AtomicReference<Exception> exc = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                CompoundCommand command = new CompoundCommand();
                if (source) {
                    command.addCommand(PropertyChangeCommandFactory.createCommand(element, "Connection Source", null));
                } else {
                    command.addCommand(PropertyChangeCommandFactory.createCommand(element, "Connection Target", null));
                }
                IEditor editor = EditorFactory.createEditor(List.of(element));
                // The editor's container is set before activateSimple, so the command it creates
                // is based on the element's owning active object class.
                editor.setContainer(ModelUtilities.getParentAoc(element));
                editor.activateSimple();
                command.addCommand(new DropCommand(ModelUtilities.getContainer(element), List.of(element), editor.createCommand(), true));
                MireMexWorkspace.getCommandStack().execute(command);
            } catch (Exception e) {
                exc.set(e);
            }
        });
        if (exc.get() != null) {
            throw exc.get();
        }
    }


    /**
     * Attaches one end of a connection to another element: source true sets the connection's
     * source, false sets its target, and a null other element clears that end through disconnect.
     * Both elements must have the right interfaces, and the geometric check runs before anything
     * on the display thread, so a misplaced end point fails without changing the model.
     */
    @SneakyThrows
    public void connect(PythonOMElementWrapper elem, PythonOMElementWrapper otherElem, boolean source) {
        OMAbstractModelElement element = wrapper.unwrapElementWithRefresh(elem);
        if (!(element instanceof IConnection)) {
            throw new UnsupportedOperationException();
        }
        if (otherElem == null) {
            disconnect(element, source);
            return;
        }
        OMAbstractModelElement otherElement = wrapper.unwrapElementWithRefresh(otherElem);
        if (!(otherElement instanceof IConnectable)) {
            throw new UnsupportedOperationException();
        }
        checkConnectionAllowed(element, otherElement, source);
        AtomicReference<Exception> exc = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                // acquireTransaction reports whether this call opened the transaction; the finally
                // block ends it only in that case, so a transaction opened elsewhere is left open.
                boolean isTransactionStarted = MireMexWorkspace.getWorkspace().acquireTransaction();
                try {
                    CompoundCommand command = new CompoundCommand();
                    if (source) {
                        command.addCommand(PropertyChangeCommandFactory.createCommand(element, "Connection Source", (IConnectable) otherElement));
                    } else {
                        command.addCommand(PropertyChangeCommandFactory.createCommand(element, "Connection Target", (IConnectable) otherElement));
                    }
                    // When the other element is itself a connection and this one is connectable,
                    // the link is made both ways: setting this element's source to the other also
                    // sets the other's target to this element, and the reverse for the target end.
                    if (otherElement instanceof IConnection && element instanceof IConnectable) {
                        if (source) {
                            command.addCommand(PropertyChangeCommandFactory.createCommand(otherElement, "Connection Target", (IConnection) element));
                        } else {
                            command.addCommand(PropertyChangeCommandFactory.createCommand(otherElement, "Connection Source", (IConnection) element));
                        }
                    }
                    // The connection is applied temporarily so the editor can compute the drop; it is then undone
                    // and re-executed together with the drop as a single command.
                    command.execute();
                    IEditor editor = EditorFactory.createEditor(List.of(element));
                    editor.setContainer(ModelUtilities.getParentAoc(element));
                    editor.activateSimple();
                    command.undo();
                    command.addCommand(new DropCommand(ModelUtilities.getContainer(element), List.of(element), editor.createCommand(), true));
                    // A failure on the command stack is reported as InvalidConnectionException
                    // after undoing the compound command; the original exception is not kept.
                    try {
                        MireMexWorkspace.getCommandStack().execute(command);
                    } catch (Exception e) {
                        command.undo();
                        throw new InvalidConnectionException();
                    }

                } finally {
                    if (isTransactionStarted) {
                        MireMexWorkspace.getWorkspace().endTransaction();
                    }
                }
            } catch (Exception e) {
                // Catches both the InvalidConnectionException above and any failure from acquiring
                // or ending the transaction, so connect rethrows it on the caller's thread.
                exc.set(e);
            }
        });
        if (exc.get() != null) {
            throw exc.get();
        }
    }

    /**
     * Only a polyline connection with at least one point is checked; otherwise any connectable
     * target is allowed. For a non-polyline target, the absolute end point, meaning the connection
     * origin plus the first or last point, must lie within getEpsilon of the target's position.
     * Example: a connection at (100,50) whose last point is (20,0) ends at (120,50), and a point
     * node of radius 5 at (121,50) gives epsilon 6, so a difference of 1 passes.
     */
    @SneakyThrows
    private void checkConnectionAllowed(OMAbstractModelElement element, OMAbstractModelElement otherElement, boolean source) {
        if (!(element instanceof IPolylineModel model)) {
            return;
        }
        if (model.getPointList().size() == 0) {
            return;
        }
        if (!(otherElement instanceof IPolylineModel otherModel)) {
            OMPoint connectionPoint = getConnectionPoint(model, source);
            double otherX = ((OMAbstractGraphicalElement) model).getX();
            double otherY = ((OMAbstractGraphicalElement) model).getY();
            double x = ((OMAbstractGraphicalElement) otherElement).getX();
            double y = ((OMAbstractGraphicalElement) otherElement).getY();
            // For an element placed by offset, its position is taken as the point at that offset
            // along the connection's own segments, shifted by the connection's origin, instead of
            // the element's X and Y.
            if (otherElement instanceof IOffset lm) {
                ISegmentModel segmentModel = getSegmentModel(model, false);
                PrecisionPoint ppoint = new PrecisionPoint();
                RoadPointUtilities.computeOffsetPoint(segmentModel, ppoint, ((IOffset) otherElement).getOffset());
                ppoint.translate(otherX, otherY);
                x = ppoint.x;
                y = ppoint.y;
            }
            double epsilon = getEpsilon(otherElement);
            if (Math.abs(connectionPoint.preciseX() + otherX - x) > epsilon || Math.abs(connectionPoint.preciseY() + otherY - y) > epsilon) {
                throw new InvalidConnectionException();
            }
            return;
        }
        // A polyline target with no points cannot be measured, so the connection is allowed.
        if (otherModel.getPointList().size() == 0) {
            return;
        }
        // Rectangle and polygon nodes are tested against a segment model built with isRing true,
        // so the end point is compared with their outline segments.
        if (otherModel instanceof RectangleNode || otherModel instanceof PolygonNode) {
            OMPoint connectionPoint = getConnectionPoint(model, source);
            checkIntersects(element, otherElement, getSegmentModel(otherModel, true), connectionPoint);
            return;
        }
        // Any other polyline, such as a path or road, is tested against its plain segment model.
        checkIntersects(element, otherElement, getSegmentModel(otherModel, false), getConnectionPoint(model, source));
    }

    /**
     * Gives the tolerance used when matching an end point. A point node gives its radius plus 1,
     * so radius 5 gives 6. A non-polyline connectable graphic gives the larger side of its bounds,
     * at least 1, so a 40 by 10 box gives 40. Anything else gives 1.
     */
    private double getEpsilon(OMAbstractModelElement element) {
        if (element instanceof OMPointNode pn) {
            return pn.getRadius() + 1;
        }
        if (element instanceof IConnectable && !(element instanceof IPolylineModel)) {
            if (element instanceof OMAbstractGraphicalElement figure) {
                PrecisionRectangle bounds = new PrecisionRectangle();
                ConnectionHelper.getBoundsOf(bounds, figure);
                return Math.max(1, Math.max(bounds.width, bounds.height));
            }
        }
        return 1;
    }

    /**
     * Moves the end point into the other element's coordinates: connection origin plus point minus
     * the other element's origin. A connection at (10,10) with end point (30,0) is at (40,10) in
     * absolute terms, and against another element at (0,5) it becomes (40,5). The tolerance comes
     * from the connection itself, which is 1 for a polyline unless it is also a point node.
     */
    @SneakyThrows
    private void checkIntersects(OMAbstractModelElement element, OMAbstractModelElement otherElement, ISegmentModel segmentModel, OMPoint point) {
        if (!RoadSegmentUtilities.isWithinSegments(
                segmentModel.getSegments(),
                ((OMAbstractGraphicalElement) element).getX() + point.preciseX() - ((OMAbstractGraphicalElement) otherElement).getX(),
                ((OMAbstractGraphicalElement) element).getY() + point.preciseY() - ((OMAbstractGraphicalElement) otherElement).getY(),
                getEpsilon(element)
        )) {
            throw new InvalidConnectionException();
        }
    }

    /**
     * The first point is the source end and the last point the target end; callers have already
     * ruled out an empty point list.
     */
    private OMPoint getConnectionPoint(IPolylineModel model, boolean source) {
        if (source) {
            return model.getPointList().get(0);
        }
        return model.getPointList().get(model.getPointList().size() - 1);
    }

    /**
     * Copies the points into a GPointList, repeating each point three times when isRing is set,
     * and converts it into control points for a SegmentModelImpl built with an empty first list.
     * The cast requires toControlPointList to return a GPointList subtype.
     */
    private ISegmentModel getSegmentModel(IPolylineModel model, boolean isRing) {
        OMPointList<?> pointLine = model.getPointList();
        GPointList p = new GPointList();
        for (OMPoint point : pointLine) {
            p.addPoint(point);
            if (isRing) {
                p.addPoint(point);
                p.addPoint(point);
            }
        }
        GPointList3D p3d = ModelUtilities.toControlPointList(p, false);

        SegmentModelImpl result = new SegmentModelImpl();
        result.updateSegmets(new GPointList(), (GPointList) p3d);
        return result;
    }

    /**
     * Resolves the wrapper by walking its parent chain and returns an unmodifiable list of wrapped
     * children; an element that is not an IContainer fails with ClassCastException.
     */
    public Collection<PythonOMElementWrapper> getChildren(PythonOMElementWrapper element) {
        return ((IContainer) getElement(element)).getChildren().stream().map(wrapper::wrap).toList();
    }

    /**
     * Expects the wrapper to resolve to an active object class and returns its graphical children,
     * wrapped.
     */
    public Collection<PythonOMElementWrapper> getAnimationElements(PythonOMElementWrapper element) {
        OMActiveObjectClass activeObjectClass = (OMActiveObjectClass) wrapper.unwrapTypedElement(element);
        return activeObjectClass.getGraphicalChildren().stream().map(wrapper::wrap).collect(Collectors.toList());
    }

    /**
     * Resolves a wrapper recursively through its parents. When the parent is the workspace
     * context, the element is looked up among the workspace's models. When the resolved parent is
     * a model, it is looked up among that model's active object classes. Otherwise it is looked up
     * by name inside the parent. An element under an active object class therefore resolves
     * through the model level and the workspace level.
     */
    public OMAbstractModelElement getElement(PythonOMElementWrapper elem) {
        if (WorkspaceContext.class.getSimpleName().equals(elem.parent().typeName())) {
            return wrapper.getElement(elem, workspace.getContext().getModels());
        }
        OMAbstractModelElement parent = getElement(elem.parent());
        if (parent instanceof OMModel m) {
            return wrapper.getElement(elem, m.getActiveObjectClasses());
        }
        return wrapper.getElement(parent, elem.name());
    }

    /**
     * Delegates to Wrapper, which produces a wrapper for the element's current state.
     */
    public PythonOMElementWrapper refreshElement(PythonOMElementWrapper elem) {
        return wrapper.refreshElement(elem);
    }

    /**
     * Delegates path lookup relative to a parent wrapper to Wrapper.
     */
    public PythonOMElementWrapper getElement(PythonOMElementWrapper parentElem, String path) {
        return wrapper.getElement(parentElem, path);
    }

    /**
     * A parent is valid only if it is a container, it accepts the element as a child, it matches
     * any type required by specialDroppedElements, and, for an attractor, it is a rectangle or
     * polygon node. These checks are applied in that order.
     */
    private boolean isValidParent(OMAbstractModelElement element, OMAbstractModelElement parent) {
        if (!(parent instanceof IContainer parentC)) {
            return false;
        }
        if (!parentC.acceptAsChild(element)) {
            return false;
        }
        Class<?> cl = specialDroppedElements.get(element.getClass());
        if (cl != null && !cl.isAssignableFrom(parent.getClass())) {
            return false;
        }
        if (element instanceof OMAttractor && !(parentC instanceof RectangleNode) && !(parentC instanceof PolygonNode)) {
            return false;
        }
        return true;
    }

    /**
     * Creates the element on the display thread from the class named "OM" plus the type and
     * validates the parent before executing the drop. An invalid parent or unknown class throws
     * before the DropCommand runs. The element's parent is set before the drop, and the first new
     * element is returned.
     */
    @SneakyThrows
    private OMAbstractModelElement createElement(OMAbstractContainerElement container, OMAbstractModelElement parent, String type) {
        AtomicReference<OMAbstractModelElement> result = new AtomicReference<>();
        AtomicReference<Exception> exc = new AtomicReference<>();
        PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
            try {
                Class<?> cl = OM8.getBySimpleName("OM" + type);
                if (cl == null) {
                    throw new UnsupportedOperationException();
                }
                List<OMAbstractModelElement> newElements = List.of(OM8.newAME(cl.asSubclass(OMAbstractModelElement.class), container));
                for (OMAbstractModelElement element : newElements) {
                    if (!isValidParent(element, parent)) {
                        throw new UnsupportedOperationException();
                    }
                    // A new attractor starts at its parent node's X and Y position.
                    if (element instanceof OMAttractor attractor && parent instanceof OMAbstractGraphicalElement element1) {
                        attractor.setX(element1.getX());
                        attractor.setY(element1.getY());
                    }
                    // A new overhead crane bridge gets a parking position computed from the
                    // crane's existing bridges plus this one, converted with ScaleUtilities into
                    // meters relative to the crane.
                    if (element instanceof OMOverheadCraneBridge bridge && parent instanceof OMOverheadCrane crane) {
                        ArrayList<OMOverheadCraneBridge> bridges = new ArrayList<>(crane.getBridges());
                        bridges.add(bridge);
                        bridge.setParkingPosition(ScaleUtilities.toUnits(MaterialUtilities.getValidBridgeLocation(crane, bridges, crane.getNumberOfBridges(), 0.0), crane, LengthUnits.METER));
                    }

                    element.setParent(parent);
                }
                // A null editor command is passed, unlike in connect and disconnect, so the drop
                // uses no editor-built command.
                DropCommand command = new DropCommand(container, newElements, null, true);
                MireMexWorkspace.getCommandStack().execute(command);
                result.set(newElements.get(0));
            } catch (Exception e) {
                exc.set(e);
            }
        });
        if (exc.get() != null) {
            throw exc.get();
        }
        return result.get();
    }
}
