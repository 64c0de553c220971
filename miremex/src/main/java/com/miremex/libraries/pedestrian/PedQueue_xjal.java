/*
 * Runs an embedded pedestrian queue. An agent arriving at port in passes enterBlock, which records
 * it in pedEntries with a walking target. selectOutput sends path-based queue types (PATH_SFM,
 * PATH_PM) through goTo_xjal first, and sends AREA and MANUAL straight on. selectOutputIn then
 * hands the agent to one of three lanes chosen by queueType: an SFM path agent, a PM path agent,
 * or pedWait placed at queueArea. Every lane ends at exitBlock (port out) or cancelBlock (port
 * ccl), which remove the agent from pedEntries and fire onExit or onCancel. Parameter setters push
 * capacity, policy and tolerance changes into enterBlock and the path agents, so the blocks must
 * exist before a setter with a hook runs.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.QueueArea;
import com.miremex.engine.markup.QueuePath;
import com.miremex.engine.markup.QueueSerpentine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.RestrictedAreaEnd;
import com.miremex.libraries.processmodeling.RestrictedAreaStart;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedQueue_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
   /**
    * Chooses the lane. currentTime, isPathQueue, createTarget, initLabels and the cancel and query
    * methods read it. set_queueType only runs an empty hook and onChange, so path agents already
    * created for another type stay as they are.
    */
   public PedConstants.QueueType queueType;

   /**
    * Read only by initLabels, which resolves it through the settings locator into the PedQueuePath
    * given to the first SFM path agent when queueType is PATH_SFM.
    */
   public QueuePath queuePathSFM;

   /**
    * Read only by initLabels, which resolves it through the settings locator into the value given
    * to the first PM path agent when queueType is PATH_PM.
    */
   public QueueSerpentine queuePathPM;

   /**
    * Location node handed to pedWait for both AREA and MANUAL; for AREA its route center is also
    * what onCreated and onPresentationCreated return.
    */
   public QueueArea<?> queueArea;

   /**
    * When true, enterBlock gets Integer.MAX_VALUE as its capacity and the capacity field is
    * ignored; when false, capacity is applied.
    */
   public boolean maximumCapacity;

   /**
    * Takes effect in enterBlock only while maximumCapacity is false; the default is 100.
    */
   public int capacity;

   public PedConstants.ExceededQueueLinePolicy exceededQueuePolicy;

   /**
    * Copied into every path agent on change. createTarget widens it by 0.25 for path queues, so
    * the default 0.25 gives a 0.5 reach radius for the walk to the tail.
    */
   public double targetReachTolerance;

   @MireMexInternalCodegenAPI
   private static String[] cachedParameterNames;

   public static final PedConstants.QueueType QUEUE_PATH_SFM;

   public static final PedConstants.QueueType QUEUE_AREA;

   public static final PedConstants.QueueType QUEUE_MANUAL;

   public static final PedConstants.ExceededQueueLinePolicy EXTEND_QUEUE_TO_THE_FREE_SPACE;

   public static final PedConstants.ExceededQueueLinePolicy CROWD_ROUND_AT_THE_QUEUE_END;

   public static final PedConstants.QueueType QUEUE_PATH_PM;

   /**
    * Keyed by each agent between enterBlock and exitBlock/cancelBlock. Each value holds that
    * agent's walking target and the time it was last retargeted. Insertion order is kept, so
    * setupBlock and getPeds visit agents in arrival order.
    */
   private LinkedHashMap<T, PedQueue_xjal<T>.QueueEntry> pedEntries = new LinkedHashMap<>();

   /**
    * Read-only live view of the pedEntries keys. It is not serialized and stays null until
    * initPeds or readCustomData builds it, so getPeds and contains need one of those to have run.
    */
   private transient Set<T> pedsView;

   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors;

   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;

   public RestrictedAreaStart<T> enterBlock;

   public RestrictedAreaEnd<T> exitBlock;

   public RestrictedAreaEnd<T> cancelBlock;

   public SelectOutputIn<T> selectOutputIn;

   public SelectOutputOut<T> inQPSFM;

   public SelectOutputOut<T> inQAM;

   public SelectOutputOut<T> inQPPM;

   public PedGoTo_xjal<T> goTo_xjal;

   public PedWait<T> pedWait;

   public SelectOutput<Agent> selectOutput;

   /**
    * Holds the SFM path agents. initLabels adds one for PATH_SFM, and code that reads it assumes
    * index 0 exists while queueType is PATH_SFM.
    */
   @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedQueuePathSFM_xjal<T>")
   public PedQueue_xjal<T>._queuePathSFM_xjal_Population queuePathSFM_xjal = new _queuePathSFM_xjal_Population(this);

   /**
    * Holds the PM path agents. initLabels adds one for PATH_PM, and code that reads it assumes
    * index 0 exists while queueType is PATH_PM.
    */
   @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedQueuePathPM_xjal<T>")
   public PedQueue_xjal<T>._queuePathPM_xjal_Population queuePathPM_xjal = new _queuePathPM_xjal_Population(this);

   @MireMexInternalCodegenAPI
   protected static final Font _ParametersLabel_Font;

   @MireMexInternalCodegenAPI
   protected static final Font _FunctionsLabel_Font;

   @MireMexInternalCodegenAPI
   protected static final Font _VariablesLabel_Font;

   @MireMexInternalCodegenAPI
   protected static final int _ParametersLabel = 2;

   @MireMexInternalCodegenAPI
   protected static final int _FunctionsLabel = 3;

   @MireMexInternalCodegenAPI
   protected static final int _VariablesLabel = 4;

   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 5;

   protected ShapeText ParametersLabel;

   protected ShapeText FunctionsLabel;

   protected ShapeText VariablesLabel;

   protected Level level1;

   private Level[] levels;

   /**
    * Outer ports: doCreate maps in to enterBlock.in, out to exitBlock.out and ccl to
    * cancelBlock.out, so agents cross the block boundary only through those inner blocks.
    */
   public Port<Object, Object> in = new Port(this);

   public Port<Object, Object> out = new Port(this);

   public Port<Object, Object> ccl = new Port(this);

   @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
   public transient PedLevel_xjal pedLevel_xjal;

   @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
   public transient PedSettings pedSettings;

   @MireMexInternalCodegenAPI
   public PedConstants.QueueType _queueType_DefaultValue_xjal() {
       return QUEUE_PATH_SFM;
   }

   /**
    * Every set_ method follows the same pattern. An equal value returns at once; otherwise the
    * field is stored, the matching onChange_*_xjal hook gets the previous value, and then
    * onChange() runs. For enum and reference fields equality is identity.
    */
   public void set_queueType(PedConstants.QueueType newValue) {
      if (newValue == queueType) {
         return;
      } else {
         PedConstants.QueueType oldValue = queueType;
         queueType = newValue;
         this.onChange_queueType_xjal(oldValue);
         onChange();
      }
   }

   /**
    * The no-argument form re-runs the hook with the current value standing in as the old one, so a
    * hook that compares old and new would see no difference.
    */
   protected void onChange_queueType() {
      this.onChange_queueType_xjal(queueType);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_queueType_xjal(PedConstants.QueueType oldValue) {
   }

   @MireMexInternalCodegenAPI
   public QueuePath _queuePathSFM_DefaultValue_xjal() {
       return null;
   }

   public void set_queuePathSFM(QueuePath newValue) {
      if (newValue == queuePathSFM) {
         return;
      } else {
         QueuePath oldValue = queuePathSFM;
         queuePathSFM = newValue;
         this.onChange_queuePathSFM_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_queuePathSFM() {
      this.onChange_queuePathSFM_xjal(queuePathSFM);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_queuePathSFM_xjal(QueuePath oldValue) {
   }

   @MireMexInternalCodegenAPI
   public QueueSerpentine _queuePathPM_DefaultValue_xjal() {
       return null;
   }

   public void set_queuePathPM(QueueSerpentine newValue) {
      if (newValue == queuePathPM) {
         return;
      } else {
         QueueSerpentine oldValue = queuePathPM;
         queuePathPM = newValue;
         this.onChange_queuePathPM_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_queuePathPM() {
      this.onChange_queuePathPM_xjal(queuePathPM);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_queuePathPM_xjal(QueueSerpentine oldValue) {
   }

   @MireMexInternalCodegenAPI
   public QueueArea<?> _queueArea_DefaultValue_xjal() {
       return null;
   }

   public void set_queueArea(QueueArea<?> newValue) {
      if (newValue == queueArea) {
         return;
      } else {
         QueueArea oldValue = queueArea;
         queueArea = newValue;
         this.onChange_queueArea_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_queueArea() {
      this.onChange_queueArea_xjal(queueArea);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_queueArea_xjal(QueueArea<?> oldValue) {
   }

   /**
    * Override hooks for MANUAL queues: createTarget builds the agent's target node at (queueX,
    * queueY) on the agent's level. Both return 0.0 by default, which puts every MANUAL target at
    * the origin.
    */
   public double queueX(T agent) {
      return 0.0;
   }

   public double queueY(T agent) {
      return 0.0;
   }

   @MireMexInternalCodegenAPI
   public boolean _maximumCapacity_DefaultValue_xjal() {
       return true;
   }

   public void set_maximumCapacity(boolean newValue) {
      if (newValue==maximumCapacity) {
         return;
      } else {
         boolean oldValue =maximumCapacity;
         maximumCapacity = newValue;
         this.onChange_maximumCapacity_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_maximumCapacity() {
      this.onChange_maximumCapacity_xjal(maximumCapacity);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_maximumCapacity_xjal(boolean oldValue) {
      // Example: with capacity 40, switching maximumCapacity to true sets enterBlock's capacity to
      // 2147483647, and switching back to false restores 40. enterBlock must already exist when
      // this runs.
      enterBlock.set_capacity(maximumCapacity?  Integer.MAX_VALUE: capacity);
   }

   @MireMexInternalCodegenAPI
   public int _capacity_DefaultValue_xjal() {
       return 100;
   }

   public void set_capacity(int newValue) {
      if (newValue==capacity) {
         return;
      } else {
         int oldValue =capacity;
         capacity = newValue;
         this.onChange_capacity_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_capacity() {
      this.onChange_capacity_xjal(capacity);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_capacity_xjal(int oldValue) {
      // While maximumCapacity is true the unlimited capacity stays in force, so a new capacity is
      // only stored until maximumCapacity becomes false.
      if (!maximumCapacity) {
         enterBlock.set_capacity(capacity);
      }
   }

   /**
    * Both path variants route their spaceForOnePed callback here, so one override changes the
    * spacing for SFM and PM queues alike. The default is 0.25 per pedestrian.
    */
   public double spaceForOnePed(T agent) {
      return 0.25;
   }

   @MireMexInternalCodegenAPI
   public PedConstants.ExceededQueueLinePolicy _exceededQueuePolicy_DefaultValue_xjal() {
       return EXTEND_QUEUE_TO_THE_FREE_SPACE;
   }

   public void set_exceededQueuePolicy(PedConstants.ExceededQueueLinePolicy newValue) {
      if (newValue == exceededQueuePolicy) {
         return;
      } else {
         PedConstants.ExceededQueueLinePolicy oldValue = exceededQueuePolicy;
         exceededQueuePolicy = newValue;
         this.onChange_exceededQueuePolicy_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_exceededQueuePolicy() {
      this.onChange_exceededQueuePolicy_xjal(exceededQueuePolicy);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_exceededQueuePolicy_xjal(PedConstants.ExceededQueueLinePolicy oldValue) {
      PedQueuePathSFM_xjal sfmPath;
      // The loop body only fetches the next path agent; the update clause then pushes the new
      // policy into it. An empty population makes this a no-op. PM path agents have no such policy
      // and are not touched.
      for(Iterator iterator = queuePathSFM_xjal.iterator(); iterator.hasNext(); sfmPath.set_exceededQueuePolicy(exceededQueuePolicy)) {
         sfmPath = (PedQueuePathSFM_xjal)iterator.next();
      }

   }

   @MireMexInternalCodegenAPI
   public double _targetReachTolerance_DefaultValue_xjal() {
       return 0.25;
   }

   public void set_targetReachTolerance(double newValue) {
      if (newValue == targetReachTolerance) {
         return;
      } else {
         double oldValue = targetReachTolerance;
         targetReachTolerance = newValue;
         this.onChange_targetReachTolerance_xjal(oldValue);
         onChange();
      }
   }

   protected void onChange_targetReachTolerance() {
      this.onChange_targetReachTolerance_xjal(targetReachTolerance);
   }

   @MireMexInternalCodegenAPI
   protected void onChange_targetReachTolerance_xjal(double oldValue) {
      PedQueuePathSFM_xjal sfmPath;
      // Same loop shape as the policy hook: fetch in the body, push in the update clause. SFM
      // agents are handled first, then PM agents, so both populations end up with the current
      // tolerance.
      for(Iterator sfmIterator = queuePathSFM_xjal.iterator(); sfmIterator.hasNext(); sfmPath.set_targetReachTolerance(targetReachTolerance)) {
         sfmPath = (PedQueuePathSFM_xjal)sfmIterator.next();
      }

      PedQueuePathPM_xjal pmPath;
      for(Iterator pmIterator = queuePathPM_xjal.iterator(); pmIterator.hasNext(); pmPath.set_targetReachTolerance(targetReachTolerance)) {
         pmPath = (PedQueuePathPM_xjal)pmIterator.next();
      }

   }

   /**
    * Override hooks. onEnter fires from goTo_xjal or pedWait entry, and onQueueUp fires when a
    * path accepts the agent or pedWait starts waiting. onAtExit fires when a lane is about to
    * release the agent, onExit after exitBlock, and onCancel after cancelBlock.
    */
   public void onEnter(T agent) {
   }

   public void onQueueUp(T agent) {
   }

   public void onExit(T agent) {
   }

   public void onAtExit(T agent) {
   }

   public void onCancel(T agent) {
   }

   /**
    * Assigns fields directly instead of through setters, so no change hooks run and enterBlock is
    * not touched here; that happens in initLabels.
    */
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      queueType = _queueType_DefaultValue_xjal();
      queuePathSFM = _queuePathSFM_DefaultValue_xjal();
      queuePathPM = _queuePathPM_DefaultValue_xjal();
      queueArea = _queueArea_DefaultValue_xjal();
      maximumCapacity = _maximumCapacity_DefaultValue_xjal();
      capacity = _capacity_DefaultValue_xjal();
      exceededQueuePolicy = _exceededQueuePolicy_DefaultValue_xjal();
      targetReachTolerance = _targetReachTolerance_DefaultValue_xjal(); 
   }

   public boolean setParameter(String name, Object value, boolean callOnChange) {
      // Dispatches on the name's hash first, then confirms with equals, so a different string with
      // the same hash still falls through to the superclass. With callOnChange false only the
      // field is written, and no hook or onChange runs.
      switch(name.hashCode()) {
      case -1740018370:
         if (name.equals("queueArea")) {
            if (callOnChange) {
               this.set_queueArea((QueueArea)value);
            } else {
               queueArea = (QueueArea)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case -1739445269:
         if (name.equals("queueType")) {
            if (callOnChange) {
               this.set_queueType((PedConstants.QueueType)value);
            } else {
               queueType = (PedConstants.QueueType)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case -1001181869:
         if (name.equals("queuePathPM")) {
            if (callOnChange) {
               this.set_queuePathPM((QueueSerpentine)value);
            } else {
               queuePathPM = (QueueSerpentine)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case -971864124:
         if (name.equals("queuePathSFM")) {
            if (callOnChange) {
               this.set_queuePathSFM((QueuePath)value);
            } else {
               queuePathSFM = (QueuePath)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case -123662598:
         if (name.equals("maximumCapacity")) {
            if (callOnChange) {
               // The cast expects a Boolean; any other type throws ClassCastException, and a null
               // value throws NullPointerException on unboxing.
               this.set_maximumCapacity((Boolean)value);
            } else {
               maximumCapacity = (Boolean)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case -67824454:
         if (name.equals("capacity")) {
            if (callOnChange) {
               // Accepts any Number and truncates: a Double 12.7 becomes capacity 12.
               this.set_capacity(((Number)value).intValue());
            } else {
               capacity = ((Number)value).intValue();
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case 1788890192:
         if (name.equals("exceededQueuePolicy")) {
            if (callOnChange) {
               this.set_exceededQueuePolicy((PedConstants.ExceededQueueLinePolicy)value);
            } else {
               exceededQueuePolicy = (PedConstants.ExceededQueueLinePolicy)value;
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      case 2055492555:
         if (name.equals("targetReachTolerance")) {
            if (callOnChange) {
               // Accepts any Number: an Integer 1 becomes 1.0.
               this.set_targetReachTolerance(((Number)value).doubleValue());
            } else {
               targetReachTolerance = ((Number)value).doubleValue();
            }
            return true;
         } else {
            return super.setParameter(name, value, callOnChange);
         }
      default:
         return super.setParameter(name, value, callOnChange);
      }
   }

   /**
    * The method's type parameter T hides the class's agent type T. The cast is unchecked, so a
    * wrong expected type fails only where the caller uses the result.
    */
   public <T> T getParameter(String name) {
      switch(name.hashCode()) {
      case -1740018370:
         if (name.equals("queueArea")) {
            return (T) queueArea;
         } else {
            return (T) super.getParameter(name);
         }
      case -1739445269:
         if (name.equals("queueType")) {
            return (T) queueType;
         } else {
            return (T) super.getParameter(name);
         }
      case -1001181869:
         if (name.equals("queuePathPM")) {
            return (T) queuePathPM;
         } else {
            return (T) super.getParameter(name);
         }
      case -971864124:
         if (name.equals("queuePathSFM")) {
            return (T) queuePathSFM;
         } else {
            return (T) super.getParameter(name);
         }
      case -123662598:
         if (name.equals("maximumCapacity")) {
            return (T)Boolean.valueOf(maximumCapacity);
         } else {
            return (T) super.getParameter(name);
         }
      case -67824454:
         if (name.equals("capacity")) {
            return (T) Integer.valueOf(capacity);
         } else {
            return (T) super.getParameter(name);
         }
      case 1788890192:
         if (name.equals("exceededQueuePolicy")) {
            return (T) exceededQueuePolicy;
         } else {
            return (T) super.getParameter(name);
         }
      case 2055492555:
         if (name.equals("targetReachTolerance")) {
            return (T)Double.valueOf(targetReachTolerance);
         } else {
            return (T) super.getParameter(name);
         }
      default:
         return (T) super.getParameter(name);
      }
   }

   public String[] getParameterNames() {
      // The cache is static, so the list is built once for all instances: the superclass names
      // followed by this class's eight. Later calls return that same array.
      String[] names = cachedParameterNames;
      if (names == null) {
         List list = new ArrayList(Arrays.asList(super.getParameterNames()));
         list.add("queueType");
         list.add("queuePathSFM");
         list.add("queuePathPM");
         list.add("queueArea");
         list.add("maximumCapacity");
         list.add("capacity");
         list.add("exceededQueuePolicy");
         list.add("targetReachTolerance");
         names = (String[])list.toArray(new String[list.size()]);
         cachedParameterNames = names;
      }

      return names;
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }

   /**
    * Matches by identity against each embedded block and falls back to the superclass for anything
    * else.
    */
   public String getNameOf(Agent agent) {
      if (agent == enterBlock) {
         return "enterBlock";
      } else if (agent == exitBlock) {
         return "exitBlock";
      } else if (agent == cancelBlock) {
         return "cancelBlock";
      } else if (agent == selectOutputIn) {
         return "selectOutputIn";
      } else if (agent == inQPSFM) {
         return "inQPSFM";
      } else if (agent == inQAM) {
         return "inQAM";
      } else if (agent == inQPPM) {
         return "inQPPM";
      } else if (agent == goTo_xjal) {
         return "goTo_xjal";
      } else if (agent == pedWait) {
         return "pedWait";
      } else if (agent == selectOutput) {
         return "selectOutput";
      } else {
         return super.getNameOf(agent);
      }
   }

   public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
      return super.getAnimationSettingsOf(agent);
   }

   public String getNameOf(AgentList<?> list) {
      if (list == queuePathSFM_xjal ) {
         return "queuePathSFM_xjal";
      } else if (list == queuePathPM_xjal ) {
         return "queuePathPM_xjal";
      } else {
         return super.getNameOf(list);
      }
   }

   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
      return super.getAnimationSettingsOf(list);
   }

   /**
    * Casts the element at index; an index outside the population follows the list's own bounds
    * behaviour.
    */
   public PedQueuePathSFM_xjal<T> queuePathSFM_xjal(int index) {
      return (PedQueuePathSFM_xjal)queuePathSFM_xjal.get(index);
   }

   /**
    * Because instantiation adds the agent to the population, index equals its position there.
    * Setup then fills parameters with the per-path defaults plus this queue's policy and
    * tolerance, and creation runs before start.
    */
   public PedQueuePathSFM_xjal<T> add_queuePathSFM_xjal() {
      int index = queuePathSFM_xjal.size();
      PedQueuePathSFM_xjal path = instantiate_queuePathSFM_xjal_xjal(index);
      queuePathSFM_xjal.callSetupParameters(path, index);
      queuePathSFM_xjal.callCreate(path, index);
      path.start();
      return path;
   }

   /**
    * Sets every parameter directly, so initQueuePathSfm's defaults do not apply.
    * markParametersAreSet comes first so later default setup does not overwrite these values.
    */
   public PedQueuePathSFM_xjal<T> add_queuePathSFM_xjal(PedQueuePath queuePath, PedConstants.ExceededQueueLinePolicy exceededQueuePolicy, double targetReachTolerance, boolean maximumCapacity, int capacity) {
      int index = queuePathSFM_xjal.size();
      PedQueuePathSFM_xjal path = instantiate_queuePathSFM_xjal_xjal(index);
      path.markParametersAreSet();
      path.queuePath = queuePath;
      path.exceededQueuePolicy = exceededQueuePolicy;
      path.targetReachTolerance = targetReachTolerance;
      path.maximumCapacity = maximumCapacity;
      path.capacity = capacity;
      queuePathSFM_xjal.callCreate(path, index);
      path.start();
      return path;
   }

   /**
    * Returns false and does nothing else when the agent is not in the population. Otherwise it
    * detaches the agent from the flowchart, marks it destroyed and removes its USD objects, in
    * that order.
    */
   public boolean remove_queuePathSFM_xjal(PedQueuePathSFM_xjal<T> path) {
      if (!queuePathSFM_xjal._remove(path)) {
         return false;
      } else {
         path.removeFromFlowchart();
         path.setDestroyed();
         path.removeUsdObjects();
         return true;
      }
   }

   public PedQueuePathPM_xjal<T> queuePathPM_xjal(int index) {
      return (PedQueuePathPM_xjal)queuePathPM_xjal.get(index);
   }

   /**
    * Same sequence as the SFM variant: instantiate and add, apply default parameters, create,
    * start.
    */
   public PedQueuePathPM_xjal<T> add_queuePathPM_xjal() {
      int index = queuePathPM_xjal.size();
      PedQueuePathPM_xjal path = instantiate_queuePathPM_xjal_xjal(index);
      queuePathPM_xjal.callSetupParameters(path, index);
      queuePathPM_xjal.callCreate(path, index);
      path.start();
      return path;
   }

   /**
    * Parameters are written directly, as in the SFM overload, without an exceeded-line policy.
    */
   public PedQueuePathPM_xjal<T> add_queuePathPM_xjal(QueuePathPmValue queuePath, double targetReachTolerance, boolean maximumCapacity, int capacity) {
      int index = queuePathPM_xjal.size();
      PedQueuePathPM_xjal path = instantiate_queuePathPM_xjal_xjal(index);
      path.markParametersAreSet();
      path.queuePath = queuePath;
      path.targetReachTolerance = targetReachTolerance;
      path.maximumCapacity = maximumCapacity;
      path.capacity = capacity;
      queuePathPM_xjal.callCreate(path, index);
      path.start();
      return path;
   }

   /**
    * Same teardown order as remove_queuePathSFM_xjal; false means the agent was not in this
    * population.
    */
   public boolean remove_queuePathPM_xjal(PedQueuePathPM_xjal<T> path) {
      if (!queuePathPM_xjal._remove(path)) {
         return false;
      } else {
         path.removeFromFlowchart();
         path.setDestroyed();
         path.removeUsdObjects();
         return true;
      }
   }

   protected RestrictedAreaStart<T> instantiate_enterBlock_xjal() {
      // The entry side of the restricted area: exitBlock and cancelBlock both report it as their
      // start. Its onEnter records the agent in pedEntries before the agent moves on.
      return new RestrictedAreaStart<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public void onEnter(T agent) {
            PedQueue_xjal.this.handleEnterBlock(this, agent);
         }
      };
   }

   private void initEnterBlock(RestrictedAreaStart<T> block, TableInput input) {
      // Starts from the block's own default capacity; initLabels later sets the real value from
      // maximumCapacity and capacity.
      block.capacity = block._capacity_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setEnterBlockSpeed(RestrictedAreaStart<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected RestrictedAreaEnd<T> instantiate_exitBlock_xjal() {
      return new RestrictedAreaEnd<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         // Pairs this end with enterBlock as its start.
         public RestrictedAreaStart restrictedAreaStart() {
            return PedQueue_xjal.this.getEnterBlockStart(this);
         }

         public void onEnter(T agent) {
            // Removes the agent from pedEntries and only then calls onExit, so onExit already sees
            // the agent absent from getPeds.
            PedQueue_xjal.this.handleExit(this, agent);
         }
      };
   }

   private void initExitBlock(RestrictedAreaEnd<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setExitBlockSpeed(RestrictedAreaEnd<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected RestrictedAreaEnd<T> instantiate_cancelBlock_xjal() {
      return new RestrictedAreaEnd<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         // Cancellation closes the same restricted area as normal exit, so both ends name
         // enterBlock.
         public RestrictedAreaStart restrictedAreaStart() {
            return PedQueue_xjal.this.getCancelBlockStart(this);
         }

         public void onEnter(T agent) {
            // Same ordering as normal exit: the pedEntries entry is gone before onCancel runs.
            PedQueue_xjal.this.handleCancel(this, agent);
         }
      };
   }

   private void initCancelBlock(RestrictedAreaEnd<T> block, TableInput input) {
   }

   @MireMexInternalCodegenAPI
   private void setCancelBlockSpeed(RestrictedAreaEnd<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected SelectOutputIn<T> instantiate_selectOutputIn_xjal() {
      // Its choice callback returns one of the three SelectOutputOut blocks, picked from queueType
      // by currentTime.
      return new SelectOutputIn<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public SelectOutputOut choice(T agent) {
            return PedQueue_xjal.this.chooseOutput(this, agent);
         }
      };
   }

   private void initSelectOutputIn(SelectOutputIn<T> block, TableInput input) {
      // Sets the choice to non-probabilistic and marks it volatile.
      block.conditionIsProbabilistic = false;
      block.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void setSelectOutputInSpeed(SelectOutputIn<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected SelectOutputOut<T> instantiate_inQPSFM_xjal() {
      return new SelectOutputOut<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }
      };
   }

   private void initInQPSFM(SelectOutputOut<T> block, TableInput input) {
      // Binding each lane block to selectOutputIn lets its choice result act as an exit: returning
      // inQPSFM sends the agent down the SFM lane.
      block.selectOutputIn = selectOutputIn;
   }

   @MireMexInternalCodegenAPI
   private void setInQPSFMSpeed(SelectOutputOut<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected PedQueuePathSFM_xjal<T> instantiate_queuePathSFM_xjal_xjal(int index) {
      // Anonymous subclass: its spacing and entry/exit callbacks forward to this queue, passing
      // the captured index.
      PedQueuePathSFM_xjal path = new PedQueuePathSFM_xjal<T>(this.getEngine(), this, queuePathSFM_xjal) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public double spaceForOnePed(T agent) {
            return PedQueue_xjal.this.sfmSpaceForPed(this, agent, index);
         }

         public void onEnter(T agent) {
            PedQueue_xjal.this.sfmOnEnter(this, agent, index);
         }

         public void onExit(T agent) {
            PedQueue_xjal.this.sfmOnExit(this, agent, index);
         }

         public void onAtExit(T agent) {
            PedQueue_xjal.this.sfmOnAtExit(this, agent, index);
         }
      };
      // Adding here, before setup and create, is what lets the add_ methods use the old size as
      // the new index.
      queuePathSFM_xjal._add(path);
      return path;
   }

   private void initQueuePathSfm(PedQueuePathSFM_xjal<T> path, int index, TableInput input) {
      // queuePath, maximumCapacity and capacity come from the path agent's own defaults.
      // exceededQueuePolicy and targetReachTolerance are inherited from this queue.
      path.queuePath = path._queuePath_DefaultValue_xjal();
      path.exceededQueuePolicy = exceededQueuePolicy;
      path.targetReachTolerance = targetReachTolerance;
      path.maximumCapacity = path._maximumCapacity_DefaultValue_xjal();
      path.capacity = path._capacity_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void connectQueuePathSfm(PedQueuePathSFM_xjal<T> path, int index, TableInput input) {
      // The path's out goes to exitBlock and ccl to cancelBlock, and inQPSFM's out feeds the path,
      // so SFM agents rejoin the common exit and cancel flow.
      exitBlock.in.connect((Port) path.out);
      cancelBlock.in.connect((Port) path.ccl);
      inQPSFM.out.connect(path.in);
   }

   protected SelectOutputOut<T> instantiate_inQAM_xjal() {
      return new SelectOutputOut<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }
      };
   }

   private void initInQAM(SelectOutputOut<T> block, TableInput input) {
      block.selectOutputIn = selectOutputIn;
   }

   @MireMexInternalCodegenAPI
   private void setInQAMSpeed(SelectOutputOut<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected SelectOutputOut<T> instantiate_inQPPM_xjal() {
      return new SelectOutputOut<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }
      };
   }

   private void initInQPPM(SelectOutputOut<T> block, TableInput input) {
      block.selectOutputIn = selectOutputIn;
   }

   @MireMexInternalCodegenAPI
   private void setInQPPMSpeed(SelectOutputOut<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected PedQueuePathPM_xjal<T> instantiate_queuePathPM_xjal_xjal(int index) {
      // Same pattern as the SFM path, with no onExit callback; a PM queue therefore never calls
      // setupBlock.
      PedQueuePathPM_xjal path = new PedQueuePathPM_xjal<T>(this.getEngine(), this, queuePathPM_xjal) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public double spaceForOnePed(T agent) {
            return PedQueue_xjal.this.pmSpaceForPed(this, agent, index);
         }

         public void onEnter(T agent) {
            PedQueue_xjal.this.pmOnEnter(this, agent, index);
         }

         public void onAtExit(T agent) {
            PedQueue_xjal.this.pmOnAtExit(this, agent, index);
         }
      };
      queuePathPM_xjal._add(path);
      return path;
   }

   private void initQueuePathPm(PedQueuePathPM_xjal<T> path, int index, TableInput input) {
      // Inherits only targetReachTolerance from this queue; the rest are the path agent's
      // defaults.
      path.queuePath = path._queuePath_DefaultValue_xjal();
      path.targetReachTolerance = targetReachTolerance;
      path.maximumCapacity = path._maximumCapacity_DefaultValue_xjal();
      path.capacity = path._capacity_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void connectQueuePathPm(PedQueuePathPM_xjal<T> path, int index, TableInput input) {
      // Wires the PM lane just like the SFM lane: fed by inQPPM, leaving through exitBlock or
      // cancelBlock.
      inQPPM.out.connect(path.in);
      exitBlock.in.connect((Port) path.out);
      cancelBlock.in.connect((Port) path.ccl);
   }

   protected PedGoTo_xjal<T> instantiate_goTo_xjal_xjal() {
      // Walks path-queue agents to the entry target in pedEntries, and on arrival passes them to
      // selectOutputIn.
      return new PedGoTo_xjal<T>(this.getEngine(), this, null) {
         @MireMexInternalCodegenAPI
         public boolean isLoggingToDB(LoggingType type) {
            return false;
         }

         public NodeTarget target(T agent) {
            return PedQueue_xjal.this.getGoToTarget(this, agent);
         }

         public void onEnter(T agent) {
            PedQueue_xjal.this.goToOnEnter(this, agent);
         }
      };
   }

   private void initGoTo(PedGoTo_xjal<T> block, TableInput input) {
      // All three routing options take the block's own defaults.
      block.pathChoice = block._pathChoice_DefaultValue_xjal();
      block.ignoreObstacles = block._ignoreObstacles_DefaultValue_xjal();
      block.disableGroupPaths = block._disableGroupPaths_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setGoToSpeed(PedGoTo_xjal<T> block, TableInput input) {
      block.setSpeed(10.0, MPS);
   }

   protected PedWait<T> instantiate_pedWait_xjal() {
      return new PedWait<T>(this.getEngine(), this, null) {
         // pedWait holds AREA and MANUAL agents at queueArea for the delay from getPedWaitDelay,
         // in seconds.
         public AreaNode<?> locationNode(T agent) {
            return PedQueue_xjal.this.getPedWaitLocation(this, agent);
         }

         public double delayTimeout(T agent) {
            return PedQueue_xjal.this.getPedWaitDelay(this, agent);
         }

         @MireMexInternalCodegenAPI
         public TimeUnits getUnitsForCodeOf_delayTimeout() {
            return TimeUnits.SECOND;
         }

         public void onEnter(T agent) {
            PedQueue_xjal.this.pedWaitOnEnter(this, agent);
         }

         public void onBeginWait(T agent) {
            PedQueue_xjal.this.pedWaitOnBeginWait(this, agent);
         }

         public void onAtExit(T agent) {
            PedQueue_xjal.this.pedWaitOnAtExit(this, agent);
         }
      };
   }

   private void initPedWait(PedWait<T> block, TableInput input) {
      block.locationType = block._locationType_DefaultValue_xjal();
      // Free attractor choice, with every other setting left at the block's default.
      block.attractorChoice = PedWait.ATTRACTOR_CHOICE_FREE;
      block.delayType = block._delayType_DefaultValue_xjal();
      block.waitForGroup = block._waitForGroup_DefaultValue_xjal();
      block.delayStartsWhen = block._delayStartsWhen_DefaultValue_xjal();
      block.maximumCapacity = block._maximumCapacity_DefaultValue_xjal();
      block.capacity = block._capacity_DefaultValue_xjal();
      block.targetReachTolerance = block._targetReachTolerance_DefaultValue_xjal();
   }

   @MireMexInternalCodegenAPI
   private void finishPedWait(PedWait<T> block, TableInput input) {
   }

   protected SelectOutput<Agent> instantiate_selectOutput_xjal() {
      return new SelectOutput<Agent>(this.getEngine(), this, null) {
         // A true condition sends the agent out of outT to goTo_xjal; false sends it out of outF
         // straight to selectOutputIn.
         public boolean condition(Agent agent) {
            return PedQueue_xjal.this.isPathQueue(this, agent);
         }
      };
   }

   private void initSelectOutput(SelectOutput<Agent> block, TableInput input) {
      block.conditionIsProbabilistic = false;
      block.choiceIsVolatile = true;
   }

   @MireMexInternalCodegenAPI
   private void finishSelectOutput(SelectOutput<Agent> block, TableInput input) {
   }

   private void handleEnterBlock(RestrictedAreaStart<T> block, T agent) {
      // A second entry for the same agent replaces the first: the target is rebuilt and lastTime
      // resets to 0, while the map keeps the original position in iteration order.
      this.registerPed(agent);
   }

   private RestrictedAreaStart getEnterBlockStart(RestrictedAreaEnd<T> block) {
      return enterBlock;
   }

   private void handleExit(RestrictedAreaEnd<T> block, T agent) {
      this.unregisterPed(agent);
      this.onExit(agent);
   }

   private RestrictedAreaStart getCancelBlockStart(RestrictedAreaEnd<T> block) {
      return enterBlock;
   }

   private void handleCancel(RestrictedAreaEnd<T> block, T agent) {
      this.unregisterPed(agent);
      this.onCancel(agent);
   }

   /**
    * currentTime is the queueType-to-lane mapping, despite its name.
    */
   private SelectOutputOut chooseOutput(SelectOutputIn<T> block, T agent) {
      return this.currentTime();
   }

   private double sfmSpaceForPed(PedQueuePathSFM_xjal<T> path, T agent, int index) {
      return this.spaceForOnePed(agent);
   }

   private void sfmOnEnter(PedQueuePathSFM_xjal<T> path, T agent, int index) {
      // Marks the agent as waiting, fires onQueueUp, then retargets walkers because joining the
      // path moved its tail.
      GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
      this.onQueueUp(agent);
      this.setupBlock();
   }

   private void sfmOnExit(PedQueuePathSFM_xjal<T> path, T agent, int index) {
      // Leaving the path also moves the tail, so walkers are retargeted again.
      this.setupBlock();
   }

   private void sfmOnAtExit(PedQueuePathSFM_xjal<T> path, T agent, int index) {
      this.onAtExit(agent);
   }

   private double pmSpaceForPed(PedQueuePathPM_xjal<T> path, T agent, int index) {
      return this.spaceForOnePed(agent);
   }

   private void pmOnEnter(PedQueuePathPM_xjal<T> path, T agent, int index) {
      // Marks the agent as waiting and fires onQueueUp.
      GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
      this.onQueueUp(agent);
   }

   private void pmOnAtExit(PedQueuePathPM_xjal<T> path, T agent, int index) {
      this.onAtExit(agent);
   }

   private NodeTarget getGoToTarget(PedGoTo_xjal<T> block, T agent) {
      // Throws NullPointerException for an agent with no pedEntries entry. For AREA the stored
      // target is null, since createTarget returns null.
      return pedEntries.get(agent).target;
   }

   private void goToOnEnter(PedGoTo_xjal<T> block, T agent) {
      // Marks the agent as moving while it walks to the queue, then fires onEnter.
      GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
      this.onEnter(agent);
   }

   private AreaNode<?> getPedWaitLocation(PedWait<T> block, T agent) {
      return queueArea;
   }

   private double getPedWaitDelay(PedWait<T> block, T agent) {
      // A zero delay, read in seconds as the block's unit override states.
      return 0.0;
   }

   private void pedWaitOnEnter(PedWait<T> block, T agent) {
      this.onEnter(agent);
   }

   private void pedWaitOnBeginWait(PedWait<T> block, T agent) {
      this.onQueueUp(agent);
   }

   private void pedWaitOnAtExit(PedWait<T> block, T agent) {
      this.onAtExit(agent);
   }

   private boolean isPathQueue(SelectOutput<Agent> block, Agent agent) {
      // PATH_PM and PATH_SFM give true; AREA, MANUAL and null give false.
      return queueType == PedConstants.QueueType.PATH_PM || queueType == PedConstants.QueueType.PATH_SFM;
   }

   SelectOutputOut currentTime() {
      // A null queueType makes the switch throw NullPointerException, and a type not listed throws
      // RuntimeException.
      switch(queueType) {
      case PATH_PM:
         return inQPPM;
      case PATH_SFM:
         return inQPSFM;
      case MANUAL:
      case AREA:
         return inQAM;
      default:
         throw new RuntimeException();
      }
   }

   void initLabels() {
      // Creates the one path agent the chosen type needs, resolving the markup through the
      // settings locator; AREA and MANUAL need none.
      switch(queueType) {
      case PATH_PM:
         this.add_queuePathPM_xjal(getSettings().getLocator().getQueuePath(queuePathPM), targetReachTolerance, maximumCapacity, capacity);
         break;
      case PATH_SFM:
         this.add_queuePathSFM_xjal(getSettings().getLocator().getQueuePath(queuePathSFM), exceededQueuePolicy, targetReachTolerance, maximumCapacity, capacity);
         break;
      case AREA:
      case MANUAL:
      }

      // Applies the capacity rule also enforced by the two capacity hooks.
      enterBlock.set_capacity(maximumCapacity? Integer.MAX_VALUE: capacity);
   }

   void registerPed(T agent) {
      NodeTarget target = this.createTarget(agent);
      QueueEntry entry = this.new QueueEntry(target);
      pedEntries.put(agent, entry);
   }

   void unregisterPed(T agent) {
      pedEntries.remove(agent);
   }

   private NodeTarget createTarget(T agent) {
      // Each path case reads the first path agent, so that agent must exist before any agent
      // enters.
      switch(queueType) {
      case PATH_PM: {
         // Example: with the default tolerance 0.25 the PM target is the path start with a 0.5
         // radius.
         Point tailPoint = ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).getStartPoint();
         SerpentineNode node = ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).queuePath.getSerpentineNode();
         return new NodeTarget(node, tailPoint, targetReachTolerance + 0.25);
      }
      case PATH_SFM: {
         // The node is a LevelNode at the current tail on the path's level; setupBlock later moves
         // it as the tail shifts.
         PedLevel_xjal level = ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).queuePath.getLevel();
         Point tailPoint = ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).getTailPoint();
         LevelNode node = new LevelNode(level, tailPoint);
         return new NodeTarget(node, tailPoint, targetReachTolerance + 0.25);
      }
      case MANUAL: {
         // Builds a node at (queueX, queueY) on the agent's own level and aims at a random point
         // in it, with the unwidened tolerance.
         PedExtension extension = GroupRegistry.getExtension(agent);
         double x = this.queueX(agent);
         double y = this.queueY(agent);
         LevelNode node = new LevelNode(extension.getPedLevel(), new Point(x, y));
         return new NodeTarget(node, node.getRandomPoint(getSettings()), targetReachTolerance);
      }
      case AREA:
         // An AREA entry stores a null target.
         return null;
      default:
         throw new RuntimeException();
      }
   }

   // Moves the walking targets to the current queue tail; distant pedestrians are updated at most once per interval
   private void setupBlock() {
      // Assumes an SFM path agent at index 0, which holds because only SFM callbacks call this.
      Point tailPoint = ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).getTailPoint();
      // One scratch Point is reused for every agent's position.
      Point location = new Point();
      Iterator<Map.Entry<T, QueueEntry>> iterator = pedEntries.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<T, QueueEntry> entry = iterator.next();
         T ped = entry.getKey();
         QueueEntry queueEntry = entry.getValue();
         // Squared 2D distance from the agent to its target node, so height is ignored.
         double distanceSq = ped.getXYZ(location).distanceSq2D(queueEntry.target.getNode().getPoint());
         // Converted to METER length units so it can be compared with queueRetargetDistance.
         double distance = ped.getSpace().toLengthUnits(Math.sqrt(distanceSq), METER);
         double now = this.time(TimeUnits.SECOND);
         // Example: with queueRetargetDistance 10 and queueRetargetInterval 2, an agent 15 m away
         // retargeted at t=5 s is skipped at t=6 and retargeted at t=7. An agent within 10 m is
         // retargeted on every call.
         if (distance > getSettings().queueRetargetDistance && now - queueEntry.lastTime < getSettings().queueRetargetInterval) {
            continue;
         }

         // The time is stamped before the move so the interval check counts from this retarget.
         queueEntry.lastTime = now;
         // Both the node point and the target point are set to the tail before retargeting.
         queueEntry.target.getNode().getPoint().setLocation(tailPoint);
         queueEntry.target.getPoint().setLocation(tailPoint);
         goTo_xjal.retarget(ped, queueEntry.target);
      }

   }

   public boolean updateCoordinates(Agent agent, boolean flag) {
      // Only PATH_PM queues delegate to the first PM path agent; every other type reports true.
      return queueType == QUEUE_PATH_PM ? ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).updateCoordinates(agent, flag) : true;
   }

   boolean onLevelsCreated() {
      // Returns enterBlock's blocked state.
      return enterBlock.isBlocked();
   }

   Point onPresentationCreated() {
      // Gives the queue's head: the SFM head point or the PM end point. AREA gives the area route
      // center; MANUAL gives null.
      switch(queueType) {
      case AREA:
         return getSettings().getAreaNodeController(queueArea).getRoute().getCenter();
      case PATH_SFM:
         return ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).getHeadPoint();
      case PATH_PM:
         return ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).getEndPoint();
      default:
         return null;
      }
   }

   Point onCreated() {
      // Gives the queue's tail: the SFM tail point or the PM start point. AREA gives the area
      // route center; MANUAL gives null.
      switch(queueType) {
      case AREA:
         return getSettings().getAreaNodeController(queueArea).getRoute().getCenter();
      case PATH_SFM:
         return ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).getTailPoint();
      case PATH_PM:
         return ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).getStartPoint();
      default:
         return null;
      }
   }

   public void cancel(T agent) {
      // Cancels the agent's walk first, then cancels it in the lane for the current type.
      goTo_xjal.cancel(agent);
      switch(queueType) {
      case AREA:
      case MANUAL:
         pedWait.cancel(agent);
         break;
      case PATH_PM:
         ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).cancel(agent);
         break;
      case PATH_SFM:
         ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).cancel(agent);
      }

   }

   public void cancelAll() {
      // Same order as cancel, applied to all agents: walking first, then the current lane.
      goTo_xjal.cancelAll();
      switch(queueType) {
      case AREA:
      case MANUAL:
         pedWait.cancelAll();
         break;
      case PATH_PM:
         ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).cancelAll();
         break;
      case PATH_SFM:
         ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).cancelAll();
      }

   }

   public Set<T> getPedsInsideQueue() {
      // AREA returns a new HashSet of pedWait's waiting agents, MANUAL returns pedWait.getPeds()
      // as given, and the path types ask their first path agent.
      switch(queueType) {
      case AREA:
         return new HashSet(pedWait.getWaitingPeds());
      case MANUAL:
         return pedWait.getPeds();
      case PATH_PM:
         return ((PedQueuePathPM_xjal)queuePathPM_xjal.get(0)).getPedsInsideQueue();
      case PATH_SFM:
         return ((PedQueuePathSFM_xjal)queuePathSFM_xjal.get(0)).getPeds();
      default:
         throw new RuntimeException();
      }
   }

   public Set<T> getPeds() {
      // Covers every agent between enterBlock and exitBlock/cancelBlock, walkers included, in
      // arrival order; compare getPedsInsideQueue.
      return pedsView;
   }

   public boolean contains(Agent agent) {
      return pedsView.contains(agent);
   }

   public void readCustomData(ObjectInputStream stream) {
      // After deserialization the view is rebuilt over the restored map, since pedsView is not
      // serialized.
      pedsView = Collections.unmodifiableSet(pedEntries.keySet());
   }

   private double refreshOwner() {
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
   private void resetPlainVariables() {
      // Needs the three labels that getTopBlock created during createBlocks.
      level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel, VariablesLabel});
   }

   public Level[] getLevels() {
      return levels;
   }

   @MireMexInternalCodegenAPI
   private void getTopBlock() {
      // Three gray left-aligned header texts at y 60, with x at 70, 670 and 370.
      ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT );
      FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT );
      VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT );
   }

   @MireMexInternalCodegenAPI
   private void initBeforeCreate() {
   }

   @MireMexInternalCodegenAPI
   private void finishCreate() {
   }

   private void createLevels() {
      level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
      // level1 is added after the superclass levels, so getLevels lists them first.
      levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
      this.getTopBlock();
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
      if (port == in ) {
         return "in";
      } else if (port == out ) {
         return "out";
      } else if (port == ccl ) {
         return "ccl";
      } else {
         return super.getNameOf(port);
      }
   }

   /**
    * This constructor builds all embedded blocks and levels at once. The no-argument and parameter
    * constructors do not; instantiateBaseStructure_xjal builds them later.
    */
   public PedQueue_xjal(Engine engine, Agent owner, AgentList<? extends PedQueue_xjal> population) {
      super(engine, owner, population);
      this.createBlocks();
   }

   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      // The owner may now be different, so the level and settings references are looked up again.
      this.resolveOwnerReferences();
   }

   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      this.createBlocks();
   }

   @MireMexInternalCodegenAPI
   private void createBlocks() {
      // Only instantiation happens here. doCreate sets parameters, creates each block and wires
      // the ports later.
      enterBlock = this.instantiate_enterBlock_xjal();
      exitBlock = this.instantiate_exitBlock_xjal();
      cancelBlock = this.instantiate_cancelBlock_xjal();
      selectOutputIn = this.instantiate_selectOutputIn_xjal();
      inQPSFM = this.instantiate_inQPSFM_xjal();
      inQAM = this.instantiate_inQAM_xjal();
      inQPPM = this.instantiate_inQPPM_xjal();
      goTo_xjal = this.instantiate_goTo_xjal_xjal();
      pedWait = this.instantiate_pedWait_xjal();
      selectOutput = this.instantiate_selectOutput_xjal();
      this.createLevels();
      this.resolveOwnerReferences();
   }

   @MireMexInternalCodegenAPI
   private void resolveOwnerReferences() {
      // Both return null unless the owner is a PedService_queue_xjal that supplies them.
      pedLevel_xjal = this.get_PedLevel_xjal();
      pedSettings = this.get_PedSettings();
   }

   public PedQueue_xjal() {
   }

   public PedQueue_xjal(PedConstants.QueueType queueType, QueuePath queuePathSFM, QueueSerpentine queuePathPM, QueueArea<?> queueArea, boolean maximumCapacity, int capacity, PedConstants.ExceededQueueLinePolicy exceededQueuePolicy, double targetReachTolerance) {
      // Writes fields without setters, so no hooks fire and no blocks are touched;
      // markParametersAreSet keeps later default setup from overwriting them.
      this.markParametersAreSet();
      this.queueType = queueType;
      this.queuePathSFM = queuePathSFM;
      this.queuePathPM = queuePathPM;
      this.queueArea = queueArea;
      this.maximumCapacity = maximumCapacity;
      this.capacity = capacity;
      this.exceededQueuePolicy = exceededQueuePolicy;
      this.targetReachTolerance = targetReachTolerance;
   }

   @MireMexInternalCodegenAPI
   private void restoreQueuePaths() {
      // Both populations have an initial size of zero
      int sfmInitialCount = 0;

      // The loop starts at the current size, so existing path agents are kept and only missing
      // ones up to the initial count would be added.
      for(int index = queuePathSFM_xjal.size(); index < sfmInitialCount; ++index) {
         this.instantiate_queuePathSFM_xjal_xjal(index);
      }

      int pmInitialCount = 0;

      for(int index = queuePathPM_xjal.size(); index < pmInitialCount; ++index) {
         this.instantiate_queuePathPM_xjal_xjal(index);
      }

   }

   @MireMexInternalCodegenAPI
   public void doCreate() {
      // Order matters: blocks are created here, then initialized, sped up and created as embedded,
      // and only then are their ports wired. Path agents are set up and created after that, and
      // initial conditions come last.
      super.doCreate();
      this.restoreQueuePaths();
      this.initPeds();
      // Asks the root for its UsdCollections map, creating an empty LinkedHashMap on the first
      // request.
      Map usdCollections = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
         return new LinkedHashMap();
      });
      this.initBeforeCreate();
      this.resetPlainVariables();
      level1.initialize();
      presentation.initialize_xjal(false, false, new Object[]{level1});
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      this.restoreQueuePaths();
      icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedQueue_xjal.icon", "modelElementDescriptors"), true, true, new Object[0]);
      icon.setIconOffsets(380.0, -450.0);
      this.initEnterBlock(enterBlock, (TableInput)null);
      this.setEnterBlockSpeed(enterBlock, (TableInput)null);
      enterBlock.createAsEmbedded();
      this.initExitBlock(exitBlock, (TableInput)null);
      this.setExitBlockSpeed(exitBlock, (TableInput)null);
      exitBlock.createAsEmbedded();
      this.initCancelBlock(cancelBlock, (TableInput)null);
      this.setCancelBlockSpeed(cancelBlock, (TableInput)null);
      cancelBlock.createAsEmbedded();
      this.initSelectOutputIn(selectOutputIn, (TableInput)null);
      this.setSelectOutputInSpeed(selectOutputIn, (TableInput)null);
      selectOutputIn.createAsEmbedded();
      this.initInQPSFM(inQPSFM, (TableInput)null);
      this.setInQPSFMSpeed(inQPSFM, (TableInput)null);
      inQPSFM.createAsEmbedded();
      this.initInQAM(inQAM, (TableInput)null);
      this.setInQAMSpeed(inQAM, (TableInput)null);
      inQAM.createAsEmbedded();
      this.initInQPPM(inQPPM, (TableInput)null);
      this.setInQPPMSpeed(inQPPM, (TableInput)null);
      inQPPM.createAsEmbedded();
      this.initGoTo(goTo_xjal, (TableInput)null);
      this.setGoToSpeed(goTo_xjal, (TableInput)null);
      goTo_xjal.createAsEmbedded();
      this.initPedWait(pedWait, (TableInput)null);
      this.finishPedWait(pedWait, (TableInput)null);
      pedWait.createAsEmbedded();
      this.initSelectOutput(selectOutput, (TableInput)null);
      this.finishSelectOutput(selectOutput, (TableInput)null);
      selectOutput.createAsEmbedded();
      // Maps the outer ports onto the inner blocks, so traffic on in, out and ccl goes through
      // enterBlock, exitBlock and cancelBlock.
      in.map((Port) enterBlock.in);
      out.map((Port) exitBlock.out);
      ccl.map((Port) cancelBlock.out);
      // Cancellations from pedWait and goTo_xjal both go to cancelBlock, which unregisters the
      // agent and fires onCancel.
      pedWait.ccl.connect((Port) cancelBlock.in);
      goTo_xjal.ccl.connect((Port) cancelBlock.in);
      inQAM.out.connect((Port) pedWait.in);
      pedWait.out.connect((Port) exitBlock.in);
      goTo_xjal.out.connect((Port) selectOutputIn.in);
      // The main route: enterBlock, then selectOutput, which sends path types through goTo_xjal to
      // selectOutputIn and other types straight to selectOutputIn. selectOutputIn then picks a
      // lane.
      enterBlock.out.connect((Port) selectOutput.in);
      selectOutput.outT.connect(goTo_xjal.in);
      selectOutput.outF.connect((Port) selectOutputIn.in);
      int index = 0;

      int size;
      // Path agents already in the populations get the queue's defaults, are wired to
      // inQPSFM/inQPPM, exitBlock and cancelBlock, and are then created.
      for(size = queuePathSFM_xjal.size(); index < size; ++index) {
         PedQueuePathSFM_xjal sfmPath = (PedQueuePathSFM_xjal)queuePathSFM_xjal.get(index);
         this.initQueuePathSfm(sfmPath, index, (TableInput)null);
         this.connectQueuePathSfm(sfmPath, index, (TableInput)null);
         sfmPath.createAsEmbedded();
      }

      index = 0;

      for(size = queuePathPM_xjal.size(); index < size; ++index) {
         PedQueuePathPM_xjal pmPath = (PedQueuePathPM_xjal)queuePathPM_xjal.get(index);
         this.initQueuePathPm(pmPath, index, (TableInput)null);
         this.connectQueuePathPm(pmPath, index, (TableInput)null);
         pmPath.createAsEmbedded();
      }

      this.setupInitialConditions_xjal(PedQueue_xjal.class);
      this.finishCreate();
   }

   @MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
      // Path agents start before the fixed blocks.
      Iterator iterator = queuePathSFM_xjal.iterator();

      Agent agent;
      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.startAsEmbedded();
      }

      iterator = queuePathPM_xjal.iterator();

      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.startAsEmbedded();
      }

      enterBlock.startAsEmbedded();
      exitBlock.startAsEmbedded();
      cancelBlock.startAsEmbedded();
      selectOutputIn.startAsEmbedded();
      inQPSFM.startAsEmbedded();
      inQAM.startAsEmbedded();
      inQPPM.startAsEmbedded();
      goTo_xjal.startAsEmbedded();
      pedWait.startAsEmbedded();
      selectOutput.startAsEmbedded();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      super.setupPlainVariables_xjal();
      // Rebuilds the read-only view over pedEntries.
      this.initPeds();
   }

   @MireMexInternalCodegenAPI
   private void initPeds() {
      pedsView = Collections.unmodifiableSet(pedEntries.keySet());
   }

   public PedService_queue_xjal get_PedService_queue_xjal() {
      Agent owner = this.getOwner();
      // Every owner lookup goes through this, so any owner that is not a PedService_queue_xjal
      // makes them all return null.
      return owner instanceof PedService_queue_xjal ? (PedService_queue_xjal)owner : null;
   }

   public PedServices_xjal get_PedServices_xjal() {
      PedService_queue_xjal serviceQueue = this.get_PedService_queue_xjal();
      if (serviceQueue != null) {
         PedServices_xjal services = serviceQueue.get_PedServices_xjal();
         if (services != null) {
            return services;
         }
      }

      return null;
   }

   public PedLevel_xjal get_PedLevel_xjal() {
      PedService_queue_xjal serviceQueue = this.get_PedService_queue_xjal();
      if (serviceQueue != null) {
         PedLevel_xjal level = serviceQueue.get_PedLevel_xjal();
         if (level != null) {
            return level;
         }
      }

      return null;
   }

   public PedSettings get_PedSettings() {
      PedService_queue_xjal serviceQueue = this.get_PedService_queue_xjal();
      if (serviceQueue != null) {
         PedSettings settings = serviceQueue.get_PedSettings();
         if (settings != null) {
            return settings;
         }
      }

      return null;
   }

   public List<Object> getEmbeddedObjects() {
      // A null superclass list is replaced by a new one. This class adds ten blocks and the two
      // path populations.
      List embeddedObjects = super.getEmbeddedObjects();
      if (embeddedObjects == null) {
         embeddedObjects = new LinkedList();
      }

      embeddedObjects.add(enterBlock);
      embeddedObjects.add(exitBlock);
      embeddedObjects.add(cancelBlock);
      embeddedObjects.add(selectOutputIn);
      embeddedObjects.add(inQPSFM);
      embeddedObjects.add(queuePathSFM_xjal);
      embeddedObjects.add(inQAM);
      embeddedObjects.add(inQPPM);
      embeddedObjects.add(queuePathPM_xjal);
      embeddedObjects.add(goTo_xjal);
      embeddedObjects.add(pedWait);
      embeddedObjects.add(selectOutput);
      return embeddedObjects;
   }

   public AgentList<? extends PedQueue_xjal> getPopulation() {
      return (AgentList)super.getPopulation();
   }

   public List<? extends PedQueue_xjal> agentsInRange(double distance) {
      return (List)super.agentsInRange(distance);
   }

   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(LoggingType type) {
      return false; 
   }

   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // Tears down the ports, then the blocks and each path agent in embedded-object order, and
      // the superclass last.
      in.onDestroy();
      out.onDestroy();
      ccl.onDestroy();
      enterBlock.onDestroy();
      exitBlock.onDestroy();
      cancelBlock.onDestroy();
      selectOutputIn.onDestroy();
      inQPSFM.onDestroy();
      Iterator iterator = queuePathSFM_xjal.iterator();

      Agent agent;
      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.onDestroy();
      }

      inQAM.onDestroy();
      inQPPM.onDestroy();
      iterator = queuePathPM_xjal.iterator();

      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.onDestroy();
      }

      goTo_xjal.onDestroy();
      pedWait.onDestroy();
      selectOutput.onDestroy();
      super.onDestroy();
   }

   @MireMexInternalCodegenAPI
   public void doFinish() {
      // The superclass finishes first here, and then each block and path agent in embedded-object
      // order.
      super.doFinish();
      enterBlock.doFinish();
      exitBlock.doFinish();
      cancelBlock.doFinish();
      selectOutputIn.doFinish();
      inQPSFM.doFinish();
      Iterator iterator = queuePathSFM_xjal.iterator();

      Agent agent;
      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.doFinish();
      }

      inQAM.doFinish();
      inQPPM.doFinish();
      iterator = queuePathPM_xjal.iterator();

      while(iterator.hasNext()) {
         agent = (Agent)iterator.next();
         agent.doFinish();
      }

      goTo_xjal.doFinish();
      pedWait.doFinish();
      selectOutput.doFinish();
   }

   static {
      cachedParameterNames = null;
      // Public aliases for the enum constants.
      QUEUE_PATH_SFM = PedConstants.QueueType.PATH_SFM;
      QUEUE_AREA = PedConstants.QueueType.AREA;
      QUEUE_MANUAL = PedConstants.QueueType.MANUAL;
      EXTEND_QUEUE_TO_THE_FREE_SPACE = PedConstants.ExceededQueueLinePolicy.EXTEND_QUEUE_TO_THE_FREE_SPACE;
      CROWD_ROUND_AT_THE_QUEUE_END = PedConstants.ExceededQueueLinePolicy.CROWD_ROUND_AT_THE_QUEUE_END;
      QUEUE_PATH_PM = PedConstants.QueueType.PATH_PM;
      elementDescriptors = createElementDescriptors(PedQueue_xjal.class);
      // Font style 1 is bold; the three label fonts share one instance.
      _ParametersLabel_Font = new Font("SansSerif", 1, 16);
      _FunctionsLabel_Font = _ParametersLabel_Font;
      _VariablesLabel_Font = _ParametersLabel_Font;
   }

   /**
    * Population of PM path agents: creation goes through this queue's factory, setup through
    * initQueuePathPm, and callCreate wires ports before calling create. Presentation is off.
    */
   public class _queuePathPM_xjal_Population extends AgentArrayList<PedQueuePathPM_xjal<T>> {
      _queuePathPM_xjal_Population(Agent owner) {
         super(owner);
      }

      @MireMexInternalCodegenAPI
      public PedQueuePathPM_xjal<T> instantiateAgent(int index) {
         return PedQueue_xjal.this.instantiate_queuePathPM_xjal_xjal(index);
      }

      @MireMexInternalCodegenAPI
      public void callSetupParameters(PedQueuePathPM_xjal<T> path, int index, TableInput input) {
         PedQueue_xjal.this.initQueuePathPm(path, index, input);
      }

      @MireMexInternalCodegenAPI
      public void callCreate(PedQueuePathPM_xjal<T> path, int index, TableInput input) {
         // Ports are wired before create so the new path agent starts already connected.
         PedQueue_xjal.this.connectQueuePathPm(path, index, input);
         path.create();
      }

      @MireMexInternalCodegenAPI
      public boolean isPresentationEnabled() {
         return false;
      }
   }

   /**
    * Population of SFM path agents, working like the PM one but through initQueuePathSfm and
    * connectQueuePathSfm.
    */
   public class _queuePathSFM_xjal_Population extends AgentArrayList<PedQueuePathSFM_xjal<T>> {
      _queuePathSFM_xjal_Population(Agent owner) {
         super(owner);
      }

      @MireMexInternalCodegenAPI
      public PedQueuePathSFM_xjal<T> instantiateAgent(int index) {
         return PedQueue_xjal.this.instantiate_queuePathSFM_xjal_xjal(index);
      }

      @MireMexInternalCodegenAPI
      public void callSetupParameters(PedQueuePathSFM_xjal<T> path, int index, TableInput input) {
         PedQueue_xjal.this.initQueuePathSfm(path, index, input);
      }

      @MireMexInternalCodegenAPI
      public void callCreate(PedQueuePathSFM_xjal<T> path, int index, TableInput input) {
         PedQueue_xjal.this.connectQueuePathSfm(path, index, input);
         path.create();
      }

      @MireMexInternalCodegenAPI
      public boolean isPresentationEnabled() {
         return false;
      }
   }

   /**
    * Per-agent record in pedEntries, created by registerPed.
    */
   class QueueEntry implements Serializable {
      private static final long serialVersionUID = 1L;
      /**
       * Set once at entry; for path queues setupBlock moves its points in place.
       */
      final NodeTarget<LevelNode> target;
      /**
       * Model time in seconds of the last retarget. At 0, a distant agent is first retargeted once
       * the interval has passed since time 0.
       */
      double lastTime = 0.0;

      QueueEntry(NodeTarget<LevelNode> target) {
         this.target = target;
      }
   }

   /**
    * Callback contract that receives an agent and the point it reached.
    */
   interface PointCallback {
      void onPointReached(Agent agent, Point point);
   }
}
