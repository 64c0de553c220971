/*
 * Base flowchart block for a pedestrian library that keeps one shared startup configuration per
 * model root. Each block registers with that configuration on creation and unregisters on
 * destruction. At startup a default PedSettings is built and started only when the configuration
 * holds none, and the block then caches whatever settings it holds. Error reports set a flag on
 * the outermost enclosing block before delegating. The rest builds presentation: the constructor
 * or base-structure setup creates the levels, and doCreate then assembles the presentation and
 * icon groups on top of them.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PedBlock_xjal extends FlowchartBlock {

      /**
       * Cached settings, excluded from default serialization. Null until loadSettings runs and
       * null again after dispose or resetPlainVariables, so callers should go through getSettings,
       * which reads through to the configuration while this is null.
       */
      @MireMexCustomSerialization
      private transient PedSettings settings;



      /**
       * Only ever set to true on the top block found by getTopBlock, via the error overrides
       * below. resetPlainVariables puts it back to false.
       */
      boolean errorOccurred;



      @MireMexInternalCodegenAPI
      private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedBlock_xjal.class);

      @MireMexInternalCodegenAPI
      protected static final int _STATECHART_COUNT_xjal = 0;

      @MireMexInternalCodegenAPI
      protected static final int _SHAPE_NEXT_ID_xjal = 1;


      void loadSettings() {
          settings = getStartupConfiguration().getSettings();
      }

      /**
       * Returns the cache when present; otherwise it reads the shared configuration on every call
       * without filling the cache.
       */
      @MireMexInternalAPI
      public PedSettings getSettings() {
          if (settings == null) {
              return getStartupConfiguration().getSettings();
          }
          return settings;
      }
  
  



      void dispose() {
          settings = null;
      }


      /**
       * Walks owners until one has no owner, so this reaches the model root even through
       * non-pedestrian agents, unlike getTopBlock.
       */
      Agent getTopAgent() {
          Agent topAgent = this;
          while (topAgent.getOwner() != null) {
              topAgent = topAgent.getOwner();
          }
          return topAgent;
      }

      /**
       * Lazily creates the configuration and stores it on the root, so the first caller creates it
       * and every block under the same root gets the same instance.
       */
      PedCustomObject getStartupConfiguration() {
          ExtRootModelAgent root = getTopAgent().ext(ExtRootModelAgent.class);
          PedCustomObject customObject = (PedCustomObject) root.getCustomObject(PedConstants.CONFIG_KEYS.STARTUP_CONFIGURATION);
          if (customObject == null) {
              customObject = new PedCustomObject();
              root.setCustomObject(PedConstants.CONFIG_KEYS.STARTUP_CONFIGURATION, customObject);
          }
          return customObject;
      }

      private double currentTime() {
          return time();
      }

    

    // Shapes and presentation

  protected ShapeTopLevelPresentationGroup presentation; // presentation group for entering custom presentation elements
  protected ShapeModelElementsGroup icon; // icon group for icon shapes

    

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    // Levels

  @MireMexInternalCodegenAPI
  private void initLabels() {
    labelsLayer.addAll(
    );
  }

  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {}

  @MireMexInternalCodegenAPI
  private void onPresentationCreated() {}

  @MireMexInternalCodegenAPI
  private void onCreated() {}

    protected Level labelsLayer;
  private Level[] levels;

  @Override
  public Level[] getLevels() {
        return levels;
    }

  /**
   * Must run before doCreate, because initLabels, labelsLayer.initialize and the presentation
   * group all dereference labelsLayer.
   */
  private void createLevels() {
        labelsLayer = new Level(this, "labelsLayer", SHAPE_DRAW_2D3D,  0, true, true);
        levels = new Level[] {
        labelsLayer};
        onLevelsCreated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape(){
      return icon;
    }

    // Constructors
    public PedBlock_xjal(Engine engine, Agent owner, AgentList<? extends PedBlock_xjal> population) {
        // Building the levels here means labelsLayer exists as soon as construction ends.
        super(engine, owner, population);
        setupBlock();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        refreshOwner();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        setupBlock();
    }

    @MireMexInternalCodegenAPI
    private void setupBlock() {
        createLevels();
        refreshOwner();
    }

  @MireMexInternalCodegenAPI
    private void refreshOwner() {
    }

    /**
     * Unlike the other constructor, this one does not build levels; they come later from
     * instantiateBaseStructure_xjal.
     */
    public PedBlock_xjal() {
        super();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        resetPlainVariables();
        Map<Object, Object> usdCollections = (Map<Object, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",
                LinkedHashMap::new);
        onPresentationCreated();
  
        initLabels();
        labelsLayer.initialize();
        // The labels level is the only child, so it has to be initialized first.
        presentation = new ShapeTopLevelPresentationGroup(
            this,
            true, 0.0, 0.0, 0.0, 0.0,
          // Child shapes
          new Object[]{
            labelsLayer
          }
        );

        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        // Icon
        icon = new ShapeModelElementsGroup(
          this,
          // Icon descriptors
            (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedBlock_xjal.icon", "modelElementDescriptors")
        );
        icon.setIconOffsets(0.0, 0.0);

        this.setupSpace(500, 500, 0);
        disableSteps();
        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);
        setupInitialConditions_xjal(PedBlock_xjal.class); // register default setup method
        onCreated();
    }


    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension) {
        if (extension instanceof ExtAgentWithSpatialMetrics) {
          if (extension instanceof ExtWithSpaceType) {
            // Sets the speed only when the incoming extension supports a space type and the one
            // currently attached does not. The value is 1/60, about 0.0167 in MPS units.
            if (!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
              ((ExtAgentWithSpatialMetrics) extension).setSpeed(1.0 / 60.0, MPS);
            }
          }
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

  @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        resetPlainVariables();
    }

  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
        
        // Clearing the cache here means getSettings reads through to the configuration until
        // onStartup calls loadSettings.
        settings = null;

        errorOccurred = false;

    }


    @Override
    public AgentList<? extends PedBlock_xjal> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PedBlock_xjal> agentsInRange(double range) {
        return super.agentsInRange(range);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
    }


      public void onCreate() {
          // Registering needs a reachable root, because getStartupConfiguration walks the owner
          // chain.
          getStartupConfiguration().register(this);
      }

      @Override
      public RuntimeException error(String message) {
          // Each error variant marks the top block and then returns the base exception unchanged,
          // so the caller still decides whether to throw it.
          getTopBlock().errorOccurred = true;
          return super.error(message);
      }

      @Override
      public RuntimeException error(String message, Object... messageArgs) {
          getTopBlock().errorOccurred = true;
          return super.error(message, messageArgs);
      }

      @Override
      public RuntimeException errorInModel(String message) {
          getTopBlock().errorOccurred = true;
          return super.errorInModel(message);
      }

      @Override
      public RuntimeException errorInModel(String message, Object... messageArgs) {
          getTopBlock().errorOccurred = true;
          return super.errorInModel(message, messageArgs);
      }

      /**
       * Stops at the first owner that is not a pedestrian block. Example: C is owned by B, B by A,
       * and A by a plain agent, so the walk returns A; if the owner is not a pedestrian block, it
       * returns this.
       */
      private PedBlock_xjal getTopBlock() {
          PedBlock_xjal topBlock = this;
          Agent owner = getOwner();
          while (owner instanceof PedBlock_xjal){
              topBlock = (PedBlock_xjal) owner;
              owner = owner.getOwner();
          }
          return topBlock;
      }


      public void onStartup() {
          // A default settings instance is created only for the first block to start when none
          // exists yet. Every block then loads the settings the configuration holds.
          if (getStartupConfiguration().getSettings() == null) {
              var s = new PedSettings(getEngine(), this, null);
              s.setParametersToDefaultValues();
              s.create();
              s.start();
          }
          loadSettings();
      }

      @Override
      public void onDestroy() {
          // The configuration is fetched before dispose so it can still be unregistered after
          // super.onDestroy.
          PedCustomObject customObject = getStartupConfiguration();
          PedSettings currentSettings = customObject.getSettings();
          // Only the block that owns the shared settings destroys them, so destroying any other
          // block leaves them in place for the rest.
          if (currentSettings != null && currentSettings.getOwner() == this) {
              currentSettings.onDestroy();
          }
          dispose();
          super.onDestroy();
          customObject.unregister(this);
      }


      static {
        // Runs once when the class loads, before any block is constructed.
        PedLibraryInitializer.initialize();
    }
}
