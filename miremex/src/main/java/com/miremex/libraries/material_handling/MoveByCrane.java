/*
 * Carries each arriving agent through an embedded flowchart that can seize a crane, wait out
 * loading, move the load by a crane task, place it at its destination or on a conveyor, wait out
 * unloading, release the crane and pass the agent out. Every stage reads and writes the agent's
 * AgentRecord in records, which caches the crane, the resolved destination, the times and the safe
 * height, and holds the stage that remove and cancel use. startMovingTask hands the trip to the
 * crane controller, and CraneRequestListener ends the agent's manual wait in moving when the task
 * is done. Cancelled agents leave through ccl instead of out.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Composite block that carries an agent by crane through a fixed internal flowchart of seize,
 * load, move, optional conveyor entry, unload and release. An agent counts as inside the block
 * exactly while it has an entry in records.
 */
public class MoveByCrane<T extends Agent> extends MHLBlock_xjal implements AgentBlock<T>, CraneBlock, ResourceCompatibleBlock {
   /**
    * Chooses which destination callback destinationLocation calls and how getHookDestinationPoint
    * casts the cached location for each agent. It defaults to DEST_NODE, and a change through
    * set_destinationType is reported as an error because locations already cached would no longer
    * match the new type.
    */
   public SeizeCrane.DestinationType destinationType;
   /**
    * When true, startMovingTask creates the crane task with a fixed duration taken from
    * getMovementTime, and configureSeize copies the flag into the inner seize at creation. When
    * false, the movement task is created without a duration.
    */
   public boolean useOperationTime;
   /**
    * Read per agent by AgentRecord's constructor and by seizeNeeded. True takes the crane from the
    * crane callback and routes the agent through seize and loading; false expects the agent to
    * arrive holding a crane and skips both blocks. getMovementTime halves the remaining time only
    * when it is true.
    */
   public boolean seizeCrane;
   /**
    * Read by releaseNeeded each time an agent leaves the move. True sends the agent through
    * unloading and release; false skips both and registers the crane as waiting, so the agent
    * leaves still holding it. toString also shows the unloading count only when it is true.
    */
   public boolean releaseCrane;
   @MireMexInternalCodegenAPI
   private static String[] parameterNames;
   public static final SeizeCrane.DestinationType DEST_ATTRACTOR;
   public static final SeizeCrane.DestinationType DEST_NODE;
   public static final SeizeCrane.DestinationType DEST_XYZ;
   public static final SeizeCrane.DestinationType DEST_POSITION_ON_CONVEYOR;
   public static final SeizeCrane.DestinationType DEST_CONVEYOR;
   public static final SeizeCrane.DestinationType DEST_AGENT;
   public static final ReleaseCrane.CraneReleaseMovingPolicy MP_STAYS_WHERE_IT_IS;
   public static final ReleaseCrane.CraneReleaseMovingPolicy MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS;
   /**
    * Single listener given to every movement task and release request created here, so completions
    * of all of them come back to this block's moving delay. doCreate creates it before the inner
    * blocks, and setupPlainVariables_xjal creates it as well.
    */
   MoveByCrane<T>.CraneRequestListener requestListener;
   @MireMexCustomSerialization
   private transient LinkedHashMap<Agent, MoveByCrane<T>.AgentRecord> records;
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors;
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;
   /**
    * Inner blocks of the embedded flowchart. instantiateAll builds them, doCreate configures,
    * creates and wires them, doStart, doFinish and onDestroy pass the lifecycle on to each, and
    * remove and cancel reach into the one named by an agent's stage.
    */
   public SelectOutput<T> destinationIsConveyor;
   public PlainTransfer<T> plainTransfer;
   public ConveyorEnter_xjal<T> conveyorEnter;
   public SeizeCrane<T> seize;
   public ReleaseCrane<T> release;
   public SelectOutput<Agent> releaseNeeded;
   public SelectOutput<T> seizeNeeded;
   public Delay<T> loading;
   public Delay<T> unloading;
   public PlainTransfer<T> plainTransfer1;
   public Delay<Agent> moving;
   public Enter<T> cancelExit;
   public Delay<Agent> delay;
   public ReleaseCrane<T> releaseCancel;
   public Delay<Agent> delay1;
   public SelectOutput<Agent> cancelReleaseNeeded;
   public PlainTransfer<Agent> plainTransfer2;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoSize_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoOut_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoSize = 2;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut = 3;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoIn = 4;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfo = 5;
   @MireMexInternalCodegenAPI
   protected static final int _rectangle = 6;
   @MireMexInternalCodegenAPI
   protected static final int _iconBarActive = 7;
   @MireMexInternalCodegenAPI
   protected static final int _polyline = 8;
   @MireMexInternalCodegenAPI
   protected static final int _line = 9;
   @MireMexInternalCodegenAPI
   protected static final int _arc = 10;
   @MireMexInternalCodegenAPI
   protected static final int _iconOval3 = 11;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine3 = 12;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine5 = 13;
   @MireMexInternalCodegenAPI
   protected static final int _iconMnemonic = 14;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButton = 15;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButtonLine = 16;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 17;
   protected ShapeText iconInfoSize;
   protected ShapeText iconInfoOut;
   protected ShapeText iconInfoIn;
   protected ShapeGroup iconInfo;
   protected ShapeRectangle rectangle;
   protected ShapeRectangle iconBarActive;
   protected ShapePolyLine polyline;
   protected ShapeLine line;
   protected ShapeArc arc;
   protected ShapeOval iconOval3;
   protected ShapePolyLine iconLine3;
   protected ShapeLine iconLine5;
   protected ShapeGroup iconMnemonic;
   protected ShapePolyLine iconInfoButton;
   protected ShapeLine iconInfoButtonLine;
   protected Level level1;
   private Level[] levels;
   /**
    * in is mapped onto plainTransfer1.in and out onto plainTransfer.out, so agents enter and leave
    * through the two transfers. ccl is mapped onto both delay1.out and cancelReleaseNeeded.outF,
    * so every cancelled agent reaches it whether or not its crane went through releaseCancel
    * first.
    */
   public FlowchartMappedPort in;
   public FlowchartMappedPort out;
   public Port<Object, Object> ccl;
   /**
    * Set by bindOwners to the owner when the owner is a Store, otherwise null; retrieve does the
    * same for a Retrieve owner. Both are refreshed whenever the owner changes and are serialized
    * as references only.
    */
   @MireMexCustomSerialization(
      MireMexCustomSerializationMode.REFERENCE
   )
   public transient Store store;
   @MireMexCustomSerialization(
      MireMexCustomSerializationMode.REFERENCE
   )
   public transient Retrieve retrieve;

   /**
    * Default used by setParametersToDefaultValues, so destinations are nodes unless the parameter
    * is set.
    */
   @MireMexInternalCodegenAPI
   public SeizeCrane.DestinationType _destinationType_DefaultValue_xjal() {
      MoveByCrane self = this;
      return DEST_NODE;
   }

   /**
    * Handlers run only on an actual change of value.
    */
   public void set_destinationType(SeizeCrane.DestinationType destinationType) {
      // The comparison is by identity, so passing the current constant does nothing. A different
      // value is stored before onChange_destinationType_xjal runs, so the field already holds the
      // new type when the error is raised.
      if (destinationType != this.destinationType) {
         SeizeCrane.DestinationType oldValue = this.destinationType;
         this.destinationType = destinationType;
         this.onChange_destinationType_xjal(oldValue);
         this.onChange();
      }

   }

   /**
    * Passes the current value as the old one; since onChange_destinationType_xjal ignores its
    * argument and reports an error, calling this always ends in that error.
    */
   protected void onChange_destinationType() {
      this.onChange_destinationType_xjal(this.destinationType);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_destinationType_xjal(SeizeCrane.DestinationType oldValue) {
      // destinationType may not change while running; the cached locations and the casts in
      // getHookDestinationPoint assume it is fixed.
      this.error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("destinationType"));
   }

   /**
    * Destination callbacks, one group per destination type, meant to be overridden for each block
    * instance. The null defaults make attractorLocation, nodeLocation, conveyorOffsetLocation,
    * positionOnConveyorLocation and agentLocation report the matching parameter as not specified.
    * Each is called once per agent, when getHookDestinationPoint first resolves that agent's
    * destination.
    */
   public Attractor destinationAttractor(T agent) {
      MoveByCrane self = this;
      return null;
   }

   public Node destinationNode(T agent) {
      MoveByCrane self = this;
      return null;
   }

   public ConveyorPath destinationConveyor(T agent) {
      MoveByCrane self = this;
      return null;
   }

   /**
    * With the default true, conveyorOffsetLocation uses destinationConveyorOffset as the distance
    * from the conveyor start; false measures it from the end by subtracting it from the conveyor
    * length.
    */
   public boolean destinationConveyorOffsetFromBeginning(T agent) {
      MoveByCrane self = this;
      return true;
   }

   @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
   public double destinationConveyorOffset(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   /**
    * Converts the meter value returned by the callback into the requested units; for example, 2.5
    * meters requested in millimeters becomes 2500. conveyorOffsetLocation asks for meters, so no
    * scaling happens there.
    */
   public final double destinationConveyorOffset(T agent, LengthUnits units) {
      return METER.convertTo(this.destinationConveyorOffset(agent), units);
   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsForCodeOf_destinationConveyorOffset() {
      return METER;
   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsOf_destinationConveyorOffset() {
      return METER;
   }

   public PositionOnConveyor destinationPositionOnConveyor(T agent) {
      MoveByCrane self = this;
      return null;
   }

   /**
    * Consulted by conveyorEnter through shouldChangeOrientation and conveyorOrientation, so both
    * matter only for conveyor destinations. changeOrientation defaults to false and orientation to
    * the front orientation.
    */
   public boolean changeOrientation(T agent) {
      MoveByCrane self = this;
      return false;
   }

   public AgentOrientation orientation(T agent) {
      MoveByCrane self = this;
      return AGENT_ORIENTATION_FRONT;
   }

   /**
    * Coordinates for DEST_XYZ, read together by xyzLocation. The x and y are used as given, while
    * z is raised by the height of the chosen level or of the network's level.
    */
   public double destinationX(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   public double destinationY(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   public double destinationZ(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   /**
    * Chooses the container for a DEST_XYZ point in xyzLocation: true uses destinationNetwork,
    * false uses destinationLevel. When the chosen one is null, the point falls back to the agent's
    * own network or, if it has none, its space.
    */
   public boolean destinationInNetwork(T agent) {
      MoveByCrane self = this;
      return false;
   }

   public INetwork destinationNetwork(T agent) {
      MoveByCrane self = this;
      return null;
   }

   public Level destinationLevel(T agent) {
      MoveByCrane self = this;
      return null;
   }

   /**
    * Target agent for DEST_AGENT, read by agentLocation. It must be non-null and placed in a
    * space, since its position and height are read in that space's coordinates.
    */
   public Agent destinationAgent(Agent agent) {
      MoveByCrane self = this;
      return null;
   }

   /**
    * Clearance in meters for the crane while it handles this agent. AgentRecord.getSafeHeight
    * reads it once per agent with the record's crane and rejects NaN or a value above the held
    * crane's height. startMovingTask adds the agent's own height on top, so the 1 m default with a
    * 2 m tall agent gives the task 3 m.
    */
   @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
   public double safeHeight(T agent, Crane crane) {
      MoveByCrane self = this;
      return 1.0D;
   }

   public final double safeHeight(T agent, Crane crane, LengthUnits units) {
      return METER.convertTo(this.safeHeight(agent, crane), units);
   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsForCodeOf_safeHeight() {
      return METER;
   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsOf_safeHeight() {
      return METER;
   }

   @MireMexInternalCodegenAPI
   public boolean _useOperationTime_DefaultValue_xjal() {
      MoveByCrane self = this;
      return false;
   }

   /**
    * Follows the same change-only pattern as set_destinationType, and a real change is reported as
    * an error by onChange_useOperationTime_xjal.
    */
   public void set_useOperationTime(boolean useOperationTime) {
      if (useOperationTime != this.useOperationTime) {
         boolean oldValue = this.useOperationTime;
         this.useOperationTime = useOperationTime;
         this.onChange_useOperationTime_xjal(oldValue);
         this.onChange();
      }

   }

   protected void onChange_useOperationTime() {
      this.onChange_useOperationTime_xjal(this.useOperationTime);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_useOperationTime_xjal(boolean oldValue) {
      this.error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("useOperationTime"));
      this.seize.set_useOperationTime(this.useOperationTime);
   }

   /**
    * Total time for one agent's pass, declared in minutes and read in seconds through
    * AgentRecord.getOperationTime. getMovementTime subtracts loading and unloading from it; for
    * example, the 1 minute default with 10 s loading and 20 s unloading leaves 30 s of movement,
    * or 15 s when seizeCrane is true.
    */
   @MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
   public double operationTime(T agent) {
      MoveByCrane self = this;
      return 1.0D;
   }

   public final double operationTime(T agent, TimeUnits units) {
      return MINUTE.convertTo(this.operationTime(agent), units);
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsForCodeOf_operationTime() {
      return MINUTE;
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsOf_operationTime() {
      return MINUTE;
   }

   @MireMexInternalCodegenAPI
   public boolean _seizeCrane_DefaultValue_xjal() {
      MoveByCrane self = this;
      return true;
   }

   /**
    * Unlike destinationType and useOperationTime, changes are accepted at runtime; the new value
    * affects agents that create their record or reach seizeNeeded afterwards, and every later
    * getMovementTime call.
    */
   public void set_seizeCrane(boolean seizeCrane) {
      if (seizeCrane != this.seizeCrane) {
         boolean oldValue = this.seizeCrane;
         this.seizeCrane = seizeCrane;
         this.onChange_seizeCrane_xjal(oldValue);
         this.onChange();
      }

   }

   protected void onChange_seizeCrane() {
      this.onChange_seizeCrane_xjal(this.seizeCrane);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_seizeCrane_xjal(boolean oldValue) {
   }

   /**
    * Crane this block seizes for the agent, asked once in AgentRecord's constructor when
    * seizeCrane is true and not asked otherwise. The null default is reported there as an
    * unspecified Crane parameter.
    */
   public Crane crane(T agent) {
      MoveByCrane self = this;
      return null;
   }

   /**
    * Seconds the agent spends in the loading delay, read once per agent through
    * AgentRecord.getLoadingTime. The same cached value is subtracted from the operation time by
    * getMovementTime and seizeOperationTime.
    */
   @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
   public double loadingTime(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   public final double loadingTime(T agent, TimeUnits units) {
      return SECOND.convertTo(this.loadingTime(agent), units);
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsForCodeOf_loadingTime() {
      return SECOND;
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsOf_loadingTime() {
      return SECOND;
   }

   /**
    * Passed unchanged to the inner seize through seizePriority; it is asked each time the seize
    * needs it, not cached in the record.
    */
   public double priority(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   @MireMexInternalCodegenAPI
   public boolean _releaseCrane_DefaultValue_xjal() {
      MoveByCrane self = this;
      return true;
   }

   /**
    * Changes are accepted at runtime; releaseNeeded reads the new value for every agent that
    * reaches it afterwards.
    */
   public void set_releaseCrane(boolean releaseCrane) {
      if (releaseCrane != this.releaseCrane) {
         boolean oldValue = this.releaseCrane;
         this.releaseCrane = releaseCrane;
         this.onChange_releaseCrane_xjal(oldValue);
         this.onChange();
      }

   }

   protected void onChange_releaseCrane() {
      this.onChange_releaseCrane_xjal(this.releaseCrane);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_releaseCrane_xjal(boolean oldValue) {
   }

   /**
    * Seconds the agent spends in the unloading delay, read once per agent through
    * AgentRecord.getUnloadingTime and also subtracted from the operation time.
    */
   @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
   public double unloadingTime(T agent) {
      MoveByCrane self = this;
      return 0.0D;
   }

   public final double unloadingTime(T agent, TimeUnits units) {
      return SECOND.convertTo(this.unloadingTime(agent), units);
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsForCodeOf_unloadingTime() {
      return SECOND;
   }

   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsOf_unloadingTime() {
      return SECOND;
   }

   /**
    * Asked by the inner release through releasePolicy each time it frees a crane. The default
    * keeps the crane where it is; releaseCancel on the cancel path does not call this.
    */
   public ReleaseCrane.CraneReleaseMovingPolicy returnToInitialPositionPolicy(Crane crane) {
      MoveByCrane self = this;
      return MP_STAYS_WHERE_IT_IS;
   }

   /**
    * User hooks with empty defaults. onAtEnter runs from plainTransfer1 before the record exists
    * and onEnter just after it is added; onAtExit and onExit run from plainTransfer as the agent
    * leaves, onExit after the record is dropped. onCancel runs from cancelExit, onRemove at the
    * end of remove, and onSeize and onRelease from the inner seize and release.
    */
   public void onAtEnter(T agent) {
      MoveByCrane self = this;
   }

   public void onEnter(T agent) {
      MoveByCrane self = this;
   }

   public void onAtExit(T agent) {
      MoveByCrane self = this;
   }

   public void onExit(T agent) {
      MoveByCrane self = this;
   }

   public void onCancel(T agent) {
      MoveByCrane self = this;
   }

   public void onRemove(T agent) {
      MoveByCrane self = this;
   }

   public void onSeize(T agent, Crane crane) {
      MoveByCrane self = this;
   }

   public void onRelease(T agent, Crane crane) {
      MoveByCrane self = this;
   }

   /**
    * Assigns the four fields directly after the parent's defaults, so no change handler and none
    * of the runtime-change errors run.
    */
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      this.destinationType = this._destinationType_DefaultValue_xjal();
      this.useOperationTime = this._useOperationTime_DefaultValue_xjal();
      this.seizeCrane = this._seizeCrane_DefaultValue_xjal();
      this.releaseCrane = this._releaseCrane_DefaultValue_xjal();
   }

   /**
    * With callOnChange false the value is assigned directly and the runtime-change checks are
    * skipped.
    */
   public boolean setParameter(String name, Object value, boolean callOnChange) {
      // Returns true for the four names declared here and defers any other name to the parent. The
      // value is cast without a check, so a value of the wrong type throws ClassCastException and
      // a null Boolean throws NullPointerException on unboxing.
      switch(name) {
      case "destinationType":
         if (callOnChange) {
            this.set_destinationType((SeizeCrane.DestinationType)value);
         } else {
            this.destinationType = (SeizeCrane.DestinationType)value;
         }

         return true;
      case "useOperationTime":
         if (callOnChange) {
            this.set_useOperationTime((Boolean)value);
         } else {
            this.useOperationTime = (Boolean)value;
         }

         return true;
      case "seizeCrane":
         if (callOnChange) {
            this.set_seizeCrane((Boolean)value);
         } else {
            this.seizeCrane = (Boolean)value;
         }

         return true;
      case "releaseCrane":
         if (callOnChange) {
            this.set_releaseCrane((Boolean)value);
         } else {
            this.releaseCrane = (Boolean)value;
         }

         return true;
      default:
         return super.setParameter(name, value, callOnChange);
      }
   }

   /**
    * The four declared parameters are returned directly, the booleans boxed; the cast to the
    * caller's type is unchecked, so a mismatch surfaces only where the result is used.
    */
   public <T> T getParameter(String name) {
      switch(name) {
      case "destinationType":
         return (T) this.destinationType;
      case "useOperationTime":
         return (T) Boolean.valueOf(this.useOperationTime);
      case "seizeCrane":
         return (T) Boolean.valueOf(this.seizeCrane);
      case "releaseCrane":
         return (T) Boolean.valueOf(this.releaseCrane);
      default:
         return super.getParameter(name);
      }
   }

   /**
    * Built once and cached in a static field shared by all instances, with the parent's names
    * first.
    */
   public String[] getParameterNames() {
      String[] names = parameterNames;
      if (names == null) {
         // For example, if the parent reports three names, the array holds them followed by
         // destinationType, useOperationTime, seizeCrane and releaseCrane, seven in all.
         ArrayList list = new ArrayList(Arrays.asList(super.getParameterNames()));
         list.add("destinationType");
         list.add("useOperationTime");
         list.add("seizeCrane");
         list.add("releaseCrane");
         names = (String[])list.toArray(new String[list.size()]);
         parameterNames = names;
      }

      return names;
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   public String getNameOf(Agent agent) {
      // Compares by identity against each inner block so the engine can show its field name; any
      // other agent is named by the parent.
      if (agent == this.destinationIsConveyor) {
         return "destinationIsConveyor";
      } else if (agent == this.plainTransfer) {
         return "plainTransfer";
      } else if (agent == this.conveyorEnter) {
         return "conveyorEnter";
      } else if (agent == this.seize) {
         return "seize";
      } else if (agent == this.release) {
         return "release";
      } else if (agent == this.releaseNeeded) {
         return "releaseNeeded";
      } else if (agent == this.seizeNeeded) {
         return "seizeNeeded";
      } else if (agent == this.loading) {
         return "loading";
      } else if (agent == this.unloading) {
         return "unloading";
      } else if (agent == this.plainTransfer1) {
         return "plainTransfer1";
      } else if (agent == this.moving) {
         return "moving";
      } else if (agent == this.cancelExit) {
         return "cancelExit";
      } else if (agent == this.delay) {
         return "delay";
      } else if (agent == this.releaseCancel) {
         return "releaseCancel";
      } else if (agent == this.delay1) {
         return "delay1";
      } else if (agent == this.cancelReleaseNeeded) {
         return "cancelReleaseNeeded";
      } else {
         return agent == this.plainTransfer2 ? "plainTransfer2" : super.getNameOf(agent);
      }
   }

   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   public String getNameOf(AgentList<?> list) {
      return super.getNameOf(list);
   }

   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
      return super.getAnimationSettingsOf(list);
   }

   protected SelectOutput<T> instantiate_destinationIsConveyor_xjal() {
      // The anonymous subclass sends both the condition and the false-exit action back to this
      // block, where each reads the agent's record.
      return new SelectOutput<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public boolean condition(T agent) {
            return MoveByCrane.this.isConveyorDestination(this, agent);
         }

         public void onExitFalse(T agent) {
            MoveByCrane.this.routeToConveyorDestination(this, agent);
         }
      };
   }

   private void configureDestinationIsConveyor(SelectOutput<T> output, TableInput input) {
      // The condition is a boolean test rather than a probability; the other SelectOutput blocks
      // here use the same two settings.
      output.conditionIsProbabilistic = false;
      output.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void finishDestinationIsConveyor(SelectOutput<T> output, TableInput input) {
   }

   protected PlainTransfer<T> instantiate_plainTransfer_xjal() {
      // Exit transfer: its onAtEnter calls the user's onAtExit, and its onEnter drops the record
      // and calls onExit, so the agent has left the block's count before it reaches out.
      return new PlainTransfer<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public void onAtEnter(T agent) {
            MoveByCrane.this.notifyAtExit(this, agent);
         }

         public void onEnter(T agent) {
            MoveByCrane.this.removeAndNotifyExit(this, agent);
         }
      };
   }

   private void configurePlainTransfer(PlainTransfer<T> transfer, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishPlainTransfer(PlainTransfer<T> transfer, TableInput input) {
      transfer.setSpeed(10.0D, MPS);
   }

   protected ConveyorEnter_xjal<T> instantiate_conveyorEnter_xjal() {
      // Entry onto a conveyor destination. Its location comes from the record that
      // getHookDestinationPoint filled, so the agent joins the conveyor at the same offset the
      // hook was sent to; entering sets the CONVEYOR_ENTER stage.
      return new ConveyorEnter_xjal<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public ILocation location(T agent) {
            return MoveByCrane.this.conveyorLocation(this, agent);
         }

         public boolean changeOrientation(T agent) {
            return MoveByCrane.this.shouldChangeOrientation(this, agent);
         }

         public AgentOrientation orientation(T agent) {
            return MoveByCrane.this.conveyorOrientation(this, agent);
         }

         public void onEnter(T agent) {
            MoveByCrane.this.onConveyorEnter(this, agent);
         }
      };
   }

   private void configureConveyorEnter(ConveyorEnter_xjal<T> enter, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishConveyorEnter(ConveyorEnter_xjal<T> enter, TableInput input) {
   }

   protected SeizeCrane<T> instantiate_seize_xjal() {
      // Every callback of the inner seize is answered by this block: the crane from the record,
      // the operation time from seizeOperationTime, the priority and safe height from the user
      // callbacks, and the hook point from getHookDestinationPoint. Its onEnter and onSeize write
      // the stage and the seized crane back into the record.
      return new SeizeCrane<T>(this.getEngine(), this, null) {
         @Override
         Point hookPointOf(T agent) {
            return MoveByCrane.this.getHookDestinationPoint(agent);
         }

         public Crane crane(T agent) {
            return MoveByCrane.this.seizedCrane(this, agent);
         }

         public double operationTime(T agent) {
            return MoveByCrane.this.seizeOperationTime(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_operationTime() {
            return MINUTE;
         }

         public double priority(T agent) {
            return MoveByCrane.this.seizePriority(this, agent);
         }

         public double safeHeight(Agent agent, Crane crane) {
            return MoveByCrane.this.seizeSafeHeight(this, agent, crane);
         }

         @MireMexInternalCodegenAPI
         public LengthUnits getUnitsForCodeOf_safeHeight() {
            return METER;
         }

         public void onEnter(T agent) {
            MoveByCrane.this.onSeizeEnter(this, agent);
         }

         public void onSeize(T agent, Crane crane) {
            MoveByCrane.this.onSeizeCrane(this, agent, crane);
         }
      };
   }

   /**
    * The inner seize always targets DEST_AGENT, and its hook point comes from
    * getHookDestinationPoint through the override in instantiate_seize_xjal. useOperationTime is
    * copied once at creation.
    */
   private void configureSeize(SeizeCrane<T> seizeBlock, TableInput input) {
      seizeBlock.destinationType = SeizeCrane.DEST_AGENT;
      seizeBlock.useOperationTime = this.useOperationTime;
   }

   @MireMexInternalCodegenAPI
   private void finishSeize(SeizeCrane<T> seizeBlock, TableInput input) {
   }

   protected ReleaseCrane<T> instantiate_release_xjal() {
      // Release policy and safe height come from this block. The agent's record still exists here,
      // since plainTransfer removes it only after release, so releaseSafeHeight can read it.
      return new ReleaseCrane<T>(this.getEngine(), this, null) {
         public ReleaseCrane.CraneReleaseMovingPolicy returnToInitialPositionPolicy(Crane crane) {
            return MoveByCrane.this.releasePolicy(this, crane);
         }

         public double safeHeight(T agent, Crane crane) {
            return MoveByCrane.this.releaseSafeHeight(this, agent, crane);
         }

         @MireMexInternalCodegenAPI
         public LengthUnits getUnitsForCodeOf_safeHeight() {
            return METER;
         }

         public void onRelease(T agent, Crane crane) {
            MoveByCrane.this.onReleaseCrane(this, agent, crane);
         }
      };
   }

   private void configureRelease(ReleaseCrane<T> releaseBlock, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishRelease(ReleaseCrane<T> releaseBlock, TableInput input) {
   }

   protected SelectOutput<Agent> instantiate_releaseNeeded_xjal() {
      // The condition reads releaseCrane as each agent passes; on the false branch the crane is
      // registered as waiting instead of being released.
      return new SelectOutput<Agent>(this.getEngine(), this, null) {
         public boolean condition(Agent agent) {
            return MoveByCrane.this.releaseRequired(this, agent);
         }

         public void onExitFalse(Agent agent) {
            MoveByCrane.this.registerWaitingForCrane(this, agent);
         }
      };
   }

   private void configureReleaseNeeded(SelectOutput<Agent> output, TableInput input) {
      output.conditionIsProbabilistic = false;
      output.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void finishReleaseNeeded(SelectOutput<Agent> output, TableInput input) {
   }

   protected SelectOutput<T> instantiate_seizeNeeded_xjal() {
      // The condition reads seizeCrane as each agent passes; the false branch checks that the
      // agent already holds a crane before it goes straight to plainTransfer2.
      return new SelectOutput<T>(this.getEngine(), this, null) {
         public boolean condition(T agent) {
            return MoveByCrane.this.seizeRequired(this, agent);
         }

         public void onExitFalse(T agent) {
            MoveByCrane.this.verifySeizedCrane(this, agent);
         }
      };
   }

   private void configureSeizeNeeded(SelectOutput<T> output, TableInput input) {
      output.conditionIsProbabilistic = false;
      output.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void finishSeizeNeeded(SelectOutput<T> output, TableInput input) {
   }

   protected Delay<T> instantiate_loading_xjal() {
      // Waits the record's loading time in seconds. Entering calls beginLoading to set the LOADING
      // stage and the crane's loading state; leaving calls the crane's onLoading.
      return new Delay<T>(this.getEngine(), this, null) {
         public double delayTime(T agent) {
            return MoveByCrane.this.loadingDelayTime(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTime() {
            return SECOND;
         }

         public void onEnter(T agent, double delayTime) {
            MoveByCrane.this.onLoadingEnter(this, agent, delayTime);
         }

         public void onExit(T agent) {
            MoveByCrane.this.onLoadingExit(this, agent);
         }
      };
   }

   private void configureLoading(Delay<T> delayBlock, TableInput input) {
      // Apart from maximumCapacity and restoreEntityLocationOnExit, every setting is the Delay's
      // own default; unloading, delay and delay1 are configured with the same set.
      delayBlock.type = delayBlock._type_DefaultValue_xjal();
      delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
      delayBlock.maximumCapacity = true;
      delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
      delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
      // With restoreEntityLocationOnExit off, the agent stays where it is when the delay ends.
      delayBlock.restoreEntityLocationOnExit = false;
      delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishLoading(Delay<T> delayBlock, TableInput input) {
   }

   protected Delay<T> instantiate_unloading_xjal() {
      // Mirror of loading for the drop-off: it waits the record's unloading time in seconds, sets
      // the UNLOADING stage through beginUnloading on entry and calls the crane's onUnloading on
      // exit.
      return new Delay<T>(this.getEngine(), this, null) {
         public double delayTime(T agent) {
            return MoveByCrane.this.unloadingDelayTime(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTime() {
            return SECOND;
         }

         public void onEnter(T agent, double delayTime) {
            MoveByCrane.this.onUnloadingEnter(this, agent, delayTime);
         }

         public void onExit(T agent) {
            MoveByCrane.this.onUnloadingExit(this, agent);
         }
      };
   }

   private void configureUnloading(Delay<T> delayBlock, TableInput input) {
      delayBlock.type = delayBlock._type_DefaultValue_xjal();
      delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
      delayBlock.maximumCapacity = true;
      delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
      delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
      delayBlock.restoreEntityLocationOnExit = false;
      delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishUnloading(Delay<T> delayBlock, TableInput input) {
   }

   protected PlainTransfer<T> instantiate_plainTransfer1_xjal() {
      // Entry transfer: its onAtEnter calls the user's onAtEnter before any record exists, and its
      // onEnter creates the record and calls onEnter.
      return new PlainTransfer<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public void onAtEnter(T agent) {
            MoveByCrane.this.notifyAtEnter(this, agent);
         }

         public void onEnter(T agent) {
            MoveByCrane.this.addRecordAndEnter(this, agent);
         }
      };
   }

   private void configurePlainTransfer1(PlainTransfer<T> transfer, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishPlainTransfer1(PlainTransfer<T> transfer, TableInput input) {
      transfer.setSpeed(10.0D, MPS);
   }

   protected Delay<Agent> instantiate_moving_xjal() {
      // Only onEnter is overridden, to start the crane task; no delay time is given because
      // configureMoving makes the delay manual.
      return new Delay<Agent>(this.getEngine(), this, null) {
         public void onEnter(Agent agent, double delayTime) {
            MoveByCrane.this.startMovingTask(this, agent, delayTime);
         }
      };
   }

   private void configureMoving(Delay<Agent> delayBlock, TableInput input) {
      // Manual delay: agents leave moving only when stopDelay is called from CraneRequestListener,
      // never after a timed interval.
      delayBlock.type = Delay.MANUAL;
      delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
      delayBlock.maximumCapacity = true;
      delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
      delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
      delayBlock.restoreEntityLocationOnExit = false;
      delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishMoving(Delay<Agent> delayBlock, TableInput input) {
   }

   protected Enter<T> instantiate_cancelExit_xjal() {
      // Entry point of the cancel path, fed by cancel and takeCancelExit. Entering only calls
      // onCancel, and the record is kept for cancelReleaseNeeded.
      return new Enter<T>(this.getEngine(), this, null) {
         public void onEnter(T agent) {
            MoveByCrane.this.removeAndCancel(this, agent);
         }
      };
   }

   private void configureCancelExit(Enter<T> enter, TableInput input) {
      enter.locationType = enter._locationType_DefaultValue_xjal();
      enter.locationXYZInNetwork = enter._locationXYZInNetwork_DefaultValue_xjal();
      enter.addToCustomPopulation = enter._addToCustomPopulation_DefaultValue_xjal();
      enter.pushProtocol = enter._pushProtocol_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishCancelExit(Enter<T> enter, TableInput input) {
   }

   protected Delay<Agent> instantiate_delay_xjal() {
      // This delay is on the main path, between plainTransfer1 and seizeNeeded; cancelDelayTime
      // gives it zero seconds, so agents pass straight through.
      return new Delay<Agent>(this.getEngine(), this, null) {
         public double delayTime(Agent agent) {
            return MoveByCrane.this.cancelDelayTime(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTime() {
            return SECOND;
         }
      };
   }

   private void configureDelay(Delay<Agent> delayBlock, TableInput input) {
      delayBlock.type = delayBlock._type_DefaultValue_xjal();
      delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
      delayBlock.maximumCapacity = true;
      delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
      delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
      delayBlock.restoreEntityLocationOnExit = false;
      delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishDelay(Delay<Agent> delayBlock, TableInput input) {
   }

   protected ReleaseCrane<T> instantiate_releaseCancel_xjal() {
      // Release with all default callbacks, used on the cancel path for agents past the SEIZE
      // stage; unlike release it does not call onRelease.
      return new ReleaseCrane<>(this.getEngine(), this, null);
   }

   private void configureReleaseCancel(ReleaseCrane<T> releaseBlock, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishReleaseCancel(ReleaseCrane<T> releaseBlock, TableInput input) {
   }

   protected Delay<Agent> instantiate_delay1_xjal() {
      // Zero-second delay after releaseCancel, timed by releaseCancelDelayTime, before the agent
      // leaves through ccl.
      return new Delay<Agent>(this.getEngine(), this, null) {
         public double delayTime(Agent agent) {
            return MoveByCrane.this.releaseCancelDelayTime(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTime() {
            return SECOND;
         }
      };
   }

   private void configureDelay1(Delay<Agent> delayBlock, TableInput input) {
      delayBlock.type = delayBlock._type_DefaultValue_xjal();
      delayBlock.capacity = delayBlock._capacity_DefaultValue_xjal();
      delayBlock.maximumCapacity = true;
      delayBlock.entityLocation = delayBlock._entityLocation_DefaultValue_xjal();
      delayBlock.pushProtocol = delayBlock._pushProtocol_DefaultValue_xjal();
      delayBlock.restoreEntityLocationOnExit = false;
      delayBlock.forceStatisticsCollection = delayBlock._forceStatisticsCollection_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishDelay1(Delay<Agent> delayBlock, TableInput input) {
   }

   protected SelectOutput<Agent> instantiate_cancelReleaseNeeded_xjal() {
      // Its condition removes the agent's record as a side effect, so the record is gone from the
      // moment the choice is made, on either branch.
      return new SelectOutput<Agent>(this.getEngine(), this, null) {
         public boolean condition(Agent agent) {
            return MoveByCrane.this.cancelReleaseRequired(this, agent);
         }
      };
   }

   private void configureCancelReleaseNeeded(SelectOutput<Agent> output, TableInput input) {
      output.conditionIsProbabilistic = false;
      output.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void finishCancelReleaseNeeded(SelectOutput<Agent> output, TableInput input) {
   }

   protected PlainTransfer<Agent> instantiate_plainTransfer2_xjal() {
      // Joins the seized and the already-held paths, since loading.out and seizeNeeded.outF both
      // lead here; entering detaches the agent from any conveyor and sets the CONTROLLER stage
      // before moving.
      return new PlainTransfer<Agent>(this.getEngine(), this, null) {
         public void onEnter(Agent agent) {
            MoveByCrane.this.onPlainTransfer2Enter(this, agent);
         }
      };
   }

   private void configurePlainTransfer2(PlainTransfer<Agent> transfer, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void finishPlainTransfer2(PlainTransfer<Agent> transfer, TableInput input) {
   }

   private boolean isConveyorDestination(SelectOutput<T> output, T agent) {
      // By the time an agent leaves moving, startMovingTask has called getHookDestinationPoint, so
      // the cached location read here is set.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.isOnConveyor();
   }

   /**
    * Non-conveyor destination: the agent is placed at the cached location and goes on to
    * releaseNeeded. Conveyor destinations go through conveyorEnter instead.
    */
   private void routeToConveyorDestination(SelectOutput<T> output, T agent) {
      MHLLogger.debug(MoveByCrane.class, this, "destination is conveyor, agent " + agent);
      MarkupUtils.moveAgentToLocation((Agent)agent, this.records.get(agent).location);
   }

   private void notifyAtExit(PlainTransfer<T> transfer, T agent) {
      this.onAtExit(agent);
   }

   /**
    * The record lives until the agent enters the final transfer, so size() counts the agent until
    * then.
    */
   private void removeAndNotifyExit(PlainTransfer<T> transfer, T agent) {
      // Removing before calling onExit means contains() is already false and size() already
      // smaller inside the user's onExit.
      this.records.remove(agent);
      this.onExit(agent);
   }

   private ILocation conveyorLocation(ConveyorEnter_xjal<T> enter, T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.location;
   }

   private boolean shouldChangeOrientation(ConveyorEnter_xjal<T> enter, T agent) {
      return this.changeOrientation(agent);
   }

   private AgentOrientation conveyorOrientation(ConveyorEnter_xjal<T> enter, T agent) {
      return this.orientation(agent);
   }

   private void onConveyorEnter(ConveyorEnter_xjal<T> enter, T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      // Marks the stage so remove and cancel take the agent out of conveyorEnter if it is still
      // there.
      record.stage = MoveByCrane.AgentStage.CONVEYOR_ENTER;
   }

   private Crane seizedCrane(SeizeCrane<T> seizeBlock, T agent) {
      // Answers the seize with the crane fixed in the record at entry.
      return this.getCrane(agent);
   }

   private double seizeOperationTime(SeizeCrane<T> seizeBlock, T agent) {
      // Same split as getMovementTime, always halved. For example, (120 − (10 + 20)) / 2 = 45 s is
      // converted to 0.75 minutes.
      double movementTime = (this.operationTimeOf(agent) - (this.loadingTimeOf(agent) + this.unloadingTimeOf(agent))) / 2.0D;
      return SECOND.convertTo(movementTime, MINUTE);
   }

   private double seizePriority(SeizeCrane<T> seizeBlock, T agent) {
      return this.priority(agent);
   }

   private double seizeSafeHeight(SeizeCrane<T> seizeBlock, Agent agent, Crane crane) {
      // Asks getSafeHeight(Crane), which looks up the agent the controller reports as seizing the
      // crane, not the agent passed here.
      return this.getSafeHeight(crane);
   }

   private void onSeizeEnter(SeizeCrane<T> seizeBlock, T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      record.stage = MoveByCrane.AgentStage.SEIZE;
   }

   private void onSeizeCrane(SeizeCrane<T> seizeBlock, T agent, Crane crane) {
      // Replaces the crane chosen at entry with the one actually seized, so later getCrane and
      // getCraneController calls for this agent use it; the user's onSeize runs after the record
      // is updated.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      record.crane = crane;
      this.onSeize(agent, crane);
   }

   private ReleaseCrane.CraneReleaseMovingPolicy releasePolicy(ReleaseCrane<T> releaseBlock, Crane crane) {
      return this.returnToInitialPositionPolicy(crane);
   }

   private double releaseSafeHeight(ReleaseCrane<T> releaseBlock, T agent, Crane crane) {
      // Reads the agent's own cached safe height through its record, which is still present while
      // the agent is in release.
      return this.getSafeHeight(agent);
   }

   private void onReleaseCrane(ReleaseCrane<T> releaseBlock, T agent, Crane crane) {
      this.onRelease(agent, crane);
   }

   private boolean releaseRequired(SelectOutput<Agent> output, Agent agent) {
      return this.releaseCrane;
   }

   /**
    * With releaseCrane false the crane stays with the agent and is registered as waiting on its
    * controller.
    */
   private void registerWaitingForCrane(SelectOutput<Agent> output, Agent agent) {
      // The crane comes from the agent's extension, while getCraneController looks up the
      // controller through the record's crane.
      CraneItemExtension extension = CraneItemExtension.of(agent);
      Crane crane = extension.getCrane();
      ICraneController controller = this.getCraneController(agent);
      controller.registerWaitingState(crane);
   }

   private boolean seizeRequired(SelectOutput<T> output, T agent) {
      return this.seizeCrane;
   }

   /**
    * With seizeCrane false the agent must arrive already holding a crane; otherwise an error is
    * reported.
    */
   private void verifySeizedCrane(SelectOutput<T> output, T agent) {
      // This repeats, at seizeNeeded, the check that AgentRecord's constructor makes at entry when
      // seizeCrane is false.
      CraneItemExtension extension = CraneItemExtension.of(agent);
      Crane crane = extension.getCrane();
      if (crane == null) {
         this.error(Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_CRANE.format(agent));
      }

   }

   private double loadingDelayTime(Delay<T> delayBlock, T agent) {
      return this.loadingTimeOf(agent);
   }

   private void onLoadingEnter(Delay<T> delayBlock, T agent, double delayTime) {
      // The LOADING stage is set as the agent enters, so a remove during the loading time takes it
      // out of loading.
      this.beginLoading(agent);
   }

   /**
    * The crane is told about the load only after the loading time has passed.
    */
   private void onLoadingExit(Delay<T> delayBlock, T agent) {
      CraneItemExtension extension = CraneItemExtension.of(agent);
      extension.getCrane().onLoading(agent);
   }

   private double unloadingDelayTime(Delay<T> delayBlock, T agent) {
      return this.unloadingTimeOf(agent);
   }

   private void onUnloadingEnter(Delay<T> delayBlock, T agent, double delayTime) {
      // Sets the UNLOADING stage as the agent enters, so remove and cancel find it in unloading.
      this.beginUnloading(agent);
   }

   private void onUnloadingExit(Delay<T> delayBlock, T agent) {
      CraneItemExtension extension = CraneItemExtension.of(agent);
      extension.getCrane().onUnloading(agent);
   }

   private void notifyAtEnter(PlainTransfer<T> transfer, T agent) {
      this.onAtEnter(agent);
   }

   /**
    * The record, and with it the crane lookup in AgentRecord, is created as the agent enters.
    * onAtEnter runs before this and finds no record.
    */
   private void addRecordAndEnter(PlainTransfer<T> transfer, T agent) {
      // AgentRecord's constructor checks the crane immediately, so an agent without one is
      // reported here, while it is still in plainTransfer1. put replaces any record that an
      // earlier getHookDestinationPoint call may have created.
      this.records.put(agent, this.new AgentRecord(agent));
      this.onEnter(agent);
   }

   /**
    * Starts the crane trip for an agent entering moving. It reports an error if the crane cannot
    * reach the hook point. Otherwise it drops tasks still tied to the agent, queues one movement
    * task and attaches the agent to that task's crane. The agent then stays in moving until
    * CraneRequestListener stops its delay.
    */
   private void startMovingTask(Delay<Agent> delayBlock, Agent agent, double delayTime) {
      ICraneController controller = this.getCraneController(agent);
      // Resolving the hook point here fixes the agent's destination for the rest of the trip; the
      // unchecked cast to T is needed because moving is typed on Agent.
      Point hookDestination = this.getHookDestinationPoint((T) agent);
      CraneItemExtension extension = CraneItemExtension.of(agent);
      if (!controller.isAccessible(extension.getCrane(), hookDestination)) {
         throw this.error(Messages.ErrorMessage.DESTINATION_IS_NOT_ACCESSIBLE.format(agent, extension.getCrane().getFullName(), hookDestination));
      } else {
         controller.discardAssociatedTasks(agent);
         CraneUtils.Priority route = extension.getRoute();
         // Clearance is the safe height of the crane's current seizer plus the carried agent's own
         // height, both in meters. For example, 1 m plus a 0.5 m high box gives 1.5 m.
         double safeHeight = this.getSafeHeight(extension.getCrane()) + agent.getHeight(METER);
         ICraneTask task;
         // With useOperationTime the task gets the fixed duration from getMovementTime. Otherwise
         // the overload without a duration is used.
         if (this.useOperationTime) {
            double movementTime = this.getMovementTime((T) agent);
            // The duration is in seconds, as returned by getMovementTime, and the crane passed is
            // the one stored in the record.
            task = controller.createWithAgentMovementTask(this.getCrane(agent), agent, route, hookDestination, safeHeight, movementTime, this.requestListener);
         } else {
            task = controller.createWithAgentMovementTask(this.getCrane(agent), agent, route, hookDestination, safeHeight, this.requestListener);
         }

         controller.addTask(task);
         controller.attachAgent(task.getCrane(), agent, false);
      }
   }

   /**
    * Cancelled agents keep their record until cancelReleaseNeeded has read their stage.
    */
   private void removeAndCancel(Enter<T> enter, T agent) {
      this.onCancel(agent);
   }

   private double cancelDelayTime(Delay<Agent> delayBlock, Agent agent) {
      // Zero seconds for the main-path delay block, so agents pass through it without waiting.
      return 0.0D;
   }

   private double releaseCancelDelayTime(Delay<Agent> delayBlock, Agent agent) {
      // Zero seconds for delay1, so cancelled agents go from releaseCancel to ccl without waiting.
      return 0.0D;
   }

   private boolean cancelReleaseRequired(SelectOutput<Agent> output, Agent agent) {
      // Every stage except SEIZE, including a null one, takes the true branch; for example an
      // agent cancelled during LOADING goes through releaseCancel, while one cancelled at SEIZE
      // goes straight to ccl.
      MoveByCrane<T>.AgentRecord record = this.records.remove(agent);
      return record.stage != MoveByCrane.AgentStage.SEIZE;
   }

   /**
    * Detaches the agent from any conveyor controller before the crane takes it, then marks it as
    * handled by the crane controller. Runs on both the seized and the already-held path.
    */
   private void onPlainTransfer2Enter(PlainTransfer<Agent> transfer, Agent agent) {
      // Runs before the stage is set, so the agent is off its conveyor before CONTROLLER marks it
      // as carried.
      detachConveyorController(agent);
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      record.stage = MoveByCrane.AgentStage.CONTROLLER;
   }

   /**
    * Uses the controller of the crane stored in the agent's record, so the agent must have a
    * record.
    */
   ICraneController getCraneController(Agent agent) {
      return this.getSettings().getController(this.getCrane(agent));
   }

   public int size() {
      // Counts records, so an agent counts from addRecordAndEnter until plainTransfer or the
      // cancel path drops its record, including its time in the zero-second delays and in
      // cancelExit.
      return this.records.size();
   }

   /**
    * Takes the agent out at any stage and returns it, or returns null if it is not here. The
    * record is removed first, so contains() is already false while onRemove runs. Only at SEIZE is
    * the crane release skipped; at every other stage, including a null stage, the crane is
    * released and its tasks dropped.
    */
   public T remove(Agent agent) {
      MoveByCrane<T>.AgentRecord record = this.records.remove(agent);
      if (record == null) {
         return null;
      } else {
         boolean releaseNeeded = true;
         if (record.stage != null) {
         switch(record.stage) {
         case SEIZE:
            this.seize.remove(agent);
            releaseNeeded = false;
            break;
         case LOADING:
            this.loading.remove(agent);
            break;
         case CONTROLLER:
            this.moving.remove(agent);
            break;
         case CONVEYOR_ENTER:
            this.conveyorEnter.removeItem((T) agent);
            break;
         case UNLOADING:
            this.unloading.remove(agent);
            break;
         default:
            break;
         }
         }

         if (releaseNeeded) {
            // The crane is read from the agent's extension and its controller from that crane,
            // because the record has already been removed.
            CraneItemExtension extension = CraneItemExtension.of(agent);
            Crane crane = extension.getCrane();
            ICraneController controller = this.getSettings().getController(crane);
            // Release order: request the release, detach the load, clear the agent's crane
            // reference, drop its tasks, then mark the crane out of cycle.
            controller.registerReleaseRequest(controller.createReleaseRequest(agent, crane, this.requestListener));
            controller.detachAgent(crane, false);
            extension.setCrane((Crane)null);
            controller.discardAssociatedTasks(agent);
            controller.registerOutOfCycleState(crane);
         }

         // onRemove runs last, after the crane is released and the record removed, and the same
         // agent is returned.
         this.onRemove((T) agent);
         return (T) agent;
      }
   }

   /**
    * records keeps insertion order, so the index follows arrival order.
    */
   public T get(int index) {
      // For example, with agents A, B and C entered in that order and B removed, get(1) returns C.
      return (T) ConveyUtils.elementAt(this.records.keySet(), index);
   }

   public boolean contains(Agent agent) {
      return this.records.containsKey(agent);
   }

   /**
    * Unlike remove, this releases no crane directly. The agent is handed to cancelExit, whose
    * output leads through cancelReleaseNeeded to ccl. It does nothing for an agent not in the
    * block.
    */
   public void cancel(T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      if (record != null) {
         boolean exitNeeded = true;
         boolean discardTasks = true;
         switch(record.stage) {
         // At SEIZE no tasks are discarded, just as remove releases no crane at that stage.
         case SEIZE:
            this.seize.remove(agent);
            discardTasks = false;
            break;
         case LOADING:
            this.loading.remove(agent);
            break;
         case CONTROLLER:
            this.moving.remove(agent);
            break;
         case CONVEYOR_ENTER:
            this.conveyorEnter.removeItem(agent);
            break;
         case UNLOADING:
            this.unloading.remove(agent);
            break;
         default:
            break;
         }

         if (discardTasks) {
            // The controller comes from the record's crane; the record still exists here because
            // cancelReleaseRequired removes it only later on the cancel path.
            this.getCraneController(agent).discardAssociatedTasks(agent);
         }

         if (exitNeeded) {
            // The agent then flows from cancelExit to cancelReleaseNeeded, where its record is
            // removed and the stage decides whether releaseCancel runs.
            this.cancelExit.take(agent);
         }

      }
   }

   @MireMexInternalAPI
   public Point getHookDestinationPoint(T agent) {
      // Records are normally made on entry by addRecordAndEnter. computeIfAbsent also covers a
      // call for an agent that has no record yet.
      MoveByCrane<T>.AgentRecord record = this.records.computeIfAbsent(agent, key -> new AgentRecord(key));
      // The destination is resolved once per agent and cached in the record. A random node point
      // or a user callback is therefore evaluated a single time, and the hook point, the conveyor
      // entry and the final placement all use the same location.
      if (record.location == null) {
         record.location = this.destinationLocation(agent);
      }

      ILocation location = this.records.get(agent).location;
      // The agent's height in meters is converted to pixels of its own space so it can be added to
      // a pixel coordinate; for example, a 0.5 m agent in a space with 10 pixels per meter adds 5.
      double agentHeight = agent.getSpace().toPixels(agent.getHeight(METER), METER);
      Point point;
      // The casts below rely on the cached location matching destinationType, which
      // set_destinationType refuses to change at runtime.
      switch(this.destinationType) {
      case DEST_ATTRACTOR:
         LocationAttractor attractorLocation = (LocationAttractor)location;
         Attractor attractor = attractorLocation.getAttractor();
         // A new Point is built from the attractor's coordinates, so the z shift below leaves the
         // attractor untouched.
         point = new Point(attractor.getX(), attractor.getY(), attractor.getZ());
         break;
      case DEST_NODE:
         LocationNode nodeLocation = (LocationNode)location;
         // The cached point is cloned so the z shift below does not change the point stored in the
         // record; without the clone each call would raise the stored point again.
         point = nodeLocation.getPoint().clone();
         break;
      // Both conveyor destination types are stored as LocationConveyorOffset. The hook point is
      // the conveyor position at that offset in meters.
      case DEST_CONVEYOR:
         LocationConveyorOffset conveyorOffset = (LocationConveyorOffset)location;
         Position conveyorPosition = conveyorOffset.getConveyor().getPositionAtOffset(conveyorOffset.getOffset(), METER, null);
         point = new Point(conveyorPosition.getX(), conveyorPosition.getY(), conveyorPosition.getZ());
         break;
      case DEST_POSITION_ON_CONVEYOR:
         LocationConveyorOffset positionOffset = (LocationConveyorOffset)location;
         Position offsetPosition = positionOffset.getConveyor().getPositionAtOffset(positionOffset.getOffset(), METER, null);
         point = new Point(offsetPosition.getX(), offsetPosition.getY(), offsetPosition.getZ());
         break;
      case DEST_XYZ:
         LocationXYZ xyzLocation = (LocationXYZ)location;
         // Cloned for the same reason as the node point: the record's point must keep its original
         // z.
         point = xyzLocation.getXYZ().clone();
         break;
      case DEST_AGENT:
         // agentLocation yields a LocationXYZ. A LocationNode is accepted as well, and any other
         // type is an internal error.
         if (location instanceof LocationXYZ) {
            LocationXYZ agentXYZ = (LocationXYZ)location;
            point = agentXYZ.getXYZ().clone();
         } else {
            if (!(location instanceof LocationNode)) {
               throw new IllegalStateException("Internal error: unexpected ILocation implementation as Agent location (as destination of crane)");
            }

            LocationNode agentNode = (LocationNode)location;
            point = agentNode.getPoint().clone();
         }
         break;
      default:
         throw this.error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
      }

      // the hook is positioned above the agent's top
      point.z += agentHeight;
      return point;
   }

   private LocationAttractor attractorLocation(T agent) {
      Attractor attractor = this.destinationAttractor(agent);
      if (attractor == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAttractor"));
      }

      // Wraps the attractor; getHookDestinationPoint later reads its x, y and z directly.
      return new LocationAttractor(attractor);
   }

   /**
    * A random point inside the node is drawn here. Because the result is cached, each agent gets
    * one point.
    */
   private LocationNode nodeLocation(T agent) {
      Node node = this.destinationNode(agent);
      if (node == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationNode"));
      }

      Point point = node.randomPointInside();
      return new LocationNode(node, point);
   }

   /**
    * The given z is relative to the chosen level. For example, z 2 on a network whose level sits
    * at 10 gives 12. If no usable network or level is given, the point is used unchanged in the
    * agent's own network or, lacking one, its space.
    */
   private LocationXYZ xyzLocation(T agent) {
      double x = this.destinationX(agent);
      double y = this.destinationY(agent);
      double z = this.destinationZ(agent);
      Point point = new Point(x, y, z);
      INetwork network;
      Level level;
      if (this.destinationInNetwork(agent)) {
         network = this.destinationNetwork(agent);
         if (network != null) {
            if (network instanceof Network) {
               level = ((Network)network).getLevel();
               // Only a Network has a level, so any other INetwork keeps z as given; a Network
               // without a level adds 0.
               point.z += level == null ? 0.0D : level.getZ();
            }

            return new LocationXYZ(network, point);
         }
      } else {
         level = this.destinationLevel(agent);
         if (level != null) {
            point.z += level.getZ();
            return new LocationXYZ(level, point);
         }
      }

      // Reached when destinationInNetwork is true but no network is given, or false but no level
      // is given; z is then used as given.
      network = agent.getNetwork();
      return network == null ? new LocationXYZ(agent.getSpace(), point) : new LocationXYZ(network, point);
   }

   /**
    * Offsets are in meters. For example, 5 m from the end of a 20 m conveyor becomes 15 m from its
    * beginning. Negative offsets are reported.
    */
   private LocationConveyorOffset conveyorOffsetLocation(T agent) {
      Network network = (Network)this.getNetwork();
      ConveyorPath conveyor = this.destinationConveyor(agent);
      if (conveyor == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationConveyor"));
      }

      double offset = this.destinationConveyorOffset(agent, METER);
      // Zero is accepted; only a negative offset is reported.
      if (offset < 0.0D) {
         this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("destinationConveyorOffset", 0));
      }

      if (!this.destinationConveyorOffsetFromBeginning(agent)) {
         offset = conveyor.length(METER) - offset;
      }

      return new LocationConveyorOffset(conveyor, offset);
   }

   private LocationConveyorOffset positionOnConveyorLocation(T agent) {
      Network network = (Network)this.getNetwork();
      PositionOnConveyor position = this.destinationPositionOnConveyor(agent);
      if (position == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationPositionOnConveyor"));
      }

      // The position's own offset is read in meters and stored in the same LocationConveyorOffset
      // form as DEST_CONVEYOR, so both types take the conveyorEnter branch.
      double offset = position.getOffset(METER);
      return new LocationConveyorOffset(position.getConveyor(), offset);
   }

   /**
    * For a transporter that has a fleet, the hook goes to its absolute cargo position. Otherwise
    * the point is on top of the destination agent, with its height converted to pixels of its
    * space. A destination without a space is reported.
    */
   private ILocation agentLocation(T agent) {
      Agent destination = this.destinationAgent(agent);
      if (destination == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destinationAgent"));
      }

      if (destination.getSpace() == null) {
         this.error(Messages.ErrorMessage.DESTINATION_AGENT_SPACE_CANNOT_BE_NULL.format(destination, this.getCrane(agent).getFullName()));
      }

      // tryExt gives null for agents without a transporter extension, which then use the
      // top-of-agent branch.
      TransporterExtension extension = TransporterExtension.tryExt(destination);
      if (extension == null || extension.getFleet() == null) {
         Point point = destination.getXYZ();
         double height = destination.getSpace().toPixels(destination.getHeight(METER), METER);
         point.z += height;
         return new LocationXYZ(destination.getSpace(), point);
      } else {
         // The cargo position is used as given, without adding the destination's height.
         Point cargoPosition = extension.getAbsoluteCargoPosition();
         return new LocationXYZ(destination.getSpace(), cargoPosition);
      }
   }

   /**
    * Dispatches on destinationType. It is reached only through getHookDestinationPoint, so it runs
    * once per agent.
    */
   private ILocation destinationLocation(T agent) {
      if (this.destinationType == null) {
         this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("destintationType"));
      }

      switch(this.destinationType) {
      case DEST_ATTRACTOR:
         return this.attractorLocation(agent);
      case DEST_NODE:
         return this.nodeLocation(agent);
      case DEST_CONVEYOR:
         return this.conveyorOffsetLocation(agent);
      case DEST_POSITION_ON_CONVEYOR:
         return this.positionOnConveyorLocation(agent);
      case DEST_XYZ:
         return this.xyzLocation(agent);
      case DEST_AGENT:
         return this.agentLocation(agent);
      default:
         throw this.error(Messages.ErrorMessage.UNSUPPORTED.format("destintation type"));
      }
   }

   void build() {
      super.build();
   }

   @MireMexInternalLibraryAPI
   public void updatePosition(Agent agent) {
   }

   double loadingTimeOf(T agent) {
      // These three read the record lazily: the first call per agent runs the user callback and
      // its checks, and later calls return the cached seconds. Each requires the agent to have a
      // record.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.getLoadingTime();
   }

   double unloadingTimeOf(T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.getUnloadingTime();
   }

   double operationTimeOf(T agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.getOperationTime();
   }

   @MireMexInternalAPI
   public double getSafeHeight(Crane crane) {
      // Resolves the agent currently seizing the crane; that agent must have a record in this
      // block.
      Agent seizer = this.getSettings().getController(crane).getSeizer(crane);
      MoveByCrane<T>.AgentRecord record = this.records.get(seizer);
      if (record == null) {
         this.error("MHL internal errror: no such agent");
      }

      return record.getSafeHeight();
   }

   Crane getCrane(Agent agent) {
      // Returns the crane fixed at entry, or the one stored by onSeizeCrane; the agent must have a
      // record.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      return record.getCrane();
   }

   @MireMexInternalAPI
   public boolean isMovementTimeMode() {
      return this.useOperationTime;
   }

   @MireMexInternalAPI
   public double getMovementTime(T agent) {
      // Movement time is what remains of the operation time after loading and unloading. With
      // seizeCrane it is halved, and seizeOperationTime gives the other half to the seize trip.
      // For example, 120 s with 10 s loading and 20 s unloading leaves 90 s, or 45 s when seizing.
      double movementTime = this.operationTimeOf(agent) - (this.loadingTimeOf(agent) + this.unloadingTimeOf(agent));
      return this.seizeCrane ? movementTime / 2.0D : movementTime;
   }

   private static void detachConveyorController(Agent agent) {
      // Agents not on a conveyor have no controller and are left unchanged.
      MaterialItemExtension extension = MaterialItemExtension.ext(agent);
      ConveyorPathController_xjal controller = extension.getConveyorController();
      if (controller != null) {
         controller.removeAgentItem(agent);
      }

   }

   void takeCancelExit(Agent agent) {
      // Sends the agent straight into the cancel path, without the inner-block removal and task
      // discarding that cancel performs first.
      this.cancelExit.take((T) agent);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      // The seize and loading lines appear only when seizeCrane is true, and the unloading line
      // only when releaseCrane is true, matching the branches agents take.
      builder.append(this.getFullName()).append(": MoveByCrane\n");
      builder.append("  In:                  ").append(this.in.count()).append("\n");
      builder.append("  Out:                 ").append(this.out.count()).append("\n");
      builder.append("  Contains:            ").append(this.size()).append("\n");
      builder.append("  Seize crane:   ").append(this.seizeCrane).append("\n");
      if (this.seizeCrane) {
         builder.append("  Seize size:          ").append(this.seize.size()).append("\n");
         builder.append("  Number of loading:   ").append(this.numberOfLoading()).append("\n");
      }

      builder.append("  Release crane: ").append(this.releaseCrane).append("\n");
      if (this.releaseCrane) {
         builder.append("  Number of unloading: ").append(this.numberOfUnloading()).append("\n");
      }

      return builder.toString();
   }

   public int numberOfLoading() {
      return this.loading.size();
   }

   public int numberOfUnloading() {
      return this.unloading.size();
   }

   @MireMexInternalAPI
   public double getSafeHeight(Agent agent) {
      // Same lookup as getSafeHeight(Crane) but keyed by the given agent; releaseSafeHeight uses
      // it because the released agent is known there.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      if (record == null) {
         this.error("MHL internal errror: no such agent");
      }

      return record.getSafeHeight();
   }

   @MireMexInternalAPI
   public InPort getInPort(Port<?, ?> port) {
      return this.plainTransfer.getInPort(port) != null ? this.plainTransfer1.getInPort(this.plainTransfer1.out) : null;
   }

   /**
    * Sets the stage and reports the loading state for the agent's crane. It is also called again
    * when a suspended loading is resumed.
    */
   void beginLoading(Agent agent) {
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      record.stage = MoveByCrane.AgentStage.LOADING;
      Crane crane = CraneItemExtension.of(agent).getCrane();
      ICraneController controller = this.getCraneController(agent);
      controller.registerLoadingState(crane);
   }

   void beginUnloading(Agent agent) {
      // Mirror of beginLoading for the UNLOADING stage and the crane's unloading state; resumeTask
      // also calls it.
      MoveByCrane<T>.AgentRecord record = this.records.get(agent);
      record.stage = MoveByCrane.AgentStage.UNLOADING;
      Crane crane = CraneItemExtension.of(agent).getCrane();
      ICraneController controller = this.getCraneController(agent);
      controller.registerUnloadingState(crane);
   }

   private double now() {
      return this.time();
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
   }

   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDX_xjal() {
      // Vertex offsets from the shape's position: a single horizontal stroke 14 units long.
      return new double[]{0.0D, 14.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDY_xjal() {
      return new double[]{0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine3_pointsDX_xjal() {
      // Three vertices at (0,0), (4,4) and (0,8) form an open chevron pointing right.
      return new double[]{0.0D, 4.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine3_pointsDY_xjal() {
      return new double[]{0.0D, 4.0D, 8.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconLine3_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDX_xjal() {
      // Vertices (0,0), (10,10) and (10,0) outline a right triangle; its fill is set by
      // updateButtonFill on each update.
      return new double[]{0.0D, 10.0D, 10.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDY_xjal() {
      return new double[]{0.0D, 10.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   private void populateLevels() {
      // Passes an empty array, so no markup element is placed on level1.
      this.level1.addAll(new LevelElement[0]);
   }

   /**
    * Index 5 hides the counters, 15 toggles them, and 6 consumes the click without further action.
    */
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shapeIndex, int clickIndex, double x, double y) {
      switch(shapeIndex) {
      case 5:
         ShapeGroup group = this.iconInfo;
         this.setCountersVisible(false);
         break;
      case 6:
         ShapeRectangle clickedRectangle = this.rectangle;
         return true;
      case 15:
         ShapePolyLine button = this.iconInfoButton;
         if (!this.isCountersVisible()) {
            this.setCountersVisible(true);
         } else {
            this.setCountersVisible(false);
         }
         break;
      default:
         return super.onShapeClick(shapeIndex, clickIndex, x, y);
      }

      return false;
   }

   @MireMexInternalCodegenAPI
   private void updateSizeText(ShapeText text) {
      // The position is set on every update, overriding the one given in createShapes; the size
      // text, for example, moves from y −15 to y −27.
      text.setX(20.0D);
      text.setY(-27.0D);
      text.setText(this.size());
   }

   @MireMexInternalCodegenAPI
   private void updateOutText(ShapeText text) {
      text.setX(41.0D);
      text.setY(0.0D);
      text.setText(this.out.count());
   }

   @MireMexInternalCodegenAPI
   private void updateInText(ShapeText text) {
      text.setX(-1.0D);
      text.setY(0.0D);
      text.setText(this.in.count());
   }

   @MireMexInternalCodegenAPI
   private void updateCountersVisibility(ShapeGroup group) {
      group.setVisible(this.isCountersVisible());
   }

   @MireMexInternalCodegenAPI
   private void updateInFill(ShapeRectangle shape) {
      // The fill depends on in.count() being above zero, the same count toString reports as In.
      shape.setFillColor(ConveyPresentationUtils.fillColor(this.in.count() > 0L));
   }

   @MireMexInternalCodegenAPI
   private void updateBarWidth(ShapeRectangle shape) {
      // 40 is the width of rectangle, so a full bar spans the whole icon body; whether it is full
      // follows whether any agent is inside.
      shape.setWidth(ConveyPresentationUtils.activeBarWidth(this, this.size() > 0, 40.0D));
      shape.setFillColor(ConveyPresentationUtils.activeBarColor);
   }

   @MireMexInternalCodegenAPI
   private void updateButtonFill(ShapePolyLine shape) {
      shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
   }

   @MireMexInternalCodegenAPI
   private void updateLineColor(ShapeLine shape) {
      shape.setColor(ColorConstants.white);
   }

   public Level[] getLevels() {
      return this.levels;
   }

   @MireMexInternalCodegenAPI
   private void createShapes() {
      // Shapes are created here, from initLevels, before createIconGroups lists them as group
      // members in doCreate.
      this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0D, -15.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateSizeText(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0D, 0.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateOutText(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0D, 0.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateInText(this);
            super.updateDynamicProperties();
         }
      };
      // Clicks on the icon body go to onShapeClick with index 6.
      this.rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0D, -15.0D, 0.0D, 0.0D, null, ColorConstants.purple, 40.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateInFill(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            return MoveByCrane.this.onShapeClick(6, 0, x, y);
         }
      };
      this.iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, -20.0D, -15.0D, 0.0D, 0.0D, null, ColorConstants.purple, 10.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateBarWidth(this);
            super.updateDynamicProperties();
         }
      };
      this.polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15.0D, -10.0D, 0.0D, ColorConstants.white, null, 2, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.line = new ShapeLine(SHAPE_DRAW_2D, true, -6.0D, -7.0D, 0.0D, ColorConstants.white, -5.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID);
      this.arc = new ShapeArc(SHAPE_DRAW_2D, true, -9.0D, -1.0D, 0.0D, 4.71238898038469D, ColorConstants.white, null, 3.0D, 3.0D, 10.0D, 0.0D, 0.0D, 4.363323129985824D, 2.0D, LINE_STYLE_SOLID);
      this.iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -9.0D, 6.0D, 0.0D, 0.0D, null, ColorConstants.white, 2.5D, 2.5D, 10.0D, 1.0D, LINE_STYLE_SOLID);
      this.iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 8.0D, -4.0D, 0.0D, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0D, 0.0D, 0.0D, ColorConstants.white, 8.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID);
      // The info button and its line share the position 410, −325, so the line runs across the
      // button; clicking the button toggles the counters through index 15.
      this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 410.0D, -325.0D, 0.0D, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateButtonFill(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            return MoveByCrane.this.onShapeClick(15, 0, x, y);
         }
      };
      this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 410.0D, -325.0D, 0.0D, ColorConstants.white, 10.0D, 10.0D, 0.0D, 1.0D, 10.0D, LINE_STYLE_SOLID) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateLineColor(this);
            super.updateDynamicProperties();
         }
      };
   }

   @MireMexInternalCodegenAPI
   private void createIconGroups() {
      // Groups the three counter texts at 380, −310; its visibility follows isCountersVisible, and
      // clicking it hides the counters through index 5.
      this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 380.0D, -310.0D, 0.0D, 0.0D, new Object[]{this.iconInfoSize, this.iconInfoOut, this.iconInfoIn}) {
         public void updateDynamicProperties() {
            MoveByCrane.this.updateCountersVisibility(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x, double y) {
            return MoveByCrane.this.onShapeClick(5, 0, x, y);
         }
      };
      // Groups the body rectangle, activity bar and white strokes that make up the icon picture.
      this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 400.0D, -310.0D, 0.0D, 0.0D, new Object[]{this.rectangle, this.iconBarActive, this.polyline, this.line, this.arc, this.iconOval3, this.iconLine3, this.iconLine5});
   }

   @MireMexInternalCodegenAPI
   private void finishCreate() {
   }

   private void initLevels() {
      // The parent's levels come first and level1 is appended; shapes are created right after so
      // they exist before doCreate groups them.
      this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
      this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
      this.createShapes();
   }

   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return this.presentation;
   }

   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return this.icon;
   }

   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      // Identity comparison; ports of other blocks are named by the parent.
      if (port == this.in) {
         return "in";
      } else if (port == this.out) {
         return "out";
      } else {
         return port == this.ccl ? "ccl" : super.getNameOf(port);
      }
   }

   /**
    * Only this constructor builds the inner blocks; the other constructors create just the ports
    * and the record map.
    */
   public MoveByCrane(Engine engine, Agent owner, AgentList<? extends MoveByCrane> ownerPopulation) {
      super(engine, owner, ownerPopulation);
      // Ports are created before instantiateAll, which builds the inner blocks, levels and shapes
      // and then binds the owner.
      this.records = new LinkedHashMap();
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new Port(this);
      this.instantiateAll();
   }

   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      // Re-reads store and retrieve whenever the owner changes, since both are derived from the
      // owner.
      super.onOwnerChanged_xjal();
      this.bindOwners();
   }

   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      // Builds the inner blocks for instances made with the constructors that skip instantiateAll.
      this.instantiateAll();
   }

   @MireMexInternalCodegenAPI
   private void instantiateAll() {
      // Inner blocks are only constructed here; configuration, creation and wiring all happen in
      // doCreate.
      this.destinationIsConveyor = this.instantiate_destinationIsConveyor_xjal();
      this.plainTransfer = this.instantiate_plainTransfer_xjal();
      this.conveyorEnter = this.instantiate_conveyorEnter_xjal();
      this.seize = this.instantiate_seize_xjal();
      this.release = this.instantiate_release_xjal();
      this.releaseNeeded = this.instantiate_releaseNeeded_xjal();
      this.seizeNeeded = this.instantiate_seizeNeeded_xjal();
      this.loading = this.instantiate_loading_xjal();
      this.unloading = this.instantiate_unloading_xjal();
      this.plainTransfer1 = this.instantiate_plainTransfer1_xjal();
      this.moving = this.instantiate_moving_xjal();
      this.cancelExit = this.instantiate_cancelExit_xjal();
      this.delay = this.instantiate_delay_xjal();
      this.releaseCancel = this.instantiate_releaseCancel_xjal();
      this.delay1 = this.instantiate_delay1_xjal();
      this.cancelReleaseNeeded = this.instantiate_cancelReleaseNeeded_xjal();
      this.plainTransfer2 = this.instantiate_plainTransfer2_xjal();
      // Levels and shapes are set up after the blocks, and the owner is bound last.
      this.initLevels();
      this.bindOwners();
   }

   @MireMexInternalCodegenAPI
   private void bindOwners() {
      this.store = this.get_Store();
      this.retrieve = this.get_Retrieve();
   }

   public MoveByCrane() {
      this.records = new LinkedHashMap();
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new Port(this);
   }

   public MoveByCrane(SeizeCrane.DestinationType destinationType, boolean useOperationTime, boolean seizeCrane, boolean releaseCrane) {
      this.records = new LinkedHashMap();
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new Port(this);
      // The parameters are marked as set and then assigned directly, so no change handler runs.
      this.markParametersAreSet();
      this.destinationType = destinationType;
      this.useOperationTime = useOperationTime;
      this.seizeCrane = seizeCrane;
      this.releaseCrane = releaseCrane;
   }

   @MireMexInternalCodegenAPI
   private void preCreate() {
   }

   /**
    * The request listener exists before the inner blocks are created. Each block is configured and
    * created before any port is wired.
    */
   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      this.preCreate();
      this.createRequestListener();
      Map usdCollections = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
         return new LinkedHashMap();
      });
      this.createIconGroups();
      this.populateLevels();
      this.level1.initialize();
      this.presentation.initialize_xjal(false, false, new Object[]{this.level1});
      this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      this.preCreate();
      // The icon shows the counter group, the picture group and the info button with its line,
      // placed by the offsets set next.
      this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.material_handling.MoveByCrane.icon", "modelElementDescriptors"), true, true, new Object[]{this.iconInfo, this.iconMnemonic, this.iconInfoButton, this.iconInfoButtonLine});
      this.icon.setIconOffsets(380.0D, -320.0D);
      // Each inner block follows the same order: configure sets its parameters, finish applies the
      // rest, and createAsEmbedded comes after both so the block is created with them.
      this.configureDestinationIsConveyor(this.destinationIsConveyor, (TableInput)null);
      this.finishDestinationIsConveyor(this.destinationIsConveyor, (TableInput)null);
      this.destinationIsConveyor.createAsEmbedded();
      this.configurePlainTransfer(this.plainTransfer, (TableInput)null);
      this.finishPlainTransfer(this.plainTransfer, (TableInput)null);
      this.plainTransfer.createAsEmbedded();
      this.configureConveyorEnter(this.conveyorEnter, (TableInput)null);
      this.finishConveyorEnter(this.conveyorEnter, (TableInput)null);
      this.conveyorEnter.createAsEmbedded();
      this.configureSeize(this.seize, (TableInput)null);
      this.finishSeize(this.seize, (TableInput)null);
      this.seize.createAsEmbedded();
      this.configureRelease(this.release, (TableInput)null);
      this.finishRelease(this.release, (TableInput)null);
      this.release.createAsEmbedded();
      this.configureReleaseNeeded(this.releaseNeeded, (TableInput)null);
      this.finishReleaseNeeded(this.releaseNeeded, (TableInput)null);
      this.releaseNeeded.createAsEmbedded();
      this.configureSeizeNeeded(this.seizeNeeded, (TableInput)null);
      this.finishSeizeNeeded(this.seizeNeeded, (TableInput)null);
      this.seizeNeeded.createAsEmbedded();
      this.configureLoading(this.loading, (TableInput)null);
      this.finishLoading(this.loading, (TableInput)null);
      this.loading.createAsEmbedded();
      this.configureUnloading(this.unloading, (TableInput)null);
      this.finishUnloading(this.unloading, (TableInput)null);
      this.unloading.createAsEmbedded();
      this.configurePlainTransfer1(this.plainTransfer1, (TableInput)null);
      this.finishPlainTransfer1(this.plainTransfer1, (TableInput)null);
      this.plainTransfer1.createAsEmbedded();
      this.configureMoving(this.moving, (TableInput)null);
      this.finishMoving(this.moving, (TableInput)null);
      this.moving.createAsEmbedded();
      this.configureCancelExit(this.cancelExit, (TableInput)null);
      this.finishCancelExit(this.cancelExit, (TableInput)null);
      this.cancelExit.createAsEmbedded();
      this.configureDelay(this.delay, (TableInput)null);
      this.finishDelay(this.delay, (TableInput)null);
      this.delay.createAsEmbedded();
      this.configureReleaseCancel(this.releaseCancel, (TableInput)null);
      this.finishReleaseCancel(this.releaseCancel, (TableInput)null);
      this.releaseCancel.createAsEmbedded();
      this.configureDelay1(this.delay1, (TableInput)null);
      this.finishDelay1(this.delay1, (TableInput)null);
      this.delay1.createAsEmbedded();
      this.configureCancelReleaseNeeded(this.cancelReleaseNeeded, (TableInput)null);
      this.finishCancelReleaseNeeded(this.cancelReleaseNeeded, (TableInput)null);
      this.cancelReleaseNeeded.createAsEmbedded();
      this.configurePlainTransfer2(this.plainTransfer2, (TableInput)null);
      this.finishPlainTransfer2(this.plainTransfer2, (TableInput)null);
      this.plainTransfer2.createAsEmbedded();
      // Main path: in → plainTransfer1 → delay → seizeNeeded (true: seize → loading) →
      // plainTransfer2 → moving → destinationIsConveyor (true: conveyorEnter) → releaseNeeded
      // (true: unloading → release) → plainTransfer → out. Cancel path: cancelExit →
      // cancelReleaseNeeded (true: releaseCancel → delay1) → ccl.
      this.destinationIsConveyor.outT.connect((Port)this.conveyorEnter.in);
      this.moving.out.connect((Port)this.destinationIsConveyor.in);
      this.out.map((Port)this.plainTransfer.out);
      this.release.out.connect((Port)this.plainTransfer.in);
      this.destinationIsConveyor.outF.connect((Port)this.releaseNeeded.in);
      this.releaseNeeded.outF.connect((Port)this.plainTransfer.in);
      this.in.map((Port)this.plainTransfer1.in);
      this.seizeNeeded.outT.connect((Port)this.seize.in);
      this.plainTransfer2.in.connect((Port)this.loading.out);
      this.loading.in.connect((Port)this.seize.out);
      this.conveyorEnter.out.connect((Port)this.releaseNeeded.in);
      this.releaseNeeded.outT.connect((Port)this.unloading.in);
      this.unloading.out.connect((Port)this.release.in);
      this.plainTransfer1.out.connect((Port)this.delay.in);
      this.delay.out.connect((Port)this.seizeNeeded.in);
      this.ccl.map((Port)this.delay1.out);
      this.delay1.in.connect((Port)this.releaseCancel.out);
      this.cancelReleaseNeeded.outT.connect((Port)this.releaseCancel.in);
      this.ccl.map((Port)this.cancelReleaseNeeded.outF);
      this.cancelExit.out.connect((Port)this.cancelReleaseNeeded.in);
      this.seizeNeeded.outF.connect((Port)this.plainTransfer2.in);
      this.plainTransfer2.out.connect((Port)this.moving.in);
      // Initial conditions are applied once all ports are wired.
      this.setupInitialConditions_xjal(MoveByCrane.class);
      this.finishCreate();
   }

   @MireMexInternalCodegenAPI
   public void doStart() {
      // The parent starts first, then every inner block in declaration order.
      super.doStart();
      this.destinationIsConveyor.startAsEmbedded();
      this.plainTransfer.startAsEmbedded();
      this.conveyorEnter.startAsEmbedded();
      this.seize.startAsEmbedded();
      this.release.startAsEmbedded();
      this.releaseNeeded.startAsEmbedded();
      this.seizeNeeded.startAsEmbedded();
      this.loading.startAsEmbedded();
      this.unloading.startAsEmbedded();
      this.plainTransfer1.startAsEmbedded();
      this.moving.startAsEmbedded();
      this.cancelExit.startAsEmbedded();
      this.delay.startAsEmbedded();
      this.releaseCancel.startAsEmbedded();
      this.delay1.startAsEmbedded();
      this.cancelReleaseNeeded.startAsEmbedded();
      this.plainTransfer2.startAsEmbedded();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      this.createRequestListener();
   }

   @MireMexInternalCodegenAPI
   private void createRequestListener() {
      this.requestListener = this.new CraneRequestListener();
   }

   public Store get_Store() {
      Agent owner = this.getOwner();
      // Null unless the owner is a Store; get_Retrieve works the same for a Retrieve owner.
      return owner instanceof Store ? (Store)owner : null;
   }

   public Retrieve get_Retrieve() {
      Agent owner = this.getOwner();
      return owner instanceof Retrieve ? (Retrieve)owner : null;
   }

   public List<Object> getEmbeddedObjects() {
      // Starts from the parent's list, or a new one if the parent gives null, then appends every
      // inner block.
      List embeddedObjects = super.getEmbeddedObjects();
      if (embeddedObjects == null) {
         embeddedObjects = new LinkedList();
      }

      embeddedObjects.add(this.destinationIsConveyor);
      embeddedObjects.add(this.plainTransfer);
      embeddedObjects.add(this.conveyorEnter);
      embeddedObjects.add(this.seize);
      embeddedObjects.add(this.release);
      embeddedObjects.add(this.releaseNeeded);
      embeddedObjects.add(this.seizeNeeded);
      embeddedObjects.add(this.loading);
      embeddedObjects.add(this.unloading);
      embeddedObjects.add(this.plainTransfer1);
      embeddedObjects.add(this.moving);
      embeddedObjects.add(this.cancelExit);
      embeddedObjects.add(this.delay);
      embeddedObjects.add(this.releaseCancel);
      embeddedObjects.add(this.delay1);
      embeddedObjects.add(this.cancelReleaseNeeded);
      embeddedObjects.add(this.plainTransfer2);
      return embeddedObjects;
   }

   public AgentList<? extends MoveByCrane> getPopulation() {
      return (AgentList<? extends MoveByCrane>)super.getPopulation();
   }

   public List<? extends MoveByCrane> agentsInRange(double distance) {
      return (List<? extends MoveByCrane>)super.agentsInRange(distance);
   }

   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(LoggingType type) {
      return false;
   }

   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // Ports are destroyed first, then the inner blocks, and the parent last.
      this.in.onDestroy();
      this.out.onDestroy();
      this.ccl.onDestroy();
      this.destinationIsConveyor.onDestroy();
      this.plainTransfer.onDestroy();
      this.conveyorEnter.onDestroy();
      this.seize.onDestroy();
      this.release.onDestroy();
      this.releaseNeeded.onDestroy();
      this.seizeNeeded.onDestroy();
      this.loading.onDestroy();
      this.unloading.onDestroy();
      this.plainTransfer1.onDestroy();
      this.moving.onDestroy();
      this.cancelExit.onDestroy();
      this.delay.onDestroy();
      this.releaseCancel.onDestroy();
      this.delay1.onDestroy();
      this.cancelReleaseNeeded.onDestroy();
      this.plainTransfer2.onDestroy();
      super.onDestroy();
   }

   @MireMexInternalCodegenAPI
   public void doFinish() {
      // The parent finishes first, then each inner block.
      super.doFinish();
      this.destinationIsConveyor.doFinish();
      this.plainTransfer.doFinish();
      this.conveyorEnter.doFinish();
      this.seize.doFinish();
      this.release.doFinish();
      this.releaseNeeded.doFinish();
      this.seizeNeeded.doFinish();
      this.loading.doFinish();
      this.unloading.doFinish();
      this.plainTransfer1.doFinish();
      this.moving.doFinish();
      this.cancelExit.doFinish();
      this.delay.doFinish();
      this.releaseCancel.doFinish();
      this.delay1.doFinish();
      this.cancelReleaseNeeded.doFinish();
      this.plainTransfer2.doFinish();
   }

   public void onStartup() {
      super.onStartup();
      // build runs only when the startup settings exist and ask for building on startup; build
      // itself only calls the parent's build.
      MHLSettings settings = this.getStartupConf().getSettings();
      if (settings != null && settings.isBuildOnStartup()) {
         this.build();
      }

   }

   /**
    * An agent is in at most one of loading and unloading. Unloading is tried only when loading did
    * not hold the agent.
    */
   void suspendTask(Agent agent) {
      // For example, an agent in unloading makes loading.suspend return null, so unloading.suspend
      // runs.
      if (this.loading.suspend(agent) == null) {
         this.unloading.suspend(agent);
      }

   }

   /**
    * Resume restarts the delay, and the stage and controller state are set again through
    * beginLoading or beginUnloading.
    */
   void resumeTask(Agent agent) {
      // Unlike suspendTask, both delays are tried; only a delay that actually resumed the agent
      // triggers its begin call, so the controller state matches the delay that holds it.
      if (this.loading.resumeWithRestart(agent) != null) {
         this.beginLoading(agent);
      }

      if (this.unloading.resumeWithRestart(agent) != null) {
         this.beginUnloading(agent);
      }

   }

   static {
      // These constants alias the ones in SeizeCrane, so the same values are used when passed
      // between the blocks.
      DEST_ATTRACTOR = SeizeCrane.DEST_ATTRACTOR;
      DEST_NODE = SeizeCrane.DEST_NODE;
      DEST_XYZ = SeizeCrane.DEST_XYZ;
      DEST_POSITION_ON_CONVEYOR = SeizeCrane.DEST_POSITION_ON_CONVEYOR;
      DEST_CONVEYOR = SeizeCrane.DEST_CONVEYOR;
      DEST_AGENT = SeizeCrane.DEST_AGENT;
      MP_STAYS_WHERE_IT_IS = ReleaseCrane.MP_STAYS_WHERE_IT_IS;
      MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS = ReleaseCrane.MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS;
      // Descriptors are built once per class and shared by every instance through
      // getElementDesciptors.
      elementDescriptors = createElementDescriptors(MoveByCrane.class);
      // One plain 10-point SansSerif font object is shared by all three counter texts.
      _iconInfoSize_Font = new Font("SansSerif", 0, 10);
      _iconInfoOut_Font = _iconInfoSize_Font;
      _iconInfoIn_Font = _iconInfoSize_Font;
   }

   /**
    * Where the agent currently sits inside the block, used by remove and cancel to pull it out of
    * the right inner block. The stage is null until the agent enters seize, or enters
    * plainTransfer2 when nothing is seized.
    */
   private enum AgentStage {
      /**
       * SEIZE is set by seize's onEnter, LOADING and UNLOADING by beginLoading and beginUnloading,
       * CONTROLLER by plainTransfer2, and CONVEYOR_ENTER by conveyorEnter's onEnter.
       */
      SEIZE,
      LOADING,
      CONTROLLER,
      CONVEYOR_ENTER,
      UNLOADING;
   }

   /**
    * Per-agent state held from entry to exit: the resolved destination, the crane, the current
    * stage, and lazily evaluated times and safe height. Each user callback behind them is
    * evaluated at most once per agent.
    */
   private class AgentRecord implements Serializable {
      private static final long serialVersionUID = 1L;
      /**
       * The agent this record belongs to, passed to the user callbacks by the lazy getters; it is
       * transient with custom serialization.
       */
      @MireMexCustomSerialization
      private final transient Agent agent;
      /**
       * Destination resolved by getHookDestinationPoint; null until that first call for this
       * agent, after which it is never recomputed.
       */
      ILocation location;
      /**
       * −1 marks a value not computed yet. User values below zero are reported as errors, so −1 is
       * never a valid stored value.
       */
      private double loadingTime = -1.0D;
      private double unloadingTime = -1.0D;
      private double operationTime = -1.0D;
      @MireMexCustomSerialization
      private transient AgentStage stage;
      /**
       * Safe height uses a separate flag instead of a sentinel. Only NaN and heights above the
       * crane are rejected, so no value is free to act as a marker.
       */
      private double safeHeight = Double.POSITIVE_INFINITY;
      private boolean safeHeightComputed;
      /**
       * Crane chosen at entry, replaced by onSeizeCrane with the crane actually seized.
       */
      private Crane crane;

      /**
       * The crane is fixed at entry. It comes from the crane parameter when this block seizes;
       * otherwise it is the crane the agent already holds. A null crane is reported in both cases.
       */
      AgentRecord(Agent agent) {
         this.agent = agent;
         if (MoveByCrane.this.seizeCrane) {
            this.crane = MoveByCrane.this.crane((T) agent);
            if (this.crane == null) {
               MoveByCrane.this.error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("Crane"));
            }
         } else {
            CraneItemExtension extension = CraneItemExtension.of(agent);
            this.crane = extension.getCrane();
            if (this.crane == null) {
               MoveByCrane.this.error(Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_CRANE.format(agent));
            }
         }

      }

      /**
       * Both conveyor destination types are stored with LOCATION_CONVEYOR_OFFSET, so this picks
       * the conveyorEnter branch. location is set by getHookDestinationPoint in startMovingTask
       * before the agent reaches destinationIsConveyor.
       */
      boolean isOnConveyor() {
         return this.location.getType() == LocationType.LOCATION_CONVEYOR_OFFSET;
      }

      /**
       * Seconds, evaluated on first use. Negative and NaN values are reported as errors; zero is
       * allowed.
       */
      double getLoadingTime() {
         if (this.loadingTime == -1.0D) {
            // loadingTime is declared in seconds, so asking for SECOND stores the callback value
            // as it is; the check runs only on this first evaluation.
            this.loadingTime = MoveByCrane.this.loadingTime((T) this.agent, SECOND);
            if (this.loadingTime < 0.0D || Double.isNaN(this.loadingTime)) {
               MoveByCrane.this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("loadingTime", 0));
            }
         }

         return this.loadingTime;
      }

      double getUnloadingTime() {
         if (this.unloadingTime == -1.0D) {
            this.unloadingTime = MoveByCrane.this.unloadingTime((T) this.agent, SECOND);
            if (this.unloadingTime < 0.0D || Double.isNaN(this.unloadingTime)) {
               MoveByCrane.this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("unloadingTime", 0));
            }
         }

         return this.unloadingTime;
      }

      double getOperationTime() {
         if (this.operationTime == -1.0D) {
            // operationTime is declared in minutes, so the default 1 becomes 60 seconds here, the
            // unit in which getMovementTime subtracts loading and unloading.
            this.operationTime = MoveByCrane.this.operationTime((T) this.agent, SECOND);
            if (this.operationTime < 0.0D || Double.isNaN(this.operationTime)) {
               MoveByCrane.this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_GREATER_THAN.format("operationTime", 0));
            }
         }

         return this.operationTime;
      }

      /**
       * Meters, evaluated once. A height above the crane the agent holds at that moment is
       * rejected. If the agent holds no crane yet, that check is skipped.
       */
      double getSafeHeight() {
         if (!this.safeHeightComputed) {
            // The flag is set before the callback runs, so even a rejected value is cached and not
            // asked for again.
            this.safeHeightComputed = true;
            this.safeHeight = MoveByCrane.this.safeHeight((T) this.agent, this.crane, METER);
            if (Double.isNaN(this.safeHeight)) {
               MoveByCrane.this.error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("safeHeight", this.safeHeight));
            }

            // The crane checked is the one on the agent's extension, not the record's crane passed
            // to the callback.
            Crane seizedCrane = CraneItemExtension.of(this.agent).getCrane();
            if (seizedCrane != null) {
               double craneHeight = seizedCrane.getCraneHeight(METER);
               if (this.safeHeight > craneHeight) {
                  MoveByCrane.this.error(Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN.format("safeHeight", "craneHeight"));
               }
            }
         }

         return this.safeHeight;
      }

      Crane getCrane() {
         return this.crane;
      }
   }

   public enum CraneReleaseMovingPolicy {
      MP_STAYS_WHERE_IT_IS,
      MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS;
   }

   /**
    * Inner class, so each listener is bound to the block that created it and stops delays in that
    * block's moving.
    */
   class CraneRequestListener implements ICraneRequestDoneListener, Serializable {
      private static final long serialVersionUID = 1L;

      /**
       * Called by the crane controller when a request finishes. For a movement task it ends the
       * agent's manual delay in moving so the agent flows on. It then queues a wait task for the
       * same crane and agent. A finished release request triggers nothing.
       */
      @Override
      public void notifyRequestDone(ICraneRequest request) {
         if (request instanceof ICraneTask) {
            ICraneTask task = (ICraneTask)request;
            // The delay is stopped before the wait task is queued, using the task's parent as the
            // agent held in moving.
            MoveByCrane.this.moving.stopDelay((Agent) task.getParent());
            ICraneController controller = MoveByCrane.this.getCraneController((Agent) task.getParent());
            controller.addTask(controller.createWaitTask(request.getCrane(), task.getParent()));
         } else if (request instanceof ICraneReleaseRequest) {
            // release requests need no follow-up here
         }

      }
   }
}
