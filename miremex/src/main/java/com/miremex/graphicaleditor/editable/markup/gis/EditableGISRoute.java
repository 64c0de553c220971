/*
 * Wraps a GIS route model so its two ends can be dragged and attached to GIS points or regions on
 * the enclosing map. Endpoint getters add the element's X/Y offset to the stored relative points,
 * and endpoint setters subtract it through a shared scratch point, detaching any existing
 * attachment first. connect tries the source end and then the target end. Each search walks the
 * map's children, descending one level into networks, and tests the first connectable whose bounds
 * contain the end, skipping elements in the given set. normalize re-snaps any end attached to the
 * moved origin, and drop detaches ends whose connectable is not in the surviving set.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IHangingConnection;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.CoordinateRounder;
import com.bbn.openmap.proj.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class EditableGISRoute extends AbstractEditablePointableGIS<GISRoute> implements IHangingConnection, INormalizable,
																						IValidateable {

	/**
	 * Shared buffer used by endpoint setters, searches and normalize; it holds the relative
	 * location or the snapped result between calls, so one operation must finish before the next
	 * starts.
	 */
	private PrecisionPoint scratchPoint = new PrecisionPoint();


	/**
	 * Set by the editor; the hanging checks combine it with whether the origin element's own end
	 * is unattached.
	 */
	private boolean hanging = false;

	public EditableGISRoute(GISRoute model) {
		super(model);
	}

	@Override
	public IConnectable getSource() {
		return model.getSource();
	}

	public void setSource(IConnectable source) {
		// Compares with Utilities.equals, so assigning the same connectable again leaves the model
		// untouched.
		if (!Utilities.equals(source,getModel().getSource()))
			getModel().setSource(source);
	}

	@Override
	public IConnectable getTarget() {
		return model.getTarget();
	}

	public void setTarget(IConnectable target) {
		if  (!Utilities.equals(target, getModel().getTarget()))
			getModel().setTarget(target);
	}

	@Override
	public boolean isSourceConnected() {
		if (model.getSource()!=null)
			return true;
		return false;
	}

	@Override
	public boolean isSourceHanging() {
		// Checks the origin's source, not this model's: an end counts as hanging only when the
		// whole route is flagged and the original was unattached there.
		if (isHanging() && getOrigin().getSource()==null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isTargetConnected() {
		if (model.getTarget()!=null)
			return true;
		return false;
	}

	@Override
	public boolean isTargetHanging() {
		if (isHanging() && getOrigin().getTarget()==null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHanging() {
		return hanging;
	}

	@Override
	public void setHanging(boolean hanging) {
		this.hanging = hanging;
	}

	@Override
	public Point getSourcePoint() {
		Point p = getPoint(0);
		// Stored points are relative to the element, so the offset is added: point (5,5) on an
		// element at (100,20) yields (105,25).
		p.translate(getX(), getY());
		return p;
	}

	@Override
	public void setSourcePoint(Point p) {
		scratchPoint.setLocation(p);
		// Converts back to relative before storing: (105,25) on an element at (100,20) becomes
		// (5,5).
		scratchPoint.translate(-getX(), -getY());
		// Moving an end by hand breaks its attachment.
		if (getModel().getSource()!=null) {
			getModel().setSource(null);
		}
		setPoint(scratchPoint, 0);
	}

	@Override
	public Point getTargetPoint() {
		Point p = getPoint(getPointsCount()-1);
		p.translate(getX(), getY());
		return p;
	}

	@Override
	public void setTargetPoint(Point p) {
		if (getModel().getTarget()!=null) {
			getModel().setTarget(null);
		}
		scratchPoint.setLocation(p);
		scratchPoint.translate(-getX(), -getY());
		setPoint(scratchPoint, getPointsCount()-1);
	}

	@Override
	public void connectSource(Point loc, Set<OMAbstractModelElement> oldModels) {
		// An attached end is left as is; it must be detached by setSourcePoint or drop before it
		// can reconnect.
		if  (model.getSource()!=null) return;

		// On success scratchPoint holds the snapped location, and setLatLon writes it into point
		// 0.
		IConnectable c = findConnectableAt(loc, scratchPoint, oldModels);
		if (c!=null) {
			setLatLon(scratchPoint, 0);
			setSource(c);
		}
	}

	private void setConnectablePoint(PrecisionPoint point, int idx, IConnectable c) {
		Projection projection = getProjection();
		if (c instanceof GISPoint) {
			GISPoint p = (GISPoint)c;
			point.setPreciseLocation(p.getLatitude(), p.getLongitude());
			Utilities.convertToXY(point, projection);
		}
	}

	@Override
	public void connectTarget(Point loc, Set<OMAbstractModelElement> oldModels) {
		if  (model.getTarget()!=null) return;

		IConnectable c = findConnectableAt(loc, scratchPoint, oldModels);
		if (c!=null) {
			setLatLon(scratchPoint, getPointsCount()-1);
			setTarget(c);
		}
	}

	@Override
	public void connect(Set<OMAbstractModelElement> oldModels) {
		// Runs source before target; both reuse scratchPoint one after the other.
		connectSource(getSourcePoint(), oldModels);
		connectTarget(getTargetPoint(), oldModels);
	}

	@Override
	public void drop(Set<OMAbstractModelElement> newModels) {
		// Ends attached to elements outside newModels are detached, while ends on surviving
		// elements are kept.
		if (model.getSource()!=null) {
			if (!newModels.contains(model.getSource())) {
				model.setSource(null);
			}
		}
		if (model.getTarget()!=null) {
			if (!newModels.contains(model.getTarget())) {
				model.setTarget(null);
			}
		}
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> newModels) {
		boolean result = true;
		// FIXME implement validation
		return result;
	}

	private IConnectable findConnectableAt(Point loc, PrecisionPoint output, Set<OMAbstractModelElement> oldModels) {
		PrecisionRectangle p = new PrecisionRectangle();
		GISMap map = getGISMap();
		// Without a GIS map there is nothing to search, and null is returned.
		if (map!=null) {
			List<OMAbstractModelElement> possibleChildren = new ArrayList<OMAbstractModelElement>();
			// Networks are flattened one level, so their children are candidates instead of the
			// network itself.
			for (OMAbstractModelElement child : map.getGraphicalChildren()) {
				if (child instanceof OMGISNetwork) {
					possibleChildren.addAll(((OMGISNetwork)child).getGraphicalChildren());
				} else {
					possibleChildren.add(child);
				}
			}

			for (OMAbstractModelElement child : possibleChildren) {
				// Elements in oldModels are never candidates.
				if (child instanceof IConnectable && !oldModels.contains(child)) {
					ConnectionHelper.getBoundsOf(p, (OMAbstractGraphicalElement) child);
					// Only the first candidate whose bounds contain loc is tried; if its snap
					// fails, null is returned without testing later candidates.
					if (p.contains(loc)) {
						return tryConnectElement(child, loc, output, ConnectionHelper.getTolerance(getOrigin()));
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * A GIS point snaps to its own location. A region projects the point onto its simplified
	 * outline within the tolerance. The simplified outline is computed anew from the region's
	 * current points on each call.
	 */
	private IConnectable tryConnectElement(OMAbstractModelElement element, Point loc, PrecisionPoint output, double tolerance) {
		final GISMap map = getGISMap();
		// convert the point to the coordinate system used by the route element
		PrecisionPoint routePoint = new PrecisionPoint(loc);
		Utilities.convertToRelative(routePoint, map);

		Projection proj = getProjection();
		if (element instanceof GISPoint) {
			// The point branch passes the unconverted loc and a fixed -1.0, not routePoint and the
			// given tolerance as the region branch does.
			return ConnectionHelper.finConnectablePoint(map, proj, element, loc, output, -1.0);
		} else if (element instanceof OMGISRegion) {
			final OMGISRegion region = (OMGISRegion) element;
			GPointList<OMPoint2D> pl = GISUtils.getSimplifiedPointList(map, (GPrecisionPointList) region.getPointList(), null);
			// A region is returned only when the projection succeeds; any other element type gives
			// null.
			if (ConnectionHelper.projectOnGisRegion(proj, pl, routePoint, output, tolerance)) {
				return region;
			}
		}
		return null;
	}

	@Override
	public void normalize(IEditable eOrigin) {
		// orig is swapped for a copy before each change, and setPoints runs once at the end only
		// if an end actually moved.
		PointList orig = getPoints();
		boolean modified = false;
		if (eOrigin instanceof IOriginable) {
			OMAbstractModelElement origin = ((IOriginable)eOrigin).getOrigin();

			// Uses identity: only an end attached to exactly the moved origin is re-snapped.
			if (model.getSource()!=null
			 && model.getSource() == origin) {
				Point s = getSourcePoint();
				Point o = orig.getFirstPoint();
				// Snaps with tolerance -1 into scratchPoint and ignores the return value;
				// distances that isNearZero accepts are treated as no change, so a settled route
				// is not rewritten.
				tryConnectElement(eOrigin.getModel(), s, scratchPoint, -1);
				if (!CoordinateRounder.isNearZero( scratchPoint.getDistance(o))) {
					orig = orig.getCopy();
					orig.setPoint(scratchPoint, 0);
					modified = true;
				}
			}

			if (model.getTarget()!=null
					 && model.getTarget() == origin) {
					// Same steps as the source end, applied to the last point.
					Point s = getTargetPoint();
					Point o = orig.getLastPoint();
					tryConnectElement(eOrigin.getModel(), s, scratchPoint, -1);
					if (!CoordinateRounder.isNearZero( scratchPoint.getDistance(o))) {
						orig = orig.getCopy();
						orig.setPoint(scratchPoint, orig.size()-1);
						modified = true;
					}
			}
		}
		if (modified)
			setPoints(orig);
	}
}
