/*
 * Models a jib crane as positional markup that owns its geometry and appearance, and hands all
 * speed, loading, state, failure, maintenance and statistics calls to a library descriptor linked
 * back to it through setMarkup. The geometry is the jib length, crane height, initial jib angle,
 * initial trolley and hook positions, and an optional blocked zone. The hook position comes from
 * the descriptor when it has one; otherwise it is derived from the initial trolley distance, jib
 * angle and hook height. Setters that change the drawing raise the geometry flag.
 * collectAttributes then emits geometry attributes while that flag is set, and hook attributes
 * while the position flag is set. doInitialize checks the configured values once before the crane
 * starts.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IJibCraneDescriptor;
import com.miremex.engine.markup.material_handling.IMaterialLibraryDescriptorFactory;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class JibCrane<T extends Agent> extends Crane<T> implements AbstractPositionalMarkup, HasBoundingRectangle,
        IMaintenanceableMarkup, IJibCraneDescriptor<T> {
    private static final long serialVersionUID = -1729594491062860045L;

    /**
     * Receives every delegated call; it is assigned only in the constructors, and each constructor
     * links it back to this markup.
     */
    private IJibCraneDescriptor<T> descriptor;

    /**
     * Jib length and crane height are changed through setValue on these final holders rather than
     * by reassignment; both default to 2 meters.
     */
    private final LengthValue jibLength = new LengthValue(2, AgentConstants.METER);
    private final LengthValue craneHeight = new LengthValue(2, AgentConstants.METER);
    /**
     * Stored in radians; setInitialJibAngle converts into radians before storing.
     */
    private double initialJibAngle;
    private LengthValue initialTrolleyPosition = new LengthValue(2.5, AgentConstants.METER);
    /**
     * Hook height relative to the crane height, so the default of -0.5 m places the hook half a
     * meter below the top.
     */
    private LengthValue initialHookPosition = new LengthValue(-.5, AgentConstants.METER);
    private boolean blockedZoneEnabled = false;

    /**
     * Start and width of the blocked zone, both stored in radians by their setters.
     */
    private double blockedZoneStartAngle;

    private double blockedZoneAngle;

    private Color color;

    private Color cabinColor;
    private JibCraneDrawingType type;

    private boolean obstacle;

    public boolean isObstacle() {
        return obstacle;
    }
    
    public void setObstacle(boolean obstacle) {
        // The obstacle flag can only be changed before the crane is initialized.
        ensureNotInitialized();
        this.obstacle = obstacle;
    }

    public JibCrane() {
        // A fresh descriptor comes from the factory and is linked back before any delegated call
        // can reach it.
        descriptor = IMaterialLibraryDescriptorFactory.create(IJibCraneDescriptor.class);
        descriptor.setMarkup(this);
    }

    @MireMexInternalCodegenAPI
    public JibCrane(Agent level, ShapeDrawMode dimension, boolean selectable,
                    boolean obstacle, IJibCraneDescriptor<T> descriptor,
                    double x, double y, double z,
                    double jibLength, double craneHeight,
                    double initialJibAngle, double initialTrolleyPosition,
                    boolean blockedZoneEnabled, double blockedZoneStartAngle, double blockedZoneAngle,
                    Color color, Color cabinColor, JibCraneDrawingType type) {
        super(level, dimension, selectable);
        super.setXYZ(new Point(x, y, z));
        // A null descriptor is replaced by a factory-made one, so the later delegated calls always
        // have a target.
        if (descriptor == null)
            descriptor = IMaterialLibraryDescriptorFactory.create(IJibCraneDescriptor.class);
        this.descriptor = descriptor;
        this.descriptor.setMarkup(this);
        // This constructor does not range-check its values; invalid ones are reported later by
        // doInitialize.
        this.jibLength.setValue(jibLength);
        this.blockedZoneEnabled = blockedZoneEnabled;
        this.blockedZoneStartAngle = blockedZoneStartAngle;
        this.blockedZoneAngle = blockedZoneAngle;
        this.initialJibAngle = initialJibAngle;
        this.initialTrolleyPosition.setValue(initialTrolleyPosition);
        // The hook always starts 0.5 below the crane height here; there is no parameter for it.
        this.initialHookPosition.setValue(-0.5);
        this.color = color;
        this.cabinColor = cabinColor;
        this.craneHeight.setValue(craneHeight);
        this.type = type;
        this.obstacle = obstacle;
    }

    @Deprecated
    public JibCrane(IJibCraneDescriptor<T> descriptor) {
        // The descriptor must not be null, because setMarkup is called on it right away.
        this.descriptor = descriptor;
        this.descriptor.setMarkup(this);
    }

    @Override
    void doInitialize() {
        super.doInitialize();

        // Blocked zone angle must be non-negative and finite
        if (!(blockedZoneAngle >= 0 && blockedZoneAngle < Double.POSITIVE_INFINITY)) {
            error("Blocked zone angle is invalid:" + blockedZoneAngle);
        }
        if(!jibLength.isValid()) {
            error("Jib length is invalid:" + jibLength);
        }
        if(!craneHeight.isValid()) {
            error("Crane height is invalid:" + craneHeight);
        }
        if(!initialTrolleyPosition.isNonNegative()) {
            error("Initial trolley position is invalid: " + initialTrolleyPosition);
        }
        if(!Double.isFinite(blockedZoneStartAngle)) {
            error("Blocked zone start angle is invalid:" + blockedZoneStartAngle);
        }
        if(!Double.isFinite(initialJibAngle)) {
            error("Initial jib angle is invalid:" + initialJibAngle);
        }
    }

    /**
     * Called only for its side effect: getCurrentHookPosition recomputes the hook and calls
     * notifyDirtyState, and the returned position is discarded.
     */
    @MireMexInternalCodegenAPI
    @Override
    public void updateDynamicProperties() {
        // Update hook position property.
        getCurrentHookPosition();
    }

    public boolean isBlockedZoneEnabled(){
        return blockedZoneEnabled;
    }

    @Override
    public boolean isFailed() {
        return descriptor.isFailed();
    }

    @Override
    public void fail() {
        descriptor.fail();
    }

    @Override
    public void repair() {
        descriptor.repair();
    }

    @Override
    public double trolleySpeed(T passenger, boolean loaded, SpeedUnits units) {
        return descriptor.trolleySpeed(passenger, loaded, units);
    }

    @Override
    public double liftingSpeed(T passenger, boolean loaded, SpeedUnits units) {
        return descriptor.liftingSpeed(passenger, loaded, units);
    }

    @Override
    public double rotationSpeed(T passenger, boolean loaded, RotationSpeedUnits units) {
        return descriptor.rotationSpeed(passenger, loaded, units);
    }

    @Override
    public double getCraneHeight(LengthUnits units){
        return craneHeight.getValue(getSpace(), units);
    }

    @Override
    public double getCraneHeight(){
        return craneHeight.getValue(this);
    }

    public double getJibLength(){
        return jibLength.getValue(this);
    }
    public double getJibLength(LengthUnits units){
        return jibLength.getValue(getSpace(), units);
    }

    /**
     * Get the absolute angle of blocked zone
     * @param units units of angle used in the result value
     * @return absolute angle of blocked zone
     */
    public double getBlockedZoneAngle(AngleUnits units){
        // The stored radian value is converted on each read; for example, a stored π/2 read in
        // degrees gives 90.
        return AngleUnits.RADIAN.convertTo(blockedZoneAngle,units );
    }

    /**
     * Get the start angle of blocked zone
     * @param units units of angle used in the result value
     * @return absolute start angle of blocked zone
     */
    public double getBlockedZoneStartAngle(AngleUnits units){
        return AngleUnits.RADIAN.convertTo(blockedZoneStartAngle, units);
    }

    public void setCraneHeight(double val, LengthUnits units){
        // Zero and negative heights are reported through error.
        if(val <= 0){
            error("Crane height is invalid: " + val);
        }
        craneHeight.setValue(val, units);
        // Raising the geometry flag makes the next collectAttributes call emit the new height.
        setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Use this method to change jib length property.
     */
    public void setJibLength(double val, LengthUnits units){
        if(val <= 0){
            error("Jib length is invalid: " + val);
        }
        jibLength.setValue(val, units);
        setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    /**
     * Use this method to change blocked zone absolute angle.
     * @param absoluteAngle the absolute angle of blocked zone
     * @param units AngleUnits of absoluteAngle
     */
    public void setBlockedZoneAngle(double absoluteAngle, AngleUnits units){
        // There is no range check and no flag here; the non-negative, finite rule is checked only
        // in doInitialize.
        blockedZoneAngle = units.convertTo(absoluteAngle, AngleUnits.RADIAN);
    }

    /**
     * Use this method to change blocked zone start angle.
     * @param startAngle start angle of blocked zone
     * @param units AngleUnits of startAngle
     */
    public void setBlockedZoneStartAngle(double startAngle, AngleUnits units){
        blockedZoneStartAngle = units.convertTo(startAngle, AngleUnits.RADIAN);
    }

    /**
     * Use this method to enable / disable blocked zone of jib crane.
     * @param blockedZoneEnabled boolean value used as the flag of blocked zone enabled or disabled.
     */
    public void setBlockedZoneEnabled(boolean blockedZoneEnabled){
        this.blockedZoneEnabled = blockedZoneEnabled;
    }

    @Deprecated
    public double getTrolleySpeed(SpeedUnits units) {
        // Deprecated getters pass a null passenger and use the descriptor's current loaded state.
        return descriptor.trolleySpeed(null, descriptor.isLoaded(), units);
    }

    @Deprecated
    public double getLiftingSpeed(SpeedUnits units) {
        return descriptor.liftingSpeed(null, descriptor.isLoaded(), units);
    }

    @Deprecated
    public double getRotationSpeed(RotationSpeedUnits units) {
        return descriptor.rotationSpeed(null, descriptor.isLoaded(), units);
    }

    //region Statistics
    @MireMexInternalAPI
    @Override
    public double getStatisticsStartTime() {
        return descriptor.getStatisticsStartTime();
    }

    @Override
    public double getUtilization() {
        return descriptor.getUtilization();
    }

    @Override
    public double mttr() {
        return descriptor.mttr();
    }

    @Override
    public double mtbf() {
        return descriptor.mtbf();
    }

    @Override
    public double mtbf(TimeUnits units) {
        return descriptor.mtbf(units);
    }

    @Override
    public double mttr(TimeUnits units) {
        return descriptor.mttr(units);
    }

    @Override
    public double mttr(IDowntime<?> downtime) {
        return descriptor.mttr(downtime);
    }

    @Override
    public double mttr(IDowntime<?> downtime, TimeUnits units) {
        return descriptor.mttr(downtime, units);
    }

    @Override
    public double mtbf(IDowntime<?> downtime) {
        return descriptor.mtbf(downtime);
    }

    @Override
    public double mtbf(IDowntime<?> downtime, TimeUnits units) {
        return descriptor.mtbf(downtime, units);
    }

    @Override
    public void resetStats() {
        descriptor.resetStats();
    }
    //endregion

    @MireMexInternalAPI
    public IJibCraneDescriptor<T> getLibraryDescriptor() {
        return descriptor;
    }

    @Override
    public boolean contains(double x, double y) {
        // The crane covers a disc around its x, y with the jib length as radius; with the crane at
        // (0, 0) and a jib of 10, the point (6, 8) is at distance 10 and counts as inside.
        double distance = Utilities.getDistance(getX(), getY(), x, y);
        if (distance <= getJibLength())
            return true;
        return false;
    }

    /**
     * Sets new value of blocked zone of the crane.
     * @param startAngle  start angle of the blocked zone.
     * @param zoneAngle  the value of angle of blocked zone.
     * @param units   the units of angle.
     */
    public void setBlockedZone(double startAngle, double zoneAngle, AngleUnits units){
        // Enables the zone as well as storing both angles, so one call fully defines it.
        setBlockedZoneEnabled(true);
        setBlockedZoneAngle(zoneAngle, units);
        setBlockedZoneStartAngle(startAngle, units);
    }

    /**
     * Returns current hook position or initial hook position if the descriptor provides none.
     * 
     * Position is always related to (0, 0, 0) of the crane position.
     */
    @Override
    public Position getCurrentHookPosition() {
        Position position = new Position(computeHookPosition());
        // Every read marks the markup dirty, so callers polling the hook also trigger a redraw of
        // it.
        notifyDirtyState();
        return position;
    }

    /**
     * Transforms hook position, relative to the crane, into absolute hook position.
     */
    @Override
    public Position getAbsoluteHookPosition() {
        Position hookPosition = getCurrentHookPosition();
        hookPosition.x += getX();
        hookPosition.y += getY();
        // Height is lifted by both the crane's own z and its level's z, while x and y are offset
        // by the crane position only.
        hookPosition.z += getZ() + getLevel().getZ();
        return hookPosition;
    }

    private Position computeHookPosition() {
        // A null from the descriptor falls back to the initial hook point in pixels, with the
        // initial jib angle used as rotation.
        Position hookPosition = descriptor.getCurrentHookPosition();
        if (hookPosition == null)
            hookPosition = new Position(getInitialHookPoint(), getInitialJibAngle(AngleUnits.RADIAN), 0);
        return hookPosition;
    }

    public double getInitialJibAngle(AngleUnits units){
        double jibAngle = initialJibAngle;
        // atan2 of the sine and cosine folds any angle into the range -π to π; for example, 3π/2
        // comes back as -π/2.
        return AngleUnits.RADIAN.convertTo(Math.atan2(Math.sin(jibAngle), Math.cos(jibAngle)), units);
    }

    @Override
    @MireMexInternalAPI
    public Position getInitialHookPoint(LengthUnits units) {
        double initialJibAngle = getInitialJibAngle(AngleUnits.RADIAN);
        double jibDistance = initialTrolleyPosition.getValue(this, units);
        double hookHeight = getCraneHeight(units) + initialHookPosition.getValue(this, units);
        // Polar to Cartesian: the trolley distance d along angle θ gives (d·cos θ, d·sin θ), and z
        // is the crane height plus the relative hook offset. The defaults give d = 2.5, θ = 0 and
        // height 2 − 0.5, so the point is (2.5, 0, 1.5) m.
        return new Position(jibDistance * Math.cos(initialJibAngle), jibDistance * Math.sin(initialJibAngle), hookHeight,
                initialJibAngle, 0);
    }

    @Override
    @MireMexInternalAPI
    public Position getInitialHookPoint() {
        // The point is computed in meters, and each coordinate is then converted to pixels through
        // the space; the rotation passes through unchanged.
        Position initialHookPosition = getInitialHookPoint(AgentConstants.METER);
        double x = getSpace().toPixels(initialHookPosition.x, AgentConstants.METER);
        double y = getSpace().toPixels(initialHookPosition.y, AgentConstants.METER);
        double z = getSpace().toPixels(initialHookPosition.z, AgentConstants.METER);
        return new Position(x, y, z, initialHookPosition.rotation, 0);
    }

    @MireMexInternalAPI
    public Position getInitialHookPoint(Function<Double, Double> mapper) {
        final Position initialHookPosition = getInitialHookPoint(AgentConstants.METER);
        // The caller's mapper converts each meter coordinate in place on the freshly built
        // position.
        initialHookPosition.x = mapper.apply(initialHookPosition.x);
        initialHookPosition.y = mapper.apply(initialHookPosition.y);
        initialHookPosition.z = mapper.apply(initialHookPosition.z);
        return initialHookPosition;
    }

    @Override
    public boolean isReady() {
        return descriptor.isReady();
    }

    @Override
    public void onLoading(T passenger) {
        descriptor.onLoading(passenger);
    }

    @Override
    public void onUnloading(T passenger) {
        descriptor.onUnloading(passenger);
    }

    @Override
    public void onSeize(T passenger) {
        descriptor.onSeize(passenger);
    }

    @Override
    public void onRelease(T passenger) {
        descriptor.onRelease(passenger);
    }

    @Override
    public void setMovementMode(JibCraneMovementMode mode) {
        descriptor.setMovementMode(mode);
    }

    @Override
    public JibCraneMovementMode getMovementMode() {
        return descriptor.getMovementMode();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // Objects.equals handles null colors and skips the geometry flag when nothing changed.
        if(Objects.equals(color, this.color)) {
            return;
        }
        this.color = color;
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    public Color getCabinColor() {
        return cabinColor;
    }

    public void setCabinColor(Color cabinColor) {
        if(Objects.equals(cabinColor, this.cabinColor)) {
            return;
        }
        this.cabinColor = cabinColor;
        this.setFlag(PresentationUtils.FLAG_GEOMETRY);
    }

    public void setInitialJibAngle(double angle, AngleUnits units) {
        // Unlike the length setters, this neither validates nor raises a presentation flag.
        initialJibAngle = units.convertTo(angle, AngleUnits.RADIAN);
    }

    public void setInitialTrolleyPosition(double position, LengthUnits units){
        // Negative positions are reported; zero is allowed, matching the isNonNegative check in
        // doInitialize.
        if(position < 0) {
            error("Initial trolley position is invalid: " + position);
        }
        initialTrolleyPosition.setValue(position, units);
    }

    /**
     * Setter for hook height. Initial hook position can't be greater than crane height.
     * Otherwise, error is generated.
     * @param height value of the hook's height
     * @param units  units of the hook's height
     */
    public void setInitialHookPosition(double height, LengthUnits units){
        // The height is absolute from the crane base and may not exceed the crane height.
        if(craneHeight.getValue(this, units) < height) {
            error("Invalid hook height: " + height);
        }
        // Stored relative to the top; with a crane height of 10 and a requested height of 8, the
        // stored value is -2.
        double relativeHeight = height - craneHeight.getValue(this, units);
        initialHookPosition.setValue(relativeHeight, units);
    }

    /**
     * Getter for trolley's initial position
     * @param units  units of trolley's initial position property
     */
    public double getInitialTrolleyPosition(LengthUnits units){
        return initialTrolleyPosition.getValue(this, units);
    }

    /**
     * Getter for hook's initial position, which is defined relative to the crane height.
     */
    public double getInitialHookPosition(LengthUnits units){
        return initialHookPosition.getValue(this, units);
    }

    public JibCraneDrawingType getType() {
        return type;
    }

    public void setType(JibCraneDrawingType type) {
        // Identity comparison is enough for enum constants; an unchanged type leaves the flag
        // alone.
        if(this.type == type) {
            return;
        }
        this.type = type;
        setFlag(PresentationUtils.FLAG_GEOMETRY);
    }
    
    @MireMexInternalAPI
    @Override
    public BoundingRectangle getBoundingRectangle() {
        // Built from the crane's x, y and the jib length, which is the same radius that contains
        // uses.
        return new BoundingRectangle(getXYZ().x, getXYZ().y, getJibLength());
    }

    //region IJibCraneDescriptor
    @Override
    public JibCraneState getState() {
        return descriptor.getState();
    }

    @Override
    public boolean isLoaded() {
        return descriptor.isLoaded();
    }

    @Override
    public IDowntime<?>[] getDowntimeBlocks() {
        return descriptor.getDowntimeBlocks();
    }

    @Override
    public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks) {
        // Downtime blocks may only be replaced before initialization.
        ensureNotInitialized();
        descriptor.setDowntimeBlocks(downtimeBlocks);
    }
    //endregion

    @MireMexInternalAPI
    @Override
    public void restartMaintenanceTriggers(IDowntime<?> maintenance) {
        descriptor.restartMaintenanceTriggers(maintenance);
    }

    @MireMexInternalAPI
    @Override
    public void startMaintenanceManually(IDowntime<?> maintenance) {
        descriptor.startMaintenanceManually(maintenance);
    }

    @MireMexInternalAPI
    @Override
    public void stopMaintenanceManually(IDowntime<?> maintenance) {
        descriptor.stopMaintenanceManually(maintenance);
    }

    @MireMexInternalAPI
    @Override
    public boolean isMaintenanceActive(IDowntime<?> maintenance) {
        return descriptor.isMaintenanceActive(maintenance);
    }

    @MireMexInternalAPI
    @Override
    public Object getPMLProxy() {
        return descriptor.getPMLProxy();
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupTowerCrane";
    }

    @Override
    protected void collectAttributes(List<String> name, List<String> value) {
        super.collectAttributes(name, value);
        // Geometry attributes are written only while the geometry flag is set by one of the
        // setters.
        if(hasFlag(PresentationUtils.FLAG_GEOMETRY)) {
            PresentationUtils.addAttribute(name, value, "type", type);
            double jibLength = getJibLength();
            PresentationUtils.addAttribute(name, value, "jib-length", jibLength);
            // Crane height and a fixed 1 m cabin width are converted from meters to pixels through
            // the owner.
            PresentationUtils.addAttribute(name, value, "crane-height", owner.toPixels(getCraneHeight(AgentConstants.METER), AgentConstants.METER));
            PresentationUtils.addAttribute(name, value, "cabin-width", owner.toPixels(1, AgentConstants.METER));
            // The drawn crane width scales with the jib; a jib length of 150 gives a width of 10.
            PresentationUtils.addAttribute(name, value, "crane-width", jibLength / 15);
            PresentationUtils.addAttribute(name, value, "crane-color", color);
            PresentationUtils.addAttribute(name, value, "cabin-color", cabinColor);
            // The caret is drawn gray only when a crane color is set; otherwise the attribute is
            // null.
            PresentationUtils.addAttribute(name, value, "caret-color", color == null ? null : UtilitiesColor.gray);
            // The number of pixels per meter, so the receiver can scale 3D geometry.
            PresentationUtils.addAttribute(name, value, "3d-to-pixels", owner.toPixels(1.0, LengthUnits.METER));

        }
        if(hasFlag(PresentationUtils.FLAG_POSITION)) {
            // Uses computeHookPosition directly, so emitting attributes does not call
            // notifyDirtyState again.
            Position hookPosition = computeHookPosition();
            PresentationUtils.addAttribute(name, value, "jib-angle", hookPosition.rotation);
            // The caret distance is the hook's horizontal distance from the crane axis; a hook at
            // (3, 4) gives 5.
            PresentationUtils.addAttribute(name, value, "caret-distance", Math.hypot(hookPosition.x, hookPosition.y));
            PresentationUtils.addAttribute(name, value, "hook-z", hookPosition.z);
        }
    }

    @MireMexInternalAPI
    @Override
    public double getRotation() {
        // The markup itself never rotates; the jib's heading is exported separately as jib-angle.
        return 0.0D;
    }
}
