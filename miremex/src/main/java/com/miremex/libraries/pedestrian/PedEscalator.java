/*
 * Pedestrian flowchart block that hands each arriving agent to a shared escalator runtime and
 * tracks which agents are currently inside. An agent enters through port in, which is mapped to
 * enterBlock; enterBlock registers it with escalatorsRuntime, adds it to the peds set and forwards
 * it to the runtime's input. The runtime's exit and cancel blocks feed, through two
 * SelectOutputOut bridges, into exitBlock and cancelBlock. Those blocks unregister the agent, drop
 * it from the set and leave through out or ccl. The runtime lookup and wiring happen in
 * loadSettings, so escalators must be set before agents arrive. doCreate then doStart bring up the
 * embedded blocks, and the icon shows live counters.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic over the agent type it carries. It implements EntityLocationUpdater so callers can push
 * coordinate updates through updateCoordinates, and it is Iterable over the agents currently
 * inside.
 */
public class PedEscalator<T extends Agent> extends PedBlock_xjal
   implements EntityLocationUpdater, Iterable<T>
{

   /**
    * Escalator group this block serves. It must be non-null when loadSettings runs, and the change
    * handler forbids replacing it once it holds a value.
    */
   public EscalatorGroup escalators;

   /**
    * The default is null, so a block whose escalators parameter is never set is reported by
    * loadSettings instead of silently running.
    */
   @MireMexInternalCodegenAPI
   public EscalatorGroup _escalators_DefaultValue_xjal()
   {
      final PedEscalator owner = this;
      return null;
   }

   /**
    * An identical reference returns early with no side effects. Otherwise the field is assigned
    * before the handler runs, because the handler and loadSettings read the new value from the
    * field; the previous value is passed only so it can be checked.
    */
   public void set_escalators(EscalatorGroup value)
   {
      if(value == escalators)
      {
         return;
      }
      EscalatorGroup old = escalators;
      escalators = value;
      onChange_escalators_xjal(old);
      onChange();
   }

   protected void onChange_escalators()
   {
      onChange_escalators_xjal(escalators);
   }

   /**
    * Rejects a null new value and any change away from an existing value. In practice only the
    * first assignment passes: with escalators null, set_escalators(g) sees old == null and reaches
    * loadSettings. A later set_escalators(g2) sees old == g and reports
    * PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.
    */
   @MireMexInternalCodegenAPI
   protected void onChange_escalators_xjal(EscalatorGroup oldValue)
   {
      if(escalators == null)
      {
         error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("escalators"));
      }
      if(oldValue != null)
      {
         error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("escalators"));
      }
      loadSettings();
   }

   /**
    * Per-agent direction hook, read through movementDirectionOf. By default every agent gets
    * MOVEMENT_DIRECTION_UP.
    */
   public EscalatorMovementDirection direction(T ped)
   {
      final PedEscalator owner = this;
      return MOVEMENT_DIRECTION_UP;
   }

   /**
    * Chosen from CHOICE_CLOSEST or CHOICE_CUSTOM. toString calls getName on it, so a null value
    * makes toString throw NullPointerException.
    */
   public PedConstants.EscalatorChoicePolicy escalatorChoicePolicy;

   @MireMexInternalCodegenAPI
   public PedConstants.EscalatorChoicePolicy _escalatorChoicePolicy_DefaultValue_xjal()
   {
      final PedEscalator owner = this;
      return CHOICE_CLOSEST;
   }

   public void set_escalatorChoicePolicy(PedConstants.EscalatorChoicePolicy value)
   {
      if(value == escalatorChoicePolicy)
      {
         return;
      }
      PedConstants.EscalatorChoicePolicy old = escalatorChoicePolicy;
      escalatorChoicePolicy = value;
      onChange_escalatorChoicePolicy_xjal(old);
      onChange();
   }

   protected void onChange_escalatorChoicePolicy()
   {
      onChange_escalatorChoicePolicy_xjal(escalatorChoicePolicy);
   }

   /**
    * Empty, so changing the policy through its setter only triggers the generic onChange.
    */
   @MireMexInternalCodegenAPI
   protected void onChange_escalatorChoicePolicy_xjal(PedConstants.EscalatorChoicePolicy oldValue)
   {
   }

   /**
    * Per-agent escalator choice hook, read through choiceEscalatorOf. The default returns null.
    */
   public Escalator choiceEscalator(T ped)
   {
      final PedEscalator owner = this;
      return null;
   }

   /**
    * User hook called by enterAgent after the agent has been added, so getPeds already contains it
    * here.
    */
   public void onEnter(T agent)
   {
      final PedEscalator owner = this;
   }

   /**
    * User hook called by exitAgent after the agent has been removed from the set.
    */
   public void onExit(T agent)
   {
      final PedEscalator owner = this;
   }

   /**
    * User hook called by exitCancelAgent after the agent has been removed from the set.
    */
   public void onCancel(T agent)
   {
      final PedEscalator owner = this;
   }

   @Override
   public void setParametersToDefaultValues()
   {
      super.setParametersToDefaultValues();
      escalators = _escalators_DefaultValue_xjal();
      escalatorChoicePolicy = _escalatorChoicePolicy_DefaultValue_xjal();
   }

   @Override
   public boolean setParameter(String parameterName, Object value, boolean andUpdate)
   {
      switch(parameterName)
      {
         case "escalators":
            if(andUpdate)
            {
               set_escalators((EscalatorGroup)(value));
            }
            else
            {
               escalators = (EscalatorGroup)(value);
            }
            return true;
         case "escalatorChoicePolicy":
            if(andUpdate)
            {
               set_escalatorChoicePolicy((PedConstants.EscalatorChoicePolicy)(value));
            }
            else
            {
               escalatorChoicePolicy = (PedConstants.EscalatorChoicePolicy)(value);
            }
            return true;
      }
      return super.setParameter(parameterName, value, andUpdate);
   }

   @Override
   public <T> T getParameter(String parameterName)
   {
      switch(parameterName)
      {
         case "escalators":
            return (T) escalators;
         case "escalatorChoicePolicy":
            return (T) escalatorChoicePolicy;
      }
      return super.getParameter(parameterName);
   }

   /**
    * Shared by all instances. It is built lazily on the first getParameterNames call and reused
    * afterwards.
    */
   @MireMexInternalCodegenAPI
   private static String[] parameterNamesCache;

   @Override
   public String[] getParameterNames()
   {
      // Builds the list as the superclass names followed by "escalators" and
      // "escalatorChoicePolicy". Two superclass names give a four-element array in that order.
      String[] p = parameterNamesCache;
      if(p == null)
      {
         ArrayList<String> l = new ArrayList<>(Arrays.asList(super.getParameterNames()));
         l.add("escalators");
         l.add("escalatorChoicePolicy");
         p = l.toArray(new String[l.size()]);
         parameterNamesCache = p;
      }
      return p;
   }

   @MireMexInternalCodegenAPI
   @Override
   public Map<String, IElementDescriptor> getElementDesciptors()
   {
      // Descriptors computed once per class load by createElementDescriptors.
      return elementDescriptors15;
   }

   @Override
   public String getNameOf(Agent agent)
   {
      if(agent == enterBlock)
      {
         return "enterBlock";
      }
      if(agent == exitBlock)
      {
         return "exitBlock";
      }
      if(agent == cancelBlock)
      {
         return "cancelBlock";
      }
      return super.getNameOf(agent);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(Agent agent)
   {
      return super.getAnimationSettingsOf(agent);
   }

   @Override
   public String getNameOf(AgentList<?> population)
   {
      return super.getNameOf(population);
   }

   @Override
   public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population)
   {
      return super.getAnimationSettingsOf(population);
   }

   /**
    * Bridges from the runtime's exit and cancel blocks into this block's exitBlock and
    * cancelBlock. Both are created in currentTime and stay null until loadSettings has run.
    */
   @MireMexCustomSerialization
   protected transient SelectOutputOut exitSOO;

   @MireMexCustomSerialization
   protected transient SelectOutputOut cancelSOO;

   /**
    * Runtime shared through the settings for the configured group. Every board, release, cancel
    * and coordinate call goes through it, so it must be set before any agent arrives.
    */
   @MireMexCustomSerialization
   private transient PedEscalators_xjal escalatorsRuntime;

   /**
    * Public aliases so the constant values can be referenced directly on the block.
    */
   public static final PedConstants.EscalatorChoicePolicy CHOICE_CLOSEST = PedConstants.EscalatorChoicePolicy.CLOSEST;
   public static final PedConstants.EscalatorChoicePolicy CHOICE_CUSTOM = PedConstants.EscalatorChoicePolicy.CUSTOM;
   public static final EscalatorMovementDirection MOVEMENT_DIRECTION_UP = EscalatorMovementDirection.UP;
   public static final EscalatorMovementDirection MOVEMENT_DIRECTION_DOWN = EscalatorMovementDirection.DOWN;
   /**
    * Read-only view over pedsBacking. It is null until updatePedsSet or readCustomData assigns it,
    * so getPeds, contains, size and iterator need doCreate or setupPlainVariables_xjal to have run
    * first.
    */
   private Set<T> peds;
   @MireMexCustomSerialization
   private transient LinkedHashSet<T> pedsBacking = new LinkedHashSet<>();
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors15 = createElementDescriptors(PedEscalator.class);
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;

   public PlainTransfer<T> enterBlock;

   /**
    * Entry transfer block. onAtEnter registers the agent with the runtime, onCancelEnter undoes
    * that registration, and onEnter records the agent in the set and calls the user onEnter hook.
    * Database logging is switched off for this internal block.
    */
   protected PlainTransfer<T> instantiate_enterBlock_xjal()
   {
      return new PlainTransfer<T>(getEngine(), this, null){
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType protocol)
         {
             return false;
         }
         @Override
         public void onAtEnter(T agent)
         {
            PedEscalator.this.boardAgent(this, agent);
         };
         @Override
         public void onCancelEnter(T agent)
         {
            PedEscalator.this.unregisterAgent(this, agent);
         };
         @Override
         public void onEnter(T agent)
         {
            PedEscalator.this.enterAgent(this, agent);
         };
      };
   }

   /**
    * Empty customization point that doCreate calls with a null table input before enterBlock is
    * created.
    */
   private void onEnterBlockReady(PlainTransfer<T> object, TableInput tableInput)
   {
   }

   @MireMexInternalCodegenAPI
   private void setEnterBlockSpeed(PlainTransfer<T> object, TableInput tableInput)
   {
      object.setSpeed(10.0, MPS);
   }

   public PlainTransfer<T> exitBlock;

   /**
    * Exit transfer block. onAtEnter releases the agent from the runtime, and onEnter removes it
    * from the set and calls the user onExit hook. Its out port is what the block's out port maps
    * to.
    */
   protected PlainTransfer<T> instantiate_exitBlock_xjal()
   {
      return new PlainTransfer<T>(getEngine(), this, null){
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType protocol)
         {
             return false;
         }
         @Override
         public void onAtEnter(T agent)
         {
            PedEscalator.this.releaseAgent(this, agent);
         };
         @Override
         public void onEnter(T agent)
         {
            PedEscalator.this.exitAgent(this, agent);
         };
      };
   }

   private void onExitBlockReady(PlainTransfer<T> object, TableInput tableInput)
   {
   }

   @MireMexInternalCodegenAPI
   private void setExitBlockSpeed(PlainTransfer<T> object, TableInput tableInput)
   {
      object.setSpeed(10.0, MPS);
   }

   public PlainTransfer<T> cancelBlock;

   /**
    * Counterpart of exitBlock for agents cancelled in the runtime. It releases them, removes them
    * from the set and calls onCancel. Its out port backs ccl.
    */
   protected PlainTransfer<T> instantiate_cancelBlock_xjal()
   {
      return new PlainTransfer<T>(getEngine(), this, null){
         @MireMexInternalCodegenAPI
         @Override
         public boolean isLoggingToDB(LoggingType protocol)
         {
             return false;
         }
         @Override
         public void onAtEnter(T agent)
         {
            PedEscalator.this.releaseCancelAgent(this, agent);
         };
         @Override
         public void onEnter(T agent)
         {
            PedEscalator.this.exitCancelAgent(this, agent);
         };
      };
   }

   private void onCancelBlockReady(PlainTransfer<T> object, TableInput tableInput)
   {
   }

   @MireMexInternalCodegenAPI
   private void setCancelBlockSpeed(PlainTransfer<T> object, TableInput tableInput)
   {
      object.setSpeed(10.0, MPS);
   }

   private void boardAgent(PlainTransfer<T> lastEntity, T agent)
   {
      if(escalators == null || escalatorsRuntime == null)
      {
         error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("escalators"));
      }
      escalatorsRuntime.registerAgent(agent, this);
   }

   private void unregisterAgent(PlainTransfer<T> lastEntity, T agent)
   {
      escalatorsRuntime.unregisterAgent(agent);
   }

   private void enterAgent(PlainTransfer<T> lastEntity, T agent)
   {
      addPed(agent);
      onEnter(agent);
   }

   private void releaseAgent(PlainTransfer<T> lastEntity, T agent)
   {
      escalatorsRuntime.unregisterAgent(agent);
   }

   private void exitAgent(PlainTransfer<T> lastEntity, T agent)
   {
      removePed(agent);
      onExit(agent);
   }

   private void releaseCancelAgent(PlainTransfer<T> lastEntity, T agent)
   {
      escalatorsRuntime.unregisterAgent(agent);
   }

   private void exitCancelAgent(PlainTransfer<T> lastEntity, T agent)
   {
      removePed(agent);
      onCancel(agent);
   }

   @Override
   void loadSettings()
   {
      super.loadSettings();
      if(escalators == null)
      {
         error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("escalators"));
      }
      escalatorsRuntime = getSettings().getEscalators(escalators);
      currentTime();
   }

   public void cancel(T ped)
   {
      if(escalators == null)
      {
         return;
      }
      if(contains(ped))
      {
         escalatorsRuntime.cancelAgent(ped);
      }
   }

   public void cancelAll()
   {
      if(escalators == null)
      {
         return;
      }
      for(T ped : getPeds())
      {
         escalatorsRuntime.cancelAgent(ped);
      }
   }

   public int size()
   {
      return getPeds().size();
   }

   public long countPeds()
   {
      return exitBlock.out.count() + cancelBlock.out.count();
   }

   public Set<T> getPeds()
   {
      return peds;
   }

   public boolean contains(Agent agent)
   {
      return peds.contains(agent);
   }

   @Override
   public Iterator<T> iterator()
   {
      return peds.iterator();
   }

   private void addPed(T ped)
   {
      pedsBacking.add(ped);
   }

   private void removePed(T ped)
   {
      pedsBacking.remove(ped);
   }

   // Connects the embedded blocks to the shared escalator flowchart
   private void currentTime()
   {
      enterBlock.out.connect(escalatorsRuntime.in);
      exitSOO = new SelectOutputOut(getEngine(), this, null);
      exitSOO.selectOutputIn = escalatorsRuntime.exitBlock;
      exitSOO.create();
      exitSOO.start();
      cancelSOO = new SelectOutputOut(getEngine(), this, null);
      cancelSOO.selectOutputIn = escalatorsRuntime.cancelBlock;
      cancelSOO.create();
      cancelSOO.start();
      exitBlock.in.connect(exitSOO.out);
      cancelBlock.in.connect(cancelSOO.out);
   }

   EscalatorMovementDirection movementDirectionOf(Agent ped)
   {
      return direction((T) ped);
   }

   Escalator choiceEscalatorOf(Agent ped)
   {
      return choiceEscalator((T) ped);
   }

   @Override
   public String toString()
   {
      return Messages.ElementName.ESCALATOR.formatMessage(
         getFullName(),
         enterBlock.in.count(),
         exitBlock.out.count(),
         cancelBlock.out.count(),
         size(),
         escalators == null ? "null" : escalators.getName(),
         escalatorChoicePolicy.getName()
      );
   }

   @MireMexInternalAPI
   public void readCustomData(ObjectInputStream objectInputStream)
   {
      peds = Collections.unmodifiableSet(pedsBacking);
   }

   @MireMexInternalAPI
   public boolean updateCoordinates(Agent ped, boolean force)
   {
      escalatorsRuntime.updateCoordinates(ped, force);
      return true;
   }

   private double initLabels()
   {
      return time();
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined()
   {
      return super.isPublicPresentationDefined();
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent embeddedObject)
   {
      return super.isEmbeddedAgentPresentationVisible(embeddedObject);
   }

   /**
    * Clickable outline of the icon, drawn 5 points long: 38 by 28 with the corner between (38,8)
    * and (30,0) cut. Clicks reach onShapeClick with id 2.
    */
   protected ShapePolyLine iconClickSensor;

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDX_xjal()
   {
      return new double[] { 0.0, 0.0, 38.0, 38.0, 30.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDY_xjal()
   {
      return new double[] { 0.0, 28.0, 28.0, 8.0, 0.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconClickSensor_pointsDZ_xjal()
   {
      return new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoOut_Font = new java.awt.Font("SansSerif", 0, 10);
   protected ShapeText iconInfoOut;

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoIn_Font = _iconInfoOut_Font;
   protected ShapeText iconInfoIn;

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoOutCancel_Font = _iconInfoOut_Font;
   protected ShapeText iconInfoOutCancel;

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _iconInfoSize_Font = _iconInfoOut_Font;
   protected ShapeText iconInfoSize;

   /**
    * Groups the four counter texts. Its visibility follows isCountersVisible, and clicking it
    * hides them.
    */
   protected ShapeGroup iconInfo;

   protected static final java.awt.Color _iconBackground_Fill_Color = new java.awt.Color(0xff2EBB2E, true);

   protected ShapeRectangle iconBackground;

   protected static final java.awt.Color _iconBarActive_Fill_Color = new java.awt.Color(0xff2EBB2E, true);

   protected ShapeRectangle iconBarActive;

   protected ShapePolyLine iconInfoButton;

   protected ShapeLine iconInfoButtonLine;

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDX_xjal()
   {
      return new double[] { 0.0, 10.0, 10.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDY_xjal()
   {
      return new double[] { 0.0, 10.0, 0.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _iconInfoButton_pointsDZ_xjal()
   {
      return new double[] { 0.0, 0.0, 0.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _ParametersLabel_Font = new java.awt.Font("SansSerif", 1, 16);
   protected ShapeText ParametersLabel;

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _FunctionsLabel_Font = _ParametersLabel_Font;
   protected ShapeText FunctionsLabel;

   /**
    * Eight-point closed white outline placed inside iconMnemonic.
    */
   protected ShapePolyLine polyline;

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDX_xjal()
   {
      return new double[] { 0.0, 5.0, 25.0, 30.0, 30.0, 25.0, 5.0, 0.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDY_xjal()
   {
      return new double[] { 0.0, 0.0, -15.0, -15.0, -10.0, -10.0, 5.0, 5.0 };
   }

   @MireMexInternalCodegenAPI
   protected static final double[] _polyline_pointsDZ_xjal()
   {
      return new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
   }

   protected ShapeGroup iconMnemonic;

   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _VariablesLabel_Font = _ParametersLabel_Font;
   protected ShapeText VariablesLabel;

   /**
    * Block-specific level holding the three section labels. levels15 is the superclass levels with
    * level1 appended, and both are built in setupBlock.
    */
   protected Level level1;

   private Level[] levels15;

   @MireMexInternalCodegenAPI
   private void onLevelsCreated()
   {
      level1.addAll(new LevelElement[]{
         ParametersLabel,
         FunctionsLabel,
         VariablesLabel,
      });
   }

   /**
    * Shape ids dispatched by onShapeClick. The literals 2, 7 and 10 passed in the anonymous
    * onClick overrides must stay equal to _iconClickSensor, _iconInfo and _iconInfoButton.
    */
   @MireMexInternalCodegenAPI
   protected static final int _iconClickSensor = 2;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOut = 3;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoIn = 4;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoOutCancel = 5;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoSize = 6;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfo = 7;
   @MireMexInternalCodegenAPI
   protected static final int _iconBackground = 8;
   @MireMexInternalCodegenAPI
   protected static final int _iconBarActive = 9;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButton = 10;
   @MireMexInternalCodegenAPI
   protected static final int _iconInfoButtonLine = 11;
   @MireMexInternalCodegenAPI
   protected static final int _ParametersLabel = 12;
   @MireMexInternalCodegenAPI
   protected static final int _FunctionsLabel = 13;
   @MireMexInternalCodegenAPI
   protected static final int _polyline = 14;
   @MireMexInternalCodegenAPI
   protected static final int _iconMnemonic = 15;
   @MireMexInternalCodegenAPI
   protected static final int _VariablesLabel = 16;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 17;

   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shapeId, int shapeIndex, double x, double y)
   {
      // Clicking the sensor returns true with no action. Clicking the counter group hides the
      // counters and turns the sensor red. The info button toggles the counters and then colors
      // the sensor gold when they are shown or red when hidden, with both of those cases returning
      // false. Unknown ids go to the superclass.
      switch(shapeId){
         case _iconClickSensor:
         {
            final ShapePolyLine self = iconClickSensor;
         }
         return true;
         case _iconInfo:
         {
            final ShapeGroup self = iconInfo;
            {
               {
                  {
                     setCountersVisible(false);
                  }
                  {
                     iconClickSensor.setFillColor(ColorConstants.red);
                  }
               }
            }
         }
         return false;
         case _iconInfoButton:
         {
            final ShapePolyLine self = iconInfoButton;
            {
               {
                  setCountersVisible(!isCountersVisible());
               }
               {
                  iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
               }
            }
         }
         return false;
      }
      return super.onShapeClick(shapeId, shapeIndex, x, y);
   }

   @MireMexInternalCodegenAPI
   private void updateOutText(ShapeText self)
   {
      self.setX(41.0);
      self.setY(0.0);
      self.setText(out.count());
   }

   @MireMexInternalCodegenAPI
   private void updateInText(ShapeText self)
   {
      self.setX(-1.0);
      self.setY(0.0);
      self.setText(in.count());
   }

   @MireMexInternalCodegenAPI
   private void updateCancelText(ShapeText self)
   {
      self.setX(29.0);
      self.setY(14.0);
      self.setText(ccl.count());
   }

   @MireMexInternalCodegenAPI
   private void updateSizeText(ShapeText self)
   {
      self.setX(20.0);
      self.setY(-27.0);
      self.setText(size());
   }

   @MireMexInternalCodegenAPI
   private void updateInfoVisibility(ShapeGroup self)
   {
      self.setVisible(isCountersVisible());
   }

   @MireMexInternalCodegenAPI
   private void updateBackgroundFill(ShapeRectangle self)
   {
      self.setFillColor(ElevatorColors.fillColor(enterBlock.in.count() > 0));
   }

   @MireMexInternalCodegenAPI
   private void updateBarActive(ShapeRectangle self)
   {
      self.setWidth(ElevatorColors.barWidth(this, size() > 0, 40.0));
      self.setFillColor(ElevatorColors.activeBarColor);
   }

   @MireMexInternalCodegenAPI
   private void updateButtonFill(ShapePolyLine self)
   {
      self.setFillColor(ElevatorColors.infoButtonColor);
   }

   @MireMexInternalCodegenAPI
   private void updateButtonLine(ShapeLine self)
   {
      self.setColor(ColorConstants.white);
   }

   @Override
   public Level[] getLevels()
   {
      return levels15;
   }

   @MireMexInternalCodegenAPI
   private void onPresentationCreated()
   {
      iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 231.0, -264.0, 0.0, null, ColorConstants.red, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
      {
         @MireMexInternalCodegenAPI
         @Override
         public boolean onClick(double x, double y)
         {
            return PedEscalator.this.onShapeClick(2, 0, x, y);
         }
      };
      iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateOutText(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateInText(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoOutCancel = new ShapeText(SHAPE_DRAW_2D, true, 24.0, 2.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOutCancel_Font, ALIGNMENT_RIGHT)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateCancelText(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 20.0, -10.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateSizeText(this);
            super.updateDynamicProperties();
         }
      };
      iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateBackgroundFill(this);
            super.updateDynamicProperties();
         }
      };
      iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, 0.0, null, _iconBarActive_Fill_Color, 10.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateBarActive(this);
            super.updateDynamicProperties();
         }
      };
      iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 260.0, -265.0, 0.0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateButtonFill(this);
            super.updateDynamicProperties();
         }
         @MireMexInternalCodegenAPI
         @Override
         public boolean onClick(double x, double y)
         {
            return PedEscalator.this.onShapeClick(10, 0, x, y);
         }
      };
      iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 260.0, -265.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateButtonLine(this);
            super.updateDynamicProperties();
         }
      };
      ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
      FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
      polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15.0, 5.0, 0.0, ColorConstants.white, ColorConstants.white, 8, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10.0, 2.0, LINE_STYLE_SOLID);
      VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape(){
      return presentation;
   }

   @MireMexInternalCodegenAPI
   private void onCreated()
   {
      iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 230.0, -250.0, 0.0, 0.0, iconInfoOut, iconInfoIn, iconInfoOutCancel, iconInfoSize)
      {
         @Override
         public void updateDynamicProperties()
         {
            PedEscalator.this.updateInfoVisibility(this);
            super.updateDynamicProperties();
         }
         @MireMexInternalCodegenAPI
         @Override
         public boolean onClick(double x, double y)
         {
            return PedEscalator.this.onShapeClick(7, 0, x, y);
         }
      };
      iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 250.0, -250.0, 0.0, 0.0, polyline);
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape(){
      return icon;
   }

   @MireMexInternalCodegenAPI
   private void createLevels()
   {
   }

   private void setupBlock()
   {
      level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
      levels15 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
      onPresentationCreated();
   }

   /**
    * Outer ports. doCreate maps them to enterBlock.in, exitBlock.out and cancelBlock.out, so the
    * outer flowchart connects straight to the embedded transfers.
    */
   public FlowchartMappedPort in = new FlowchartMappedPort(this);
   public FlowchartMappedPort out = new FlowchartMappedPort(this);
   public FlowchartMappedPort ccl = new FlowchartMappedPort(this);

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port)
   {
      if(port == in)
      {
         return "in";
      }
      if(port == out)
      {
         return "out";
      }
      if(port == ccl)
      {
         return "ccl";
      }
      return super.getNameOf(port);
   }

   /**
    * Builds the embedded blocks and presentation immediately, so the ports can be mapped when
    * doCreate runs.
    */
   public PedEscalator(Engine engine, Agent owner, AgentList<? extends PedEscalator> population)
   {
      super(engine, owner, population);
      refreshOwner();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal()
   {
      // Only the plain variables are reset on an owner change. The embedded blocks are kept.
      super.onOwnerChanged_xjal();
      resetPlainVariables();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal()
   {
      // Rebuilds the structure, which replaces all three embedded blocks and the presentation with
      // fresh instances.
      super.instantiateBaseStructure_xjal();
      refreshOwner();
   }

   @MireMexInternalCodegenAPI
   private void refreshOwner()
   {
      enterBlock = instantiate_enterBlock_xjal();
      exitBlock = instantiate_exitBlock_xjal();
      cancelBlock = instantiate_cancelBlock_xjal();
      setupBlock();
      resetPlainVariables();
   }

   @MireMexInternalCodegenAPI
   private void resetPlainVariables()
   {
   }

   public PedEscalator()
   {
   }

   public PedEscalator(EscalatorGroup escalators, PedConstants.EscalatorChoicePolicy escalatorChoicePolicy)
   {
      markParametersAreSet();
      this.escalators = escalators;
      this.escalatorChoicePolicy = escalatorChoicePolicy;
   }

   @MireMexInternalCodegenAPI
   private void onCreateHook()
   {
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate()
   {
      // The peds view is set up before anything can read it. Presentation and icon are initialized
      // before the embedded blocks. Each block gets its ready hook and speed before
      // createAsEmbedded, and the ports are mapped only after all three blocks exist.
      super.doCreate();
      onCreateHook();
      updatePedsSet();
      Map collections = (Map)((getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", ()->{return new LinkedHashMap<>();}));
      onCreated();
      onLevelsCreated();
      level1.initialize();
      presentation.initialize_xjal(false, false, level1);
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      onCreateHook();
      icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[])(getElementProperty("com.miremex.libraries.pedestrian.PedEscalator.icon", "modelElementDescriptors")), true, true, iconClickSensor, iconInfo, iconBackground, iconBarActive, iconInfoButton, iconInfoButtonLine, iconMnemonic);
      icon.setIconOffsets(230.0, -260.0);
      onEnterBlockReady(enterBlock, null);
      setEnterBlockSpeed(enterBlock, null);
      enterBlock.createAsEmbedded();
      onExitBlockReady(exitBlock, null);
      setExitBlockSpeed(exitBlock, null);
      exitBlock.createAsEmbedded();
      onCancelBlockReady(cancelBlock, null);
      setCancelBlockSpeed(cancelBlock, null);
      cancelBlock.createAsEmbedded();
      in.map(enterBlock.in);
      out.map(exitBlock.out);
      ccl.map(cancelBlock.out);
      setupInitialConditions_xjal(PedEscalator.class);
      createLevels();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart()
   {
      // The embedded transfers start after the superclass, in enter, exit, cancel order.
      super.doStart();
      enterBlock.startAsEmbedded();
      exitBlock.startAsEmbedded();
      cancelBlock.startAsEmbedded();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal()
   {
      super.setupPlainVariables_xjal();
      updatePedsSet();
   }

   @MireMexInternalCodegenAPI
   private void updatePedsSet()
   {
      // Wraps the current backing set. Calling this again after pedsBacking is replaced is what
      // keeps peds in sync.
      peds = Collections.unmodifiableSet(pedsBacking);
   }

   @Override
   public List<Object> getEmbeddedObjects()
   {
      // A null list from the superclass is replaced by a new one before the three embedded blocks
      // are appended.
      List<Object> list = super.getEmbeddedObjects();
      if(list == null)
      {
         list = new LinkedList<>();
      }
      list.add(enterBlock);
      list.add(exitBlock);
      list.add(cancelBlock);
      return list;
   }

   @Override
   public AgentList<? extends PedEscalator> getPopulation()
   {
      return (AgentList<? extends PedEscalator>) super.getPopulation();
   }

   @Override
   public List<? extends PedEscalator> agentsInRange(double range)
   {
      return (List<? extends PedEscalator>) super.agentsInRange(range);
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy()
   {
      in.onDestroy();
      out.onDestroy();
      ccl.onDestroy();
      enterBlock.onDestroy();
      exitBlock.onDestroy();
      cancelBlock.onDestroy();
      super.onDestroy();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doFinish()
   {
      // The superclass finishes first, then each embedded block in creation order.
      super.doFinish();
      enterBlock.doFinish();
      exitBlock.doFinish();
      cancelBlock.doFinish();
   }

}
