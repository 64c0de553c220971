/*
 * An interactive editor tool for drawing a polyline markup element point by point with the mouse.
 * A creation starts either on the first left press or through startFrom. Either way startCreation
 * builds the model element and its editable, and starts a PropertyChangeCommand that listens to
 * the model. It then builds a PathCreateOperation and a feedback figure, all of which share the
 * location fields held here. mouseMove feeds cursor positions or a dragged tangent point into the
 * operation, mouseUp adds points, and a double click, Enter or reaching a connected target calls
 * finish. finish validates the result and runs a CreateCommand carrying extra merge, split or
 * storage-connection commands.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.edit.PathEditor;
import com.miremex.graphicaleditor.edit.RoadEditor;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.operations.PathCreateOperation;
import com.miremex.graphicaleditor.operations.PathwayCreateOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.MergePathCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXYZ;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.ConnectionGeometry;
import com.miremex.ui.StorageConnections;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class PathCreationTool extends AbstractCreationTool {

    /**
     * A merge command whose incoming path is not known when it is built: it passes null to the
     * base constructor and takes the path from the CreateCommand. It can only do its work after
     * that command has produced its instance.
     */
    class CreatedPathMergeCommand<T extends OMAbstractGraphicalElement & IPolylineModel & IConnection & ISegmentModel> extends MergePathCommand<T> {
        private CreateCommand createCommand;

        public CreatedPathMergeCommand(CreateCommand createCommand, T element, boolean outPath, boolean onEnd) {
            super(null, element, outPath, onEnd);
            this.createCommand = createCommand;
        }

        /**
         * Fills inPath from the create command before the base class reads its initial values, so
         * the merge works on the element that was actually created rather than on null.
         */
        @Override
        protected void setInitialValues() {
            inPath = (T) createCommand.getCreatedInstance();
            super.setInitialValues();
        }
    }

    /** Element that was created in the factory and associated with this editable */
    protected OMAbstractModelElement element;
    /**
     * Template element passed to startFrom. finish copies its properties onto the new element, a
     * RoadJunction here becomes the parent of a new lane connector, and an IConnectable here has
     * the start point snapped onto it.
     */
    protected OMAbstractModelElement setupElement;
    /**
     * Editable wrapper around element; it is null until the first startCreation, and mouseMove and
     * mouseUp do nothing while it is null.
     */
    protected IEditable editable;
    /**
     * Feedback figure added to the Feedback Layer by createFeedback and removed in deactivate.
     */
    protected IFeedback feedback;
    /**
     * Operation that places the polyline points; it is created in startCreation and receives every
     * location update.
     */
    protected PathCreateOperation operation;

    /** Handles for path connections */
    protected ConnectionHandle sourceHandle;
    /**
     * Handle for end 1 of a Connection editable; it is created only for Connection editables, like
     * the source handle at end 0.
     */
    protected ConnectionHandle targetHandle;
    /**
     * Listens to the editable's model from startCreation until finish, so that every change made
     * during drawing is recorded and then handed to the CreateCommand.
     */
    protected PropertyChangeCommand command;

    /**
     * Current cursor position in model coordinates, already snapped.
     */
    protected PrecisionPoint location = new PrecisionPoint();
    /**
     * Cursor position mirrored through the press point while dragging; it becomes the operation's
     * tangent point.
     */
    protected PrecisionPoint tangentLocation = new PrecisionPoint();
    /**
     * First point of the element; startCreation may snap it to the grid or onto the setup element.
     */
    protected PrecisionPoint startLocation = new PrecisionPoint();
    /**
     * Last point added by mouseUp; a release within 2 units of it adds no point. keyDown moves it
     * to Integer.MAX_VALUE so that the next click always adds a point.
     */
    protected PrecisionPoint lastAddedPoint = new PrecisionPoint();

    private Class<? extends OMAbstractModelElement> elementClass;
    private ElementFactory elementFactory;

    /**
     * True between a left press and its release while an element is being drawn.
     */
    private boolean pressed = false;
    /**
     * Bit set made of DRAG_STARTED and DRAG_BEYOND_THRESHOLD; mouseUp clears it to 0.
     */
    private int dragFlags = 0;
    private static final int DRAG_STARTED = 1;
    private static final int DRAG_BEYOND_THRESHOLD = 2;

    /**
     * Handles right-button panning when CONTEXT_MENU_TYPE is set.
     */
    private PanningTool panningTool;

    /**
     * Snapped model position of the last left press; drags measure from it and mirror around it.
     */
    private PrecisionPoint pressLocation;
    private DraggingTangentFigure tangentFigure;

    /**
     * Set by startFrom so that the next snap keeps the given point as it is; startCreation's own
     * snap of startLocation consumes the flag at once.
     */
    private boolean skipNextSnap = false;
    /**
     * After startFrom, the release that ends the initiating gesture is counted as a mouse-up but
     * adds no point.
     */
    private boolean awaitingFirstMouseUp = false;

    /**
     * Figure for showing path's dragging
     */
    public class DraggingTangentFigure extends Figure {

        /**
         * start, end and tangent are in viewer (zoom-scaled) coordinates when set from a drag.
         */
        Point start = new Point();
        Point end = new Point();
        Point tangent = new Point();

        /**
         * Dash pattern of the tangent line
         */
        private int[] dashPattern = {3, 3};

        /**
         * Sets tangent to end mirrored through start. For example, start (10,10) and end (30,20)
         * give a difference of (-20,-10) and tangent (-10,0). The bounds then span x -10..30 and y
         * 0..20 (41 by 21 pixels) and are grown by 15 on every side, which also covers the
         * 3-pixel-radius end markers.
         */
        public void setPoints(Point start, Point end) {
            this.start.setLocation(start);
            this.end.setLocation(end);
            this.tangent.setLocation(start);
            this.tangent.translate(this.start.getDifference(this.end));
            bounds.x = Math.min(tangent.x, this.end.x);
            bounds.y = Math.min(tangent.y, this.end.y);
            bounds.width = Math.abs(tangent.x - this.end.x) + 1;
            bounds.height = Math.abs(tangent.y - this.end.y) + 1;
            bounds.expand(15, 15);
        }

        /**
         * Paints nothing when start and end coincide, which is how plain cursor moves hide the
         * figure. Otherwise it draws a dashed line from tangent through start to end with a small
         * filled circle at each end, and resets the dash style afterwards.
         */
        @Override
        protected void paintFigure(Graphics g) {
            if (start.getDistance(end) > 0) {
                g.setForegroundColor(ColorConstants.blue);
                g.setBackgroundColor(ColorConstants.white);
                g.setLineStyle(Graphics.LINE_CUSTOM);
                g.setLineDash(dashPattern);
                g.drawLine(tangent, end);
                Utilities.dropLineStyle(g);
                g.setLineStyle(Graphics.LINE_SOLID);
                int r = 3;
                g.fillOval(tangent.x - r, tangent.y - r, 2 * r, 2 * r);
                g.drawOval(tangent.x - r, tangent.y - r, 2 * r, 2 * r);
                g.fillOval(end.x - r, end.y - r, 2 * r, 2 * r);
                g.drawOval(end.x - r, end.y - r, 2 * r, 2 * r);
            }
        }
    }

    /**
     * Creates new tool for specified element class
     *
     * @param elementClass
     */
    public PathCreationTool(Class<? extends OMAbstractModelElement> elementClass) {
        // Panning is delegated to a separate tool that receives this tool as its owner.
        this.elementClass = elementClass;
        this.panningTool = new PanningTool(this);
    }

    /**
     * Global key bindings are switched off while the tool is active and switched back on in
     * deactivate, so DEL, Backspace, Ctrl+Z and Enter reach keyDown. A fresh tangent figure is
     * added each time the tool is activated.
     */
    @Override
    public void activate(ToolManager toolManager) {
        super.activate(toolManager);
        ActionUtilities.setKeyBindigsEnabled(false);
        tangentFigure = new DraggingTangentFigure();
        getViewer().getFeedbackLayer().add(tangentFigure);
    }

    /**
     * Starts a creation at pnt with setupElement as template, without waiting for a press. Both
     * location and startLocation take the point, and the two flags stop it from being snapped away
     * and stop the pending release from adding a point.
     */
    public void startFrom(Point pnt, OMAbstractModelElement setupElement) {
        this.setupElement = setupElement;
        location.x = pnt.x;
        location.y = pnt.y;
        startLocation.x = pnt.x;
        startLocation.y = pnt.y;
        skipNextSnap = true;
        awaitingFirstMouseUp = true;
        startCreation();
        getViewer().getLayer("Feedback Layer").repaint();
    }

    /**
     * Feedback, both handles and the tangent figure are taken off their layers. The handles are
     * removed only inside the feedback branch.
     */
    @Override
    public void deactivate() {
        ActionUtilities.setKeyBindigsEnabled(true);
        // Remove feedback and handles
        if (feedback != null) {
            getViewer().getLayer("Feedback Layer").remove(feedback);
            feedback = null;
            if (sourceHandle != null) {
                getViewer().getLayer("Feedback Layer").remove(sourceHandle);
            }
            if (targetHandle != null) {
                getViewer().getLayer("Feedback Layer").remove(targetHandle);
            }
        }
        if (tangentFigure != null) {
            getViewer().getFeedbackLayer().remove(tangentFigure);
            tangentFigure = null;
        }
        super.deactivate();
    }

    /**
     * Right presses only record the press point for panning. Other buttons, while the tool is
     * active, snap the press and store it as pressLocation. The first press of a creation, seen as
     * editable still being null, also becomes the start point and starts the creation.
     */
    @Override
    public boolean mouseDown(MouseEvent me) {
        if (me.button == 3) {
            if (CONTEXT_MENU_TYPE) {
                panningTool.rememberPressPoint(me);
            }
        } else if (isActivated()) {
            pressed = true;
            location.setLocation(me.x, me.y);
            translateEventToModel(location);
            snap(location);
            pressLocation = new PrecisionPoint(location);
            if (editable == null) {
                // First point
                startLocation.setLocation(location);
                startCreation();
            }
            getViewer().getLayer("Feedback Layer").repaint();
            return true;
        }
        return super.mouseDown(me);
    }

    /**
     * Runs the viewer's snap manager unless skipNextSnap is set. Walls are then also snapped by
     * the wall editable, against the walls that createEditable collected from the level.
     */
    protected void snap(PrecisionPoint location) {
        if (skipNextSnap) {
            skipNextSnap = false; // only the first snap must be skipped
        } else {
            getViewer().getSnapManager().snap(location);
        }
        if (editable instanceof EditableWall) {
            ((EditableWall) editable).snap(location);
        }
    }

    /**
     * Panning gets the first chance at the move and consumes it when it starts. Otherwise, during
     * a creation, the snapped cursor either drives a drag that shapes a tangent or moves the free
     * end of the element.
     */
    @Override
    public boolean mouseMove(MouseEvent me) {
        if (CONTEXT_MENU_TYPE) {
            if (panningTool.tryStartPanning(me)) {
                return true;
            }
        }
        if (isActivated()) {
            if (editable != null) {
                location.setLocation(me.x, me.y);
                translateEventToModel(location);
                snap(location);
                // Dragging is possible only after at least one mouse-up has been counted, except
                // for pathways and queue serpentines, which can be dragged from the first press.
                boolean dragSupported = operation.getMouseUpsCount() > 0 ||
                        editable instanceof EditablePathway ||
                        editable instanceof EditableQueueSerpentine;
                if (pressed && dragSupported) {
                    // Dragging
                    dragFlags |= DRAG_STARTED;
                    // 35 screen pixels converted to model units; at zoom 2 the threshold is 17.5.
                    double threshold = 35.0 / getViewer().getZoomManager().getZoom();
                    // Once this bit is set it stays set until mouseUp, so moving back near the
                    // press point still counts as a tangent drag.
                    if (pressLocation.getDistance(location) > threshold) {
                        // Tangent point away from press point
                        dragFlags |= DRAG_BEYOND_THRESHOLD;
                    }
                    // Mirrors the cursor through the press point. For example, press (100,100) and
                    // cursor (120,90) give a tangent of (80,110).
                    tangentLocation.setLocation(pressLocation);
                    tangentLocation.translate(pressLocation.getDifference(location));
                    if ((dragFlags & DRAG_BEYOND_THRESHOLD) != 0) {
                        // Drag distance is far enough
                        operation.setDragging(true);
                        operation.setTangentPoint(tangentLocation);
                        // During a drag the point being placed stays at the press point, and only
                        // the tangent follows the cursor.
                        operation.setLocation(pressLocation);
                        operation.update();
                    }
                    double scale = getViewer().getZoomManager().getZoom();
                    // The figure lives in viewer coordinates, so both model points are scaled by
                    // the zoom.
                    tangentFigure.setPoints(pressLocation.getScaled(scale), location.getScaled(scale));
                } else {
                    // Usual moving
                    operation.setLocation(location);
                    // Equal points hide the tangent figure, since it paints nothing at zero
                    // length.
                    tangentFigure.setPoints(location, location);
                    operation.update();
                }
                // Validation is on only for Connection editables; the feedback is marked wrong
                // while the operation reports the current shape as invalid.
                if (operation.isValidation()) {
                    ((AbstractFeedback) feedback).setOperationIsWrong(!operation.isValid());
                }
                getViewer().getFeedbackLayer().repaint();
            }
        }
        return super.mouseMove(me);
    }

    /**
     * The clicks of a double click have already added a point through mouseUp. That extra point is
     * dropped, and operations that cannot remove points throw UnsupportedOperationException, which
     * is ignored. The operation is then committed and the element created.
     */
    @Override
    public boolean mouseDoubleClick(MouseEvent me) {
        try {
            // to remove the extra point
            operation.removePolylinePoint();
        } catch (UnsupportedOperationException e) {
        }
        operation.commit();
        finish();
        return true;
    }

    /**
     * Left and middle releases place points. A release closer than 2 units to lastAddedPoint adds
     * no point but is still counted.
     */
    @Override
    public boolean mouseUp(MouseEvent me) {
        if (isActivated() && me.button != 3) {
            if (editable != null) {
                // Consumes the release that belongs to the startFrom gesture.
                if (awaitingFirstMouseUp) {
                    awaitingFirstMouseUp = false;
                    operation.incMouseUps();
                    return super.mouseUp(me);
                }
                location.setLocation(me.x, me.y);
                translateEventToModel(location);
                snap(location);
                if (location.getDistance(lastAddedPoint) > 2) {
                    // A connection already attached to a target ends the creation here instead of
                    // getting another point.
                    if (editable instanceof Connection && ((Connection) editable).isTargetConnected()) {
                        finish();
                    } else {
                        operation.addPolylinePoint();
                        lastAddedPoint.setLocation(location);
                        // On the very first added point the count is raised twice, once here and
                        // once below, so it goes from 0 to 2.
                        if (operation.getMouseUpsCount() == 0) {
                            operation.incMouseUps();
                        }
                    }
                }
                operation.incMouseUps();
                // Every release ends the drag state, so the next press starts with no tangent.
                pressed = false;
                dragFlags = 0;
                operation.setDragging(false);
            }
        }
        return super.mouseUp(me);
    }

    /**
     * mainCommand must implement IHasExtraCommand, since it is cast without a check. Paths get
     * merge, split and storage commands, while roads and conveyors let their editors add commands.
     * createdElement may be null; finish passes null.
     */
    protected void createAdditionalCommands(AbstractCommand mainCommand, OMAbstractModelElement createdElement) {
        IHasExtraCommand command = (IHasExtraCommand) mainCommand;
        OMAbstractContainerElement container = getViewer().getContainerElement();
        if (editable instanceof EditablePath) {
            addPathConnectionCommands(mainCommand, createdElement, (EditablePath) editable);
        }
        if (editable instanceof EditableRoad) {
            RoadEditor.createAdditionalCommands(command, container, (EditableRoad) editable);
        }
        if (editable instanceof EditableConveyor) {
            PathEditor.createAdditionalCommands(command, container, (EditableConveyor) editable);
        }
    }

    /**
     * Handles each end of the new path, source first and then target, that is connected to an
     * existing Path. Two bidirectional paths meeting at the first or last point of the existing
     * path are merged; any other connection splits the existing path. For a CreateCommand the
     * merge uses CreatedPathMergeCommand, because the new instance exists only once that command
     * runs; otherwise it merges with the editable's origin. Afterwards, storages on the current
     * level that are still missing a path link may be attached to the new path.
     */
    private <T extends OMAbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints> void addPathConnectionCommands(
            AbstractCommand mainCommand, OMAbstractModelElement createdElement, EditablePath editablePath) {
        IHasExtraCommand command = (IHasExtraCommand) mainCommand;
        // Stays null when mainCommand is not a CreateCommand, and is then passed to
        // SplitPathCommand as null.
        CreateCommand createCommand = null;
        if (mainCommand instanceof CreateCommand) {
            createCommand = (CreateCommand) mainCommand;
        }
        OMAbstractContainerElement container = getViewer().getContainerElement();
        // One scratch point, reused for the source and target lookups.
        PrecisionPoint p = new PrecisionPoint();
        if (editablePath.getSource() instanceof Path) {
            Path path = (Path) editablePath.getSource();
            boolean sameLocation = editablePath.getOrigin().isBidirectional() && path.isBidirectional();
            // Index of the last point when the list size is divided by 3; a list of size 12 gives
            // endIndex 3.
            int endIndex = path.getPointList().size() / 3 - 1;
            // Find the index of the connection point on the source path
            p.setLocation(editablePath.getSourcePoint());
            // Converts the connection point into a point index on the existing path, so that it
            // can be compared with 0 and endIndex.
            int pi = RoadPointUtilities.getPointIndex((IPolylineModel) path, p);
            if (sameLocation && (pi == 0 || pi == endIndex)) {
                // Merge two sequential paths
                if (mainCommand instanceof CreateCommand) {
                    // CreatedPathMergeCommand takes the path created by the create command
                    if (pi == 0) {
                        // Arguments: true marks the existing path as the outgoing side of the new
                        // path's source, and false marks a connection at its first point.
                        command.addExtraCommand(new CreatedPathMergeCommand<>(createCommand, path, true, false));
                    } else if (pi == endIndex) {
                        command.addExtraCommand(new CreatedPathMergeCommand<>(createCommand, path, true, true));
                    }
                } else {
                    if (pi == 0) {
                        command.addExtraCommand(new MergePathCommand(editablePath.getOrigin(), path, true, false));
                    } else if (pi == endIndex) {
                        command.addExtraCommand(new MergePathCommand(editablePath.getOrigin(), path, true, true));
                    }
                }
            } else { // Split the path into two parts and connect one of the parts to created path
                // A connection between the ends of the existing path, or one with a unidirectional
                // path, splits the existing path at the source connection.
                command.addExtraCommand(
                        new SplitPathCommand<>(container, editablePath, ConnectionGeometry.ConnectionEnd.SOURCE, createCommand));
            }
        }
        if (editablePath.getTarget() instanceof Path) {
            Path path = (Path) editablePath.getTarget();
            boolean sameLocation = editablePath.getOrigin().isBidirectional() && path.isBidirectional();
            int endIndex = path.getPointList().size() / 3 - 1;
            p.setLocation(editablePath.getTargetPoint());
            int pi = RoadPointUtilities.getPointIndex((IPolylineModel) path, p);
            if (sameLocation && (pi == 0 || pi == endIndex)) {
                // Merge two sequential paths
                if (mainCommand instanceof CreateCommand) {
                    // CreatedPathMergeCommand takes the path created by the create command
                    if (pi == 0) {
                        // false marks the existing path as being on the target side, and the last
                        // flag tells whether the connection lies on its last point.
                        command.addExtraCommand(new CreatedPathMergeCommand<>(createCommand, path, false, false));
                    } else if (pi == endIndex) {
                        command.addExtraCommand(new CreatedPathMergeCommand<>(createCommand, path, false, true));
                    }
                } else {
                    if (pi == 0) {
                        command.addExtraCommand(new MergePathCommand(editablePath.getOrigin(), path, false, false));
                    } else if (pi == endIndex) {
                        command.addExtraCommand(new MergePathCommand(editablePath.getOrigin(), path, false, true));
                    }
                }
            } else { // Split the path into two parts and connect one of the parts to created path
                command.addExtraCommand(
                        new SplitPathCommand<>(container, editablePath, ConnectionGeometry.ConnectionEnd.TARGET, createCommand));
            }
        }
        // Storage links are considered only for path models drawn inside an active object class.
        if (ModelUtilities.isPath(editablePath.getModel()) && container instanceof OMActiveObjectClass) {
            OMActiveObjectClass aoc = (OMActiveObjectClass) container;
            // Gathers every storage on the container's current level.
            List<OMStorage> storages = (List<OMStorage>) (List) ObjModelUtils.findElements(aoc.getCurrentLevel(), OMStorage.class);
            for (OMStorage st : storages) {
                // A storage takes a target path only while it has none, and a source path only if
                // it is of the twoAisles type and has none yet.
                boolean newConnectionTarget = st.getTarget() == null;
                boolean newConnectionSource =
                        st.getType() == StorageTypeEnum.twoAisles && st.getSource() == null;
                if (newConnectionTarget &&
                        StorageConnections.isConnected(editablePath.getModel(), st, true)) {
                    // Change storage TargetPath automatically if possible
                    command.addExtraCommand(new PropertyCommand(container, st, "Connection Target", null) {
                        @Override
                        public void execute() {
                            if (mainCommand instanceof CreateCommand) {
                                setValue(((CreateCommand) mainCommand).getCreatedInstance());
                            } else {
                                setValue(createdElement);
                            }
                        }
                    });
                }
                if (newConnectionSource &&
                        StorageConnections.isConnected(editablePath.getModel(), st, false)) {
                    // Change storage SourcePath automatically if possible as well
                    command.addExtraCommand(new PropertyCommand(container, st, "Connection Source", null) {
                        @Override
                        public void execute() {
                            if (mainCommand instanceof CreateCommand) {
                                setValue(((CreateCommand) mainCommand).getCreatedInstance());
                            } else {
                                setValue(createdElement);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Property copies and the Z copy happen before stopListen, so they fall inside the recorded
     * change command. A valid result is created through the undo stack, selected, and the tool
     * then returns to the default tool. An invalid result clears the selection and simply returns
     * to the default tool.
     */
    protected void finish() {
        // Copy some properties from the selected object to the new one
        if (setupElement != null) {
            copyProperties(setupElement, element);
        }
        // A connection attached only at its target takes its Z from that target.
        if (element instanceof IConnection
                && ((IConnection) element).getSource() == null
                && ((IConnection) element).getTarget() != null) {
            copyZCoordinate((OMAbstractModelElement) ((IConnection) element).getTarget(), element);
        }
        command.stopListen();
        command.setElement(null);

        if (isValid()) {
            CreateCommand createCommand = new CreateCommand(getViewer().getContainerElement(),
                    editable.getModel(), command);
            if (elementFactory != null) {
                createCommand.setElementFactory(elementFactory);
            }
            createAdditionalCommands(createCommand, null);
            // The required scale type is worked out before the create command runs, and is applied
            // to the active object class only after creation succeeds.
            ConvertGISSpaceToContinuousAction.MarkupType scaleType =
                    ScaleProcessor.getRequiredScaleType(getViewer().getContainerElement(), element);
            createCommand.executeInStack(UiStrings.CREATE_LABEL_PREFIX
                    + element.getObjectTypeName());
            getViewer().setCursor(MireMexCursors.GE_NORMAL);
            getToolManager().setDefaultTool();
            getViewer().setSelectionToElement(createCommand.getCreatedInstance(), true);
            getViewer().repaint(false);
            if (scaleType != null
                    && getViewer().getContainerElement() instanceof OMActiveObjectClass) {
                ScaleProcessor.changeAOCScaleIfNeeded(
                        (OMActiveObjectClass) getViewer().getContainerElement(), scaleType);
            }
        } else {
            getViewer().setSelectionEmpty(true);
            getToolManager().setDefaultTool();
        }
    }

    /**
     * Line color and material are copied between line-material elements, except when the target is
     * a conveyor and the source is not. Path settings are copied only between paths, wall height
     * and width from any wall kind onto a Wall, and width only between conveyors.
     */
    private void copyProperties(OMAbstractModelElement source, OMAbstractModelElement target) {
        if (target instanceof ILineMaterialEnabled && source instanceof ILineMaterialEnabled) {
            boolean targetIsNotConveyor = target instanceof OMConveyor && !(source instanceof OMConveyor);
            if (!targetIsNotConveyor) {
                ((ILineMaterialEnabled) target).setLineColor(((ILineMaterialEnabled) source).getLineColor());
                ((ILineMaterialEnabled) target).setLineMaterial(((ILineMaterialEnabled) source).getLineMaterial());
            }
        }
        if (target instanceof OMAbstractAnimationLayerElement && source instanceof OMAbstractAnimationLayerElement) {
            ((OMAbstractAnimationLayerElement) target).setDrawMode(((OMAbstractAnimationLayerElement) source).getDrawMode());
        }

        // Set Z-coordinate before Path Type
        copyZCoordinate(source, target);

        if (target instanceof Path && source instanceof Path) {
            ((Path) target).setPathType(((Path) source).getPathType());
            ((Path) target).setLineWidth(((Path) source).getLineWidth());
            ((Path) target).setWidth(((Path) source).getWidth());
            ((Path) target).setBidirectional(((Path) source).isBidirectional());
        }
        if (target instanceof Wall && source instanceof OMAbstractWall) {
            ((Wall) target).setZHeight(((OMAbstractWall) source).getZHeight());
            ((Wall) target).setLineWidth(((OMAbstractWall) source).getLineWidth());
        }
        if (target instanceof OMConveyor && source instanceof OMConveyor) {
            ((OMConveyor) target).setWidth(((OMConveyor) source).getWidth());
        }
    }

    /**
     * When the source is an IOffset, the Z is read from its parent instead. Nothing is copied
     * unless both ends implement IXYZ.
     */
    private void copyZCoordinate(OMAbstractModelElement source, OMAbstractModelElement target) {
        if (source instanceof IOffset) {
            source = source.getParent();
        }
        if (target instanceof IXYZ && source instanceof IXYZ) {
            ((IXYZ) target).setZ(((IXYZ) source).getZ());
        }
    }

    /**
     * The result is false when the point list has size 6 and its points 0 and 3 are equal. It is
     * also false when validation is on and the operation reports the shape as invalid.
     */
    protected boolean isValid() {
        boolean notSamePoints = false;
        PointList p = ((IPointable) editable).getPoints();
        if (p.size() == 6) {
            notSamePoints = p.getPoint(0).equals(p.getPoint(3));
        }
        boolean w = (!operation.isValidation() || operation.isValid());
        return !notSamePoints && w;
    }

    /**
     * Initializes and starts edit operation
     */
    private void startCreation() {
        // Order matters here. The element and editable must exist before the points are seeded and
        // before the command starts listening, and the start point is snapped before the operation
        // reads it. The feedback is built last because it is given the operation's class.
        getViewer().setCursor(MireMexCursors.GE_CROSS);
        getViewer().setSelectionEmpty(false);
        OMAbstractContainerElement container = getViewer()
                .getContainerElement();
        // A factory set through setElementFactory takes precedence over the default element
        // creator.
        if (elementFactory != null) {
            element = elementFactory.create(elementClass, container);
        } else {
            element = ElementCreator.createElement(elementClass, container);
        }

        createEditable();
        // Pointable editables are seeded with six placeholder 3D points along the x axis.
        if (editable instanceof IPointable) {
            ((IPointable) editable).omSetPoints((OMPointList) new GPointList3D(new double[]{
                    0, 0, 0,
                    15, 0, 0,
                    40, 0, 0,
                    50, 0, 0,
                    60, 0, 0,
                    70, 0, 0}));
        }
        command = new PropertyChangeCommand(container, editable.getModel());
        command.startListen();
        snap(startLocation);
        // When the template element can be connected to, the start point is moved onto it,
        // measured from segment 0.
        if (setupElement instanceof IConnectable && editable instanceof EditableConnectableSegments) {
            PrecisionPoint sp = ((EditableConnectableSegments) editable).snapPointOnElement(startLocation, 0, (IConnectable) setupElement);
            startLocation.setLocation(sp);
        }
        createOperation();
        operation.update();
        createFeedback();
        // A new object is used, so later changes to startLocation do not move lastAddedPoint.
        lastAddedPoint = new PrecisionPoint(startLocation);
    }

    /**
     * Creates the creation operation for the current editable
     */
    protected void createOperation() {
        // Pathways and queue serpentines use their own operation type, and only Connection
        // editables are validated.
        if (editable instanceof EditablePathway || editable instanceof EditableQueueSerpentine) {
            operation = new PathwayCreateOperation(editable);
        } else {
            operation = new PathCreateOperation(editable);
        }
        operation.setValidation(editable instanceof Connection);
        operation.setStartLocation(startLocation);
        operation.setLocation(location);
    }

    /**
     * Creates feedback
     */
    protected void createFeedback() {
        // Inserted at index 0, so it is painted beneath the other figures in the Feedback Layer,
        // such as the connection handles.
        feedback = FeedbackFactory.createFeedback(editable);
        getViewer().getLayer("Feedback Layer").add(feedback, 0);
        ((AbstractFeedback) feedback).setScale(getViewer().getZoomManager().getZoom());
        feedback.setOperationClass(operation.getClass(), false);
        getViewer().getLayer("Feedback Layer").repaint();
    }

    /**
     * Creates editable for currently selected element class
     */
    protected void createEditable() {
        // The origin is parented to the current container. A wall editable receives all walls of
        // its level for snapping. A lane connector started from a RoadJunction gets that junction
        // as its parent. A Connection gets source and target handles scaled to the current zoom.
        editable = EditableFactory.createEditable(element);
        if (editable instanceof IOriginable) {
            ((IOriginable) editable).getOrigin().setParent(getViewer().getContainerElement());
        }
        if (editable instanceof EditableWall) {
            EditableWall ew = (EditableWall) editable;
            ew.setWalls(ObjModelUtils.collectElements(ew.getOrigin().getLevel(), OMAbstractWall.class, OMLevel.class));
        }
        if (editable instanceof EditableLaneConnector && setupElement instanceof RoadJunction) {
            editable.getModel().setParent(setupElement);
        }
        if (editable instanceof Connection) {
            double scale = getViewer().getZoomManager().getZoom();
            sourceHandle = new ConnectionHandle((Connection) editable, 0);
            sourceHandle.setScale(scale);
            getViewer().getLayer("Feedback Layer").add(sourceHandle);
            targetHandle = new ConnectionHandle((Connection) editable, 1);
            targetHandle.setScale(scale);
            getViewer().getLayer("Feedback Layer").add(targetHandle);
        }
    }

    /**
     * ESC returns to the default tool. DEL, Backspace or Ctrl+Z remove the last point and reset
     * lastAddedPoint, so that clicking the same spot again adds it back. Enter finishes the
     * element. Each key is then passed on to the superclass as well.
     */
    @Override
    public boolean keyDown(KeyEvent ke) {
        if (ke.character == SWT.ESC) {
            getToolManager().setDefaultTool();
            return true;
        }
        if (operation != null && (ke.character == SWT.DEL || ke.character == SWT.BS
                || ke.keyCode == 'z' && (ke.stateMask & CTRL) != 0)) {
            operation.removePolylinePoint();
            operation.update();
            lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
            getViewer().getLayer("Feedback Layer").repaint();
        }
        if (ke.character == SWT.CR && operation != null) {
            finish();
        }
        return super.keyDown(ke);
    }

    /**
     * Focus loss is consumed without any action, so a creation in progress keeps its state.
     */
    @Override
    public boolean focusLost(FocusEvent fe) {
        return true;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_CROSS;
    }

    @Override
    public void setElementFactory(ElementFactory elementFactory) {
        this.elementFactory = elementFactory;
    }

    /**
     * The feedback and both handles are rescaled to the new zoom; the handles may exist even when
     * there is no feedback.
     */
    @Override
    public boolean zoomChanged(double newZoom) {
        if (feedback != null) {
            ((AbstractFeedback) feedback).setScale(newZoom);
            getViewer().getLayer("Feedback Layer").repaint();
        }
        if (sourceHandle != null) sourceHandle.setScale(newZoom);
        if (targetHandle != null) targetHandle.setScale(newZoom);
        return super.zoomChanged(newZoom);
    }
}
