/*
 * Holds what every presentation shape shares beyond its level. This covers code strings for
 * replication, visibility, clicks and scale, plus a z position, a z-height and a rotation, and
 * each setter reports old and new values through firePropertyChange. Some code lives in fields
 * that default to the empty string. X, Y, Z, Z-Height and Rotation code instead goes through the
 * inherited getCode and setCode under string keys. The rotation drives boundsOf, which subclasses
 * feed with their outline points to get the box they cover in their container.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The base of the presentation shapes: a shape lies on a level, maybe inside a group, and its
 * position, visibility and replication may be given by code.
 */
public abstract class AbstractShape extends AbstractLevelElement implements OMAbstractShape {

	/**
	 * No code (an empty one) replicates the shape once.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.REPLICATION)
	@Property("Replication")
	private ICodeValue replicationCode = new CodeValue("");

	/**
	 * The Visible, On Click and Scale code fields start as the empty string, and their setters
	 * turn null into the empty string, so their getters never return null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.TEXT_EDITOR)
	@CodeField
	@Label(LabelsRepo.VISIBLE)
	@Property("Visible Code")
	private String visibleCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Visible Code")
	@Widget(WidgetType.CODE_EDITOR)
	@CodeField
	@Label(LabelsRepo.ON_CLICK)
	@Property("On Click")
	private String onClickCode = "";

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Z Code")
	@Label(LabelsRepo.Z)
	@Property("Z")
	private double z;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Z-Height Code")
	@Label(LabelsRepo.Z_HEIGHT)
	@Property("Z-Height")
	private double zHeight = 10;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z-Height")
	@Widget(value = WidgetType.ANGLE_EDITOR_SINGLE_FLOAT, dualWith = "Rotation Code")
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR)
	@CodeField
	@Label(LabelsRepo.SCALE_X)
	@Property("Scale X Code")
	private String scaleXCode = "";

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Scale X Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@CodeField
	@Label(LabelsRepo.SCALE_Y)
	@Property("Scale Y Code")
	private String scaleYCode = "";

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Scale Y Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@CodeField
	@Label(LabelsRepo.SCALE_Z)
	@Property("Scale Z Code")
	private String scaleZCode = "";

	public AbstractShape() {
		super();
	}

	public AbstractShape(String name) {
		super(name);
	}

	/**
	 * @return the group the shape lies in, or {@code null} when it lies directly on its level or
	 *         agent type
	 */
	@Override
	public Group getGroup() {
		// Pattern matching returns the parent only when it is a Group; any other parent, or no
		// parent, gives null.
		return getParent() instanceof Group group ? group : null;
	}

	@Override
	public String getOnClickCode() {
		return onClickCode;
	}

	@Override
	public void setOnClickCode(String onClickCode) {
		String old = this.onClickCode;
		// Only On Click code is passed through the inherited formatInputCode. The Visible and
		// Scale code are stored exactly as given.
		this.onClickCode = onClickCode == null ? "" : formatInputCode(onClickCode);
		// The event carries the stored value rather than the argument, so listeners see the empty
		// string where null was passed.
		firePropertyChange("On Click", old, this.onClickCode);
	}

	@Override
	public ICodeValue getReplicationCode() {
		return replicationCode;
	}

	@Override
	public void setReplicationCode(ICodeValue replicationCode) {
		ICodeValue old = this.replicationCode;
		// Unlike the string code fields, null is stored as it is here, so getReplicationCode may
		// return null afterwards.
		this.replicationCode = replicationCode;
		firePropertyChange("Replication", old, replicationCode);
	}

	@Override
	public String getVisibleCode() {
		return visibleCode;
	}

	@Override
	public void setVisibleCode(String visibleCode) {
		String old = this.visibleCode;
		this.visibleCode = visibleCode == null ? "" : visibleCode;
		firePropertyChange("Visible Code", old, this.visibleCode);
	}

	@Override
	public String getXCode() {
		// X and Y code have no fields of their own; the getter and setter share only the key
		// string. Z Code, Z-Height Code and Rotation Code likewise match the dualWith names on the
		// z, zHeight and rotation widgets.
		return getCode("X Code");
	}

	@Override
	public void setXCode(String xCode) {
		setCode("X Code", xCode);
	}

	@Override
	public String getYCode() {
		return getCode("Y Code");
	}

	@Override
	public void setYCode(String yCode) {
		setCode("Y Code", yCode);
	}

	public String getZCode() {
		return getCode("Z Code");
	}

	public void setZCode(String zCode) {
		setCode("Z Code", zCode);
	}

	public String getRotationCode() {
		return getCode("Rotation Code");
	}

	public void setRotationCode(String rotationCode) {
		setCode("Rotation Code", rotationCode);
	}

	public String getScaleXCode() {
		return scaleXCode;
	}

	public void setScaleXCode(String scaleXCode) {
		String old = this.scaleXCode;
		this.scaleXCode = scaleXCode == null ? "" : scaleXCode;
		firePropertyChange("Scale X Code", old, this.scaleXCode);
	}

	public String getScaleYCode() {
		return scaleYCode;
	}

	public void setScaleYCode(String scaleYCode) {
		String old = this.scaleYCode;
		this.scaleYCode = scaleYCode == null ? "" : scaleYCode;
		firePropertyChange("Scale Y Code", old, this.scaleYCode);
	}

	public String getScaleZCode() {
		return scaleZCode;
	}

	public void setScaleZCode(String scaleZCode) {
		String old = this.scaleZCode;
		this.scaleZCode = scaleZCode == null ? "" : scaleZCode;
		firePropertyChange("Scale Z Code", old, this.scaleZCode);
	}

	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		double old = this.z;
		this.z = z;
		firePropertyChange("Z", old, z);
	}

	public double getZHeight() {
		return zHeight;
	}

	public void setZHeight(double zHeight) {
		double old = this.zHeight;
		this.zHeight = zHeight;
		firePropertyChange("Z-Height", old, zHeight);
	}

	public String getZHeightCode() {
		return getCode("Z-Height Code");
	}

	public void setZHeightCode(String zHeightCode) {
		setCode("Z-Height Code", zHeightCode);
	}

	/**
	 * @return the rotation around the shape's origin (x, y), in radians, clockwise on the screen
	 */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	/**
	 * Turns the shape further around its origin.
	 */
	public void rotate(double angle) {
		// IEEEremainder keeps the sum within −π..π. For example, turning 3.0 by 0.5 gives 3.5 − 2π
		// ≈ −2.78, which is stored. setRotation then fires the Rotation event; the float cast
		// stores less precision than the double sum.
		setRotation((float) Math.IEEEremainder(rotation + angle, 2 * Math.PI));
	}

	/**
	 * @return the smallest axis-parallel rectangle, in the coordinates of the shape's container,
	 *         that holds the given local points (relative to the shape's origin) turned by the
	 *         shape's rotation
	 */
	protected GPrecisionRectangle boundsOf(double... localXY) {
		// The sine and cosine are computed once per call. Each point (lx, ly) maps to (x + lx·cos
		// − ly·sin, y + lx·sin + ly·cos): a turn about the origin followed by a shift to the
		// shape's x and y.
		double cos = Math.cos(rotation), sin = Math.sin(rotation);
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		// Values are read in pairs, and the i + 1 bound skips a final unpaired value. With no
		// points the loop never runs and the starting extremes go into the rectangle unchanged, so
		// callers must pass at least one pair.
		for (int i = 0; i + 1 < localXY.length; i += 2) {
			double px = getX() + localXY[i] * cos - localXY[i + 1] * sin;
			double py = getY() + localXY[i] * sin + localXY[i + 1] * cos;
			minX = Math.min(minX, px);
			minY = Math.min(minY, py);
			maxX = Math.max(maxX, px);
			maxY = Math.max(maxY, py);
		}
		// Width and height are max minus min, so a single point gives a zero-sized rectangle at
		// that point.
		return new GPrecisionRectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * @return the area the shape covers in its container's coordinates
	 */
	public GPrecisionRectangle getBounds() {
		// Only the origin is passed, so the result is a zero-sized rectangle at (x, y).
		// AbstractCanvas overrides this and passes its four corners instead.
		return boundsOf(0, 0);
	}
}
