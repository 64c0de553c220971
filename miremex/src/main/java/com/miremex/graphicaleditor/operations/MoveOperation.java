/*
 * Moves one editable or a selection of editables by the pointer drag. The constructors record each
 * element's start position, initial points, selection bounds and an exclusion set, and for a
 * selection they choose the leftmost element as the snapping anchor. setStartLocation and
 * setLocation turn screen points into model units before the base class computes the delta. Each
 * update sets every position from its start plus the delta, snapped and rounded where allowed, and
 * then restores points, reconnects and revalidates. commit runs the base commit and then
 * reconnects each element that validates.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.UpdateManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.edit.NetworkEditor;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotSnapable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditableGIS;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.editable.markup.ped.EditableElevator;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.UiStrings;
import com.miremex.ui.UiLabels;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class MoveOperation extends AbstractHandleOperation {

	/**
	 * Scratch objects shared by all instances and overwritten before each snapping step reads
	 * them, so no new objects are allocated per drag event.
	 */
	private static PrecisionPoint		snapPoint	= new PrecisionPoint();
	private static PrecisionDimension	snapSize	= new PrecisionDimension();
	protected IEditable					editable;
	// initial position of selection anchor
	private PrecisionPoint				anchorPosition			= new PrecisionPoint();
	// initial anchor editable
	private IEditable					anchorEditable;
	// initial selection bounds
	double[]							bounds					= new double[4];
	// initial points
	private PointList					startPoints;
	// editables moved together
	protected Collection<IEditable>		editables;
	// connector starting points for element
	private Map<IEditable, PointList>	pointsByEditable;
	// element starting positions
	private Map<IEditable, PrecisionPoint>			positionsByEditable;
	private String						operationString;

	/**
	 * Model elements handed to drop, connect and validate: the origins of validateable or
	 * originable editables and, for a selection, every editable's own model.
	 */
	protected HashSet<OMAbstractModelElement>	exclusions;

	/**
	 * Creates move operation for single editable
	 */
	public MoveOperation(IEditable editable) {
		this.editable = editable;

		// Connections are dropped here, before positions are read, and again on every update;
		// commit reconnects.
		if (editable instanceof Connectable) {
			// remove all connections
			((Connectable) editable).drop(Collections.<OMAbstractModelElement> emptySet());
		}

		if (editable instanceof IPositionable) {
			anchorPosition = (PrecisionPoint) ((IPositionable) editable).getPosition();
		}

		// setup bounds
		if (editable instanceof IResizable) {
			IResizable resizable = (IResizable) editable;
			// The corners (-w/2, -h/2) and (w/2, h/2) are shifted by the centre delta, rotated
			// about the origin and moved to the anchor. Width 4, height 2, no delta or rotation
			// and position (10, 5) give (8, 4, 12, 6).
			bounds[0] = -resizable.getWidth() / 2.0;
			bounds[1] = -resizable.getHeight() / 2.0;
			bounds[2] = resizable.getWidth() / 2.0;
			bounds[3] = resizable.getHeight() / 2.0;
			// notice center delta
			Utilities.translatePoints(bounds, resizable.getCenterDelta()[0], resizable.getCenterDelta()[1]);
			// rotate bounds
			if (editable instanceof IRotatable) {
				Utilities.rotatePoints(bounds, ((IRotatable) editable).getRotation(), 0, 0);
			}
			// add initial location
			Utilities.translatePoints(bounds, anchorPosition.x, anchorPosition.y);
		} else {
			// A non-resizable editable gets zero-size bounds at its position.
			bounds[0] = bounds[2] = anchorPosition.x;
			bounds[1] = bounds[3] = anchorPosition.y;
		}

		// store initial points
		if (editable instanceof IPointable) {
			// Kept so that every update can reset the points from a fresh copy of this list.
			startPoints = ((IPointable) editable).getPoints();
		}

		if (editable instanceof IValidateable) {
			setValidation(true);
			// prepare exclusions
			exclusions = new HashSet<OMAbstractModelElement>(1, 1);
			exclusions.add(((IValidateable) editable).getOrigin());
		}

		// Fixed at construction, so the label keeps the name the model had when the move began.
		operationString = UiStrings.MOVE_PREFIX + " "
				+ editable.getModel().getName();

	}

	/**
	 * Creates move operation for multiple editables
	 */
	public MoveOperation(Collection<IEditable> editables) {
		// Only the selection constructor fills positionsByEditable, so a single move leaves it
		// null and uses anchorPosition instead.
		this.editables = editables;

		positionsByEditable = new HashMap<IEditable, PrecisionPoint>();
		exclusions = new HashSet<OMAbstractModelElement>();

		double[] pt = new double[4];
		// Starting the minimum at MAX_VALUE and the maximum at -MAX_VALUE lets the first editable
		// that has a model replace all four values.
		bounds[0] = bounds[1] = Double.MAX_VALUE;
		bounds[2] = bounds[3] = -Double.MAX_VALUE;

		HashSet<Group> groups = new HashSet<>();
		// Models of selected groups are gathered first so the next loop can recognise members of
		// those groups.
		for (IEditable ed : editables) {
			if (ed instanceof EditableGroup) {
				groups.add(((EditableGroup) ed).getModel());
			}
		}

		// create positions and exclusions, find bounds
		for (IEditable ed : editables) {
			
			boolean isChild = false;
			if(ed instanceof AbstractGroupableEditable) {
				OMGroup group = ((AbstractGroupableEditable) ed).getModelGroup();
				// Walks up through the enclosing groups. An editable inside any selected group,
				// directly or through nested groups, gets no start position, so the update passes
				// never position it directly.
				while(group != null){
					if(groups.contains(group)){
						isChild = true;
						break;
					}
					group = group.getGroup();
				}
			}
			
			if(!isChild) {
				PrecisionPoint pp = (PrecisionPoint) ((IPositionable) ed).getPosition();
				positionsByEditable.put(ed, pp);
			
				// An editable without a model still gets a start position but does not widen the
				// bounds.
				if(ed.getModel() != null){
					// setup bounds
					if (ed instanceof IResizable) {
						IResizable resizable = (IResizable) ed;
						pt[0] = -resizable.getWidth() / 2.0;
						pt[1] = -resizable.getHeight() / 2.0;
						pt[2] = resizable.getWidth() / 2.0;
						pt[3] = resizable.getHeight() / 2.0;
						// notice center delta
						Utilities.translatePoints(pt, resizable.getCenterDelta()[0], resizable.getCenterDelta()[1]);
						// rotate bounds
						if (ed instanceof IRotatable) {
							Utilities.rotatePoints(pt, ((IRotatable) ed).getRotation(), 0, 0);
						}
						// add initial location
						Utilities.translatePoints(pt, pp.preciseX(), pp.preciseY());
		
						// check bounds
						if (pt[0] < bounds[0]) {
							bounds[0] = pt[0];
						}
						if (pt[1] < bounds[1]) {
							bounds[1] = pt[1];
						}
						if (pt[2] > bounds[2]) {
							bounds[2] = pt[2];
						}
						if (pt[3] > bounds[3]) {
							bounds[3] = pt[3];
						}
					} else {
		
						// check bounds
						if (pp.preciseX() < bounds[0]) {
							bounds[0] = pp.preciseX();
						}
						if (pp.preciseY() < bounds[1]) {
							bounds[1] = pp.preciseY();
						}
						if (pp.preciseX() > bounds[2]) {
							bounds[2] = pp.preciseX();
						}
						if (pp.preciseY() > bounds[3]) {
							bounds[3] = pp.preciseY();
						}
					}
				}
			}

			// Points are recorded for every pointable, group children included, because the second
			// update pass restores them for all pointables.
			if (ed instanceof IPointable) {
				if (pointsByEditable == null) {
					pointsByEditable = new HashMap<IEditable, PointList>();
				}
				pointsByEditable.put(ed, ((IPointable) ed).getPoints());
			}

			if (ed instanceof IValidateable) {
				if (exclusions == null) {
					exclusions = new HashSet<OMAbstractModelElement>(editables.size(), 1);
				}
				exclusions.add(((IValidateable) ed).getOrigin());
				setValidation(true);
			}
			if(ed instanceof IOriginable){
				if (exclusions == null) {
					exclusions = new HashSet<OMAbstractModelElement>(editables.size(), 1);
				}
				exclusions.add(((IOriginable) ed).getOrigin());
			}

			// Every editable's own model is excluded, children of selected groups included.
			exclusions.add(ed.getModel());
		}

		operationString = UiStrings.MULTIPLE_MOVE_OPERATION;

		// find anchor element ( most left element of all )
		anchorPosition.setPreciseLocation(Double.MAX_VALUE, Double.MAX_VALUE);
		// The anchor is the entry with the smallest start x. On a tie the first in iteration order
		// is kept, and group children are skipped because they have no entry.
		for (IEditable ed : editables) {
			PrecisionPoint position = positionsByEditable.get(ed);
			// children of moved groups have no own start position
			if (position != null && position.preciseX() < anchorPosition.preciseX()) {
				anchorPosition.setLocation(position);
				anchorEditable = ed;
			}
		}
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.MOVE_STATUS;
	}

	@Override
	public String getCoordinatesMessage() {
		// A single GIS point reports latitude and longitude, any other single editable reports X
		// and Y with one decimal, and a selection reports a fixed text.
		if (editable instanceof EditableGISPoint) {
			EditableGISPoint point = (EditableGISPoint) editable;
			String latitude = GISUtils.toGISCoordString(point.getModel().getLatitude(), true);
			String longitude = GISUtils.toGISCoordString(point.getModel().getLongitude(), false);
			return String.format("%s=%s, %s=%s", UiLabels.LATITUDE, latitude, UiLabels.LONGITUDE, longitude);
		} else if (editable != null) {
			IPositionable positionable = (IPositionable) editable;
			return String.format("X=%4.1f, Y=%4.1f", positionable.getX(), positionable.getY());
		} else if (editables != null) { return UiStrings.MULTIPLE_COORDINATES; }
		return super.getCoordinatesMessage();
	}

	@Override
	public void setStartLocation(Point point) {
		if (getHandle() != null) {
			double scale = getHandle().getScale();
			// Screen to model units: at scale 2 a point at (100, 40) becomes (50, 20). Both this
			// and setLocation must divide the same way, or the delta would mix units.
			point = new PrecisionPoint(point.x / scale, point.y / scale);
		}
		super.setStartLocation(point);
	}

	@Override
	public void setLocation(Point point) {
		if (getHandle() != null) {
			double scale = getHandle().getScale();
			point = new PrecisionPoint(point.x / scale, point.y / scale);
		}
		super.setLocation(point);
	}

	@Override
	public void update() {
		// The single field is tested first; each constructor sets only one of the two fields, so
		// only one branch applies.
		if (editable != null) {
			moveSingle();
		} else if (editables != null) {
			moveMultiple();
		}
		// The base update runs after the positions have been changed.
		super.update();
	}

	/**
	 * Moves single editable
	 */
	private void moveSingle() {
		IPositionable positionable = (IPositionable) editable;

		if (editable instanceof Connectable) {
			// remove all connections
			((Connectable) editable).drop(Collections.<OMAbstractModelElement> emptySet());
		}

		Dimension delta = getDelta();
		if (isModifier(SHIFT)) {
			// With Shift held, only the larger delta component survives: (7, -3) becomes (7, 0),
			// and on a tie such as (4, 4) the width is zeroed.
			if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight())) {
				delta.setHeight(0);
			} else {
				delta.setWidth(0);
			}
		}

		// The new position is absolute, anchor plus total delta, so updates never accumulate.
		double dx = anchorPosition.preciseX() + delta.preciseWidth();
		double dy = anchorPosition.preciseY() + delta.preciseHeight();

		// Holding Alt, or moving an INotSnapable editable, keeps the exact unsnapped position.
		if (!isModifier(ALT) && isSnapAllowed()) {
			snapPoint.setPreciseLocation(dx, dy);
			snapPosition(editable, snapPoint, null);
			dx = snapPoint.preciseX();
			dy = snapPoint.preciseY();
		}

		setPositionRounded(positionable, dx, dy);

		// The points are reset from a copy of the list recorded at construction, so the recorded
		// list is never handed to the editable. GIS markup editables keep the points that
		// setPosition produced.
		if (editable instanceof IPointable && !(editable instanceof AbstractEditableGIS)) {
			((IPointable) editable).setPoints(startPoints.getCopy());
		}

		if (editable instanceof Connectable) {
			((Connectable) editable).connect(exclusions);
		}

		if (isValidation()) {
			setValid(((IValidateable) editable).validate(exclusions));
		}

	}

	// snaps the point (and the far corner of the size, if given);
	// lifts and elevators are snapped by their corner instead of their center
	private void snapPosition(IEditable editable, PrecisionPoint p, PrecisionDimension s) {
		// For a lift or an elevator the point is shifted by minus half its width and height before
		// snapping and shifted back afterwards. A lift 4 wide and 2 high at (10, 5) is therefore
		// snapped at (8, 4).
		double dx = 0, dy = 0;
		if (editable instanceof EditableLift) {
			EditableLift lift = (EditableLift) editable;
			dx = -lift.getWidth() / 2.0;
			dy = -lift.getHeight() / 2.0;
		} else if (editable instanceof EditableElevator) {
			EditableElevator elevator = (EditableElevator) editable;
			dx = -elevator.getWidth() / 2.0;
			dy = -elevator.getHeight() / 2.0;
		}
		
		p.translate(dx, dy);
		if(s != null) {
			// The far corner p + s is snapped, and the size is measured from p before p itself is
			// snapped. In a selection move p is the anchor and s the delta, so the size becomes
			// the offset that puts the anchor's new position on a snapped value.
			s.setPreciseSize(getSnapManager().getSnapped(p.preciseX() + s.preciseWidth()) - p.preciseX(),
					getSnapManager().getSnapped(p.preciseY() + s.preciseHeight()) - p.preciseY());
		}
		getSnapManager().snap(p);
		p.translate(-dx, -dy);
	}
	
	private void setPositionRounded(IPositionable positionable, double dx, double dy) {
		// Rounding applies only to positionables that NetworkEditor allows to round; any other
		// positionable receives the exact values.
		if(NetworkEditor.isRoundAllowed(positionable)) {
			dx = Utilities.getRounded(dx);
			dy = Utilities.getRounded(dy);
		}
		positionable.setPosition(dx, dy);
	}
	
	private boolean isSnapAllowed(){
		// A single INotSnapable editable, or any one of them in a selection, disables snapping for
		// the whole move.
		if (editable instanceof INotSnapable) {
			return false;
		}
		if(editables != null) {
			for(IEditable ed : editables) {
				if (ed instanceof INotSnapable) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Moves multiple editables
	 */
	private void moveMultiple() {
		// Starts as valid, and any editable that fails validation in the second pass clears it.
		if (isValidation()) {
			setValid(true);
		}

		// Updates stay blocked while many editables change and are unblocked in finally, so an
		// exception cannot leave them blocked.
		UpdateManager.blockUpdates();
		try {
			Dimension delta = getDelta();
			if (isModifier(SHIFT)) {
				if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight())) {
					delta.setHeight(0);
				} else {
					delta.setWidth(0);
				}
			}

			double dx = delta.preciseWidth();
			double dy = delta.preciseHeight();
			
			if(!isModifier(ALT) && isSnapAllowed()) {
				snapPoint.setPreciseLocation(anchorPosition);
				snapSize.setSize(delta);
				snapPosition(anchorEditable, snapPoint, snapSize);
				// Every editable moves by this same snapped offset, so the selection keeps its
				// layout while the anchor lands on a snapped value. For example, if getSnapped
				// maps 15.3 to 15, an anchor at x 10.3 dragged by 5 moves everything by 4.7.
				dx = snapSize.preciseWidth();
				dy = snapSize.preciseHeight();
			}

			// Initial movement pass 
			for (IEditable ed : editables) {
				IPositionable positionable = (IPositionable) ed;
				PrecisionPoint startPosition = positionsByEditable.get(ed);

				// Children of selected groups have no start position and are not placed here.
				if (startPosition != null) {
					setPositionRounded(positionable, startPosition.preciseX() + dx, startPosition.preciseY() + dy);
				}

				// Every element is placed in this first pass before any connect call in the second
				// pass, so connections are made against the new positions of the whole selection.
				// Connectors keep their connections.
				if (ed instanceof Connectable && !(ed instanceof EditableConnector)) {
					((Connectable) ed).drop(exclusions);
				}
			}

			// Validation and connection of moved objects 
			for (IEditable ed : editables) {
				// The lookup finds an entry because the constructor recorded points for every
				// IPointable in the selection.
				if (ed instanceof IPointable && !(ed instanceof AbstractEditableGIS)) {
					((IPointable) ed).setPoints(pointsByEditable.get(ed).getCopy());
				}
				// Paths are never connected here or in commit.
				if (ed instanceof Connectable && !(ed instanceof EditablePath)) {
					((Connectable) ed).connect(exclusions);
				}
				if (ed instanceof IValidateable && !((IValidateable) ed).validate(exclusions)) {
					setValid(false);
				}
			}
		}
		finally {
			UpdateManager.unblockUpdates();
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.operations.AbstractHandleOperation#commit()
	 */
	@Override
	public void commit() {
		// After the base commit, reconnection is tried only for elements that pass validation
		// against the exclusions.
		super.commit();

		if (editables != null) {
			for (IEditable ed : editables) {
				boolean validated = true;
				if (ed instanceof IValidateable) {
					validated = ((IValidateable) ed).validate(exclusions);
				}
				if (validated && ed instanceof Connectable && !(ed instanceof EditablePath)) { 
					((Connectable) ed).connect(exclusions); 
				}
				
			}
		} else if (editable != null) {
			boolean validated = true;
			if (editable instanceof IValidateable) {
				validated = ((IValidateable) editable).validate(exclusions);
			}
			if (validated && editable instanceof Connectable) {  
				((Connectable) editable).connect(exclusions);
			}
		}
	}

	@Override
	public String getOperationString() {
		return operationString;
	}

	public Point getInitialPosition() {
		// Returns the anchor object itself. For a selection it is the leftmost start position, or
		// it keeps MAX_VALUE coordinates if no editable had a start position.
		return anchorPosition;
	}
}
