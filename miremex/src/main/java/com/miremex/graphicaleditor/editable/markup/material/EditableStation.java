/*
 * Edits a station lying along a conveyor and keeps its placement as a distance along the parent's
 * segments. The model's offset field holds the station's far end, and getOffset subtracts the
 * length to give the start. So setOffset and getOffset undo each other up to rounding or snapping.
 * validate rejects stations without positive length, stations on reversible conveyors, and
 * stations whose interval overlaps another station on the same parent.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentShifter;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableStation extends EditableOffset<ConveyorSimpleStation> implements IValidateable {

	public EditableStation(ConveyorSimpleStation model) {
		super(model);
	}

	@Override
	public void setPosition(double x, double y) {
		if (model.getParent() instanceof ISegmentModel) {
		    ISegmentModel parent = (ISegmentModel)model.getParent();
		    tmp2.setPreciseLocation(x, y);
		    // Projects the dropped point onto the parent's segments to get a start offset, then
		    // clamps it so the station ends on the conveyor. With total length 100, station length
		    // 20 and projected offset 90, the end of 110 passes 100, so the offset becomes 80. The
		    // raw x and y are stored afterwards for any parent.
		    double offset = RoadSegmentUtilities.getOffsetOf(parent, (OMPoint2D) tmp2);
		    double end = offset + getLength();
		    double totalLength = RoadSegmentUtilities.getTotalLength(parent);
		    if (CoordinateRounder.isAtLeast(end, totalLength)) {
				offset = Math.max(0, totalLength - getLength());
			}
		    // The end clamp itself starts a station longer than its conveyor at 0.
		    if (CoordinateRounder.isAtLeast(0, end)) {
		    	offset = 0;
		    }		    
		    setOffset(offset);
		}
		model.setX(x);
		model.setY(y);
	}

	public double getLength() {
		return MaterialUtilities.getStationLength(getOrigin(), model);
	}

	@Override
	public void setOffset(double offset) {
		// Stores start plus length. The value is snapped when the viewer's snap manager is
		// enabled; otherwise, or with no viewer, it is rounded.
		double end = offset + getLength();
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
		if(viewer == null || !viewer.getSnapManager().isEnabled()) {
			model.setOffset(Utilities.getRounded(end));
		}else {
			model.setOffset(viewer.getSnapManager().getSnapped(end));
		}				
	};

	@Override
	public double getOffset() {
		// Turns the stored end back into a start: a stored end of 50 with length 20 gives 30.
		return model.getOffset() - getLength();
	};

	public PrecisionPoint getPointByOffset(PrecisionPoint pp, double offset) {
		// pp is allocated only when it is null and the parent is a segment model. For any other
		// parent the argument comes back unchanged, including null.
		if (model.getParent() instanceof ISegmentModel) {
			if (pp == null) {
				pp = new PrecisionPoint();
			}
			RoadPointUtilities.fillPointByOffset((ISegmentModel)model.getParent(), pp, offset);
		}
		return pp;
	}

	/**
	 * @return the conveyor segments shifted by current station offset.
	 */
	public List<RoadSegment> createSegments() {
		List<RoadSegment> shifted = Collections.emptyList();
		if (model.getParent() instanceof ISegmentModel) {
			shifted = RoadSegmentShifter.shift(((ISegmentModel)model.getParent()).getSegments(), getOffset(), getLength());
		}
		return shifted;
	}

	public void setLength(double length) {
		length = Utilities.getRounded(length);
		// The rounded length keeps the unit the model already uses.
		LengthUnits unit = model.getLength().getUnit();
		IUnitValue value = UnitUtilities.getUnitValue(getOrigin(), length, unit);
		model.setLength(value);
	}

	/**
	 * Intervals that merely touch at an end do not overlap.
	 * The result is true when either end of t lies strictly inside v, or when t and v are identical.
	 */
	private static boolean overlaps(double v0, double v1, double t0, double t1) {
		// Touching intervals such as [0, 10] and [10, 20] give false. With v = [0, 5] and t = [0,
		// 10] this also gives false, but the swapped call finds 5 strictly inside [0, 10]. This is
		// why validate tests both orders.
		if (v0 < t0 && t0 < v1 || v0 < t1 && t1 < v1 || v0 == t0 && v1 == t1) {
			return true;
		}
		return false;
	}

	/**
	 * @param excluded elements not checked for overlapping
	 * @return a flag indicating whether the station is inside the parent conveyor.
	 */
	@Override
	public boolean validate(Set<OMAbstractModelElement> excluded) {
		if (model.getParent() instanceof IOrderableContainer) {
			// check on conveyor bounds
			double end = model.getOffset();
			// Start is derived by subtracting the length from the stored end. A zero or negative
			// length makes start reach end, and the station is invalid.
			double start = end - getLength();
			if (start >= end) {
				return false;
			}
		    IOrderableContainer parent = (IOrderableContainer)model.getParent();
			if (parent instanceof OMConveyor && ModelUtilities.isConveyorReversible((Conveyor)parent)) {
				return false;
			}
			// Each sibling station that is not excluded gets its interval derived the same way. A
			// shared end point is allowed, but an identical interval is not. Parents that are not
			// orderable containers skip all checks and the station is valid.
			for(OMAbstractModelElement other : (Collection<OMAbstractModelElement>) (Collection) parent.getGraphicalChildren()) {
				if (other instanceof ConveyorSimpleStation && !excluded.contains(other)) {
					ConveyorSimpleStation ss = (ConveyorSimpleStation)other;
					double t1 = ss.getOffset();
					double t0 = t1 - MaterialUtilities.getStationLength(ss);
					if (overlaps(start, end, t0, t1) || overlaps(t0, t1, start, end)) {
						return false;
					}
				}
			}
		}
		return true;
	}

}
