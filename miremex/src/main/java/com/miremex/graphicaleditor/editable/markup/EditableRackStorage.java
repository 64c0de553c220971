/*
 * Adapts a rack storage model to the graphical editor. Sizes are kept in model units and converted
 * to pixels against the origin element through ScaleUtilities, so getters return pixels and
 * setters convert back. Height is cell width times bay count, and width is aisles times aisle
 * width plus units times slot depth; the model's bay and unit definition types decide which of
 * these a setter changes. The outline is checked for overlap with other racks on the same level.
 * Passage strips are tested against network paths to build a per-side connection state, which
 * connect refreshes and drop clears.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RackPassages;
import com.miremex.ui.PathGeometry;
import com.miremex.ui.RackSide;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EditableRackStorage extends AbstractOriginableEditable<RackStorage> implements Connectable, IResizable, IRotatable, IValidateable {

	public EditableRackStorage(RackStorage model) {
		super(model);
	}
	
 
	/**
	 * Reused on every call to getCenterDelta, so the returned array is overwritten by the next
	 * call; callers must copy the values to keep them.
	 */
	private double[] centerDelta = new double[] {0, 0};
	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getWidth()/2;
		centerDelta[1] = getHeight()/2;
		return centerDelta;
	}

	public float getRotation() {
		return model.getRotation();
	}

	public void setRotation(float rotation) {
		model.setRotation(rotation);
	}


	/**
	 * Constant for zero.
	 */
	private static final double zero = 0;

	@Override
	public double getHeight() {
		return getCellWidth() * getNumberOfBays();
	}

	/**
	 * When bays are defined by count, the count stays fixed and the cell width absorbs the new
	 * height. Otherwise the bay count is the height over the cell width, truncated: 95 px at 20 px
	 * per cell gives 4 bays and a stored height of 80 px. A result of zero bays, or a zero cell
	 * width, leaves the model untouched.
	 */
	@Override
	public void setHeight(double value) {
		double cellWidth = getCellWidth();
		if (model.getBayDefinitionType() == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
			double d = Utilities.getRounded(value / model.getNumberOfBays());
			model.setCellWidth(ScaleUtilities.toUnits(d, getOrigin(), getOrigin().getCellWidth()));
			model.setHeight(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getHeight()));
		} else if (cellWidth != zero) {
			int z = (int) Math.abs(value / cellWidth);
			if (z != 0) {
				model.setNumberOfBays(z);
				model.setHeight(ScaleUtilities.toUnits(z * cellWidth, getOrigin(), getOrigin().getHeight()));
			}
		}
	}

	@Override
	public double getWidth() {
		return getWidth(model);
	}

	/**
	 * Counts and lengths come from r but are converted with this editable's origin, so setWidth
	 * can measure the origin's state in the same scale.
	 */
	public double getWidth(RackStorage r) {
		int units = r.getNumberOfUnits();
		int aisles = MaterialUtilities.getNumberOfAisles(r);
		return computeWidth(units, aisles, r);
	}

	/**
	 * Computes width of the rack for given aisles and units number
	 */
	private double computeWidth(int units, int aisles, RackStorage r) {
		return aisles * computeAisleWidth(r) + units * computeSlotDepth(r);
	}

	public int getNumberOfAisles() {
		return MaterialUtilities.getNumberOfAisles(model);
	}
	
	/**
	 * In number-of-units mode the unit count is kept, and either the aisle width (when aisles
	 * exist) or the slot depth (when there are none) absorbs the new width. In the other mode the
	 * width is turned into a unit count instead, and the stored width is not written here.
	 */
	@Override
	public void setWidth(double value) {
		RackStorage p = getOrigin();
		if (model.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
			int aisles = MaterialUtilities.getNumberOfAisles(model);
			if (aisles > 0) {
				// Slot depth is read from the origin, the state before this edit, so the aisle
				// width is fitted against the unchanged depth.
				double sd = Utilities.getRounded(computeSlotDepth(p));
				double d = Math.max(zero, MaterialUtilities.getAisleWidth(p, value, sd));
				// The aisle width was clamped at zero, so the width is snapped to what the units
				// alone fill: unit count times slot depth.
				if (d <= 0) {
					value = aisles * d + sd * model.getNumberOfUnits();
				}
				model.setAisleWidth(ScaleUtilities.toUnits(d, p, p.getAisleWidth()));
			} else {
				double d = value / model.getNumberOfUnits();
				model.setSlotDepth(ScaleUtilities.toUnits(d, p, p.getSlotDepth()));
			}
			model.setWidth(ScaleUtilities.toUnits(value, p, p.getWidth()));
		} else {
			// cw000 is one unit plus its aisle, and cw00 is a back-to-back pair plus its aisle.
			// Units start at 1, so a zero cw000, or a configuration other than the two handled,
			// gives a single unit.
			double sd = getSlotDepth();
			double aw = getAisleWidth();
			double cw000 = sd + aw;
			double cw00 = sd + cw000;
			int units = 1;
			if (cw000 != zero) {
				switch (model.getRackConfigurationType()) {
				case SINGLE_BAY:
					// Example: slot depth 10, aisle 20 and width 100 give 1 + round(90 / 30) = 4
					// units.
					units += (int) Math.round(Math.max(value - sd, zero) / cw000);
					break;
				case BACK_TO_BACK:

					units = 1;
					// Half a slot depth is taken off, and each whole pair-plus-aisle span adds two
					// units. The leftover adds one more when it reaches a slot depth plus half the
					// smaller of aisle width and half depth. Example: depth 10, aisle 20, width
					// 100 becomes 95; two spans of 40 give 5 units, and the leftover 15 reaches
					// 12.5, giving 6.
					if (value > sd) {
						double halfDepth = 0.5 * sd;
						value -= halfDepth;
						int cl = (int) Math.floor((value) / cw00);
						units += 2 * cl;
						if (value % cw00 >= sd + 0.5 * Math.min(aw, halfDepth)) {
							++units;
						}
					}
					// If X differs from the origin's X and the new count's parity differs from the
					// origin's, the single-unit-first value is inverted. An odd count or that
					// value places single racks at the sides. An odd count also takes the
					// odd-rack-at-left side from that value, while an even count keeps the
					// origin's side.
					boolean p1 = units % 2 != 0;
					boolean p0 = p.isSingleUnitFirst();
					if (model.getX() != p.getX()) {
						boolean topEven = p.getNumberOfUnits() % 2 != 0;
						if (p1 != topEven)
							p0 = !p0;
					}
					model.setPlaceSingleRacksAtSides(p1 || p0);
					p1 = p1 ? p0 : p.isOddRackAtTheLeft();
					model.setOddRackAtTheLeft(p1);
				}
			}
			model.setNumberOfUnits(units);
		}
	}

	public double getAisleWidth() {
		return computeAisleWidth(model);
	}

	private double computeAisleWidth(RackStorage r) {
		return ScaleUtilities.toPixels(getOrigin(), r.getAisleWidth());
	}

	public void setTopPassage(double value) {
		model.setTopPassage(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getTopPassage()));
	}

	public void setBottomPassage(double value) {
		model.setBottomPassage(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getBottomPassage()));
	}

	public double getTopPassage() {
		return ScaleUtilities.toPixels(getOrigin(), model.getTopPassage());
	}

	public double getBottomPassage() {
		return ScaleUtilities.toPixels(getOrigin(), model.getBottomPassage());
	}

	public void setAccessZone(double value) {
		model.setAccessZone(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getAccessZone()));
	}

	public double getLeftPassage() {

		// A side passage exists only when RackPassages reports it, and then it is as wide as the
		// access zone; otherwise it counts as zero in outlines and path tests.
		return RackPassages.hasLeftPassage((OMRackStorage) model) ? getAccessZone() : zero;
	}

	public double getRightPassage() {
		return RackPassages.hasRightPassage((OMRackStorage) model) ? getAccessZone() : zero;
	}

	public double getAccessZone() {
		return ScaleUtilities.toPixels(getOrigin(), model.getAccessZone());
	}

	public int getNumberOfBays() {
		return model.getNumberOfBays();
	}

	public int getNumberOfRacks() {
		return model.getNumberOfUnits();
	}

	public double getCellWidth() {
		return ScaleUtilities.toPixels(getOrigin(), model.getCellWidth());
	}

	public double getSlotDepth() {
		return computeSlotDepth(model);
	}

	private double computeSlotDepth(RackStorage r) {
		return ScaleUtilities.toPixels(getOrigin(), r.getSlotDepth());
	}

	/**
	 * In number-of-units mode the aisle width is refitted from the origin and the new depth. If it
	 * clamps to zero, the depth becomes the stored width divided by the unit count, since the
	 * aisles then add nothing.
	 */
	public void setSlotDepth(double value) {
		if (this.model.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
			int aisles = MaterialUtilities.getNumberOfAisles(model);
			double w = ScaleUtilities.toPixels(getOrigin(), model.getWidth());
			double d = Math.max(zero, MaterialUtilities.getAisleWidth(getOrigin(), value));
			if (d <= 0) {
				value = (w - aisles * zero) / model.getNumberOfUnits();
			}
			model.setAisleWidth(ScaleUtilities.toUnits(d, getOrigin(), getOrigin().getAisleWidth()));
		}
		model.setSlotDepth(ScaleUtilities.toUnits(value, getOrigin(), getOrigin().getSlotDepth()));
	}

	/**
	 * Back-to-back racks follow the model's single-unit-first flag, single-bay racks always start
	 * with a single unit, and any other configuration gives false.
	 */
	public boolean isFirstUnitActualySingle() {
		RackStorage m = getModel();
		RackConfigurationTypeEnum configurationType = m.getRackConfigurationType();
		if (configurationType == RackConfigurationTypeEnum.BACK_TO_BACK) {
			return m.isSingleUnitFirst();
		} else if (configurationType == RackConfigurationTypeEnum.SINGLE_BAY) {
			return true;
		}
		return false;
	}

	public double getFirstUnitDepth() {
		double d = getSlotDepth();
		return isFirstUnitActualySingle() ? d : d + d;
	}

	/**
	 * Only single-bay racks use one slot depth per inner unit; every other configuration counts
	 * two, a back-to-back pair.
	 */
	public double getInternalUnitDepth() {
		double d = getSlotDepth();
		return getModel().getRackConfigurationType() == RackConfigurationTypeEnum.SINGLE_BAY ? d : d + d;
	}

	public double getPathPosition(int pathIndex) {
		double d = MaterialUtilities.getOffsetForPath(model, pathIndex);
		return getPathPosition(pathIndex, d);
	}

	/**
	 * Inverts getPathPosition: the pixel position becomes a fraction of the aisle width past the
	 * aisle's start, clamped to 0..1 so the path stays inside its aisle. It is written back as a
	 * new map rather than by changing the model's map in place.
	 */
	public void setPathPosition(int pathIndex, double value) {
		double r = (value - getPathPosition(pathIndex, 0)) / getAisleWidth();
		r = CoordinateRounder.clamp(r, 0, 1);
		Map<Integer, Double> map = new HashMap<>(getModel().getPathPositions());
		map.put(pathIndex, r);
		getModel().setPathPositions(map);
	}

	/**
	 * Aisle pathIndex starts after the first unit plus pathIndex inner units with their aisles,
	 * and offset is a fraction of the aisle width. Example: single bay, slot depth 10, aisle 20,
	 * pathIndex 1, offset 0.5 gives 10 + 30 + 10 = 50.
	 */
	public double getPathPosition(int pathIndex, double offset) {
		double d = getAisleWidth();
		double idw = getInternalUnitDepth() + d;
		double fdw = getFirstUnitDepth();
		return fdw + idw * pathIndex + offset * d;
	}

	public PointList getPoints() {
		return CoordinateRounder.translate(
				CoordinateRounder.getRectanglePoints(getWidth(), getHeight(), getRotation()),
				
					getPosition());
	}
	
	/**
	 * Fails on any overlap with another rack on the origin's level, and on a non-positive width,
	 * height or slot depth. Racks in ignoredElements are skipped; if the caller leaves this rack's
	 * stored element out of that set, the rack is compared with its own outline.
	 */
	@Override
	public boolean validate(Set<OMAbstractModelElement> ignoredElements) {
		PointList border = getPoints();
		for (RackStorage model : ObjModelUtils.getElements(getOrigin().getLevel(), RackStorage.class)) {
			//self-interception check
			if (ignoredElements.contains(model)) {
				continue;
			}
			EditableRackStorage ep = new EditableRackStorage(model);
			PointList otherBorder = ep.getPoints();
			if (intersects(otherBorder, border)) {
				return false;
			}
		}
		if (getWidth() <= 0 || getHeight() <= 0 || getSlotDepth() <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only an overlap area above 1e-6 counts, so racks that merely share an edge or a corner are
	 * not rejected.
	 */
	private static boolean intersects(PointList pl1, PointList pl2) {
		
		Polygon rectangle1 = toPolygon(pl1);
		Polygon rectangle2 = toPolygon(pl2);
		
		if (rectangle1.intersection(rectangle2).getArea() > 1e-6) {
			return true;
		}
		
		return false;
	}
	
	private static final GeometryFactory geometryFactory = new GeometryFactory();
	
	/**
	 * JTS needs a closed ring, so the first coordinate is repeated at the end; a single Point is
	 * reused to read each vertex.
	 */
	private static Polygon toPolygon(PointList pl) {
		Coordinate[] coordinates =new Coordinate[pl.size() + 1];
		Point pt = new Point();
		for (int i=0; i < pl.size(); i++ ) {
			pl.getPoint(pt, i);
			coordinates[i] = new Coordinate(pt.x,pt.y);
		}
		coordinates[pl.size()] = coordinates[0];
		return geometryFactory.createPolygon(coordinates);
	}

	/**
	 * Sides whose passage strip crosses a network path. It is empty until an update runs, and each
	 * update replaces the whole set.
	 */
	private Set<RackSide> connectionState = Collections.emptySet();

	public void updateConnectionState() {
		EnumSet<RackSide> state = EnumSet.noneOf(RackSide.class);
		for (Path p : (List<Path>) (List) ObjModelUtils.getElementsInside(getOrigin().getLevel(), Path.class, OMNetwork.class)) {
			collectConnections(state, p);
		}

		connectionState = state;

	}
	
	/**
	 * Considers only the given path, so sides touched only by other paths are dropped from the
	 * state.
	 */
	public void updateConnectionState(Path path) {
		EnumSet<RackSide> state = EnumSet.noneOf(RackSide.class);
		collectConnections(state, path);
		connectionState = state;
	}
	
	/**
	 * Each side's strip is built in rack-local coordinates, moved to the rack's position, then
	 * rotated about that position before the intersection test.
	 */
	private void collectConnections(Set<RackSide> set, Path p) {
		EditableRackStorage er = this;
		for (RackSide slot : RackSide.values()) {
			double[] pointsOfRack = getPointsOfRack(er, slot);
			Utilities.translatePoints(pointsOfRack, er.getX(), er.getY());
			
			CoordinateRounder.rotatePoints(
					pointsOfRack, er.getRotation(), er.getX(), er.getY());
			
			if (PathGeometry.intersects(p, pointsOfRack)) {
				set.add(slot);
			}
		}

	}
	
	public Set<RackSide> getConnectionState() {
		return connectionState;
	}
	
	@Override
	public void connect(Set<OMAbstractModelElement> conts) {
		updateConnectionState();
	}
	
	@Override
	public void drop(Set<OMAbstractModelElement> conts) {
		connectionState = Collections.emptySet();
	}
	
	/**
	 * Returns four x,y pairs relative to the rack's top-left, ordered top-left, top-right,
	 * bottom-right, bottom-left with y growing downward. TOP and BOTTOM strips span the full width
	 * including side passages; LEFT and RIGHT span only the rack height. Any other side keeps the
	 * whole outline with passages. A missing passage gives a strip of zero width or height.
	 */
	public static double[] getPointsOfRack(EditableRackStorage er, RackSide slot) {
		double xMin = -er.getLeftPassage();
		double yMin = -er.getTopPassage();
		
		double w = er.getWidth() + (er.getLeftPassage() + er.getRightPassage());
		double h = er.getHeight() + (er.getTopPassage() + er.getBottomPassage());
		
		switch (slot) {
		case TOP:
			h = er.getTopPassage();
			break;
		case LEFT:
			yMin = 0;
			w = er.getLeftPassage();
			h = er.getHeight();
			break;
		case RIGHT:
			xMin = er.getWidth();
			yMin = 0;
			w = er.getRightPassage();
			h = er.getHeight();
			break;
		case BOTTOM:
			yMin = er.getHeight();
			h = er.getBottomPassage();
			break;
		}

		double[] points = new double[8];

		points[0] = xMin;
		points[1] = yMin;

		points[2] = xMin + w;
		points[3] = yMin;

		points[4] = xMin + w;
		points[5] = yMin + h;

		points[6] = xMin;
		points[7] = yMin + h;

		return points;

	}
	
	/**
	 * Adds the slot depths of all racks before this one and the aisles before it.
	 */
	public double getRackX(int rackIndex) {
		int an = getAisleNumber(rackIndex);
		return rackIndex * getSlotDepth() + an * getAisleWidth();
	}
		
	/**
	 * A mirrored rack faces the far side of its slot, so face and back swap between rx and rx plus
	 * the slot depth.
	 */
	public double getRackFaceX(int rackIndex) {
		double rx = getRackX(rackIndex);
		return isMirroredRack(rackIndex) ? rx + getSlotDepth() : rx;
	}
	
	public double getRackBackX(int rackIndex) {
		double rx = getRackX(rackIndex);
		return isMirroredRack(rackIndex) ? rx : rx + getSlotDepth();
	}
		
	/**
	 * Counts the aisles before rack rackIndex. Back-to-back pairs share an aisle, and a leading
	 * single unit shifts the pairing by one. Example: with a single unit first, racks 0 | 1 2 | 3
	 * 4 give aisle numbers 0, 1, 1, 2, 2. Other configurations give 0.
	 */
	public int getAisleNumber(int rackIndex) {
		switch (getModel().getRackConfigurationType()) {
		case SINGLE_BAY:
			return rackIndex;
		case BACK_TO_BACK:
			if (model.isSingleUnitFirst()) {
				++rackIndex;
			}
			return rackIndex/2;
		
		}
		return 0;
	}

	/**
	 * Single-bay racks all follow the flipped flag. Back-to-back racks alternate by index, phased
	 * by whether a single unit comes first, so the two racks of a pair face opposite ways.
	 */
	public boolean isMirroredRack(int rackIndex) {
		switch (model.getRackConfigurationType()) {
		case SINGLE_BAY:
			return model.isFlipped();
		case BACK_TO_BACK:
			boolean riend = rackIndex % 2 != 0;
			return riend ^ model.isSingleUnitFirst();
		}
		return false;
	}

	public int getNumberOfCellsPerSlot() {
		return model.getNumberOfCellsPerSlot();
	}
	
}
