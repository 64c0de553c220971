package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.markup.material_handling.IRobotDescriptor;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A markup for industrial robot.
 */
public class Robot<T extends Agent> extends AbstractLevelMarkup implements AbstractPositionalMarkup, IRobotDescriptor<T> {
    private static final long serialVersionUID = 5859330337523215561L;

    /**
     * Scales the maximum arm reach in pixels into the 2D base radius; a reach of 200 px gives 33
     * px.
     */
    private static final double baseRadius2dFactor = 0.165;
    /**
     * Scales the summed link lengths in pixels into the 3D base radius; links summing to 380 px
     * give 28.5 px.
     */
    private static final double baseRadiusFactor = 0.075;
    /**
     * Vacuum gripper height is this share of the base radius; a 28.5 px radius gives 11.4 px.
     */
    private static final double vacuumGripperHeightFactor = 0.4;

    /**
     * setLinksLength rejects any other count, and the end effector pose is read from link
     * linkCount - 1, index 5. The full constructor does not check the count.
     */
    private static final int linkCount = 6;

    /**
     * Base position. setX and setY raise FLAG_POSITION, and setZ raises FLAG_Z.
     */
    private double locationX = 0;
    private double locationY = 0;
    private double locationZ = 0;

    /**
     * Default end effector position. Its setters raise no presentation flag.
     */
    private double initialEndEffectorX = 0;
    private double initialEndEffectorY = -10;
    private double initialEndEffectorZ = 20;

    /**
     * Lengths keep their own units and are converted to pixels on each read, so they follow the
     * current space scale.
     */
    private LengthValue[] linkLengths = new LengthValue[] {
            new LengthValue(0.5, LengthUnits.METER),
            new LengthValue(1.5, LengthUnits.METER),
            new LengthValue(0.3, LengthUnits.METER),
            new LengthValue(1.2, LengthUnits.METER),
            new LengthValue(0.2, LengthUnits.METER),
            new LengthValue(0.1, LengthUnits.METER)
    };
    /**
     * Nearly all kinematics, state and statistics are delegated here. It is never null after
     * either constructor, because a missing descriptor is replaced by a factory-made one.
     */
    private IRobotDescriptor<T> libraryDescriptor;
    private Color linksColor = UtilitiesColor.ORANGE;
    private Color endEffectorColor;
    /**
     * Checked for validity in doInitialize; the setters reject values of zero or less.
     */
    private LengthValue maxArmReach = new LengthValue(2, LengthUnits.METER);

    private boolean obstacle = true;
    private boolean blockedZoneEnabled = false;
    /**
     * The default blocked zone starts at 135 degrees and spans 90 degrees, so it ends at 225
     * degrees.
     */
    private double blockedZoneStartAngle = Math.toRadians(135);
    private double blockedZoneAngle = Math.toRadians(90);

    /**
     * Both values are computed only in doInitialize. Changing the link lengths later does not
     * update them until the next initialization.
     */
    private double baseRadius;
    private double vacuumGripperHeight;

    /**
     * When true, joint poses are sent even if no other attribute changed. It is set on
     * initialization and afterwards tracks whether the state was non-IDLE at the last collection.
     */
    private boolean active;
    /**
     * Stored in meters. The no-argument constructor leaves it null until setGripperWidth runs.
     */
    private LengthValue gripperWidth;

    /**
     * Creates a default robot markup.
     */
    public Robot() {
        // The descriptor gets a back-reference to this markup so it can read the markup's
        // geometry.
        libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IRobotDescriptor.class);
        libraryDescriptor.setMarkup(this);
    }

    /**
     * Creates a robot markup according to the parameters.
     *
     * @param owner         the agent in which this markup is created.
     * @param drawMode      the draw mode of the markup.
     * @param visible       is the markup visible.
     * @param obstacle      is robot an obstacle.
     * @param libraryDescriptor the robot descriptor from material library, may be {@code null}.
     * @param x             the X position of the base.
     * @param y             the Y position of the base.
     * @param z             the Z position of the base.
     * @param linkLengths   the links' lengths in meters.
     * @param linksColor    the color of links.
     * @param endEffectorColor the color of the end effector.
     * @param initialEndEffectorX the initial X position of the end effector.
     * @param initialEndEffectorY the initial Y position of the end effector.
     * @param initialEndEffectorZ the initial Z position of the end effector.
     * @param maxArmReach   the maximum reach of full extension in meters.
     * @param blockedZoneEnabled is blocked zone enabled.
     * @param blockedZoneStartAngle the angle of the first blocked arm. In radians.
     * @param blockedZoneAngle the angle from first blocked arm to second one. In radians.
     */
    @MireMexInternalAPI
    public Robot(Agent owner, ShapeDrawMode drawMode, boolean visible, boolean obstacle,
                 IRobotDescriptor<T> libraryDescriptor, double x, double y, double z,
                 double[] linkLengths, Color linksColor, Color endEffectorColor,
                 double initialEndEffectorX, double initialEndEffectorY, double initialEndEffectorZ,
                 double maxArmReach,
                 boolean blockedZoneEnabled, double blockedZoneStartAngle, double blockedZoneAngle) {
        super(owner, drawMode, visible);
        this.locationX = x;
        this.locationY = y;
        this.locationZ = z;
        this.linkLengths = Arrays.stream(linkLengths).mapToObj(v -> new LengthValue(v, LengthUnits.METER)).toArray(LengthValue[]::new);
        this.linksColor = linksColor;
        this.maxArmReach = new LengthValue(maxArmReach, LengthUnits.METER);
        this.obstacle = obstacle;
        this.blockedZoneEnabled = blockedZoneEnabled;
        this.blockedZoneStartAngle = blockedZoneStartAngle;
        this.blockedZoneAngle = blockedZoneAngle;
        this.initialEndEffectorX = initialEndEffectorX;
        this.initialEndEffectorY = initialEndEffectorY;
        this.initialEndEffectorZ = initialEndEffectorZ;
        this.endEffectorColor = endEffectorColor;
        // A null descriptor falls back to the factory default, just as in the no-argument
        // constructor.
        if (libraryDescriptor == null)
            libraryDescriptor = IMaterialLibraryDescriptorFactory.create(IRobotDescriptor.class);
        this.libraryDescriptor = libraryDescriptor;
        // The descriptor must be assigned and linked before the next line, because
        // getGripperLength delegates to it.
        libraryDescriptor.setMarkup(this);
        gripperWidth = new LengthValue(getGripperLength(LengthUnits.METER), LengthUnits.METER);
    }

    /**
     * Performs custom initialization of markup.
     */
    @Override
    void doInitialize() {
        super.doInitialize();
        // Written as a negated range test so that NaN fails both comparisons and is rejected,
        // together with negative and infinite values.
        if (!(blockedZoneAngle >=0 && blockedZoneAngle < Double.POSITIVE_INFINITY)) {
            error("Blocked zone angle is invalid:" + blockedZoneAngle);
        }
        // Any finite start angle is accepted, including negative angles and angles beyond a full
        // turn.
        if (!Double.isFinite(blockedZoneStartAngle)) {
            error("Blocked zone start angle is invalid:" + blockedZoneStartAngle);
        }
        if (!maxArmReach.isValid()) {
           error("Maximum arm reach is invalid:" + maxArmReach);
        }
        // The base radius grows with the total arm length in pixels, so it depends on the space
        // scale at initialization time.
        baseRadius = Arrays.stream(getLinksLength()).sum() * baseRadiusFactor;
        vacuumGripperHeight = baseRadius * vacuumGripperHeightFactor;
        // Forces the first collectAttributes call to send joint poses even if no flags are set.
        active = true;
    }

    /**
     * Returns the X position of robot's base.
     */
    @Override
    public double getX() {
        return locationX;
    }

    /**
     * Returns the Y position of robot's base.
     *
     */
    @Override
    public double getY() {
        return locationY;
    }

    /**
     * Returns the Z position of robot's base.
     *
     */
    @Override
    public double getZ() {
        return locationZ;
    }

    /**
     * Gets position of robot's base.
     *
     * @return Position
     */
    public Point getXYZ() {
        return new Point(locationX, locationY, locationZ);
    }

    /**
     * Sets the X position of robot's base.
     *
     */
    public void setX(double x) {
        ensureNotInitialized();
        // Exact equality skips redundant presentation updates. A NaN never compares equal, so it
        // always raises the flag.
        if (x == locationX) return;
        locationX = x;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Sets the Y position of robot's base.
     *
     */
    public void setY(double y) {
        ensureNotInitialized();
        if (y == locationY) return;
        locationY = y;
        setFlag(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Sets the Z position of robot's base.
     *
     */
    public void setZ(double z) {
        ensureNotInitialized();
        if (locationZ == z) return;
        locationZ = z;
        // Z has its own flag, so a Z change sends only the 3d-z attribute and not the 2D position.
        setFlag(PresentationUtils.FLAG_Z);
    }

    /**
     * Sets the position of robot's base.
     *
     * @param xyz position
     */
    public void setXYZ(Point xyz) {
        // Each coordinate passes its own modifiability check and raises a flag only if it changed.
        setX(xyz.getX());
        setY(xyz.getY());
        setZ(xyz.getZ());
    }

    /**
     * Sets gripper width in meters.
     *
     */
    @MireMexInternalLibraryAPI
    public void setGripperWidth(double width) {
        // Uses a 0.0001 m (0.1 mm) tolerance so tiny floating-point drift does not re-send the
        // appearance. A null width is always replaced.
        if (gripperWidth == null || Math.abs(gripperWidth.getValue(this, LengthUnits.METER) - width) > 0.0001) {
            gripperWidth = new LengthValue(width, LengthUnits.METER);
            setFlag(PresentationUtils.FLAG_APPEARANCE);
        }
    }

    /**
     * Collects the attributes to be sent to the client side.
     */
    @Override
    @MireMexInternalAPI
    protected void collectAttributes(List<String> names, List<String> values) {

        // markup specific attributes
        super.collectAttributes(names, values);

        // Each attribute group is emitted only when its flag is set, which keeps updates small.
        if (hasFlag(PresentationUtils.FLAG_POSITION)) {
            PresentationUtils.addPosition(names, values, getX(), getY());
        }

        if (hasFlag(PresentationUtils.FLAG_Z)) {
            // The client receives an absolute height: the level's Z plus the base Z above it.
            PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ() + getZ());
        }

        if (hasFlag(PresentationUtils.FLAG_APPEARANCE)) {
            // Every link gets the same color, but one attribute is sent per link index.
            for (int i=0; i<linkLengths.length; i++) {
                PresentationUtils.addAttribute(names, values, "joint-color-" + i, linksColor);
            }
            PresentationUtils.addAttribute(names, values, "end-effector-color", endEffectorColor);
            // Link lengths go out in pixels joined with ':', for example
            // "50.0:150.0:30.0:120.0:20.0:10.0".
            PresentationUtils.addAttribute(names, values, "joints-length", Arrays.stream(linkLengths).map(lv -> lv.toPixels(this)).map(d -> Double.toString(d)).collect(Collectors.joining(":")));
            PresentationUtils.addAttribute(names, values, "base-radius", baseRadius);
            // The 2D base radius follows the reach, not the link lengths.
            PresentationUtils.addAttribute(names, values, "base-radius-2d", maxArmReach.toPixels(this) * baseRadius2dFactor);
            PresentationUtils.addAttribute(names, values, "gripper-length", getGripperLength());
            PresentationUtils.addAttribute(names, values, "gripper-width", gripperWidth.toPixels(this));
            PresentationUtils.addAttribute(names, values, "vacuum-gripper-length", getVacuumGripperLength());
            PresentationUtils.addAttribute(names, values, "vacuum-gripper-width", getVacuumGripperWidth());
            PresentationUtils.addAttribute(names, values, "vacuum-gripper-height", getVacuumGripperHeightInPixels());
            PresentationUtils.addAttribute(names, values, "vacuum-cup-size", getSpace().toPixels(0.1, LengthUnits.METER));
            PresentationUtils.addAttribute(names, values, "welding-gun-length", getWeldingGunLength());
        }
        if (hasFlag(PresentationUtils.FLAG_END_EFFECTOR)) {
            PresentationUtils.addAttribute(names, values, "end-effector", getEndEffector());
        }
        // Joint poses go out whenever anything else is sent, including attributes from the
        // superclass, or while the robot is active.
        if (!names.isEmpty() || active) {
            for (int i=0; i<linkLengths.length; i++) {
                double[] end = libraryDescriptor.getLinkEnd(i);
                double[] rot = libraryDescriptor.getLinkRotations(i);
                PresentationUtils.addAttribute(names, values, "joint-x-" + i, end[0]);
                PresentationUtils.addAttribute(names, values, "joint-y-" + i, end[1]);
                PresentationUtils.addAttribute(names, values, "joint-z-" + i, end[2]);
                PresentationUtils.addAttribute(names, values, "3d-rot-" + i, rot[0] + ":" + rot[1] + ":" + rot[2]);
            }
        }
        // Updated after sending. This means one more pose update is still sent on the first
        // collection after the robot turns IDLE, which carries the resting pose.
        active = libraryDescriptor.getState() != RobotState.IDLE;
    }

    /**
     * Returns the name of the client-side element for this markup.
     */
    @Override
    protected String getSvgElementName() {
        return "MarkupRobot";
    }

    /**
     * Determines if the point lies within the maximum arm reach of this robot.
     *
     */
    @Override
    public boolean contains(double x, double y) {
        // Only planar distance is tested; Z is ignored. Both the distance and the reach are in
        // pixels, and the boundary counts as inside.
        if (Utilities.getDistance(getX(), getY(), x, y) <= getMaxArmReach())
            return true;
        else
            return false;
    }

    /**
     * Gets height of the vacuum gripper in pixels
     */
    @MireMexInternalLibraryAPI
    public double getVacuumGripperHeightInPixels() {
        return vacuumGripperHeight;
    }

    /**
     * Return the X coordinate of end-effector default position
     *
     */
    public double getInitialEndEffectorX() {
        return initialEndEffectorX;
    }

    /**
     * Set the X coordinate of end-effector default position in pixels
     *
     */
    public void setInitialEndEffectorX(double initialEndEffectorX) {
        ensureNotInitialized();
        this.initialEndEffectorX = initialEndEffectorX;
    }

    /**
     * Return the Y coordinate of end-effector default position
     *
     */
    public double getInitialEndEffectorY() {
        return initialEndEffectorY;
    }

    /**
     * Set the Y coordinate of end-effector default position in pixels
     *
     */
    public void setInitialEndEffectorY(double initialEndEffectorY) {
        ensureNotInitialized();
        this.initialEndEffectorY = initialEndEffectorY;
    }

    /**
     * Return the Z coordinate of end-effector default position
     *
     */
    public double getInitialEndEffectorZ() {
        return initialEndEffectorZ;
    }

    /**
     * Set the Z coordinate of end-effector default position in pixels
     *
     */
    public void setInitialEndEffectorZ(double initialEndEffectorZ) {
        ensureNotInitialized();
        this.initialEndEffectorZ = initialEndEffectorZ;
    }

    /**
     * Return the robot links's lengths in pixels.
     *
     * @return array of lengths
     */
    public double[] getLinksLength() {
        // A new array is built on each call, converted with the current scale.
        return Arrays.stream(linkLengths).mapToDouble(lv -> lv.toPixels(this)).toArray();
    }

    /**
     * Return the robot links's lengths.
     *
     * @return array of lengths
     */
    public double[] getLinksLength(LengthUnits units) {
        return Arrays.stream(linkLengths).mapToDouble(lv -> lv.getValue(this, units)).toArray();
    }

    /**
     * Set the robot links's lengths in meters.
     *
     * @param linksLength array of lengths
     */
    public void setLinksLength(double[] linksLength) {
        ensureNotInitialized();
        // The count is checked before anything is stored. Lengths passed here are taken in meters.
        if (linksLength.length != linkCount) {
            formatError("Robot should have %d links", linkCount);
        }
        this.linkLengths = Arrays.stream(linksLength).mapToObj(lv -> new LengthValue(lv, LengthUnits.METER)).toArray(LengthValue[]::new);
    }

    /**
     * Sets the robot links's lengths.
     *
     * @param linksLength array of lengths
     * @param units the units of lengths
     */
    public void setLinksLength(double[] linksLength, LengthUnits units) {
        ensureNotInitialized();
        // The same count rule applies; the lengths keep the given units.
        if (linksLength.length != linkCount) {
            formatError("Robot should have %d links", linkCount);
        }
        this.linkLengths = Arrays.stream(linksLength).mapToObj(lv -> new LengthValue(lv, units)).toArray(LengthValue[]::new);
    }

    /**
     * Returns the robot descriptor from material library.
     */
    @MireMexInternalAPI
    public IRobotDescriptor<T> getLibraryDescriptor() {
        return libraryDescriptor;
    }

    /**
     * Returns the default color of links.
     */
    public Color getLinksColor() {
        return linksColor;
    }

    /**
     * Sets the color of the end effector.
     *
     * @param endEffectorColor the color to set.
     */
    public void setEndEffectorColor(Color endEffectorColor) {
        // Objects.equals lets null colors be compared without a check.
        if (Objects.equals(endEffectorColor, this.endEffectorColor)) return;
        this.endEffectorColor = endEffectorColor;
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Returns the color of end effector.
     */
    public Color getEndEffectorColor() {
        return endEffectorColor;
    }

    /**
     * Sets default color of links.
     *
     * @param linksColor the color to set.
     */
    public void setLinksColor(Color linksColor) {
        // An unchanged color, null included, raises no appearance flag.
        if (Objects.equals(linksColor, this.linksColor)) return;
        this.linksColor = linksColor;
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Returns the end of link.
     *
     * @param linkIndex the link index.
     */
    @Override
    @MireMexInternalAPI
    public double[] getLinkEnd(int linkIndex) {
        // The returned coordinates are relative to the base. getEndEffectorPosition adds the base
        // position.
        return libraryDescriptor.getLinkEnd(linkIndex);
    }

    /**
     * Returns the rotations of link in radians.
     *
     * @param linkIndex the link index.
     */
    @Override
    @MireMexInternalLibraryAPI
    public double[] getLinkRotations(int linkIndex) {
        return libraryDescriptor.getLinkRotations(linkIndex);
    }

    /**
     * Determines if the robot can reach the given point.
     *
     * @param x the X coordinate to check.
     * @param y the Y coordinate to check.
     * @param z the Z coordinate to check.
     * @param approachType the approach type to check.
     * @return {@code true} if robot can reach destination and {@code false} otherwise.
     */
    @Override
    public boolean canReach(double x, double y, double z, RobotApproachType approachType) {
        return libraryDescriptor.canReach(x, y, z, approachType);
    }

    /**
     * Determines if the robot can reach the given agent.
     *
     * @param agent        the agent to check.
     * @param approachType the approach type to check.
     * @return {@code true} if robot can reach agent and {@code false} otherwise.
     */
    @Override
    public boolean canReach(Agent agent, RobotApproachType approachType) {
        return libraryDescriptor.canReach(agent, approachType);
    }

    /**
     * Returns a maximum arm reach of the robot
     *
     */
    public double getMaxArmReach() {
        return maxArmReach.toPixels(this);
    }

    /**
     * Returns a maximum arm reach of the robot in given units
     *
     */
    public double getMaxArmReach(LengthUnits units) {
        return maxArmReach.getValue(this, units);
    }

    /**
     * Sets a maximum arm reach of the robot in given units
     *
     */
    public void setMaxArmReach(double maxArmReach, LengthUnits units) {
        ensureNotInitialized();
        // Zero and negative reach are reported through error before the value is stored.
        if (maxArmReach <= 0) {
            error("Maximum arm reach is invalid: " + maxArmReach);
        }
        this.maxArmReach = new LengthValue(maxArmReach, units);
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Sets a maximum arm reach of the robot in pixels
     *
     */
    public void setMaxArmReach(double maxArmReach) {
        ensureNotInitialized();
        if (maxArmReach <= 0) {
            error("Maximum arm reach is invalid: " + maxArmReach);
        }
        // The single-argument LengthValue holds a pixel value, matching this overload's contract.
        this.maxArmReach = new LengthValue(maxArmReach);
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Returns the length of instant gripper in pixels
     *
     */
    @Override
    public double getGripperLength() {
        return libraryDescriptor.getGripperLength();
    }

    /**
     * Returns the length of instant gripper in given units
     *
     */
    public double getGripperLength(LengthUnits units) {
        // The descriptor keeps gripper length in pixels; this converts it with the space's scale.
        return owner.toLengthUnits(getGripperLength(), units);
    }

    /**
     * Sets the length of instant gripper in pixels
     *
     */
    @Override
    public void setGripperLength(double gl) {
        ensureNotInitialized();
        libraryDescriptor.setGripperLength(gl);
        // The stored gripper width is kept in step with the new gripper length and expressed in
        // meters.
        setGripperWidth(getGripperLength(LengthUnits.METER));
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Sets the length of instant gripper.
     *
     * @param gl    the length of gripper
     * @param units the units of length value.
     */
    public void setGripperLength(double gl, LengthUnits units) {
        // Converted to pixels before delegating, since the descriptor stores pixel values.
        setGripperLength(owner.toPixels(gl, units));
    }

    /**
     * Returns the length of vacuum gripper in pixels
     *
     */
    @Override
    public double getVacuumGripperLength() {
        return libraryDescriptor.getVacuumGripperLength();
    }

    /**
     * Returns the length of vacuum gripper in given units
     *
     */
    public double getVacuumGripperLength(LengthUnits units) {
        return owner.toLengthUnits(getVacuumGripperLength(), units);
    }

    /**
     * Sets the length of vacuum gripper in pixels
     *
     */
    @Override
    public void setVacuumGripperLength(double vgl) {
        ensureNotInitialized();
        libraryDescriptor.setVacuumGripperLength(vgl);
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Sets the length of vacuum gripper.
     *
     * @param vgl    the length of vacuum gripper
     * @param units the units of length value.
     */
    public void setVacuumGripperLength(double vgl, LengthUnits units) {
        setVacuumGripperLength(owner.toPixels(vgl, units));
    }

    /**
     * Returns the width of vacuum gripper in pixels
     *
     */
    @Override
    public double getVacuumGripperWidth() {
        return libraryDescriptor.getVacuumGripperWidth();
    }

    /**
     * Returns the width of vacuum gripper in given units
     *
     */
    public double getVacuumGripperWidth(LengthUnits units) {
        return owner.toLengthUnits(getVacuumGripperWidth(), units);
    }

    /**
     * Sets the width of vacuum gripper in pixels
     *
     */
    @Override
    public void setVacuumGripperWidth(double vgw) {
        ensureNotInitialized();
        libraryDescriptor.setVacuumGripperWidth(vgw);
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Sets the width of vacuum gripper.
     *
     * @param vgw    the width of vacuum gripper
     * @param units the units of length value.
     */
    public void setVacuumGripperWidth(double vgw, LengthUnits units) {
        setVacuumGripperWidth(owner.toPixels(vgw, units));
    }

    /**
     * Returns the length of welding gun in pixels
     *
     */
    @Override
    public double getWeldingGunLength() {
        return libraryDescriptor.getWeldingGunLength();
    }

    /**
     * Returns the length of welding gun in given units
     *
     */
    public double getWeldingGunLength(LengthUnits units) {
        return owner.toLengthUnits(getWeldingGunLength(), units);
    }

    /**
     * Sets the length of welding gun in pixels
     *
     */
    @Override
    public void setWeldingGunLength(double wgl) {
        ensureNotInitialized();
        libraryDescriptor.setWeldingGunLength(wgl);
        setFlag(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * Sets the length of welding gun.
     *
     * @param wgl    the length of welding gun
     * @param units the units of length value.
     */
    public void setWeldingGunLength(double wgl, LengthUnits units) {
        setWeldingGunLength(owner.toPixels(wgl, units));
    }

    /**
     * Gets installed end effector on Robot
     *
     * @return installed end effector
     */
    @Override
    public RobotEndEffector getEndEffector() {
        return libraryDescriptor.getEndEffector();
    }

    /**
     * Installs end effector on robot
     *
     * @param endEffector end effector
     */
    @Override
    public void setEndEffector(RobotEndEffector endEffector) {
        // Reference comparison is enough for enum constants. Reinstalling the same effector raises
        // no flag.
        if (libraryDescriptor.getEndEffector() != endEffector) {
            libraryDescriptor.setEndEffector(endEffector);
            setFlag(PresentationUtils.FLAG_END_EFFECTOR);
        }
    }

    /**
     * Uninstalls the end effector of the robot.
     */
    public void uninstallEndEffector() {
        // Uninstalling means installing the NONE effector, so the same change check and flag
        // apply.
        setEndEffector(RobotEndEffector.ROBOT_END_EFFECTOR_NONE);
    }

    /**
     * Whether the robot is an obstacle.
     */
    public boolean isObstacle() {
        return obstacle;
    }

    /**
     * If true, the robot is an obstacle.
     *
     * @param obstacle the value to set
     */
    public void setObstacle(boolean obstacle) {
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    /**
     * Whether robot has blocked zone.
     */
    public boolean isBlockedZoneEnabled() {
        return blockedZoneEnabled;
    }

    /**
     * Enables or disables the blocked zone of robot.
     *
     */
    public void setBlockedZoneEnabled(boolean blockedZoneEnabled) {
        ensureNotInitialized();
        this.blockedZoneEnabled = blockedZoneEnabled;
    }

    /**
     * Gets the start angle of blocked zone in radians.
     */
    public double getBlockedZoneStartAngle() {
        return blockedZoneStartAngle;
    }

    /**
     * Gets the start angle of blocked zone in given units.
     */
    public double getBlockedZoneStartAngle(AngleUnits units) {
        // Angles are always stored in radians and converted only on read.
        return AngleUnits.RADIAN.convertTo(blockedZoneStartAngle, units);
    }

    /**
     * Sets the start angle of blocked zone in radians.
     *
     */
    public void setBlockedZoneStartAngle(double blockedZoneStartAngle) {
        ensureNotInitialized();
        this.blockedZoneStartAngle = blockedZoneStartAngle;
    }

    /**
     * Gets the angle from start of blocked zone to end in radians.
     */
    public double getBlockedZoneAngle() {
        return blockedZoneAngle;
    }


    /**
     * Gets the angle from start of blocked zone to end.
     */
    public double getBlockedZoneAngle(AngleUnits units) {
        return AngleUnits.RADIAN.convertTo(blockedZoneAngle, units);
    }

    /**
     * Sets the angle from start of blocked zone to end in radians.
     *
     */
    public void setBlockedZoneAngle(double blockedZoneAngle) {
        ensureNotInitialized();
        this.blockedZoneAngle = blockedZoneAngle;
    }

    /**
     * Sets the angle from start of blocked zone to end in the given units.
     */
    public void setBlockedZoneAngle(double blockedZoneAngle, AngleUnits angleUnits) {
        ensureNotInitialized();
        // The input is converted to radians, the only unit the fields hold.
        this.blockedZoneAngle = angleUnits.convertTo(blockedZoneAngle, AngleUnits.RADIAN);
    }

    /**
     * Sets the start angle of blocked zone with given units.
     */
    public void setBlockedZoneStartAngle(double blockedZoneStartAngle, AngleUnits angleUnits) {
        ensureNotInitialized();
        this.blockedZoneStartAngle = angleUnits.convertTo(blockedZoneStartAngle, AngleUnits.RADIAN);
    }

    /**
     * Determines whether a resource is currently in a failed state.
     *
     * @return {@code true} if robot is failed and {@code false} otherwise
     */
    @Override
    @MireMexInternalLibraryAPI
    public boolean isFailed() {
        return libraryDescriptor.isFailed();
    }

    /**
     * Breaks the resource.
     *
     * @see #repair()
     */
    @Override
    @MireMexInternalLibraryAPI
    public void fail() {
        libraryDescriptor.fail();
    }

    /**
     * Repairs the resource.
     *
     * @see #fail()
     */
    @Override
    @MireMexInternalLibraryAPI
    public void repair() {
        libraryDescriptor.repair();
    }

    /**
     * An auxiliary method called when robot fails
     */
    @Override
    @MireMexInternalLibraryAPI
    public void onFailed() {
        libraryDescriptor.onFailed();
    }

    /**
     * An auxiliary method called when robot repairs
     */
    @Override
    @MireMexInternalLibraryAPI
    public void onRepaired() {
        libraryDescriptor.onRepaired();
    }

    /**
     * Enables blocked zone on robot and sets its angles.
     *
     */
    public void setBlockedZone(double arm1Angle, double blockedZoneAngle, AngleUnits angleUnits) {
        // The zone is enabled first, then the span and start angle are set. Each setter checks
        // modifiability on its own.
        setBlockedZoneEnabled(true);
        setBlockedZoneAngle(blockedZoneAngle, angleUnits);
        setBlockedZoneStartAngle(arm1Angle, angleUnits);
    }

    /**
     * Gets agent held by robot gripper
     *
     * @return agent held by robot gripper
     */
    @Override
    public T getAgent() {
        return libraryDescriptor.getAgent();
    }

    /**
     * Returns agents which waiting robot.
     */
    @Override
    public List<T> getAgentsInQueue() {
        return libraryDescriptor.getAgentsInQueue();
    }

    /**
     * Returns current simulation state of the robot.
     *
     * @return robot state
     */
    @Override
    public RobotState getState() {
        return libraryDescriptor.getState();
    }

    /**
     * Returns the last link position and rotation of the robot.
     */
    public Position getEndEffectorPosition() {
        // The end-effector pose is the last link's end shifted by the base. For example, base
        // (100, 50, 0) plus end (30, -20, 80) gives (130, 30, 80).
        Position position = new Position();
        double[] end = getLinkEnd(linkCount - 1);
        double[] rot = getLinkRotations(linkCount - 1);
        position.x = end[0];
        position.y = end[1];
        position.z = end[2];
        Point xyz = getXYZ();
        position.translate(xyz.x, xyz.y, xyz.z);
        // Index 2 of the rotations is the horizontal rotation and index 1 the vertical one; index
        // 0 is not used here.
        position.rotation = rot[2];
        position.verticalRotation = rot[1];
        return position;
    }

    /**
     * Returns the vertical rotation of end effector.
     */
    public double getEndEffectorVerticalRotation() {
        // Reads the same index 1 as the vertical rotation in getEndEffectorPosition.
        return getLinkRotations(linkCount - 1)[1];
    }


    /**
     * Returns the horizontal rotation of end effector.
     */
    public double getEndEffectorHorizontalRotation() {
        return getLinkRotations(linkCount - 1)[2];
    }

    /**
     * An event that fires when the robot seizes the specified agent.
     *
     * @param agent the agent that is seized by the robot.
     */
    @Override
    public void onSeize(T agent) {
        libraryDescriptor.onSeize(agent);
    }

    /**
     * An event that fires when the robot releases the specified agent.
     *
     * @param agent the agent that is released by the robot.
     */
    @Override
    public void onRelease(T agent) {
        libraryDescriptor.onRelease(agent);
    }

    /**
     * This method is called when robot starts moving.
     */
    @Override
    public void onRobotMovementStart() {
        libraryDescriptor.onRobotMovementStart();
    }

    /**
     * This method is called when robot stops moving.
     */
    @Override
    public void onRobotMovementEnd() {
        libraryDescriptor.onRobotMovementEnd();
    }

    /**
     * Called when processing of the agent begins; passed to the descriptor unchanged.
     */
    @Override
    public void onAgentProcessingStart(T agent) {
        libraryDescriptor.onAgentProcessingStart(agent);
    }

    /**
     * Called when processing of the agent ends; passed to the descriptor unchanged.
     */
    @Override
    public void onAgentProcessingEnd(T agent) {
        libraryDescriptor.onAgentProcessingEnd(agent);
    }


    /**
     * An event that fires when this robot state is changed.
     *
     * @param agent the agent handled by the robot.
     * @param state the new state of the robot.
     */
    @Override
    public void onRobotStateChanged(T agent, RobotState state) {
        libraryDescriptor.onRobotStateChanged(agent, state);
    }

    /**
     * Returns the start point of statistics calculations.
     */
    @MireMexInternalAPI
    @Override
    public double getStatisticsStartTime() {
        return libraryDescriptor.getStatisticsStartTime();
    }

    /**
     * Reset all statistics.
     */
    @Override
    public void resetStats() {
        libraryDescriptor.resetStats();
    }

    /**
     * Returns utilization of the robot.
     */
    @Override
    public double getUtilization() {
        return libraryDescriptor.getUtilization();
    }

    /**
     * Returns the total time the robot have spent in a particular state.
     *
     * @param state     robot state
     * @param timeUnits target time units
     * @return total time in given state
     */
    @Override
    public double timeInState(RobotState state, TimeUnits timeUnits) {
        return libraryDescriptor.timeInState(state, timeUnits);
    }

    /**
     * Returns the total time the robot have spent in a particular state, in model time units.
     *
     * @param state robot state
     * @return total time in given state
     */
    @Override
    public double timeInState(RobotState state) {
        return libraryDescriptor.timeInState(state);
    }

    /**
     * Returns the number of agents that passed through the robot.
     */
    @Override
    public int numberOfItemsProcessed() {
        return libraryDescriptor.numberOfItemsProcessed();
    }

    /**
     * Returns average cycle time of agents in the robot.
     *
     * @param targetUnits the time units in which average cycle time will be returned.
     */
    @Override
    public double averageCycleTime(TimeUnits targetUnits) {
        return libraryDescriptor.averageCycleTime(targetUnits);
    }

    /**
     * Returns average cycle time of agents in the robot, in model time units.
     */
    @Override
    public double averageCycleTime() {
        return libraryDescriptor.averageCycleTime();
    }

    /**
     * Send a robot to the marker destination.
     *
     */
    public void move(PointNode pointNode, RobotApproachType approachType, double speed, TimeUnits units, RobotState state, double processingTimeInSeconds) {
        // The marker is reduced to its 3D point, so every marker overload ends in the point
        // version.
        move(pointNode.getXYZ(), approachType, speed, units, state, processingTimeInSeconds);
    }

    /**
     * Send a robot to the destination agent.
     *
     */
    @Override
    public void move(T agent, RobotApproachType approachType, double speed, TimeUnits units, RobotState state, double processingTimeInSeconds) {
        libraryDescriptor.move(agent, approachType, speed, units, state, processingTimeInSeconds);
    }

    /**
     * Send a robot to the destination 3D point.
     * Approach type parameter specifies approach side for end effector.
     *
     */
    @Override
    public void move(Point destination, RobotApproachType approachType, double speed, TimeUnits units, RobotState state, double processingTimeInSeconds) {
        libraryDescriptor.move(destination, approachType, speed, units, state, processingTimeInSeconds);
    }

    /**
     * Send a robot to the marker destination.
     *
     */
    public void move(PointNode pointNode, RobotApproachType approachType, double speed, TimeUnits units, RobotState state) {
        // Overloads without a processing time pass 0 seconds.
        move(pointNode.getXYZ(), approachType, speed, units, state, 0);
    }

    /**
     * Send a robot to the destination agent.
     *
     */
    public void move(T agent, RobotApproachType approachType, double speed, TimeUnits units, RobotState state) {
        move(agent, approachType, speed, units, state, 0);
    }

    /**
     * Send a robot to the destination 3D point.
     * Approach type parameter specifies approach side for end effector.
     *
     */
    public void move(Point destination, RobotApproachType approachType, double speed, TimeUnits units, RobotState state) {
        move(destination, approachType, speed, units, state, 0);
    }

    /**
     * Send a robot to the marker destination.
     *
     */
    public void move(PointNode pointNode, RobotApproachType approachType, double speed, TimeUnits units, double processingTimeInSeconds) {
        // Overloads without a state pass the current state, so the move keeps the robot's state
        // unchanged.
        move(pointNode.getXYZ(), approachType, speed, units, getState(), processingTimeInSeconds);
    }

    /**
     * Send a robot to the destination agent.
     *
     */
    public void move(T agent, RobotApproachType approachType, double speed, TimeUnits units, double processingTimeInSeconds) {
        move(agent, approachType, speed, units, getState(), processingTimeInSeconds);
    }

    /**
     * Send a robot to the destination 3D point.
     * Approach type parameter specifies approach side for end effector.
     *
     */
    public void move(Point destination, RobotApproachType approachType, double speed, TimeUnits units, double processingTimeInSeconds) {
        move(destination, approachType, speed, units, getState(), processingTimeInSeconds);
    }

    /**
     * Send a robot to the marker destination.
     *
     */
    public void move(PointNode pointNode, RobotApproachType approachType, double speed, TimeUnits units) {
        move(pointNode.getXYZ(), approachType, speed, units, getState(), 0);
    }

    /**
     * Send a robot to the destination agent.
     *
     */
    public void move(T agent, RobotApproachType approachType, double speed, TimeUnits units) {
        move(agent, approachType, speed, units, getState(), 0);
    }

    /**
     * Send a robot to the destination 3D point.
     * Approach type parameter specifies approach side for end effector.
     *
     */
    public void move(Point destination, RobotApproachType approachType, double speed, TimeUnits units) {
        move(destination, approachType, speed, units, getState(), 0);
    }

    /**
     * Attach agent animation.
     *
     * @param agent to attach animation of
     */
    @Override
    public void attachAgentAnimation(T agent) {
        libraryDescriptor.attachAgentAnimation(agent);
    }

    /**
     * Detach agent animation.
     */
    @Override
    public void detachAgentAnimation() {
        libraryDescriptor.detachAgentAnimation();
    }
}
