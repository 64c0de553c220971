/*
 * Lets the user move, rotate and resize a container element together with every element nested in
 * it, as one unit. On activation each nested child is cloned into an editable stored against the
 * original in satellitesToEditables; a ContainerHelper box is built around the container, and
 * handles and a dashed selection feedback are bound to that box. The move, rotate and resize
 * operations change the helper and then place each satellite again from its original values,
 * relative to the helper's saved origin, ending with EditorFactory.fixConnectionPoints. Property
 * listeners copy model changes onto the working copies and repaint, and createCommand bundles the
 * recorded changes. activate must run before any operation or command, because it creates the
 * helper, feedback, handles and property command.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.markup.material.ConvweyorConnectable;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.CloneSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Editor that allow to move, rotate and resize not an single element itself but all satellites that associated with it.
 */
public class NetworkEditor extends AbstractEditor {

	/**
	 * Helper class that allow to move, resize and rotate all satellites with the own handles.
	 */
	private class ContainerHelper implements IEditable, IPositionable, IResizable, IRotatable {

		/**
		 * Container bounds grown by 10 on every side; handles and the selection feedback read this
		 * live rectangle, while the fields below keep the current center and size as doubles.
		 */
		private PrecisionRectangle bounds;

		private double centerX;
		private double centerY;
		private double width;
		private double height;

		/**
		 * Snapshot taken by saveOrigin; the satellite operations always measure from these values,
		 * so each drag update is computed from the start state and not added onto the previous
		 * update.
		 */
		private double originCenterX;
		private double originCenterY;
		private double originWidth;
		private double originHeight;
		private float rotation;
		private float originRotation;

		/**
		 * Starts as a zero offset; the array itself is returned, so every caller shares this one
		 * instance.
		 */
		private double[] centerDelta = new double[] { 0, 0 };

		/**
		 * Must only be built once the viewer is available and graphicalElement is an
		 * IGraphicalContainer, because updateBounds relies on both.
		 */
		public ContainerHelper() {
			bounds = new PrecisionRectangle();
			updateBounds();
		}

		/**
		 * Rebuilds the box from the container and makes it the new origin. Example: container
		 * bounds (0,0,100,40) grow to (-10,-10,120,60); width becomes 119, height 59, and the
		 * center is (-10+60, -10+30) = (50,20). The width and height fields are one less than the
		 * rectangle's size.
		 */
		public void updateBounds() {
			Utilities.findContainerBounds(getViewer(), (IGraphicalContainer) graphicalElement, bounds);

			//Expand bounds in order to take into account handle sizes (and handles that is make bounds bigger than container itself)
			int ext = 10;
			bounds.expand(ext, ext);

			width = bounds.width - 1;
			height = bounds.height - 1;

			centerX = bounds.preciseX() + bounds.preciseWidth() / 2.0;
			centerY = bounds.preciseY() + bounds.preciseHeight() / 2.0;

			// Resets the origin so the next operation scales and rotates relative to the fresh
			// bounds.
			saveOrigin();
		}

		/**
		 * The origin rotation is copied rather than reset to zero, so a later rotation delta is
		 * taken from the angle the helper already has.
		 */
		public void saveOrigin() {
			originCenterX = centerX;
			originCenterY = centerY;

			originWidth = width;
			originHeight = height;

			originRotation = rotation;
		}

		/**
		 * Returns the live rectangle; SelectionFeedback copies it before scaling.
		 */
		public PrecisionRectangle getRectangle() {
			return bounds;
		}

		@Override
		public double[] getCenterDelta() {
			return centerDelta;
		}

		@Override
		public float getRotation() {
			return rotation;
		}

		@Override
		public void setRotation(float rotation) {
			this.rotation = rotation;
		}

		@Override
		public Dimension getSize() {
			return bounds.getSize();
		}

		@Override
		public void setSize(Dimension size) {
			// Only the double overload can change the size; this one always throws.
			throw new IllegalArgumentException();
		}

		@Override
		public void setSize(double width, double height) {
			setWidth(width);
			setHeight(height);
		}

		@Override
		public double getWidth() {
			return width;
		}

		/**
		 * Changes the rectangle width but keeps its x, so the rectangle's center and centerX can
		 * disagree until setPosition runs again.
		 */
		@Override
		public void setWidth(double width) {
			this.width = width;
			bounds.setPreciseWidth(width);
		}

		@Override
		public double getHeight() {
			return height;
		}

		@Override
		public void setHeight(double height) {
			this.height = height;
			bounds.setPreciseHeight(height);
		}

		@Override
		public double getX() {
			return centerX;
		}

		/**
		 * Changes only the stored center, not the rectangle.
		 */
		@Override
		public void setX(double x) {
			System.err.println("NetworkEditor.Helper.setX():" + x);
			this.centerX = x;
		}

		@Override
		public double getY() {
			return centerY;
		}

		@Override
		public void setY(double y) {
			this.centerY = y;
		}

		/**
		 * Comes from the rectangle's integer center, not from centerX/centerY.
		 */
		@Override
		public Point getPosition() {
			return bounds.getCenter();
		}

		/**
		 * Keeps the rectangle centered on the given point; e.g. a 120-wide box centered at x 50
		 * gets x = 50 - 60 = -10.
		 */
		@Override
		public void setPosition(double x, double y) {
			this.centerX = x;
			this.centerY = y;
			bounds.setPreciseLocation(x - bounds.preciseWidth() / 2.0, y - bounds.preciseHeight() / 2.0);
		}

		@Override
		public void setPosition(Point point) {
			System.out.println("Helper : set posi");
		}

		/**
		 * The helper is backed by no model element; both model accessors do nothing.
		 */
		@Override
		public OMAbstractModelElement getModel() {
			return null;
		}

		@Override
		public void setModel(OMAbstractModelElement element) {
		}

		@Override
		public Set<String> getAffectedProperties() {
			return null;
		}
	}

	/**
	 * Resizes the helper through the base operation, then scales every satellite's offset from the
	 * helper's origin center by the helper's size ratio.
	 */
	private class ResizeSatellitesOperation extends ResizeOperation {
		public ResizeSatellitesOperation(IEditable editable) {
			super(helper, UiStrings.resizeOperationName);
		}

		@Override
		public void update() {
			// Runs the inherited update step before the helper's current size and center are read
			// below.
			updateEditable();

			for (OMAbstractModelElement e : satellitesToEditables.keySet()) {
				IEditable editable = satellitesToEditables.get(e);
				if (!isPositionableEditable(editable))
					continue;
				IPositionable ip = (IPositionable) editable;

				OMAbstractModelElement editedModel = editable.getModel();
				// The model is swapped to the original element so the getters return pre-operation
				// values, then restored; this way each update scales from the start state.
				editable.setModel(e);

				double oldX = ip.getX();
				double oldY = ip.getY();

				PointList oldPoints = null;
				if (editable instanceof IPointable) {
					oldPoints = ((IPointable) editable).getPoints().getCopy();
				}

				double oldWidth = 0;
				double oldHeight = 0;
				if (editable instanceof IResizable) {
					IResizable ir = (IResizable) editable;
					oldWidth = ir.getWidth();
					oldHeight = ir.getHeight();
				}

				editable.setModel(editedModel);

				// Example: origin center x 50 and originWidth 119, current width 238, so aspectX =
				// 2; a satellite at x 80 has dx 30 and lands at the helper's current center x plus
				// 60.
				double dx = oldX - helper.originCenterX;
				double dy = oldY - helper.originCenterY;
				double aspectX = helper.width / helper.originWidth;
				double aspectY = helper.height / helper.originHeight;
				double scaledX = helper.getX() + dx * aspectX;
				double scaledY = helper.getY() + dy * aspectY;

				// Roads, rail tracks, switches, lane connectors and conveyor connectables keep
				// unrounded coordinates, both for their position and for their scaled points.
				boolean isRoundAllowed = isRoundAllowed(editable);
				if (isRoundAllowed) {
					scaledX = Utilities.getRounded(scaledX);
					scaledY = Utilities.getRounded(scaledY);
				}

				ip.setPosition(scaledX, scaledY);

				// Geographic points are projected to planar XY, scaled by the same factors,
				// shifted by how far the position moved, then projected back to
				// latitude/longitude.
				if (editable instanceof AbstractEditablePointableGIS) {
					PrecisionPoint offset = new PrecisionPoint(scaledX - oldX, scaledY - oldY);
					AbstractEditablePointableGIS pgis = (AbstractEditablePointableGIS) editable;
					Utilities.convertToXY(oldPoints, pgis.getProjection());
					Utilities.scalePoints(oldPoints, aspectX, aspectY, isRoundAllowed);
					CoordinateRounder.offsetPoints(oldPoints, (Point) offset);
					Utilities.convertToLatLon(oldPoints, pgis.getProjection());
					((IPointable) editable).setPoints(oldPoints);
				} else if (editable instanceof IPointable) {
					// Plain pointables get their original points scaled; no extra offset is added
					// here.
					Utilities.scalePoints(oldPoints, aspectX, aspectY, isRoundAllowed);
					((IPointable) editable).setPoints(oldPoints);
				} else if (editable instanceof IResizable) {
					double resizedWidth = oldWidth * aspectX;
					double resizedHeight = oldHeight * aspectY;

					if (isRoundAllowed) {
						resizedWidth = Utilities.getRounded(resizedWidth);
						resizedHeight = Utilities.getRounded(resizedHeight);
					}
					((IResizable) editable).setSize(resizedWidth, resizedHeight);
				}
			}

			// Runs after every satellite is placed, so connection points are fixed against the
			// final positions.
			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}

	/**
	 * Turns every satellite about the helper's saved origin center by the change in the helper's
	 * rotation.
	 */
	private class RotateSatellitesOperation extends RotateOperation {
		public RotateSatellitesOperation() {
			super(helper, UiStrings.rotateOperationName);
		}

		@Override
		public void update() {
			// The inherited step updates the helper's rotation, which the angle below reads.
			super.update();

			for (OMAbstractModelElement e : satellitesToEditables.keySet()) {
				IEditable editable = satellitesToEditables.get(e);
				if (!isPositionableEditable(editable))
					continue;
				IPositionable ip = (IPositionable) editable;

				OMAbstractModelElement editedModel = editable.getModel();
				editable.setModel(e);

				double oldX = ip.getX();
				double oldY = ip.getY();

				PointList oldPoints = null;
				if (editable instanceof IPointable) {
					oldPoints = ((IPointable) editable).getPoints().getCopy();
				}

				float oldRotation = 0;
				if (editable instanceof IRotatable) {
					IRotatable ir = (IRotatable) editable;
					oldRotation = ir.getRotation();
				}

				editable.setModel(editedModel);

				// Example: a delta of 90 degrees gives sin 1 and cos 0, so a local offset (10,0)
				// becomes (0,10).
				double angle = Math.toRadians(helper.rotation - helper.originRotation);
				double sin = Math.sin(angle);
				double cos = Math.cos(angle);

				double localX = (oldX - helper.originCenterX);
				double localY = (oldY - helper.originCenterY);
				double rotatedX = localX * cos - localY * sin;
				double rotatedY = localY * cos + localX * sin;
				// The pivot is the saved origin center, not the current one, so the whole group
				// turns about one fixed point.
				double scaledX = helper.originCenterX + rotatedX;
				double scaledY = helper.originCenterY + rotatedY;

				if (isRoundAllowed(editable)) {
					scaledX = Utilities.getRounded(scaledX);
					scaledY = Utilities.getRounded(scaledY);
				}

				ip.setPosition(scaledX, scaledY);

				if (editable instanceof AbstractEditablePointableGIS) {
					((IPointable) editable).setPoints(oldPoints.getCopy());

					PrecisionPoint offsetPoint = new PrecisionPoint(scaledX - oldX, scaledY - oldY);

					AbstractEditablePointableGIS pgis = (AbstractEditablePointableGIS) editable;
					Utilities.convertToXY(oldPoints, pgis.getProjection());
					// Geographic points are rotated in planar XY and shifted by the position's
					// displacement before being projected back.
					Utilities.rotatePoints(oldPoints, sin, cos);
					CoordinateRounder.offsetPoints(oldPoints, (Point) offsetPoint);
					Utilities.convertToLatLon(oldPoints, pgis.getProjection());
					((IPointable) editable).setPoints(oldPoints);
				} else if (editable instanceof IPointable) {
					Utilities.rotatePoints(oldPoints, sin, cos);
					((IPointable) editable).setPoints(oldPoints);
				} else if (editable instanceof IRotatable) {
					// Only elements without points carry an angle of their own; it becomes their
					// original angle plus the delta, rounded by getRoundedAngle.
					float rotation = oldRotation + (helper.rotation - helper.originRotation);
					rotation = Utilities.getRoundedAngle(rotation);
					((IRotatable) editable).setRotation(rotation);
				}
			}

			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}

	/**
	 * Shifts every satellite by one shared, snapped delta, so the elements keep their relative
	 * layout.
	 */
	private class MoveSatellitesOperation extends MoveOperation {
		/**
		 * Descendant with the smallest x among editable graphical elements; it anchors snapping
		 * for nested containers and stays null otherwise.
		 */
		OMAbstractGraphicalElement leftmostElement;

		AbstractEditor editor;

		/**
		 * Used in case when we need to snap move operation to the other editors of the model.
		 */
		private void findLeftmost(IGraphicalContainer container) {
			// Nested containers are searched recursively; labels, attractors, offsets and slopes
			// are skipped, and on equal x the first element found is kept because the comparison
			// is strict.
			for (OMAbstractModelElement e : container.getGraphicalChildren()) {
				if (ModelUtilities.isNestedContainer(e)) {
					findLeftmost((IGraphicalContainer) e);
					continue;
				}

				if (!isEditableElement(e))
					continue;
				if (!(e instanceof OMAbstractGraphicalElement)) {
					continue;
				}
				OMAbstractGraphicalElement ge = (OMAbstractGraphicalElement) e;
				if (leftmostElement == null || ge.getX() < leftmostElement.getX()) {
					leftmostElement = ge;
				}
			}
		}

		/**
		 * The leftmost anchor is searched only when the edited model is a nested container;
		 * otherwise snapping uses the pointer location.
		 */
		public MoveSatellitesOperation(IEditable editable, AbstractEditor editor2) {
			super(editable);
			editor = editor2;

			OMAbstractModelElement model = editable.getModel();
			if (ModelUtilities.isNestedContainer(model)) {
				findLeftmost((IGraphicalContainer) model);
			}
		}

		@Override
		public void update() {
			// The bounds cache is on only while moving and is switched off in the finally block
			// even if moveSingle throws.
			if (editor != null)
				editor.useBoundsCache(true);

			try {
				moveSingle();
			} finally {
				if (editor != null) {
					editor.useBoundsCache(false);
				}
			}
		}

		public void moveSingle() {
			super.update();

			PrecisionPoint location = (PrecisionPoint) getLocation();
			Dimension delta = getDelta();

			// The start point is the current location minus the drag delta.
			Point point = location.getTranslated(delta.getNegated());

			Dimension aligned = delta;

			// With ALT held the raw delta is used. Otherwise the anchor or the pointer is snapped
			// and the snapped shift becomes the delta; e.g. an anchor at x 12 dragged by 5 reaches
			// 17, and if snapping yields 20 the whole group moves by 8.
			if (isModifier(ALT)) {
				aligned = delta;
			} else if (leftmostElement != null) {
				PrecisionPoint left = new PrecisionPoint(leftmostElement.getX(), leftmostElement.getY());

				PrecisionPoint leftPos = (PrecisionPoint) left.getTranslated(delta);

				getSnapManager().snap(leftPos);

				aligned = leftPos.getDifference(left);
			} else {
				PrecisionPoint location2 = getSnapManager().snap(location);
				aligned = location2.getDifference(point);
			}

			PrecisionPoint moved = new PrecisionPoint();
			for (OMAbstractModelElement e : satellitesToEditables.keySet()) {
				IEditable editable = satellitesToEditables.get(e);

				// Labels are skipped here, so they are not shifted by this loop.
				if (e instanceof Label)
					continue;
				if (!isPositionableEditable(editable))
					continue;
				IPositionable positionable = (IPositionable) editable;

				OMAbstractModelElement editableModel = editable.getModel();
				// Positions are read from the original element, so each update applies the total
				// delta from the start rather than piling up deltas.
				editable.setModel(e);

				//Avoid snapping the element since all element move synchronously.
				moved.setLocation(positionable.getPosition()).translate(aligned);

				if (isRoundAllowed(editable)) {
					Utilities.round(moved);
				}

				editable.setModel(editableModel);

				positionable.setPosition(moved);
			}

			EditorFactory.fixConnectionPoints(satellitesToEditables);
		}
	}

	/**
	 * Decides which children may serve as the leftmost snap anchor.
	 */
	private boolean isEditableElement(OMAbstractModelElement element) {
		if ((element instanceof Label) || (element instanceof OMAttractor) || (element instanceof IOffset) || (element instanceof Slope)) {
			return false;
		}

		return true;
	}

	/**
	 * Elements attached by an offset are excluded, because they are not placed directly by these
	 * operations.
	 */
	private boolean isPositionableEditable(IEditable editable) {
		if (!(editable instanceof IPositionable))
			return false;

		if (editable.getModel() instanceof IOffset)
			return false;

		return true;
	}

	/**
	 * @return true if need to round coordinates of the element it is resize or moved
	 */
	public static boolean isRoundAllowed(Object object) {
		if (object instanceof EditableLaneConnector)
			return false;
		if (object instanceof EditableRoad)
			return false;
		if (object instanceof EditableRailTrack)
			return false;
		if (object instanceof EditableRailroadSwitch)
			return false;
		if (object instanceof ConvweyorConnectable)
			return false;
		return true;
	}

	/**
	 * Filled by createHandles during activate and emptied in deactivate after the handles are
	 * removed from the handle layer.
	 */
	protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();
	/**
	 * Area painted by the previous update; it is repainted again first so that old drawing gets
	 * cleared.
	 */
	protected Rectangle lastUpdatedArea = new PrecisionRectangle();

	protected AbstractFeedback feedback;
	private IEditable editable;
	private PropertyChangeCommand propertyCommand;
	private OMAbstractGraphicalElement graphicalElement;
	private ContainerHelper helper;
	/**
	 * Set in activate from the satellites; when true, supportsOperation rejects every operation
	 * and createHandles adds no handles.
	 */
	private boolean disabled = false;

	/**
	 * Nothing else is built here; satellites, helper, handles and listeners are created in
	 * activate.
	 */
	public NetworkEditor(OMAbstractGraphicalElement graphicalElement, IEditable editable) {
		this.graphicalElement = graphicalElement;
		this.editable = editable;
	}

	/**
	 * Collects only the satellites and the container's own editable, without helper, handles,
	 * feedback or listeners.
	 */
	@Override
	public void activateSimple() {
		super.activateSimple();
		addSatellites((IOrderableContainer) graphicalElement);
		satellitesToEditables.put(graphicalElement, editable);
	}

	@Override
	public void activate() {
		Map<OMAbstractGraphicalElement, IEditable> result = new HashMap<OMAbstractGraphicalElement, IEditable>(1, 1.0f);
		result.put(graphicalElement, editable);
		// Starts from an empty satellite map, so a repeated activation does not keep entries from
		// before.
		setSatellites(new HashMap<>());

		addSatellites((IOrderableContainer) graphicalElement);
		satellitesToEditables.put(graphicalElement, editable);

		OMLabel label = graphicalElement.getLabel();
		// The label entry wraps a clone of the label together with the container's editable.
		EditableLabel editableLabel = new EditableLabel((Label) CloneSupport.clone(label), (AbstractGraphicalEditable) editable);
		satellitesToEditables.put(label, editableLabel);

		// Starts recording property changes of the edited model; createCommand later hands this
		// record over.
		propertyCommand = new PropertyChangeCommand(getViewer().getContainerElement(), editable.getModel());
		propertyCommand.startListen();

		ModelUtilities.addPropertyChangeListener(graphicalElement, networkListener);
		// The helper must exist before createHandles and before the feedback paints, because both
		// read it.
		helper = new ContainerHelper();
		feedback = new SelectionFeedback();
		if (feedback != null) {
			getViewer().getFeedbackLayer().add(feedback);
		}

		//skip groups under networks
		for (Iterator<Map.Entry<OMAbstractModelElement, IEditable>> iterator = satellitesToEditables.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<OMAbstractModelElement, IEditable> next = iterator.next();
			if (next.getKey() instanceof Group) {
				iterator.remove();
			}
		}

		// Computed before createHandles, so a network whose editing is disabled gets no handles.
		disabled = ObjModelUtils.isEditingDisabled(getSatellites().keySet());
		createHandles();
		for (AbstractHandle h : handles) {
			getViewer().getHandleLayer().add(h);
		}

		ModelUtilities.addPropertyChangeListener(editable.getModel(), updateListener);

		for (IEditable e : getSatellites().values()) {
			ModelUtilities.addPropertyChangeListener(e.getModel(), updateListener);
		}

		// Performs the first repaint; the listener does not read the event, so null is accepted.
		updateListener.propertyChange(null);

		getViewer().getZoomManager().addZoomListener(zoomListener3);
		// Applies the current zoom at once, before any zoom change arrives.
		zoomListener3.zoomChanged(getViewer().getZoomManager().getZoom());

		super.activate();

		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	@Override
	public void deactivate() {
		// Calling this twice is harmless; the work below undoes activate's listeners, feedback,
		// handles and zoom listener. The helper itself is kept.
		if (!isActivated())
			return;
		ModelUtilities.removePropertyChangeListener(graphicalElement, networkListener);

		propertyCommand.stopListen();
		propertyCommand = null;

		ModelUtilities.removePropertyChangeListener(editable.getModel(), updateListener);

		for (IEditable e : getSatellites().values()) {
			ModelUtilities.removePropertyChangeListener(e.getModel(), updateListener);
		}

		if (feedback != null) {
			getViewer().getFeedbackLayer().remove(feedback);
		}
		feedback = null;

		for (AbstractHandle h : handles) {
			getViewer().getHandleLayer().remove(h);
		}
		handles.clear();

		getViewer().getZoomManager().removeZoomListener(zoomListener3);

		super.deactivate();

		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	/**
	 * Label feedbacks get the true flag and all others false. Handles are hidden during any
	 * move-type operation and shown otherwise, including when the operation is null.
	 */
	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> operation, boolean isWrong) {
		if (satellitesToFeedbacks != null && satellitesToFeedbacks.size() > 0) {
			for (OMAbstractModelElement me : satellitesToFeedbacks.keySet()) {
				IFeedback feedback = satellitesToFeedbacks.get(me);
				boolean b = false;
				if (feedback instanceof LabelFeedback) {
					b = true;
				}
				feedback.setOperationClass(operation, b);
			}
		}

		if (feedback != null) {
			feedback.setOperationClass(operation, false);
			feedback.setOperationIsWrong(isWrong);
		}

		boolean isHandlesVisible = operation == null || !MoveOperation.class.isAssignableFrom(operation);
		for (AbstractHandle h : handles) {
			h.setVisible(isHandlesVisible);
			h.setWrong(isWrong);
		}
	}

	/**
	 * Walks the children recursively, skipping entries already present and traffic lights. Each
	 * key is the original child and each value an editable over its clone. A nested container is
	 * added before its own children are visited, so those children can find the parent's clone.
	 */
	private void addSatellites(IOrderableContainer parent) {
		for (OMAbstractModelElement e : parent.getGraphicalChildren()) {
			if (satellitesToEditables.containsKey(e) || e instanceof OMTrafficLight)
				continue;

			OMAbstractModelElement clone = CloneSupport.clone(e);

			IEditable editable = EditableFactory.createEditable(clone);
			editable.setModel(clone);

			if (editable instanceof EditablePointNode) {
				((EditablePointNode) editable).setNetworkEditor(true);
			}

			if (e instanceof OMRoad) {
				// Roads keep the original parent on their clone.
				clone.setParent(e.getParent());
			}

			satellitesToEditables.put(e, editable);

			// Attractors in an attractable, groupables in a Group and offset elements are
			// re-parented to their parent's clone when that clone exists. During activate the top
			// container is added only after this walk, so its direct children find no entry and
			// keep their cloned parent.
			if (((e instanceof OMAttractor) && e.getParent() instanceof IAttractable) || ((e instanceof IGroupable) && (e.getParent() instanceof Group))) {
				IEditable parentEditable = satellitesToEditables.get(e.getParent());
				if (parentEditable != null) {
					editable.getModel().setParent(parentEditable.getModel());
				}
			}

			if (e instanceof IOffset) {
				IEditable parentEditable = satellitesToEditables.get(e.getParent());
				if (parentEditable != null) {
					editable.getModel().setParent(parentEditable.getModel());
				}
			}

			if (editable instanceof IOriginable) {
				((IOriginable) editable).setOrigin(e);
			}

			if (e instanceof IOrderableContainer) {
				//process nested containers
				addSatellites((IOrderableContainer) e);
			}
		}
	}

	/**
	 * Repaints the previous area, then the union of the feedback bounds, the satellites area and
	 * every handle. It relies on feedback being non-null, which holds only between activate and
	 * deactivate.
	 */
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
			lastUpdatedArea = feedback.getBounds().getCopy();

			Rectangle satellitesArea = getSatellitesArea();
			if (satellitesArea != null) {
				lastUpdatedArea.union(satellitesArea);
			}

			for (AbstractHandle h : handles) {
				lastUpdatedArea.union(h.getBounds());
			}
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
		}
	};

	/**
	 * Resize handles are added only when the container has children. Every handle except the label
	 * handle is bound to the helper; the label handle uses the container's own editable.
	 */
	protected void createHandles() {
		handles.clear();

		final IOrderableContainer graphicalElement = (IOrderableContainer) this.graphicalElement;

		if (supportsOperation(ResizeOperation.class) && graphicalElement.getGraphicalChildren().size() > 0) {
			handles.add(new ResizeHandle(helper, 13));
			handles.add(new ResizeHandle(helper, 15));
			handles.add(new ResizeHandle(helper, 5));
			handles.add(new ResizeHandle(helper, 7));
			handles.add(new ResizeHandle(helper, 1));
			handles.add(new ResizeHandle(helper, 12));
			handles.add(new ResizeHandle(helper, 4));
			handles.add(new ResizeHandle(helper, 3));
		}

		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(helper));
		}

		if (supportsOperation(MoveOperation.class)) {
			handles.add(new CenterHandle(helper));
		}

		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}

	/**
	 * Draws a dashed rectangle from the helper, scaled to the zoom and rotated about its center;
	 * antialiasing is used only when the angle is not zero.
	 */
	private class SelectionFeedback extends AbstractFeedback {
		private final int[] dashPattern = new int[] { 2, 4 };

		public SelectionFeedback() {
		}

		@Override
		public void setScale(double scale) {
			super.setScale(scale);
		}

		@Override
		protected void paintFigure(Graphics g) {
			if (helper == null)
				return;

			g.setAntialias(helper.getRotation() == 0.0f ? SWT.OFF : SWT.ON);

			g.setLineStyle(SWT.LINE_CUSTOM);
			g.setLineDash(dashPattern);

			Rectangle rect = helper.getRectangle().getCopy();

			rect.scale(scale);
			// Shrunk by one pixel on each side after scaling.
			rect.expand(-1, -1);

			int x = rect.x;
			int y = rect.y;
			int width = rect.width;
			int height = rect.height;

			g.translate(x + width / 2, y + height / 2);
			g.rotate(helper.getRotation());

			g.drawRectangle(-width / 2, -height / 2, width, height);

			g.restoreState();
		}

		@Override
		public Rectangle getBounds() {
			// Example: a 30x40 box has a diagonal of 50, so it grows by 10 and 5 on each side to
			// 50x50, which covers the box at any angle.
			if (helper != null) {
				bounds.setBounds(helper.getRectangle());
				bounds.scale(scale);

				// Expand to the diagonal so that the rectangle fits in any rotation.
				double w = bounds.preciseWidth();
				double h = bounds.preciseHeight();
				double d = Math.hypot(w, h);

				bounds.expand((d - w) / 2, (d - h) / 2);
			}

			return bounds;
		}
	};

	@Override
	public EditCommand createCommand() {
		// Returns null before activate and after deactivate, when no command is recording.
		if (propertyCommand == null)
			return null;
		OMAbstractContainerElement parent = getViewer().getContainerElement();

		PropertyChangeCommand propertyCommand = this.propertyCommand;
		// A fresh recorder replaces the old one so the next edit is recorded separately; it starts
		// listening only if the old one was still listening.
		this.propertyCommand = new PropertyChangeCommand(parent, editable.getModel());
		if (propertyCommand.isListening()) {
			propertyCommand.stopListen();
			this.propertyCommand.startListen();
		}

		propertyCommand.setElement(graphicalElement);

		// Combines the recorded property changes and the satellites command with lane-connector
		// updates for this element.
		EditCommand cmd = new EditCommand(parent, propertyCommand, super.createSatelletesCommand(null), this);

		var updateLaneConnectorsCommand = UpdateLaneConnectorsCommand.createCommands(Collections.singleton(graphicalElement));
		cmd.addAll(updateLaneConnectorsCommand);

		return cmd;
	}

	@Override
	public <T extends IOperation> T createOperation(Class<T> cls) {
		// Rotate, move, resize and clone get the satellite-aware forms; other supported classes
		// are built below.
		if (supportsOperation(cls)) {
			if (cls == RotateOperation.class) {
				return (T) new RotateSatellitesOperation();
			} else if (cls == MoveOperation.class) {
				return (T) new MoveSatellitesOperation(editable, this);
			} else if (cls == ResizeOperation.class) {
				return (T) new ResizeSatellitesOperation(editable);
			} else if (CloneOperation.class.isAssignableFrom(cls) && satellitesToEditables != null) {
				return (T) new CloneOperation(satellitesToEditables.values());
			}
		}

		// When disabled, an empty operation is returned instead of null.
		if (isDisabled()) {
			return (T) new AbstractEditOperation() {
			};
		}

		IOperation operation = null;
		if (supportsOperation(cls)) {
			try {
				// Only LabelMoveOperation reaches this point while enabled; it is built through a
				// constructor taking an IEditable. A failure prints a stack trace and null is
				// returned, as it is for any unsupported class.
				operation = cls.getConstructor(IEditable.class).newInstance(editable);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return (T) operation;
	}

	private boolean isDisabled() {
		return disabled;
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> cls) {
		if (isDisabled()) {
			return false;
		}

		// Clone operations are accepted by subtype; the other four must match the class exactly.
		return cls == MoveOperation.class || CloneOperation.class.isAssignableFrom(cls) || cls == ResizeOperation.class || cls == RotateOperation.class
				|| cls == LabelMoveOperation.class;
	}

	protected PropertyChangeListener networkListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Deprecated properties and events arriving while inactive are ignored.
			if (PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName())) {
				return;
			}

			//process property changes only while the editor is active
			if (!isActivated())
				return;

			if (evt.getSource() == graphicalElement) {
				try {
					// Changes on the container are copied onto the container editable's clone,
					// keeping the working copy in step.
					ModelUtilities.setPropertyValue(editable.getModel(), evt.getPropertyName(), evt.getNewValue());
				} catch (ClassCastException e) {
					System.err.println("GenericEditor$modelListener.propertyChange() Cannot set property " + evt.getPropertyName()
							+ " with value of type " + evt.getNewValue().getClass().getName());
				}
			}

			// A new child gets a clone, an editable, a feedback at the current zoom and an update
			// listener, and is registered with the satellites command; the helper bounds are then
			// rebuilt, which also resets its origin.
			if ("Child added".equals(evt.getPropertyName()) && (evt.getNewValue() instanceof OMAbstractModelElement)) {
				OMAbstractModelElement element = (OMAbstractModelElement) evt.getNewValue();
				OMAbstractModelElement clone = CloneSupport.clone(element);
				IEditable ed = EditableFactory.createEditable(clone);
				ed.setModel(clone);
				if (ed instanceof IOriginable) {
					((IOriginable) ed).setOrigin(element);
				}
				IFeedback feedback = FeedbackFactory.createFeedback(ed);

				if (feedback != null) {
					((AbstractFeedback) feedback).setScale(getViewer().getZoomManager().getZoom());
					feedback.setOperationClass(null, false);
					getViewer().getFeedbackLayer().add(feedback);
					satellitesToFeedbacks.put(element, feedback);
				}

				satellitesToEditables.put(element, ed);

				ModelUtilities.addPropertyChangeListener(ed.getModel(), updateListener);
				satellitesCommand.startListen(ed.getModel());

				helper.updateBounds();
				updateListener.propertyChange(null);
			}
			if ("Child removed".equals(evt.getPropertyName())) {
				// The editable entry is always removed; the feedback only when the child had one.
				IFeedback feedback = satellitesToFeedbacks.get(evt.getOldValue());
				satellitesToEditables.remove(evt.getOldValue());
				if (feedback != null) {
					getViewer().getFeedbackLayer().remove(feedback);
					satellitesToFeedbacks.remove(evt.getOldValue());
				}
				helper.updateBounds();
				updateListener.propertyChange(null);
			}

			// Drops this property from the pending property command, since the change came from
			// the model and not from this editor.
			propertyCommand.removeProperty(evt.getPropertyName());

			if (evt.getSource() == graphicalElement) {
				// Only events whose source is the container flush the satellites command.
				satellitesCommand.flush();
			}
		}
	};
	/**
	 * Rescales the selection feedback and every handle to the new zoom; it is registered only
	 * while the editor is active.
	 */
	private ZoomListener zoomListener3 = new ZoomListener() {
		@Override
		public void zoomChanged(double zoom) {
			feedback.setScale(zoom);
			for (AbstractHandle h : handles) {
				h.setScale(zoom);
			}
		}
	};
}
