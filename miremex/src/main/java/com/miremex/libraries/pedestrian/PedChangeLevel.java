/*
 * Moves pedestrians from an exit line on one level to an entry line on another, as a flowchart
 * block built from six embedded stages that doCreate wires together. A pedestrian arrives through
 * in, and enterBlock gives it a PedRoute2 stored in pedRoutes. pedGoToInternal walks it to the
 * exit target, then isReadyBlock checks isBlocked: if the spot at the entry is free, processBlock
 * moves it onto the destination level and drops its route; otherwise it waits in pedWaitInternal
 * until the per-step freeArrivedPeds, driven by the settings listener, frees it. Walkers cancelled
 * in pedGoToInternal leave through ccl after their route is removed. pedRoutes is the shared state
 * behind peds, size and iteration; the remaining code builds and refreshes the block's icon and
 * counters.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the pedestrian agent type. Iteration, size and contains all work on the read-only key view
 * of pedRoutes, so they see only pedestrians that currently hold a route, in the order their
 * routes were created.
 */
public class PedChangeLevel<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock, Iterable<T> {
   @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
   public double reachTolerance;
   @MireMexInternalCodegenAPI
   private static String[] cachedParameterNames;
   /**
    * Read-only view over pedRoutes' key set, rebuilt by updatePedsView and readCustomData. It is
    * transient, so after deserialization it stays null until readCustomData rebuilds it.
    */
   private transient Set<T> peds;
   /**
    * Added to the settings in loadSettings and removed in dispose; each settings step calls
    * freeArrivedPeds through it.
    */
   private final PedChangeLevel<T>.PedSettingsUpdater listener = new PedSettingsUpdater();
   /**
    * One route per pedestrian inside the block. createRoute adds it on entry, and it is removed
    * when processBlock or cancelBlock takes the pedestrian in or when remove pulls the pedestrian
    * out. A second put for the same pedestrian replaces the earlier route. Insertion order fixes
    * the order of iteration and of the checks in freeArrivedPeds.
    */
   private LinkedHashMap<T, PedRoute2> pedRoutes = new LinkedHashMap<>();
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedChangeLevel.class);
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;
   /**
    * Routes arrivals from pedGoToInternal and from pedWaitInternal's cancel port: its true output
    * leads to processBlock and its false output to pedWaitInternal.
    */
   public SelectOutput<T> isReadyBlock;
   /**
    * Holds pedestrians at their exit point under a manual delay until freeArrivedPeds frees them.
    */
   public PedWait_xjal<T> pedWaitInternal;
   /**
    * First stage, behind the in port. The route is created here, so every later stage finds one in
    * pedRoutes.
    */
   public PlainTransfer<T> enterBlock;
   /**
    * Walks each pedestrian to its exit target. Its out port feeds isReadyBlock and its cancel port
    * feeds cancelBlock.
    */
   public PedGoTo_xjal<T> pedGoToInternal;
   /**
    * Last stage of a successful pass: it switches the level and drops the route, and its out port
    * is the block's out.
    */
   public PlainTransfer<T> processBlock;
   /**
    * Receives walkers cancelled in pedGoToInternal, runs onCancel, drops the route, and its out
    * port is the block's ccl.
    */
   public PlainTransfer<T> cancelBlock;
   @MireMexInternalCodegenAPI
   protected static final Font _ParametersLabel_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _FunctionsLabel_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _text_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoOut_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoIn_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoOutCancel_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _iconInfoSize_Font;
   protected static final Color _roundRectangle_Fill_Color;
   protected static final Color _iconBackground_Fill_Color;
   protected static final Color _iconBarActive_Fill_Color;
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
   protected static final int _iconInfoOutCancel = 11;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoSize = 12;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfo = 13;
   @MireMexInternalCodegenAPI
   protected static final int _iconBackground = 14;
   @MireMexInternalCodegenAPI
   protected static final int _iconBarActive = 15;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButton = 16;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButtonLine = 17;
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
   protected static final int _polyline3 = 23;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine3 = 24;
   @MireMexInternalCodegenAPI
   protected static final int _iconLine2 = 25;
   @MireMexInternalCodegenAPI
   protected static final int _curve = 26;
   @MireMexInternalCodegenAPI
   protected static final int _polyline4 = 27;
   @MireMexInternalCodegenAPI
   protected static final int _iconMnemonic = 28;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 29;
   /**
    * The single shapes are created in onPresentationCreated. group2, iconInfo and iconMnemonic are
    * built afterwards in onCreated, because they wrap those shapes.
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
   protected ShapeText iconInfoOutCancel;
   protected ShapeText iconInfoSize;
   protected ShapeGroup iconInfo;
   protected ShapeRectangle iconBackground;
   protected ShapeRectangle iconBarActive;
   protected ShapePolyLine iconInfoButton;
   protected ShapeLine iconInfoButtonLine;
   protected ShapeLine iconLine1;
   protected ShapeOval oval;
   protected ShapePolyLine polyline;
   protected ShapePolyLine polyline1;
   protected ShapePolyLine polyline2;
   protected ShapePolyLine polyline3;
   protected ShapeLine iconLine3;
   protected ShapeLine iconLine2;
   protected ShapeCurve curve;
   protected ShapePolyLine polyline4;
   protected ShapeGroup iconMnemonic;
   /**
    * Presentation level created in setupBlock that receives the labels and group2 in
    * onLevelsCreated.
    */
   protected Level level1;
   /**
    * The parent's levels followed by level1, built in setupBlock and returned by getLevels.
    */
   private Level[] levels14;
   /**
    * Facade ports that doCreate maps onto the embedded stages: in to enterBlock.in, out to
    * processBlock.out and ccl to cancelBlock.out.
    */
   public FlowchartMappedPort in;
   public FlowchartMappedPort out;
   public FlowchartMappedPort ccl;

   /**
    * Hook that gives the exit line for a pedestrian, called once per entry by createRoute. When it
    * yields null, as it does here, createRoute reports a missing exitLine parameter.
    */
   public TargetLine exitLine(T person) {
      return null;
   }

   /**
    * Hook that gives the entry line on the destination level. createRoute treats null the same
    * way, reporting entryLine as not specified.
    */
   public TargetLine entryLine(T person) {
      return null;
   }

   @MireMexInternalCodegenAPI
   public double _reachTolerance_DefaultValue_xjal() {
      // Applied by setParametersToDefaultValues and read as meters.
      return 0.25D;
   }

   /**
    * The stored value is always in meters, so this converts from METER into the requested units on
    * every read.
    */
   public double reachTolerance(LengthUnits units) {
      return METER.convertTo(this.reachTolerance, units);
   }

   /**
    * Converts into meters first, so validation and change notification run exactly as in the
    * one-argument setter.
    */
   public void set_reachTolerance(double reachTolerance, LengthUnits units) {
      this.set_reachTolerance(units.convertTo(reachTolerance, METER));
   }

   public void set_reachTolerance(double reachTolerance) {
      // An unchanged value returns at once, with no validation and no onChange call. Otherwise the
      // new value is stored first, then validated, then onChange runs.
      if (reachTolerance != this.reachTolerance) {
         double oldValue_xjal = this.reachTolerance;
         this.reachTolerance = reachTolerance;
         this.onChange_reachTolerance_xjal(oldValue_xjal);
         this.onChange();
      }
   }

   /**
    * Re-runs validation on the current value without changing it.
    */
   protected void onChange_reachTolerance() {
      this.onChange_reachTolerance_xjal(this.reachTolerance);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_reachTolerance_xjal(double oldValue_xjal) {
      // Zero passes; only values below zero raise the error. The old value passed in is not
      // consulted.
      if (this.reachTolerance < 0.0D) {
         this.error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("reachTolerance", "0"));
      }

   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsForCodeOf_reachTolerance() {
      // Both the code-facing and the stored units are meters, so no conversion happens between
      // them.
      return METER;
   }

   @MireMexInternalCodegenAPI
   public LengthUnits getUnitsOf_reachTolerance() {
      return METER;
   }

   /**
    * Called by handleEnter before createRoute, so pedRoutes holds no route for p yet when this
    * runs.
    */
   public void onEnter(T p) {
   }

   /**
    * Called from transferToLevel before any movement, with the markup of the level the exit target
    * lies on.
    */
   public void onExitLevel(T person, Level levelFrom) {
   }

   /**
    * Called from transferToLevel after the pedestrian is placed on the destination level, with
    * that level's markup.
    */
   public void onEnterLevel(T person, Level levelTo) {
   }

   /**
    * Called from cancelBlock's onAtEnter hook, while the cancelled pedestrian's route is still in
    * pedRoutes.
    */
   public void onCancel(T person) {
   }

   /**
    * Called by remove after the removed pedestrian's route has been dropped.
    */
   public void onRemove(T person) {
   }

   @Override
   public void setParametersToDefaultValues() {
      // The parent's defaults are applied first, then reachTolerance gets 0.25.
      super.setParametersToDefaultValues();
      this.reachTolerance = this._reachTolerance_DefaultValue_xjal();
   }

   @Override
   public boolean setParameter(String name, Object value, boolean setApi_xjal) {
      // Dispatches on the name's hash code and then confirms with equals. A hash match with a
      // different name falls through to the default branch, which hands it to the parent.
      switch(name.hashCode()) {
      case 538027994:
         if (name.equals("reachTolerance")) {
            // With setApi_xjal the setter runs validation and onChange; without it the field is
            // assigned directly with no checks. value must be a Number, or the cast throws.
            if (setApi_xjal) {
               this.set_reachTolerance(((Number)value).doubleValue());
            } else {
               this.reachTolerance = ((Number)value).doubleValue();
            }

            return true;
         }
      default:
         return super.setParameter(name, value, setApi_xjal);
      }
   }

   @Override
   public <T> T getParameter(String name) {
      // Uses the same hash-then-equals dispatch as setParameter and returns reachTolerance boxed
      // as a Double.
      switch(name.hashCode()) {
      case 538027994:
         if (name.equals("reachTolerance")) {
            return (T) Double.valueOf(this.reachTolerance);
         }
      default:
         return super.getParameter(name);
      }
   }

   @Override
   public String[] getParameterNames() {
      // The first call builds the parent's names plus reachTolerance and caches the array. Later
      // calls return that same array object, so callers must not modify it.
      String[] names = cachedParameterNames;
      if (names == null) {
         List<String> ls = new ArrayList(Arrays.asList(super.getParameterNames()));
         ls.add("reachTolerance");
         names = ls.toArray(new String[ls.size()]);
         cachedParameterNames = names;
      }

      return names;
   }

   @Override
   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   @Override
   public String getNameOf(Agent agent) {
      // Compares against the embedded stages by identity; any other agent is named by the parent.
      if (agent == this.isReadyBlock) {
         return "isReadyBlock";
      } else if (agent == this.pedWaitInternal) {
         return "pedWaitInternal";
      } else if (agent == this.enterBlock) {
         return "enterBlock";
      } else if (agent == this.pedGoToInternal) {
         return "pedGoToInternal";
      } else if (agent == this.processBlock) {
         return "processBlock";
      } else {
         return agent == this.cancelBlock ? "cancelBlock" : super.getNameOf(agent);
      }
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   public String getNameOf(AgentList<?> popul) {
      return super.getNameOf(popul);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> popul) {
      return super.getAnimationSettingsOf(popul);
   }

   protected SelectOutput<T> instantiate_isReadyBlock_xjal() {
      // The condition is isReady, so outT, which leads to processBlock, is taken when isBlocked
      // reports the entry spot free.
      return new SelectOutput<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         public boolean condition(T person) {
            return PedChangeLevel.this.isReady(this, person);
         }
      };
   }

   private void configureIsReadyBlock(SelectOutput<T> isReadyBlock_xjal, TableInput tableInput) {
      // A non-probabilistic condition makes the branch a yes/no test of isReady instead of a
      // probability; choiceIsVolatile is set to true.
      isReadyBlock_xjal.conditionIsProbabilistic = false;
      isReadyBlock_xjal.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void setIsReadyBlockSpeed(SelectOutput<T> isReadyBlock_xjal, TableInput tableInput) {
      // Each embedded stage gets the same speed of 10 m/s through its own set...Speed method,
      // called in doCreate right after its configure method.
      isReadyBlock_xjal.setSpeed(10.0D, MPS);
   }

   protected PedWait_xjal<T> instantiate_pedWaitInternal_xjal() {
      // Waiting pedestrians target their own exit point, and entering the wait marks their
      // activity as WAIT.
      return new PedWait_xjal<T>(this.getEngine(), this, null) {
         @Override
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         @Override
         public NodeTarget target(T person) {
            return PedChangeLevel.this.getWaitTarget(this, person);
         }

         @Override
         public void onEnter(T person) {
            PedChangeLevel.this.setWaitActivity(this, person);
         }
      };
   }

   private void configurePedWait(PedWait_xjal<T> pedWaitInternal_xjal, TableInput tableInput) {
      // With DELAY_MANUAL a pedestrian stays until free is called for it, which this class does
      // only in freeArrivedPeds. The other fields take the wait block's own defaults.
      pedWaitInternal_xjal.delayType = PedWait_xjal.DELAY_MANUAL;
      pedWaitInternal_xjal.maximumCapacity = pedWaitInternal_xjal._maximumCapacity_DefaultValue_xjal();
      pedWaitInternal_xjal.capacity = pedWaitInternal_xjal._capacity_DefaultValue_xjal();
      pedWaitInternal_xjal.forcePushOnCancel = pedWaitInternal_xjal._forcePushOnCancel_DefaultValue_xjal();
      pedWaitInternal_xjal.abideSocialDistancing = pedWaitInternal_xjal._abideSocialDistancing_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setPedWaitSpeed(PedWait_xjal<T> pedWaitInternal_xjal, TableInput tableInput) {
      pedWaitInternal_xjal.setSpeed(10.0D, MPS);
   }

   protected PlainTransfer<T> instantiate_enterBlock_xjal() {
      // On entry the user hook runs first, then the route is created and registered.
      return new PlainTransfer<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         public void onEnter(T person) {
            PedChangeLevel.this.handleEnter(this, person);
         }
      };
   }

   private void configureEnterBlock(PlainTransfer<T> enterBlock_xjal, TableInput tableInput) {
   }

   @MireMexInternalCodegenAPI
   private void setEnterBlockSpeed(PlainTransfer<T> enterBlock_xjal, TableInput tableInput) {
      enterBlock_xjal.setSpeed(10.0D, MPS);
   }

   protected PedGoTo_xjal<T> instantiate_pedGoToInternal_xjal() {
      // Each walker heads for the exit target of its own route, and entering marks its activity as
      // MOVE.
      return new PedGoTo_xjal<T>(this.getEngine(), this, null) {
         @Override
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         @Override
         public NodeTarget target(T person) {
            return PedChangeLevel.this.getGoToTarget(this, person);
         }

         @Override
         public void onEnter(T person) {
            PedChangeLevel.this.setGoToActivity(this, person);
         }
      };
   }

   private void configurePedGoTo(PedGoTo_xjal<T> pedGoToInternal_xjal, TableInput tableInput) {
      // Path choice, obstacle handling and group paths all take the go-to block's defaults.
      pedGoToInternal_xjal.pathChoice = pedGoToInternal_xjal._pathChoice_DefaultValue_xjal();
      pedGoToInternal_xjal.ignoreObstacles = pedGoToInternal_xjal._ignoreObstacles_DefaultValue_xjal();
      pedGoToInternal_xjal.disableGroupPaths = pedGoToInternal_xjal._disableGroupPaths_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setPedGoToSpeed(PedGoTo_xjal<T> pedGoToInternal_xjal, TableInput tableInput) {
      pedGoToInternal_xjal.setSpeed(10.0D, MPS);
   }

   protected PlainTransfer<T> instantiate_processBlock_xjal() {
      // onAtEnter switches the level while the route is still in pedRoutes; onEnter then drops it.
      return new PlainTransfer<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         public void onAtEnter(T person) {
            PedChangeLevel.this.moveToLevel(this, person);
         }

         public void onEnter(T person) {
            PedChangeLevel.this.releaseRoute(this, person);
         }
      };
   }

   private void configureProcessBlock(PlainTransfer<T> processBlock_xjal, TableInput tableInput) {
   }

   @MireMexInternalCodegenAPI
   private void setProcessBlockSpeed(PlainTransfer<T> processBlock_xjal, TableInput tableInput) {
      processBlock_xjal.setSpeed(10.0D, MPS);
   }

   protected PlainTransfer<T> instantiate_cancelBlock_xjal() {
      // onAtEnter runs the user cancel hook; onEnter then drops the cancelled pedestrian's route.
      return new PlainTransfer<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType loggingType_xjal) {
            return false;
         }

         public void onAtEnter(T person) {
            PedChangeLevel.this.onCancelTransfer(this, person);
         }

         public void onEnter(T person) {
            PedChangeLevel.this.releaseCancelledRoute(this, person);
         }
      };
   }

   private void configureCancelBlock(PlainTransfer<T> cancelBlock_xjal, TableInput tableInput) {
   }

   @MireMexInternalCodegenAPI
   private void setCancelBlockSpeed(PlainTransfer<T> cancelBlock_xjal, TableInput tableInput) {
      cancelBlock_xjal.setSpeed(10.0D, MPS);
   }

   private boolean isReady(SelectOutput<T> _this, T person) {
      // Passes the result of isBlocked straight through, so true sends the pedestrian on to
      // processBlock.
      return this.isBlocked(person);
   }

   private NodeTarget getWaitTarget(PedWait_xjal<T> _this, T person) {
      // The exit target of the route that createRoute stored for this pedestrian.
      return this.pedRoutes.get(person).getExitTarget();
   }

   private void setWaitActivity(PedWait_xjal<T> _this, T person) {
      // The activity type is set on the pedestrian's extension, which GroupRegistry looks up per
      // agent.
      PedExtension ext = GroupRegistry.getExtension((Agent)person);
      ext.setFlowchartActivityType(FlowchartActivityType.WAIT, this);
   }

   private void handleEnter(PlainTransfer<T> _this, T person) {
      // The hook runs before the route exists. GroupRegistry then receives the same route object
      // that pedRoutes holds.
      this.onEnter(person);
      this.createRoute(person);
      GroupRegistry.setRoute((Agent)person, this.pedRoutes.get(person));
   }

   private NodeTarget getGoToTarget(PedGoTo_xjal<T> _this, T person) {
      // Both the go-to and the wait stages aim at the same exit target, so a freed wait ends at
      // the point the walk ended.
      return this.pedRoutes.get(person).getExitTarget();
   }

   private void setGoToActivity(PedGoTo_xjal<T> _this, T person) {
      PedExtension ext = GroupRegistry.getExtension((Agent)person);
      ext.setFlowchartActivityType(FlowchartActivityType.MOVE, this);
   }

   /**
    * The five helpers below forward the embedded stages' hooks to the private logic of this class.
    */
   private void moveToLevel(PlainTransfer<T> _this, T person) {
      this.transferToLevel(person);
   }

   private void releaseRoute(PlainTransfer<T> _this, T person) {
      this.removeRoute(person);
   }

   private void onCancelTransfer(PlainTransfer<T> _this, T person) {
      this.onCancel(person);
   }

   private void releaseCancelledRoute(PlainTransfer<T> _this, T person) {
      this.removeRoute(person);
   }

   private void transferToLevel(T person) {
      // Both levels come from the areas of the route's two targets, not from wherever the
      // pedestrian currently is.
      PedRoute2 route = this.pedRoutes.get(person);
      PedLevel_xjal levelFrom = route.getExitTarget().getElement().getLevel();
      PedLevel_xjal levelTo = route.getEntryTarget().getElement().getLevel();
      this.onExitLevel(person, levelFrom.markup);
      PedExtension presenter = GroupRegistry.getExtension((Agent)person);
      NodeTarget entryTarget = route.getEntryTarget();
      // The motion is set to zero so the pedestrian starts out still on the new level.
      PedMotion speed = presenter.getMotion();
      speed.set(0.0D, 0.0D);
      // Snaps to the entry point only when isReached says the current position has not reached it
      // yet; otherwise the pedestrian keeps its position.
      if (!entryTarget.isReached(presenter.getPosition())) {
         presenter.setBasePosition(entryTarget.getPoint());
      }

      // The position is read back after the possible snap, so the agent's own coordinates match
      // its extension before placeOnLevel runs.
      Point currentPosition = presenter.getPosition();
      person.setXYZ(currentPosition);
      this.getSettings().placeOnLevel(person, levelTo);
      this.onEnterLevel(person, levelTo.markup);
   }

   // true when the pedestrian has reached the exit and nobody occupies its spot at the entry
   private boolean isBlocked(T person) {
      // Uses the route created on entry together with the pedestrian's current position and radius
      // from its extension.
      PedRoute2 route = this.pedRoutes.get(person);
      PedExtension partPresenter = GroupRegistry.getExtension((Agent)person);
      Point currentPosition = partPresenter.getPosition();
      double radius = partPresenter.getRadius();
      // A pedestrian that has not reached its exit target is never released, whatever the state of
      // the entry.
      if (!route.getExitTarget().isReached(currentPosition)) {
         return false;
      } else {
         NodeTarget entryTarget = route.getEntryTarget();
         Point testPoint = entryTarget.getPoint();
         // A pedestrian already inside the entry target is tested around the spot where it stands
         // rather than around the entry point.
         if (entryTarget.isReached(currentPosition)) {
            testPoint = currentPosition;
         }

         // Candidates come from the entry target's level and are searched near the test point.
         Iterator others = entryTarget.getElement().getLevel().agentsNear(testPoint);

         Point otherPosition;
         double otherRadius;
         // The loop returns true once the candidates run out, and false at the first one closer
         // than the limit.
         do {
            if (!others.hasNext()) {
               return true;
            }

            PedExtension otherPartPresenter = GroupRegistry.getExtension((Agent)others.next());
            otherPosition = otherPartPresenter.getPosition();
            // Only half the neighbour's radius counts. Example: own radius 0.25 and neighbour
            // radius 0.3 give a limit of 0.25 + 0.15 = 0.4, so a neighbour 0.35 away blocks and
            // one 0.5 away does not.
            otherRadius = otherPartPresenter.getRadius() * 0.5D;
         } while(!(PedGeometry.distance(testPoint, otherPosition) < radius + otherRadius));

         return false;
      }
   }

   private void createRoute(T person) {
      // Both lines come from the overridable hooks, once for each entering pedestrian.
      TargetLine exitMarkup = this.exitLine(person);
      if (exitMarkup == null) {
         this.error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("exitLine"));
      }

      TargetLine entryMarkup = this.entryLine(person);
      if (entryMarkup == null) {
         this.error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("entryLine"));
      }

      // The locator turns the exit markup into an area, and a random point in it becomes the exit
      // target with reachTolerance in meters.
      AreaContext from = this.getSettings().getLocator().getLocation(exitMarkup);
      Point fromPoint = from.getRandomPoint(this.getSettings());
      NodeTarget<AreaContext> fromTarget = new NodeTarget(from, fromPoint, this.reachTolerance(LengthUnits.METER));
      AreaContext to = this.getSettings().getLocator().getLocation(entryMarkup);
      // The entry point first reuses the exit point's coordinates. Only when the entry area does
      // not contain them within POSITION_TOLERANCE meters is a random point in the entry area
      // drawn instead.
      Point toPoint = new Point(fromPoint);
      if (!to.contains(toPoint, PedConstants.POSITION_TOLERANCE, METER)) {
         toPoint = to.getRandomPoint(this.getSettings());
      }

      NodeTarget<AreaContext> toTarget = new NodeTarget(to, toPoint, this.reachTolerance(LengthUnits.METER));
      PedRoute2 route = new PedRoute2(fromTarget, toTarget);
      // Replaces any earlier route held for the same pedestrian.
      this.pedRoutes.put(person, route);
   }

   private void removeRoute(T person) {
      // Map.remove returns the removed route, or null if none was held, and that value is what
      // GroupRegistry receives.
      GroupRegistry.clearRoute((Agent)person, this.pedRoutes.remove(person));
   }

   private void freeArrivedPeds() {
      // The keys are copied first because freeing a pedestrian can carry it into processBlock,
      // whose onEnter removes its key from pedRoutes during this loop.
      Object[] persons = this.pedRoutes.keySet().toArray();
      int count = persons.length;

      for(int i = 0; i < count; ++i) {
         Object person = persons[i];
         // Every pedestrian that holds a route is checked, including those still in the go-to
         // stage; only those that isBlocked reports free are passed to free.
         if (this.isBlocked((T) person)) {
            this.pedWaitInternal.free((T) person);
         }
      }

   }

   @Override
   void loadSettings() {
      // The listener is added after the parent has loaded the settings, so step callbacks start
      // only once the settings exist.
      super.loadSettings();
      this.getSettings().addListener(this.listener);
   }

   public int size() {
      // Counts pedestrians that currently hold a route, from arrival at enterBlock until
      // processBlock or cancelBlock takes them.
      return this.getPeds().size();
   }

   public long countPeds() {
      // Total that has ever left through processBlock's out port, not the number currently inside
      // the block.
      return this.processBlock.out.count();
   }

   public Set<T> getPeds() {
      return this.peds;
   }

   public boolean contains(Agent person) {
      return this.peds.contains(person);
   }

   @MireMexInternalAPI
   public void readCustomData(ObjectInputStream stream) {
      // peds is transient, so after deserialization the view is rebuilt over the restored
      // pedRoutes.
      this.peds = Collections.unmodifiableSet(this.pedRoutes.keySet());
   }

   @Override
   public String toString() {
      // The message receives the full name, the count that entered at enterBlock.in, the count
      // that left through processBlock.out, and the current size.
      return Messages.ElementName.CHANGE_GROUND.formatMessage(new Object[]{this.getFullName(), this.enterBlock.in.count(), this.processBlock.out.count(), this.size()});
   }

   public void cancel(T person) {
      // Only pedestrians inside pedGoToInternal are cancelled. They leave through its cancel port
      // into cancelBlock and from there through the block's ccl.
      this.pedGoToInternal.cancel(person);
   }

   public void cancelAll() {
      this.pedGoToInternal.cancelAll();
   }

   @MireMexInternalAPI
   public InPort getInPort(Port<?, ?> p) {
      // Returns the in-port that enterBlock resolves for its own out port when p is out or ccl, or
      // when processBlock or cancelBlock resolves p to an in-port; for any other port it returns
      // null.
      return p != this.out && p != this.ccl && this.processBlock.getInPort(p) == null && this.cancelBlock.getInPort(p) == null ? null : this.enterBlock.getInPort(this.enterBlock.out);
   }

   @Override
   public Iterator<T> iterator() {
      return this.peds.iterator();
   }

   public Agent remove(Agent person, FlowchartBlock block) {
      // pedGoToInternal is tried first, then pedWaitInternal. Whichever returns the pedestrian has
      // its route dropped before onRemove; null means neither stage held it.
      Agent peopleO = this.pedGoToInternal.remove(person, block);
      if (peopleO != null) {
         this.removeRoute((T) peopleO);
         this.onRemove((T) peopleO);
         return peopleO;
      } else {
         peopleO = this.pedWaitInternal.remove(person, block);
         if (peopleO != null) {
            this.removeRoute((T) peopleO);
            this.onRemove((T) peopleO);
            return peopleO;
         } else {
            return null;
         }
      }
   }

   @Override
   void dispose() {
      // The listener is removed before the parent disposes, so no further step can call
      // freeArrivedPeds.
      this.getSettings().removeListener(this.listener);
      super.dispose();
   }

   private double currentTime() {
      return this.time();
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent agent_xjal) {
      return super.isEmbeddedAgentPresentationVisible(agent_xjal);
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDX_xjal() {
      // Point offsets relative to each shape's origin. Every DX, DY and DZ array must have as many
      // entries as the point count passed to its shape: 5 for the click sensor, 6 for polyline and
      // 3 for the rest.
      return new double[]{0.0D, 0.0D, 38.0D, 38.0D, 30.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDY_xjal() {
      return new double[]{0.0D, 28.0D, 28.0D, 8.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDX_xjal() {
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
   protected static final double[] _polyline_pointsDX_xjal() {
      return new double[]{0.0D, 0.75D, 2.625D, 3.0D, 7.0D, 8.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDY_xjal() {
      return new double[]{0.0D, -3.25D, -6.25D, 0.0D, 1.0D, 4.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDX_xjal() {
      return new double[]{0.0D, 0.0D, -1.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDY_xjal() {
      return new double[]{0.0D, 3.75D, 6.875D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline1_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDX_xjal() {
      return new double[]{0.0D, 2.5D, 5.125D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDY_xjal() {
      return new double[]{0.0D, 2.375D, 2.5D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline2_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDX_xjal() {
      return new double[]{0.0D, 5.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDY_xjal() {
      return new double[]{0.0D, 3.0D, 6.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline3_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDX_xjal() {
      return new double[]{0.0D, 2.75D, 10.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDY_xjal() {
      return new double[]{0.0D, -12.625D, -13.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _curve_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline4_pointsDX_xjal() {
      return new double[]{0.0D, 4.625D, 1.625D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline4_pointsDY_xjal() {
      return new double[]{0.0D, 0.625D, -3.125D};
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline4_pointsDZ_xjal() {
      return new double[]{0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   private void onLevelsCreated() {
      // Needs group2, which onCreated builds, so doCreate runs onCreated just before this.
      this.level1.addAll(new LevelElement[]{this.ParametersLabel, this.FunctionsLabel, this.group2});
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int id_xjal, int button_xjal, double x_xjal, double y_xjal) {
      // Id 8 is only consumed and returns true. Id 13 hides the counters and turns the sensor red.
      // Id 16 toggles the counters and colors the sensor gold when they show and red when hidden;
      // both return false.
      switch(id_xjal) {
      case 8:
         ShapePolyLine icon = this.iconClickSensor;
         return true;
      case 13:
         ShapeGroup iconInfo = this.iconInfo;
         this.setCountersVisible(false);
         this.iconClickSensor.setFillColor(ColorConstants.red);
         return false;
      case 16:
         ShapePolyLine iconInfoButton = this.iconInfoButton;
         this.setCountersVisible(!this.isCountersVisible());
         this.iconClickSensor.setFillColor(this.isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
         return false;
      default:
         return super.onShapeClick(id_xjal, button_xjal, x_xjal, y_xjal);
      }
   }

   @MireMexInternalCodegenAPI
   private void updateOutLabel(ShapeText outgoingText) {
      // The position is reset on every refresh, then the text shows the count on the out port; the
      // following three helpers do the same for the in port, the ccl port and size.
      outgoingText.setX(41.0D);
      outgoingText.setY(0.0D);
      outgoingText.setText(this.out.count());
   }

   @MireMexInternalCodegenAPI
   private void updateInLabel(ShapeText incomingText) {
      incomingText.setX(-1.0D);
      incomingText.setY(0.0D);
      incomingText.setText(this.in.count());
   }

   @MireMexInternalCodegenAPI
   private void updateCancelLabel(ShapeText cancelledText) {
      cancelledText.setX(29.0D);
      cancelledText.setY(14.0D);
      cancelledText.setText(this.ccl.count());
   }

   @MireMexInternalCodegenAPI
   private void updateSizeLabel(ShapeText sizeText) {
      sizeText.setX(20.0D);
      sizeText.setY(-27.0D);
      sizeText.setText(this.size());
   }

   @MireMexInternalCodegenAPI
   private void updateIconInfoVisibility(ShapeGroup iconInfo) {
      // The counter group shows only while the counters are toggled on.
      iconInfo.setVisible(this.isCountersVisible());
   }

   @MireMexInternalCodegenAPI
   private void updateIconBackground(ShapeRectangle iconBackground) {
      // The fill depends on whether anything has ever entered at enterBlock.in.
      iconBackground.setFillColor(ElevatorColors.fillColor(this.enterBlock.in.count() > 0L));
   }

   @MireMexInternalCodegenAPI
   private void updateIconBarActive(ShapeRectangle iconBarActive) {
      // The width comes from ElevatorColors.barWidth with the block, whether any pedestrian holds
      // a route, and the full width of 40.
      iconBarActive.setWidth(ElevatorColors.barWidth(this, this.size() > 0, 40.0D));
      iconBarActive.setFillColor(ElevatorColors.activeBarColor);
   }

   @MireMexInternalCodegenAPI
   private void updateIconButtonFill(ShapePolyLine iconButton) {
      iconButton.setFillColor(ElevatorColors.infoButtonColor);
   }

   @MireMexInternalCodegenAPI
   private void updateIconLine(ShapeLine iconLine) {
      iconLine.setColor(ColorConstants.white);
   }

   @Override
   public Level[] getLevels() {
      return this.levels14;
   }

   @MireMexInternalCodegenAPI
   private void onPresentationCreated() {
      // Runs from setupBlock during construction, creating each single shape before onCreated
      // groups them.
      this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
      this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
      this.roundRectangle1 = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, null, ColorConstants.oliveDrab, 550.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
      this.roundRectangle1.setVisible(false);
      this.roundRectangle = new ShapeRoundedRectangle(true, -350.0D, -190.0D, 0.0D, ColorConstants.black, _roundRectangle_Fill_Color, 550.0D, 330.0D, 10.0D, 1.0D, LINE_STYLE_SOLID);
      this.roundRectangle.setVisible(false);
      this.text = new ShapeText(SHAPE_DRAW_2D, true, -340.0D, -184.0D, 0.0D, 0.0D, ColorConstants.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
      this.text.setVisible(false);
      // Clicks on the sensor are forwarded to onShapeClick with id 8.
      this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 301.0D, -314.0D, 0.0D, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         @MireMexInternalCodegenAPI
         public boolean onClick(double x_xjal, double y_xjal) {
            return PedChangeLevel.this.onShapeClick(8, 0, x_xjal, y_xjal);
         }
      };
      // Each counter label refreshes its own text and position through its update helper before
      // the shape's usual dynamic update.
      this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0D, 1.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateOutLabel(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0D, 1.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateInLabel(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D, true, 24.0D, 2.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOutCancel_Font, ALIGNMENT_RIGHT) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateCancelLabel(this);
            super.updateDynamicProperties();
         }
      };
      this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0D, -10.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateSizeLabel(this);
            super.updateDynamicProperties();
         }
      };
      this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 300.0D, -315.0D, 0.0D, 0.0D, null, _iconBackground_Fill_Color, 40.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateIconBackground(this);
            super.updateDynamicProperties();
         }
      };
      this.iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 300.0D, -315.0D, 0.0D, 0.0D, null, _iconBarActive_Fill_Color, 10.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateIconBarActive(this);
            super.updateDynamicProperties();
         }
      };
      // The info button refreshes its fill before each update and forwards clicks with id 16.
      this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 330.0D, -315.0D, 0.0D, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateIconButtonFill(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x_xjal, double y_xjal) {
            return PedChangeLevel.this.onShapeClick(16, 0, x_xjal, y_xjal);
         }
      };
      this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 330.0D, -315.0D, 0.0D, null, 10.0D, 10.0D, 0.0D, 1.0D, 10.0D, LINE_STYLE_SOLID) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateIconLine(this);
            super.updateDynamicProperties();
         }
      };
      this.iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -9.0D, 4.0D, 0.0D, ColorConstants.white, 9.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID);
      this.oval = new ShapeOval(SHAPE_DRAW_2D, true, -11.0D, -11.5D, 0.0D, 0.0D, null, ColorConstants.white, 2.5D, 2.5D, 10.0D, 1.0D, LINE_STYLE_SOLID);
      this.polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -14.0D, -2.0D, 0.0D, ColorConstants.white, null, 6, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, -11.0D, -1.875D, 0.0D, ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -11.125D, -7.5D, 0.0D, ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0D, 4.0D, 0.0D, null, ColorConstants.gold, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0D, 1.0D, LINE_STYLE_SOLID);
      this.iconLine3 = new ShapeLine(SHAPE_DRAW_2D, true, -3.0D, 7.0D, 0.0D, ColorConstants.gold, 7.0D, 0.0D, 0.0D, 1.5D, 10.0D, LINE_STYLE_SOLID);
      this.iconLine2 = new ShapeLine(SHAPE_DRAW_2D, true, 6.0D, -9.0D, 0.0D, ColorConstants.white, 7.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID);
      this.curve = new ShapeCurve(true, -3.0D, 1.0D, ColorConstants.white, null, 3, false, _curve_pointsDX_xjal(), _curve_pointsDY_xjal(), false, 1.0D, LINE_STYLE_SOLID);
      this.polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 3.625D, -11.75D, 0.0D, null, ColorConstants.white, 3, _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
   }

   @MireMexInternalCodegenAPI
   private void onCreated() {
      // The flowchart frame group is created hidden.
      this.group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0D, -190.0D, 0.0D, 0.0D, new Object[]{this.roundRectangle1, this.roundRectangle, this.text});
      this.group2.setVisible(false);
      // The counter group refreshes its visibility before each update and forwards clicks with id
      // 13.
      this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 300.0D, -300.0D, 0.0D, 0.0D, new Object[]{this.iconInfoOut, this.iconInfoIn, this.iconInfoOutCancel, this.iconInfoSize}) {
         @Override
         public void updateDynamicProperties() {
            PedChangeLevel.this.updateIconInfoVisibility(this);
            super.updateDynamicProperties();
         }

         @MireMexInternalCodegenAPI
         public boolean onClick(double x_xjal, double y_xjal) {
            return PedChangeLevel.this.onShapeClick(13, 0, x_xjal, y_xjal);
         }
      };
      this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 321.0D, -297.0D, 0.0D, 0.0D, new Object[]{this.iconLine1, this.oval, this.polyline, this.polyline1, this.polyline2, this.polyline3, this.iconLine3, this.iconLine2, this.curve, this.polyline4});
   }

   @MireMexInternalCodegenAPI
   private void createLevels() {
   }

   private void setupBlock() {
      // level1 must exist before the level array is built and before the shapes are created.
      this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
      this.levels14 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
      this.onPresentationCreated();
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
   public String getNameOf(Port<?, ?> p) {
      if (p == this.in) {
         return "in";
      } else if (p == this.out) {
         return "out";
      } else {
         return p == this.ccl ? "ccl" : super.getNameOf(p);
      }
   }

   public PedChangeLevel(Engine engine_xjal, Agent owner_xjal, AgentList<? extends PedChangeLevel> population_xjal) {
      // The parent runs first, then the three facade ports are created, then refreshOwner builds
      // the embedded stages and the presentation.
      super(engine_xjal, owner_xjal, population_xjal);
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new FlowchartMappedPort(this);
      this.refreshOwner();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      // After an owner change only the plain variables are reset; the stages are kept.
      super.onOwnerChanged_xjal();
      this.resetPlainVariables();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      // Rebuilds the embedded stages and the presentation after the parent's base structure is
      // instantiated.
      super.instantiateBaseStructure_xjal();
      this.refreshOwner();
   }

   @MireMexInternalCodegenAPI
   private void refreshOwner() {
      // The stages are created in the order that doCreate configures, doStart starts and doFinish
      // finishes them. setupBlock follows because it needs nothing from them.
      this.isReadyBlock = this.instantiate_isReadyBlock_xjal();
      this.pedWaitInternal = this.instantiate_pedWaitInternal_xjal();
      this.enterBlock = this.instantiate_enterBlock_xjal();
      this.pedGoToInternal = this.instantiate_pedGoToInternal_xjal();
      this.processBlock = this.instantiate_processBlock_xjal();
      this.cancelBlock = this.instantiate_cancelBlock_xjal();
      this.setupBlock();
      this.resetPlainVariables();
   }

   @MireMexInternalCodegenAPI
   private void resetPlainVariables() {
   }

   public PedChangeLevel() {
      // Only the facade ports are created; the stages and presentation are created later by
      // instantiateBaseStructure_xjal.
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new FlowchartMappedPort(this);
   }

   public PedChangeLevel(double reachTolerance) {
      this.in = new FlowchartMappedPort(this);
      this.out = new FlowchartMappedPort(this);
      this.ccl = new FlowchartMappedPort(this);
      // The parameters are marked as set before the given tolerance is stored, and no validation
      // runs here.
      this.markParametersAreSet();
      this.reachTolerance = reachTolerance;
   }

   @MireMexInternalCodegenAPI
   private void getTopBlock() {
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      this.getTopBlock();
      // The peds view is built before any stage can receive pedestrians.
      this.updatePedsView();
      ExtRootModelAgent eRoot = this.getRootAgent().ext(ExtRootModelAgent.class);
      Map<String, LinkedList<PedChangeLevel>> m = (Map)eRoot.getCustomObject("UsdCollections", () -> {
         return new LinkedHashMap();
      });
      // onCreated needs the shapes from onPresentationCreated and must run before onLevelsCreated,
      // which adds group2.
      this.onCreated();
      this.onLevelsCreated();
      this.level1.initialize();
      this.presentation.initialize_xjal(false, false, new Object[]{this.level1});
      this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      this.getTopBlock();
      // The icon takes the shapes in this order; the offsets match the 300, -310 area where the
      // icon shapes sit.
      this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.pedestrian.PedChangeLevel.icon", "modelElementDescriptors"), true, true, new Object[]{this.iconClickSensor, this.iconInfo, this.iconBackground, this.iconBarActive, this.iconInfoButton, this.iconInfoButtonLine, this.iconMnemonic});
      this.icon.setIconOffsets(300.0D, -310.0D);
      // Each stage is configured, given its speed, then created as embedded, one stage after
      // another.
      this.configureIsReadyBlock(this.isReadyBlock, (TableInput)null);
      this.setIsReadyBlockSpeed(this.isReadyBlock, (TableInput)null);
      this.isReadyBlock.createAsEmbedded();
      this.configurePedWait(this.pedWaitInternal, (TableInput)null);
      this.setPedWaitSpeed(this.pedWaitInternal, (TableInput)null);
      this.pedWaitInternal.createAsEmbedded();
      this.configureEnterBlock(this.enterBlock, (TableInput)null);
      this.setEnterBlockSpeed(this.enterBlock, (TableInput)null);
      this.enterBlock.createAsEmbedded();
      this.configurePedGoTo(this.pedGoToInternal, (TableInput)null);
      this.setPedGoToSpeed(this.pedGoToInternal, (TableInput)null);
      this.pedGoToInternal.createAsEmbedded();
      this.configureProcessBlock(this.processBlock, (TableInput)null);
      this.setProcessBlockSpeed(this.processBlock, (TableInput)null);
      this.processBlock.createAsEmbedded();
      this.configureCancelBlock(this.cancelBlock, (TableInput)null);
      this.setCancelBlockSpeed(this.cancelBlock, (TableInput)null);
      this.cancelBlock.createAsEmbedded();
      // The facade ports are mapped onto the stages' ports; the connections below form the
      // internal path.
      this.out.map(this.processBlock.out);
      this.in.map(this.enterBlock.in);
      this.enterBlock.out.connect((Port) this.pedGoToInternal.in);
      this.isReadyBlock.outT.connect(this.processBlock.in);
      // A blocked arrival goes to the wait stage, and a freed one goes on to processBlock.
      this.isReadyBlock.outF.connect(this.pedWaitInternal.in);
      this.pedWaitInternal.out.connect((Port) this.processBlock.in);
      // Pedestrians cancelled out of the wait return to isReadyBlock for a new check instead of
      // leaving.
      this.pedWaitInternal.ccl.connect(this.isReadyBlock.in);
      this.pedGoToInternal.out.connect(this.isReadyBlock.in);
      // Only the walking stage's cancellations leave the block, through cancelBlock.
      this.pedGoToInternal.ccl.connect((Port) this.cancelBlock.in);
      this.ccl.map(this.cancelBlock.out);
      this.setupInitialConditions_xjal(PedChangeLevel.class);
      this.createLevels();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension newHolder_xjal) {
      // Gives the new holder a speed of 0.0166… m/s only when it is both spatial-metrics and
      // space-type while the current spatial-metrics extension is not of the space type.
      if (newHolder_xjal instanceof ExtAgentWithSpatialMetrics && newHolder_xjal instanceof ExtWithSpaceType && !(this.tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
         ((ExtAgentWithSpatialMetrics)newHolder_xjal).setSpeed(0.016666666666666666D, MPS);
      }

   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      // The embedded stages start after the parent, in the same order they were created.
      super.doStart();
      this.isReadyBlock.startAsEmbedded();
      this.pedWaitInternal.startAsEmbedded();
      this.enterBlock.startAsEmbedded();
      this.pedGoToInternal.startAsEmbedded();
      this.processBlock.startAsEmbedded();
      this.cancelBlock.startAsEmbedded();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      // The peds view is rebuilt after the parent sets up the plain variables.
      this.updatePedsView();
   }

   @MireMexInternalCodegenAPI
   private void updatePedsView() {
      // A view, not a copy: it follows later changes to pedRoutes.
      this.peds = Collections.unmodifiableSet(this.pedRoutes.keySet());
   }

   @Override
   public List<Object> getEmbeddedObjects() {
      // Starts from the parent's list, or a new list when the parent gives null, and appends the
      // six stages.
      List<Object> list = super.getEmbeddedObjects();
      if (list == null) {
         list = new LinkedList();
      }

      ((List)list).add(this.isReadyBlock);
      ((List)list).add(this.pedWaitInternal);
      ((List)list).add(this.enterBlock);
      ((List)list).add(this.pedGoToInternal);
      ((List)list).add(this.processBlock);
      ((List)list).add(this.cancelBlock);
      return (List)list;
   }

   @Override
   public AgentList<? extends PedChangeLevel> getPopulation() {
      return (AgentList)super.getPopulation();
   }

   @Override
   public List<? extends PedChangeLevel> agentsInRange(double maxDistance_xjal) {
      return (List<? extends PedChangeLevel>)super.agentsInRange(maxDistance_xjal);
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // The ports are destroyed first, then the stages, then the parent.
      this.in.onDestroy();
      this.out.onDestroy();
      this.ccl.onDestroy();
      this.isReadyBlock.onDestroy();
      this.pedWaitInternal.onDestroy();
      this.enterBlock.onDestroy();
      this.pedGoToInternal.onDestroy();
      this.processBlock.onDestroy();
      this.cancelBlock.onDestroy();
      super.onDestroy();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doFinish() {
      // Unlike onDestroy, the parent finishes first, then each stage.
      super.doFinish();
      this.isReadyBlock.doFinish();
      this.pedWaitInternal.doFinish();
      this.enterBlock.doFinish();
      this.pedGoToInternal.doFinish();
      this.processBlock.doFinish();
      this.cancelBlock.doFinish();
   }

   static {
      // Font style 1 is Font.BOLD and 0 is Font.PLAIN; the info labels share a single font
      // instance.
      _ParametersLabel_Font = new Font("SansSerif", 1, 16);
      _FunctionsLabel_Font = _ParametersLabel_Font;
      _text_Font = new Font("SansSerif", 1, 14);
      _iconInfoOut_Font = new Font("SansSerif", 0, 10);
      _iconInfoIn_Font = _iconInfoOut_Font;
      _iconInfoOutCancel_Font = _iconInfoOut_Font;
      _iconInfoSize_Font = _iconInfoOut_Font;
      // Packed ARGB values, with the alpha byte honored because the flag is true.
      _roundRectangle_Fill_Color = new Color(1838861618, true);
      _iconBackground_Fill_Color = new Color(-13714642, true);
      _iconBarActive_Fill_Color = new Color(-13714642, true);
   }

   /**
    * Serializable, so the final listener field can be serialized with the block. As an inner class
    * it reaches the enclosing block's pedRoutes.
    */
   private class PedSettingsUpdater implements SettingsListener, Serializable {
      private static final long serialVersionUID = 1L;

      private PedSettingsUpdater() {
      }

      @Override
      public void onStep() {
         // Releases any waiting pedestrians whose entry spot has become free since the previous
         // step.
         PedChangeLevel.this.freeArrivedPeds();
      }
   }
}
