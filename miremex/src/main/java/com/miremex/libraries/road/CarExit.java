/*
 * Passes cars through a block and has each car's helper exit when it leaves. Agents enter through
 * the port `in`, go through the embedded `Delay` named `processBlock` with a delay time of zero,
 * and leave through `out`. As each agent leaves the delay, it looks up the agent's `CarExtension`
 * and calls `exit()` on its helper. Construction through the engine constructor builds the delay,
 * the level and the leaf shapes. `doCreate` then groups the icon, initializes the level and
 * presentation, configures and embeds the delay, and maps the ports, and `doStart` starts the
 * delay. Icon shapes redraw their text and colours from the port counts each time their dynamic
 * properties update, and shape clicks reach `onShapeClick` through the index constants.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The type parameter `T` is the agent type carried through the block; the same `T` parameterizes
 * `processBlock` and every callback.
 */
public class CarExit<T extends Agent> extends CarBlock_xjal
 {

	/**
	 * Built once per class and shared by all instances; `getElementDesciptors` returns this same
	 * map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors5 = createElementDescriptors(CarExit.class);

	/**
	 * Bound to `processBlock.in` only in `doCreate`; its count drives the in-counter text,
	 * background and headlight colours.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	/**
	 * Bound to `processBlock.out` in `doCreate`; its count is shown by the out-counter text.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Called when agent enters block from some input port.
	 */
	public void onEnter(T agent) {

		CarExit<T> _this_ = this;

	}

	/**
	 * Resets the parameters of this object to their default values.
	 */
	public void setParametersToDefaultValues() {
		// Only delegates to the superclass; the block adds no parameters of its own to reset.
		super.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors(){
		return elementDescriptors5;
	}

	public String getNameOf(Agent em) {
		// Compares by identity, so only the embedded delay instance itself is named
		// "processBlock"; any other agent is resolved by the superclass.
		if(em==processBlock) return "processBlock";
		return super.getNameOf(em);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	public String getNameOf(AgentList<?> em) {
		return super.getNameOf(em);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
		return super.getAnimationSettingsOf(agentList);
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	@MireMexInternalAPI
	public Delay<T> processBlock;

	/**
	 * Returns an anonymous `Delay` owned by this block whose callbacks all forward to private
	 * methods here, so the delay's timing and enter/exit actions are defined in this class.
	 * Database logging is switched off for every `LoggingType`.
	 */
	protected Delay<T> instantiate_processBlock_xjal() {
		return new Delay<T>(getEngine(), this, null){

			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type){
				return false;
			}
			public double delayTime(T agent){
				// `computeDelayTime` returns 0.0 for every agent, so each car is held for zero
				// model time.
				return computeDelayTime(this, agent);
			}

			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				// Declares seconds as the unit in which the value from `delayTime` is read.
				return SECOND;
			}
			@Override
			public void onEnter(T   agent, double timeoutDelay){
				// Forwards the delay's enter event together with the timeout it computed.
				onDelayEnter(this, agent, timeoutDelay);
			}
			@Override
			public void onAtExit(T agent){
				// Runs as each agent leaves the delay, before it continues through `out`.
				onDelayExit(this, agent);
			}
		};
	}

	/**
	 * Copies the delay's own default values into its fields, except `maximumCapacity`, which is
	 * forced to true. `tableInput` is not read. It must run before `createAsEmbedded` in
	 * `doCreate`.
	 */
	private void configureDelay(Delay<T> _block_, TableInput tableInput){
		_block_.type = _block_._type_DefaultValue_xjal();
		_block_.capacity = _block_._capacity_DefaultValue_xjal();
		_block_.maximumCapacity = true;
		_block_.entityLocation = _block_._entityLocation_DefaultValue_xjal();
		_block_.pushProtocol = _block_._pushProtocol_DefaultValue_xjal();
		_block_.restoreEntityLocationOnExit = _block_._restoreEntityLocationOnExit_DefaultValue_xjal();
		_block_.forceStatisticsCollection = _block_._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupDelayTable(Delay<T> _block_, TableInput tableInput){
	}

	/**
	 * Same result for every agent: zero, whatever the agent's state.
	 */
	private double computeDelayTime(Delay<T> _block_, T agent){
		return 0.0;
	}

	/**
	 * Passes each entering agent on to the public `onEnter` hook.
	 */
	private void onDelayEnter(Delay<T> _block_, T agent, double delayTime){
		// agents entered the delay
		onEnter(agent);
	}

	private void onDelayExit(Delay<T> _block_, T agent){
		// agents exited the delay
		CarExtension e = CarExtensionLookup.getExtension(agent);
		// Dereferences the extension and then its helper without checks, so every agent reaching
		// this point must have a `CarExtension` with a helper.
		ICarHelper h = e.getHelper();
		// Called once for each agent leaving the delay.
		h.exit();
	}
	public String toString() {
		// Builds a summary of the block's full name, a label, and the number of agents that have
		// left through `processBlock.out`.
		StringBuffer b = new StringBuffer();
		b.append(getFullName());
		b.append(": CarExit\n");
		b.append("Cars exited:\t");
		b.append(format(processBlock.out.count()));
		return b.toString();
	}
	public long count() {
		// Reads the delay's own out port rather than the mapped port `out`.
		return processBlock.out.count();
	}
	private double currentTime() {
		return time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent em) {
		return super.isEmbeddedAgentPresentationVisible(em);
	}

	/**
	 * Shape indices used as switch keys in `onShapeClick` and passed by the shapes' `onClick`
	 * overrides; they start at 2 and run up to `_iconMnemonic` (19).
	 */
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine7 = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine8 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine9 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconLine10 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconRoof = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconBody = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconWheelLeft = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconWheelRight = 16;
	@MireMexInternalCodegenAPI
	protected static final int _iconHeadLightLeft = 17;
	@MireMexInternalCodegenAPI
	protected static final int _iconHeadLightRight = 18;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 19;
	/**
	 * First index not taken by this class's shapes.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 20;

	/**
	 * Vertex offsets relative to the click sensor's origin; the five X, Y and Z arrays are read
	 * together index by index, so they must keep equal length.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal(){ return new double[]{0.0,0.0,38.0,38.0,30.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal(){ return new double[]{0.0,28.0,28.0,8.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0,0.0,0.0}; }
	/**
	 * A single font object is shared by both counter texts.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif",Font.PLAIN,10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
	/**
	 * The `true` flag makes the high byte of the value count as alpha.
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(0xff505050,true);
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal(){ return new double[]{0.0,10.0,10.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal(){ return new double[]{0.0,10.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine7_pointsDX_xjal(){ return new double[]{0.0,5.0,5.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine7_pointsDY_xjal(){ return new double[]{0.0,0.0,7.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine7_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine8_pointsDX_xjal(){ return new double[]{0.0,4.0,1.959434878635765E-15}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine8_pointsDY_xjal(){ return new double[]{0.0,4.0,8.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine8_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine9_pointsDX_xjal(){ return new double[]{0.0,5.0,5.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine9_pointsDY_xjal(){ return new double[]{0.0,0.0,-7.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine9_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconRoof_pointsDX_xjal(){ return new double[]{0.0,2.0,10.0,12.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconRoof_pointsDY_xjal(){ return new double[]{0.0,-5.0,-5.0,0.0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconRoof_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0,0.0}; }
	protected static final Color _iconHeadLightLeft_Fill_Color = new Color(0xff505050,true);
	protected static final Color _iconHeadLightRight_Fill_Color = new Color(0xff505050,true);
	/**
	 * These shape fields stay null until `initShapes` (called from `createLevels`) or `initIcon`
	 * (called from `doCreate`) assigns them.
	 */
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapePolyLine iconLine7;
	protected ShapePolyLine iconLine8;
	protected ShapePolyLine iconLine9;
	protected ShapeLine iconLine10;
	protected ShapePolyLine iconRoof;
	protected ShapeRoundedRectangle iconBody;
	protected ShapeRoundedRectangle iconWheelLeft;
	protected ShapeRoundedRectangle iconWheelRight;
	protected ShapeOval iconHeadLightLeft;
	protected ShapeOval iconHeadLightRight;
	protected ShapeGroup iconMnemonic;


	// levels

	protected Level level1;
	/**
	 * The superclass's levels followed by `level1`; built in `createLevels` and returned by
	 * `getLevels`.
	 */
	private Level[] levels5;

	@MireMexInternalCodegenAPI
	private void addLevelElements(){
		level1.addAll(
		);
	}

	/**
	 * A click on the sensor returns true with no other effect. A click on the info group hides the
	 * counters, and a click on the info button toggles them; both then break out of the switch and
	 * return false. Any other index is handled by the superclass.
	 */
	public boolean onShapeClick(int index, int vertexIndex, double clickPointX, double clickPointY) {
		switch (index) {
		case _iconClickSensor: {
			ShapePolyLine _shape_ = this.iconClickSensor;
			return true;
		}
        case _iconInfo: {
			ShapeGroup _shape_ = this.iconInfo;
			// Clicking the shown counters hides them; the info button is the way to show them
			// again.
			setCountersVisible(false);
            break;
		}
        case _iconInfoButton: {
			ShapePolyLine _shape_ = this.iconInfoButton;
			// Toggles, so two clicks bring visibility back to where it was.
			setCountersVisible(!isCountersVisible());
            break;
		}
		default: return super.onShapeClick(index, vertexIndex,clickPointX, clickPointY );
		}
		// Reached only by the two cases that break.
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateOutCounterText(ShapeText _shape_){
		// Overrides the constructor position (22, 1) on each update, placing the out counter right
		// of the icon within the `iconInfo` group.
		_shape_.setX(41.0);
		_shape_.setY(0.0);
		_shape_.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInCounterText(ShapeText _shape_){
		// Overrides the constructor position (8, 1) on each update; with right alignment the in
		// counter ends just left of the group origin.
		_shape_.setX(-1.0);
		_shape_.setY(0.0);
		_shape_.setText(in.count());
	}

	@MireMexInternalCodegenAPI
	private void updateInfoGroupVisibility(ShapeGroup _shape_){
		// Keeps the counter group's visibility in step with the flag that `onShapeClick` toggles.
		_shape_.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackground(ShapeRectangle _shape_){
		// Chooses the fill from whether any agent has ever entered through `in`. For example,
		// `in.count()` = 0 passes false, and after the first car it passes true.
		_shape_.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonFill(ShapePolyLine _shape_){
		// Reapplies the same fill on every update.
		_shape_.setFillColor(ShapeStyles.infoButtonFill);
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonLine(ShapeLine _shape_){
		_shape_.setColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void updateHeadLightLeft(ShapeOval _shape_){
		// Same rule as the background, so the headlights switch fill when the background does.
		_shape_.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateHeadLightRight(ShapeOval _shape_){
		_shape_.setFillColor(ShapeStyles.backgroundFill(in.count() > 0));
	}

	@Override
	public Level[] getLevels(){
		// Null until `createLevels` has run.
		return this.levels5;
	}

	@MireMexInternalCodegenAPI
	private void initShapes(){
		// A closed five-point outline around the icon area at (201, -254). Its `onClick` routes to
		// `onShapeClick` with vertex index 0.
		iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D , true , 201.0 , -254.0 , 0.0 , null , null , 5 , _iconClickSensor_pointsDX_xjal() , _iconClickSensor_pointsDY_xjal() , _iconClickSensor_pointsDZ_xjal() , true , 10.0 , 1.0 , LINE_STYLE_SOLID ) {
            @MireMexInternalCodegenAPI
			public boolean onClick( double relX, double relY ){
				return CarExit.this.onShapeClick( _iconClickSensor , 0 , relX , relY );
			}
		};
		// Starts with the text "0", which `updateOutCounterText` replaces with the live count on
		// the first update.
		iconInfoOut = new ShapeText( SHAPE_DRAW_2D , true , 22.0 , 1.0 , 0.0 , 0.0 , ColorConstants.blue , "0" , _iconInfoOut_Font , ALIGNMENT_LEFT ) {
			public void updateDynamicProperties(){
				updateOutCounterText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn = new ShapeText( SHAPE_DRAW_2D , true , 8.0 , 1.0 , 0.0 , 0.0 , ColorConstants.blue , "0" , _iconInfoIn_Font , ALIGNMENT_RIGHT ) {
			public void updateDynamicProperties(){
				updateInCounterText(this);
				super.updateDynamicProperties();
			}
		};
		// A 40 by 30 rectangle at (200, -255). Its fill is recomputed before each superclass
		// update.
		iconBackground = new ShapeRectangle( SHAPE_DRAW_2D , true , 200.0 , -255.0 , 0.0 , 0.0 , null , _iconBackground_Fill_Color , 40.0 , 30.0 , 10.0 , 1.0 , LINE_STYLE_SOLID ) {
			public void updateDynamicProperties(){
				updateIconBackground(this);
				super.updateDynamicProperties();
			}
		};
		// Three points (0,0), (10,10) and (10,0) closed into a triangle at the icon's top-right
		// corner. Clicks toggle counter visibility.
		iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D , true , 230.0 , -255.0 , 0.0 , null , null , 3 , _iconInfoButton_pointsDX_xjal() , _iconInfoButton_pointsDY_xjal() , _iconInfoButton_pointsDZ_xjal() , true , 10.0 , 1.0 , LINE_STYLE_SOLID ) {
			public void updateDynamicProperties(){
				updateInfoButtonFill(this);
				super.updateDynamicProperties();
			}
            @MireMexInternalCodegenAPI
			public boolean onClick( double relX, double relY ){
				return CarExit.this.onShapeClick( _iconInfoButton , 0 , relX , relY );
			}
		};
		// Drawn over the info button's diagonal. Its colour is set to white on each update.
		iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D , true , 230.0 , -255.0 , 0.0 , null , 10.0 , 10.0 , 0.0 , 1.0 , 10.0 , LINE_STYLE_SOLID ) {
			public void updateDynamicProperties(){
				updateInfoButtonLine(this);
				super.updateDynamicProperties();
			}
		};
		// These car-drawing shapes have no update override, so they keep their constructor colours
		// and geometry.
		iconLine7 = new ShapePolyLine( SHAPE_DRAW_2D , true , -9.0 , -14.0 , 0.0 , ColorConstants.white , null , 3 , _iconLine7_pointsDX_xjal() , _iconLine7_pointsDY_xjal() , _iconLine7_pointsDZ_xjal() , false , 10.0 , 3.0 , LINE_STYLE_SOLID );
		iconLine8 = new ShapePolyLine( SHAPE_DRAW_2D , true , 2.0 , -8.0 , 0.0 , ColorConstants.white , null , 3 , _iconLine8_pointsDX_xjal() , _iconLine8_pointsDY_xjal() , _iconLine8_pointsDZ_xjal() , false , 10.0 , 2.0 , LINE_STYLE_SOLID );
		iconLine9 = new ShapePolyLine( SHAPE_DRAW_2D , true , -9.0 , 6.0 , 0.0 , ColorConstants.white , null , 3 , _iconLine9_pointsDX_xjal() , _iconLine9_pointsDY_xjal() , _iconLine9_pointsDZ_xjal() , false , 10.0 , 3.0 , LINE_STYLE_SOLID );
		iconLine10 = new ShapeLine( SHAPE_DRAW_2D , true , -3.0 , -4.0 , 0.0 , ColorConstants.white , 5.0 , 0.0 , 0.0 , 2.0 , 10.0 , LINE_STYLE_SOLID );
		iconRoof = new ShapePolyLine( SHAPE_DRAW_2D , true , -22.0 , -4.0 , 0.0 , ColorConstants.white , null , 4 , _iconRoof_pointsDX_xjal() , _iconRoof_pointsDY_xjal() , _iconRoof_pointsDZ_xjal() , false , 10.0 , 1.0 , LINE_STYLE_SOLID );
		iconBody = new ShapeRoundedRectangle( true , -23.0 , -6.0 , 0.0 , null , ColorConstants.white , 14.0 , 5.0 , 2.0 , 1.0 , LINE_STYLE_SOLID );
		iconWheelLeft = new ShapeRoundedRectangle( true , -22.5 , -5.0 , 0.0 , null , ColorConstants.white , 2.0 , 6.0 , 1.0 , 1.0 , LINE_STYLE_SOLID );
		iconWheelRight = new ShapeRoundedRectangle( true , -11.5 , -5.0 , 0.0 , null , ColorConstants.white , 2.0 , 6.0 , 1.0 , 1.0 , LINE_STYLE_SOLID );
		// Both headlights start with the same colour as the background and are recoloured by the
		// same in-count rule.
		iconHeadLightLeft = new ShapeOval( SHAPE_DRAW_2D , true , -20.5 , -3.5 , 0.0 , 0.0 , null , _iconHeadLightLeft_Fill_Color , 1.5 , 1.5 , 10.0 , 1.0 , LINE_STYLE_SOLID ) {
			public void updateDynamicProperties(){
				updateHeadLightLeft(this);
				super.updateDynamicProperties();
			}
		};
		iconHeadLightRight = new ShapeOval( SHAPE_DRAW_2D , true , -11.5 , -3.5 , 0.0 , 0.0 , null , _iconHeadLightRight_Fill_Color , 1.5 , 1.5 , 10.0 , 1.0 , LINE_STYLE_SOLID ) {
			public void updateDynamicProperties(){
				updateHeadLightRight(this);
				super.updateDynamicProperties();
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void initIcon(){
		// References `iconInfoOut` and `iconInfoIn`, so this must run after `initShapes`. The
		// constructor calls `initShapes`, and `doCreate` calls this method later.
		iconInfo = new ShapeGroup(this , SHAPE_DRAW_2D , true , 200.0 , -240.0 , 0.0 , 0.0 , new Object[]{iconInfoOut,iconInfoIn} ) {
			public void updateDynamicProperties(){
				updateInfoGroupVisibility(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick( double relX, double relY ){
				return CarExit.this.onShapeClick( _iconInfo , 0 , relX , relY );
			}
		};
		// Groups the ten static and headlight shapes into the car drawing placed at (229, -236).
		iconMnemonic = new ShapeGroup(this , SHAPE_DRAW_2D , true , 229.0 , -236.0 , 0.0 , 0.0 , new Object[]{iconLine7,iconLine8,iconLine9,iconLine10,iconRoof,iconBody,iconWheelLeft,iconWheelRight,iconHeadLightLeft,iconHeadLightRight} );
	}

	@MireMexInternalCodegenAPI
	private void finishCreate(){

	}

	private void createLevels(){
		// The only level this class adds. It is passed to the presentation in `doCreate`.
		level1 = new Level(this, "level1" , SHAPE_DRAW_2D3D , 0.000000 , true , true );
		// Keeps the inherited levels first and appends `level1`.
		levels5 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		// Creates the leaf shapes here so that they exist before `doCreate` groups them.
		initShapes();
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Identity checks: only these two port instances get the names "in" and "out"; any other
		// port is resolved by the superclass.
		if (port == in) return "in";
		if (port == out) return "out";
		return super.getNameOf(port);
	}

	public CarExit(Engine engine, Agent owner, AgentList<? extends CarExit> population) {
		super(engine, owner, population);
		
		// Builds the delay, levels and shapes immediately, so `doCreate` can rely on them.
		initStructure();
	}

	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		// Reruns the owner-dependent setup after the superclass has handled the new owner.
		initOwnerState();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Used when the no-argument constructor built the object, since that constructor does not
		// call `initStructure`.
		initStructure();
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		// The delay is created before the levels and shapes; `doCreate` later configures and
		// embeds it.
		processBlock = instantiate_processBlock_xjal();
		createLevels();

		initOwnerState();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState() {
	}

	public CarExit() {
		// Leaves the delay, levels and shapes unset until `instantiateBaseStructure_xjal` runs.
		super();
	}



	@MireMexInternalCodegenAPI
	private void resetFlags(){
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();

		resetFlags();
		
		ExtRootModelAgent rma = getRootAgent().ext(ExtRootModelAgent.class);

		getTopBlock();
		
		Map<?,?> elasticAgentsMap = (Map<?,?>) rma.getCustomObject("UsdCollections", LinkedHashMap::new);
		
		//
		// 1) Create icons
		//
		
		initIcon();
		
		//
		// 2) Create levels
		//
		
		addLevelElements();
		// Initialized only after `addLevelElements`, so the level holds its final element set.
		level1.initialize();
		
		//
		// 3) Presentation
		//
		
		presentation.initialize_xjal(
			false,false
			,level1
		);
		
		// Only the 3D view's background colour is changed here.
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
		
		resetFlags();
		
		// Takes descriptors from the element property and the six top-level icon shapes.
		// `iconInfo` and `iconMnemonic` bring their children with them.
		icon.initialize_xjal(
			(ModelElementDescriptorUtils[])(getElementProperty("com.miremex.libraries.road.CarExit.icon" , "modelElementDescriptors"))
			,true 
			,true
			, new Object[]{iconClickSensor,iconInfo,iconBackground,iconInfoButton,iconInfoButtonLine,iconMnemonic}
		);
		// These offsets sit near the shapes' coordinates around (200, -255), which places the icon
		// relative to them.
		icon.setIconOffsets(200.0,-250.0);
		
		
		// embedded objects create (before connecting logic)
		configureDelay( processBlock, null );
		// Takes no table here; both calls must run before `createAsEmbedded`.
		setupDelayTable( processBlock, null );
		// Embeds the delay after its fields are configured and before the ports are mapped to it.
		processBlock.createAsEmbedded();
		
		// flowchart-mapped ports
		in.map(processBlock.in);
		// After this mapping, agents sent to this block's `out` come from the delay's out port.
		out.map(processBlock.out);

		// Runs after the embedded delay and the ports are in place.
		setupInitialConditions_xjal(CarExit.class);

		finishCreate();
	}

	/**
	 * Starts this agent.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The superclass starts first; then the embedded delay begins processing.
		super.doStart();
		
		// start top level embedded agents
		processBlock.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();

		getTopBlock();
		
	}

	@MireMexInternalCodegenAPI
	private void getTopBlock(){
	}

	public List<Object> getEmbeddedObjects() {
		List<Object> agents = super.getEmbeddedObjects();
		// Guards against the superclass returning null by starting a new list, so `processBlock`
		// is always added.
		if (agents == null) agents = new LinkedList<>();
		// Appends the delay to whatever list the superclass supplied.
		agents.add(processBlock);
		return agents;
	}

	/**
	 * Returns agent population (AgentList) this agent belongs to.
	 */
	@SuppressWarnings("unchecked")
	public AgentList<? extends CarExit> getPopulation() {
		// Unchecked cast: it is sound only if the superclass stored a population of `CarExit`
		// agents.
		return (AgentList<? extends CarExit>)super.getPopulation();
	}

	/**
	 * Returns list of agents located within range from this agent
	 */
	@SuppressWarnings("unchecked")
	public List<? extends CarExit> agentsInRange(double range) {
		return (List<? extends CarExit>)super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Releases the ports first, then the embedded delay, and the superclass last.
		in.onDestroy();
		out.onDestroy();
		processBlock.onDestroy(); // destroy embedded agent
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		// The superclass finishes before the embedded delay does.
		processBlock.doFinish();
	}

}
