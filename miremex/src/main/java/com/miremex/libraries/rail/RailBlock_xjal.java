/*
 * Makes a rail library block agent that shares one RailSettings object with other blocks through a
 * SettingsRegistry obtained from RailContext. onCreate registers the block, onStartup creates and
 * starts default settings when the registry has none, and onDestroy destroys those settings only
 * if this block owns them, then unregisters the block. The constructors build the single drawing
 * level before doCreate, which then wires the presentation and icon around that level. Every error
 * and errorInModel variant sets errorFlag on the outermost enclosing RailBlock_xjal before
 * delegating to the superclass.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

  public class RailBlock_xjal extends FlowchartBlock  {

   @Override
   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      return elementDescriptors;
   }
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors =

            createElementDescriptors(RailBlock_xjal.class);

  /**
   * Caches the registry's current settings, which may be null if no settings exist yet;
   * initializeBlock is its caller here.
   */
  void loadSettings() {
     this.settings = getRegistry().getSettings();

  }

  /**
   * Falls back to a live registry lookup while nothing is cached, which happens before
   * initializeBlock, after clearSettings and after resetState, so the result can still be null.
   */
  public RailSettings getSettings() {
     if (settings==null)
        return getRegistry().getSettings();
     return settings;

  }

  

  /**
   * onDestroy calls this so a destroyed block keeps no reference to settings that may outlive it.
   */
  void clearSettings() {
     this.settings = null;
  }

  /**
   * Prepares the block once the model's settings have made the rail yard it belongs to: the block
   * keeps the settings.
   */
  void initializeBlock() {
     loadSettings();
  }

  

  /**
   * onCreate, onStartup, onDestroy and the settings methods all reach the shared settings through
   * this lookup keyed by the block itself.
   */
  SettingsRegistry getRegistry() {
     return RailContext.getRegistry(this);
  }

  Agent getLinkedAgent() {
     return RailContext.getLinkedAgent(this);
  }

  private double currentModelTime() {
     return this.time();
  }


   //
   // State charts
   //

   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal  = 0;

   //
   // View areas
   //
   public ViewArea _origin_VA = new ViewArea( this, "[Origin]" , 0.0 , 0.0 , 1000.0 , 600.0 );

   /**
    * Adds the block's one view area only when a map is given, but counts it in either case, so the
    * result is one more than the superclass count even for a null map.
    */
   @MireMexInternalCodegenAPI
   @Override
   public int getViewAreas(Map<String, ViewArea> vaMap) {
      if (vaMap != null) {
         vaMap.put("_origin_VA", _origin_VA);
      }
      return 1+super.getViewAreas(vaMap);
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
    return false;
   }
   @MireMexInternalCodegenAPI
   @Override
   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   /**
    * Adds no elements. doCreate runs this before level.initialize().
    */
   @MireMexInternalCodegenAPI
   private void addLevelElements() {
      level.addAll(
       // custom collection of level elements
      );
   }
   public Level[] getLevels() {
      return levels;
   }
   @MireMexInternalCodegenAPI
   private void onLevelsCreated() {
   }

   @MireMexInternalCodegenAPI
   private void initCollections() {

   }

   @MireMexInternalCodegenAPI
   private void onCreated() {

   }

   // Levels:
   protected Level level;

   private Level[] levels;
   /**
    * Runs from initStructure in the three-argument constructor and in
    * instantiateBaseStructure_xjal, so level must exist before doCreate dereferences it.
    */
   private void createLevels() {

      level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
      
      levels = new Level[]{level};

      onLevelsCreated();
   }


   // shape:
   protected ShapeTopLevelPresentationGroup presentation;

   // The icon for block in embedded structure presentation
   protected ShapeModelElementsGroup icon;

   @MireMexInternalCodegenAPI
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return presentation;
   }

   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return icon;
   }


   /**
    * Builds the level structure right away, unlike the no-argument constructor.
    */
   public RailBlock_xjal(Engine _engine, Agent _owner, AgentList<? extends RailBlock_xjal> _population) {
      super(_engine, _owner, _population);
      initStructure();
   }

   /**
    * Reruns initOwnerState, which is currently empty, whenever the owner changes.
    */
   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      initOwnerState();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      initStructure();
   }


   @MireMexInternalCodegenAPI
   private void initStructure() {
      createLevels();
      
      initOwnerState();

   }

   @MireMexInternalCodegenAPI
   private void initOwnerState() {


   }
/**
 * Null until loadSettings runs, and set back to null by resetState and clearSettings.
 */
private RailSettings settings;
/**
 * Set only on the root block by the error methods, and cleared only by resetState.
 */
boolean errorFlag;

/**
 * Does not call initStructure, so level stays null until instantiateBaseStructure_xjal runs.
 */
public RailBlock_xjal() {
}

/**
 * The order matters: the level is initialized before the top-level presentation group that wraps
 * it is built. Space, steps, network and layout are then fixed, and initial conditions are applied
 * before the onCreated hook.
 */
@Override
@MireMexInternalCodegenAPI
public void doCreate() {
   super.doCreate();
   resetState();

   // Reads the map stored on the root agent under "UsdCollections", and the supplier provides an
   // empty LinkedHashMap for the case where that key has no value.
   Map customObject = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () ->
            new LinkedHashMap<>()
   );

   initCollections();
   this.addLevelElements();
   level.initialize();
   presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0
   , 0.0, 0.0, 0.0, 
      new Object[]{level
      });
   presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
   icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.RailBlock_xjal.icon", "modelElementDescriptors")
   );

   icon.setIconOffsets(0.0, 0.0);

   // Sets up a 500 by 500 space with zero depth.
   setupSpace(500.0, 500.0, 0.0);
   disableSteps();
   setNetworkUserDefined();
   setLayoutType(LAYOUT_USER_DEFINED);
   setupInitialConditions_xjal(RailBlock_xjal.class);
   this.onCreated();

}



/**
 * Sets a speed of 1/60 m/s only when the new extension provides both spatial metrics and a space
 * type, and the currently attached spatial-metrics extension lacks a space type. Automatic
 * vertical rotation is enabled only when no continuous extension is attached yet.
 */
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext) {
   if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType &&
        !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(1.0/60, MPS);
   }
   if (ext instanceof ExtAgentContinuous && tryExt(ExtAgentContinuous.class)==null) {
     ((ExtAgentContinuous)ext).setAutomaticVerticalRotation(true);
   }
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
   super.doStart();
}


@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
   resetState();
}

@MireMexInternalCodegenAPI
private void resetState() {
   settings = null;
   errorFlag = false;
}

public AgentList<? extends RailBlock_xjal> getPopulation(){
   return (AgentList<? extends RailBlock_xjal>) super.getPopulation();
}

public List<? extends RailBlock_xjal> agentsInRange(double range) {
   return (List<? extends RailBlock_xjal>) super.agentsInRange(range);
}
/**
 * Pairs with the unregister call at the end of onDestroy.
 */
public void onCreate() {
   getRegistry().register(this);
}
/**
 * Only the first starting block that finds no settings creates them. Defaults are set, then create
 * and start run in that order, and this block is passed as the second constructor argument.
 */
public void onStartup() {
   if (getRegistry().getSettings() == null) {
      RailSettings settings = new RailSettings<>(getEngine(), this, null);
      settings.setParametersToDefaultValues();
      settings.create();
      settings.start();
   }
}
/**
 * The registry is captured first so the same registry is used for unregistering after
 * super.onDestroy. Settings are destroyed only when their owner is this block, which leaves
 * settings owned elsewhere running for the remaining blocks.
 */
public void onDestroy() {
   SettingsRegistry registry = getRegistry();
   RailSettings settings =  registry.getSettings();
   if (settings!=null && settings.getOwner()==this)
      settings.onDestroy();
   clearSettings();
   super.onDestroy();
   registry.unregister(this);
}
/**
 * Flags the root block and returns the superclass exception for the caller to throw.
 */
public RuntimeException error(String message) {
   RailBlock_xjal rootBlock = getRootBlock();
   rootBlock.errorFlag = true;
   return super.error(message);
}
public RuntimeException error(String format, Object... args) {
   RailBlock_xjal rootBlock = getRootBlock();
   rootBlock.errorFlag = true;
   return super.error(format, args);
}
public RuntimeException errorInModel(String message) {
   RailBlock_xjal rootBlock = getRootBlock();
   rootBlock.errorFlag = true;
   return super.errorInModel(message);
}
public RuntimeException errorInModel(String format, Object... args) {
   RailBlock_xjal rootBlock = getRootBlock();
   rootBlock.errorFlag = true;
   return super.errorInModel(format, args);
}
/**
 * Climbs the owner chain while owners are rail blocks. For example, block C owned by B, owned by
 * A, owned by a plain agent, yields A. A block whose owner is not a rail block yields itself.
 */
private RailBlock_xjal getRootBlock() {
   RailBlock_xjal active = this;
   Agent owner = getOwner();
   while (owner instanceof RailBlock_xjal) {
      active = (RailBlock_xjal) owner;
      owner = owner.getOwner();
   }
   return active;
}
}
