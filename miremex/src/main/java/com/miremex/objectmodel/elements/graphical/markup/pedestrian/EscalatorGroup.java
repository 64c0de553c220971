/*
 * Models a group of escalators as an ordered list of child escalators, plus the group's geometry,
 * balustrade, speed and pedestrian behaviour settings. Child management methods delegate to one
 * OrderedChildren list, and the three list getters return that same list. The incline is kept in
 * two stored fields, angle and rise, and only the one named by the slope type is read; the other
 * is derived from it and the length through tan or atan2. Most setters capture the old value,
 * store the new one and fire a property change under the same name as the field's @Property
 * string.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * A group of escalators side by side that lead from its level up to an upper level. The incline
 * is given by its angle or by its rise (as the slope type says); the other follows from it and
 * the length.
 */
public class EscalatorGroup extends AbstractServiceUnit implements OMEscalatorGroup {

	/**
	 * Ordered child escalators owned by this group; OrderedChildren gets this group as owner and
	 * OMEscalator as the element type, and every child query or edit below goes through it.
	 */
	private final OrderedChildren<OMEscalator> escalators = new OrderedChildren<>(this, OMEscalator.class);

	/**
	 * Chooses which stored incline field counts: ANGLE reads the angle field and derives the rise,
	 * while RISE reads the rise field and derives the angle.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Override Queue Choice Policy")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SLOPE_TYPE)
	@Property("Slope Type")
	private EscalatorSlopeTypeEnum slopeType = EscalatorSlopeTypeEnum.ANGLE;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.ANGLE)
	@Property("Angle")
	private double angle = Math.toRadians(30);

	/**
	 * Read only while the slope type is RISE; it starts at 0, so without setSlopeType's carry-over
	 * a switch to RISE would flatten the incline to atan2(0, length) = 0.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Slope Type")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RISE)
	@Property("Rise")
	private double rise;

	/**
	 * Horizontal run used by both derivations, so in ANGLE mode changing it also changes what
	 * getRise returns, though only a "Length" event fires.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Angle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LENGTH)
	@Property("Length")
	private double length = 100;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Length")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 30;

	/**
	 * Landing lengths, balustrade widths, colour and the solid flag are stored as given; no setter
	 * checks them against the length or width.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rise")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LOWER_LANDING_LENGTH)
	@Property("Lower Landing Length")
	private double lowerLandingLength = 10;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Lower Landing Length")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.UPPER_LANDING_LENGTH)
	@Property("Upper Landing Length")
	private double upperLandingLength = 10;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Upper Landing Length")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LEFT_BALUSTRADE_WIDTH)
	@Property("Left Balustrade Width")
	private double leftBalustradeWidth = 2;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Left Balustrade Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RIGTH_BALUSTRADE_WIDTH)
	@Property("Rigth Balustrade Width")
	private double rightBalustradeWidth = 2;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rigth Balustrade Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.INTERNAL_BALUSTRADE_WIDTH)
	@Property("Internal Balustrade Width")
	private double internalBalustradeWidth = 2;

	/**
	 * Null until set.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.ESCALATOR_BALUSTRADE_COLOR)
	@Property("Escalator Balustrade Color")
	private Integer balustradeColor;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Internal Balustrade Width")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ESCALATOR_SOLID_BALUSTRADE)
	@Property("Escalator Solid Balustrade")
	private boolean solidBalustrade;

	/**
	 * A float rotation, kept apart from the rotation code that lives in the code store.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	/**
	 * Level the group leads up to; it has no editor annotations and starts null.
	 */
	private OMLevel upperLevel;

	/**
	 * Starts null; no default speed is set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Escalator Solid Balustrade")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Label(LabelsRepo.SPEED)
	@Property("Speed")
	private ICodeUnitValue<?, SpeedUnits> speed;

	/**
	 * Defaults to a unit value of 0.4 metres.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Speed")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.STEP_DEPTH)
	@Property("Step Depth")
	private IUnitValue<Double, LengthUnits> stepDepth = new UnitValue<>(0.4, LengthUnits.METER);

	/**
	 * Both directions default to ESCALATOR_STAY_ALL.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Step Depth")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PEDESTRIAN_BEHAVIOR_UP)
	@Property("Pedestrian Behavior Up")
	private EscalatorPedestrianBehavior pedestrianBehaviorUp = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Pedestrian Behavior Up")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PEDESTRIAN_BEHAVIOR_DOWN)
	@Property("Pedestrian Behavior Down")
	private EscalatorPedestrianBehavior pedestrianBehaviorDown = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;

	public EscalatorGroup() {
		super();
	}

	public EscalatorGroup(String name) {
		super(name);
	}

	@Override
	public List<OMEscalator> getAnimationLayerElements() {
		// The animation layer, getChildren and getEscalators all return escalators.list(), so
		// every caller sees one ordering.
		return escalators.list();
	}

	@Override
	public Collection<OMEscalator> getChildren() {
		return getAnimationLayerElements();
	}

	@Override
	public List<OMEscalator> getEscalators() {
		return getAnimationLayerElements();
	}

	@Override
	public int getNumberOfEscalators() {
		// Counts the same list, so it matches getEscalators().size().
		return escalators.list().size();
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Only escalators pass; insertBefore hands this result on to OrderedChildren.
		return element instanceof OMEscalator;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// Adding goes through insertBefore with a null anchor, so the acceptance check also
		// applies to additions.
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// Returns whatever OrderedChildren reports for the removal.
		return escalators.remove(element);
	}

	/**
	 * @throws IllegalArgumentException for anything but an escalator
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		// The acceptance result is handed to OrderedChildren, which decides what happens to a
		// rejected element.
		escalators.insertBefore(toInsert, beforeThis, acceptAsChild(toInsert));
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		escalators.moveBefore(toMove, beforeThis);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		// Asks OrderedChildren for the element after the given one in child order.
		return escalators.following(element);
	}

	@Override
	public EscalatorSlopeTypeEnum getSlopeType() {
		return slopeType;
	}

	@Override
	public void setSlopeType(EscalatorSlopeTypeEnum slopeType) {
		EscalatorSlopeTypeEnum old = this.slopeType;
		// Both effective values are read under the old slope type before the switch and then
		// written into the fields, so the incline stays the same. For example, ANGLE with 30° and
		// length 100 gives a rise of about 57.74. After switching to RISE, the rise field holds
		// 57.74 and getAngle returns atan2(57.74, 100) ≈ 30°.
		double oldAngle = getAngle(), oldRise = getRise();
		this.slopeType = slopeType;
		angle = oldAngle;
		rise = oldRise;
		// Only the "Slope Type" change is announced; the rewritten angle and rise fire no events
		// of their own.
		firePropertyChange("Slope Type", old, slopeType);
	}

	/**
	 * @return the incline in radians: the one given, or the one the rise and length make
	 */
	@Override
	public double getAngle() {
		// atan2(rise, length) keeps the sign of the rise and gives 0 for zero rise; a rise of 10
		// on length 100 gives about 0.0997 rad.
		return slopeType == EscalatorSlopeTypeEnum.RISE ? Math.atan2(rise, length) : angle;
	}

	@Override
	public void setAngle(double angle) {
		// The old value is the effective angle, which is derived in RISE mode. In that mode
		// getAngle ignores the new field value, and setSlopeType overwrites it with the derived
		// angle when switching to ANGLE.
		double old = getAngle();
		this.angle = angle;
		firePropertyChange("Angle", old, angle);
	}

	/**
	 * @return the height climbed: the one given, or the one the angle and length make
	 */
	@Override
	public double getRise() {
		// In ANGLE mode the rise grows without bound as the angle nears 90°, because it goes
		// through tan; 30° on length 100 gives about 57.74.
		return slopeType == EscalatorSlopeTypeEnum.ANGLE ? length * Math.tan(angle) : rise;
	}

	@Override
	public void setRise(double rise) {
		// Mirrors setAngle: the old value is the effective rise. In ANGLE mode getRise ignores the
		// stored field, and setSlopeType replaces it with the derived rise when switching to RISE.
		double old = getRise();
		this.rise = rise;
		firePropertyChange("Rise", old, rise);
	}

	@Override
	public double getLength() {
		return length;
	}

	@Override
	public void setLength(double length) {
		double old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getLowerLandingLength() {
		return lowerLandingLength;
	}

	@Override
	public void setLowerLandingLength(double lowerLandingLength) {
		double old = this.lowerLandingLength;
		this.lowerLandingLength = lowerLandingLength;
		firePropertyChange("Lower Landing Length", old, lowerLandingLength);
	}

	@Override
	public double getUpperLandingLength() {
		return upperLandingLength;
	}

	@Override
	public void setUpperLandingLength(double upperLandingLength) {
		double old = this.upperLandingLength;
		this.upperLandingLength = upperLandingLength;
		firePropertyChange("Upper Landing Length", old, upperLandingLength);
	}

	@Override
	public double getLeftBalustradeWidth() {
		return leftBalustradeWidth;
	}

	@Override
	public void setLeftBalustradeWidth(double leftBalustradeWidth) {
		double old = this.leftBalustradeWidth;
		this.leftBalustradeWidth = leftBalustradeWidth;
		firePropertyChange("Left Balustrade Width", old, leftBalustradeWidth);
	}

	@Override
	public double getRightBalustradeWidth() {
		return rightBalustradeWidth;
	}

	@Override
	public void setRightBalustradeWidth(double rightBalustradeWidth) {
		double old = this.rightBalustradeWidth;
		this.rightBalustradeWidth = rightBalustradeWidth;
		// Fires under "Rigth Balustrade Width", the same string as the field's @Property.
		firePropertyChange("Rigth Balustrade Width", old, rightBalustradeWidth);
	}

	@Override
	public double getInternalBalustradeWidth() {
		return internalBalustradeWidth;
	}

	@Override
	public void setInternalBalustradeWidth(double internalBalustradeWidth) {
		double old = this.internalBalustradeWidth;
		this.internalBalustradeWidth = internalBalustradeWidth;
		firePropertyChange("Internal Balustrade Width", old, internalBalustradeWidth);
	}

	@Override
	public Integer getBalustradeColor() {
		return balustradeColor;
	}

	@Override
	public void setBalustradeColor(Integer balustradeColor) {
		// Null clears the colour; the old and new values may each be null.
		Integer old = this.balustradeColor;
		this.balustradeColor = balustradeColor;
		firePropertyChange("Escalator Balustrade Color", old, balustradeColor);
	}

	@Override
	public boolean isSolidBalustrade() {
		return solidBalustrade;
	}

	@Override
	public void setSolidBalustrade(boolean solidBalustrade) {
		boolean old = this.solidBalustrade;
		this.solidBalustrade = solidBalustrade;
		firePropertyChange("Escalator Solid Balustrade", old, solidBalustrade);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public String getRotationCode() {
		// The rotation code lives in the code store under the key "Rotation Code" rather than in a
		// field.
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		setCode("Rotation Code", rotationCode);
	}

	@Override
	public OMLevel getUpperLevel() {
		return upperLevel;
	}

	@Override
	public void setUpperLevel(OMLevel level) {
		OMLevel old = upperLevel;
		upperLevel = level;
		firePropertyChange("Upper Level", old, level);
	}

	@Override
	public ICodeUnitValue<?, SpeedUnits> getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(ICodeUnitValue<?, SpeedUnits> speed) {
		ICodeUnitValue<?, SpeedUnits> old = this.speed;
		this.speed = speed;
		// Replaces the reference; the old value object is reported as it is.
		firePropertyChange("Speed", old, speed);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getStepDepth() {
		return stepDepth;
	}

	@Override
	public void setStepDepth(IUnitValue<Double, LengthUnits> stepDepth) {
		IUnitValue<Double, LengthUnits> old = this.stepDepth;
		this.stepDepth = stepDepth;
		firePropertyChange("Step Depth", old, stepDepth);
	}

	@Override
	public EscalatorPedestrianBehavior getPedestrianBehaviorUp() {
		return pedestrianBehaviorUp;
	}

	@Override
	public void setPedestrianBehaviorUp(EscalatorPedestrianBehavior pedestrianBehaviorUp) {
		EscalatorPedestrianBehavior old = this.pedestrianBehaviorUp;
		this.pedestrianBehaviorUp = pedestrianBehaviorUp;
		firePropertyChange("Pedestrian Behavior Up", old, pedestrianBehaviorUp);
	}

	@Override
	public EscalatorPedestrianBehavior getPedestrianBehaviorDown() {
		return pedestrianBehaviorDown;
	}

	@Override
	public void setPedestrianBehaviorDown(EscalatorPedestrianBehavior pedestrianBehaviorDown) {
		EscalatorPedestrianBehavior old = this.pedestrianBehaviorDown;
		this.pedestrianBehaviorDown = pedestrianBehaviorDown;
		firePropertyChange("Pedestrian Behavior Down", old, pedestrianBehaviorDown);
	}

	@Override
	public String getWalkingPercentageUpCode() {
		// Kept in the code store under "Walking Percentage Up Code"; the down variant below uses
		// its own key in the same way.
		return getCode("Walking Percentage Up Code");
	}

	@Override
	public void setWalkingPercentageUpCode(String walkingPercentageUpCode) {
		setCode("Walking Percentage Up Code", walkingPercentageUpCode);
	}

	@Override
	public String getWalkingPercentageDownCode() {
		return getCode("Walking Percentage Down Code");
	}

	@Override
	public void setWalkingPercentageDownCode(String walkingPercentageDownCode) {
		setCode("Walking Percentage Down Code", walkingPercentageDownCode);
	}
}
