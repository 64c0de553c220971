/*
 * Edits an existing polyline by extending it from one end, reusing the line-creation machinery on
 * a clone of the element. The constructor clones the original, and init wraps the clone in an
 * editable. init starts a PropertyChangeCommand that listens to it and installs a create operation
 * and feedback, so drawing continues from the last point. When reversePoints is set, the point
 * order is flipped in init so the first point becomes the end being extended, and finish flips it
 * back. finish then points the recorded command at the original element and, if the result is
 * accepted and valid, runs it on the undo stack as one edit.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.UiStrings;
import com.miremex.util.CloneSupport;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PolylineModificationTool extends LineCreationTool implements IModificationTool {
    /**
     * The element being edited. All interaction changes only the clone held in element, and the
     * recorded changes are transferred to this object in finish.
     */
    private OMAbstractModelElement originalElement;
    private boolean reversePoints;

    public PolylineModificationTool(Class<? extends OMAbstractModelElement> creationClass) {
        super(creationClass);
    }

    /**
     * reversePoints selects which end of the polyline is extended: true means drawing continues
     * from the first point instead of the last.
     */
    public PolylineModificationTool(OMAbstractModelElement modelElement, boolean reversePoints) {
        super(modelElement.getClass());
        originalElement = modelElement;

        this.reversePoints = reversePoints;

        element = CloneSupport.clone(originalElement);
    }

    @Override
    public void init(boolean mousePressed) {
        getViewer().setSelectionEmpty(false);
        OMAbstractContainerElement parent = getViewer().getContainerElement();
        editable = EditableFactory.createEditable(element);

        if (editable instanceof IOriginable) {
            IOriginable originable = ((IOriginable) editable);
            // The origin is reparented to the current container and then replaced by the original
            // element, presumably so the editable can relate the clone to its source.
            originable.getOrigin().setParent(getViewer().getContainerElement());
            originable.setOrigin(originalElement);
        }

        // Without an editable there is nothing to modify, so the tool hands control back to the
        // default tool.
        if (editable == null) {
            getToolManager().setDefaultTool();
            return;
        }

        command = new PropertyChangeCommand(parent, editable.getModel());
        // Listening starts before the optional reversal, so the reversal and its undo in finish
        // are both recorded.
        command.startListen();

        IPointable pointable = (IPointable) editable;

        // reverse point list
        if (reversePoints) {
            // Reverses a copy and sets it back, instead of reversing the list returned by
            // getPoints in place.
            PointList ptList = pointable.getPoints().getCopy();
            ptList.reverse();
            pointable.setPoints(ptList);
        }

        PointList ptList = pointable.getPoints();
        // Offset of the point drawing continues from. An empty point list would make this index
        // -1.
        Point translation = ptList.getPoint(ptList.size() - 1);

        if (mousePressed) {
            // When the tool is entered with the mouse already pressed, a point is appended at
            // location right away.
            pointable.addPoint(location);
        }

        OMAbstractGraphicalElement geElement = (OMAbstractGraphicalElement) element;
        startLocation.setPreciseLocation(geElement.getX(), geElement.getY());
        location.setLocation(startLocation);
        // location becomes the absolute position of the end point: the element origin plus the
        // last point's offset.
        location.translate(translation);

        operation = new PointableCreateOperation(editable);
        operation.setStartLocationSet(true);
        operation.setStartLocation(startLocation);
        operation.setLocation(location);
        operation.update();

        // The feedback is scaled to the viewer zoom so it lines up with the drawn element.
        final double zoom = getViewer().getZoomManager().getZoom();

        feedback = FeedbackFactory.createFeedback(editable);

        getViewer().getLayer("Feedback Layer").add(feedback);
        ((AbstractFeedback) feedback).setScale(zoom);
        feedback.setOperationClass(operation.getClass(), false);

        getViewer().getLayer("Feedback Layer").repaint();

        getViewer().setCursor(MireMexCursors.GE_CROSS);

        // A copy, so later moves of startLocation do not change the last added point.
        lastAddedPoint = new PrecisionPoint(startLocation);
    }

    @Override
    protected void finish() {

        // Undoing the reversal before stopListen keeps the stored point order matching the
        // original orientation.
        if (reversePoints) { // restore the original point order
            IPointable pointable = (IPointable) editable;
            PointList ptList = pointable.getPoints().getCopy();
            ptList.reverse();
            pointable.setPoints(ptList);
        }

        command.stopListen();
        // The command was recorded against the clone. Retargeting it applies the same property
        // changes to the original element.
        command.setElement(originalElement);

        if (elementAccepted()) {
            if (isValid()) {
                // normal execution
                OMAbstractContainerElement parent = getViewer().getContainerElement();
                // The edit runs through the command stack, which makes it undoable. The original
                // element is then reselected.
                new EditCommand(parent, command, null).executeInStack(UiStrings.editPolylineCommandName);
                getViewer().setCursor(MireMexCursors.GE_NORMAL);
                getToolManager().setDefaultTool();
                getViewer().setSelectionToElement(originalElement, true);
            } else {
                // A rejected or invalid result is dropped without running the command, and the
                // selection is cleared.
                getViewer().setSelectionEmpty(true);
                getToolManager().setDefaultTool();
            }
        } else {
            getViewer().setSelectionEmpty(true);
            getToolManager().setDefaultTool();
        }
    }

}
