/*
 * Routes conveyor items through a fixed chain of embedded blocks: enter, enterTransition,
 * moveToExit, exitTransition, then exit. A caller hands an item in through admitItem with its
 * source flowchart, a spur and a direction, and the item's ItemState is stored in itemsByAgent
 * before enter takes the agent. Each transfer and move block asks this class for its target
 * location and direction, and the answer is worked out from the stored spur and direction. When
 * the item reaches exit, its tracking is dropped and the agent goes back to the flowchart it came
 * from. releaseAgent and cancelEnter take items out while they are still in enter.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.Exit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorSplitController_xjal<T extends Agent> extends MHLBlock_xjal {

  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  @MireMexCustomSerialization
  private transient LinkedHashMap<Agent, ItemState> itemsByAgent = new LinkedHashMap<>(  );

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors;
  static {
      elementDescriptors =
              createElementDescriptors(com.miremex.libraries.material_handling.ConveyorSplitController_xjal.class);
  }

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Conveyor parameter, written by set_conveyor, setParameter and the one-argument constructor.
   */
  public ConveyorPath<T> conveyor;

  public Enter<T>  enter ;
  public Exit<T>  exit ;
  public ConveyorTransfer_xjal<Agent>  enterTransition ;
  public ConveyorTransfer_xjal<Agent>  exitTransition ;
  public ConveyorMoveTo_xjal<Agent>  moveToExit ;
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 2;

   protected Level level1;

@MireMexInternalCodegenAPI
public ConveyorPath<T> _conveyor_DefaultValue_xjal() {
    return null;
}

  public void set_conveyor(ConveyorPath<T> conveyor) {
    //a little optimization to prevent setting the same:
    if (conveyor==this.conveyor) return; 
    ConveyorPath<T> oldValue = this.conveyor;
    this.conveyor = conveyor;
    // The hook gets the previous value, and onChange runs only after the field already holds the
    // new value.
    onChange_conveyor_xjal(oldValue);
    onChange();
  }

  /**
   * Runs the change hook again with the current value, for callers that assigned the field
   * directly without set_conveyor.
   */
  protected void onChange_conveyor() {
    onChange_conveyor_xjal(conveyor);
  }

@MireMexInternalCodegenAPI
protected void onChange_conveyor_xjal(ConveyorPath<T> oldValue) {
}

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    conveyor = _conveyor_DefaultValue_xjal();
  }

  /**
   * With immediate true the value goes through set_conveyor, which fires the change hooks.
   * Otherwise the field is assigned quietly. Any name other than "conveyor" is passed on to the
   * superclass, and its result is returned.
   */
  public boolean setParameter(String parameterName, Object value, boolean immediate) {
    switch (parameterName) {
      case "conveyor": {
        ConveyorPath<T> typedValue = (ConveyorPath<T>)value;
        if (immediate) {
          set_conveyor(typedValue);
        } else {
          this.conveyor = typedValue; 
        }
        return true;
      }
    }
    return super.setParameter(parameterName, value, immediate);
  }

  @SuppressWarnings( "unchecked" )
  public <T> T getParameter(String parameterName) {
    switch (parameterName) {
      case "conveyor": {
        return (T)this.conveyor;
      }
    }
    return super.getParameter(parameterName);
  }

  public String[] getParameterNames() {
    // Built once and cached in a static array shared by every instance: the superclass names
    // followed by "conveyor".
    if (parameterNames == null) {
        List<String> parameterNames0 = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
        parameterNames0.add("conveyor");
        parameterNames = parameterNames0.toArray(new String[parameterNames0.size()]);
    }
    return parameterNames;
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String,IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent a) {
    // Identity comparisons against the embedded blocks; any other agent falls through to the
    // superclass.
    if (a == enter) return "enter";
    if (a == exit) return "exit";
    if (a == enterTransition) return "enterTransition";
    if (a == exitTransition) return "exitTransition";
    if (a == moveToExit) return "moveToExit";
    return super.getNameOf(a);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent a) {
    return super.getAnimationSettingsOf(a);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

protected Enter<T> instantiate_enter_xjal() {
    // Enter block with database logging off. Its removal callback drops the item's tracking entry,
    // so an agent taken out of enter is no longer known here.
    return new Enter<T>(getEngine(), this, null) {



        @Override
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType type) {
            return false;
        }

        @Override
        public void onRemove(T agent) {
            handleEnterRemove(this, agent);
        }

    };
}

private void configureEnter(Enter<T> agent_, TableInput dbRow) {
    agent_.locationType = agent_._locationType_DefaultValue_xjal();
    agent_.locationXYZInNetwork = agent_._locationXYZInNetwork_DefaultValue_xjal();
    agent_.addToCustomPopulation = agent_._addToCustomPopulation_DefaultValue_xjal();
    agent_.pushProtocol = false;

}

@MireMexInternalCodegenAPI
private void setEnterSpeed(Enter<T> agent_, TableInput dbRow) {
    // Fixed speed of 10 in MPS units, applied in doCreate before the block is created.
    agent_.setSpeed(10.0, MPS);
}

  protected Exit<T> instantiate_exit_xjal() {
    return new Exit<T>(getEngine(), this, null) {



      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }

      @Override
      public void onExit(T agent) {
        handleExit(this, agent);
      }

    };
  }

  private void configureExit(Exit<T> agent_, TableInput dbRow) {

  }

  @MireMexInternalCodegenAPI
  private void setExitSpeed(Exit<T> agent_, TableInput dbRow) {
    agent_.setSpeed(10.0, MPS);
  }

protected ConveyorTransfer_xjal<Agent> instantiate_enterTransition_xjal() {
    // Transfer onto the spur's transition. Location and direction are looked up per agent from its
    // ItemState, and leaving this block switches the item's conveyor data to active.
    return new ConveyorTransfer_xjal<Agent>(getEngine(), this, null) {



        @MireMexInternalCodegenAPI
        @Override
        public boolean isLoggingToDB(LoggingType type) {
            return false;
        }

        @Override
        public ILocation location(Agent agent) {
            return enterTransitionLocation(this, agent);
        }

        @Override
        public ConveyorDirection direction(Agent agent) {
            return enterTransitionDirection(this, agent);
        }

        @Override
        public void onExit(Agent agent) {
            handleEnterTransitionExit(this, agent);
        }

    };
}

private void configureEnterTransition(ConveyorTransfer_xjal<Agent> agent_, TableInput dbRow) {

}

@MireMexInternalCodegenAPI
private void setEnterTransitionSpeed(ConveyorTransfer_xjal<Agent> agent_, TableInput dbRow) {

}

protected ConveyorTransfer_xjal<Agent> instantiate_exitTransition_xjal() {
    // Transfer from the transition onto the connected path. No exit callback is overridden here,
    // so items pass on to exit through the port wiring.
    return new ConveyorTransfer_xjal<Agent>(getEngine(), this, null) {



        @MireMexInternalCodegenAPI
        @Override
        public boolean isLoggingToDB(LoggingType type) {
            return false;
        }

        @Override
        public ILocation location(Agent agent) {
            return exitTransitionLocation(this, agent);
        }

        @Override
        public ConveyorDirection direction(Agent agent) {
            return exitTransitionDirection(this, agent);
        }

    };
}

private void configureExitTransition(ConveyorTransfer_xjal<Agent> agent_, TableInput dbRow) {

}

@MireMexInternalCodegenAPI
private void setExitTransitionSpeed(ConveyorTransfer_xjal<Agent> agent_, TableInput dbRow) {

}

protected ConveyorMoveTo_xjal<Agent> instantiate_moveToExit_xjal() {
    // Move along the transition, with its target location taken from the item's ItemState.
    return new ConveyorMoveTo_xjal<Agent>(getEngine(), this, null) {



        @Override
        public ILocation location(Agent agent) {
            return moveToExitLocation(this, agent);
        }

    };
}

private void configureMoveToExit(ConveyorMoveTo_xjal<Agent> agent_, TableInput dbRow) {

}

@MireMexInternalCodegenAPI
private void setMoveToExitSpeed(ConveyorMoveTo_xjal<Agent> agent_, TableInput dbRow) {
}

   private void handleEnterRemove(Enter<T> enter, T agent) {
    removeItem(agent);
   }

   /**
    * The state is read before removeItem because removal discards the only reference to the source
    * flowchart. The agent must have been admitted through admitItem, otherwise the lookup yields
    * null. The flowchart takes the agent back only after tracking is cleared.
    */
   private void handleExit(Exit<T> exit, T agent) {
    ItemState item = itemsByAgent.get(agent);
    InternalFlowchart_xjal ownerFlowchart = item.flowchart;
    removeItem(agent);
    ownerFlowchart.takeAgent(agent);
   }

   /**
    * Target is the far end of the spur's transition path. For example, a transition 3 m long gives
    * offset 3.0.
    */
   private ILocation enterTransitionLocation(ConveyorTransfer_xjal<Agent> transfer, Agent agent) {
    ItemState item = itemsByAgent.get(agent);
    return item.transitionLocation();
   }

   private ConveyorDirection enterTransitionDirection(ConveyorTransfer_xjal<Agent> transfer, Agent agent) {
    ItemState item = itemsByAgent.get(agent);
    // Always CONVEYOR_BACKWARD, because ItemState fixes defaultDirection in its constructor.
    return item.defaultDirection;
   }

   private void handleEnterTransitionExit(ConveyorTransfer_xjal<Agent> transfer, Agent agent) {
    // Marks the item's conveyor data active once it has finished the transfer onto the transition.
    MaterialItemExtension ext = MaterialItemExtension.ext( agent );
    ConveyorItem data = ext.getConveyorItem();
    data.setActive( true );
   }

   private ILocation exitTransitionLocation(ConveyorTransfer_xjal<Agent> transfer, Agent agent) {
    ItemState item = itemsByAgent.get(agent);
    return item.endLocation();
   }

   private ConveyorDirection exitTransitionDirection(ConveyorTransfer_xjal<Agent> transfer, Agent agent) {
    ItemState item = itemsByAgent.get(agent);
    // Uses the direction passed to admitItem, which also decides which end of the connected path
    // endLocation picks.
    return item.direction;
   }

   private ILocation moveToExitLocation(ConveyorMoveTo_xjal<Agent> transfer, Agent agent) {
    ItemState item = itemsByAgent.get(agent);
    // Target offset is 0 on the transition. After arriving at its far end, the item therefore
    // travels back along the whole transition to its start.
    return item.startLocation();
   }

   /**
    * The state is stored before enter.take, so the transfer blocks' location and direction
    * callbacks can find it as soon as the agent moves on. Admitting an agent that is already
    * tracked replaces its earlier state. The casts to T are unchecked.
    */
   void admitItem(InternalFlowchart_xjal source, Agent agent, ConveyorSpur<?> spur, ConveyorDirection direction) {
      ItemState item = new ItemState((T) agent, source, spur, direction);
      itemsByAgent.put(agent, item);
      enter.take((T) agent);
   }
   private void removeItem(Agent agent) {
      itemsByAgent.remove(agent);
   }
   /**
    * Returns null for an agent that is not tracked. If the agent is tracked but enter does not
    * return it from remove, a RuntimeException is thrown. On success, tracking is dropped and the
    * removed agent is returned.
    */
   Agent releaseAgent(Agent agent) {
      ItemState item = itemsByAgent.get( agent );
      if (item == null) return null;
      Agent result =enter.remove(agent);
      if (result == null) throw new RuntimeException();
      removeItem(agent);
      return result;
   }

@MireMexInternalAPI
public FlowchartBlock getFlowchartBlockRepresentative(Agent agent) {
    ItemState item = itemsByAgent.get( agent );
    return item == null ? this : item.flowchart.getFlowchartBlockRepresentative(agent);
}

    @MireMexInternalAPI
    public FlowchartBlock getFlowchartBlockRepresentative() {
        return this;
    }
   /**
    * Acts only when the agent is tracked and enter actually removed it. Then tracking is dropped
    * and the agent goes to the source flowchart's cancelBlock. In every other case nothing
    * changes.
    */
   void cancelEnter(Agent agent) {
      ItemState item = itemsByAgent.get( agent );
      if (item == null) return;
      Agent result =enter.remove(agent);
      if (result != null) {
         removeItem(agent);
         item.flowchart.cancelBlock.take(agent);
      }
   }
   /**
    * Matches by spur reference, not by equals, and returns the first match in admission order, or
    * null if no tracked item uses that spur.
    */
   Agent findAgentBySpur(ConveyorSpur spur) {
      return itemsByAgent.values().stream()
            .filter(i -> i.spur == spur)
            .map(i -> i.agent)
            .findFirst().orElse( null );
   }

   private double currentTime() {
      return time();
   }

@Override
@MireMexInternalCodegenAPI
public int getViewAreas(Map<String, ViewArea> _output) {
  // A null map lets callers just count view areas: this class adds one to the superclass count.
  if ( _output != null ) {
    _output.put( "_origin_VA", this._origin_VA );
  }
  return 1 + super.getViewAreas( _output );
}

@Override
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
  return super.isPublicPresentationDefined();
}

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
  return super.isEmbeddedAgentPresentationVisible(_a);
}

@MireMexInternalCodegenAPI
private void addLevelElements() {
  level1.addAll(
  );
}
@Override
public com.miremex.engine.markup.Level[] getLevels() {
  // Stays null until createLevels has run from initStructure.
  return levels;
}
@MireMexInternalCodegenAPI
private void onLevelsCreated() {

}
/**
 * level1 is appended after the superclass levels, so getLevels lists inherited levels first.
 */
private void createLevels() {
  level1 = new com.miremex.engine.markup.Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
  levels = UtilitiesArray.concatenateArrays(super.getLevels(), new com.miremex.engine.markup.Level[]{level1});
  onLevelsCreated();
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

private Level[] levels;





/**
 * Fixed per-item record made by admitItem. The agent, flowchart and spur are transient and use
 * custom serialization, while both directions are serialized normally.
 */
private class ItemState implements Serializable {  
    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient T agent;
        @MireMexCustomSerialization
    private final transient InternalFlowchart_xjal flowchart;
        @MireMexCustomSerialization
    private final transient ConveyorSpur<?> spur;
    private final ConveyorDirection defaultDirection;
    private final ConveyorDirection direction;

   private ItemState(T agent, InternalFlowchart_xjal flowchart, ConveyorSpur<?> spur, ConveyorDirection direction) {
      this.agent = agent;
      this.flowchart = flowchart;
      this.spur = spur;
      this.direction = direction;

      // The entry transfer always uses the backward direction, whatever direction the caller gave.
      this.defaultDirection = CONVEYOR_BACKWARD;
   }

   private ILocation transitionLocation() {
      ConveyorPath transition = spur.getTransition();
      // The offset is the transition's length in meters, so the location is its far end.
      return new LocationConveyorOffset(transition, transition.length( METER ));
   }

   private ILocation startLocation() {
      ConveyorPath transition = spur.getTransition();
      return new LocationConveyorOffset(transition, 0L);
   }

   private ILocation endLocation() {
      ConveyorPath<?> path = spur.getConnectedPath();
            // Forward picks offset 0, and any other direction picks the far end. For example, with
            // a 12 m connected path, forward gives 0 and backward gives 12.0.
            double offset = direction == CONVEYOR_FORWARD ? 0 : path.length( METER );
            return new LocationConveyorOffset(path, offset);
   }

}

/**
 * Builds the embedded blocks and levels at once through initStructure.
 */
@SuppressWarnings( "unchecked" )
   public ConveyorSplitController_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorSplitController_xjal> population) {
    super(engine, owner, population);

    initStructure();
  }

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();

    onStructureReady();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    
    initStructure();
}

@MireMexInternalCodegenAPI
private void initStructure() {
    enter = instantiate_enter_xjal();
    exit = instantiate_exit_xjal();
    enterTransition = instantiate_enterTransition_xjal();
    exitTransition = instantiate_exitTransition_xjal();
    moveToExit = instantiate_moveToExit_xjal();
    
    createLevels();
    
    onStructureReady();
}

@MireMexInternalCodegenAPI
private void onStructureReady() {

}

  /**
   * Builds no structure itself; the blocks come from instantiateBaseStructure_xjal, which calls
   * initStructure.
   */
  public ConveyorSplitController_xjal() {}

@SuppressWarnings( "unchecked" )
  public ConveyorSplitController_xjal(ConveyorPath<T> conveyor) {
    markParametersAreSet();
    // Assigns the field directly, so no change hooks fire.
    this.conveyor = conveyor;
  }

@MireMexInternalCodegenAPI
private void resetPlainVariables() {

}

@Override
@MireMexInternalCodegenAPI
public void doCreate() {
    super.doCreate();
    
    resetPlainVariables();
    
    initPlainVariables();
    
    Map<String, Map<?, ?>> usdCollections = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject( "UsdCollections" , () -> (new LinkedHashMap ()));
    
    onBeforeInit();
    
    addLevelElements();
    
    // level1 is initialized before the presentation group that receives it as its content.
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object [] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    
    resetPlainVariables();
    
    icon.initialize_xjal(((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorSplitController_xjal.icon", "modelElementDescriptors")), false, true, new Object [] {});
    icon.setIconOffsets(0.0, 0.0);
    
    // Each block is configured and given its speed before createAsEmbedded.
    configureEnter(enter, null);
    setEnterSpeed(enter, null);
    enter.createAsEmbedded();
    
    configureExit(exit, null);
    setExitSpeed(exit, null);
    exit.createAsEmbedded();
    
    configureEnterTransition(enterTransition, null);
    setEnterTransitionSpeed(enterTransition, null);
    enterTransition.createAsEmbedded();
    
    configureExitTransition(exitTransition, null);
    setExitTransitionSpeed(exitTransition, null);
    exitTransition.createAsEmbedded();
    
    configureMoveToExit(moveToExit, null);
    setMoveToExitSpeed(moveToExit, null);
    moveToExit.createAsEmbedded();
    
    // Wires the chain enter → enterTransition → moveToExit → exitTransition → exit by connecting
    // each block's out port to the next block's in port.
    exitTransition.out.connect(exit.in);
    enterTransition.out.connect(moveToExit.in);
    moveToExit.out.connect(exitTransition.in);
    enterTransition.in.connect(enter.out);
    
    setupInitialConditions_xjal(com.miremex.libraries.material_handling.ConveyorSplitController_xjal.class);
    
    onInitDone();
}

@MireMexInternalCodegenAPI
private void onBeforeInit(){
}

@MireMexInternalCodegenAPI
private void onInitDone(){
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
    // The superclass starts first, then the five embedded blocks start in chain order.
    super.doStart();
    enter.startAsEmbedded();
    exit.startAsEmbedded();
    enterTransition.startAsEmbedded();
    exitTransition.startAsEmbedded();
    moveToExit.startAsEmbedded();
}

@Override
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    
    initPlainVariables();
}

@MireMexInternalCodegenAPI
private void initPlainVariables() {

}



public ConveyorSpurController_xjal get_ConveyorSpurController_xjal(){
  Agent root = getOwner();
  // Returns the owner only when it is a ConveyorSpurController_xjal, otherwise null.
  return root instanceof ConveyorSpurController_xjal ? (ConveyorSpurController_xjal)root : null;
}

public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
	// Asks the owning spur controller, and returns null when there is no such owner or it has no
	// system. get_MHLSettings below resolves settings the same way.
	ConveyorSpurController_xjal root = get_ConveyorSpurController_xjal();
	if (root != null) {
		ConveyorSystem_xjal ans = root.get_ConveyorSystem_xjal();
		if (ans != null) {
			return ans;
		}
	}
	return null;
}

public MHLSettings get_MHLSettings() {
	ConveyorSpurController_xjal root = get_ConveyorSpurController_xjal();
	if (root != null) {
		MHLSettings ans = root.get_MHLSettings();
		if (ans != null) {
			return ans;
		}
	}
	return null;
}

@Override
public List<Object> getEmbeddedObjects() {
  // A new list is used when the superclass returns null, and the five blocks are then appended in
  // chain order.
  List<Object> ans = super.getEmbeddedObjects();
  if (ans == null) ans = new LinkedList<>();
  ans.add(enter);
  ans.add(exit);
  ans.add(enterTransition);
  ans.add(exitTransition);
  ans.add(moveToExit);
  return ans;
}

@SuppressWarnings("unchecked")
@Override
public AgentList<? extends ConveyorSplitController_xjal> getPopulation() {
  return (AgentList<? extends ConveyorSplitController_xjal>)super.getPopulation();
}

@SuppressWarnings("unchecked")
@Override
public List<? extends ConveyorSplitController_xjal> agentsInRange(double referenceObjectVersionIndex) {
  return (List<? extends ConveyorSplitController_xjal>)super.agentsInRange(referenceObjectVersionIndex);
}

@Override
@MireMexInternalCodegenAPI
public boolean isLoggingToDB(LoggingType type) {
    return false;
}

@Override
@MireMexInternalCodegenAPI
public void onDestroy() {
    // The embedded blocks are destroyed before the superclass, whereas doFinish below finishes the
    // superclass first.
    enter.onDestroy();
    exit.onDestroy();
    enterTransition.onDestroy();
    exitTransition.onDestroy();
    moveToExit.onDestroy();
    super.onDestroy();
}

@Override
@MireMexInternalCodegenAPI
public void doFinish() {
    super.doFinish();
    enter.doFinish();
    exit.doFinish();
    enterTransition.doFinish();
    exitTransition.doFinish();
    moveToExit.doFinish();
}







}
