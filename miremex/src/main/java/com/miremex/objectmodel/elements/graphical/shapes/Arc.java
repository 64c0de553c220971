/*
 * Keeps an arc shape's editable geometry: two radii, a start angle, a sweep, a circle flag and a
 * dZ value. Each setter reports its change as a property event under the property's name. The
 * circle flag ties the radii together: setting X, setting Y, or switching the flag on copies one
 * radius into the other, so a circle ends up with equal radii after any of these calls. getBounds
 * collects the arc's end points, the ellipse extremes that fall inside the sweep and, for a filled
 * partial arc, the centre, with the centre at the origin, and hands them to boundsOf. Each of the
 * five numeric fields also has a code string kept by getCode and setCode under its own key.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * An arc of an ellipse centred at (x, y): from the start angle through the sweep angle, in degrees
 * clockwise on the screen. A circle keeps both radii equal.
 */
public class Arc extends AbstractLineStyledShape implements OMArc {

	/**
	 * Defaults to 25, the same as radiusY, so a new arc is round in shape even though the circle
	 * flag is off. The dualWith key is the one getRadiusXCode and setRadiusXCode read and write.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Radius X Code")
	@Label(LabelsRepo.RADIUS_X)
	@Property("Radius X")
	private double radiusX = 25;

	/**
	 * Has no editor annotations, unlike radiusX. It changes through setRadiusY or through the
	 * circle coupling in setRadiusX and setCircle.
	 */
	private double radiusY = 25;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CIRCLE)
	@Property("Circle")
	private boolean circle;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Radius X")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Start Angle Code")
	@Label(LabelsRepo.START_ANGLE)
	@Property("Start Angle")
	private double startAngle;

	/**
	 * The sweep in degrees. The default 90 draws a quarter of the ellipse, and a negative value
	 * sweeps the other way from startAngle, which getBounds handles by ordering the two ends.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Start Angle")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Angle Code")
	@Label(LabelsRepo.ANGLE)
	@Property("Angle")
	private double angle = 90;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Angle")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "dZ Code")
	@Label(LabelsRepo.DZ)
	@Property("dZ")
	private double dZ;

	public Arc() {
		super();
	}

	public Arc(String name) {
		super(name);
	}

	@Override
	public double getRadiusX() {
		return radiusX;
	}

	/**
	 * Sets the horizontal radius; a circle takes it as its vertical radius too.
	 */
	@Override
	public void setRadiusX(double radiusX) {
		double old = this.radiusX;
		this.radiusX = radiusX;
		firePropertyChange("Radius X", old, radiusX);
		// Uses setRadiusYValue rather than setRadiusY, so the coupling does not call back into
		// this method.
		if (circle) {
			setRadiusYValue(radiusX);
		}
	}

	@Override
	public double getRadiusY() {
		return radiusY;
	}

	@Override
	public void setRadiusY(double radiusY) {
		setRadiusYValue(radiusY);
		// Here radiusY is the parameter, equal to the field just set. The check skips setRadiusX
		// when the radii already match; otherwise setRadiusX sets X and copies the value into Y
		// once more.
		if (circle && radiusX != radiusY) {
			setRadiusX(radiusY);
		}
	}

	/**
	 * Sets radiusY and fires its event without any circle coupling, so both radius setters and
	 * setCircle can change Y without recursing into each other.
	 */
	private void setRadiusYValue(double radiusY) {
		double old = this.radiusY;
		this.radiusY = radiusY;
		firePropertyChange("Radius Y", old, radiusY);
	}

	@Override
	public String getRadiusXCode() {
		return getCode("Radius X Code");
	}

	@Override
	public void setRadiusXCode(String radiusXCode) {
		setCode("Radius X Code", radiusXCode);
	}

	@Override
	public String getRadiusYCode() {
		return getCode("Radius Y Code");
	}

	@Override
	public void setRadiusYCode(String radiusYCode) {
		setCode("Radius Y Code", radiusYCode);
	}

	@Override
	public boolean isCircle() {
		return circle;
	}

	/**
	 * Making the arc circular gives it the horizontal radius in both directions.
	 */
	@Override
	public void setCircle(boolean circle) {
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
		// Only switching the flag on makes the radii equal; switching it off leaves both as they
		// are.
		if (circle) {
			setRadiusYValue(radiusX);
		}
	}

	@Override
	public double getStartAngle() {
		return startAngle;
	}

	@Override
	public void setStartAngle(double startAngle) {
		double old = this.startAngle;
		this.startAngle = startAngle;
		firePropertyChange("Start Angle", old, startAngle);
	}

	@Override
	public double getAngle() {
		return angle;
	}

	@Override
	public void setAngle(double angle) {
		double old = this.angle;
		this.angle = angle;
		firePropertyChange("Angle", old, angle);
	}

	@Override
	public double getDZ() {
		return dZ;
	}

	@Override
	public void setDZ(double dZ) {
		double old = this.dZ;
		this.dZ = dZ;
		firePropertyChange("dZ", old, dZ);
	}

	/**
	 * @return the box around the drawn arc, turned by the shape's rotation: its two ends and each
	 *         extreme of the ellipse that lies within the sweep; a filled arc also reaches its centre
	 */
	@Override
	public GPrecisionRectangle getBounds() {
		// Orders the two ends so a negative sweep works: start 30 with angle -90 gives from -60
		// and to 30.
		double from = Math.min(startAngle, startAngle + angle), to = Math.max(startAngle, startAngle + angle);
		double rotation = Math.toDegrees(getRotation());
		List<Double> points = new ArrayList<>();
		// Points go into the list as flat x, y pairs, in the arc's own frame with the centre at
		// the origin.
		addPoint(points, from);
		addPoint(points, to);
		// where the turned ellipse reaches farthest along x and y
		double r = Math.toRadians(rotation);
		// With no rotation tx is 0 and ty is 90, so the four candidates are 0, 180, 90 and 270;
		// the opposite extreme of each lies 180 degrees on.
		double tx = Math.toDegrees(Math.atan2(-radiusY * Math.sin(r), radiusX * Math.cos(r)));
		double ty = Math.toDegrees(Math.atan2(radiusY * Math.cos(r), radiusX * Math.sin(r)));
		for (double extreme : new double[] { tx, tx + 180, ty, ty + 180 }) {
			// Moves the extreme to its first equivalent angle at or after from. With from -60 and
			// to 30, the extreme 0 maps to -60 + 60 = 0 and is kept, while 90 maps to 90 and is
			// dropped as past to. The second modulo keeps the offset between 0 and 360 even when
			// extreme - from is negative.
			double a = from + ((extreme - from) % 360 + 360) % 360;
			if (a <= to) {
				addPoint(points, a);
			}
		}
		// A filled arc reaches its centre, so the origin joins the points. A sweep of a full turn
		// or more already takes in all four extremes, whose box contains the centre, so it skips
		// this step.
		if (getFillColor() != null && Math.abs(angle) < 360) {
			points.add(0.0);
			points.add(0.0);
		}
		// The list always holds at least the two end points, four numbers, before it is copied
		// into the array boundsOf takes.
		double[] localXY = new double[points.size()];
		for (int i = 0; i < localXY.length; i++) {
			localXY[i] = points.get(i);
		}
		return boundsOf(localXY);
	}

	/**
	 * Adds the point at parameter angle a as (radiusX cos a, radiusY sin a); at 90 degrees with
	 * radii 25 and 10 it adds about (0, 10).
	 */
	private void addPoint(List<Double> points, double degrees) {
		double a = Math.toRadians(degrees);
		points.add(radiusX * Math.cos(a));
		points.add(radiusY * Math.sin(a));
	}

	/**
	 * The keys here match the dualWith names on the startAngle, angle and dZ widgets, so these
	 * accessors read and write the code text of those fields.
	 */
	public String getStartAngleCode() {
		return getCode("Start Angle Code");
	}

	public void setStartAngleCode(String startAngleCode) {
		setCode("Start Angle Code", startAngleCode);
	}

	public String getAngleCode() {
		return getCode("Angle Code");
	}

	public void setAngleCode(String angleCode) {
		setCode("Angle Code", angleCode);
	}

	public String getDZCode() {
		return getCode("dZ Code");
	}

	public void setDZCode(String dZCode) {
		setCode("dZ Code", dZCode);
	}
}
