/*
 * Models a pedestrian service spot as a network of embedded process blocks. Pedestrians enter a
 * restricted area, pass a self-blocking hold, walk to a target anchor and wait there for a service
 * delay. They then leave either directly or, for a passage, by walking on to a second anchor. Two
 * anchors are built either from a service point (both at one location, turned differently) or from
 * the two ends of a service line. Each entering pedestrian gets its own pair of reach targets,
 * kept in a map until it exits or is cancelled. A relaxation timer later unblocks the hold for the
 * next pedestrian; the engine-taking constructor builds the blocks, doCreate configures, embeds
 * and wires them, and doStart starts them.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractLevelMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.ServiceLine;
import com.miremex.engine.markup.ServicePoint;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Hold;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedServicePoint_xjal<T extends Agent> extends PedBlock_xjal {

   /**
    * Aliases of the two service type constants, assigned in the static initializer at the end of
    * the class; selectOutputCondition compares serviceType against SERVICE_PASSAGE.
    */
   static public final PedConstants.ServiceType SERVICE_POINT;

   static public final PedConstants.ServiceType SERVICE_PASSAGE;

   /**
    * Chooses the anchor source in initLabels, where POINT uses servicePoint and PASSAGE uses
    * serviceLine; PASSAGE also sends served pedestrians through goToExit_xjal.
    */
   public PedConstants.ServiceType serviceType;

   /**
    * Markup point used for both anchors when serviceType is POINT; changing it through
    * set_servicePoint rebuilds the anchors.
    */
   public ServicePoint servicePoint;

   /**
    * Markup line whose first and second points become the forward and reverse anchors when
    * serviceType is PASSAGE.
    */
   public ServiceLine serviceLine;

   /**
    * Chooses when the relaxation timer starts. False starts it as soon as a pedestrian leaves the
    * restricted area through raExit or raCance. True waits until the pedestrian reaches exitBlock
    * or cancelBlock.
    */
   public boolean waitForPedToExit;

   /**
    * Extra reach distance added to each pedestrian's radius in registerPed; with 0.25 and a radius
    * of 0.2 a target counts as reached within 0.45.
    */
   public double targetReachTolerance;

   /**
    * External entry, mapped onto enterBlock.in in doCreate.
    */
   public Port<Object, Object> in = new Port(this);

   /**
    * External exit, mapped onto exitBlock.out in doCreate.
    */
   public Port<Object, Object> out = new Port(this);

   /**
    * External cancel exit, mapped onto cancelBlock.out, through which cancelled pedestrians leave.
    */
   public Port<Object, Object> ccl = new Port(this);

   /**
    * Cached from the owning service agent by updateSettingsRefs. It is transient and serialized by
    * reference, and is refreshed when the blocks are instantiated or the owner changes.
    */
   @MireMexCustomSerialization(value = MireMexCustomSerializationMode.REFERENCE)
   public transient PedSettings pedSettings;

   @MireMexCustomSerialization(value = MireMexCustomSerializationMode.REFERENCE)
   public transient PedLevel_xjal pedLevel_xjal;

   /**
    * Filled on the first getParameterNames call and then shared by every instance of this class.
    */
   @MireMexInternalCodegenAPI
   private static String[] parameterNamesCache;

   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;

   /**
    * Block where a pedestrian stands at its primary target for the service delay; its callbacks
    * forward to the wait methods further down.
    */
   public PedWait_xjal<T> wait_xjal;

   /**
    * Block that walks a pedestrian from the hold to its primary target.
    */
   public PedGoTo_xjal<T> goToServiceEnter_xjal;

   /**
    * Block that walks a served pedestrian to its secondary target; only passages are routed here.
    */
   public PedGoTo_xjal<T> goToExit_xjal;

   /**
    * Gate between the restricted-area entry and the walk to service; configureHold makes it block
    * itself, and on_RelaxationTimer_xjal reopens it.
    */
   public Hold<T> hold;

   /**
    * Routes served pedestrians to goToExit_xjal for passages, and straight to exitBlock otherwise.
    */
   public SelectOutput<T> selectOutput;

   /**
    * Last block on the cancel route; its onEnter drops the pedestrian's targets and calls
    * onCancel.
    */
   public PlainTransfer<T> cancelBlock;

   /**
    * Last block on the normal route; its onEnter drops the pedestrian's targets and calls onExit.
    */
   public PlainTransfer<T> exitBlock;

   /**
    * Start of the restricted area; its onEnter registers the pedestrian's targets before the
    * pedestrian reaches the hold.
    */
   public RestrictedAreaStart<T> enterBlock;

   /**
    * Area end for served pedestrians, tied to enterBlock by raExitRestrictedAreaStart.
    */
   public RestrictedAreaEnd<T> raExit;

   /**
    * Area end for pedestrians cancelled during the service walk or the wait, also tied to
    * enterBlock.
    */
   public RestrictedAreaEnd<T> raCance;

   /**
    * Label "Parameters"
    */
   protected ShapeText ParametersLabel;

   /**
    * Bold 16-point font, shared by all four section labels through the aliases below.
    */
   @MireMexInternalCodegenAPI
   protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);

   /**
    * Label "Functions"
    */
   protected ShapeText FunctionsLabel;

   @MireMexInternalCodegenAPI
   protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

   /**
    * Label "Variables"
    */
   protected ShapeText VariablesLabel;

   @MireMexInternalCodegenAPI
   protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

   /**
    * Label "Events"
    */
   protected ShapeText EventsLabel;

   @MireMexInternalCodegenAPI
   protected static final Font _EventsLabel_Font = _ParametersLabel_Font;

   /**
    * Shape ids of the four labels; _SHAPE_NEXT_ID_xjal is one past the last of them.
    */
   @MireMexInternalCodegenAPI
   protected static final int _ParametersLabel = 2;

   @MireMexInternalCodegenAPI
   protected static final int _FunctionsLabel = 3;

   @MireMexInternalCodegenAPI
   protected static final int _VariablesLabel = 4;

   @MireMexInternalCodegenAPI
   protected static final int _EventsLabel = 5;

   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 6;

   /**
    * Level that holds the four labels, created in createLevels5.
    */
   protected Level level1;

   /**
    * Levels container
    */
   private Level[] levelArray;

   /**
    * Per-pedestrian reach targets, added in registerPed when a pedestrian enters the area and
    * removed in unregisterPed on exit or cancel. Insertion order keeps pedestrians in arrival
    * order. The target and rotation callbacks expect the pedestrian to be present here.
    */
   private LinkedHashMap<T, TargetPair> pedTargets = new LinkedHashMap<>();

   /**
    * Anchor for the primary target of a straight-direction pedestrian; rebuilt by initLabels.
    */
   private PedAnchor forwardPath;

   /**
    * Anchor for the secondary target of a straight-direction pedestrian; rebuilt by initLabels.
    */
   private PedAnchor reversePath;

   /**
    * Read-only live view of the keys of pedTargets. It is transient, so initPedSet or
    * readCustomData has to recreate it.
    */
   private transient Set<T> pedSet;

   /**
    * Default value of the serviceType parameter
    */
   @MireMexInternalCodegenAPI
   public PedConstants.ServiceType _serviceType_DefaultValue_xjal() {
      final PedServicePoint_xjal agent = this;
      return PedConstants.ServiceType.POINT;
   }

   /**
    * Stores a new value, then fires the type hook and onChange; passing the current value returns
    * at once and fires nothing.
    */
   public void set_serviceType(PedConstants.ServiceType property_value) {
      if (property_value == this.serviceType) return;

      final PedConstants.ServiceType property_oldValue = this.serviceType;
      this.serviceType = property_value;
      onChange_serviceType_xjal(property_oldValue);
      onChange();
   }

   /**
    * Re-runs the change hook, passing the current value as the old one.
    */
   protected void onChange_serviceType() {
      onChange_serviceType_xjal(this.serviceType);
   }

   /**
    * Empty implementation for onChange event
    */
   @MireMexInternalCodegenAPI
   protected void onChange_serviceType_xjal(PedConstants.ServiceType old_value) {
   }

   /**
    * Default value of the servicePoint parameter
    */
   @MireMexInternalCodegenAPI
   public ServicePoint _servicePoint_DefaultValue_xjal() {
      final PedServicePoint_xjal agent = this;
      return null;
   }

   /**
    * Stores a new point and fires its hook, which rebuilds the anchors; passing the current point
    * does nothing.
    */
   public void set_servicePoint(ServicePoint property_value) {
      if (property_value == this.servicePoint) return;

      final ServicePoint property_oldValue = this.servicePoint;
      this.servicePoint = property_value;
      onChange_servicePoint_xjal(property_oldValue);
      onChange();
   }

   protected void onChange_servicePoint() {
      onChange_servicePoint_xjal(this.servicePoint);
   }

   /**
    * Default onChange() event implementation
    */
   @MireMexInternalCodegenAPI
   protected void onChange_servicePoint_xjal(ServicePoint old_value) {
      // Rebuilds the anchors. Pedestrians registered before the change keep the targets they
      // already hold.
      initLabels();
   }

   /**
    * Default value of the serviceLine parameter
    */
   @MireMexInternalCodegenAPI
   public ServiceLine _serviceLine_DefaultValue_xjal() {
      final PedServicePoint_xjal agent = this;
      return null;
   }

   /**
    * Stores a new line and fires its hook, which rebuilds the anchors; passing the current line
    * does nothing.
    */
   public void set_serviceLine(ServiceLine property_value) {
      if (property_value == this.serviceLine) return;

      final ServiceLine property_oldValue = this.serviceLine;
      this.serviceLine = property_value;
      onChange_serviceLine_xjal(property_oldValue);
      onChange();
   }

   protected void onChange_serviceLine() {
      onChange_serviceLine_xjal(this.serviceLine);
   }

   /**
    * Default onChange() event implementation
    */
   @MireMexInternalCodegenAPI
   protected void onChange_serviceLine_xjal(ServiceLine old_value) {
      // Rebuilds the anchors, so pedestrians registered from now on use the new line.
      initLabels();
   }

   /**
    * Default value of the waitForPedToExit parameter
    */
   @MireMexInternalCodegenAPI
   public boolean _waitForPedToExit_DefaultValue_xjal() {
      final PedServicePoint_xjal agent = this;
      return false;
   }

   public void set_waitForPedToExit(boolean property_value) {
      if (property_value == this.waitForPedToExit) return;

      final boolean property_oldValue = this.waitForPedToExit;
      this.waitForPedToExit = property_value;
      onChange_waitForPedToExit_xjal(property_oldValue);
      onChange();
   }

   protected void onChange_waitForPedToExit() {
      onChange_waitForPedToExit_xjal(this.waitForPedToExit);
   }

   /**
    * Empty implementation for onChange event
    */
   @MireMexInternalCodegenAPI
   protected void onChange_waitForPedToExit_xjal(boolean old_value) {
   }

   /**
    * Default value of the targetReachTolerance parameter
    */
   @MireMexInternalCodegenAPI
   public double _targetReachTolerance_DefaultValue_xjal() {
      final PedServicePoint_xjal agent = this;
      return 0.25;
   }

   public void set_targetReachTolerance(double property_value) {
      // Doubles are compared exactly, so any difference at all fires the hooks.
      if (property_value == this.targetReachTolerance) return;

      final double property_oldValue = this.targetReachTolerance;
      this.targetReachTolerance = property_value;
      onChange_targetReachTolerance_xjal(property_oldValue);
      onChange();
   }

   protected void onChange_targetReachTolerance() {
      onChange_targetReachTolerance_xjal(this.targetReachTolerance);
   }

   /**
    * Empty implementation for onChange event
    */
   @MireMexInternalCodegenAPI
   protected void onChange_targetReachTolerance_xjal(double old_value) {
   }

   /**
    * Service time used by wait_xjal, drawn uniformly between 2 and 3 seconds in model time on
    * every call.
    */
   public double delay(T ped) {
      return uniform(2 * second(), 3 * second());
   }

   /**
    * Delay in seconds before the relaxation timer reopens the hold; 0 makes the timer fire at the
    * current time.
    */
   public double recoveryDelay(T ped) {
      return 0;
   }

   /**
    * True gives the pedestrian forwardPath as its service target and reversePath as its exit
    * target; false swaps the two.
    */
   public boolean straightDirection(T ped) {
      return true;
   }

   /**
    * Called when a pedestrian enters the restricted area, after its targets are registered.
    */
   public void onEnter(T ped) {
   }

   /**
    * Called from exitBlock after the pedestrian's targets have been removed.
    */
   public void onExit(T ped) {
   }

   /**
    * Called from cancelBlock after the pedestrian's targets have been removed.
    */
   public void onCancel(T ped) {
   }

   /**
    * Called when the pedestrian arrives in wait_xjal.
    */
   public void onBeginService(T ped) {
   }

   /**
    * Called when the pedestrian leaves wait_xjal, whether it was served or cancelled.
    */
   public void onEndService(T ped) {
   }

   /**
    * Called by the relaxation timer right after the hold is unblocked.
    */
   public void onBecomeIdle() {
   }

   @Override
   public void setParametersToDefaultValues() {
      // Sets the superclass defaults first, then assigns the five parameters here directly, so no
      // change hooks run.
      super.setParametersToDefaultValues();

      this.serviceType = _serviceType_DefaultValue_xjal();
      this.servicePoint = _servicePoint_DefaultValue_xjal();
      this.serviceLine = _serviceLine_DefaultValue_xjal();
      this.waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
      this.targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean setParameter(String name, Object value, boolean init) {

      // With init set, values go through the setters, so the hooks fire and servicePoint or
      // serviceLine rebuild the anchors. Otherwise the fields are assigned without hooks. Unknown
      // names are passed to the superclass.
      switch (name) {
         case "serviceType":
             if(init) this.set_serviceType((PedConstants.ServiceType) value); else this.serviceType = (PedConstants.ServiceType) value;
             return true;
         case "servicePoint":
             if(init) this.set_servicePoint((ServicePoint) value); else this.servicePoint = (ServicePoint) value;
             return true;
         case "serviceLine":
             if(init) this.set_serviceLine((ServiceLine) value); else this.serviceLine = (ServiceLine) value;
             return true;
         case "waitForPedToExit":
             if(init) this.set_waitForPedToExit((Boolean) value); else this.waitForPedToExit = (Boolean) value;
             return true;
         case "targetReachTolerance":
             // Any Number is accepted and widened with doubleValue, so an Integer 1 becomes 1.0.
             if(init) this.set_targetReachTolerance((((Number)value).doubleValue())); else this.targetReachTolerance = (((Number)value).doubleValue());
             return true;
         default:
             return super.setParameter(name, value, init);
      }

   }

   @SuppressWarnings("unchecked")
   public  <T> T getParameter(String name) {

      // Primitive values are boxed before the unchecked cast to the caller's type.
      switch (name) {
         case "serviceType": return (T) this.serviceType;
         case "servicePoint": return (T) this.servicePoint;
         case "serviceLine": return (T) this.serviceLine;
         case "waitForPedToExit": return (T) (Boolean) this.waitForPedToExit;
         case "targetReachTolerance": return (T) (Double) this.targetReachTolerance;
         default:
             return super.getParameter(name);
      }

   }

   @Override
   public String[] getParameterNames() {

      // Built once: the superclass names first, then the five names of this class.
      if(parameterNamesCache == null) {
        final List<String> result = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        result.add("serviceType");
        result.add("servicePoint");
        result.add("serviceLine");
        result.add("waitForPedToExit");
        result.add("targetReachTolerance");
        parameterNamesCache = result.toArray(new String[result.size()]);
      }
      return parameterNamesCache;
   }

   @MireMexInternalCodegenAPI
   static private Map<String, IElementDescriptor> elementDescriptors8 = createElementDescriptors(PedServicePoint_xjal.class);

   @Override
   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors8;
   }

   /**
    * Passes absoluteTime false to the timer constructor, so dt is measured from now.
    */
   public PedServicePoint_xjal.RelaxationTimer create_RelaxationTimer(double dt) {
      return new RelaxationTimer(this, dt);
   }

   public PedServicePoint_xjal.RelaxationTimer create_RelaxationTimer(double dt, TimeUnits timeUnits) {
      return new RelaxationTimer(this, dt, timeUnits);
   }

   @MireMexInternalAPI
   public PedServicePoint_xjal.RelaxationTimer create_RelaxationTimer_absoluteTime_xjal(double fireTime) {
      return new RelaxationTimer(this, fireTime, true);
   }

   @MireMexInternalCodegenAPI
   public void on_RelaxationTimer_xjal() {
      this.hold.unblock();
      onBecomeIdle();
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(LoggingType loggingType) {
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(EventOriginator originator) {
      // Relaxation timer events are never logged; other originators follow the superclass rule.
      if(originator instanceof RelaxationTimer) return false;
      return super.isLoggingToDB(originator);
   }

   @Override
   public String getNameOf(Agent agent) {
      // Maps each embedded block back to its field name by identity, and falls back to the
      // superclass for anything else.
      if (agent == this.wait_xjal) return "wait_xjal";
      if (agent == this.goToServiceEnter_xjal) return "goToServiceEnter_xjal";
      if (agent == this.goToExit_xjal) return "goToExit_xjal";
      if (agent == this.hold) return "hold";
      if (agent == this.selectOutput) return "selectOutput";
      if (agent == this.cancelBlock) return "cancelBlock";
      if (agent == this.exitBlock) return "exitBlock";
      if (agent == this.enterBlock) return "enterBlock";
      if (agent == this.raExit) return "raExit";
      if (agent == this.raCance) return "raCance";
      return super.getNameOf(agent);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   public String getNameOf(AgentList agentList) {
      return super.getNameOf(agentList);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList agentList) {
      return super.getAnimationSettingsOf(agentList);
   }

   /**
    * Builds wait_xjal as an anonymous subclass whose callbacks forward to the wait methods,
    * passing the block itself along.
    */
   protected PedWait_xjal<T> instantiate_wait_xjal_xjal() {
      return new PedWait_xjal<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public NodeTarget<PedAnchor> target(T ped) {
            return PedServicePoint_xjal.this.waitTarget(this, ped);
         }

         @Override
         public double delayTimeout(T ped) {
            return PedServicePoint_xjal.this.waitDelayTimeout(this, ped);
         }

         @Override
         public double animationRotation(T ped) {
            return PedServicePoint_xjal.this.waitAnimationRotation(this, ped);
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.waitOnEnter(this, ped);
         }

         @Override
         public void onExit(T ped) {
            PedServicePoint_xjal.this.waitOnExit(this, ped);
         }

         @Override
         public void onCancel(T ped) {
            PedServicePoint_xjal.this.waitOnCancel(this, ped);
         }
      };
   }

   /**
    * Keeps the block's defaults except social distancing, which is switched off; the TableInput
    * argument is not read, and doCreate passes null.
    */
   private void configureWait(PedWait_xjal<T> block, TableInput input) {
      block.delayType = block._delayType_DefaultValue_xjal();
      block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
      block.capacity = block._capacity_DefaultValue_xjal();
      block.forcePushOnCancel = block._forcePushOnCancel_DefaultValue_xjal();
      block.abideSocialDistancing = false;
   }

   @MireMexInternalCodegenAPI
   private void setWaitSpeed(PedWait_xjal<T> block, TableInput input) {
      // Each of the ten embedded blocks is given the same speed of 10 metres per second by its own
      // speed method.
      block.setSpeed(10., MPS);
   }

   /**
    * Builds the walk to service, whose target and entry callbacks forward to this agent.
    */
   protected PedGoTo_xjal<T> instantiate_goToServiceEnter_xjal_xjal() {
      return new PedGoTo_xjal<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public NodeTarget<PedAnchor> target(T ped) {
            return PedServicePoint_xjal.this.goToServiceEnterTarget(this, ped);
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.goToServiceEnterOnEnter(this, ped);
         }
      };
   }

   private void configureGoTo(PedGoTo_xjal<T> block, TableInput input) {
      // The walk to service keeps the default path settings, unlike the walk to exit.
      block.pathChoice = block._pathChoice_DefaultValue_xjal();
      block.ignoreObstacles = block._ignoreObstacles_DefaultValue_xjal();
      block.disableGroupPaths = block._disableGroupPaths_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setGoToSpeed(PedGoTo_xjal<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected PedGoTo_xjal<T> instantiate_goToExit_xjal_xjal() {
      return new PedGoTo_xjal<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public NodeTarget<PedAnchor> target(T ped) {
            return PedServicePoint_xjal.this.goToExitTarget(this, ped);
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.goToExitOnEnter(this, ped);
         }
      };
   }

   /**
    * The exit walk uses a custom path choice and ignores obstacles and group paths.
    */
   private void configureGoToExit(PedGoTo_xjal<T> block, TableInput input) {
      block.pathChoice = PedGoTo_xjal.PATH_CHOICE_CUSTOM;
      block.ignoreObstacles = true;
      block.disableGroupPaths = true;
   }

   @MireMexInternalCodegenAPI
   private void setGoToExitSpeed(PedGoTo_xjal<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   /**
    * Hold without callbacks: it blocks through the mode set in configureHold, and
    * on_RelaxationTimer_xjal unblocks it.
    */
   protected Hold<T> instantiate_hold_xjal() {
      return new Hold<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

      };
   }

   private void configureHold(Hold<T> block, TableInput input) {
      // Blocks itself after the block's default number of entities have passed. Later pedestrians
      // stay in the hold until the relaxation timer unblocks it.
      block.mode = Hold.BLOCK_AFTER_N_ENTITIES;
      block.nEntitiesForSelfBlock = block._nEntitiesForSelfBlock_DefaultValue_xjal();
      block.initiallyBlocked = block._initiallyBlocked_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setHoldSpeed(Hold<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected SelectOutput<T> instantiate_selectOutput_xjal() {
      return new SelectOutput<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public boolean condition(T ped) {
            return PedServicePoint_xjal.this.selectOutputCondition(this, ped);
         }
      };
   }

   private void configureSelectOutput(SelectOutput<T> block, TableInput input) {
      // The branch is decided by selectOutputCondition alone, with no random draw.
      block.conditionIsProbabilistic = false;
      block.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void setSelectOutputSpeed(SelectOutput<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected PlainTransfer<T> instantiate_cancelBlock_xjal() {
      return new PlainTransfer<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.cancelBlockOnEnter(this, ped);
         }
      };
   }

   /**
    * The transfer blocks and the area ends need no settings beyond their defaults.
    */
   private void configureCancelBlock(PlainTransfer<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setCancelBlockSpeed(PlainTransfer<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected PlainTransfer<T> instantiate_exitBlock_xjal() {
      return new PlainTransfer<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.exitBlockOnEnter(this, ped);
         }
      };
   }

   private void configureExitBlock(PlainTransfer<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setExitBlockSpeed(PlainTransfer<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
      return new RestrictedAreaStart<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.enterBlockOnEnter(this, ped);
         }
      };
   }

   private void configureEnterBlock(RestrictedAreaStart<T> block, TableInput input) {
      // The restricted area's capacity comes from the block's default.
      block.capacity = block._capacity_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setEnterBlockSpeed(RestrictedAreaStart<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected RestrictedAreaEnd<T> instantiate_raExit_xjal() {
      return new RestrictedAreaEnd<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public RestrictedAreaStart restrictedAreaStart() {
            return PedServicePoint_xjal.this.raExitRestrictedAreaStart(this);
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.raExitOnEnter(this, ped);
         }
      };
   }

   private void configureRaExit(RestrictedAreaEnd<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setRaExitSpeed(RestrictedAreaEnd<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   protected RestrictedAreaEnd<T> instantiate_raCance_xjal() {
      return new RestrictedAreaEnd<T>(getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
         }

         @Override
         public RestrictedAreaStart restrictedAreaStart() {
            return PedServicePoint_xjal.this.raCanceRestrictedAreaStart(this);
         }

         @Override
         public void onEnter(T ped) {
            PedServicePoint_xjal.this.raCanceOnEnter(this, ped);
         }
      };
   }

   private void configureRaCancel(RestrictedAreaEnd<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setRaCancelSpeed(RestrictedAreaEnd<T> block, TableInput input) {
      block.setSpeed(10., MPS);
   }

   /**
    * Gives the service target chosen at registration; enterBlockOnEnter has already registered the
    * pedestrian earlier on the route.
    */
   private NodeTarget<PedAnchor> waitTarget(PedWait_xjal<T> block, T ped) {
      TargetPair targets = this.pedTargets.get(ped);
      return targets.primaryTarget;
   }

   private double waitDelayTimeout(PedWait_xjal<T> block, T ped) {
      return this.delay(ped);
   }

   private double waitAnimationRotation(PedWait_xjal<T> block, T ped) {
      // Turns the waiting pedestrian to the orientation of its primary anchor. For a service point
      // with orientation 0 and a straight pedestrian this is -2π, the same heading as 0.
      TargetPair targets = this.pedTargets.get(ped);
      return targets.getPrimaryOffset();
   }

   private void waitOnEnter(PedWait_xjal<T> block, T ped) {
      // Marks the pedestrian's activity as waiting at this block before the service-begin hook
      // runs.
      GroupRegistry.getExtension(ped).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
      onBeginService(ped);
   }

   private void waitOnExit(PedWait_xjal<T> block, T ped) {
      onEndService(ped);
   }

   /**
    * A cancelled wait still ends the service, so onBeginService and onEndService stay paired.
    */
   private void waitOnCancel(PedWait_xjal<T> block, T ped) {
      onEndService(ped);
   }

   /**
    * Same primary target as the wait, so the pedestrian walks to the spot where it will be served.
    */
   private NodeTarget<PedAnchor> goToServiceEnterTarget(PedGoTo_xjal<T> block, T ped) {
      TargetPair targets = this.pedTargets.get(ped);
      return targets.primaryTarget;
   }

   private void goToServiceEnterOnEnter(PedGoTo_xjal<T> block, T ped) {
      // Marks the pedestrian as moving while it walks to service.
      GroupRegistry.getExtension(ped).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
   }

   private NodeTarget<PedAnchor> goToExitTarget(PedGoTo_xjal<T> block, T ped) {
      // The exit walk heads for the secondary target, which is reversePath for a straight
      // pedestrian.
      TargetPair targets = this.pedTargets.get(ped);
      return targets.secondaryTarget;
   }

   private void goToExitOnEnter(PedGoTo_xjal<T> block, T ped) {
      GroupRegistry.getExtension(ped).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
   }

   private boolean selectOutputCondition(SelectOutput<T> block, T ped) {
      // True only for passages, which go on to goToExit_xjal; service points send pedestrians
      // straight to exitBlock.
      return this.serviceType == SERVICE_PASSAGE;
   }

   private void cancelBlockOnEnter(PlainTransfer<T> block, T ped) {
      // The targets are dropped before onCancel runs. With waitForPedToExit set, this is where the
      // timer that reopens the hold starts.
      this.unregisterPed(ped);
      this.onCancel(ped);
      if(this.waitForPedToExit) this.create_RelaxationTimer(this.recoveryDelay(ped), TimeUnits.SECOND);
   }

   private void exitBlockOnEnter(PlainTransfer<T> block, T ped) {
      // The targets are dropped before onExit runs. With waitForPedToExit set, this is where the
      // timer that reopens the hold starts.
      this.unregisterPed(ped);
      this.onExit(ped);
      if(this.waitForPedToExit) this.create_RelaxationTimer(this.recoveryDelay(ped), TimeUnits.SECOND);
   }

   private void enterBlockOnEnter(RestrictedAreaStart<T> block, T ped) {
      // Registers the pedestrian before onEnter, so the hook already finds it in getPeds.
      this.registerPed(ped);
      this.onEnter(ped);
   }

   private RestrictedAreaStart raExitRestrictedAreaStart(RestrictedAreaEnd<T> block) {
      return this.enterBlock;
   }

   private void raExitOnEnter(RestrictedAreaEnd<T> block, T ped) {
      // Without waitForPedToExit, the hold reopens once the served pedestrian leaves the area,
      // even while it is still walking to its exit.
      if(!this.waitForPedToExit) this.create_RelaxationTimer(this.recoveryDelay(ped), TimeUnits.SECOND);
   }

   private RestrictedAreaStart raCanceRestrictedAreaStart(RestrictedAreaEnd<T> block) {
      return this.enterBlock;
   }

   private void raCanceOnEnter(RestrictedAreaEnd<T> block, T ped) {
      // Same rule for cancelled pedestrians leaving the area.
      if(!this.waitForPedToExit) this.create_RelaxationTimer(this.recoveryDelay(ped), TimeUnits.SECOND);
   }

   void currentTime() {
      // Rebuilds the anchors for the current service type.
      this.initLabels();
   }

   /**
    * Rebuilds the service anchors for the current service type
    */
   void initLabels() {
      // PASSAGE takes its anchors from the line ends and POINT from the point, so the markup for
      // the chosen type has to be set.
      switch(this.serviceType) {
         case PASSAGE:
            this.onLevelsCreated();
            break;
         case POINT:
            this.onPresentationCreated();
            break;
      }
   }

   /**
    * Builds the anchors at both ends of the service line
    */
   void onLevelsCreated() {
      // Finds the pedestrian level through the markup's owning level and gets the located line.
      // Point 0 becomes the forward anchor and point 1 the reverse anchor, each with the line's
      // matching orientation.
      Level level = ((AbstractLevelMarkup)(Object)this.serviceLine.getOwner()).getLevel();
      PedLevel_xjal pedLevel = this.getSettings().getPedLevel(level);
      LineShape pedLine = this.getSettings().getLocator().getLine(this.serviceLine);
      this.forwardPath = new PedAnchor(pedLevel, pedLine.getPoint(0), this.serviceLine.getForwardOrientation());
      this.reversePath = new PedAnchor(pedLevel, pedLine.getPoint(1), this.serviceLine.getReverseOrientation());
   }

   /**
    * Builds the anchors at the service point
    */
   void onPresentationCreated() {
      Level level = ((AbstractLevelMarkup)(Object)this.servicePoint.getOwner()).getLevel();
      PedLevel_xjal pedLevel = this.getSettings().getPedLevel(level);
      Point point = this.getSettings().getLocator().getPoint(this.servicePoint);
      // Both anchors share one location. Forward subtracts a full turn, so it keeps the point's
      // heading. Reverse subtracts three quarter turns, so for orientation 0 it is -3π/2, the same
      // as π/2.
      this.forwardPath = new PedAnchor(pedLevel, point, this.servicePoint.getOrientation() - (2 * Math.PI));
      this.reversePath = new PedAnchor(pedLevel, point, this.servicePoint.getOrientation() - (3 * Math.PI / 2));
   }

   private void registerPed(T ped) {
      // This local holds the pedestrian's radius and shadows the field, which is read through
      // this. Each target's tolerance is the field plus the radius.
      double targetReachTolerance = GroupRegistry.getRadius(ped);
      NodeTarget<PedAnchor> primaryTarget = new NodeTarget<>(forwardPath, forwardPath.getPoint(), this.targetReachTolerance + targetReachTolerance);
      NodeTarget<PedAnchor> secondaryTarget = new NodeTarget<>(reversePath, reversePath.getPoint(), this.targetReachTolerance + targetReachTolerance);
      boolean straight = this.straightDirection(ped);
      // straight keeps forward as primary and reverse as secondary; otherwise the two are swapped,
      // and the flag is stored with them.
      TargetPair targets = new TargetPair(straight ? primaryTarget : secondaryTarget, straight ? secondaryTarget : primaryTarget, straight);
      // If the pedestrian is already in the map, its targets are replaced and it keeps its
      // original place in the order.
      this.pedTargets.put(ped, targets);
   }

   private void unregisterPed(T ped) {
      this.pedTargets.remove(ped);
   }

   /**
    * Whether the Hold block is blocked
    */
   boolean onCreated() {
      // Reports whether the hold is blocked at this moment.
      return hold.isBlocked();
   }

   public void cancel(T ped) {
      // Cancels the pedestrian in the two walks and the wait; those routes lead through raCance or
      // directly to cancelBlock and out through ccl.
      this.goToServiceEnter_xjal.cancel(ped);
      this.wait_xjal.cancel(ped);
      this.goToExit_xjal.cancel(ped);
   }

   public void cancelAll() {
      this.goToServiceEnter_xjal.cancelAll();
      this.wait_xjal.cancelAll();
      this.goToExit_xjal.cancelAll();
   }

   public Set<T> getPeds() {
      // Live read-only view, so later registrations and removals show through it without copying.
      return this.pedSet;
   }

   public boolean contains(Agent agent) {
      return this.pedSet.contains(agent);
   }

   Point getPathPoint(boolean opposite) {
      // opposite picks the point of reversePath; otherwise the point of forwardPath.
      return opposite ? this.reversePath.getPoint() : this.forwardPath.getPoint();
   }

   public void readCustomData(ObjectInputStream ois) {
      // Recreates the transient pedSet view after deserialization; the stream is not read here.
      this.pedSet = Collections.unmodifiableSet(this.pedTargets.keySet());
   }

   private double setupBlock() {
      // Returns the current model time.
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

   @MireMexInternalCodegenAPI
   private void refreshOwner() {
      // Adds the four labels to level1; doCreate calls this before level1.initialize.
      this.level1.addAll(new LevelElement[]{this.ParametersLabel,this.FunctionsLabel,this.VariablesLabel,this.EventsLabel});
   }

   @Override
   public Level[] getLevels() {
      return this.levelArray;
   }

   @MireMexInternalCodegenAPI
   private void resetPlainVariables() {
      // Places the labels on y 60 at x 70 (Parameters), 370 (Variables), 670 (Functions) and 980
      // (Events); the Events label is hidden.
      this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
      this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
      this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
      this.EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980, 60, 0, 0, ColorConstants.gray, "Events", _EventsLabel_Font, ALIGNMENT_LEFT);
      this.EventsLabel.setVisible(false);
   }

   @MireMexInternalCodegenAPI
   private void getTopBlock() {
   }

   @MireMexInternalCodegenAPI
   private void finishCreate() {
   }

   private void createLevels5() {
      // level1 is added after the superclass levels, and the labels are then created for
      // refreshOwner to place on it.
      level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
      levelArray = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
      resetPlainVariables();
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return this.presentation;
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return this.icon;
   }

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(Port port) {
      // Names the three boundary ports by identity, and falls back to the superclass for others.
      if(port == this.in) return "in";
      if(port == this.out) return "out";
      if(port == this.ccl) return "ccl";
      return super.getNameOf(port);
   }

   public PedServicePoint_xjal(Engine engine, Agent owner_0, AgentList<? extends PedServicePoint_xjal> ownerPopulation_0) {
      // Builds the embedded blocks, the level and the settings references at once; parameters and
      // wiring come later, in doCreate.
      super(engine, owner_0, ownerPopulation_0);
      this.instantiateBlocks();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      // The cached level and settings come from the owner, so they are fetched again whenever the
      // owner changes.
      this.updateSettingsRefs();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      this.instantiateBlocks();
   }

   @MireMexInternalCodegenAPI
   private void instantiateBlocks() {
      // Blocks are built first, then the level and labels, then the settings references that read
      // the owner.
      this.wait_xjal = this.instantiate_wait_xjal_xjal();
      this.goToServiceEnter_xjal = this.instantiate_goToServiceEnter_xjal_xjal();
      this.goToExit_xjal = this.instantiate_goToExit_xjal_xjal();
      this.hold = this.instantiate_hold_xjal();
      this.selectOutput = this.instantiate_selectOutput_xjal();
      this.cancelBlock = this.instantiate_cancelBlock_xjal();
      this.exitBlock = this.instantiate_exitBlock_xjal();
      this.enterBlock = this.instantiate_enterBlock_xjal();
      this.raExit = this.instantiate_raExit_xjal();
      this.raCance = this.instantiate_raCance_xjal();
      createLevels5();
      updateSettingsRefs();
   }

   @MireMexInternalCodegenAPI
   private void updateSettingsRefs() {
      this.pedLevel_xjal = get_PedLevel_xjal();
      this.pedSettings = get_PedSettings();
   }

   public PedServicePoint_xjal() {
   }

   public PedServicePoint_xjal(PedConstants.ServiceType serviceType, ServicePoint servicePoint, ServiceLine serviceLine, boolean waitForPedToExit, double targetReachTolerance) {
      // Marks the parameters as set, then assigns them directly, so no change hooks run and no
      // anchors are built.
      markParametersAreSet();

      this.serviceType = serviceType;
      this.servicePoint = servicePoint;
      this.serviceLine = serviceLine;
      this.waitForPedToExit = waitForPedToExit;
      this.targetReachTolerance = targetReachTolerance;
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // Destroys the ports first, then each embedded block, then the superclass.
      this.in.onDestroy();
      this.out.onDestroy();
      this.ccl.onDestroy();
      this.wait_xjal.onDestroy();
      this.goToServiceEnter_xjal.onDestroy();
      this.goToExit_xjal.onDestroy();
      this.hold.onDestroy();
      this.selectOutput.onDestroy();
      this.cancelBlock.onDestroy();
      this.exitBlock.onDestroy();
      this.enterBlock.onDestroy();
      this.raExit.onDestroy();
      this.raCance.onDestroy();
      super.onDestroy();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doFinish() {
      // Finishes the superclass first, then each block in creation order.
      super.doFinish();
      this.wait_xjal.doFinish();
      this.goToServiceEnter_xjal.doFinish();
      this.goToExit_xjal.doFinish();
      this.hold.doFinish();
      this.selectOutput.doFinish();
      this.cancelBlock.doFinish();
      this.exitBlock.doFinish();
      this.enterBlock.doFinish();
      this.raExit.doFinish();
      this.raCance.doFinish();
   }

   @MireMexInternalCodegenAPI
   private void resetPlainState() {
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      resetPlainState();
      // The pedSet view exists before any pedestrian can arrive.
      initPedSet();
      final Map<Object, Object> _localUsd_UsdCollections = this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
      getTopBlock();
      refreshOwner();
      // level1 is initialized after refreshOwner has put the labels on it, and the presentation is
      // then built on that level.
      level1.initialize();
      presentation.initialize_xjal(false, false, new Object[]{level1});
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      resetPlainState();
      icon.initialize_xjal(((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedServicePoint_xjal.icon", 
               "modelElementDescriptors")), true, true);
      icon.setIconOffsets(230.0, -250.0);
      
      // Each block is configured and given its speed before createAsEmbedded, so creation sees its
      // final settings.
      configureWait(wait_xjal, null);
      setWaitSpeed(wait_xjal, null);
      wait_xjal.createAsEmbedded();
      
      configureGoTo(goToServiceEnter_xjal, null);
      setGoToSpeed(goToServiceEnter_xjal, null);
      goToServiceEnter_xjal.createAsEmbedded();
      
      configureGoToExit(goToExit_xjal, null);
      setGoToExitSpeed(goToExit_xjal, null);
      goToExit_xjal.createAsEmbedded();
      
      configureHold(hold, null);
      setHoldSpeed(hold, null);
      hold.createAsEmbedded();
      
      configureSelectOutput(selectOutput, null);
      setSelectOutputSpeed(selectOutput, null);
      selectOutput.createAsEmbedded();
      
      configureCancelBlock(cancelBlock, null);
      setCancelBlockSpeed(cancelBlock, null);
      cancelBlock.createAsEmbedded();
      
      configureExitBlock(exitBlock, null);
      setExitBlockSpeed(exitBlock, null);
      exitBlock.createAsEmbedded();
      
      configureEnterBlock(enterBlock, null);
      setEnterBlockSpeed(enterBlock, null);
      enterBlock.createAsEmbedded();
      
      configureRaExit(raExit, null);
      setRaExitSpeed(raExit, null);
      raExit.createAsEmbedded();
      
      configureRaCancel(raCance, null);
      setRaCancelSpeed(raCance, null);
      raCance.createAsEmbedded();
      // Normal route: in, enterBlock, hold, walk to service, wait, raExit, selectOutput, then
      // either the exit walk or exitBlock, and out. Cancels from the service walk or the wait pass
      // raCance into cancelBlock. Cancels from the exit walk go straight to cancelBlock, which
      // feeds ccl.
      goToServiceEnter_xjal.in.connect((Port) hold.out);
      wait_xjal.in.connect(goToServiceEnter_xjal.out);
      in.map((Port) enterBlock.in);
      ccl.map((Port) cancelBlock.out);
      out.map((Port) exitBlock.out);
      goToServiceEnter_xjal.ccl.connect((Port) raCance.in);
      wait_xjal.ccl.connect((Port) raCance.in);
      wait_xjal.out.connect((Port) raExit.in);
      selectOutput.outT.connect(goToExit_xjal.in);
      selectOutput.outF.connect(exitBlock.in);
      goToExit_xjal.out.connect((Port) exitBlock.in);
      goToExit_xjal.ccl.connect((Port) cancelBlock.in);
      enterBlock.out.connect(hold.in);
      raExit.out.connect(selectOutput.in);
      raCance.out.connect(cancelBlock.in);
      setupInitialConditions_xjal(PedServicePoint_xjal.class);
      finishCreate();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
      // Starts the blocks in creation order, after the superclass.
      wait_xjal.startAsEmbedded();
      goToServiceEnter_xjal.startAsEmbedded();
      goToExit_xjal.startAsEmbedded();
      hold.startAsEmbedded();
      selectOutput.startAsEmbedded();
      cancelBlock.startAsEmbedded();
      exitBlock.startAsEmbedded();
      enterBlock.startAsEmbedded();
      raExit.startAsEmbedded();
      raCance.startAsEmbedded();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      // Recreates the transient pedSet view after the superclass sets up plain variables.
      initPedSet();
   }

   @MireMexInternalCodegenAPI
   private void initPedSet() {
      // Wraps the key set of the current map; pedTargets is never reassigned in this class, so the
      // view stays live.
      this.pedSet = Collections.unmodifiableSet(this.pedTargets.keySet());
   }

   public PedService_service_xjal get_PedService_service_xjal() {
      // Returns the owner only when it is a PedService_service_xjal, and null otherwise; the three
      // getters below then return null as well.
      Agent owner = this .getOwner();
      if (owner instanceof PedService_service_xjal) 
         return (PedService_service_xjal)owner;
      return null;
   }

   public PedServices_xjal get_PedServices_xjal() {
      PedService_service_xjal agent;
      agent = this.get_PedService_service_xjal();
      if(null != agent) {
         PedServices_xjal result = agent.get_PedServices_xjal();
         if(null!= result)
               return result;
      }
      return null;
   }

   public PedLevel_xjal get_PedLevel_xjal() {
      PedService_service_xjal agent;
      agent = this.get_PedService_service_xjal();
      if(null != agent) {
         PedLevel_xjal result = agent.get_PedLevel_xjal();
         if(null!= result)
               return result;
      }
      return null;
   }

   public PedSettings get_PedSettings() {
      PedService_service_xjal agent;
      agent = this.get_PedService_service_xjal();
      if(null != agent) {
         PedSettings result = agent.get_PedSettings();
         if(null!= result)
               return result;
      }
      return null;
   }

   @Override
   public List<Object> getEmbeddedObjects() {
      List<Object> result = super.getEmbeddedObjects();
      // If the superclass returns null a new list is used; the ten blocks are then appended in
      // creation order.
      if(null == result) result = new LinkedList<Object>();
      result.add(wait_xjal);
      result.add(goToServiceEnter_xjal);
      result.add(goToExit_xjal);
      result.add(hold);
      result.add(selectOutput);
      result.add(cancelBlock);
      result.add(exitBlock);
      result.add(enterBlock);
      result.add(raExit);
      result.add(raCance);
      return result;
   }

   @SuppressWarnings({ "unchecked" })
   @Override
   public AgentList<? extends PedServicePoint_xjal> getPopulation() {
      return (AgentList<? extends PedServicePoint_xjal>)super.getPopulation();
   }

   @SuppressWarnings({ "unchecked" })
   @Override
   public List<? extends PedServicePoint_xjal> agentsInRange(double distance) {
      return (List<? extends PedServicePoint_xjal>)super.agentsInRange(distance);
   }

   static {
      SERVICE_POINT = PedConstants.ServiceType.POINT;
      SERVICE_PASSAGE = PedConstants.ServiceType.PASSAGE;
   }

   /**
    * Dynamic event whose execution reopens the hold of the service point it belongs to.
    */
   public static class RelaxationTimer<T extends Agent> extends DynamicEvent {

      public RelaxationTimer(PedServicePoint_xjal agent, double millis) {
         this(agent, millis, false);
      }

      public RelaxationTimer(PedServicePoint_xjal agent, double time, TimeUnits units) {
         this(agent, time, units, false);
      }

      public RelaxationTimer(PedServicePoint_xjal agent, double millis, boolean absoluteTime) {
         // The value and the absoluteTime flag are passed straight to DynamicEvent.
         super(agent, millis, absoluteTime);
      }

      public RelaxationTimer(PedServicePoint_xjal agent, double time, TimeUnits units, boolean absoluteTime) {
         super(agent, time, units, absoluteTime);
      }

      @Override
      @MireMexInternalCodegenAPI
      public void execute() {
         // Runs the base event first, then calls back into the owning agent.
         super.execute();
         ((PedServicePoint_xjal)getAgent()).on_RelaxationTimer_xjal();
      }

   }

   /**
    * One pedestrian's two reach targets in visit order; it is a non-static inner class, so each
    * instance belongs to its service point.
    */
   class TargetPair implements Serializable {

      private static final long serialVersionUID = 1L;

      final NodeTarget<PedAnchor> primaryTarget;

      final NodeTarget<PedAnchor> secondaryTarget;

      /**
       * Stores the straightDirection result that decided the order of the two targets.
       */
      final boolean straight;

      TargetPair(NodeTarget<PedAnchor> primaryTarget, NodeTarget<PedAnchor> secondaryTarget, boolean straight) {
         this.primaryTarget = primaryTarget;
         this.secondaryTarget = secondaryTarget;
         this.straight = straight;
      }

      double getPrimaryOffset() {
         // Orientation of the primary target's anchor, used as the waiting rotation.
         return primaryTarget.getNode().getOrientation();
      }

      double getSecondaryOffset() {
         return secondaryTarget.getNode().getOrientation();
      }

   }

}
