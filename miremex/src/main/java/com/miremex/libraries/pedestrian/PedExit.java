/*
 * Removes pedestrians from a pedestrian flowchart. Each agent passes through an embedded Delay,
 * `processBlock`. The Delay's enter callback runs the `onEnter` hook and then `process`, which
 * drops the pedestrian from the settings and from `GroupRegistry`, and can also detach it from its
 * space. The order of setup matters. `setupBlock` (from the constructor or
 * `instantiateBaseStructure_xjal`) creates the Delay, the level and the leaf shapes. `doCreate`
 * then groups those shapes, initializes the presentation and icon, configures the Delay and maps
 * the outer `in`/`out` ports onto it. `doStart`, `doFinish` and `onDestroy` forward the lifecycle
 * to the Delay.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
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
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the type of agent flowing through the block; the same T types the embedded Delay and every
 * hook below.
 */
public class PedExit<T extends Agent> extends com.miremex.libraries.pedestrian.PedBlock_xjal
                                   implements ResourceCompatibleBlock
{
  /**
   * Built once per class from `PedExit.class` and shared by all instances; `getElementDesciptors`
   * returns it.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors17 = createElementDescriptors(PedExit.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * The embedded Delay that actually holds agents while they pass through. It is null until
   * `setupBlock` runs, is configured and created in `doCreate`, and is started in `doStart`.
   */
  public com.miremex.libraries.processmodeling.Delay<T> processBlock;

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font =
    new Font("SansSerif", Font.BOLD, 16);

  /**
   * Shares the same Font instance as the Parameters label, so both labels always render alike.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font =
    PedExit._ParametersLabel_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _text_Font =
    new Font("SansSerif", Font.BOLD, 14);

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font =
    new Font("SansSerif", Font.PLAIN, 10);

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font =
    PedExit._iconInfoOut_Font;

  /**
   * Fill colors given as packed ARGB ints; the `true` flag makes `Color` read the top byte as
   * alpha.
   */
  protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);

  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);

  /**
   * Shape ids passed to `onShapeClick` as `i` so one switch can tell which shape was clicked;
   * `_SHAPE_NEXT_ID_xjal` is one past the last id used here.
   */
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle1 = 4;
  @MireMexInternalCodegenAPI
  protected static final int _roundRectangle = 5;
  @MireMexInternalCodegenAPI
  protected static final int _text = 6;
  @MireMexInternalCodegenAPI
  protected static final int _group2 = 7;
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 8;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOut = 9;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 10;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 11;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 12;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 13;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 14;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine3 = 15;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine2 = 16;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine4 = 17;
  @MireMexInternalCodegenAPI
  protected static final int _iconLine1 = 18;
  @MireMexInternalCodegenAPI
  protected static final int _oval = 19;
  @MireMexInternalCodegenAPI
  protected static final int _polyline = 20;
  @MireMexInternalCodegenAPI
  protected static final int _polyline1 = 21;
  @MireMexInternalCodegenAPI
  protected static final int _polyline2 = 22;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 23;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 24;

  /**
   * Shape fields stay null until `onLevelsCreated` (leaf shapes) or `onPresentationCreated`
   * (`group2`, `iconInfo`, `iconMnemonic`) assigns them.
   */
  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapeRoundedRectangle roundRectangle1;
  protected ShapeRoundedRectangle roundRectangle;
  protected ShapeText text;
  protected ShapeGroup group2;
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackground;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapePolyLine iconLine3;
  protected ShapePolyLine iconLine2;
  protected ShapePolyLine iconLine4;
  protected ShapeLine iconLine1;
  protected ShapeOval oval;
  protected ShapePolyLine polyline;
  protected ShapePolyLine polyline1;
  protected ShapePolyLine polyline2;
  protected ShapeGroup iconMnemonic;
  /**
   * Created in `createLevels`; `initLabels` fills it and `doCreate` initializes it.
   */
  protected Level level1;

  /**
   * Parent levels followed by `level1`; `getLevels` returns this array and it is null before
   * `createLevels`.
   */
  private Level[] levels17;

  /**
   * Outer ports of the block; `doCreate` maps them onto `processBlock.in` and `processBlock.out`,
   * so agents arriving here go straight into the Delay.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort( this );
  public FlowchartMappedPort out = new FlowchartMappedPort( this );

  /**
   * Hook read by `process` before the pedestrian is removed. Returning true (the default) makes
   * `process` set the agent's space to null; an override returning false leaves the agent in its
   * space.
   */
  public boolean removeFromSpace(T agent) { PedExit<T> self = this; return true; }

  /**
   * Called from `handleDelayEnter` before `process`, so an override still sees the pedestrian
   * registered in the settings and in its space.
   */
  public void onEnter(T agent) {PedExit<T> self = this;}

  /**
   * Called when the embedded Delay releases the agent, after `process` has already run for it.
   */
  public void onExit(T agent) {PedExit<T> self = this;}

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();

  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    return elementDescriptors17;
  }

  /**
   * Reports the embedded Delay under the name "processBlock"; any other agent is named by the
   * parent class.
   */
  @Override
  public String getNameOf( Agent agent )
  {
    if ( agent == processBlock )
    {
      return "processBlock";
    }
    return super.getNameOf( agent );
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
  {
  return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList)
  {
  return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)
  {
  return super.getAnimationSettingsOf(agentList);
  }

  /**
   * Returns an anonymous Delay subclass whose callbacks route back into this block. Logging to the
   * database is off for every logging type, and delay times are read in seconds.
   */
  protected Delay<T> instantiate_processBlock_xjal()
  {
    return new Delay<T>( getEngine(), this, null )
     {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType){return false;}
      // `computeDelayTime` returns 0, so each agent's delay time is zero seconds.
      public double delayTime( T agent ) { return computeDelayTime( this, agent ); }
      @MireMexInternalCodegenAPI
      @Override
      public TimeUnits getUnitsForCodeOf_delayTime() { return SECOND; }
      public void onEnter( T agent, double startValue ) { handleDelayEnter( this, agent, startValue ); }
      public void onExit( T agent ) { handleDelayExit( this, agent ); }
     };
  }

  /**
   * Copies the Delay's own default values into its fields, except `maximumCapacity`, which is
   * forced to true. Must run before `processBlock.createAsEmbedded()` in `doCreate`.
   */
  private void setDefaultDelayParameters(Delay<T> delay, TableInput parameters)
  {
    delay.type = delay._type_DefaultValue_xjal();
    delay.capacity = delay._capacity_DefaultValue_xjal();
    delay.maximumCapacity = true;
    delay.entityLocation = delay._entityLocation_DefaultValue_xjal();
    delay.pushProtocol = delay._pushProtocol_DefaultValue_xjal();
    delay.restoreEntityLocationOnExit = delay._restoreEntityLocationOnExit_DefaultValue_xjal();
    delay.forceStatisticsCollection = delay._forceStatisticsCollection_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setDefaultDelaySpeed(Delay<T> delay, TableInput parameters)
  {
    // Sets the Delay's speed to 10 in MPS units, also before the Delay is created.
    delay.setSpeed( 10, MPS );
  }

  private double computeDelayTime( Delay<T> delay, T agent )
  {
    return 0;
  }

  /**
   * The order is fixed: the user hook runs first, then the removal in `process`. Swapping them
   * would hand `onEnter` a pedestrian that the settings and `GroupRegistry` have already dropped.
   */
  private void handleDelayEnter(Delay<T> delay, T agent, double _previousRemainingTime) {
    onEnter(agent);
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.process(agent);
  }

  private void handleDelayExit( Delay<T> delay, T agent )
  {
    onExit( agent );
  }

  /**
   * Removes a pedestrian as it enters the Delay. The space is cleared last, after the settings and
   * `GroupRegistry` have been told, so neither of them sees an agent that has no space.
   */
  protected void process(T agent) {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    // Evaluated before any removal, so the hook sees the pedestrian in its full state.
    final boolean _removeFromSpace = removeFromSpace(agent);
    self.getSettings().removePed(agent);
    GroupRegistry.onPedExit(agent);
    if(_removeFromSpace)agent.setSpace(null);
  }

  /**
   * Returns the count kept by `processBlock`'s in port, as opposed to `size()`, which reports the
   * Delay's own size.
   */
  public long countPeds(){
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    return self.processBlock.in.count();
  }

  public int size(){
    com.miremex.libraries.pedestrian.PedExit<T> self = this;

    return self.processBlock.size();
  }
  	@Override
  	public String toString()
  	{
  		com.miremex.libraries.pedestrian.PedExit<T> self = this;

      // Formats the full name, the Delay's in and out port counts and the current size into the
      // localized EXIT message.
      return Messages.ElementName.EXIT.formatMessage(self.getFullName(),
        self.processBlock.in.count(), self.processBlock.out.count(), self.size());
  	}

  /**
   * If the port is this block's `out`, or the Delay recognizes it, the answer is the Delay's in
   * port for its own `out` port; any other port yields null.
   */
  @MireMexInternalAPI
  public InPort getInPort( Port<?, ?> port )
  {
    if ( port == out || processBlock.getInPort( port ) != null )
    {
      return processBlock.getInPort( processBlock.out );
    }
    else
    {
      return null;
    }
  }

  /**
   * Agents inside this block are reported as waiting.
   */
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType()
  {
    return FlowchartActivityType.WAIT;
  }

  /**
   * Wraps the model clock `time()`.
   */
  private double currentTime(){
    return time();
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined()
  {
    return super.isPublicPresentationDefined();
  }
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible( Agent agent )
  {
    return super.isEmbeddedAgentPresentationVisible( agent );
  }

  /**
   * Point offsets relative to the shape origin. The five points (0,0), (0,28), (38,28), (38,8),
   * (30,0) outline the click area; the constructor marks the shape closed, so the last point joins
   * back to the first.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal()
  {
    return new double[]{
      0,
      0,
      38,
      38,
      30 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal()
  {
    return new double[]{
      0,
      28,
      28,
      8,
      0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0,
      0,
      0 };
  }

  /**
   * Closed triangle (0,0), (10,10), (10,0) drawn at the icon's top right as the info button.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal()
  {
    return new double[]{
      0,
      10,
      10 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal()
  {
    return new double[]{
      0,
      10,
      0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  /**
   * Three points (0,0), (5,0), (5,7): a short horizontal stroke, then a drop of 7.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal()
  {
    return new double[]{
      0,
      5,
      5 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDY_xjal()
  {
    return new double[]{
      0,
      0,
      7 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  /**
   * The third x offset is practically zero, so the points are (0,0), (4,4), (≈0,8), an arrow-head
   * shape.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine2_pointsDX_xjal()
  {
    return new double[]{
      0,
      4,
      1.959434878635765e-15 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine2_pointsDY_xjal()
  {
    return new double[]{
      0,
      4,
      8 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine2_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDX_xjal()
  {
    return new double[]{
      0,
      5,
      5 };
  }
  /**
   * Same as `iconLine3` but with the last y offset negated (−7 instead of 7), giving a mirrored
   * stroke.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDY_xjal()
  {
    return new double[]{
      0,
      0,
      -7 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine4_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  /**
   * Six connected points, open (the constructor passes false for closed), traced from (0,0) to
   * (8,7).
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal()
  {
    return new double[]{
      0,
      0.75,
      4.25,
      3.25,
      6.375,
      8 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal()
  {
    return new double[]{
      0,
      -3.25,
      -5.875,
      0,
      2.625,
      7 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0,
      0,
      0,
      0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX_xjal()
  {
    return new double[]{
      0,
      -0.5,
      -2.875 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY_xjal()
  {
    return new double[]{
      0,
      3.5,
      6.5 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal()
  {
    return new double[]{
      0,
      0.875,
      3.125 };
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal()
  {
    return new double[]{
      0,
      3.125,
      4.375 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDZ_xjal()
  {
    return new double[]{
      0,
      0,
      0 };
  }

  /**
   * Needs `group2`, which is created in `onPresentationCreated`, so `doCreate` calls this after
   * that method.
   */
  @MireMexInternalCodegenAPI
  private void initLabels()
  {
    PedExit<T> self = this;
    self.level1.addAll( new LevelElement[] {
      self.ParametersLabel,
      self.FunctionsLabel,
      self.group2 });
  }
  /**
   * Dispatches clicks by shape id. The click sensor consumes the click and changes nothing. A
   * click on the counters hides them and turns the sensor red. The info button toggles the
   * counters: for example, hidden counters become visible and the sensor turns gold, and a second
   * click hides them and turns it red. Unknown ids go to the parent class.
   */
  @MireMexInternalCodegenAPI
  @Override

  public boolean onShapeClick( int i, int j, double mouseX, double mouseY )
  {
    PedExit<T> self = this;
    switch ( i )
    {
      case _iconClickSensor:
        ShapePolyLine here = self.iconClickSensor;
        return true;
      case _iconInfo:
      {
        ShapeGroup here2 = self.iconInfo;
        self.setCountersVisible( false );
        self.iconClickSensor.setFillColor( ColorConstants.red );
        return false;
      }
      case _iconInfoButton:
        ShapePolyLine here3 = self.iconInfoButton;
        self.setCountersVisible( !self.isCountersVisible() );
        self.iconClickSensor.setFillColor( self.isCountersVisible() ? ColorConstants.gold : ColorConstants.red );
        return false;
      default:
        return super.onShapeClick( i, j, mouseX, mouseY );
    }
  }

  /**
   * Runs on every `updateDynamicProperties` of the out counter. It pins the text at (41,0) and
   * shows the outer `out` port's count.
   */
  @MireMexInternalCodegenAPI
  private void updateOutCounter(ShapeText shape)
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    shape.setX( 41 );
    shape.setY( 0 );
    shape.setText( self.out.count() );
  }

  /**
   * Same as the out counter but pinned at (−1,0) and showing the outer `in` port's count; the
   * shape is right-aligned, so digits grow leftward.
   */
  @MireMexInternalCodegenAPI
  private void updateInCounter(ShapeText shape)
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    shape.setX( -1 );
    shape.setY( 0 );
    shape.setText( self.in.count() );
  }

  /**
   * Makes the counter group's visibility follow `isCountersVisible()` on each update, which is why
   * `onShapeClick` only has to flip that flag.
   */
  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup shape)
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    shape.setVisible( self.isCountersVisible() );
  }

  /**
   * Picks the icon background from `ElevatorColors` by a single condition: whether
   * `processBlock`'s in port count is above zero.
   */
  @MireMexInternalCodegenAPI
  private void updateBackgroundColor(ShapeRectangle shape)
  {
    PedExit<T> self = this;
    shape.setFillColor( com.miremex.libraries.pedestrian.ElevatorColors.fillColor( self.processBlock.in.count() > 0 ) );
  }

  @MireMexInternalCodegenAPI
  private void updatePolyLineColor(ShapePolyLine shape)
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    shape.setFillColor( com.miremex.libraries.pedestrian.ElevatorColors.infoButtonColor );
  }

  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape)
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    shape.setColor( ColorConstants.white );
  }

  /**
   * Returns null until `createLevels` has run.
   */
  @Override
  public Level[] getLevels()
  {
    return levels17;
  }

  /**
   * Creates every leaf shape. The labels and `group2`'s members are hidden or drawn only in 2D on
   * the presentation. In each icon shape, the overridden `updateDynamicProperties` recomputes its
   * values before calling super, so super applies the fresh values.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated()
  {
    PedExit<T> self = this;
    self.ParametersLabel = new ShapeText( SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT );
    self.FunctionsLabel = new ShapeText( SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT );
    self.roundRectangle1 = new ShapeRoundedRectangle( true, -350, -190, 0, null, ColorConstants.oliveDrab, 250, 30, 10, 1, LINE_STYLE_SOLID );
    self.roundRectangle1.setVisible( false );
    self.roundRectangle = new ShapeRoundedRectangle( true, -350, -190, 0, ColorConstants.black, _roundRectangle_Fill_Color, 250, 230, 10, 1, LINE_STYLE_SOLID );
    self.roundRectangle.setVisible( false );
    self.text = new ShapeText( SHAPE_DRAW_2D, true, -340, -184, 0, 0, ColorConstants.white, "Flowchart", _text_Font, ALIGNMENT_LEFT );
    self.text.setVisible( false );
    // Routes clicks on this shape to `onShapeClick` with its own id; the info button and the
    // counter group below do the same with theirs.
    self.iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D, true, 151, -214, 0, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID )
    {
      @MireMexInternalCodegenAPI
      @Override

    public boolean onClick( double x, double y )
    {
      return onShapeClick( _iconClickSensor, 0, x, y );
    }
    };
    self.iconInfoOut = new ShapeText( SHAPE_DRAW_2D, true, 22, 1, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT )
    {
      @Override
      public void updateDynamicProperties()
      {
        updateOutCounter( this );
        super.updateDynamicProperties();
      }
    };
    self.iconInfoIn = new ShapeText( SHAPE_DRAW_2D, true, 8, 1, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT )
    {
      @Override
      public void updateDynamicProperties()
      {
        updateInCounter( this );
        super.updateDynamicProperties();
      }
    };
    self.iconBackground = new ShapeRectangle( SHAPE_DRAW_2D, true, 150, -215, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID )
    {
      @Override
      public void updateDynamicProperties()
      {
        updateBackgroundColor( this );
        super.updateDynamicProperties();
      }
    };
    self.iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D, true, 180, -215, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID )
    {
      @Override
      public void updateDynamicProperties()
      {
        updatePolyLineColor( this );
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      @Override

    public boolean onClick( double x, double y )
    {
      return onShapeClick( _iconInfoButton, 0, x, y );
    }
    };
    self.iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D, true, 180, -215, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID )
    {
      @Override
      public void updateDynamicProperties()
      {
        updateLineColor( this );
        super.updateDynamicProperties();
      }
    };
    self.iconLine3 = new ShapePolyLine( SHAPE_DRAW_2D, true, -3, -14, 0, ColorConstants.forestGreen, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10, 3, LINE_STYLE_SOLID );
    self.iconLine2 = new ShapePolyLine( SHAPE_DRAW_2D, true, 9, -8, 0, ColorConstants.white, null, 3, _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID );
    self.iconLine4 = new ShapePolyLine( SHAPE_DRAW_2D, true, -3, 6, 0, ColorConstants.forestGreen, null, 3, _iconLine4_pointsDX_xjal(), _iconLine4_pointsDY_xjal(), _iconLine4_pointsDZ_xjal(), false, 10, 3, LINE_STYLE_SOLID );
    self.iconLine1 = new ShapeLine( SHAPE_DRAW_2D, true, 4, -4, 0, ColorConstants.white, 5, 0, 0, 2, 10, LINE_STYLE_SOLID );
    self.oval = new ShapeOval( SHAPE_DRAW_2D, true, -9, -12, 0, 0, null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID );
    self.polyline = new ShapePolyLine( SHAPE_DRAW_2D, true, -14, -3, 0, ColorConstants.white, null, 6, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID );
    self.polyline1 = new ShapePolyLine( SHAPE_DRAW_2D, true, -10.5, -2.625, 0, ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID );
    self.polyline2 = new ShapePolyLine( SHAPE_DRAW_2D, true, -9.5, -8.5, 0, ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID );
  }

  /**
   * Builds groups out of the leaf shapes from `onLevelsCreated`, so it must run after that method;
   * the groups would otherwise hold nulls.
   */
  @MireMexInternalCodegenAPI
  private void onPresentationCreated()
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.group2 = new ShapeGroup(
      this, SHAPE_DRAW_2D, false, 400, -90, 0, 0, new Object[] {
      self.roundRectangle1,
      self.roundRectangle,
      self.text });
    self.group2.setVisible( false );
    self.iconInfo = new ShapeGroup(
      this, SHAPE_DRAW_2D, true, 150, -200, 0, 0, new Object[] {
      self.iconInfoOut,
      self.iconInfoIn })
      {

      @Override
      public void updateDynamicProperties()
    {
      updateCountersVisibility( this );
      super.updateDynamicProperties();
    }
      @MireMexInternalCodegenAPI
      @Override
    public boolean onClick( double x, double y )
    {
      return onShapeClick( _iconInfo, 0, x, y );
    }
      };
    // Gathers the eight drawing shapes into the icon's mnemonic picture at (171, −196).
    self.iconMnemonic = new ShapeGroup(
      this, SHAPE_DRAW_2D, true, 171, -196, 0, 0, new Object[] {
      self.iconLine3,
      self.iconLine2,
      self.iconLine4,
      self.iconLine1,
      self.oval,
      self.polyline,
      self.polyline1,
      self.polyline2 });
  }

  @MireMexInternalCodegenAPI
  private void onCreated()
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
  }
  /**
   * Puts the parent's levels before `level1` in `levels17`, then creates the shapes that depend on
   * the level existing.
   */
  private void createLevels()
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.level1 = new Level( this, "level1", SHAPE_DRAW_2D3D, 0, true, true );
    self.levels17 = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[] {
      this.level1 });
    self.onLevelsCreated();
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeModelElementsGroup getModelElementsShape()
  {
    return icon;
  }

  /**
   * Names the two outer ports; any other port is named by the parent class.
   */
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf( Port<?, ?> port )
  {
    if (port == in)
    {
      return "in";
    }
    if (port == out)
    {
      return "out";
    }
    return super.getNameOf( port );
  }
  /**
   * Calls `setupBlock` so that `processBlock`, the levels and the leaf shapes exist before
   * `doCreate` uses them.
   */
  public PedExit(Engine engine, Agent parent, AgentList<? extends PedExit> population)
  {
    super(engine, parent, population);
    this.setupBlock();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    this.refreshOwner();
  }
  /**
   * The no-argument constructor does not call `setupBlock`, so a PedExit built that way gets its
   * Delay and levels only from here; after the other constructor, this call creates them again and
   * replaces them.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    this.setupBlock();
  }
  /**
   * The Delay is created first, then the levels and shapes, then `refreshOwner`.
   */
  @MireMexInternalCodegenAPI
  private void setupBlock()
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.processBlock = self.instantiate_processBlock_xjal();
    self.createLevels();
    self.refreshOwner();
  }
  @MireMexInternalCodegenAPI
  private void refreshOwner()
  {
  }
  public PedExit(){super();}
  @MireMexInternalCodegenAPI
  private void resetPlainVariables()
  {
  }
  /**
   * Runs after `setupBlock`. It builds the groups and labels, initializes `level1` and then the
   * presentation, and initializes the icon. It then configures the Delay before creating it and
   * maps the ports only once the Delay exists.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void doCreate()
  {
    super.doCreate();
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.resetPlainVariables();
    self.getTopBlock();
    // Looks up the root agent's custom object under "UsdCollections", passing a factory for an
    // empty `LinkedHashMap`.
    Map<String, Object> customObjectsMap_ = ((ExtRootModelAgent)
      getRootAgent().ext( ExtRootModelAgent.class )).getCustomObject(
      "UsdCollections", () -> new LinkedHashMap<>() );
    self.onPresentationCreated();
    self.initLabels();
    // `level1` is initialized before the presentation that lists it.
    self.level1.initialize();
    self.presentation.initialize_xjal( false, false, new Object[]{
      self.level1 });
    self.presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver);
    self.resetPlainVariables();
    // The icon takes its descriptors from the element property and six top-level shapes; the
    // grouped shapes arrive through `iconInfo` and `iconMnemonic`.
    self.icon.initialize_xjal(
      (ModelElementDescriptorUtils[]) this.getElementProperty( "com.miremex.libraries.pedestrian.PedExit.icon",
                          "modelElementDescriptors" ), true, true, new Object[] {
        self.iconClickSensor,
        self.iconInfo,
        self.iconBackground,
        self.iconInfoButton,
        self.iconInfoButtonLine,
        self.iconMnemonic });
    self.icon.setIconOffsets( 150, -210 );
    // Defaults and speed are set before `createAsEmbedded`, so the Delay is created with them.
    self.setDefaultDelayParameters( self.processBlock, null );
    self.setDefaultDelaySpeed( self.processBlock, null );
    self.processBlock.createAsEmbedded();
    // Port mapping needs `processBlock`'s ports, so it comes after the Delay is created.
    self.in.map( self.processBlock.in );
    self.out.map( self.processBlock.out );
    self.setupInitialConditions_xjal(PedExit.class);
    self.onCreated();
  }
  /**
   * Sets the speed only when the extension is both a spatial-metrics and a space-type extension
   * and the agent's current spatial-metrics extension is not a space-type one.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void setupExt_xjal(AgentExtension ext)
  {
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
    ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666,MPS);
    };
  }
  @MireMexInternalCodegenAPI
  @Override
  public void doStart()
  {
    // The parent starts first, then the embedded Delay.
    super.doStart();
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.processBlock.startAsEmbedded();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal()
  {
    super.setupPlainVariables_xjal();
    this.getTopBlock();
  }
  @MireMexInternalCodegenAPI
  private void getTopBlock()
  {
  }
  /**
   * Returns the owner when it is a `PedSink`; otherwise, including when there is no owner, returns
   * null.
   */
  public com.miremex.libraries.pedestrian.PedSink get_PedSink()
  {
    Agent _owner = this.getOwner();
    if ( _owner instanceof com.miremex.libraries.pedestrian.PedSink )
    {
      return (com.miremex.libraries.pedestrian.PedSink) _owner;
    }
    return null;
  }
  /**
   * Starts from the parent's list, or a new empty list when the parent returns null, and appends
   * the Delay, so callers always get a list that contains `processBlock`.
   */
  @Override
  public List<Object> getEmbeddedObjects()
  {
    List<Object> list = super.getEmbeddedObjects();
    if(list == null) list = new LinkedList<>();
    list.add(processBlock);
    return list;
  }
  @Override
  public AgentList<? extends PedExit> getPopulation()
  {
    // Narrows the parent's population to `PedExit` agents with an unchecked cast.
    return (AgentList<? extends PedExit>) super.getPopulation();
  }
  @Override
  public List<? extends PedExit> agentsInRange( double range )
  {
    return (List<? extends PedExit>) super.agentsInRange( range );
  }
  /**
   * Shuts down the outer ports and the Delay before the parent's own teardown.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy()
  {
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.in.onDestroy();
    self.out.onDestroy();
    self.processBlock.onDestroy();
    super.onDestroy();
  }
  @MireMexInternalCodegenAPI
  @Override
  public void doFinish()
  {
    // The parent finishes first, then the embedded Delay.
    super.doFinish();
    com.miremex.libraries.pedestrian.PedExit<T> self = this;
    self.processBlock.doFinish();
  }
};
