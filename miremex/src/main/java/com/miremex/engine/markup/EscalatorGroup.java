package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An escalator group element of the Pedestrian Library
 *
 */
public class EscalatorGroup extends AbstractLevelMarkup implements AbstractPositionalMarkup, HasBoundingRectangle {

	private static final long serialVersionUID = 2949350402663575966L;
	/**
	 * Link to Upper level
	 */
	private Level upperLevel;
	/**
	 * x coordinate in the Pedestrian library coordinates
	 */
	private double x;
	/**
	 * y coordinate in the Pedestrian library coordinates
	 */
	private double y;
	/**
	 * z coordinate in the Pedestrian library coordinates (value is additive to z coordinate of the level,<br>
	 * by default the value is 0, which means that the value is equal to level's z coordinate)
	 */
	private double z;
	/**
	 * The width of escalator pedestrian area
	 */
	private double width = 20;
	/**
	 * The length of escalator pedestrian area
	 */
	private double length = 120;
	/**
	 * The width of the escalator step in meters
	 */
	private double stepWidth = 5;
	/**
	 * The slope of the escalator
	 */
	private double angle = 0.5235987755982988;
	/**
	 * The rotation angle of the escalator group (in radians)
	 */
	private double rotation;
	/**
	 * The length of the parking area under the escalators
	 */
	private double lowerLandingLength = 15;
	/**
	 * The length of the parking area over the escalators
	 */
	private double upperLandingLength = 15;
	/**
	 * The width of the left balustrade
	 */
	private double leftBalustradeWidth = 15;
	/**
	 * The width of the right balustrade
	 */
	private double rightBalustradeWidth = 15;
	/**
	 * The width of the balustrades between the escalators
	 */
	private double internalBalustradeWidth = 10;
	/**
	 * Determines if the escalator is a solid wall for pedestrians or not
	 */
	private boolean solidBalustrade = true;
	/**
	 * The color of the balustrades
	 */
	private Color balustradeColor = UtilitiesColor.peru;
	/**
	 * The way pedestrians choose a side when entering an escalator while moving to the upper level
	 */
	private EscalatorPedestrianBehavior pedestrianBehaviorUp = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
	/**
	 * The way pedestrians choose a side when entering an escalator while moving to the lower level
	 */
	private EscalatorPedestrianBehavior pedestrianBehaviorDown = EscalatorPedestrianBehavior.ESCALATOR_STAY_ALL;
	/**
	 * The list of escalator subelements
	 */
	private List<Escalator> escalators;

	/**
	 * Applied to every escalator in postInitialize. With the no-argument constructor it stays NaN,
	 * so every escalator keeps its own speed.
	 */
	private double initialSpeed = Double.NaN;

	/**
	 * Hash of the last offsets. DIRTY_OFFSETS is raised only when the hash changes.
	 */
	private int offsetsHash = 0;

	/**
	 * Per-escalator step animation offsets in pixels, indexed like escalators. The array is null
	 * until doInitialize, and offset updates and output are skipped while it is null.
	 */
	private double[] offsets;

	/**
	 * Model time (in seconds) of the last offsets update
	 */
	private double lastTime;

	/**
	 * Creates an escalator group
	 */
	public EscalatorGroup() {
		// Stays mutable until doInitialize, so addEscalator can append to it.
		this.escalators = new ArrayList<>();
	}

	/**
	 * Creates an escalator group with given parameters
	 *
	 * @param owner                    The top-level agent where escalator group is placed
	 * @param drawMode                 draw mode for escalator group
	 * @param visible                  escalator group visibility
	 * @param level                    level where escalator group is placed
	 * @param x                        x coordinate
	 * @param y                        y coordinate
	 * @param z                        z height coordinate
	 * @param width                    width
	 * @param length                   length
	 * @param initialSpeed             the escalator speed in meters per second
	 * @param stepWidth                the width of a step in escalators in meters
	 * @param angle                    angle between the real escalator and the horizon in radians
	 * @param rotation                 rotation of the shape
	 * @param lowerLandingLength       the length of the lower parking landing
	 * @param upperLandingLength       the length of the upper parking landing
	 * @param rightBalustradeWidth     the width of the right balustrade
	 * @param leftBalustradeWidth      the width of the left balustrade
	 * @param internalBalustradeWidth  the width of the inner balustrade
	 * @param balustradeColor          the color of the balustrade
	 * @param solidBalustrade          solid balustrade or not
	 * @param pedestrianBehaviorUp     the pedestrian behavior when moving up to the upper level
	 * @param pedestrianBehaviorDown   the pedestrian behavior when moving down to the lower level
	 * @param escalators               escalator elements
	 */
	@Deprecated
	public EscalatorGroup(Agent owner,
	                      ShapeDrawMode drawMode, boolean visible,
	                      Level level,
	                      double x,
	                      double y,
	                      double z,
	                      double width,
	                      double length,
	                      double initialSpeed,
	                      double stepWidth,
	                      double angle,
	                      double rotation,
	                      double lowerLandingLength,
	                      double upperLandingLength,
	                      double rightBalustradeWidth,
	                      double leftBalustradeWidth,
	                      double internalBalustradeWidth,
	                      Color balustradeColor,
	                      boolean solidBalustrade,
	                      EscalatorPedestrianBehavior pedestrianBehaviorUp,
	                      EscalatorPedestrianBehavior pedestrianBehaviorDown,
	                      Escalator... escalators) {
		super(owner, drawMode, visible);

		// The single level argument becomes the upper level, which also registers this group with
		// that level.
		setUpperLevel(level);
		this.x = x;
		this.y = y;
		this.z = z;
		this.width = width;
		this.length = length;
		this.stepWidth = stepWidth;
		this.angle = angle;
		this.rotation = rotation;
		this.lowerLandingLength = lowerLandingLength;
		this.upperLandingLength = upperLandingLength;
		this.rightBalustradeWidth = rightBalustradeWidth;
		this.leftBalustradeWidth = leftBalustradeWidth;
		this.internalBalustradeWidth = internalBalustradeWidth;
		this.balustradeColor = balustradeColor;
		this.solidBalustrade = solidBalustrade;
		this.pedestrianBehaviorUp = pedestrianBehaviorUp;
		this.pedestrianBehaviorDown = pedestrianBehaviorDown;
		this.escalators = ExceptionFactory.asList(escalators);
		this.initialSpeed = initialSpeed;
	}

	/**
	 * The lower level is the level held by the base class.
	 */
	public Level getLowerLevel() {
		return getLevel();
	}

	public void setLowerLevel(Level level) {
		setLevel(level);
	}

	public Level getUpperLevel() {
		return upperLevel;
	}

	public void setUpperLevel(Level upperLevel) {
		// Settable only before initialization. A null level is rejected before the group is
		// registered.
		ensureNotInitialized();
		if (upperLevel == null)
			throw formatError(ErrorMessages.NULL_ARGUMENT, "level");
		this.upperLevel = upperLevel;
		// Registers this group with the new upper level.
		upperLevel.addEscalatorGroup(this);
	}

	@Override
	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.ensureNotInitialized();
		this.x = x;
		// The next SVG update resends x, y and rotation together.
		setFlag(PresentationUtils.DIRTY_POSITION);
	}

	@Override
	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.ensureNotInitialized();
		this.y = y;
		setFlag(PresentationUtils.DIRTY_POSITION);
	}

	@Override
	public double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.ensureNotInitialized();
		this.z = z;
		// The SVG 3d-z is the level's z plus this offset.
		setFlag(PresentationUtils.DIRTY_Z);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.ensureNotInitialized();
		this.length = length;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.ensureNotInitialized();
		this.width = width;
	}

	/**
	 * Returns the slope angle of the escalator in radians
	 *
	 * @return the slope angle of the escalator in radians
	 */
	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.ensureNotInitialized();
		this.angle = angle;
		setFlag(PresentationUtils.DIRTY_SIZE);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double getStepWidth() {
		return stepWidth;
	}

	public double getStepWidth(LengthUnits requestedUnit) {
		return LengthUnits.METER.convertTo(stepWidth, requestedUnit);
	}

	public void setStepWidth(double stepWidth) {
		this.ensureNotInitialized();
		this.stepWidth = stepWidth;
	}

	public void setStepWidth(double stepWidth, LengthUnits inputUnit) {
		// Converted to meters before storage. For example, 50 cm becomes 0.5.
		setStepWidth(inputUnit.convertTo(stepWidth, LengthUnits.METER));
	}

	/**
	 * Returns the length of the lower parking landing
	 *
	 * @return the length of the lower parking landing
	 */
	public double getLowerLandingLength() {
		return lowerLandingLength;
	}

	/**
	 * Sets the length of the lower parking landing
	 *
	 * @param lowerLandingLength the length of the lower parking landing
	 */
	public void setLowerLandingLength(double lowerLandingLength) {
		this.ensureNotInitialized();
		this.lowerLandingLength = lowerLandingLength;
	}

	/**
	 * Returns the length of the upper landing
	 *
	 * @return the length of the upper landing
	 */
	public double getUpperLandingLength() {
		return upperLandingLength;
	}

	@Deprecated
	public void setUpperNewelLength(double upperNewelLength) {
		// Deprecated alias of setUpperLandingLength.
		setUpperLandingLength(upperNewelLength);
	}

	/**
	 * Sets the length of the upper parking landing
	 *
	 * @param upperLandingLength upper landing length
	 */
	public void setUpperLandingLength(double upperLandingLength) {
		this.ensureNotInitialized();
		this.upperLandingLength = upperLandingLength;
	}

	/**
	 * Returns the width of the right balustrade
	 *
	 * @return the width of the right balustrade
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getRightBalustradeWidth() {
		return rightBalustradeWidth;
	}

	/**
	 * Sets the width for the right balustrade
	 *
	 * @param rightBalustradeLength the width for the right balustrade
	 */
	public void setRightBalustradeLength(double rightBalustradeLength) {
		// Writes rightBalustradeWidth, the value returned by getRightBalustradeWidth.
		this.ensureNotInitialized();
		this.rightBalustradeWidth = rightBalustradeLength;
	}

	/**
	 * Returns the width of the left balustrade
	 *
	 * @return the width of the left balustrade
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getLeftBalustradeWidth() {
		return leftBalustradeWidth;
	}

	/**
	 * Sets the width of the left balustrade
	 *
	 * @param leftBalustradeWidth the width of the left balustrade
	 */
	public void setLeftBalustradeWidth(double leftBalustradeWidth) {
		this.ensureNotInitialized();
		this.leftBalustradeWidth = leftBalustradeWidth;
	}

	/**
	 * Returns the width of the balustrade between escalators
	 *
	 * @return the width of the balustrade between escalators
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
	public double getInternalBalustradeWidth() {
		return internalBalustradeWidth;
	}

	/**
	 * Sets the width for the balustrade between escalators
	 *
	 * @param internalBalustradeLength the width for the balustrade between escalators
	 */
	public void setInternalBalustradeLength(double internalBalustradeLength) {
		this.ensureNotInitialized();
		// Writes internalBalustradeWidth, the value returned by getInternalBalustradeWidth.
		this.internalBalustradeWidth = internalBalustradeLength;
	}

	/**
	 * Returns the rotation of the element in radians
	 *
	 * @return the rotation of the element in radians
	 */
	@Override
	public double getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation of the element in radians
	 *
	 * @param rotation the rotation of the element in radians
	 */
	public void setRotation(double rotation) {
		this.ensureNotInitialized();
		this.rotation = rotation;
		setFlag(PresentationUtils.DIRTY_POSITION);
	}

	@Override
	void doInitialize() {
		super.doInitialize();

		// After initialization the list is read-only, and each escalator's owner is set to this
		// group.
		escalators = Collections.unmodifiableList(escalators);
		for (Escalator escalator : escalators) {
			//noinspection unchecked
			escalator.setOwner(this);
		}
		// Sizing the array here turns on offset updates in updateDynamicProperties.
		offsets = new double[escalators.size()];
	}

	@Override
	public void postInitialize() {
		super.postInitialize();

		// Runs in postInitialize because setSpeed requires the group to be initialized.
		if (!Double.isNaN(initialSpeed))
			setSpeed(initialSpeed);
	}

	public void addEscalator(Escalator escalator) {
		this.ensureNotInitialized();
		this.escalators.add(escalator);
	}

	/**
	 * Returns the list of escalators in the group
	 *
	 * @return the list of escalators in the group
	 */
	public List<Escalator> getEscalators() {
		// Throws if called before initialization, while the list can still change.
		this.ensureInitialized();
		return escalators;
	}

	@Override
	public boolean contains(double x, double y) {
		// Always false, so a point test never hits the group.
		return false;
	}

	/**
	 * Turns off all escalators in the group.
	 *
	 * <p>Note: when an escalator is turned off, pedestrians on it continue to move onto the end of it and then stop
	 * (accumulates before it) until the {@link #turnOn} method is called.
	 */
	public void turnOff() {
		this.ensureInitialized();
		escalators.forEach(Escalator::turnOff);
	}

	/**
	 *  Turns off the escalator in the index position which is zero based index.
	 *
	 *  <p>Note: when an escalator is turned off, pedestrians on it continue to move onto the end of it and then stop
	 *  (accumulates before it) until the {@link #turnOn} method is called.
	 *
	 *  @param index index of the escalator to turn off
	 */
	public void turnOff(int index) {
		this.ensureInitialized();
		// An index outside the list raises IndexOutOfBoundsException from List.get. The same holds
		// for every indexed method.
		escalators.get(index).turnOff();
	}

	/**
	 * Turns on all escalators in the group.
	 * If an escalator is blocked for pedestrians, it doesn't move until the {@link #unblock} method is called.
	 */
	public void turnOn() {
		this.ensureInitialized();
		escalators.forEach(Escalator::turnOn);
	}

	/**
	 * Turns on an escalator by its index in the group.
	 * If the escalator is blocked for pedestrians, it doesn't move until the {@link #unblock} method is called..
	 *
	 * @param index index of the escalator to turn on
	 */
	public void turnOn(int index) {
		this.ensureInitialized();
		escalators.get(index).turnOn();
	}

	/**
	 * Determines if the escalator is working or not
	 *
	 * @param index the index of the escalator
	 * @return <code>true</code> if the escalator is working, <code>false</code> otherwise
	 */
	public boolean isRunning(int index) {
		this.ensureInitialized();
		return escalators.get(index).isRunning();
	}

	/**
	 * Blocks all escalators in the group so they can't be used by pedestrians.
	 *
	 * <p>Note: this method makes the escalators immediately stop even if they are in running state.
	 */
	public void block() {
		this.ensureInitialized();
		escalators.forEach(Escalator::block);
	}

	/**
	 * Blocks the escalator by its index so no pedestrians can move on it.
	 *
	 *<p>Note: this method makes the escalator immediately stop even if it is in running state,
	 * however, this state is preserved, and the escalator is automatically resumed
	 * when the {@link #unblock(int)} method is called.
	 *
	 * @param index index of the escalator to block
	 */
	public void block(int index) {
		this.ensureInitialized();
		escalators.get(index).block();
	}

	/**
	 * Unblocks the escalator so pedestrians can move on it.
	 */
	public void unblock() {
		this.ensureInitialized();
		escalators.forEach(Escalator::unblock);
	}

	/**
	 * Unblocks the escalator by its index so pedestrians can move again.
	 *
	 * <p><i>Note:</i> When the {@link #unblock(int)} method is called, the working state is restored according to the states
	 * of {@link #turnOn} and {@link #turnOff} methods. If the {@link #turnOff} method was called before the {@link #block(int)} method,
	 * calling the {@link #unblock(int)} method does not switch it back to the running state.
	 *
	 * @param index index of the escalator to unblock
	 */
	public void unblock(int index) {
		this.ensureInitialized();
		escalators.get(index).unblock();
	}

	/**
	 * Determines if the escalator is blocked or not
	 *
	 * @param index the index of the escalator
	 * @return <code>true</code> if the escalator is blocked, <code>false</code> otherwise
	 */
	public boolean isBlocked(int index) {
		this.ensureInitialized();
		return escalators.get(index).isBlocked();
	}

	/**
	 * Sets the same speed value to all escalators in the group in m/s
	 *
	 * @param speed the new speed value in meters per second
	 */
	public void setSpeed(double speed) {
		this.ensureInitialized();
		escalators.forEach(e -> e.setSpeed(speed));
	}

	/**
	 * Sets the speed for the escalator by its index in meters per second
	 *
	 * @param index the index of the escalator, whose speed to set
	 * @param speed the new speed value in meters per second
	 */
	public void setSpeed(int index, double speed) {
		this.ensureInitialized();
		escalators.get(index).setSpeed(speed);
	}

	/**
	 * Sets the same speed value to all escalators in the group
	 *
	 * @param speed the new speed value
	 * @param unit the units the speed is given in
	 */
	public void setSpeed(double speed, SpeedUnits unit) {
		this.ensureInitialized();
		escalators.forEach(e -> e.setSpeed(speed, unit));
	}

	/**
	 * Sets the speed value by the escalator index
	 *
	 * @param index the index of the escalator, whose speed to set
	 * @param speed the new speed value
	 * @param unit the units the speed is given in
	 */
	public void setSpeed(int index, double speed, SpeedUnits unit) {
		this.ensureInitialized();
		escalators.get(index).setSpeed(speed, unit);
	}

	/**
	 * Returns the speed of the escalator in meters per second
	 *
	 * @param index the index of the escalator
	 * @return the speed of the escalator in meters per second
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double getSpeed(int index) {
		this.ensureInitialized();
		return escalators.get(index).getSpeed();
	}

	/**
	 * Returns the speed of the escalator in the specified units
	 *
	 * @param index the index of the escalator
	 * @param requestedUnit the units to convert the speed into
	 * @return the speed of the escalator in the specified units
	 */
	public double getSpeed(int index, SpeedUnits requestedUnit) {
		this.ensureInitialized();
		return escalators.get(index).getSpeed(requestedUnit);
	}

	/**
	 * Sets the movement direction for all escalators in the group
	 *
	 * @param movementDirection the new movement direction
	 */
	public void setMovementDirection(EscalatorMovementDirection movementDirection) {
		this.ensureInitialized();
		escalators.forEach(e -> e.setMovementDirection(movementDirection));
	}

	/**
	 * Sets the movement direction for the specific escalator in the group
	 *
	 * @param index             the index of the escalator
	 * @param movementDirection the new movement direction
	 */
	public void setMovementDirection(int index, EscalatorMovementDirection movementDirection) {
		this.ensureInitialized();
		escalators.get(index).setMovementDirection(movementDirection);
	}

	/**
	 * Returns the movement direction of the specific escalator
	 *
	 * @param index of the escalator
	 * @return the movement direction of the specific escalator
	 */
	public EscalatorMovementDirection getMovementDirection(int index) {
		this.ensureInitialized();
		return escalators.get(index).getMovementDirection();
	}

	public EscalatorPedestrianBehavior getPedestrianBehaviorUp() {
		return pedestrianBehaviorUp;
	}

	public void setPedestrianBehaviorUp(EscalatorPedestrianBehavior pedestrianBehaviorUp) {
		this.pedestrianBehaviorUp = pedestrianBehaviorUp;
	}

	/**
	 * Fixed at 0.5 whatever pedestrianBehaviorUp is. walkingPercentageDown works the same way.
	 */
	public double walkingPercentageUp() {
		return 0.5;
	}

	public EscalatorPedestrianBehavior getPedestrianBehaviorDown() {
		return pedestrianBehaviorDown;
	}

	public void setPedestrianBehaviorDown(EscalatorPedestrianBehavior pedestrianBehaviorDown) {
		this.pedestrianBehaviorDown = pedestrianBehaviorDown;
	}

	public double walkingPercentageDown() {
		return 0.5;
	}

	/**
	 * Returns the bounding rectangle of the shape relative to the level the shape is on
	 *
	 * @return the bounding rectangle
	 */
	@MireMexInternalAPI
	@Override
	public BoundingRectangle getBoundingRectangle() {
		Point[] corners = new Point[4];
		// The rectangle is anchored at (x, y) as a corner. Length runs along +x, width runs along
		// +y, and the left balustrade extends to -y. For example, with 2 escalators of width 20,
		// internal balustrade 10 and right balustrade 15, the width is 2*20 + 1*10 + 15 = 65.
		// Length 120 with two 15 landings gives 150.
		double totalLenght = getLength() + getLowerLandingLength() + getUpperLandingLength();
		double totalWidth = escalators.size() * getWidth() + (escalators.size() - 1) * getInternalBalustradeWidth() + getRightBalustradeWidth();
		double top = y - getLeftBalustradeWidth();
		double bottom = y + totalWidth;
		double left = x;
		double right = x + totalLenght;
		corners[0] = new Point(left, top);
		corners[1] = new Point(right, top);
		corners[2] = new Point(right, bottom);
		corners[3] = new Point(left, bottom);
		// Rotated about the anchor corner (x, y), not about the center.
		ExceptionFactory.rotatePoints(x, y, corners, rotation);
		return new BoundingRectangle(corners);
	}

	@Override
	protected String getSvgElementName() {
		return "MarkupEscalatorGroup";
	}

	@Override
	protected void collectAttributes(List<String> attrNames, List<String> attrValues) {
		super.collectAttributes(attrNames, attrValues);
		if (hasFlag(PresentationUtils.DIRTY_POSITION))
			PresentationUtils.addAttribute(attrNames, attrValues, getX(), getY(), getRotation());
		if (hasFlag(PresentationUtils.DIRTY_Z))
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-z", getOutsideLevelZ() + getZ());
		if (hasFlag(PresentationUtils.DIRTY_SIZE)) {
			PresentationUtils.addAttribute(attrNames, attrValues, "number-of-escalators", escalators.size());
			PresentationUtils.addAttribute(attrNames, attrValues, "length", length);
			PresentationUtils.addAttribute(attrNames, attrValues, "width", width);
			PresentationUtils.addAttribute(attrNames, attrValues, "left-balustrade-width", leftBalustradeWidth);
			PresentationUtils.addAttribute(attrNames, attrValues, "right-balustrade-width", rightBalustradeWidth);
			PresentationUtils.addAttribute(attrNames, attrValues, "internal-balustrade-width", internalBalustradeWidth);
			PresentationUtils.addAttribute(attrNames, attrValues, "lower-landing-length", lowerLandingLength);
			PresentationUtils.addAttribute(attrNames, attrValues, "upper-landing-length", upperLandingLength);
			PresentationUtils.addAttribute(attrNames, attrValues, "balustrade-color", balustradeColor);
			PresentationUtils.addAttribute(attrNames, attrValues, "solid-balustrade", solidBalustrade);
			// Step width is stored in meters and sent in pixels. 3d-to-pixels sends the pixels per
			// meter of the scale.
			PresentationUtils.addAttribute(attrNames, attrValues, "step-width", owner.toPixels(stepWidth, LengthUnits.METER));
			PresentationUtils.addAttribute(attrNames, attrValues, "dimensions-completed");
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-angle", getAngle());
			PresentationUtils.addAttribute(attrNames, attrValues, "3d-to-pixels", SVGUtils.svgNumberFormat(owner.toPixels(1, LengthUnits.METER)));
		}
		if (hasFlag(PresentationUtils.DIRTY_OFFSETS) && offsets != null) {
			StringBuilder offsetString = new StringBuilder("");
			// Offsets are space-separated, and a trailing space follows the last one.
			for (int i = 0; i < offsets.length; i++)
				offsetString.append(SVGUtils.svgNumberFormat(offsets[i]) + " ");
			PresentationUtils.addAttribute(attrNames, attrValues, "offsets", offsetString.toString());
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void updateDynamicProperties() {
		if (offsets != null) {
			int length = escalators.size();
			// Time is in seconds, matching the m/s speeds used in computeOffset.
			double currentTime = this.getSpace().time(TimeUnits.SECOND);
			Object[] computedOffsets = new Object[length];
			for (int i = 0; i < length; i++) {
				// Every offset uses the same lastTime, which is advanced only after the loop. All
				// escalators therefore move over the same interval.
				offsets[i] = computeOffset(currentTime, i);
				computedOffsets[i] = offsets[i];
			}
			lastTime = currentTime;

			// Hashing the boxed offsets lets stationary escalators skip resending the offsets
			// attribute.
			int hashCode = Objects.hash(computedOffsets);
			if (offsetsHash != hashCode) {
				offsetsHash = hashCode;
				setFlag(PresentationUtils.DIRTY_OFFSETS);
			}
		}
		super.updateDynamicProperties();
	}

	private double computeOffset(double currentTime, int index) {
		double offset = offsets[index];

		// A stopped or blocked escalator keeps its offset. Because lastTime still advances, it
		// resumes from that offset without a jump.
		if (this.isRunning(index) && !this.isBlocked(index)) {
			double coeff = (getMovementDirection(index) == EscalatorMovementDirection.UP) ? 1 : -1;
			double speed = getSpeed(index, SpeedUnits.MPS);
			// Slope speed is projected onto the plan by cos(angle). DOWN negates it. For example,
			// 0.5 m/s at π/6 and 10 px/m gives about 4.33 px/s.
			double speedPixels = coeff * Math.abs(Math.cos(angle)) * getSpace().toPixels(speed, LengthUnits.METER);
			// On the first call lastTime is 0, so the first interval counts from time 0.
			offset = offsets[index] + speedPixels * (currentTime - lastTime);
		}

		return offset;
	}
}
