/*
 * Models a pedestrian area on a ground: a closed shape that tracks which pedestrians are inside
 * and changes how they move while there. It can cap or scale speed, add the velocity of a moving
 * floor, bend pedestrians' targets to hold a heading, set their height from a level or slope
 * plane, slow them on a slope, and hold newly entered pedestrians in a queue that releases them at
 * a set rate. checkBoundaryCrossing detects entry and exit and schedules a BoardEvent, and its
 * handler calls tellInside or tellOutside. Those keep the peds list, each pedestrian's currentArea
 * back-reference and the ThroughputController queue in step. applyAreaSpeed and applyAreaDirection
 * are applied to each pedestrian as a pair, because the second undoes the maxSpeed change made by
 * the first. onFactStartup must run before the area is used: it computes the plane, slope factor
 * and cached area, registers the shape and builds the access-control obstacles.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Segment3D;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Position;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Area agent parameterised by the pedestrian type it holds; T is the type that tellInside,
 * onEnter, onExit and the peds list work with.
 */
public class PedArea<T extends Ped> extends com.miremex.libraries.pedestrian6.PedAgentBase{

	/**
	 * Selects how computeZPlane derives z0, zx and zy, and so the height that zAt gives to
	 * pedestrians in the area.
	 */
	public enum PedOrientation3D {
		/** Z value is equal to the absolute z value of the base ground */
		GroundLevel,
		/** Z value is set manually in the Z Absolute parameter (absolute Z value should be used) */
		CustomLevel,
		/** Z value is defined by a line, passing through two points with their own Z coordinates, or by a
		polyline formed by connected segments such that Z coordinates are defined at vertices */
		Slope;
	}
	
	/**
	 * Defines the area shape, which should be a closed shape (for example, an {@link ShapeRectangle} or
	 * a closed {@link ShapePolyLine}). This shape will be automatically added to the model environment.
	 */
	public com.miremex.engine.presentation.Shape areaShape;
	/**
	 * If checked, there is a limit on maximum speed of pedestrians inside area
	 */
	public boolean speedIsLimited;
	/**
	 * The maximum speed (in <code>ground units/second</code>) that is allowed on the area. If the speed of a
	 * pedestrian exceeds the maximum speed, it is reduced to the maximum.
	 */
	public double maximumSpeed;
	/**
	 * If checked, speed factor would be applied to change pedestrians speed inside the area
	 */
	public boolean speedIsMultiplied;
	/**
	 * Modifier of pedestrians speed inside the area
	 */
	public double speedFactor;
	/**
	 * If checked, the ground velocity is added to the velocity of pedestrians in the area
	 */
	public boolean groundIsMoving;
	/**
	 * Speed of the ground, in <code>ground units/second</code>. Its velocity is added to the pedestrian
	 * velocity.
	 */
	public double groundSpeed;
	/**
	 * Direction of the ground, in <code>radians</code>. 0 means that the ground moves along the X axis.
	 */
	public double groundDirection;
	/**
	 * If unchecked, pedestrians can enter the area freely. If checked, pedestrians can enter the area
	 * only while it is open. Pedestrians already inside are not affected.
	 */
	public boolean enableAccessControl;
	/**
	 * The maximum throughput for the area, in <code>pedestrians/s</code>.
	 */
	public double throughput;
	/**
	 * If checked, pedestrians can try to keep direction (with a limited angle) inside the area
	 */
	public boolean keepDirection;
	/**
	 * The maximum angle, by which pedestrians can change their direction in the area, in <code>radians</code>.
	 */
	public double keepDirectionAngle;
	/**
	 * Defines how the Z coordinate of pedestrians in the area is determined
	 */
	public PedOrientation3D orientation3D;
	/**
	 * The elevation level of the area, in absolute Z coordinates.
	 * <p>
	 * Pedestrians always have the same elevation level as the area is.
	 */
	public double zLevel;
	/**
	 * Line defining the elevation of the area for the <code>Slope</code> orientation.
	 * Pedestrians' z values vary linearly along the line, based on each agent's (x, y) position.
	 */
	public Segment3D zLine;
	/**
	 * Slope angle of this area, in <code>radians</code>
	 */
	public double slopeAngle;
	
	/**
	 * Constructor without parameters, which does not perform the full initialization of the agent.
	 * Use the constructor with the population as parameter instead.
	 */
	public PedArea(){
		// Leaves every parameter unset; setParametersToDefaultValues or the full constructor must
		// fill them before the area is started.
		super();

	}

	/**
	 * Constructor that sets all parameters, without a parent agent or population
	 */
	public PedArea(com.miremex.engine.presentation.Shape areaShape, boolean speedIsLimited, double maximumSpeed, boolean speedIsMultiplied, double speedFactor, boolean groundIsMoving, double groundSpeed, double groundDirection, boolean enableAccessControl, double throughput, boolean keepDirection, double keepDirectionAngle, com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D orientation3D, double zLevel, com.miremex.engine.Segment3D zLine, double slopeAngle){
		super();
		// Marks the parameters as already set before they are assigned, so the engine does not
		// replace them with the defaults.
		this.markParametersAreSet();
		this.areaShape = areaShape;
		this.speedIsLimited = speedIsLimited;
		this.maximumSpeed = maximumSpeed;
		this.speedIsMultiplied = speedIsMultiplied;
		this.speedFactor = speedFactor;
		this.groundIsMoving = groundIsMoving;
		this.groundSpeed = groundSpeed;
		this.groundDirection = groundDirection;
		this.enableAccessControl = enableAccessControl;
		this.throughput = throughput;
		this.keepDirection = keepDirection;
		this.keepDirectionAngle = keepDirectionAngle;
		this.orientation3D = orientation3D;
		this.zLevel = zLevel;
		this.zLine = zLine;
		this.slopeAngle = slopeAngle;

	}

	/**
	 * Constructor used when the area belongs to an owner agent and a population list; parameters
	 * come later from the defaults or from setParameter.
	 */
	public PedArea(Engine engine, Agent owner, AgentList<? extends com.miremex.libraries.pedestrian6.PedArea> agentList){
		super(engine, owner, agentList);

	}

	@MireMexInternalCodegenAPI
	public com.miremex.engine.presentation.Shape _areaShape_DefaultValue_xjal(){
		return null;
	}

	/**
	 * Set method for {@link com.miremex.engine.presentation.Shape areaShape}
	 * @see #areaShape  
	 */
	public void set_areaShape(com.miremex.engine.presentation.Shape areaShape){
		// Reference comparison: setting the same shape object again returns early and does not
		// trigger onChange.
		if( areaShape == this.areaShape ) return;
		this.areaShape = areaShape;
		onChange();
	}

	private void areaShapeHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void areaShapeStaticHook(){

	}
	/**
	 * Define ground of this area, defines the pathway and forces acting on pedestrians
	 */
	public com.miremex.libraries.pedestrian6.PedGround ground(){
		// Returning null makes resolveGround fall back to the library's default ground; a subclass
		// overrides this to place the area on a particular ground.
		return null;
	}

	/**
	 * Agent onEnter action
	 */
	public void onEnter(T pedestrian){

	}

	/**
	 * Agent onExit action
	 */
	public void onExit(T pedestrian){

	}
	@MireMexInternalCodegenAPI
	public boolean _speedIsLimited_DefaultValue_xjal(){
		return false;
	}

	/**
	 * Set method for {@link boolean speedIsLimited}
	 * @see #speedIsLimited  
	 */
	public void set_speedIsLimited(boolean speedIsLimited){
		// Each setter follows the same pattern: return early on an unchanged value, assign,
		// recompute any derived state, then call onChange.
		if( speedIsLimited == this.speedIsLimited ) return;
		this.speedIsLimited = speedIsLimited;
		onChange();
	}

	private void speedIsLimitedHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void speedIsLimitedStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _maximumSpeed_DefaultValue_xjal(){
		// Default cap of 1.0 ground units per second; the cap only applies while speedIsLimited is
		// true.
		return 1.0;
	}

	/**
	 * Set method for {@link double maximumSpeed}
	 * @see #maximumSpeed  
	 */
	public void set_maximumSpeed(double maximumSpeed){
		if( maximumSpeed == this.maximumSpeed ) return;
		this.maximumSpeed = maximumSpeed;
		onChange();
	}

	private void maximumSpeedHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void maximumSpeedStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public boolean _speedIsMultiplied_DefaultValue_xjal(){
		return false;
	}

	/**
	 * Set method for {@link boolean speedIsMultiplied}
	 * @see #speedIsMultiplied  
	 */
	public void set_speedIsMultiplied(boolean speedIsMultiplied){
		if( speedIsMultiplied == this.speedIsMultiplied ) return;
		this.speedIsMultiplied = speedIsMultiplied;
		onChange();
	}

	private void speedIsMultipliedHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void speedIsMultipliedStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _speedFactor_DefaultValue_xjal(){
		// Default factor of 1.0 leaves maxSpeed unchanged when applyAreaSpeed divides it and
		// applyAreaDirection multiplies it back.
		return 1.0;
	}

	/**
	 * Set method for {@link double speedFactor}
	 * @see #speedFactor  
	 */
	public void set_speedFactor(double speedFactor){
		if( speedFactor == this.speedFactor ) return;
		this.speedFactor = speedFactor;
		// Validates before onChange so that a zero factor is reported at once instead of reaching
		// the division in applyAreaSpeed.
		checkSpeedFactor();
		onChange();
	}

	private void speedFactorHook(){
		checkSpeedFactor();
	}
	
	@MireMexInternalCodegenAPI
	private void checkSpeedFactor(){
		if( speedFactor == 0 ){
			error( Messages.formatMessage("PEDAREA_E_SPEEDFACTORISZERO") );
		}
	}
	@MireMexInternalCodegenAPI
	public boolean _groundIsMoving_DefaultValue_xjal(){
		return false;
	}

	/**
	 * Set method for {@link boolean groundIsMoving}
	 * @see #groundIsMoving  
	 */
	public void set_groundIsMoving(boolean groundIsMoving){
		if( groundIsMoving == this.groundIsMoving ) return;
		this.groundIsMoving = groundIsMoving;
		// Recomputes the cached velocity components, which is why switching the flag on shows the
		// current speed and direction at once.
		updateVelocityFromSpeed();
		onChange();
	}

	private void groundIsMovingHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void groundIsMovingStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _groundSpeed_DefaultValue_xjal(){
		return 1.0;
	}

	/**
	 * Set method for {@link double groundSpeed}
	 * @see #groundSpeed  
	 */
	public void set_groundSpeed(double groundSpeed){
		if( groundSpeed == this.groundSpeed ) return;
		this.groundSpeed = groundSpeed;
		// groundVelocityX and groundVelocityY are cached, so a speed change has to refresh them
		// here; direct field assignment would leave the old velocity in use.
		updateVelocityFromSpeed();
		onChange();
	}

	private void groundSpeedHook(){
		updateVelocityFromSpeed();
	}
	
	@MireMexInternalCodegenAPI
	private void updateVelocityFromSpeed(){
		// Polar to Cartesian: speed 2 with direction π/2 gives velocity (≈0, 2), and direction 0
		// gives (2, 0).
		groundVelocityX = groundSpeed * Math.cos( groundDirection );
		groundVelocityY = groundSpeed * Math.sin( groundDirection );
	}
	@MireMexInternalCodegenAPI
	public double _groundDirection_DefaultValue_xjal(){
		return 0.0;
	}

	/**
	 * Set method for {@link double groundDirection}
	 * @see #groundDirection  
	 */
	public void set_groundDirection(double groundDirection){
		if( groundDirection == this.groundDirection ) return;
		this.groundDirection = groundDirection;
		// Uses the same formula as updateVelocityFromSpeed, so both components always follow the
		// current speed and direction together.
		updateVelocityFromDirection();
		onChange();
	}

	private void groundDirectionHook(){
		updateVelocityFromDirection();
	}
	
	@MireMexInternalCodegenAPI
	private void updateVelocityFromDirection(){
		groundVelocityX = groundSpeed * Math.cos( groundDirection );
		groundVelocityY = groundSpeed * Math.sin( groundDirection );
	}
	@MireMexInternalCodegenAPI
	public boolean _enableAccessControl_DefaultValue_xjal(){
		return false;
	}

	/**
	 * Set method for {@link boolean enableAccessControl}
	 * @see #enableAccessControl  
	 */
	public void set_enableAccessControl(boolean enableAccessControl){
		if( enableAccessControl == this.enableAccessControl ) return;
		this.enableAccessControl = enableAccessControl;
		onChange();
	}

	private void enableAccessControlHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void enableAccessControlStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _throughput_DefaultValue_xjal(){
		// Infinite throughput by default: ThroughputController.resolve then releases every queued
		// pedestrian on its first call after time has advanced.
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * Set method for {@link double throughput}
	 * @see #throughput  
	 */
	public void set_throughput(double throughput){
		if( throughput == this.throughput ) return;
		this.throughput = throughput;
		applyThroughput();
		onChange();
	}

	private void throughputHook(){
		applyThroughput();
	}
	
	@MireMexInternalCodegenAPI
	private void applyThroughput(){
		// Passes the rate to the controller, which reads it only when resolve is called;
		// pedestrians already queued are then released at the new rate.
		throughputController.setThroughput( throughput );
	}
	@MireMexInternalCodegenAPI
	public boolean _keepDirection_DefaultValue_xjal(){
		return false;
	}

	/**
	 * Set method for {@link boolean keepDirection}
	 * @see #keepDirection  
	 */
	public void set_keepDirection(boolean keepDirection){
		if( keepDirection == this.keepDirection ) return;
		this.keepDirection = keepDirection;
		// Refreshes the cached sine and cosine even when the flag is turned off, so they match
		// keepDirectionAngle the next time it is turned on.
		updateKeepTrig();
		onChange();
	}

	private void keepDirectionHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void keepDirectionStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _keepDirectionAngle_DefaultValue_xjal(){
		// Default of 0.1 rad turns a target offset of (10, 0) into about (9.95, 1.00).
		return 0.1;
	}

	/**
	 * Set method for {@link double keepDirectionAngle}
	 * @see #keepDirectionAngle  
	 */
	public void set_keepDirectionAngle(double keepDirectionAngle){
		if( keepDirectionAngle == this.keepDirectionAngle ) return;
		this.keepDirectionAngle = keepDirectionAngle;
		updateKeepTrig();
		onChange();
	}

	private void keepDirectionAngleHook(){
		updateKeepTrig();
	}
	
	@MireMexInternalCodegenAPI
	private void updateKeepTrig(){
		// Cached because applyAreaSpeed and applyAreaDirection use the rotation for every
		// pedestrian on every call.
		keepSin = Math.sin( keepDirectionAngle );
		keepCos = Math.cos( keepDirectionAngle );
	}
	@MireMexInternalCodegenAPI
	public com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D _orientation3D_DefaultValue_xjal(){
		// Ground level by default: z0 is taken from the resolved ground's z, with no x or y
		// gradient.
		return ORIENTATION_3D_GROUND_LEVEL;
	}

	/**
	 * Set method for {@link com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D orientation3D}
	 * @see #orientation3D  
	 */
	public void set_orientation3D(com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D orientation3D){
		if( orientation3D == this.orientation3D ) return;
		this.orientation3D = orientation3D;
		onChange();
	}

	private void orientation3DHook(){

	}
	
	@MireMexInternalCodegenAPI
	private static void orientation3DStaticHook(){

	}
	@MireMexInternalCodegenAPI
	public double _zLevel_DefaultValue_xjal(){
		return 0.0;
	}

	/**
	 * Set method for {@link double zLevel}
	 * @see #zLevel  
	 */
	public void set_zLevel(double zLevel){
		if( zLevel == this.zLevel ) return;
		this.zLevel = zLevel;
		// Recomputes the whole plane, but zLevel is used only while orientation3D is CustomLevel.
		updateZPlaneFromLevel();
		onChange();
	}

	private void zLevelHook(){
		updateZPlaneFromLevel();
	}
	
	@MireMexInternalCodegenAPI
	private void updateZPlaneFromLevel(){
		computeZPlane();
	}
	@MireMexInternalCodegenAPI
	public com.miremex.engine.Segment3D _zLine_DefaultValue_xjal(){
		return null;
	}

	/**
	 * Set method for {@link com.miremex.engine.Segment3D zLine}
	 * @see #zLine  
	 */
	public void set_zLine(com.miremex.engine.Segment3D zLine){
		if( zLine == this.zLine ) return;
		this.zLine = zLine;
		// Recomputes the plane from the new segment; a segment with no horizontal extent makes
		// computeZPlane throw while the orientation is Slope.
		updateZPlaneFromLine();
		onChange();
	}

	private void zLineHook(){
		updateZPlaneFromLine();
	}
	
	@MireMexInternalCodegenAPI
	private void updateZPlaneFromLine(){
		computeZPlane();
	}
	@MireMexInternalCodegenAPI
	public double _slopeAngle_DefaultValue_xjal(){
		return 0.0;
	}

	/**
	 * Set method for {@link double slopeAngle}
	 * @see #slopeAngle  
	 */
	public void set_slopeAngle(double slopeAngle){
		if( slopeAngle == this.slopeAngle ) return;
		this.slopeAngle = slopeAngle;
		// Refreshes eSlope, the factor that applyAreaSpeed subtracts from pedestrian velocity.
		updateSlope();
		onChange();
	}

	private void slopeAngleHook(){
		updateSlope();
	}
	
	@MireMexInternalCodegenAPI
	private void updateSlope(){
		computeEslope();
	}

	@Override
	public void setParametersToDefaultValues(){
		// The superclass defaults come first; the fields are then assigned directly, so no setter,
		// hook or onChange runs here.
		super.setParametersToDefaultValues();
		areaShape = _areaShape_DefaultValue_xjal();
		speedIsLimited = _speedIsLimited_DefaultValue_xjal();
		maximumSpeed = _maximumSpeed_DefaultValue_xjal();
		speedIsMultiplied = _speedIsMultiplied_DefaultValue_xjal();
		speedFactor = _speedFactor_DefaultValue_xjal();
		groundIsMoving = _groundIsMoving_DefaultValue_xjal();
		groundSpeed = _groundSpeed_DefaultValue_xjal();
		groundDirection = _groundDirection_DefaultValue_xjal();
		enableAccessControl = _enableAccessControl_DefaultValue_xjal();
		throughput = _throughput_DefaultValue_xjal();
		keepDirection = _keepDirection_DefaultValue_xjal();
		keepDirectionAngle = _keepDirectionAngle_DefaultValue_xjal();
		orientation3D = _orientation3D_DefaultValue_xjal();
		zLevel = _zLevel_DefaultValue_xjal();
		zLine = _zLine_DefaultValue_xjal();
		slopeAngle = _slopeAngle_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(final String name, Object value, boolean defaultReplication){
		// Maps a parameter name to its field. Unknown names go to the superclass, and every name
		// handled here returns true.
		switch( name ){
			case "areaShape":
				// With defaultReplication the setter runs, so derived values such as ground
				// velocity, trig and plane are recomputed; otherwise only the field changes and
				// cached values stay as they were.
				if( defaultReplication ){
					set_areaShape((com.miremex.engine.presentation.Shape)value);
				}else{
					areaShape = (com.miremex.engine.presentation.Shape)value;
				}
				return true;
			case "speedIsLimited":
				if( defaultReplication ){
					set_speedIsLimited((boolean)value);
				}else{
					speedIsLimited = (boolean)value;
				}
				return true;
			case "maximumSpeed":
				if( defaultReplication ){
					// Numeric parameters are accepted as any Number and converted with
					// doubleValue, so an Integer works as well as a Double.
					set_maximumSpeed(((Number)value).doubleValue());
				}else{
					maximumSpeed = ((Number)value).doubleValue();
				}
				return true;
			case "speedIsMultiplied":
				if( defaultReplication ){
					set_speedIsMultiplied((boolean)value);
				}else{
					speedIsMultiplied = (boolean)value;
				}
				return true;
			case "speedFactor":
				if( defaultReplication ){
					set_speedFactor(((Number)value).doubleValue());
				}else{
					speedFactor = ((Number)value).doubleValue();
				}
				return true;
			case "groundIsMoving":
				if( defaultReplication ){
					set_groundIsMoving((boolean)value);
				}else{
					groundIsMoving = (boolean)value;
				}
				return true;
			case "groundSpeed":
				if( defaultReplication ){
					set_groundSpeed(((Number)value).doubleValue());
				}else{
					groundSpeed = ((Number)value).doubleValue();
				}
				return true;
			case "groundDirection":
				if( defaultReplication ){
					set_groundDirection(((Number)value).doubleValue());
				}else{
					groundDirection = ((Number)value).doubleValue();
				}
				return true;
			case "enableAccessControl":
				if( defaultReplication ){
					set_enableAccessControl((boolean)value);
				}else{
					enableAccessControl = (boolean)value;
				}
				return true;
			case "throughput":
				if( defaultReplication ){
					set_throughput(((Number)value).doubleValue());
				}else{
					throughput = ((Number)value).doubleValue();
				}
				return true;
			case "keepDirection":
				if( defaultReplication ){
					set_keepDirection((boolean)value);
				}else{
					keepDirection = (boolean)value;
				}
				return true;
			case "keepDirectionAngle":
				if( defaultReplication ){
					set_keepDirectionAngle(((Number)value).doubleValue());
				}else{
					keepDirectionAngle = ((Number)value).doubleValue();
				}
				return true;
			case "orientation3D":
				if( defaultReplication ){
					set_orientation3D((com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D)value);
				}else{
					orientation3D = (com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D)value;
				}
				return true;
			case "zLevel":
				if( defaultReplication ){
					set_zLevel(((Number)value).doubleValue());
				}else{
					zLevel = ((Number)value).doubleValue();
				}
				return true;
			case "zLine":
				if( defaultReplication ){
					set_zLine((com.miremex.engine.Segment3D)value);
				}else{
					zLine = (com.miremex.engine.Segment3D)value;
				}
				return true;
			case "slopeAngle":
				if( defaultReplication ){
					set_slopeAngle(((Number)value).doubleValue());
				}else{
					slopeAngle = ((Number)value).doubleValue();
				}
				return true;
			default:
				return super.setParameter(name, value, defaultReplication);
		}

	}

	@Override
	public <T> T getParameter(final String name){
		// Primitive parameters are boxed so the generic cast can return them; object-valued
		// parameters are returned as they are.
		switch( name ){
			case "areaShape":
				return (T)areaShape;
			case "speedIsLimited":
				return (T)Boolean.valueOf( speedIsLimited );
			case "maximumSpeed":
				return (T)Double.valueOf( maximumSpeed );
			case "speedIsMultiplied":
				return (T)Boolean.valueOf( speedIsMultiplied );
			case "speedFactor":
				return (T)Double.valueOf( speedFactor );
			case "groundIsMoving":
				return (T)Boolean.valueOf( groundIsMoving );
			case "groundSpeed":
				return (T)Double.valueOf( groundSpeed );
			case "groundDirection":
				return (T)Double.valueOf( groundDirection );
			case "enableAccessControl":
				return (T)Boolean.valueOf( enableAccessControl );
			case "throughput":
				return (T)Double.valueOf( throughput );
			case "keepDirection":
				return (T)Boolean.valueOf( keepDirection );
			case "keepDirectionAngle":
				return (T)Double.valueOf( keepDirectionAngle );
			case "orientation3D":
				return (T)orientation3D;
			case "zLevel":
				return (T)Double.valueOf( zLevel );
			case "zLine":
				return (T)zLine;
			case "slopeAngle":
				return (T)Double.valueOf( slopeAngle );
			default:
				return super.getParameter(name);
		}

	}

	@MireMexInternalCodegenAPI
	static private String[] parameterNames;

	@Override
	public String[] getParameterNames(){
		// Built once and cached in a static field shared by every instance of the class: the
		// superclass names first, then this class's parameters in declaration order.
		if( parameterNames == null ){
			List<String> params = new ArrayList(Arrays.asList(super.getParameterNames()));
			params.add("areaShape");
			params.add("speedIsLimited");
			params.add("maximumSpeed");
			params.add("speedIsMultiplied");
			params.add("speedFactor");
			params.add("groundIsMoving");
			params.add("groundSpeed");
			params.add("groundDirection");
			params.add("enableAccessControl");
			params.add("throughput");
			params.add("keepDirection");
			params.add("keepDirectionAngle");
			params.add("orientation3D");
			params.add("zLevel");
			params.add("zLine");
			params.add("slopeAngle");
			parameterNames = params.toArray( new String[params.size()] );
		}
		return parameterNames;
	}


	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;


	/**
	 * Returns the element descriptors of PedArea
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// The descriptor map is also built once per class and cached statically, starting from the
		// superclass descriptors.
		if( elementDescriptors == null ){
			elementDescriptors = createElementDescriptors( super.getElementDesciptors(), com.miremex.libraries.pedestrian6.PedArea.class );
		}
		return elementDescriptors;
	}

	/**
	 * Creates a BoardEvent
	 */
	public BoardEvent create_BoardEvent( double dt, Ped pedestrian, boolean enter ){
		// Schedules a BoardEvent dt after the current time, in the engine's default time units.
		return new BoardEvent<>(this, dt, pedestrian, enter);
	}

	/**
	 * Creates a BoardEvent with the given time units
	 */
	public BoardEvent create_BoardEvent( double dt, TimeUnits units, Ped pedestrian, boolean enter ){
		return new BoardEvent<>(this, dt, units, pedestrian, enter);
	}

	/** 
	 * Creates a BoardEvent occurring at the given absolute time
	 */
	@MireMexInternalAPI
	public BoardEvent create_BoardEvent_absoluteTime_xjal( double dt, Ped pedestrian, boolean enter ){
		// Here dt is an absolute model time, not a delay.
		return new BoardEvent<>(this, dt, true, pedestrian, enter);
	}

	/**
	 * Handles a BoardEvent
	 */
	@MireMexInternalCodegenAPI
	public void on_BoardEvent_xjal(Ped pedestrian, boolean enter){
		// Dispatch target of BoardEvent.execute: entering adds the pedestrian through tellInside,
		// and leaving removes it through tellOutside.
		if( enter ) { tellInside((T) pedestrian); } else { tellOutside(pedestrian); }
	}

	private com.miremex.libraries.pedestrian6.PedArea findAreaByShape(com.miremex.engine.presentation.Shape shape) {
		// Reads the shape-to-area map shared through pedLibrary; onFactStartup fills it and
		// onDestroy removes the entry.
		return pedLibrary.areasByShape.get(shape);
	}
	/**
	 * Holds newly entered pedestrians; while a pedestrian is queued here, applyAreaSpeed stops it.
	 */
	protected ThroughputController<Ped> throughputController;
	/**
	 * List of pedestrians in this area
	 */
	public ArrayList<T> peds=new ArrayList<>();
	/**
	 * Surface area computed at startup and used by area() and density().
	 */
	private double cachedArea;
	@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup = new int[0];

	/**
	 * Members of the presentation group with id -1: the polyline, the text label and the curve
	 * (shapes 1, 2 and 3).
	 */
	@MireMexInternalCodegenAPI
	private static int[] shapeGroupMinusOne = new int[] { 1, 2, 3 };
	/**
	 * Ground velocity components added to each pedestrian's velocity while groundIsMoving is true;
	 * both start at zero.
	 */
	private double groundVelocityX;
	private double groundVelocityY;
	/**
	 * Gate for access control; it starts true and is changed only through setOpen.
	 */
	private boolean open;
	private double keepSin;
	private double keepCos;
	/**
	 * Velocity reduction factor for the slope, sin(|slopeAngle|), set by computeEslope.
	 */
	public double eSlope;
	@MireMexInternalCodegenAPI
	private static double[] pointsDxPolyline = createPolylineDx();
	@MireMexInternalCodegenAPI
	private static double[] pointsDyPolyline = createPolylineDy();
	
	@MireMexInternalCodegenAPI
	private static double[] createPolylineDx() {
		return new double[] { 0.0, -5.0, 0.0, 30.0, 35.0, 30.0 };
	}
	
	@MireMexInternalCodegenAPI
	private static double[] createPolylineDy() {
		return new double[] { 0.0, 10.0, 20.0, 20.0, 10.0, 0.0 };
	}
	@MireMexInternalCodegenAPI
	private static double[] pointsDxCurve = createCurveDx();
	@MireMexInternalCodegenAPI
	private static double[] pointsDyCurve = createCurveDy();
	
	@MireMexInternalCodegenAPI
	private static double[] createCurveDx() {
		return new double[] { 0.0, 1.0, 17.0, 22.0, 22.0, 8.0, -5.0 };
	}
	
	@MireMexInternalCodegenAPI
	private static double[] createCurveDy() {
		return new double[] { 0.0, -6.0, -7.0, -4.0, 4.0, 7.0, 3.0 };
	}

	@MireMexInternalCodegenAPI
	private static short shapeFlags = 0;
	private static int shapeIdMinusOne = -1;
	private static int shapeIdZero = 0;
	private static int shapeIdPolyline = 1;
	@MireMexInternalCodegenAPI
	private static int nextShapeId = 4;


	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		// Group -1 holds the visible icon shapes, and group 0 is empty.
		switch(shapeId) {
			case -1:
				return shapeGroupMinusOne;
			case 0:
				return emptyShapeGroup;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId) {
			case 1:
				return "polyline3";
			case 2:
				return "text";
			case 3:
				return "curve";
		}
		return super.getNameOfShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId) {
			case -1:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_POLYLINE;
			case 2:
				return SHAPE_TEXT;
			case 3:
				return SHAPE_CURVE;
			case 0:
				return SHAPE_GROUP;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return areaLineColor();
			case 3:
				// The outline turns red only while access control is on and the area is closed.
				return (enableAccessControl && !isOpen()) ? UtilitiesColor.RED : UtilitiesColor.DARK_OLIVE_GREEN;
		}
		return super.getShapeLineColor(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				// The icon is filled only when at least one pedestrian is inside.
				return size()==0 ? null : UtilitiesColor.YELLOW_GREEN;
			case 2:
				return UtilitiesColor.black;
		}
		return super.getShapeFillColor(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return LINE_STYLE_SOLID;
			case 3:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return areaLineWidth();
		}
		return super.getShapeLineWidth(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int index){
		switch(shapeId) {
			case 1:
				return 555;
			case 2:
				return 572;
			case 3:
				return 560;
		}
		return super.getShapeX(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int index){
		switch(shapeId) {
			case 1:
				return 300;
			case 2:
				return 321;
			case 3:
				return 310;
		}
		return super.getShapeY(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return 6;
			case 3:
				return 7;
		}
		return super.getShapeNPoints(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return true;
			case 3:
				return true;
		}
		return super.isShapeClosed(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return pointsDxPolyline;
			case 3:
				return pointsDxCurve;
		}
		return super.getShapePointsDx(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int index) {
		switch(shapeId) {
			case 1:
				return pointsDyPolyline;
			case 3:
				return pointsDyCurve;
		}
		return super.getShapePointsDy(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch(shapeId) {
			case 0:
				return null;
		}
		return super.getPersistentShape(shapeId);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int index, double x, double y) {
		switch(shapeId) {
			case 1:
				return true;
		}
		return super.onShapeClick(shapeId, index, x, y);
	}
	private static int shapeIdText = 2;


	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int index) {
		switch(shapeId) {
			case 2:
				// The label shows the current number of pedestrians inside.
				return format(size());
		}
		return super.getShapeText(shapeId, index);
	}
	@MireMexInternalCodegenAPI
	private static Font labelFont = new Font("SansSerif", Font.PLAIN, 8);


	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int index) {
		switch(shapeId) {
			case 2:
				return labelFont;
		}
		return super.getShapeFont(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int index) {
		switch(shapeId) {
			case 2:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeId, index);
	}
	private static int shapeIdCurve = 3;


	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean closeGroup) {
		// Each entry draws a parameter at fixed coordinates; inspectParameters tests the same
		// coordinates, so moving one without the other breaks click inspection.
		if(!closeGroup) drawParameter(panel, g, 250,50,10,0,"areaShape",areaShape, 0);
		if(!closeGroup) drawParameter(panel, g, 250,70,10,0,"ground",(Object)null, 4096);
		if(!closeGroup) drawParameter(panel, g, 250,400,10,0,"onEnter",(Object)null, 4096);
		if(!closeGroup) drawParameter(panel, g, 250,420,10,0,"onExit",(Object)null, 4096);
		if(!closeGroup) drawParameter(panel, g, 250,150,10,0,"speedIsLimited",speedIsLimited, 0);
		if(!closeGroup) drawParameter(panel, g, 270,170,10,0,"maximumSpeed",maximumSpeed, 0);
		if(!closeGroup) drawParameter(panel, g, 250,200,10,0,"speedIsMultiplied",speedIsMultiplied, 0);
		if(!closeGroup) drawParameter(panel, g, 270,220,10,0,"speedFactor",speedFactor, 0);
		if(!closeGroup) drawParameter(panel, g, 250,250,10,0,"groundIsMoving",groundIsMoving, 0);
		if(!closeGroup) drawParameter(panel, g, 270,270,10,0,"groundSpeed",groundSpeed, 0);
		if(!closeGroup) drawParameter(panel, g, 270,290,10,0,"groundDirection",groundDirection, 0);
		if(!closeGroup) drawParameter(panel, g, 250,330,10,0,"enableAccessControl",enableAccessControl, 0);
		if(!closeGroup) drawParameter(panel, g, 250,350,10,0,"throughput",throughput, 0);
		if(!closeGroup) drawParameter(panel, g, 250,100,10,0,"keepDirection",keepDirection, 0);
		if(!closeGroup) drawParameter(panel, g, 270,120,10,0,"keepDirectionAngle",keepDirectionAngle, 0);
		if(!closeGroup) drawParameter(panel, g, 250,500,10,0,"orientation3D",orientation3D, 0);
		if(!closeGroup) drawParameter(panel, g, 250,530,10,0,"zLevel",zLevel, 0);
		if(!closeGroup) drawParameter(panel, g, 250,560,10,0,"zLine",zLine, 0);
		if(!closeGroup) drawParameter(panel, g, 250,580,10,0,"slopeAngle",slopeAngle, 0);
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean closeGroup) {
		if(!closeGroup) drawPlainVariable(panel, g, 650,450,10,0,"z0",z0, false);
		if(!closeGroup) drawPlainVariable(panel, g, 650,470,10,0,"zx",zx, false);
		if(!closeGroup) drawPlainVariable(panel, g, 650,490,10,0,"zy",zy, false);
		if(!closeGroup) drawPlainVariable(panel, g, 650,620,10,0,"eSlope",eSlope, false);
	}

	@MireMexInternalCodegenAPI
	private void drawCollections(Panel panel, Graphics2D g, boolean closeGroup) {
		if(!closeGroup) drawCollection(panel, g, 650,30,10,0,"peds",peds);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean closeGroup) {
		if(!closeGroup) drawFunction(panel, g, 50,50,10,0,"size");
		if(!closeGroup) drawFunction(panel, g, 50,110,10,0,"tellInside");
		if(!closeGroup) drawFunction(panel, g, 50,130,10,0,"tellOutside");
		if(!closeGroup) drawFunction(panel, g, 50,150,10,0,"isInside");
		if(!closeGroup) drawFunction(panel, g, 50,170,10,0,"getRandomInternalPoint");
		if(!closeGroup) drawFunction(panel, g, 50,210,10,0,"isOpen");
		if(!closeGroup) drawFunction(panel, g, 50,190,10,0,"setOpen");
		if(!closeGroup) drawFunction(panel, g, 50,70,10,0,"density");
		if(!closeGroup) drawFunction(panel, g, 50,90,10,0,"area");
		if(!closeGroup) drawFunction(panel, g, 650,530,10,0,"readCustomData");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean closeGroup, boolean isPlainCollection) {
		// Always passes true as isPlainCollection to the superclass, whatever the caller passed
		// in.
		super.drawModelElements(panel, g, closeGroup, true);
		drawParameters(panel, g, closeGroup);
		drawPlainVariables(panel, g, closeGroup);
		drawCollections(panel, g, closeGroup);
		drawFunctions(panel, g, closeGroup);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double mouseX, double mouseY, boolean closeGroup) {
		// Checks parameters in declaration order and opens an inspector for the first element
		// under the mouse.
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,50.0)){
			panel.addInspect(250.0,50.0,this,"areaShape");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,150.0)){
			panel.addInspect(250.0,150.0,this,"speedIsLimited");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 270.0,170.0)){
			panel.addInspect(270.0,170.0,this,"maximumSpeed");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,200.0)){
			panel.addInspect(250.0,200.0,this,"speedIsMultiplied");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 270.0,220.0)){
			panel.addInspect(270.0,220.0,this,"speedFactor");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,250.0)){
			panel.addInspect(250.0,250.0,this,"groundIsMoving");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 270.0,270.0)){
			panel.addInspect(270.0,270.0,this,"groundSpeed");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 270.0,290.0)){
			panel.addInspect(270.0,290.0,this,"groundDirection");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,330.0)){
			panel.addInspect(250.0,330.0,this,"enableAccessControl");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,350.0)){
			panel.addInspect(250.0,350.0,this,"throughput");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,100.0)){
			panel.addInspect(250.0,100.0,this,"keepDirection");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 270.0,120.0)){
			panel.addInspect(270.0,120.0,this,"keepDirectionAngle");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,500.0)){
			panel.addInspect(250.0,500.0,this,"orientation3D");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,530.0)){
			panel.addInspect(250.0,530.0,this,"zLevel");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,560.0)){
			panel.addInspect(250.0,560.0,this,"zLine");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 250.0,580.0)){
			panel.addInspect(250.0,580.0,this,"slopeAngle");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double mouseX, double mouseY, boolean closeGroup) {
		if(!closeGroup && modelElementContains(mouseX, mouseY, 650.0,450.0)){
			panel.addInspect(650.0,450.0,this,"z0");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 650.0,470.0)){
			panel.addInspect(650.0,470.0,this,"zx");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 650.0,490.0)){
			panel.addInspect(650.0,490.0,this,"zy");
			return true;
		}
		if(!closeGroup && modelElementContains(mouseX, mouseY, 650.0,620.0)){
			panel.addInspect(650.0,620.0,this,"eSlope");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectCollections(Panel panel, double mouseX, double mouseY, boolean closeGroup) {
		if(!closeGroup && modelElementContains(mouseX, mouseY, 650.0,30.0)){
			panel.addInspect(650.0,30.0,this,"peds");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double mouseX, double mouseY, int mouseButton,
			boolean closeGroup, boolean isPlainCollection) {
		// Parameters take priority over plain variables and collections; only when nothing here
		// matches does the click go to the superclass.
		if (inspectParameters(panel, mouseX, mouseY, closeGroup)) return true;
		if (inspectPlainVariables(panel, mouseX, mouseY, closeGroup)) return true;
		if (inspectCollections(panel, mouseX, mouseY, closeGroup)) return true;
		return super.onClickModelAt(panel, mouseX, mouseY, mouseButton, closeGroup, true);
	}


	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void doCreateHook(){

	}

	@MireMexInternalCodegenAPI
	private static void doCreateStaticHook(){

	}

	/**
	 * Creates the agent: initializes plain variables and sets up initial conditions
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate(){
		super.doCreate();
		// Initialises plain variables, including a new ThroughputController, before the initial
		// conditions are set up.
		initPlainVariables();
		setupInitialConditions_xjal(com.miremex.libraries.pedestrian6.PedArea.class);
	}

	/**
	 * Sets the speed of the agent extension used for spatial metrics
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext){
		if (ext instanceof ExtAgentWithSpatialMetrics) {
			if (ext instanceof ExtWithSpaceType) {
				// Converts 10 pixels per minute into metres per second: with 10 pixels per metre
				// this gives 10/10/60 ≈ 0.0167 m/s.
				double actualSpeed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0; // 10 pixels per minute
				((ExtAgentWithSpatialMetrics) ext).setSpeed(actualSpeed, MPS);
			}
		}

	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart(){
		super.doStart();
	}

	/**
	 * Sets initial values of agent fields once the agent is entered, but <b>only</b> for plain variables.
	 * Plain variables are variables that store 'plain Java' data type.
	 *
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables(){
		// Resets derived state: zero ground velocity, open gate, and an identity rotation (sin 0,
		// cos 1) until updateKeepTrig runs.
		groundVelocityX = 0.0;
		groundVelocityY = 0.0;
		open = true;
		keepSin = 0.0;
		keepCos = 1.0;
		// A new controller starts with infinite rate and an empty queue; onFactStartup then
		// applies the throughput parameter to it.
		throughputController = new ThroughputController<>();
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedArea> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedArea> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isLoggingToDB(EventOriginator event){
		// Board events are never logged to the database; all other events follow the superclass
		// rule.
		if(event instanceof com.miremex.libraries.pedestrian6.PedArea.BoardEvent) return false;

		return super.isLoggingToDB(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		if(pedLibrary!=null) {
			// Unregisters the shape first so that findAreaByShape cannot return an area that is
			// being destroyed.
			pedLibrary.areasByShape.remove(areaShape);
		}
		for (T ped : peds) {
			// Clears the back-reference only where it still points here, so a pedestrian that
			// already belongs to another area keeps that reference.
			if (ped.currentArea == this) {
				ped.currentArea = null;
			}
		}
		peds.clear();
		super.onDestroy();
	}

	@Override
	final void checkNesting(PedAgentBase.NestingContext context) {
		// Counts nesting depth across all agent types; the 61st level throws.
		if (++context.depth > 60) {
			throw reportError(new RuntimeException(Messages.formatMessage(Messages.NESTING_DEPTH_EXCEEDED)));
		}
		Integer count = context.countsByClass.get(PedArea.class);
		if (count == null) {
			count = 0;
		}
		Integer newCount = count + 1;
		// At most four PedArea levels may occur in one nesting chain; the fifth sets nestingFailed
		// and throws.
		if (newCount > 4) {
			nestingFailed = true;
			throw reportError(new RuntimeException(Messages.formatMessage(Messages.NESTING_COUNT_EXCEEDED, Integer.valueOf(4), PedArea.class.getSimpleName())));
		}
		context.countsByClass.put(PedArea.class, newCount);
	}

	/**
	 * Number of elements
	 * 
	 * @see #peds
	 */
	@Override
	public int size() {
		// Counts the peds list, so pedestrians held in the throughput queue are included.
		return peds.size();
	}

	final void applyAreaSpeed(Ped p) {
		// A null argument applies the area rules to every pedestrian inside, one by one.
		if (p == null) {
			for (Ped i : peds) {
				applyAreaSpeed(i);
			}
			return;
		} 

		// A pedestrian still waiting in the throughput queue has its current and desired speed and
		// velocity set to zero, and no other rule is applied.
		if (throughputController.contains(p)) {
			p.speed=0;
			p.vx=0;
			p.vy=0;
			p.desiredSpeed=0;
			p.desiredVx=0;
			p.desiredVy=0;
			return;
		}

		if (speedIsLimited) {
			double max = maximumSpeed;
			// Example: maximumSpeed 1.0 and speed 1.5 give coef ≈ 0.667, so every component is
			// scaled down. A stopped pedestrian gives an infinite coef (or NaN when the cap is
			// also 0), and the coef < 1 test skips scaling.
			double coef = max / p.speed;

			if (coef < 1) {
				p.speed *= coef;
				p.vx *= coef;
				p.vy *= coef;
				p.desiredSpeed *= coef;
				p.desiredVx *= coef;
				p.desiredVy *= coef;
			}

		}

		// Dividing maxSpeed here is undone by the multiplication in applyAreaDirection, so the two
		// calls must stay paired or maxSpeed drifts on every step.
		if (speedIsMultiplied) {
			// Adjust the pedestrian's maximum speed instead of the current speed
			p.maxSpeed/=speedFactor;
		}

		if (groundIsMoving) {
			// Adds the cached floor velocity and recomputes speed from the new components.
			p.vx += groundVelocityX;
			p.vy += groundVelocityY;
			p.speed = this.getLength(p.vx, p.vy);
		}

		if (keepDirection) {

			// Rotates the pedestrian-to-target offset by +keepDirectionAngle about the current
			// position; applyAreaDirection later rotates by the opposite angle from the projected
			// position.
			double vx = p.targetX-p.x;
			double vy = p.targetY-p.y;

			double nx = vx*keepCos - vy*keepSin;
			double ny = vy*keepCos + vx*keepSin;

			p.setTarget(p.x + nx, p.y + ny);

		}
		
		// Only the custom and slope orientations override z; on ground level the pedestrian's own
		// z is kept.
		if(orientation3D!=ORIENTATION_3D_GROUND_LEVEL) {
			p.z=zAt(p.x,p.y);
		}
		
		// Applied after the ground velocity is added, so the floor velocity is scaled as well.
		// Example: slopeAngle 0.1 rad gives eSlope ≈ 0.0998 and keeps about 90% of the velocity.
		p.vx-=p.vx*eSlope;
		p.vy-=p.vy*eSlope;
		p.speed = this.getLength(p.vx, p.vy);
	}

	final void checkBoundaryCrossing(Ped p, double dt) {
		try {
			// Membership is taken from the peds list, not from geometry, so a pedestrian whose
			// BoardEvent has not run yet still counts as it was.
			boolean wasInsideTheArea = peds.contains(p);
			boolean insideAtTheEndOfTheStep = false;
			// A pedestrian on another ground is always treated as outside at the end of the step,
			// so leaving this ground produces an exit event.
			if (p.ground == this.resolveGround()) { // only pedestrians on this area's ground
				// Tests the position predicted at the end of the step from the current velocity.
				insideAtTheEndOfTheStep = ShapePointFinder.contains(areaShape, p.x + p.vx * dt, p.y + p.vy * dt, false, this);
			}
			if (wasInsideTheArea != insideAtTheEndOfTheStep) {
				double a = 0;
				double b = dt;
				// evaluate boundary crossing moment - dichotomy.
				for (int i = 0; i < 3; i++) {
					// Three halvings narrow the crossing to dt/8. Example: dt = 0.4 and an exit at
					// 0.33 give a = 0.2, then a = 0.3, then b = 0.35, and the event is scheduled
					// at 0.325 seconds.
					double c = (a + b) / 2;
					boolean inInner = ShapePointFinder.contains(areaShape, p.x + p.vx * c, p.y + p.vy * c, false, this);
					if (inInner == wasInsideTheArea) {
						a = c;
					} else {
						b = c;
					}
				}
				// The event is scheduled rather than applied now, so peds and currentArea change
				// only when the BoardEvent executes.
				create_BoardEvent((a + b) / 2 * second(), p, insideAtTheEndOfTheStep);
			}
		} catch (Exception e) {
			// Any failure in the geometry test is printed and then reported through error.
			e.printStackTrace();
			error(e.getMessage());
		}
	}
	
	final Point randomInternalPoint(Point pt) {
		if (pt == null) {
			pt = new Point();
		}
		// Lets getRandomInternalPoint fill the given object (or a new one) and returns it cast
		// back to Point.
		return (Point) getRandomInternalPoint(pt);
	}

	@Override
	public String toString() {
		return Messages.formatMessage("AREA_TOSTRING", getFullName(), size());
	}

	public void tellInside(T pedestrian) {
		// Adds the pedestrian without checking for duplicates; a second call for the same
		// pedestrian lists and queues it twice.
		peds.add(pedestrian);
		pedestrian.currentArea = this;
		// Queues the pedestrian so the throughput gate holds it until ThroughputController.resolve
		// releases it.
		throughputController.addElement( pedestrian );
		onEnter(pedestrian);
	}

	public void tellOutside(Ped pedestrian) {
		peds.remove(pedestrian);
		// Clears currentArea only if it still refers to this area.
		if (pedestrian.currentArea == this) {
			pedestrian.currentArea = null;
		}
		// removeElement notifies the controller's listeners only if the pedestrian was still
		// waiting in the queue.
		throughputController.removeElement( pedestrian );
		onExit((T)pedestrian);
	}

	/**
	 * Returns true if given pedestrian is inside the area
	 * 
	 * @param pedestrian
	 */
	public boolean isInside(Ped pedestrian) {
		// Pure geometry on the current position, independent of the peds list; rebuildPeds relies
		// on it.
		return ShapePointFinder.contains(areaShape, pedestrian.x, pedestrian.y, false, this);
	}

	/**
	 * Generates random point inside the area
	 */
	public Position getRandomInternalPoint(Position pos) {
		if (pos == null) {
			pos = new Position();
		}

		double x, y;
		// Rectangles are sampled directly and uniformly over their width and height.
		if (areaShape instanceof ShapeRectangle) {
			ShapeRectangle r = (ShapeRectangle) (areaShape);
			x = areaShape.getX() + uniform(0,r.getWidth());
			y = areaShape.getY() + uniform(0,r.getHeight());
		} else if ((areaShape instanceof ShapePolyLine) || areaShape instanceof ShapeOval ) {
			// rejection sampling within the bounding box
			boolean internal;
			double xLow, xHigh, yLow, yHigh;
			if (areaShape instanceof ShapePolyLine) {
				ShapePolyLine r = (ShapePolyLine) (areaShape);
				
				// For a polyline, the bounding box of its vertex offsets is computed starting from
				// vertex 0.
				xLow = xHigh = r.getPointDx(0);
				yLow = yHigh = r.getPointDy(0);
				
				for (int i = 1; i < r.getNPoints(); i++) {
					double dx = r.getPointDx(i);
					double dy = r.getPointDy(i);
					xLow = (dx < xLow) ? dx : xLow; 
					xHigh = (dx > xHigh) ? dx : xHigh;
					yLow = (dy < yLow) ? dy : yLow;
					yHigh = (dy > yHigh) ? dy : yHigh;
				}
			}
			else {
				ShapeOval r = (ShapeOval) (areaShape);
				// An oval's bounding box spans ± its radii around the shape's position.
				xLow = -(xHigh = r.getRadiusX());
				yLow = -(yHigh = r.getRadiusY());
			}

			// Rejection sampling: the loop repeats until the shape contains the point, so a shape
			// that contains no point of its box never returns.
			do {
				x = areaShape.getX() + uniform(xLow, xHigh);
				y = areaShape.getY() + uniform(yLow, yHigh);
				internal = areaShape.contains(x, y);
			} while (!internal);
		} else {
			// Other shape types are reported through error, and null is returned if error returns.
			error("PedArea.getRandomInternalPoint() does not support area shape " + areaShape.getClass().getSimpleName());
			return null;
		}

		// Converts the shape-relative point to absolute coordinates and then to model units.
		pos.x = toModelUnits(toAbsoluteX(x, areaShape));
		pos.y = toModelUnits(toAbsoluteY(y, areaShape));

		return pos;
	}

	@Override
	void onFactStartup() {

		// A missing shape is reported, but the steps below still run.
		if( areaShape == null ) error("Area shape is not specified");
		// Computes the plane first, so zAt is valid before any pedestrian is moved.
		computeZPlane();
		
		// Registers the area under its shape so that findAreaByShape can map the shape back to
		// this area.
		pedLibrary.areasByShape.put(areaShape, this);
		if (areaShape != null) {
			pedLibrary.addEnvShape(areaShape);
		}
		if(zLine instanceof Shape) {
			// zLine is added to the environment only when it is itself a presentation shape.
			pedLibrary.addEnvShape((Shape) zLine);
		}
		// Setters are bypassed when parameters are set directly, so the hooks here refresh the
		// cached trig and ground velocity for enabled features.
		if (this.keepDirection) {
			keepDirectionAngleHook();
		}
		if (this.groundIsMoving) {
			groundSpeedHook();
			groundDirectionHook();
		}

		// Captured so the anonymous obstacles can read this area's state and peds list.
		final com.miremex.libraries.pedestrian6.PedArea<T> self = this; // create obstacles.
		if (this.enableAccessControl) {
			Collection<Obstacle> obss = new ArrayList<>();

			Set<double[]> sg = ShapePointFinder.boundarySegments(areaShape, pedLibrary);
			if (sg != null) {
				for (double[] c : sg) {
					// One obstacle per boundary segment of the shape.
					Obstacle o = new Obstacle((double[]) (c), areaShape, self, false) {
						private static final long serialVersionUID = 1;

						@Override
						public final double cost(Ped context) {
							// Passing costs 0 while the area is open or for pedestrians already
							// inside, and 2 for others while it is closed.
							return (self.isOpen() || self.peds.contains(context)) ? 0.0d : 2.0d;
						}
					};
					// Each obstacle is created disabled before the batch is handed to the resolved
					// ground.
					o.enabled = false;
					obss.add(o);
				}
				resolveGround().addObstacles(obss);
			} else {
				error("Shape is not supported: " + areaShape.getName() + " (" + areaShape.getClass().getName() + ")\n" + "Limit Entrance feature is disabled for this area.");
			}
		}
		// Computed once here; area() and density() return this value afterwards.
		cachedArea = ShapePointFinder.computeArea(areaShape, pedLibrary);
		// Applies the throughput parameter to the controller created in initPlainVariables.
		throughputController.setThroughput(throughput); // (re)setting throughput

		computeEslope();			
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		// Changes only the flag; the obstacles read it through isOpen every time their cost is
		// evaluated, and the icon outline reflects it.
		this.open = open;

	}

	/**
	 * Returns ratio size()/area.
	 * 
	 */
	public double density() {
		// Pedestrians per unit area. An area of zero gives Infinity, or NaN when the area is empty
		// as well.
		return size() / area();
	}

	/**
	 * Returns area of the pedestrian area
	 * 
	 */
	public double area() {
		return cachedArea;
	}

	private void rebuildPeds() {
		// Detaches current members, recomputes the area, then rebuilds membership by testing every
		// pedestrian on the resolved ground with isInside.
		for (final Ped p : peds) {
			if (p.currentArea == this) {
				p.currentArea = null;
			}
		}
		peds.clear();
		cachedArea = ShapePointFinder.computeArea(areaShape, pedLibrary);
		for (Ped p : resolveGround().peds) {
			if (isInside(p)) {
				peds.add((T) p);
				p.currentArea = this;
			}
		}

	}

	final void applyAreaDirection(Ped p) {
		if (p == null) {
			for (Ped i : peds) {
				applyAreaDirection(i);
			}
			return;
		}

		// Queued pedestrians are skipped, and so are their maxSpeed restore and direction change,
		// matching the early return in applyAreaSpeed.
		if (throughputController.contains(p)) {
			return;
		}

		if(keepDirection) {
			// Elapsed time since the pedestrian's segment started, used to project its position
			// pM, pN along the current velocity.
			double segmentCompleteness=this.time()/second()-p.segmentStartTime;
			double pM=p.x+p.vx*segmentCompleteness;
			double pN=p.y+p.vy*segmentCompleteness;

			double vx = p.targetX-pM;
			double vy = p.targetY-pN; 

			// Rotation by −keepDirectionAngle, the opposite of the one in applyAreaSpeed. Example:
			// angle 0.1 and offset (10, 0) give about (9.95, −1.00).
			double vRx = vx*keepCos + vy*keepSin;
			double vRy = -vx*keepSin + vy*keepCos; 

			p.setTarget(pM + vRx, pN + vRy);
		}
		
		if(speedIsMultiplied) {
			// Restores the maxSpeed divided in applyAreaSpeed, which is why speedFactor must not
			// be zero.
			p.maxSpeed*=speedFactor; // restore the pedestrian's maximum speed
		}
	}

	/**
	 * Restores the area reference of the pedestrians in this area after deserialization
	 */
	public void readCustomData(ObjectInputStream in) {
		// Restores the back-reference on each deserialized member pedestrian.
		for (com.miremex.libraries.pedestrian6.Ped c : peds) {
			c.currentArea = this;
		}
	}

	final double zAt(double x, double y) {
		// Height on the area's plane: z0 at the origin plus the x and y gradients.
		return z0+zx*x+zy*y;
	}

	final com.miremex.libraries.pedestrian6.PedGround resolveGround() {
		// An area without its own ground uses the library's default ground, and so do its
		// obstacles, its z level and its boundary test.
		com.miremex.libraries.pedestrian6.PedGround ground = ground();
		if (ground != null) {
			return ground;
		}
		return pedLibrary.defaultGround;
	}
	
	/**
	 * Uses the absolute angle, so uphill and downhill slow pedestrians by the same factor.
	 */
	private void computeEslope() {
		// slope in either direction
		eSlope=Math.sin(Math.abs(slopeAngle));		
	}


	/**
	 * Sets z0, zx and zy for the current orientation. It runs at startup and from the zLevel and
	 * zLine setters; the orientation setter does not call it.
	 */
	private void computeZPlane() {
		switch(orientation3D) {
		case GroundLevel: {
			z0=resolveGround().z;
			zx=0;
			zy=0;
			break;
		}
		case CustomLevel:{
			// A flat plane at zLevel, with no gradient.
			z0=zLevel; // absolute coodinates assumed.
			zx=0;
			zy=0;
			break;
		}
		case Slope:{
			Segment3D zSource=zLine;
			// Without a slope line the plane falls back to the ground's level.
			if(zSource==null) {
				z0=resolveGround().z;
				zx=0;
				zy=0;
			}
			else {
				// x and y for gradient calculation
				double xLen=zSource.getDx();
				double yLen=zSource.getDy();
				double zLen=zSource.getDz();
				// A segment with no horizontal extent has no defined gradient, so computation
				// stops with an exception.
				if(xLen==0 && yLen==0) { throw new RuntimeException(Messages.formatMessage("PEDAREA_E_INVALID_GRADIENT")); }
				double len = Math.sqrt(xLen * xLen + yLen * yLen + zLen * zLen);
				xLen/=len;
				yLen/=len;
				zLen/=len;

				// radius scaling set to 1.
				
				// pitch turnaround
				if(zLen>0) {
					// Mirrors the horizontal direction so that the sign handling below yields the
					// gradient of the segment as it rises.
					xLen=-xLen;
					yLen=-yLen;
				}
				else {
					zLen=-zLen;
				}
				// zLen is now Rz.
				// Zx=Rz sin(Phi) cos(Theta)
				// Zy=Rz sin(Phi) sin(Theta)
				// Rx=sin(Phi) cos(Theta)
				// Ry=sin(Phi) sin(Theta)
				// hence Zx=Rz*Rx/sin(Phi), Zy=Rz*Ry/sin(Phi). Also Rxy=1=sqrt(Rx^2 + Ry^2), sin(Phi)=sqrt(Rx^2+Ry^2)=Rxy
				double sinPhi=getLength(xLen, yLen);
				// Example with segment offsets (4, 0, 2): length ≈ 4.472 gives (0.894, 0, 0.447),
				// then xLen becomes −0.894 and sinPhi is 0.894. Here dzdx = −0.447, and after the
				// division below −0.5, so zx = 0.5, which equals the rise 2 over the run 4.
				double dzdx=zLen*xLen/sinPhi;
				double dzdy=zLen*yLen/sinPhi;
				len=sinPhi;// normalize.
				dzdx/=len; dzdy/=len;
				zx=-dzdx;
				zy=-dzdy;
				// Makes the plane pass through the segment's start: zAt(startX, startY) equals its
				// z plus z offset before conversion.
				z0=(zSource.getZ()+zSource.getZOffset()) + dzdx*zSource.getX()+dzdy*zSource.getY();
				if( zSource instanceof com.miremex.engine.presentation.Shape ) {
					z0=toAbsoluteZ(z0,(com.miremex.engine.presentation.Shape)zSource);
				}
				// Converts the intercept to model units; the shape case has already been converted
				// to absolute Z.
				z0=toModelUnits(z0);
			}
			break;
		}
		}
		
		
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6329207055531418056l;

	public static final com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D ORIENTATION_3D_GROUND_LEVEL;

	public static final com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D ORIENTATION_3D_CUSTOM_LEVEL;

	public static final com.miremex.libraries.pedestrian6.PedArea.PedOrientation3D ORIENTATION_3D_SLOPE;
	/**
	 * Plane coefficients used by zAt; they are public so the element inspector can show them.
	 */
	public double z0;
	public double zx;
	public double zy;
	static {

		ORIENTATION_3D_GROUND_LEVEL=PedOrientation3D.GroundLevel;

		ORIENTATION_3D_CUSTOM_LEVEL=PedOrientation3D.CustomLevel;

		ORIENTATION_3D_SLOPE=PedOrientation3D.Slope;

	}
	/**
	 * Deferred board change: the event stores the pedestrian and the direction of the crossing,
	 * and when executed it calls on_BoardEvent_xjal on the owning area.
	 */
	public static class BoardEvent<T extends com.miremex.libraries.pedestrian6.Ped> extends DynamicEvent{
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6329207056549848515l;

		/**
		 * Schedules relative to the current time; the other constructors allow absolute times or
		 * explicit units.
		 */
		public BoardEvent(com.miremex.libraries.pedestrian6.PedArea agent, double dt, Ped ped, boolean enters){
			this(agent, dt, false, ped, enters);
		}

		public BoardEvent(com.miremex.libraries.pedestrian6.PedArea agent, double dt, boolean absoluteTime, Ped ped, boolean enters){
			super(agent, dt, absoluteTime);
			this.ped = ped;
			this.enters = enters;
		}

		public BoardEvent(com.miremex.libraries.pedestrian6.PedArea agent, double dt, TimeUnits units, Ped ped, boolean enters){
			this(agent, dt, units, false, ped, enters);
		}

		public BoardEvent(com.miremex.libraries.pedestrian6.PedArea agent, double dt, TimeUnits units, boolean absoluteTime, Ped ped, boolean enters){
			super(agent, dt, units, absoluteTime);
			this.ped = ped;
			this.enters = enters;
		}

		public Ped ped;

		public boolean enters;

		@Override
		@MireMexInternalCodegenAPI
		public void execute(){
			// Runs the base event logic first, then applies the entry or exit.
			super.execute();
			((com.miremex.libraries.pedestrian6.PedArea)this.getAgent()).on_BoardEvent_xjal(ped,enters);
		}

	}

	/**
	 * FIFO gate that releases queued elements at a fixed rate per second, notifying listeners as
	 * each element leaves the queue.
	 */
	public static class ThroughputController<T> implements Serializable {

		private double rate=Double.POSITIVE_INFINITY; // pedestrians per second
		/**
		 * Time of the last release batch; resolve measures earned releases from here.
		 */
		private double lastTime=0;

		private Queue<T> queue=new LinkedList<>();

		private List<IThroughputControllerListener<T>> listeners=new LinkedList<>();

		public double getThroughput() {
			return rate;
		}
		public void setThroughput(double rate) {
			this.rate = rate;
		}
		public void addElement(T element) {
			queue.add(element);
		}
		public void removeElement(T element) {
			// queue.remove takes out the first equal entry only, and listeners hear nothing if the
			// element was not queued.
			if(queue.remove(element)) notifyResolved(element);
		}
		public boolean contains(T element) {
			return queue.contains(element);
		}
		public void resolve(double time) {
			// With an empty queue nothing changes, not even lastTime, so idle time counts towards
			// later releases.
			if(queue.isEmpty()){
				// do not do anything.
				return;
			}

			// With infinite rate, dt = 0 gives NaN; the k < 1 test then does not return, the loop
			// releases nothing, and lastTime is still updated.
			double dt=time-lastTime;
			// k is the number of releases earned since the last release. Below 1, lastTime is
			// kept, so waiting time accumulates. Example: at 0.5 ped/s, 1 s gives k=0.5 and
			// nothing is released; 4 s gives k=2, and the loop (i + 1 <= k) releases two elements.
			// k=2.5 releases two. k exactly 1 releases one and advances lastTime.
			double k=rate*dt;
			if(k<1) return;
			// release as many elements as allowed.
			for (int i = 0; i + 1 <= k; i++) {
				// poll takes the oldest element, and listeners hear about it after it has left the
				// queue.
				notifyResolved(queue.poll());
				if(queue.isEmpty()) {
					break;
				}
			}
			// Reset only after a release batch, so any fractional remainder of k is dropped.
			lastTime=time;
		}

		private void notifyResolved(T el) {
			for(IThroughputControllerListener<T> listener:listeners) {
				listener.resolved(el);
			}
		}

		public void addListener(IThroughputControllerListener<T> l) {
			listeners.add(l);
		}
		public void removeListener(IThroughputControllerListener<T> l) {
			listeners.remove(l);
		}
		public void dispose() {
			// Removes the listeners only; queued elements stay.
			listeners.clear();
		}

		public static interface IThroughputControllerListener<T> {
			public void resolved(T pedestrian);
		}

		private static final long serialVersionUID = 1L;

	}

}
