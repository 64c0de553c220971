/*
 * Lets the user place attractors on attractable elements of an active object class and rotate each
 * one by dragging, then commits them all as one undoable command. activate builds a hit-test place
 * for each attractable element and a feedback for each attractor already present. A left press
 * inside a place creates a new attractor there, and the drag that follows sets its rotation while
 * a dashed tangent line tracks the snapped angle. New attractors live only in this tool's maps
 * until finish, which runs on a press that hits no element or on a double click, builds the create
 * commands and returns to the default tool. Delete, Backspace or Ctrl+Z drop the newest pending
 * attractor.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.edit.PlacesHelper;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.places.AttractorPlace;
import com.miremex.graphicaleditor.operations.CreateOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.ui.UiStrings;
import com.miremex.ui.UiNames;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.CommandLabels;
import com.miremex.util.EclipseGeometry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class AttractorCreationTool extends AbstractCreationTool {

    /**
     * Dashed blue line drawn on the feedback layer from the press point to the snapped drag point,
     * showing the rotation being set; mouseUp collapses it to zero length to hide it.
     */
    public class DraggingTangentFigure extends Figure {

        Point startPoint = new Point();
        Point endPoint = new Point();
        private int[] dashPattern;

        {
            dashPattern = new int[] { 3, 3 };
        }

        /**
         * Points are given in screen (zoomed) coordinates. Bounds are the box spanning both points
         * plus 15 px on each side, so the whole line falls inside the repaint area; for (10,20)
         * and (40,5) that gives x=10, y=5, width 31, height 16, expanded to x=-5, y=-10, width 61,
         * height 46.
         */
        public void setPoints(Point a, Point b) {
            startPoint.setLocation(a);
            endPoint.setLocation(b);
            bounds.x = Math.min(startPoint.x, endPoint.x);
            bounds.y = Math.min(startPoint.y, endPoint.y);
            bounds.width = Math.abs(startPoint.x - endPoint.x) + 1;
            bounds.height = Math.abs(startPoint.y - endPoint.y) + 1;
            bounds.expand(15, 15);
        }

        /**
         * mouseUp relies on the distance check: setting both points to the same location is how
         * the line is hidden.
         */
        @Override
        protected void paintFigure(Graphics graphics) {
            if (startPoint.getDistance(endPoint) > 0.1) { //don't draw when the distance is zero
                graphics.setForegroundColor(ColorConstants.blue);
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.setLineStyle(SWT.LINE_CUSTOM);
                graphics.setLineDash(dashPattern);
                graphics.drawLine(startPoint, endPoint);
            }
        }

    }

    private boolean dragging = false; //true while the left mouse button is held down

    private Cursor currentCursor;
    /**
     * Keys are the attractable elements; mouseDown tests a press against each place and uses the
     * matching key as the new attractor's parent.
     */
    private Map<OMAbstractGraphicalElement, AbstractFeedback> elementFeedbacks = new HashMap<OMAbstractGraphicalElement, AbstractFeedback>(); //places of the attractable elements in the viewer
    /**
     * Feedback for every shown attractor, both those already in the model (added in activate with
     * no operation) and new ones from mouseDown, in insertion order; mouseDown checks presses
     * against all of its keys.
     */
    private LinkedHashMap<OMAttractor, AbstractFeedback> attractorFeedbacks = new LinkedHashMap<OMAttractor, AbstractFeedback>();
    /**
     * Only attractors created by this tool, each mapped to the element it was placed on; finish
     * builds commands from these and getLastAttractor reads the newest from here, so attractors
     * already in the model are never rotated or removed.
     */
    private LinkedHashMap<OMAttractor, OMAbstractGraphicalElement> attractorParents = new LinkedHashMap<OMAttractor, OMAbstractGraphicalElement>();
    /**
     * Both points are kept in model coordinates; they are scaled by the zoom only for hit testing
     * and drawing.
     */
    private PrecisionPoint pressPoint = new PrecisionPoint();
    private PrecisionPoint mousePoint = new PrecisionPoint();
    private PanningTool panningTool;
    /**
     * Zoom taken in activate and updated by zoomChanged; used to scale pressPoint for hit testing
     * and to size feedbacks.
     */
    private double zoom;

    private PlacesHelper placesHelper;

    private DraggingTangentFigure tangentFigure;

    /**
     * Creates new instance
     */
    public AttractorCreationTool() {
        super();
    }

    /**
     * Creates new instance with panning support
     */
    public AttractorCreationTool(Class<? extends OMAbstractModelElement> clazz) {
        // The class argument is not used; this constructor differs from the no-argument one only
        // by creating the PanningTool that right presses and mouseMove use when CONTEXT_MENU_TYPE
        // is set.
        super();
        panningTool = new PanningTool(this);
    }

    @Override
    public void activate(ToolManager aToolManager) {
        super.activate(aToolManager);

        // deactivate turns key bindings back on, so these two calls must stay paired.
        ActionUtilities.setKeyBindigsEnabled(false);
        getViewer().setCursor(MireMexCursors.GE_CROSS);
        // generate a place for every attractable element
        placesHelper = new PlacesHelper() {

            @Override
            public void createPlaces(List<IFigure> places) {
                // Places are made only when the viewer shows an active object class; otherwise no
                // places or attractor feedbacks exist and every left press ends in finish.
                if (getViewer().getContainerElement() instanceof OMActiveObjectClass) {
                    for (IAttractable p : ToolUtilities.getAttractableElements((OMActiveObjectClass) getViewer().getContainerElement())) {
                        AttractorPlace place = new AttractorPlace(p);
                        place.setScale(getViewer().getZoomManager().getZoom());
                        place.getBounds();
                        places.add(place);
                        elementFeedbacks.put((OMAbstractGraphicalElement) p, place);

                        for (OMAttractor pp : p.getAttractors()) {
                            AbstractFeedback pointFeedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(pp));
                            // Existing attractors get feedback with no operation, unlike the
                            // CreateOperation marking given to new ones in mouseDown.
                            pointFeedback.setOperationClass(null, true);
                            attractorFeedbacks.put(pp, pointFeedback);
                        }
                    }
                } else {
                    return;
                }
            }
        };

        placesHelper.setViewer(getViewer());
        placesHelper.activate();
        zoom = getViewer().getZoomManager().getZoom();
        // applyCursor only records GE_NORMAL as the current cursor and calls updateCursor;
        // getCursor itself always answers GE_CROSS.
        applyCursor(MireMexCursors.GE_NORMAL);

        IFigure feedbackLayer = getViewer().getFeedbackLayer();
        // Only attractor feedbacks are added here; the element places go through the list handed
        // to placesHelper.
        for (AbstractFeedback feedback : attractorFeedbacks.values()) {
            feedback.setScale(zoom);
            feedbackLayer.add(feedback);
        }

        tangentFigure = new DraggingTangentFigure();
        feedbackLayer.add(tangentFigure);
        getViewer().repaint(true);
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        // The right button only records where panning may start; creating is done by the left
        // button.
        if (e.button == 3) {
            if (CONTEXT_MENU_TYPE) {
                panningTool.rememberPressPoint(e);
            }
        } else if (e.button == 1) {

            dragging = true;
            pressPoint.setLocation(e.x, e.y);
            // pressPoint becomes model coordinates and is then snapped unless Alt is held, so new
            // attractors land on snapped positions.
            translateEventToModel(pressPoint);

            if (!isModifier(e, ALT)) {
                getViewer().getSnapManager().snap(pressPoint);
            }

            boolean attractorPointPressed = false;

            PrecisionPoint point = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);

            // A press within 0.1 model units of any shown attractor counts as pressing it; then
            // nothing is created and finish is not called, and the drag that follows rotates the
            // newest pending attractor.
            for (OMAttractor attractor : attractorFeedbacks.keySet()) {
                point.setPreciseLocation(attractor.getX(), attractor.getY());
                Point abs = null;

                if (point.getDistance(pressPoint) < 0.1) {
                    attractorPointPressed = true;
                    break;
                }
            }

            if (!attractorPointPressed) {
                // Places are tested in screen coordinates, so the model point is scaled by the
                // zoom: (30,40) at zoom 2 becomes (60,80).
                Point absolute = pressPoint.getScaled(zoom);

                boolean elementPressed = false;

                // The first place containing the point wins; when places overlap, HashMap
                // iteration order decides which.
                for (OMAbstractGraphicalElement element : elementFeedbacks.keySet()) {
                    AbstractFeedback feedback = elementFeedbacks.get(element);

                    if (feedback.containsPoint(absolute)) {
                        // The attractor is only stored in this tool's maps here; it is handed to a
                        // create command in finish.
                        OMAttractor attractor = (OMAttractor) ElementCreator.createElement(OMAttractor.class, getViewer().getContainerElement());

                        attractor.setX(pressPoint.preciseX());
                        attractor.setY(pressPoint.preciseY());
                        attractor.setParent(element);

                        AbstractFeedback pointFeedback = (AbstractFeedback) FeedbackFactory.createFeedback(EditableFactory.createEditable(attractor));
                        pointFeedback.setScale(zoom);
                        pointFeedback.setOperationClass(CreateOperation.class, false);
                        getViewer().getFeedbackLayer().add(pointFeedback);
                        attractorFeedbacks.put(attractor, pointFeedback);
                        attractorParents.put(attractor, element);

                        elementPressed = true;
                        break;
                    }
                }

                // A press on empty space ends placement: finish commits whatever is pending, or
                // just returns to the default tool if nothing is.
                if (!elementPressed) {
                    finish();
                }
            }
        }

        return super.mouseDown(e);
    }

    @Override
    public boolean mouseDoubleClick(MouseEvent e) {
        // A double click also commits; the first press of the double click has already gone
        // through mouseDown.
        finish();
        return super.mouseDoubleClick(e);
    }

    @Override
    public boolean mouseUp(MouseEvent e) {
        dragging = false;
        // Both ends at the same point hide the tangent line, since paintFigure skips lengths of
        // 0.1 or less.
        tangentFigure.setPoints(mousePoint, mousePoint);

        getViewer().getFeedbackLayer().repaint();
        return super.mouseUp(e);
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        // If tryStartPanning reports panning, the move is consumed and nothing below runs.
        if (CONTEXT_MENU_TYPE) {
            // process panning
            boolean isPanning = panningTool.tryStartPanning(e);

            if (isPanning)
                return true;
        }

        mousePoint.setLocation(e.x, e.y);
        translateEventToModel(mousePoint);

        if (dragging) {
            // The zoom is read from the zoom manager here rather than from the field.
            double zoom = getViewer().getZoomManager().getZoom();
            //vector calculating
            Vector vector = new Vector(pressPoint, mousePoint);
            double modelAngle = CoordinateRounder.getAngle(CoordinateRounder.BASE_VECTOR, vector);
            double modelDistance = pressPoint.getDistance(mousePoint);

            // The snap manager gets the drag length in screen pixels (model distance times zoom);
            // its result is in degrees, as toRadians below shows.
            float snappedAngle = getViewer().getSnapManager().getSnappedAngle((float) modelAngle, modelDistance * zoom);
            OMAttractor lastAttractor = getLastAttractor();
            if (lastAttractor != null) {
                lastAttractor.setRotation(snappedAngle);
            }

            double snappedAngleRad = Math.toRadians((double) snappedAngle);

            // mousePoint is moved onto the snapped direction at the same distance: a drag from
            // (0,0) to (10,1) snapped to 0 degrees has distance about 10.05 and ends at (10.05,
            // 0).
            mousePoint.setPreciseX(pressPoint.preciseX() + modelDistance * Math.cos(snappedAngleRad));
            mousePoint.setPreciseY(pressPoint.preciseY() + modelDistance * Math.sin(snappedAngleRad));

            // The line is drawn in screen coordinates, so both model points are scaled by the
            // zoom.
            tangentFigure.setPoints(pressPoint.getScaled(zoom), mousePoint.getScaled(zoom));
            setCoordinatesStatus(String.format(UiStrings.ANGLE_FORMAT, snappedAngle));

            getViewer().getFeedbackLayer().repaint();
        } else {
            setCoordinatesStatus("");
        }

        return super.mouseMove(e);
    }

    /**
     * With nothing pending it just returns to the default tool; otherwise all pending attractors
     * go into one compound command.
     */
    public void finish() {

        if (attractorParents.isEmpty()) {
            getToolManager().setDefaultTool();
            return;
        }

        // Copies are taken for the undo and redo epilogues; the parent set drops duplicates, so
        // several attractors on one element give one parent entry.
        final LinkedHashSet<OMAbstractGraphicalElement> parents = new LinkedHashSet<>(attractorParents.values());
        final LinkedHashSet<OMAttractor> attractors = new LinkedHashSet<>(attractorParents.keySet());

        // Names are given to all pending attractors before any command is built.
        ObjModelUtils.assignNames(attractors, UiNames.ATTRACTOR_NAME, getViewer().getContainerElement());

        CompoundCommand compound = new CompoundCommand(CommandLabels.CREATE_ATTRACTORS);

        for (OMAttractor attractor : attractorParents.keySet()) {
            OMAbstractModelElement parent = attractorParents.get(attractor);
            // Each create command adds one ready-made attractor to its parent element, which must
            // be an IContainer, at its model position; createElement hands back that same instance
            // rather than a new one.
            compound.addCommand(new AbstractCreateCommand(getViewer().getContainerElement(), (IContainer) parent, EclipseGeometry.toPoint(attractor.getX(), attractor.getY())) {
                @Override
                protected OMAbstractModelElement createElement() {
                    return attractor;
                }
            });
        }

        AbstractProxyCommand toCommand = new AbstractProxyCommand(getViewer().getContainerElement(), compound) {

            // execute runs the compound and then selects the new attractors, the same step redo
            // uses; undo selects their parent elements instead.
            @Override
            public void execute() {
                super.execute();
                redoEpilogue();
            }

            @Override
            protected void redoEpilogue() {
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setSelectionToElements(attractors, true);
                }
            }

            @Override
            protected void undoEpilogue() {
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setSelectionToElements(parents, true);
                }
            }
        };

        // The default tool is set before the command runs, so the selection made by execute comes
        // after the switch.
        getToolManager().setDefaultTool();

        MireMexWorkspace.getCommandStack().execute(toCommand);
    }

    @Override
    public void deactivate() {
        // Reverses activate: restores key bindings, removes every attractor feedback, old or new,
        // and the tangent line, and clears both feedback maps.
        placesHelper.deactivate();

        ActionUtilities.setKeyBindigsEnabled(true);
        IFigure feedbackLayer = getViewer().getFeedbackLayer();
        for (AbstractFeedback feedback : attractorFeedbacks.values()) {
            feedbackLayer.remove(feedback);
        }

        feedbackLayer.remove(tangentFigure);

        getViewer().repaint(true);
        elementFeedbacks.clear();
        attractorFeedbacks.clear();

        getViewer().setCursor(MireMexCursors.GE_NORMAL);

        super.deactivate();
    }

    @Override
    public boolean keyDown(KeyEvent e) {
        // Escape returns to the default tool without calling finish, so no create command is
        // built.
        if (e.character == SWT.ESC) {
            getToolManager().setDefaultTool();
        }

        // Delete, Backspace or Ctrl+Z removes only the newest pending attractor, and only when one
        // exists; attractors already in the model are not touched.
        if ((e.character == SWT.DEL || e.character == SWT.BS || (e.keyCode == 'z' && (e.stateMask & CTRL) != 0)) && !attractorParents.isEmpty()) {
            OMAttractor lastAttractor = getLastAttractor();
            AbstractFeedback feedback = attractorFeedbacks.get(lastAttractor);
            attractorFeedbacks.remove(lastAttractor);
            attractorParents.remove(lastAttractor);
            getViewer().getFeedbackLayer().remove(feedback);
        }

        return super.keyDown(e);
    }

    /**
     * Newest pending attractor by the map's insertion order, or null when none; the key set is
     * copied to an array to reach its last entry.
     */
    private OMAttractor getLastAttractor() {
        Set<OMAttractor> attractorsSet = attractorParents.keySet();
        if (attractorsSet.isEmpty()) {
            return null;
        }
        return attractorsSet.toArray(new OMAttractor[0])[attractorsSet.size() - 1];
    }

    private void applyCursor(Cursor cursor) {
        // Identity check skips updateCursor when the cursor is unchanged.
        if (currentCursor != cursor) {
            currentCursor = cursor;
            updateCursor();
        }
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_CROSS;
    }

    @Override
    public boolean focusLost(FocusEvent arg0) {
        // Losing focus ends the tool without committing pending attractors.
        getToolManager().setDefaultTool();
        return true;
    }

    @Override
    public boolean zoomChanged(double _zoom) {
        // Rescales every attractor feedback and element place to match the view; the stored zoom
        // is what mouseDown uses for hit testing.
        this.zoom = _zoom;

        for (AbstractFeedback f : attractorFeedbacks.values()) {
            f.setScale(_zoom);
        }

        for (AbstractFeedback f : elementFeedbacks.values()) {
            f.setScale(_zoom);
        }

        return super.zoomChanged(_zoom);
    }

    @Override
    public void setElementFactory(ElementFactory elementfactory) {
        // Ignored: attractors are made through ElementCreator in mouseDown, so a supplied factory
        // has no effect.
        ;
    }

}
