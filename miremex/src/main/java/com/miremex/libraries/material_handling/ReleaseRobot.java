/*
 * Releases the robot an agent has seized as the agent passes through, with one embedded
 * PlainTransfer block doing the passing and this class drawing the block's flowchart icon. The
 * outer in and out ports are mapped onto the embedded block's ports. The block's onEnter callback
 * runs releaseFromRobot, which finds the controller held by the agent and, depending on
 * afterOperation, releases the robot in place, sends it home, or sends it to a location that
 * createPostprocessLocation builds from the destination parameter methods. Set-up runs in order:
 * initStructure2 builds the block, level and shapes, doCreate groups the shapes and maps the
 * ports, and doStart starts the block.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.PlainTransfer;

import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type flowing through. The block keeps no per-agent state; a release needs only
 * the parameter methods and the controller found on the agent.
 */
public class ReleaseRobot<T extends Agent> extends MHLBlock_xjal {

  /**
   * Created by instantiate_releaseRobot_xjal in initStructure2. Its in and out are what this
   * block's in and out ports map to, and each agent entering it triggers releaseFromRobot.
   */
  public PlainTransfer<T> releaseRobot;

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  /**
   * Built once per class by createElementDescriptors and returned to every instance by
   * getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors28
        = createElementDescriptors(ReleaseRobot.class);

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors28;
  }

  /** static root scale */
  @MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final Scale scale = new Scale(10.0);

  @Override
  public Scale getScale(){
    return scale;
  }

  @Override
  public String getNameOf(Agent element){
    if( element == releaseRobot ) return "releaseRobot";
    return super.getNameOf(element);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent embeddedAgent){
    return super.getAnimationSettingsOf(embeddedAgent);
  }

  @Override
  public String getNameOf(AgentList<?> population){
    return super.getNameOf(population);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population){
    return super.getAnimationSettingsOf(population);
  }

  @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Aliases of the ProcessByRobot enum constants, so the parameter methods below and any subclass
   * can name them unqualified. The switches in releaseFromRobot and createPostprocessLocation use
   * the enum cases themselves.
   */
  public static ProcessByRobot.DestinationType DEST_ATTRACTOR = ProcessByRobot.DestinationType.DEST_ATTRACTOR;
  public static ProcessByRobot.DestinationType DEST_NODE = ProcessByRobot.DestinationType.DEST_NODE;
  public static ProcessByRobot.DestinationType DEST_CONVEYOR = ProcessByRobot.DestinationType.DEST_CONVEYOR;
  public static ProcessByRobot.DestinationType DEST_POSITION_ON_CONVEYOR = ProcessByRobot.DestinationType.DEST_POSITION_ON_CONVEYOR;
  public static ProcessByRobot.DestinationType DEST_XYZ = ProcessByRobot.DestinationType.DEST_XYZ;
  public static ProcessByRobot.DestinationType DEST_AGENT = ProcessByRobot.DestinationType.DEST_AGENT;
  public static ProcessByRobot.ActionAfterOperation AFTER_OPERATION_STAY = ProcessByRobot.ActionAfterOperation.AFTER_OPERATION_STAY;
  public static ProcessByRobot.ActionAfterOperation AFTER_OPERATION_MOVE_TO_INITIAL_POSITION = ProcessByRobot.ActionAfterOperation.AFTER_OPERATION_MOVE_TO_INITIAL_POSITION;
  public static ProcessByRobot.ActionAfterOperation AFTER_OPERATION_MOVE_TO_TARGET = ProcessByRobot.ActionAfterOperation.AFTER_OPERATION_MOVE_TO_TARGET;

  protected PlainTransfer<T> instantiate_releaseRobot_xjal() {
    // The third constructor argument is null. The onEnter override sends each arriving agent to
    // releaseFromRobot together with this block.
    return new PlainTransfer<T>(getEngine(), this, null) {

      @Override
      public void onEnter(T agent) {
        releaseFromRobot(this, agent);
      }
    };
  }

  private void onTableInput(PlainTransfer<T> block, TableInput input) {
  }

  @MireMexInternalCodegenAPI
  private void onTableInputRelease(PlainTransfer<T> block, TableInput input) {
  }

  /**
   * Picks what the robot does after release. With the default STAY, createPostprocessLocation is
   * never reached, so the destination defaults below (DEST_NODE with a null node) are read only
   * when an override returns AFTER_OPERATION_MOVE_TO_TARGET.
   */
  public ProcessByRobot.ActionAfterOperation afterOperation(T agent) {
    return AFTER_OPERATION_STAY;
  }


  public ProcessByRobot.DestinationType destinationType() {
    return DEST_NODE;
  }


  public Attractor destinationAttractor() {
    return null;
  }


  public Node destinationNode() {
    return null;
  }


  public ConveyorPath destinationConveyor() {
    return null;
  }


  /**
   * When false, conveyorOffsetLocation measures destinationConveyorOffset back from the conveyor's
   * end instead of forward from its start.
   */
  public boolean destinationConveyorOffsetFromBeginning() {
    return true;
  }


  /**
   * The value is in meters, as getUnitsOf_destinationConveyorOffset reports; the overload below
   * converts it to other units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double destinationConveyorOffset() {
    return 0.0;
  }

  /**
   * Converts the meter value to the requested units; for example, an offset of 2.5 m asked for in
   * centimeters gives 250.
   */
  public final double destinationConveyorOffset(LengthUnits __units) {
    return METER.convertTo(destinationConveyorOffset(), __units);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
    return METER;
  }
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_destinationConveyorOffset() {
    return METER;
  }

  /**
   * Read only for DEST_POSITION_ON_CONVEYOR, where it supplies both the conveyor and the offset.
   */
  public PositionOnConveyor destinationPositionOnConveyor() {
    return null;
  }


  /**
   * Coordinates read only for DEST_XYZ. xyzLocation places them in the space of the robot's
   * markup.
   */
  public double destinationX() {
    return 0.0;
  }


  public double destinationY() {
    return 0.0;
  }


  public double destinationZ() {
    return 0.0;
  }


  /**
   * Read only for DEST_AGENT; a null result leads to the not-specified error in agentLocation.
   */
  public Agent destinationAgent() {
    return null;
  }

  /**
   * Passed only to releaseToLocation, so it matters only when the action is
   * AFTER_OPERATION_MOVE_TO_TARGET.
   */
  public RobotApproachType approachType() {
    return ROBOT_APPROACH_NEAREST_SIDE;
  }

  /**
   * The value is in minutes. releaseFromRobot reads it as postprocessTime(SECOND), so the default
   * of 1 reaches the controller as 60 seconds.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
  public double postprocessTime() {
    return 1;
  }

  public final double postprocessTime(TimeUnits __units) {
    return MINUTE.convertTo(postprocessTime(), __units);
  }

  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsForCodeOf_postprocessTime() {
    return MINUTE;
  }
  @MireMexInternalCodegenAPI
  public TimeUnits getUnitsOf_postprocessTime() {
    return MINUTE;
  }

  /**
   * The value is in meters. It reaches releaseToHome and releaseToLocation as safeHeight(METER),
   * so the default of 1 stays 1.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double safeHeight() {
    return 1;
  }

  public final double safeHeight(LengthUnits __units) {
    return METER.convertTo(safeHeight(), __units);
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_safeHeight() {
    return METER;
  }
  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_safeHeight() {
    return METER;
  }

  /**
   * Hook run first in releaseFromRobot, before the controller is looked up; empty by default.
   */
  public void onEnter(T agent) {
  }

  /**
   * Runs once for each agent entering the embedded block. If the agent holds no controller, a
   * warning is issued and no release call or onRelease follows, but onExit still runs. Otherwise
   * afterOperation picks one of three controller calls, and then onRelease receives the agent and
   * the controller's markup.
   */
  private void releaseFromRobot(PlainTransfer<T> block, T agent) {
    onEnter(agent);

    RobotController_xjal controller = RobotUtils.ext(agent).getController();
    if (controller == null) {
      warning(Messages.WarningMessage.AGENT_HAS_NO_SEIZED_ROBOT_TO_RELEASE.getText(), agent, getName());
    }
    else {
      ProcessByRobot.ActionAfterOperation ap = afterOperation(agent);
      // The time is converted to seconds and the safe height to meters before they reach the
      // controller. A value with no case here falls to default, which makes no controller call,
      // yet onRelease below still runs.
      switch (ap) {
      case AFTER_OPERATION_STAY:
        controller.releaseRobot(agent);
        break;

      case AFTER_OPERATION_MOVE_TO_INITIAL_POSITION:
        controller.releaseToHome(agent, postprocessTime(SECOND), safeHeight(METER));
        break;

      case AFTER_OPERATION_MOVE_TO_TARGET:
        // The target location is built only on this branch, so the destination parameters are
        // evaluated at release time, once per agent.
        controller.releaseToLocation(agent, postprocessTime(SECOND), createPostprocessLocation(controller), approachType(), safeHeight(METER));
        break;

      default:
        break;
      }
      // Gets the Robot the controller holds as its markup, after the release call above has been
      // made.
      onRelease(agent, controller.markup);
    }

    // Runs whether or not a controller was found.
    onExit(agent);
  }

  /**
   * Hook called after a successful controller lookup and release call, with the robot that was
   * released; empty by default.
   */
  public void onRelease(T agent, Robot robot) {
  }

  /**
   * Maps destinationType to one location builder. Each builder reads only the parameters of its
   * own type; for example, destinationNode is never called for DEST_XYZ. A type that matches no
   * case reaches the unsupported error at the end.
   */
  private ILocation createPostprocessLocation(RobotController_xjal controller) {
    ProcessByRobot.DestinationType type = destinationType();
    if (type == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("postprocess type"));
    }

    switch (type) {
    case DEST_ATTRACTOR:
      return attractorLocation();
    case DEST_NODE:
      return nodeLocation(controller);
    case DEST_CONVEYOR:
      return conveyorOffsetLocation();
    case DEST_POSITION_ON_CONVEYOR:
      return positionOnConveyorLocation();
    case DEST_XYZ:
      return xyzLocation(controller);
    case DEST_AGENT:
      return agentLocation(destinationAgent());
    }

    throw error(Messages.ErrorMessage.UNSUPPORTED.format("postprocess type"));
  }

  /**
   * Wraps the attractor given by destinationAttractor; a null attractor reports the not-specified
   * error.
   */
  private LocationAttractor attractorLocation() {
    Attractor attractor = destinationAttractor();
    if (attractor == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
    }
    return new LocationAttractor(attractor);
  }

  /**
   * Resolves the node's point through RobotUtils.resolveNodePoint for this controller, and the
   * location keeps both the node and the point.
   */
  private LocationNode nodeLocation(RobotController_xjal controller) {
    Node node = destinationNode();
    if (node == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
    }
    Point point = RobotUtils.resolveNodePoint(node, controller, null);
    return new LocationNode(node, point);
  }

  /**
   * Builds the point from destinationX, Y and Z as given, with no unit conversion, in the space of
   * the controller's Robot markup. With the defaults the point is (0, 0, 0).
   */
  private LocationXYZ xyzLocation(RobotController_xjal controller) {
    double x = destinationX();
    double y = destinationY();
    double z = destinationZ();
    Point point = new Point(x, y, z);
    return new LocationXYZ(controller.markup.getSpace(), point);
  }

  /**
   * The offset is read in meters and must not be negative. When
   * destinationConveyorOffsetFromBeginning is false, it is flipped to count from the start: on a
   * 20 m conveyor an offset of 5 becomes 20 - 5 = 15.
   */
  private LocationConveyorOffset conveyorOffsetLocation() {
    ConveyorPath conveyor = destinationConveyor();
    if (conveyor == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
    }

    double offset = destinationConveyorOffset(METER);
    if (offset < 0) {
      error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
    }

    // The length is taken in meters to match the offset.
    if (!destinationConveyorOffsetFromBeginning())
      offset = conveyor.length(METER) - offset;

    return new LocationConveyorOffset(conveyor, offset);
  }

  /**
   * Takes both the conveyor and the offset from the PositionOnConveyor, so the from-beginning flag
   * and the sign check do not apply here.
   */
  private LocationConveyorOffset positionOnConveyorLocation() {
    PositionOnConveyor pos = destinationPositionOnConveyor();
    if (pos == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
    }

    double offset = pos.getOffset(METER);
    return new LocationConveyorOffset(pos.getConveyor(), offset);
  }

  /**
   * Last step of releaseFromRobot, run for every agent; empty by default.
   */
  public void onExit(T agent) {
  }

  /**
   * For example, with 3 agents counted at in and 2 at out, this prints the full name followed by
   * ": ReleaseRobot", then an "In: 3" line and an "Out: 2" line.
   */
  @Override
  public String toString() {
    return getFullName() + ": ReleaseRobot\n"
          + "  In:                   " + in.count() + "\n"
          + "  Out:                  " + out.count() + "\n"
          ;
  }

  /**
   * Wraps the destination agent; a null agent reports the not-specified error.
   */
  private ILocation agentLocation(Agent agent) {
    if (agent == null) {
      error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAgent"));
    }
    return new LocationAgent(agent);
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
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * Font for both counter texts; the in-counter reuses this same instance.
   */
  @MireMexInternalCodegenAPI protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
  @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;


  /**
   * Outer ports. doCreate maps them onto releaseRobot.in and releaseRobot.out, and onDestroy tears
   * them down.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  public FlowchartMappedPort out = new FlowchartMappedPort(this);



  /**
   * Shape ids that each clickable shape's onClick passes to onShapeClick. Only _iconInfoButton,
   * _iconInfo, _rectangle and _iconInfoButton1 have cases there. _SHAPE_NEXT_ID_xjal is one past
   * the highest id used here, 19.
   */
  @MireMexInternalCodegenAPI protected static final int _iconInfoButton = 2;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 3;
  @MireMexInternalCodegenAPI protected static final int _iconInfoOut = 4;
  @MireMexInternalCodegenAPI protected static final int _iconInfoIn = 5;
  @MireMexInternalCodegenAPI protected static final int _iconInfo = 6;
  @MireMexInternalCodegenAPI protected static final int _rectangle = 7;
  @MireMexInternalCodegenAPI protected static final int _iconBarActive = 8;
  @MireMexInternalCodegenAPI protected static final int _rectangle28 = 9;
  @MireMexInternalCodegenAPI protected static final int _oval65 = 10;
  @MireMexInternalCodegenAPI protected static final int _polyline2 = 11;
  @MireMexInternalCodegenAPI protected static final int _polyline39 = 12;
  @MireMexInternalCodegenAPI protected static final int _line78 = 13;
  @MireMexInternalCodegenAPI protected static final int _rectangle29 = 14;
  @MireMexInternalCodegenAPI protected static final int _line80 = 15;
  @MireMexInternalCodegenAPI protected static final int _polyline40 = 16;
  @MireMexInternalCodegenAPI protected static final int _iconMnemonic = 17;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButton1 = 18;
  @MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine1 = 19;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 20;


  /**
   * A polyline's vertices come from three parallel arrays for DX, DY and DZ, one entry per vertex;
   * here the vertices are (0,0), (10,10) and (10,0), all at z = 0. Each call returns a new array.
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          10.0,
          //pointer 2
          10.0
      };
  };
  protected ShapePolyLine iconInfoButton;
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          10.0,
          //pointer 2
          0.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          0.0,
          //pointer 2
          0.0
      };
  };
  protected ShapeLine iconInfoButtonLine;

  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;

  protected ShapeRectangle rectangle;

  protected ShapeRectangle iconBarActive;
  protected ShapeRectangle rectangle28;
  protected ShapeOval oval65;
  /**
   * The vertices of polyline2 are (0,0), (-5,-6) and (5,-6).
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDX_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          -5.0,
          //pointer 2
          5.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDY_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          -6.0,
          //pointer 2
          -6.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDZ_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          0.0,
          //pointer 2
          0.0
      };
  };
  protected ShapePolyLine polyline2;
  /**
   * The vertices of polyline39 are (0,0), (2,1) and (2,6).
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline39_pointsDX_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          2.0,
          //pointer 2
          2.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline39_pointsDY_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          1.0,
          //pointer 2
          6.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline39_pointsDZ_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          0.0,
          //pointer 2
          0.0
      };
  };
  protected ShapePolyLine polyline39;
  protected ShapeLine line78;
  protected ShapeRectangle rectangle29;
  protected ShapeLine line80;
  /**
   * Mirror of polyline39 in x: (0,0), (-2,1) and (-2,6).
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline40_pointsDX_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          -2.0,
          //pointer 2
          -2.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline40_pointsDY_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          1.0,
          //pointer 2
          6.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _polyline40_pointsDZ_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          0.0,
          //pointer 2
          0.0
      };
  };
  protected ShapePolyLine polyline40;
  protected ShapeGroup iconMnemonic;
  /**
   * Same vertices as iconInfoButton: (0,0), (10,10) and (10,0).
   */
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton1_pointsDX_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          10.0,
          //pointer 2
          10.0
      };
  };
  protected ShapePolyLine iconInfoButton1;
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton1_pointsDY_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          10.0,
          //pointer 2
          0.0
      };
  };
  @MireMexInternalCodegenAPI protected static final double[] _iconInfoButton1_pointsDZ_xjal() {
      return new double[]{
          //pointer 0
          0.0,
          //pointer 1
          0.0,
          //pointer 2
          0.0
      };
  };
  protected ShapeLine iconInfoButtonLine1;

  /**
   * The block's single presentation level, created in createLevels6 and initialized in doCreate.
   */
  protected Level level;

  /**
   * The superclass levels followed by level, built in createLevels6.
   */
  private Level[] levels25;

  @Override
  public Level[] getLevels() { return levels25; }

  /**
   * Adds an empty element array, so this class puts no markup elements on the level.
   */
  @MireMexInternalCodegenAPI
  private void initStructure() {
    level.addAll(new LevelElement[0]);
  }

  /**
   * Dispatches clicks by shape id. Either info button toggles counter visibility and clicking the
   * counters group hides them; these three cases return false. The rectangle case returns true
   * with no other action, and any other id goes to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int mouseButton, double x, double y) {
    switch(shapeId){
      case _iconInfoButton: {
        ShapePolyLine sh = iconInfoButton;
        if (isCountersVisible()) {
          setCountersVisible(false);
        } else {
          setCountersVisible(true);
        }
        return false;
      }
      case _iconInfo: {
        ShapeGroup sh = iconInfo;
        setCountersVisible(false);
        return false;
      }
      case _rectangle: {
        ShapeRectangle sh = rectangle;
        return true;
      }
      case _iconInfoButton1: {
        ShapePolyLine sh = iconInfoButton1;
        if (isCountersVisible()) {
          setCountersVisible(false);
        } else {
          setCountersVisible(true);
        }
        return false;
      }
    }
    return super.onShapeClick(shapeId, mouseButton, x, y);
  }


  /**
   * The update methods below are each called from a shape's updateDynamicProperties, before the
   * superclass update.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoButtonColor(ShapePolyLine shape) {
    shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }


  @MireMexInternalCodegenAPI
  private void updateInfoButtonLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }


  /**
   * Moves the out counter to x = 41 on every refresh, in place of the 30 set at construction, and
   * shows out.count().
   */
  @MireMexInternalCodegenAPI
  private void updateOutCountText(ShapeText shape) {
    shape.setX(41.0);
    shape.setY(0.0);
    shape.setText(out.count());
  }


  /**
   * Moves the in counter to x = -1 on every refresh, in place of the 10 set at construction, and
   * shows in.count().
   */
  @MireMexInternalCodegenAPI
  private void updateInCountText(ShapeText shape) {
    shape.setX(-1.0);
    shape.setY(0.0);
    shape.setText(in.count());
  }


  /**
   * Ties the counters group's visibility to the flag that onShapeClick toggles.
   */
  @MireMexInternalCodegenAPI
  private void updateCountersVisibility(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());
  }


  /**
   * The fill depends only on whether in.count() is above zero.
   */
  @MireMexInternalCodegenAPI
  private void updateRectangleFill(ShapeRectangle shape) {
    shape.setFillColor(ConveyPresentationUtils.fillColor(in.count() > 0));
  }


  /**
   * The width comes from ConveyPresentationUtils.activeBarWidth for this block with 40.0, which
   * equals the width of rectangle.
   */
  @MireMexInternalCodegenAPI
  private void updateBarActive(ShapeRectangle shape) {
    shape.setWidth(ConveyPresentationUtils.activeBarWidth(this, false, 40.0 ));
    shape.setFillColor(ConveyPresentationUtils.activeBarColor);
  }


  @MireMexInternalCodegenAPI
  private void updateInfoButton1Color(ShapePolyLine shape) {
    shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
  }


  @MireMexInternalCodegenAPI
  private void updateInfoButtonLine1Color(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }

  /**
   * Creates every leaf shape. It is called from createLevels6, so the shapes exist before
   * resetPlainVariables in doCreate groups them. Shapes with changing looks are anonymous
   * subclasses whose updateDynamicProperties calls the matching update method first, and clickable
   * ones forward their own id to onShapeClick.
   */
  @MireMexInternalCodegenAPI
  private void onStructureReady() {
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonColor(this);
        super.updateDynamicProperties();
      }

      @Override
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return ReleaseRobot.this.onShapeClick(ReleaseRobot.this._iconInfoButton, 0, x, y);
      }

    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonLineColor(this);
        super.updateDynamicProperties();
      }

    };
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        updateOutCountText(this);
        super.updateDynamicProperties();
      }

    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        updateInCountText(this);
        super.updateDynamicProperties();
      }

    };
    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateRectangleFill(this);
        super.updateDynamicProperties();
      }

      @Override
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return ReleaseRobot.this.onShapeClick(ReleaseRobot.this._rectangle, 0, x, y);
      }

    };
    iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0, -15.0, 0.0, 0.0, null, ColorConstants.purple, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateBarActive(this);
        super.updateDynamicProperties();
      }

    };
    rectangle28 = new ShapeRectangle(SHAPE_DRAW_2D, true, -7.0, -3.3000000000000114, 0.0, 0.0, null, ColorConstants.white, 4.0, 3.0, 10.0, 1.0, LINE_STYLE_SOLID);
    oval65 = new ShapeOval(SHAPE_DRAW_2D, true, -5.0, 10.0, 0.0, 0.0, null, ColorConstants.white, 1.969, 1.969, 10.0, 1.0, LINE_STYLE_SOLID);
    polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 10.0, 5.0, 0.0, null, ColorConstants.white, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID);
    polyline39 = new ShapePolyLine(SHAPE_DRAW_2D, true, -2.0570000000000164, -1.1569999999999823, 0.0, ColorConstants.white, null, 3, _polyline39_pointsDX_xjal(), _polyline39_pointsDY_xjal(), _polyline39_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    line78 = new ShapeLine(SHAPE_DRAW_2D, true, -5.0, -8.300000000000011, 0.0, ColorConstants.white, 0.0, 4.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
    rectangle29 = new ShapeRectangle(SHAPE_DRAW_2D, true, -7.0, -12.300000000000011, 0.0, 0.0, null, ColorConstants.white, 4.0, 3.0, 10.0, 1.0, LINE_STYLE_SOLID);
    line80 = new ShapeLine(SHAPE_DRAW_2D, true, -16.0, -11.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
    polyline40 = new ShapePolyLine(SHAPE_DRAW_2D, true, -8.057000000000016, -1.1569999999999823, 0.0, ColorConstants.white, null, 3, _polyline40_pointsDX_xjal(), _polyline40_pointsDY_xjal(), _polyline40_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    iconInfoButton1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, null, ColorConstants.purple, 3, _iconInfoButton1_pointsDX_xjal(), _iconInfoButton1_pointsDY_xjal(), _iconInfoButton1_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButton1Color(this);
        super.updateDynamicProperties();
      }

      @Override
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return ReleaseRobot.this.onShapeClick(ReleaseRobot.this._iconInfoButton1, 0, x, y);
      }

    };
    iconInfoButtonLine1 = new ShapeLine(SHAPE_DRAW_2D, true, 300.0, -315.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonLine1Color(this);
        super.updateDynamicProperties();
      }

    };
  }

  /**
   * Builds two groups from shapes created in onStructureReady: iconInfo holds the two counter
   * texts and iconMnemonic holds the ten drawing shapes. It must run after those shapes exist, or
   * the groups would get null members.
   */
  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 270.0, -300.0, 0.0, 0.0,
        iconInfoOut, iconInfoIn) {
      @Override
      public void updateDynamicProperties() {
        updateCountersVisibility(this);
        super.updateDynamicProperties();
      }

      @Override
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return ReleaseRobot.this.onShapeClick(ReleaseRobot.this._iconInfo, 0, x, y);
      }

    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 290.0, -300.0, 0.0, 0.0,
        rectangle, iconBarActive, rectangle28, oval65, polyline2, polyline39, line78, rectangle29, line80, polyline40);
  }

  @MireMexInternalCodegenAPI
  private void getTopBlock() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Ports are matched by identity; any other port goes to the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if (port == in) return "in";
    if (port == out) return "out";
    return super.getNameOf(port);
  }

  /**
   * Builds the embedded block, level and shapes at once. The no-argument constructor below does
   * none of this and leaves it to instantiateBaseStructure_xjal.
   */
  public ReleaseRobot(Engine engine, Agent parent, AgentList<? extends ReleaseRobot> owner) {
    super(engine, parent, owner);
    initStructure2();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Re-runs the owner-dependent set-up, which is empty here, whenever the owner changes.
    initOwnerDependent();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure2();
  }

  /**
   * The block is created first, then the level, whose creation also builds the shapes through
   * onStructureReady.
   */
  @MireMexInternalCodegenAPI
  private void initStructure2() {
    releaseRobot = instantiate_releaseRobot_xjal();
    createLevels6();
    initOwnerDependent();
  }

  @MireMexInternalCodegenAPI
  private void initOwnerDependent() {
  }

  public ReleaseRobot() {
    super();
  }

  @MireMexInternalCodegenAPI
  private void beforeCreate() {
  }


  /**
   * The steps run in order: the groups are built from shapes that already exist, the level is
   * filled and initialized before presentation uses it, the icon is initialized with the top-level
   * shapes, and only then is the embedded block created and the outer ports mapped to its ports.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    beforeCreate();
    setupPlainVariablesHook();
    Map<String, Object> usdCollections = null;
    ExtRootModelAgent rootExt = getRootAgent().ext(ExtRootModelAgent.class);
    // Gets the root agent's custom object stored under "UsdCollections", passing a lambda that
    // supplies an empty LinkedHashMap.
    usdCollections = (Map)rootExt.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    resetPlainVariables();
    initStructure();
    level.initialize();

    presentation.initialize_xjal(false, false, level);
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    beforeCreate();
    // The icon shapes are given in this order; the descriptor array comes from the element
    // property keyed to this class's icon.
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ReleaseRobot.icon", "modelElementDescriptors"), true, true, iconInfoButton, iconInfoButtonLine, iconInfo, iconMnemonic, iconInfoButton1, iconInfoButtonLine1);
    icon.setIconOffsets(270.0, -310.0);
    onTableInput(releaseRobot, null
    );
    onTableInputRelease(releaseRobot, null
    );
    releaseRobot.createAsEmbedded();
    // From here the outer ports feed the embedded block, so agents reach releaseFromRobot through
    // its onEnter.
    in.map(releaseRobot.in);
    out.map(releaseRobot.out);
    setupInitialConditions_xjal(com.miremex.libraries.material_handling.ReleaseRobot.class);
    getTopBlock();
  }

  /**
   * Starts the embedded block after the superclass start.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    releaseRobot.startAsEmbedded();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    setupPlainVariablesHook();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariablesHook() {
  }

  /**
   * Uses a new list when the superclass returns null, then appends releaseRobot.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> baseObjects = super.getEmbeddedObjects();
    if (baseObjects == null) {
      baseObjects = new LinkedList<Object>();
    }
    baseObjects.add(releaseRobot);
    return baseObjects;
  }

  @Override
  public AgentList<? extends ReleaseRobot> getPopulation() {
    return (AgentList<? extends ReleaseRobot>)super.getPopulation();
  }

  @Override
  public List<? extends ReleaseRobot> agentsInRange(double range) {
    return (List<? extends ReleaseRobot>)super.agentsInRange(range);
  }

  /**
   * The ports and the embedded block are destroyed before the superclass.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    in.onDestroy();
    out.onDestroy();
    releaseRobot.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    releaseRobot.doFinish();
  }

  /**
   * Called from initStructure2. super.getLevels() is read at this point, so levels25 holds the
   * superclass levels as they are then. The method ends by creating the shapes.
   */
  private void createLevels6() {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels25 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level });
    onStructureReady();
  };

}
