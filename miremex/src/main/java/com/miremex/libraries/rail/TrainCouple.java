/*
 * Joins pairs of trains that arrive on two inputs into one train. Trains entering in1 or in2 go
 * through a transfer block whose output is connected to a shared delay block. Each entry schedules
 * a zero-delay event that checks the train, puts it in a waiting list and tries to couple it with
 * a train waiting on the other side. When tryCouple succeeds, the cars of the in2 train are moved
 * into the in1 train, the in1 train has its delay stopped, and the in2 train is removed from the
 * delay block and deleted. The pair is kept in coupledPairs until the in1 train exits through out,
 * while the icon shapes refresh from the port counts and the waiting lists.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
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
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the two train types: T1 trains come in at in1 and keep existing after coupling,
 * while T2 trains come in at in2 and are deleted once their cars have been moved into a T1 train.
 * initStructure builds the structure, called from the engine constructor or from
 * instantiateBaseStructure_xjal. doCreate then configures and wires the embedded blocks and ports,
 * and doStart starts them.
 */
public class TrainCouple<T1 extends Agent, T2 extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock
{
  public static final int NEW = 0;
  /**
   * T1 trains that passed the entry checks but have not yet coupled, in arrival order. New trains
   * are appended at the end, and coupleWaitingTrains scans this list from the oldest entry, so the
   * longest-waiting train that couples is picked first.
   */
  private LinkedList<T1> waitingTrains1 = new LinkedList<T1>();
  /**
   * Same as waitingTrains1, for T2 trains arriving through in2.
   */
  private LinkedList<T2> waitingTrains2 = new LinkedList<T2>();
  /**
   * Maps each coupled T1 train to the T2 train whose cars it absorbed. coupleWaitingTrains adds
   * the entry, and handleProcessBlockExit removes it when the T1 train leaves processBlock. The T2
   * value refers to a train on which deleteSelf has already been called.
   */
  private LinkedHashMap<T1, T2> coupledPairs = new LinkedHashMap<T1, T2>();

  /**
   * Hook called from on_Process1Event_xjal after the empty and moving checks and before the train
   * is appended to waitingTrains1. It is empty here and can be overridden. It runs before coupling
   * is attempted, so the train's cars are still unchanged.
   */
  public void onEnter1(final T1 train)
  {
  }

  /**
   * Counterpart of onEnter1 for T2 trains, called from on_Process2Event_xjal before the train
   * joins waitingTrains2.
   */
  public void onEnter2(final T2 train)
  {
  }

  /**
   * Hook called from handleProcessBlockExit when a train leaves processBlock. train1 is the
   * leaving train cast to T1, and train2 is the partner taken from coupledPairs, or null when the
   * map has no entry for it. By then deleteSelf has already been called on train2 in
   * coupleWaitingTrains.
   */
  public void onExit(final T1 train1, final T2 train2)
  {
  }

  /**
   * Adds no parameters of its own and defers to the superclass defaults.
   */
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
  }

  /**
   * Descriptor map built once per class from TrainCouple.class and shared by every instance
   * through getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors3 = createElementDescriptors(TrainCouple.class);

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    return elementDescriptors3;
  }
  @MireMexInternalCodegenAPI
  protected final static int _STATECHART_COUNT_xjal = 0;
  public final static int ENTITY1 = 0;
  public final static int ENTITY2 = 0;
  /**
   * Shared delay block that both entry transfers feed. doCreate sets it to MANUAL type with
   * maximum capacity. coupleWaitingTrains calls stopDelay on the T1 train of a pair and removes
   * the T2 train from it. Its onExit drives handleProcessBlockExit, and its out port is what the
   * block's out maps to.
   */
  public com.miremex.libraries.processmodeling.Delay<Agent> processBlock;
  /**
   * Transfer block behind in1. Its onEnter schedules a Process1Event for each T1 train, and
   * doCreate connects its out port to processBlock.in.
   */
  public PlainTransfer<T1> enterBlock1;
  /**
   * Transfer block behind in2, the T2 counterpart of enterBlock1, which schedules Process2Event
   * instead.
   */
  public PlainTransfer<T2> enterBlock2;
  /**
   * Style 1 is Font.BOLD in java.awt, so the flowchart title and the three section labels are
   * bold. The Functions and Variables labels share the Parameters font object.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _text16_Font = new Font("SansSerif", 1, 14);
  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
  /**
   * Style 0 is Font.PLAIN; the three counter labels of the icon share this one 10-point font.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn1_Font = new Font("SansSerif", 0, 10);
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = _iconInfoIn1_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn2_Font = _iconInfoIn1_Font;
  /**
   * With the second Color argument true, the int is read as ARGB with its own alpha byte instead
   * of being forced opaque.
   */
  protected static final Color _roundRectangle_Fill_Color = new Color(1845483264, true);
  /**
   * Initial fills of the icon background and the two waiting bars. updateEnteringColor replaces
   * the background fill on each refresh, and the bar updaters replace a bar's fill whenever that
   * bar is shown.
   */
  protected static final Color _iconBackground_Fill_Color = new Color( -84223, true);
  protected static final Color _iconBarUtilization1_Fill_Color = new Color( -84223, true);
  protected static final Color _iconBarUtilization2_Fill_Color = new Color( -84223, true);
  /**
   * Shape ids from here on are what the onClick overrides of iconClickSensor, iconInfoButton and
   * iconInfo pass to onShapeClick, which is how that method tells which shape was clicked.
   */
  @MireMexInternalCodegenAPI
  protected final static int _roundRectangle1 = 2;
  @MireMexInternalCodegenAPI
  protected final static int _roundRectangle = 3;
  @MireMexInternalCodegenAPI
  protected final static int _text16 = 4;
  @MireMexInternalCodegenAPI
  protected final static int _group10 = 5;
  @MireMexInternalCodegenAPI
  protected final static int _ParametersLabel = 6;
  @MireMexInternalCodegenAPI
  protected final static int _FunctionsLabel = 7;
  @MireMexInternalCodegenAPI
  protected final static int _VariablesLabel = 8;
  @MireMexInternalCodegenAPI
  protected final static int _iconClickSensor = 9;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfoIn1 = 10;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfoOut = 11;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfoIn2 = 12;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfo = 13;
  @MireMexInternalCodegenAPI
  protected final static int _iconBackground = 14;
  @MireMexInternalCodegenAPI
  protected final static int _iconBarUtilization1 = 15;
  @MireMexInternalCodegenAPI
  protected final static int _iconBarUtilization2 = 16;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfoButton = 17;
  @MireMexInternalCodegenAPI
  protected final static int _iconInfoButtonLine = 18;
  @MireMexInternalCodegenAPI
  protected final static int _line = 19;
  @MireMexInternalCodegenAPI
  protected final static int _line1 = 20;
  @MireMexInternalCodegenAPI
  protected final static int _line2 = 21;
  @MireMexInternalCodegenAPI
  protected final static int _line3 = 22;
  @MireMexInternalCodegenAPI
  protected final static int _iconMnemonic = 23;
  /**
   * One past the highest shape id used here, 23.
   */
  @MireMexInternalCodegenAPI
  protected final static int _SHAPE_NEXT_ID_xjal = 24;
  protected ShapeRoundedRectangle roundRectangle1;
  protected ShapeRoundedRectangle roundRectangle;
  protected ShapeText text16;
  protected ShapeGroup group10;
  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapeText VariablesLabel;
  /**
   * Clickable polyline behind the icon; its fill is switched between gold and red by the info
   * button and counter clicks.
   */
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoIn1;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn2;
  protected ShapeGroup iconInfo;
  protected ShapePolyLine iconBackground;
  protected ShapeRectangle iconBarUtilization1;
  protected ShapePolyLine iconBarUtilization2;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapeLine line;
  protected ShapeLine line1;
  protected ShapeLine line2;
  protected ShapeLine line3;
  protected ShapeGroup iconMnemonic;
  /**
   * The one level this class adds. It holds the hidden flowchart frame group and the three section
   * labels.
   */
  protected Level level1;
  /**
   * Superclass levels followed by level1, built in createLevels and returned by getLevels.
   */
  private Level[] levels3;
  /**
   * Outer ports of the block. doCreate maps in1 and in2 to the two transfer inputs and out to
   * processBlock.out, and the icon counters show their counts.
   */
  public FlowchartMappedPort in2 = new FlowchartMappedPort(this);
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  public FlowchartMappedPort in1 = new FlowchartMappedPort(this);

  /**
   * Returns the T1 train at the given position in the waiting queue, with 0 being the oldest. An
   * index outside 0..size1()-1 fails as LinkedList.get does, with IndexOutOfBoundsException.
   */
  public T1 get1(final int index)
  {
    return waitingTrains1.get(index);
  }

  /**
   * T2 counterpart of get1, indexing waitingTrains2.
   */
  public T2 get2(final int index)
  {
    return waitingTrains2.get(index);
  }

  /**
   * Number of T1 trains waiting for a partner; trains leave this count as soon as they couple.
   */
  public int size1()
  {
    return waitingTrains1.size();
  }

  public int size2()
  {
    return waitingTrains2.size();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return super.isPublicPresentationDefined();
  }

  /**
   * Returns the inherited presentation group, which doCreate initializes with level1.
   */
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  /**
   * Returns the inherited icon group, which doCreate fills with the eight icon shapes and offsets
   * by (240, -300).
   */
  public ShapeModelElementsGroup getModelElementsShape()
  {
    return icon;
  }

  /**
   * Names embedded blocks by identity (==) against the three block fields; any other agent falls
   * through to the superclass.
   */
  public String getNameOf(final com.miremex.engine.Agent agent)
  {
    if (agent == processBlock)
    {
      return "processBlock";
    }
    if (agent == enterBlock1)
    {
      return "enterBlock1";
    }
    if (agent == enterBlock2)
    {
      return "enterBlock2";
    }
    return super.getNameOf(agent);
  }

  public AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.Agent agent)
  {
    return super.getAnimationSettingsOf(agent);
  }

  public String getNameOf(final com.miremex.engine.AgentList<?> agentList)
  {
    return super.getNameOf(agentList);
  }

  public AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.AgentList<?> agentList)
  {
    return super.getAnimationSettingsOf(agentList);
  }

  /**
   * Same identity lookup for the three mapped ports.
   */
  public String getNameOf(final com.miremex.engine.Port<?, ?> port)
  {
    if (port == in2)
    {
      return "in2";
    }
    if (port == out)
    {
      return "out";
    }
    if (port == in1)
    {
      return "in1";
    }
    return super.getNameOf(port);
  }

  public boolean isEmbeddedAgentPresentationVisible(final com.miremex.engine.Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * A query for out, or for a port that processBlock resolves to an InPort, is answered with the
   * InPort that enterBlock1 reports for its own out port. Every other port gives null.
   */
  public InPort getInPort(final Port<?, ?> port)
  {
    if (port == out || processBlock.getInPort(port) != null)
    {
      return enterBlock1.getInPort(enterBlock1.out);
    }
    return null;
  }

  /**
   * Reports WAIT as the activity of agents held in this block.
   */
  @MireMexInternalAPI
  public FlowchartActivityType defaultAgentActivityType()
  {
    return FlowchartActivityType.WAIT;
  }

  /**
   * Engine-bound constructor. After the superclass stores engine, owner and population,
   * initStructure creates the three embedded blocks, the level and the shapes, so they exist
   * before doCreate configures them.
   */
  public TrainCouple(final Engine _engine_param_xjal, final Agent _owner_param_xjal, final AgentList< ? extends TrainCouple> _population_param_xjal)
  {
    super(_engine_param_xjal, _owner_param_xjal, _population_param_xjal);
    initStructure();
  }

  /**
   * Constructs without structure; the block fields stay null until instantiateBaseStructure_xjal
   * runs initStructure.
   */
  public TrainCouple()
  {
  }

  /**
   * Re-runs initOwnerState after the owner changes; that method has an empty body here.
   */
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    initOwnerState();
  }

  /**
   * Runs initStructure for an instance made with the no-argument constructor. On an instance from
   * the engine constructor it would create the blocks, level and shapes a second time, replacing
   * the first ones.
   */
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  /**
   * Order: the three embedded blocks first, then level1 and the levels array, then all shapes
   * through onLevelsCreated. The shape groups are built later by initCollections in doCreate,
   * which needs these shapes to exist already.
   */
  @MireMexInternalCodegenAPI
  private void initStructure()
  {
    processBlock = instantiate_processBlock_xjal();
    enterBlock1 = instantiate_enterBlock1_xjal();
    enterBlock2 = instantiate_enterBlock2_xjal();
    createLevels();
    initOwnerState();
  }

  @MireMexInternalCodegenAPI
  private void initOwnerState()
  {
  }

  /**
   * Vertex offsets of the click-sensor polyline from its position. There are five points, matching
   * the count 5 passed to its constructor; for example, the third vertex sits at (+2, +20). The Z
   * offsets are all zero, so the shape is flat.
   */
  protected static final double[] _iconClickSensor_pointsDX_xjal()
  {
    return new double[]{0.0, 0.0, 2.0, 12.0, 12.0};
  }

  protected static final double[] _iconClickSensor_pointsDY_xjal()
  {
    return new double[]{0.0, 19.0, 20.0, 10.0, 0.0};
  }

  protected static final double[] _iconClickSensor_pointsDZ_xjal()
  {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
  }

  /**
   * Six vertex offsets for the icon background outline, matching the count 6 in its constructor,
   * each an (X, Y) offset from its position (251, -279).
   */
  protected static final double[] _iconBackground_pointsDX_xjal()
  {
    return new double[]{0.0, -3.0, -3.0, -1.0, 19.0, 20.0};
  }

  protected static final double[] _iconBackground_pointsDY_xjal()
  {
    return new double[]{0.0, -1.0, -20.0, -22.0, -22.0, -20.0};
  }

  protected static final double[] _iconBackground_pointsDZ_xjal()
  {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
  }

  /**
   * Five offsets outlining the second waiting bar from (251, -279), the same origin as the
   * background.
   */
  protected static final double[] _iconBarUtilization2_pointsDX_xjal()
  {
    return new double[]{0.0, -3.0, -3.0, 10.0, 10.0};
  }

  protected static final double[] _iconBarUtilization2_pointsDY_xjal()
  {
    return new double[]{0.0, -1.0, -12.0, -12.0, -10.0};
  }

  protected static final double[] _iconBarUtilization2_pointsDZ_xjal()
  {
    return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
  }

  /**
   * Four offsets for the info button outline placed at (261, -301), which is also where
   * iconInfoButtonLine starts.
   */
  protected static final double[] _iconInfoButton_pointsDX_xjal()
  {
    return new double[]{0.0, 0.0, 10.0, 8.0};
  }

  protected static final double[] _iconInfoButton_pointsDY_xjal()
  {
    return new double[]{0.0, 12.0, 2.0, 0.0};
  }

  protected static final double[] _iconInfoButton_pointsDZ_xjal()
  {
    return new double[]{0.0, 0.0, 0.0, 0.0};
  }

  /**
   * Attaches the hidden flowchart group and the three labels to level1. group10 is only built in
   * initCollections, so doCreate calls this after it.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements()
  {
    level1.addAll(new LevelElement[]{group10, ParametersLabel, FunctionsLabel, VariablesLabel});
  }

  /**
   * Dispatches clicks by shape id. The click sensor returns true. The info button and the counter
   * group change state, then leave the switch and return false. Other ids go to the superclass.
   */
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(final int shapeId, final int pointId, final double localX, final double localY)
  {
    switch (shapeId)
    {
      case _iconClickSensor:
      {
        ShapePolyLine _iconClickSensor_local = this.iconClickSensor;
        return true;
      }


      case _iconInfoButton:
      {
        ShapePolyLine _iconInfoButton_local = this.iconInfoButton;
        // Toggles the counters and keeps the sensor color in step: gold while the counters show,
        // red while they are hidden.
        setCountersVisible( ! isCountersVisible());
        this.iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
        break;
      }


      case _iconInfo:
      {
        ShapeGroup _iconInfo_local = this.iconInfo;
        // Clicking the counters themselves hides them, so this branch always ends with the
        // counters hidden and the sensor red.
        setCountersVisible(false);
        this.iconClickSensor.setFillColor(ColorConstants.red);
        break;
      }


      default:
      {
        return super.onShapeClick(shapeId, pointId, localX, localY);
      }

    }
    return false;
  }

  /**
   * Called on each refresh of iconInfoIn1. It resets the position to (-3, 0), replacing the (6, 0)
   * given at construction, and shows the count kept by in1.
   */
  @MireMexInternalCodegenAPI
  private void updateIn1Label(final ShapeText _iconInfoIn1_local)
  {
    _iconInfoIn1_local.setX(-3.0);
    _iconInfoIn1_local.setY(0.0);
    _iconInfoIn1_local.setText(in1.count());
  }

  /**
   * Same for the out counter: it is placed at (22, 0) instead of the constructor's (7, 0) and
   * shows out.count().
   */
  @MireMexInternalCodegenAPI
  private void updateOutLabel(final ShapeText _iconInfoOut_local)
  {
    _iconInfoOut_local.setX(22.0);
    _iconInfoOut_local.setY(0.0);
    _iconInfoOut_local.setText(out.count());
  }

  /**
   * The in2 counter is placed at (-3, 20), replacing the constructor's (6, 6), and shows
   * in2.count().
   */
  @MireMexInternalCodegenAPI
  private void updateIn2Label(final ShapeText _iconInfoIn2_local)
  {
    _iconInfoIn2_local.setX(-3.0);
    _iconInfoIn2_local.setY(20.0);
    _iconInfoIn2_local.setText(in2.count());
  }

  /**
   * Shows the counter group exactly while isCountersVisible() is true, a flag that the info button
   * and iconInfo clicks change.
   */
  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(final ShapeGroup _iconInfo_local)
  {
    _iconInfo_local.setVisible(isCountersVisible());
  }

  /**
   * Passes true to RailColors.getActivityColor when either transfer's input count is above zero,
   * and false when both are zero.
   */
  @MireMexInternalCodegenAPI
  private void updateEnteringColor(final ShapePolyLine _iconBackground_local)
  {
    _iconBackground_local.setFillColor(RailColors.getActivityColor(enterBlock1.in.count() > 0 || enterBlock2.in.count() > 0));
  }

  /**
   * The first waiting bar is shown only while at least one T1 train waits; its fill is set only in
   * that case.
   */
  @MireMexInternalCodegenAPI
  private void updateWaiting1Bar(final ShapeRectangle _iconBarUtilization1_local)
  {
    boolean _iconBarUtilization1_visible_local = waitingTrains1.size() > 0;
    _iconBarUtilization1_local.setVisible(_iconBarUtilization1_visible_local);
    if (_iconBarUtilization1_visible_local)
    {
      _iconBarUtilization1_local.setFillColor(RailColors.utilizationColor);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateWaiting2Bar(final ShapePolyLine _iconBarUtilization2_local)
  {
    boolean _iconBarUtilization2_visible_local = waitingTrains2.size() > 0;
    _iconBarUtilization2_local.setVisible(_iconBarUtilization2_visible_local);
    if (_iconBarUtilization2_visible_local)
    {
      _iconBarUtilization2_local.setFillColor(RailColors.utilizationColor);
    }
  }

  /**
   * Sets the info button fill to RailColors.infoButtonColor on each refresh; the button is created
   * with no fill.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoButtonColor(final ShapePolyLine _iconInfoButton_local)
  {
    _iconInfoButton_local.setFillColor(RailColors.infoButtonColor);
  }

  /**
   * The info-button line is created with a null color and is given white here on each refresh.
   */
  @MireMexInternalCodegenAPI
  private void updateLineColor(final ShapeLine _iconInfoButtonLine_local)
  {
    _iconInfoButtonLine_local.setColor(ColorConstants.white);
  }

  /**
   * Creates level1 at offset 0.0 with both boolean flags set, then builds levels3 with the
   * superclass levels first, then creates the shapes. getLevels returns levels3, so it returns
   * null until this has run.
   */
  private void createLevels()
  {
    level1 = new Level(this,
                       "level1",
                       SHAPE_DRAW_2D3D,
                       0.0,
                       true,
                       true);
    levels3 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
    onLevelsCreated();
  }

  /**
   * Creates every shape as a field but no groups. Shapes whose look depends on state override
   * updateDynamicProperties to call one of the update methods before the superclass update.
   * Clickable shapes override onClick to forward their own shape id to onShapeClick.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated()
  {
    roundRectangle1 = new ShapeRoundedRectangle(true,
                                                -350.0,
                                                -190.0,
                                                0.0,
                                                  null,
                                                  ColorConstants.maroon,
                                                  310.0,
                                                  30.0,
                                                  10.0,
                                                  1.0,
                                                  LINE_STYLE_SOLID);
    // The flowchart frame pieces are hidden right after construction; initCollections also hides
    // group10, which holds them.
    this.roundRectangle1.setVisible(false);
    roundRectangle = new ShapeRoundedRectangle(true,
                                               -350.0,
                                               -190.0,
                                               0.0,
                                                 ColorConstants.black,
                                                 _roundRectangle_Fill_Color,
                                                 310.0,
                                                 280.0,
                                                 10.0,
                                                 1.0,
                                                 LINE_STYLE_SOLID);
    this.roundRectangle.setVisible(false);
    text16 = new ShapeText(SHAPE_DRAW_2D,
                           true,
                           -340.0,
                           -184.0,
                           0.0,
                           0.0,
                             ColorConstants.white,
                             "Flowchart",
                             _text16_Font,
                             ALIGNMENT_LEFT);
    this.text16.setVisible(false);
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D,
                                    false,
                                    70.0,
                                    60.0,
                                    0.0,
                                    0.0,
                                      ColorConstants.gray,
                                      "Parameters",
                                      _ParametersLabel_Font,
                                      ALIGNMENT_LEFT);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,
                                   false,
                                   670.0,
                                   60.0,
                                   0.0,
                                   0.0,
                                     ColorConstants.gray,
                                     "Functions",
                                     _FunctionsLabel_Font,
                                     ALIGNMENT_LEFT);
    VariablesLabel = new ShapeText(SHAPE_DRAW_2D,
                                   false,
                                   370.0,
                                   60.0,
                                   0.0,
                                   0.0,
                                     ColorConstants.gray,
                                     "Variables",
                                     _VariablesLabel_Font,
                                     ALIGNMENT_LEFT);
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,
                                        true,
                                        249.0,
                                        -300.0,
                                        0.0,
                                          null,
                                          ColorConstants.red,
                                          5,
                                          _iconClickSensor_pointsDX_xjal(),
                                          _iconClickSensor_pointsDY_xjal(),
                                          _iconClickSensor_pointsDZ_xjal(),
                                          true,
                                          10.0,
                                          1.0,
                                          LINE_STYLE_SOLID)
    {
      public boolean onClick(final double localX, final double localY)
      {
        return TrainCouple.this.onShapeClick(_iconClickSensor,
                            0,
                            localX,
                            localY);
      }
    }

    ;
    iconInfoIn1 = new ShapeText(SHAPE_DRAW_2D,
                                true,
                                6.0,
                                0.0,
                                0.0,
                                0.0,
                                  ColorConstants.blue,
                                  "0",
                                  _iconInfoIn1_Font,
                                  ALIGNMENT_RIGHT)
    {
      // The label text is refreshed from the port count before the superclass processes dynamic
      // properties.
      public void updateDynamicProperties()
      {
        updateIn1Label(this);
        super.updateDynamicProperties();
      }
    }

    ;
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D,
                                true,
                                7.0,
                                0.0,
                                0.0,
                                0.0,
                                  ColorConstants.blue,
                                  "0",
                                  _iconInfoOut_Font,
                                  ALIGNMENT_LEFT)
    {
      public void updateDynamicProperties()
      {
        updateOutLabel(this);
        super.updateDynamicProperties();
      }
    }

    ;
    iconInfoIn2 = new ShapeText(SHAPE_DRAW_2D,
                                true,
                                6.0,
                                6.0,
                                0.0,
                                0.0,
                                  ColorConstants.blue,
                                  "0",
                                  _iconInfoIn2_Font,
                                  ALIGNMENT_RIGHT)
    {
      public void updateDynamicProperties()
      {
        updateIn2Label(this);
        super.updateDynamicProperties();
      }
    }

    ;
    // Background outline at (251, -279); its fill follows entry activity through
    // updateEnteringColor.
    iconBackground = new ShapePolyLine(SHAPE_DRAW_2D,
                                       true,
                                       251.0,
                                       -279.0,
                                       0.0,
                                         null,
                                         _iconBackground_Fill_Color,
                                         6,
                                         _iconBackground_pointsDX_xjal(),
                                         _iconBackground_pointsDY_xjal(),
                                         _iconBackground_pointsDZ_xjal(),
                                         true,
                                         10.0,
                                         1.0,
                                         LINE_STYLE_SOLID)
    {
      public void updateDynamicProperties()
      {
        updateEnteringColor(this);
        super.updateDynamicProperties();
      }
    }

    ;
    // A 13 by 10 rectangle for the first waiting bar, shown by updateWaiting1Bar while T1 trains
    // wait.
    iconBarUtilization1 = new ShapeRectangle(SHAPE_DRAW_2D,
                                             true,
                                             248.0,
                                             -301.0,
                                             0.0,
                                             0.0,
                                               null,
                                               _iconBarUtilization1_Fill_Color,
                                               13.0,
                                               10.0,
                                               10.0,
                                               1.0,
                                               LINE_STYLE_SOLID)
    {
      public void updateDynamicProperties()
      {
        updateWaiting1Bar(this);
        super.updateDynamicProperties();
      }
    }

    ;
    iconBarUtilization2 = new ShapePolyLine(SHAPE_DRAW_2D,
                                            true,
                                            251.0,
                                            -279.0,
                                            0.0,
                                              null,
                                              _iconBarUtilization2_Fill_Color,
                                              5,
                                              _iconBarUtilization2_pointsDX_xjal(),
                                              _iconBarUtilization2_pointsDY_xjal(),
                                              _iconBarUtilization2_pointsDZ_xjal(),
                                              true,
                                              10.0,
                                              1.0,
                                              LINE_STYLE_SOLID)
    {
      public void updateDynamicProperties()
      {
        updateWaiting2Bar(this);
        super.updateDynamicProperties();
      }
    }

    ;
    // The info button is both refreshed and clickable; its clicks reach onShapeClick as
    // _iconInfoButton.
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,
                                       true,
                                       261.0,
                                       -301.0,
                                       0.0,
                                         null,
                                         null,
                                         4,
                                         _iconInfoButton_pointsDX_xjal(),
                                         _iconInfoButton_pointsDY_xjal(),
                                         _iconInfoButton_pointsDZ_xjal(),
                                         true,
                                         10.0,
                                         1.0,
                                         LINE_STYLE_SOLID)
    {
      public void updateDynamicProperties()
      {
        updateInfoButtonColor(this);
        super.updateDynamicProperties();
      }


      public boolean onClick(final double localX, final double localY)
      {
        return TrainCouple.this.onShapeClick(_iconInfoButton,
                            0,
                            localX,
                            localY);
      }
    }

    ;
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,
                                       true,
                                       261.0,
                                       -301.0,
                                       0.0,
                                         null,
                                         0.0,
                                         12.0,
                                         0.0,
                                         1.0,
                                         10.0,
                                         LINE_STYLE_SOLID)
    {
      public void updateDynamicProperties()
      {
        updateLineColor(this);
        super.updateDynamicProperties();
      }
    }

    ;
    // The four maroon lines are grouped into iconMnemonic by initCollections.
    line = new ShapeLine(SHAPE_DRAW_2D,
                         true,
                         -12.0,
                         -11.0,
                         0.0,
                           ColorConstants.maroon,
                           7.0,
                           0.0,
                           0.0,
                           1.0,
                           10.0,
                           LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D,
                          true,
                          -12.0,
                          -7.0,
                          0.0,
                            ColorConstants.maroon,
                            7.0,
                            0.0,
                            0.0,
                            1.0,
                            10.0,
                            LINE_STYLE_SOLID);
    line2 = new ShapeLine(SHAPE_DRAW_2D,
                          true,
                          -10.0,
                          -12.0,
                          0.0,
                            ColorConstants.maroon,
                            0.0,
                            6.0,
                            0.0,
                            1.0,
                            10.0,
                            LINE_STYLE_SOLID);
    line3 = new ShapeLine(SHAPE_DRAW_2D,
                          true,
                          -7.0,
                          -12.0,
                          0.0,
                            ColorConstants.maroon,
                            0.0,
                            6.0,
                            0.0,
                            1.0,
                            10.0,
                            LINE_STYLE_SOLID);
  }

  /**
   * Builds the three groups from shapes made in onLevelsCreated, so it must run after that method.
   * doCreate calls it before addLevelElements, which needs group10.
   */
  @MireMexInternalCodegenAPI
  private void initCollections()
  {
    group10 = new ShapeGroup(this, SHAPE_DRAW_2D,
                             false,
                             450.0,
                             -190.0,
                             0.0,
                             0.0,
                             new Object[]{roundRectangle1,
                                          roundRectangle,
                                          text16});
    this.group10.setVisible(false);
    // Counter group at (250, -300) holding the three labels. Its visibility follows
    // isCountersVisible, and a click on it reaches onShapeClick as _iconInfo, which hides it.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D,
                              true,
                              250.0,
                              -300.0,
                              0.0,
                              0.0,
                              new Object[]{iconInfoIn1,
                                           iconInfoOut,
                                           iconInfoIn2})
    {
      public void updateDynamicProperties()
      {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }


      public boolean onClick(final double localX, final double localY)
      {
        return TrainCouple.this.onShapeClick(_iconInfo,
                            0,
                            localX,
                            localY);
      }
    }

    ;
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D,
                                  true,
                                  263.0,
                                  -283.0,
                                  0.0,
                                  0.0,
                                  new Object[]{line,
                                               line1,
                                               line2,
                                               line3});
  }

  @MireMexInternalCodegenAPI
  private void onCreated()
  {
  }

  /**
   * Event that carries one T1 train to the owner's on_Process1Event_xjal when it fires.
   */
  public static class Process1Event< T1 extends Agent, T2 extends Agent > extends DynamicEvent
  {
    public T1 train;

    public Process1Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final T1 train)
    {
      this(owner, timeIntervalInOwnerTimeUnits, false, train);
    }

    public Process1Event(final TrainCouple owner, final double timeInterval, final TimeUnits timeUnit, final T1 train)
    {
      this(owner, timeInterval, timeUnit, false, train);
    }

    /**
     * isTimePoint tells DynamicEvent whether the first number is an interval or a point in model
     * time; the two shorter constructors fix it to false.
     */
    public Process1Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final boolean isTimePoint, final T1 train)
    {
      super(owner, timeIntervalInOwnerTimeUnits, isTimePoint);
      this.train = train;
    }

    public Process1Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final TimeUnits timeUnit, final boolean isTimePoint, final T1 train)
    {
      super(owner, timeIntervalInOwnerTimeUnits, timeUnit, isTimePoint);
      this.train = train;
    }

    /**
     * Runs the superclass execution first, then casts the owner back to TrainCouple and hands it
     * the carried train.
     */
    @MireMexInternalCodegenAPI
    public void execute()
    {
      super.execute();
      ((TrainCouple)this.getAgent()).on_Process1Event_xjal(train);
    }
  }

  /**
   * Factories that bind the event to this block; scheduleEnter1Event uses the first one with a
   * delay of 0.0.
   */
  public Process1Event create_Process1Event(final double timeIntervalInOwnerTimeUnits, final T1 train)
  {
    return new Process1Event(this,
                             timeIntervalInOwnerTimeUnits,
                             train);
  }

  public Process1Event create_Process1Event(final double timeInterval, final TimeUnits timeUnit, final T1 train)
  {
    return new Process1Event(this,
                             timeInterval,
                             timeUnit,
                             train);
  }

  /**
   * Same as the factories above, but the number is a point in model time rather than an interval.
   */
  @MireMexInternalAPI
  public Process1Event create_Process1Event_absoluteTime_xjal(final double timeIntervalInOwnerTimeUnits, final T1 train)
  {
    return new Process1Event(this,
                             timeIntervalInOwnerTimeUnits,
                             true,
                             train);
  }

  /**
   * Entry handler for in1. A train with no cars, or one that is moving, is reported through
   * error(); a moving train is highlighted first. After the onEnter1 hook, the train is queued and
   * coupling is tried against the T2 queue.
   */
  @MireMexInternalCodegenAPI
  public void on_Process1Event_xjal(final T1 train)
  {
    TrainExtension trainExt = TrainExtensions.get(train);
    if (trainExt.isEmpty())
    {
      error("The train at in1 is empty! Probably it has exited the yard but was not disposed");
    }
    if (trainExt.isMoving())
    {
      trainExt.highlight(true);
      error("A moving train cannot be coupled");
    }
    onEnter1(train);
    // Appending keeps waitingTrains1 in arrival order, and coupleWaitingTrains relies on this to
    // find the newcomer with getLast.
    waitingTrains1.addLast(train);
    // Index 1 makes coupleWaitingTrains treat the last T1 entry as the newcomer.
    coupleWaitingTrains(1);
  }

  /**
   * Mirror of Process1Event for T2 trains, delivering to on_Process2Event_xjal.
   */
  public static class Process2Event< T1 extends Agent, T2 extends Agent > extends DynamicEvent
  {
    public T2 train;

    public Process2Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final T2 train)
    {
      this(owner, timeIntervalInOwnerTimeUnits, false, train);
    }

    public Process2Event(final TrainCouple owner, final double timeInterval, final TimeUnits timeUnit, final T2 train)
    {
      this(owner, timeInterval, timeUnit, false, train);
    }

    public Process2Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final boolean isTimePoint, final T2 train)
    {
      super(owner, timeIntervalInOwnerTimeUnits, isTimePoint);
      this.train = train;
    }

    public Process2Event(final TrainCouple owner, final double timeIntervalInOwnerTimeUnits, final TimeUnits timeUnit, final boolean isTimePoint, final T2 train)
    {
      super(owner, timeIntervalInOwnerTimeUnits, timeUnit, isTimePoint);
      this.train = train;
    }

    @MireMexInternalCodegenAPI
    public void execute()
    {
      super.execute();
      ((TrainCouple)this.getAgent()).on_Process2Event_xjal(train);
    }
  }

  public Process2Event create_Process2Event(final double timeIntervalInOwnerTimeUnits, final T2 train)
  {
    return new Process2Event(this,
                             timeIntervalInOwnerTimeUnits,
                             train);
  }

  public Process2Event create_Process2Event(final double timeInterval, final TimeUnits timeUnit, final T2 train)
  {
    return new Process2Event(this,
                             timeInterval,
                             timeUnit,
                             train);
  }

  @MireMexInternalAPI
  public Process2Event create_Process2Event_absoluteTime_xjal(final double timeIntervalInOwnerTimeUnits, final T2 train)
  {
    return new Process2Event(this,
                             timeIntervalInOwnerTimeUnits,
                             true,
                             train);
  }

  /**
   * Entry handler for in2. It makes the same checks in the same order as on_Process1Event_xjal,
   * but queues into waitingTrains2 and couples with index 2.
   */
  @MireMexInternalCodegenAPI
  public void on_Process2Event_xjal(final T2 train)
  {
    TrainExtension trainExt = TrainExtensions.get(train);
    if (trainExt.isEmpty())
    {
      error("The train at in2 is empty! Probably it has exited the yard but was not disposed");
    }
    if (trainExt.isMoving())
    {
      trainExt.highlight(true);
      error("A moving train cannot be coupled");
    }
    onEnter2(train);
    waitingTrains2.addLast(train);
    coupleWaitingTrains(2);
  }

  /**
   * Builds processBlock as an anonymous Delay that does no database logging and whose onExit
   * forwards to handleProcessBlockExit. Its configuration happens later, in doCreate.
   */
  protected com.miremex.libraries.processmodeling.Delay<Agent> instantiate_processBlock_xjal()
  {
    return new com.miremex.libraries.processmodeling.Delay<Agent>(getEngine(), TrainCouple.this, null)
    {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final LoggingType _call_type_xjal)
      {
        return false;
      }


      public void onExit(final Agent train)
      {
        handleProcessBlockExit(this,
                               train);
      }
    }

    ;
  }

  /**
   * Sets processBlock to MANUAL with maximumCapacity true, and sets every other option listed here
   * to the block's own default value.
   */
  private void configureProcessBlock(com.miremex.libraries.processmodeling.Delay<Agent> _processBlock_block_xjal, TableInput _ret_params_xjal)
  {
    _processBlock_block_xjal.type = Delay.MANUAL;
    _processBlock_block_xjal.capacity = _processBlock_block_xjal._capacity_DefaultValue_xjal();
    _processBlock_block_xjal.maximumCapacity = true;
    _processBlock_block_xjal.entityLocation = _processBlock_block_xjal._entityLocation_DefaultValue_xjal();
    _processBlock_block_xjal.pushProtocol = _processBlock_block_xjal._pushProtocol_DefaultValue_xjal();
    _processBlock_block_xjal.restoreEntityLocationOnExit = _processBlock_block_xjal._restoreEntityLocationOnExit_DefaultValue_xjal();
    _processBlock_block_xjal.forceStatisticsCollection = _processBlock_block_xjal._forceStatisticsCollection_DefaultValue_xjal();
  }

  /**
   * All three embedded blocks get a speed of 10 MPS.
   */
  @MireMexInternalCodegenAPI
  private void setProcessBlockSpeed(com.miremex.libraries.processmodeling.Delay<Agent> _processBlock_block_xjal, TableInput _ret_params_xjal)
  {
    _processBlock_block_xjal.setSpeed(10.0, MPS);
  }

  protected PlainTransfer<T1> instantiate_enterBlock1_xjal()
  {
    return new PlainTransfer<T1>(getEngine(), TrainCouple.this, null)
    {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final LoggingType _call_type_xjal)
      {
        return false;
      }


      // Each T1 arrival at the transfer only schedules a zero-delay event; the checks and queueing
      // run when that event fires, not inside this callback.
      public void onEnter(final T1 train)
      {
        scheduleEnter1Event(this,
                            train);
      }
    }

    ;
  }

  private void configureEnterBlock1(PlainTransfer<T1> _enterBlock1_block_xjal, TableInput _ret_params_xjal)
  {
  }

  @MireMexInternalCodegenAPI
  private void setEnterBlock1Speed(PlainTransfer<T1> _enterBlock1_block_xjal, TableInput _ret_params_xjal)
  {
    _enterBlock1_block_xjal.setSpeed(10.0, MPS);
  }

  protected PlainTransfer<T2> instantiate_enterBlock2_xjal()
  {
    return new PlainTransfer<T2>(getEngine(), TrainCouple.this, null)
    {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final LoggingType _call_type_xjal)
      {
        return false;
      }


      public void onEnter(final T2 train)
      {
        scheduleEnter2Event(this,
                            train);
      }
    }

    ;
  }

  private void configureEnterBlock2(PlainTransfer<T2> _enterBlock2_block_xjal, TableInput _ret_params_xjal)
  {
  }

  @MireMexInternalCodegenAPI
  private void setEnterBlock2Speed(PlainTransfer<T2> _enterBlock2_block_xjal, TableInput _ret_params_xjal)
  {
    _enterBlock2_block_xjal.setSpeed(10.0, MPS);
  }

  /**
   * Called for each train leaving processBlock. coupledPairs.remove returns the partner and drops
   * the entry in one step; a train with no entry gets null as its partner.
   */
  private void handleProcessBlockExit(final com.miremex.libraries.processmodeling.Delay<Agent> block, final Agent train)
  {
    T2 otherTrain = coupledPairs.remove(train);
    onExit((T1)train, otherTrain);
  }

  /**
   * A zero delay moves the handler out of the transfer's onEnter callback while keeping it at the
   * same model time.
   */
  private void scheduleEnter1Event(final PlainTransfer<T1> block, final T1 train)
  {
    // Handled by a dynamic event scheduled with zero delay

    create_Process1Event(0.0,
                         train);
  }

  private void scheduleEnter2Event(final PlainTransfer<T2> block, final T2 train)
  {
    // Handled by a dynamic event scheduled with zero delay

    create_Process2Event(0.0,
                         train);
  }

  /**
   * Tries the newcomer against each waiting train on the other side in arrival order and stops at
   * the first success. Example: T2 trains B1 and B2 wait when T1 train A arrives. tryCouple(A, B1)
   * fails and tryCouple(A, B2) succeeds, so A and B2 leave the queues and coupledPairs gets A→B2.
   * A's delay is stopped, B2 is removed from processBlock and deleted, and B1 keeps waiting. With
   * no success, the newcomer stays queued.
   */
  private void coupleWaitingTrains(int newIndex)
  {
    if (newIndex == 1)
    {
      // The caller has just appended the newcomer, so it is the last element.
      T1 newTrain = waitingTrains1.getLast();

      for (T2 previous : waitingTrains2)
      {
        if (tryCouple(newTrain, previous))
        {
          // Both removals happen inside the for-each over waitingTrains2; the return right after
          // them ends the loop before the iterator steps over the modified list.
          waitingTrains1.remove(newTrain);
          waitingTrains2.remove(previous);
          coupledPairs.put(newTrain, previous);
          // The T1 train is released from the delay before the T2 train, now without cars, is
          // taken out of processBlock and deleted.
          processBlock.stopDelay(newTrain);
          processBlock.remove(previous);

          // Dispose of the T2 half of the pair
          previous.deleteSelf();

          return;
        }
      }
    }
    else
    {
      // Same steps with the roles swapped: the waiting partner is the T1 train that is kept and
      // released, and the newcomer is the T2 train that is deleted.
      T2 newTrain = waitingTrains2.getLast();
      for (T1 previous : waitingTrains1)
      {
        if (tryCouple(previous, newTrain))
        {
          waitingTrains1.remove(previous);
          waitingTrains2.remove(newTrain);
          coupledPairs.put(previous, newTrain);
          processBlock.stopDelay(previous);
          processBlock.remove(newTrain);

          // Dispose of the T2 half of the pair
          newTrain.deleteSelf();

          return;
        }
      }
    }
  }

  /**
   * Builds a multi-line status: the full name, entry counts from both transfers' in ports, and
   * exits from processBlock.out. It then lists each waiting queue with its size and one indented
   * line per train.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getFullName());
    buf.append(": TrainCouple");

    buf.append("\nTrains entered at (1): ");
    buf.append(enterBlock1.in.count());
    buf.append("\nTrains entered at (2): ");
    buf.append(enterBlock2.in.count());

    buf.append("\nTrains exited: ");
    buf.append(processBlock.out.count());

    buf.append("\nTrains waiting at (1): ");
    buf.append(waitingTrains1.size());
    buf.append("\n");
    for (T1 tr : waitingTrains1)
    {
      buf.append("  ");
      buf.append(tr);
      buf.append("\n");
    }

    buf.append("Trains waiting at (2): ");
    buf.append(waitingTrains2.size());
    buf.append("\n");
    for (T2 tr : waitingTrains2)
    {
      buf.append("  ");
      buf.append(tr);
      buf.append("\n");
    }

    return buf.toString();
  }

  @MireMexInternalCodegenAPI
  private void getRootBlock()
  {
  }

  /**
   * Tries up to four end-to-end contacts in a fixed order and acts on the first coupleIfNear call
   * that returns true. The order is: main's first car against new's first, then against new's
   * last, then main's last car against new's first, then against new's last. On success, the cars
   * of train2 are moved into train1 one at a time until train2 is empty. A result of false means
   * no car was moved.
   */
  private boolean tryCouple(T1 train1, T2 train2)
  {
    TrainExtension main = TrainExtensions.get(train1);
    TrainExtension newTrain = TrainExtensions.get(train2);

    Agent mainFirst = main.getFirst();
    Agent mainLast = main.getLast();

    Agent newFirst = newTrain.getFirst();
    Agent newLast = newTrain.getLast();

    RailCarExtension coupling = RailCarExtensions.get(mainFirst);
    RailCarExtension coupling2 = RailCarExtensions.get(mainLast);

    RailCarExtension coupling3 = RailCarExtensions.get(newFirst);
    RailCarExtension coupling4 = RailCarExtensions.get(newLast);

    // Front to front: cars are taken from train2's front, so front insertion reverses them.
    // Example: main M and new train A,B,C with M touching A gives A,M, then B,A,M, then C,B,A,M,
    // which keeps A next to M.
    if (coupling.coupleIfNear(newFirst))
    {
      boolean addFront = true;

      // With a single car, first and last are the same car. So isCoupledInFrontOfOnlyCar, not the
      // branch that matched, decides which end of main receives the cars.
      if (mainFirst == mainLast)
      {
        addFront = isCoupledInFrontOfOnlyCar(train1);
      }

      while ( ! newTrain.isEmpty())
      {
        Agent last = newTrain.removeFrontCar();
        if (addFront)
        {
          main.addCarFront(last);
        }
        else
        {
          main.addCarBack(last);
        }
      }

      return true;
    }
    else if (coupling.coupleIfNear(newLast))
    {
      // Front to new's last car: cars come off train2's back as C, then B, then A, and front
      // insertion gives A,B,C,M, again keeping the touching car C next to M.
      boolean addFront = true;

      if (mainFirst == mainLast)
      {
        addFront = isCoupledInFrontOfOnlyCar(train1);
      }

      while ( ! newTrain.isEmpty())
      {
        Agent last = newTrain.removeBackCar();
        if (addFront)
        {
          main.addCarFront(last);
        }
        else
        {
          main.addCarBack(last);
        }
      }

      return true;
    }
    else if (coupling2.coupleIfNear(newFirst))
    {
      // Back to front: taking A, B and C from the front and appending them gives M,A,B,C, with A
      // touching M. This branch has no single-car test.
      while ( ! newTrain.isEmpty())
      {
        Agent last = newTrain.removeFrontCar();
        main.addCarBack(last);
      }

      return true;
    }
    else if (coupling2.coupleIfNear(newLast))
    {
      // Back to back: removing cars from train2's back gives M,C,B,A, so C, the touching car, is
      // next to M.
      while ( ! newTrain.isEmpty())
      {
        Agent last = newTrain.removeBackCar();
        main.addCarBack(last);
      }

      return true;
    }

    // No end of train2 coupled with either end of train1.
    return false;
  }

  /**
   * For a one-car train, tells whether the coupling just made is on the train's front side. The
   * car's forward coupling is read after coupleIfNear has returned true, and its meaning flips
   * when the car faces opposite to the train.
   */
  private boolean isCoupledInFrontOfOnlyCar(Agent train)
  {
    TrainExtension trainExt = TrainExtensions.get(train);

    // Guard: with more than one car, first and last already separate the two ends, so this test is
    // meant only for single cars.
    if (trainExt.size() > 1)
    {
      error("INTERNAL ERROR: coupledInFrontOfOnlyCar() called for a train with more than 1 car");
    }

    Agent car = trainExt.getFirst();

    RailCarExtension carExt = RailCarExtensions.get(car);

    boolean carFacesForwards = (trainExt.getOrientation(true) == carExt.getOrientation(true));
    boolean carCoupledForward = carExt.getCoupledCar(true) != null;

    // True when the two flags agree. That is either a car aligned with the train and coupled
    // forward, or a reversed car with nothing coupled forward, whose coupling is on its rear, the
    // train's front. An aligned car not coupled forward, or a reversed car coupled forward, gives
    // false, and the cars go to the back.
    return (carFacesForwards && carCoupledForward) || ( ! carFacesForwards && ! carCoupledForward);
  }

  /**
   * Current model time, as given by time().
   */
  private double currentModelTime()
  {
    return time();
  }

  /**
   * Build order matters. initCollections makes the groups before addLevelElements uses group10,
   * and level1 is initialized before the presentation receives it. The icon then gets its shapes.
   * Only after that are the embedded blocks configured, created, mapped to the outer ports and
   * connected.
   */
  public void doCreate()
  {
    super.doCreate();

    resetState();
    getRootBlock();

    // Looks up the root agent's custom object under the key UsdCollections, passing a supplier of
    // an empty LinkedHashMap, and holds the result in a local.
    Map<Object, Object> usdCollections = ( getRootAgent().ext(ExtRootModelAgent.class) ).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

    initCollections();
    addLevelElements();
    level1.initialize();
    presentation.initialize_xjal(false,
                                 false,
                                 new Object[]{level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

    resetState();
    icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.rail.TrainCouple.icon",
                                                                                                                 "modelElementDescriptors"),
                         true,
                         true,
                         new Object[]{iconClickSensor,
                                      iconInfo,
                                      iconBackground,
                                      iconBarUtilization1,
                                      iconBarUtilization2,
                                      iconInfoButton,
                                      iconInfoButtonLine,
                                      iconMnemonic});
    // Offsets the icon by (240, -300), close to where the icon shapes were placed; for example,
    // the sensor sits at (249, -300).
    icon.setIconOffsets(240.0, -300.0);
    ;
    // Each block is configured and given its speed before createAsEmbedded, so it is created with
    // those settings.
    configureProcessBlock(processBlock, null);
    setProcessBlockSpeed(processBlock, null);
    processBlock.createAsEmbedded();
    configureEnterBlock1(enterBlock1, null);
    setEnterBlock1Speed(enterBlock1, null);
    enterBlock1.createAsEmbedded();
    configureEnterBlock2(enterBlock2, null);
    setEnterBlock2Speed(enterBlock2, null);
    enterBlock2.createAsEmbedded();
    // Outer ports are mapped to inner ones: trains given to in1 or in2 go into the transfers, and
    // trains leaving processBlock leave through out.
    out.map(processBlock.out);
    in1.map(enterBlock1.in);
    in2.map(enterBlock2.in);
    // Both transfers feed the one processBlock, which therefore holds trains from both inputs.
    enterBlock1.out.connect((InPort) processBlock.in);
    enterBlock2.out.connect((InPort) processBlock.in);
    ;

    setupInitialConditions_xjal(TrainCouple.class);

    onCreated();
  }

  /**
   * Sets the given speed on a spatial-metrics extension that also has a space type, but only when
   * the spatial-metrics extension already on this agent lacks a space type.
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(final AgentExtension _ext_xjal)
  {
    if (_ext_xjal instanceof ExtAgentWithSpatialMetrics && _ext_xjal instanceof ExtWithSpaceType && ! (tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
    {
      ( (ExtAgentWithSpatialMetrics)_ext_xjal).setSpeed(0.016666666666666666, MPS);
    }
  }

  /**
   * Starts the embedded blocks after the superclass, in the same order they were created.
   */
  public void doStart()
  {
    super.doStart();

    processBlock.startAsEmbedded();
    enterBlock1.startAsEmbedded();
    enterBlock2.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    super.setupPlainVariables_xjal();

    getRootBlock();
  }

  @MireMexInternalCodegenAPI
  private void resetState()
  {
  }

  /**
   * Appends the three blocks to the superclass list, or to a new LinkedList when the superclass
   * returns null.
   */
  public List<Object> getEmbeddedObjects()
  {
    List r_xjal = super.getEmbeddedObjects();
    if (r_xjal == null)
    {
      r_xjal = new LinkedList<Object>();
    }
    r_xjal.add(processBlock);
    r_xjal.add(enterBlock1);
    r_xjal.add(enterBlock2);
    return r_xjal;
  }

  public AgentList< ? extends TrainCouple> getPopulation()
  {
    return (AgentList< ? extends TrainCouple>)super.getPopulation();
  }

  public List< ? extends TrainCouple> agentsInRange(final double range)
  {
    return (List< ? extends TrainCouple>)super.agentsInRange(range);
  }

  /**
   * Returns the array built in createLevels, with the superclass levels first and level1 last.
   */
  public Level[] getLevels()
  {
    return levels3;
  }

  /**
   * Keeps both entry events out of database logging; other originators follow the superclass.
   */
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(final EventOriginator _eventOriginator_xjal)
  {
    if (_eventOriginator_xjal instanceof Process1Event)
    {
      return false;
    }
    if (_eventOriginator_xjal instanceof Process2Event)
    {
      return false;
    }
    return super.isLoggingToDB(_eventOriginator_xjal);
  }

  /**
   * Tears down the mapped ports before the embedded blocks, and the superclass last.
   */
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    in2.onDestroy();
    out.onDestroy();
    in1.onDestroy();
    processBlock.onDestroy();
    enterBlock1.onDestroy();
    enterBlock2.onDestroy();
    super.onDestroy();
  }

  /**
   * The superclass finishes first, then each embedded block in creation order.
   */
  public void doFinish()
  {
    super.doFinish();
    processBlock.doFinish();
    enterBlock1.doFinish();
    enterBlock2.doFinish();
  }
}
