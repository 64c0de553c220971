/*
 * Models one lane of an escalator as a small flowchart that pedestrians pass through: enterBlock
 * takes them from the owning escalator's selectLineBlock, isMoveUpMode routes them by the
 * escalator's direction, one of two conveyors carries them along a sloped path, and exitBlock
 * hands them to the out port. setUpGeometry must run before the conveyors are used, because
 * createGeometry builds the forward and reverse paths and landing points that the conveyor setup
 * and exit handlers read. The speed field is shared by every conveyor through set_speed, while a
 * per-side speed delegate decides how fast each pedestrian walks on the belt. The update and stop
 * methods re-read the escalator markup and push the new speed to every agent already riding.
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
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.AgentSpeedDelegate;
import com.miremex.libraries.processmodeling.Conveyor;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutput;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedEscalatorLine_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
    /**
     * Owning escalator; its selectLineBlock feeds enterBlock, its markup gives direction, speed
     * and state, and its own container supplies the escalator group's markup and pedestrian
     * behaviour.
     */
    public PedEscalator_xjal<?> container;
    /**
     * Lateral position of this lane in the escalator's local frame, used as the y coordinate of
     * all four path points before rotation.
     */
    public double offset;
    /**
     * Side of the lane; chooses which walking rule applies in onExitEnter, and the forward and
     * reverse speed delegates are built with this value and its negation.
     */
    public boolean isRight;
    /**
     * Belt speed in metres per second; set_speed copies it to every conveyor in both populations.
     */
    public double speed;
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache = null;
    /**
     * Landing nodes at the two ends of the path, placed by createGeometry; reverseExit moves
     * pedestrians to lowerPoint and forwardExit to upperPoint.
     */
    private LevelNode lowerPoint;
    private LevelNode upperPoint;
    private Path reversePath;

    private Path forwardPath;
    /**
     * Simulation time when the most recent pedestrian entered isMoveUpMode; each entry overwrites
     * it, so it holds only the latest one.
     */
    private double enterTime;

    @MireMexInternalCodegenAPI
    public PedEscalator_xjal<?> _container_DefaultValue_xjal() {
    return null;
  }

  /**
   * Returns early when the same reference is passed, so change handlers and onChange run only on a
   * real change.
   */
  public void set_container(PedEscalator_xjal<?> container) {
    if (container == this.container) {
      return;
    }
    PedEscalator_xjal<?> old_container = this.container;
    this.container = container;
    onChange_container_xjal(old_container);
    onChange();
  }

  protected void onChange_container() {
    onChange_container_xjal(container);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_container_xjal(PedEscalator_xjal<?>  old_container) {
    // Rewires enterBlock to the current container's selectLineBlock; the value passed in is not
    // used.
    enterBlock.set_selectOutputIn(container.selectLineBlock);
  }
  @MireMexInternalCodegenAPI
  public double _offset_DefaultValue_xjal() {
    return 0;
  }

  /**
   * Compared with ==, so setting the same double again triggers no change handlers.
   */
  public void set_offset(double offset) {
    if (offset == this.offset) {
      return;
    }
    double old_offset = this.offset;
    this.offset = offset;
    onChange_offset_xjal(old_offset);
    onChange();
  }

  protected void onChange_offset() {
    onChange_offset_xjal(offset);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_offset_xjal(double old_offset) {
    
  }
  
  @MireMexInternalCodegenAPI
  public boolean _isRight_DefaultValue_xjal() {
    return false;
  }

  public void set_isRight(boolean isRight) {
    if (isRight == this.isRight) {
      return;
    }
    boolean old_isRight = this.isRight;
    this.isRight = isRight;
    onChange_isRight_xjal(old_isRight);
    onChange();
  }

  protected void onChange_isRight() {
    onChange_isRight_xjal(isRight);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_isRight_xjal(boolean  old_isRight) {
    
  }

  @MireMexInternalCodegenAPI
  public double _speed_DefaultValue_xjal() {
    return 0;
  }

  /**
   * Equal values return early; otherwise the change handler pushes the new speed to every conveyor
   * before onChange.
   */
  public void set_speed(double speed) {
    if (speed == this.speed) {
      return;
    }
    double old_speed = this.speed;
    this.speed = speed;
    onChange_speed_xjal(old_speed);
    onChange();
  }

  protected void onChange_speed() {
    onChange_speed_xjal(speed);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_speed_xjal(double  old_speed) {
    // Both loops copy the field into every conveyor of each population, so forward and reverse
    // belts always share one speed after a change.
    int index1 = 0;
    for (Iterator<Conveyor<T>> iter = conveyor.iterator(); iter.hasNext(); ++index1) {
      Conveyor<T> obj = iter.next();
      obj.set_speed(speed);
    }

    int index2 = 0;
    for (Iterator<Conveyor<T>> iter = conveyorReverse.iterator(); iter.hasNext(); ++index2) {
      Conveyor<T> obj = iter.next();
      obj.set_speed(speed);
    }
  }

  /**
   * Entity length used by both conveyors; returning 0 gives every pedestrian zero length on the
   * belt.
   */
  public double agentLength(T agent) {
    return 0;
  }

  @Override
  public void setParametersToDefaultValues() {
    // The superclass defaults are applied first, then the four parameters of this line.
    super.setParametersToDefaultValues();
    container = _container_DefaultValue_xjal();
    offset = _offset_DefaultValue_xjal();
    isRight = _isRight_DefaultValue_xjal();
    speed = _speed_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean setterMethodUsed) {
    switch(name) {
      case "container":
        if (setterMethodUsed) {
          set_container((PedEscalator_xjal<?> ) value);
        } else {
          container = (PedEscalator_xjal<?> ) value;
        }
        return true;
      case "offset":
        if (setterMethodUsed) {
          set_offset(((Number)value).doubleValue());
        } else {
          offset = ((Number)value).doubleValue();
        }
        return true;
      case "isRight":
        if (setterMethodUsed) {
          set_isRight((Boolean)value);
        } else {
          isRight = (Boolean)value;
        }
        return true;
      case "speed":
        if (setterMethodUsed) {
          set_speed(((Number)value).doubleValue());
        } else {
          speed = ((Number)value).doubleValue();
        }
        return true;
    }

    return super.setParameter(name, value, setterMethodUsed);
  }

  @Override
  public <T> T getParameter(String name) {
    // Primitive fields are boxed through Object before the generic cast, for example speed 0.5
    // comes back as a Double 0.5.
    switch(name) {
      case "container":
        return (T)container;
      case "offset":
        return (T)(Double)(Object)offset;
      case "isRight":
        return (T)(Object)isRight;
      case "speed":
        return (T)(Double)(Object)speed;
    }

    return super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    // Lazily appends the four names of this class to the superclass names; the static cache means
    // the list is computed only on the first call.
    if (parameterNamesCache == null) {
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("container");
      names.add("offset");
      names.add("isRight");
      names.add("speed");
      parameterNamesCache = names.toArray(new String[names.size()]);
    }
    return parameterNamesCache;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent agent) {
    // Identity comparison against the embedded blocks; any other agent is resolved by the
    // superclass.
    if (agent == enterBlock) return "enterBlock";
    else if (agent == isMoveUpMode) return "isMoveUpMode";
    else if (agent == exitBlock) return "exitBlock";
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    if (list == conveyor) return "conveyor";
    else if (list == conveyorReverse) return "conveyorReverse";
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }

  public Conveyor<T> conveyor(int index) {
    return conveyor.get(index);
  }

  /**
   * Index is the current size, so the new conveyor goes at the end; setup reads forwardPath and
   * speed, so createGeometry must already have run.
   */
  public Conveyor<T> add_conveyor() {
    int index = conveyor.size();
    Conveyor<T> obj = instantiate_conveyor_xjal(index);
    conveyor.callSetupParameters(obj, index);
    conveyor.callCreate(obj, index);
    obj.start();
    return obj;
  }

  /**
   * Marks parameters as set and assigns them from the arguments instead of calling
   * configureConveyor, then wires and creates the conveyor through callCreate.
   */
  public Conveyor<T> add_conveyor(boolean lengthDefinedByPath, double length, double speed, boolean accumulating, Path entityLocation, Conveyor.GrabBehaviour grabBehaviour, boolean changeLengthOfEntity, boolean restoreEntityLocationOnExit) {
    int index = conveyor.size();
    Conveyor<T> obj = instantiate_conveyor_xjal(index);
    obj.markParametersAreSet();
    obj.lengthDefinedByPath = lengthDefinedByPath;
    obj.length = length;
    obj.speed = speed;
    obj.accumulating = accumulating;
    obj.entityLocation = entityLocation;
    obj.grabBehaviour = grabBehaviour;
    obj.changeLengthOfEntity = changeLengthOfEntity;
    obj.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    conveyor.callCreate(obj, index);
    obj.start();
    return obj;
  }

  /**
   * Returns false without side effects when the conveyor is not in this population; otherwise
   * detaches it from the flowchart and marks it destroyed.
   */
  public boolean remove_conveyor(Conveyor<T> obj) {
    if (!conveyor._remove(obj)) return false;
    obj.removeFromFlowchart();
    obj.setDestroyed();
    obj.removeUsdObjects();
    return true;
  }

  public Conveyor<T> conveyorReverse(int index) {
    return conveyorReverse.get(index);
  }

  /**
   * Mirror of add_conveyor for the reverse population; setup reads reversePath.
   */
  public Conveyor<T> add_conveyorReverse() {
    int index = conveyorReverse.size();
    Conveyor<T> obj = instantiate_conveyorReverse_xjal(index);
    conveyorReverse.callSetupParameters(obj, index);
    conveyorReverse.callCreate(obj, index);
    obj.start();
    return obj;
  }

  /**
   * Same as the explicit-parameter add_conveyor, but for the reverse population and its wiring.
   */
  public Conveyor<T> add_conveyorReverse(boolean lengthDefinedByPath, double length, double speed, boolean accumulating, Path entityLocation, Conveyor.GrabBehaviour grabBehaviour, boolean changeLengthOfEntity, boolean restoreEntityLocationOnExit) {
    int index = conveyorReverse.size();
    Conveyor<T> obj = instantiate_conveyorReverse_xjal(index);
    obj.markParametersAreSet();
    obj.lengthDefinedByPath = lengthDefinedByPath;
    obj.length = length;
    obj.speed = speed;
    obj.accumulating = accumulating;
    obj.entityLocation = entityLocation;
    obj.grabBehaviour = grabBehaviour;
    obj.changeLengthOfEntity = changeLengthOfEntity;
    obj.restoreEntityLocationOnExit = restoreEntityLocationOnExit;
    conveyorReverse.callCreate(obj, index);
    obj.start();
    return obj;
  }

  /**
   * Returns false if the conveyor is not in conveyorReverse; otherwise removes it from the
   * flowchart and destroys it.
   */
  public boolean remove_conveyorReverse(Conveyor<T> obj) {
    if (!conveyorReverse._remove(obj)) return false;
    obj.removeFromFlowchart();
    obj.setDestroyed();
    obj.removeUsdObjects();
    return true;
  }

  /**
   * Creates the forward conveyor as an anonymous subclass whose entity length and exit callback
   * route back to this line, and adds it to the conveyor population before returning.
   */
  protected Conveyor<T> instantiate_conveyor_xjal(int index) {
    Conveyor<T> obj = new Conveyor<T>(getEngine(), this, conveyor) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType logType) {
          return false;
        }
    
        @MireMexInternalCodegenAPI
        public SpeedUnits getUnitsForCodeOf_speed() {
          return SpeedUnits.MPS;
        }

        public double entityLength(T agent) {
          // The captured index is passed through to forwardEntityLength, which ignores it and
          // returns agentLength.
          return forwardEntityLength(this, agent, index);
        }

        @MireMexInternalCodegenAPI
        public LengthUnits getUnitsForCodeOf_entityLength() {
          return LengthUnits.METER;
        }
        
        @Override
        public void onExit(T agent) {
            // Called when a pedestrian leaves the forward conveyor; moves it to the upper landing
            // point.
            forwardExit(this, agent, index);
        }
      };
    conveyor._add(obj);
    return obj;
  }

  /**
   * Length comes from the path, the belt speed from this line's speed field, and entityLocation is
   * forwardPath, which is null until createGeometry has run.
   */
  private void configureConveyor(Conveyor<T> obj, int index, TableInput table) {
      obj.lengthDefinedByPath = true;
      obj.length = obj._length_DefaultValue_xjal();
      obj.speed = speed;
      obj.accumulating = obj._accumulating_DefaultValue_xjal();
      obj.entityLocation = forwardPath;
      obj.grabBehaviour = obj._grabBehaviour_DefaultValue_xjal();
      obj.changeLengthOfEntity = true;
      obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void connectConveyor(Conveyor<T> obj, int index, TableInput table) {
      obj.setSpeed(10, SpeedUnits.MPS);
      isMoveUpMode.outT.connect(obj.in);
      exitBlock.in.connect(obj.out);
  }

  /**
   * Mirror of instantiate_conveyor_xjal for the reverse population, using the reverse length and
   * exit handlers.
   */
  protected Conveyor<T> instantiate_conveyorReverse_xjal(int index) {
    Conveyor<T> obj = new Conveyor<T>(getEngine(), this, conveyorReverse) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType logType) {
          return false;
        }
    
        @MireMexInternalCodegenAPI
        public SpeedUnits getUnitsForCodeOf_speed() {
          return SpeedUnits.MPS;
        }

        public double entityLength(T agent) {
          return reverseEntityLength(this, agent, index);
        }

        @MireMexInternalCodegenAPI
        public LengthUnits getUnitsForCodeOf_entityLength() {
          return LengthUnits.METER;
        }
        
        @Override
        public void onExit(T agent) {
            reverseExit(this, agent, index);
        }
      };
    conveyorReverse._add(obj);
    return obj;
  }

  /**
   * Same settings as configureConveyor except that agents follow reversePath, running from the
   * upper landing down to the lower one.
   */
  private void configureReverseConveyor(Conveyor<T> obj, int index, TableInput table) {
      obj.lengthDefinedByPath = true;
      obj.length = obj._length_DefaultValue_xjal();
      obj.speed = speed;
      obj.accumulating = obj._accumulating_DefaultValue_xjal();
      obj.entityLocation = reversePath;
      obj.grabBehaviour = obj._grabBehaviour_DefaultValue_xjal();
      obj.changeLengthOfEntity = true;
      obj.restoreEntityLocationOnExit = obj._restoreEntityLocationOnExit_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void connectReverseConveyor(Conveyor<T> obj, int index, TableInput table) {
      obj.setSpeed(10, SpeedUnits.MPS);
      exitBlock.in.connect(obj.out);
      isMoveUpMode.outF.connect(obj.in);
  }

  /**
   * Entry block with no population; its input selector is assigned in configureEnterBlock.
   */
  protected SelectOutputOut<T> instantiate_enterBlock_xjal() {
    SelectOutputOut<T> obj = new SelectOutputOut<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType logType) {
          return false;
        }
    
      };
    return obj;
  }

  private void configureEnterBlock(SelectOutputOut<T> obj, TableInput table) {
    // Reads container, so a container must be set before doCreate reaches this call.
    obj.selectOutputIn = container.selectLineBlock;
  }

  @MireMexInternalCodegenAPI
  private void setEnterBlockSpeed(SelectOutputOut<T> obj, TableInput table) {
    obj.setSpeed(10, SpeedUnits.MPS);
  }

  /**
   * Routing block whose condition is the escalator's current direction; entering it also freezes
   * the pedestrian.
   */
  protected SelectOutput<T> instantiate_isMoveUpMode_xjal() {
    SelectOutput<T> obj = new SelectOutput<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType logType) {
          return false;
        }
    
        public boolean condition(T agent) {
          return isMovingUp(this, agent);
        }

        public void onEnter(T agent) {
          onMoveUpEnter(this, agent);
        }
      };
    return obj;
  }

  /**
   * Deterministic condition; choiceIsVolatile is set so the choice is made from the current
   * direction rather than a stored one.
   */
  private void configureMoveUpMode(SelectOutput<T> obj, TableInput table) {
    obj.conditionIsProbabilistic = false;
      obj.choiceIsVolatile = true;
  }

  @MireMexInternalCodegenAPI
  private void setMoveUpModeSpeed(SelectOutput<T> obj, TableInput table) {
    obj.setSpeed(10, SpeedUnits.MPS);
  }

  /**
   * Final block; on entry the pedestrian's speed and level are set for leaving the escalator.
   */
  protected PlainTransfer<T> instantiate_exitBlock_xjal() {
    PlainTransfer<T> obj = new PlainTransfer<T>(getEngine(), this, null) {
        @MireMexInternalCodegenAPI
        public boolean isLoggingToDB(LoggingType logType) {
          return false;
        }
    
        public void onEnter(T agent) {
          onExitEnter(this, agent);
        }
      };
    return obj;
  }

  private void configureExitBlock(PlainTransfer<T> obj, TableInput table) {
  }

  @MireMexInternalCodegenAPI
  private void setExitBlockSpeed(PlainTransfer<T> obj, TableInput table) {
    obj.setSpeed(10, SpeedUnits.MPS);
  }

  private double forwardEntityLength(Conveyor<T> block, T agent, int index) {
    return agentLength(agent);
  }

  /**
   * Only x and y of the base position change; z is kept from the pedestrian's current position.
   */
  private void forwardExit(Conveyor<T> block, T agent, int index) {
    //place a pedestrian at the upper landing.
    PedExtension pedExtension = GroupRegistry.getExtension(agent);
    // place the pedestrian in front of the upper landing
    pedExtension.setBasePosition(this.upperPoint.getPoint().getX(),
      this.upperPoint.getPoint().getY(),
      pedExtension.getPosition().z);
  }

  private double reverseEntityLength(Conveyor<T> block, T agent, int index) {
    return agentLength(agent);
  }

  /**
   * Same as forwardExit but uses the lower landing point, used by the reverse conveyor.
   */
  private void reverseExit(Conveyor<T> block, T agent, int index) {
    //place a pedestrian at the lower landing.
    PedExtension pedExtension = GroupRegistry.getExtension(agent);
    // place the pedestrian in front of the lower landing
    pedExtension.setBasePosition(this.lowerPoint.getPoint().getX(),
        this.lowerPoint.getPoint().getY(),
        pedExtension.getPosition().z);
  }

  private boolean isMovingUp(SelectOutput<T> block, T agent) {
    // True sends the agent to the forward conveyor, false to the reverse one; the agent itself is
    // not consulted.
    return container.markup.getMovementDirection() == EscalatorMovementDirection.UP;
  }

  /**
   * Runs for every pedestrian entering the routing block in either direction, freezing it until
   * onExitEnter unfreezes it.
   */
  private void onMoveUpEnter(SelectOutput<T> block, T agent) {
    PedExtension pedExtension = GroupRegistry.getExtension(agent);
    pedExtension.setFrozen(true);
    enterTime = this.time();
  }

  /**
   * Sets the comfortable speed for after the ride and moves the pedestrian to the destination
   * level, then unfreezes it.
   */
  private void onExitEnter(PlainTransfer<T> block, T agent) {
    //place a pedestrian at the destination level.
    PedExtension pedExtension = GroupRegistry.getExtension(agent);
    // Starts from belt speed and adds the pedestrian's own comfortable speed only if it walks
    // under the group's behaviour for this direction. Example: belt 0.5 m/s, comfortable 1.3 m/s,
    // WALK_ON_LEFT_SIDE and isRight false gives 1.8; with isRight true it stays 0.5.
    double newSpeed = speed;
    EscalatorGroup escGroup = container.container.markup;
    Escalator escalator = container.markup;
    EscalatorPedestrianBehavior pedestrianBehavior = escalator.getMovementDirection() == EscalatorMovementDirection.UP
        ? escGroup.getPedestrianBehaviorUp()
        : escGroup.getPedestrianBehaviorDown();
    switch(pedestrianBehavior) {
    case ESCALATOR_WALK_ALL:
        newSpeed += pedExtension.getComfortableSpeed(SpeedUnits.MPS);
        break;
    case ESCALATOR_WALK_ON_LEFT_SIDE:
      if (!isRight) {
        newSpeed += pedExtension.getComfortableSpeed(SpeedUnits.MPS);
      }
      break;
    case ESCALATOR_WALK_ON_RIGHT_SIDE:
      if (isRight) {
        newSpeed += pedExtension.getComfortableSpeed(SpeedUnits.MPS);
      }
      break;
    default:
      break;
    }
    pedExtension.getMotion().setComfortableSpeed(newSpeed);
    // Default mapping is lower level to upper level; moving down swaps them so the destination is
    // the lower level.
    PedLevel_xjal currentLevel = getSettings().getPedLevel(escGroup.getLevel());
    PedLevel_xjal destinationLevel = getSettings().getPedLevel(escGroup.getUpperLevel());
    if (escalator.getMovementDirection() == EscalatorMovementDirection.DOWN) {
      PedLevel_xjal tmp = currentLevel;
      currentLevel = destinationLevel;
      destinationLevel = tmp;
    }
    // Different levels need a full level change; on the same level only the labels are
    // re-initialized and used as the base z.
    if (currentLevel != destinationLevel) {
      getSettings().placeOnLevel(agent, destinationLevel);
    } else {
      //otherwise, need to set labels
      pedExtension.setBaseZ(destinationLevel.initLabels());
    }
    pedExtension.setFrozen(false);
  }

  void setUpGeometry() {
    // Order matters: createGeometry sets forwardPath and reversePath, which the conveyor setup
    // reads while createConveyors adds them.
    createGeometry();
    createConveyors();
  }

  /**
   * Builds four points along the lane in the escalator group's local frame, all at y = offset,
   * then rotates and translates them into the space. Example: lower landing 2, length 10, upper
   * landing 2 gives x = -e, 2, 12, 14 + e, where e is 0.25 m in pixel units. The rise at the top
   * is length times tan(angle), so length 10 at 30 degrees lifts z by about 5.77.
   */
  private void createGeometry() {
    EscalatorGroup owner = container.markup.getOwner();
    PedLevel_xjal level = this.getSettings().getPedLevel(owner.getLevel());
    double z1 = owner.getLevel().getZ() + owner.getZ();
    // Each end is extended 0.25 m beyond the landings, converted to the level's pixel units.
    double levOffset = level.toPixelUnits(0.25);
    Point p0 = new Point(-levOffset, this.offset);
    double z2 = z1;
    Point p1 = new Point(owner.getLowerLandingLength(), this.offset);
    double z3 = z1;
    Point p2 = new Point(owner.getLowerLandingLength() + owner.getLength(), this.offset);
    double z4 = z1 + owner.getLength() * Math.sin(owner.getAngle()) / Math.cos(owner.getAngle());
    Point p3 = new Point(owner.getLowerLandingLength() + owner.getLength() + owner.getUpperLandingLength() + levOffset, this.offset);
    double z5 = z1 + owner.getLength() * Math.sin(owner.getAngle()) / Math.cos(owner.getAngle());
    
    // Rotation is applied before translation, so points turn about the group's local origin and
    // are then moved to the group's position.
    PedGeometry.rotatePoint(p0, owner.getRotation());
    PedGeometry.rotatePoint(p1, owner.getRotation());
    PedGeometry.rotatePoint(p2, owner.getRotation());
    PedGeometry.rotatePoint(p3, owner.getRotation());
    PedGeometry.translatePoint(p0, owner.getX(), owner.getY());
    PedGeometry.translatePoint(p1, owner.getX(), owner.getY());
    PedGeometry.translatePoint(p2, owner.getX(), owner.getY());
    PedGeometry.translatePoint(p3, owner.getX(), owner.getY());
    
    // Three straight segments: flat lower landing, sloped run, flat upper landing;
    // initializeInternal is called after all segments are added.
    forwardPath = new Path();
    forwardPath.setOwner(owner.getSpace());
    forwardPath.addSegment(new MarkupSegmentLine(p0.getX(), p0.getY(), z2,
        p1.getX(), p1.getY(), z3));
    forwardPath.addSegment(new MarkupSegmentLine(p1.getX(), p1.getY(), z3,
        p2.getX(), p2.getY(), z4));
    forwardPath.addSegment(new MarkupSegmentLine(p2.getX(), p2.getY(), z4,
        p3.getX(), p3.getY(), z5));
    forwardPath.initializeInternal();
    
    // Same points in reverse order, from upper landing to lower, sharing the forward path's space.
    reversePath = new Path();
    reversePath.setOwner(forwardPath.getSpace());
    reversePath.addSegment(new MarkupSegmentLine(p3.getX(), p3.getY(), z5,
        p2.getX(), p2.getY(), z4));
    reversePath.addSegment(new MarkupSegmentLine(p2.getX(), p2.getY(), z4,
        p1.getX(), p1.getY(), z3));
    reversePath.addSegment(new MarkupSegmentLine(p1.getX(), p1.getY(), z3,
        p0.getX(), p0.getY(), z2));
    reversePath.initializeInternal();
    
    // Landing nodes sit at the outer path ends, p0 and p3, on the group's base level.
    lowerPoint =new LevelNode(level, p0);
    upperPoint =new LevelNode(level, p3);
  }

  /**
   * Creates exactly one conveyor in each population; the reverse one gets the opposite side flag,
   * so a lane's walking side follows the travel direction.
   */
  private void createConveyors() {
    //forward conveyor
    this.add_conveyor().setAgentSpeedDelegate_xjal(new SideSpeedDelegate(isRight));
    //reverse conveyor
    this.add_conveyorReverse().setAgentSpeedDelegate_xjal(new SideSpeedDelegate(!isRight));
  }

  @Override
  public boolean updateCoordinates(Agent mover, boolean reset) {
    // Assumes each population holds at least one conveyor, as createConveyors provides; both are
    // asked to update the mover and true is returned regardless.
    this.conveyor.get(0).updateCoordinates(mover, reset);
    this.conveyorReverse.get(0).updateCoordinates(mover, reset);
    return true;
  }

  /**
   * Takes the escalator's speed unless it is blocked, in which case the previous speed is kept;
   * then every riding agent's speed is refreshed so the side delegate is re-evaluated.
   */
  void updateSpeed() {
    Escalator escalator = container.markup;
    if (!escalator.isBlocked()) {
      set_speed(escalator.getSpeed(SpeedUnits.MPS));
    }
    for(Iterator<T> iter = conveyor.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyor.get(0).updateAgentSpeed_xjal(agent);
    }
    for(Iterator<T> iter = conveyorReverse.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyorReverse.get(0).updateAgentSpeed_xjal(agent);
    }   
  }

  /**
   * Sets belt speed to 0 and refreshes every riding agent on both conveyors; the delegate still
   * decides whether they keep walking.
   */
  void stopMoving() {
    this.set_speed(0);
    for(Iterator<T> iter = conveyor.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyor.get(0).updateAgentSpeed_xjal(agent);
    }
    for(Iterator<T> iter = conveyorReverse.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyorReverse.get(0).updateAgentSpeed_xjal(agent);
    }  
  }

  /**
   * Raises an error if any pedestrian is still on either conveyor when the direction is about to
   * change.
   */
  void checkDirectionChange(EscalatorMovementDirection dir) {
    if (this.conveyor.get(0).size() != 0
        || this.conveyorReverse.get(0).size() != 0) {
      error("");
    }
  }

  void onBehaviorChange(EscalatorPedestrianBehavior behavior) {
  }

  /**
   * Same effect as stopMoving: zero belt speed and a speed refresh for every rider.
   */
  void stopMovingAll() {
    this.set_speed(0);
    for(Iterator<T> iter = conveyor.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyor.get(0).updateAgentSpeed_xjal(agent);
    }
    for(Iterator<T> iter = conveyorReverse.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyorReverse.get(0).updateAgentSpeed_xjal(agent);
    }  
    
  }

  /**
   * Unlike updateSpeed, takes the escalator's speed only while it is running, so a stopped
   * escalator keeps the last belt speed.
   */
  void updateSpeedRunning() {
    Escalator escalator = container.markup;
    if (escalator.isRunning()) {
     set_speed(escalator.getSpeed(SpeedUnits.MPS));
    }
    for(Iterator<T> iter = conveyor.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyor.get(0).updateAgentSpeed_xjal(agent);
    }
    for(Iterator<T> iter = conveyorReverse.get(0).iterator(); iter.hasNext(); ) {
        T agent = iter.next();
        conveyorReverse.get(0).updateAgentSpeed_xjal(agent);
    }  
  }
  
  double getEnterTime() {
    return enterTime;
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
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * Per-agent walking speed on the belt: 0 if the escalator is blocked, the full comfortable speed
   * if it is not running, otherwise the comfortable speed only when the group's behaviour for the
   * current direction lets this side walk, else 0.
   */
  private class SideSpeedDelegate implements AgentSpeedDelegate, Serializable {
    private static final long serialVersionUID = 1L;
    final boolean isRightSide;
    
    SideSpeedDelegate(boolean isRightSide) {
      this.isRightSide = isRightSide;
    }
    
    @Override
    public double getSpeed(Agent agent, SpeedUnits units) {
      Escalator escalator = container.markup;
      if (escalator.isBlocked()) {
        return 0;
      }
      // A stopped but unblocked escalator is walked like stairs, at comfortable speed regardless
      // of side.
      if(!escalator.isRunning()) {
        return comfortableSpeed(agent, units);
      }
      EscalatorGroup escGroup = container.container.markup;
      EscalatorPedestrianBehavior pedestrianBehavior = escalator.getMovementDirection() == EscalatorMovementDirection.UP
          ? escGroup.getPedestrianBehaviorUp()
          : escGroup.getPedestrianBehaviorDown();
      // WALK_ALL always walks; the side behaviours walk only on the matching side; any other value
      // falls to the final return of 0.
      switch(pedestrianBehavior) {
        case ESCALATOR_WALK_ALL:
          return comfortableSpeed(agent, units);
        case ESCALATOR_WALK_ON_LEFT_SIDE:
          if (!isRightSide) {
            return comfortableSpeed(agent, units);
          }
          break;
        case ESCALATOR_WALK_ON_RIGHT_SIDE:
          if (isRightSide) {
            return comfortableSpeed(agent, units);
          }
          break;
        default:
          break;
      }
      return 0;
    }
    
    /**
     * The registry value is taken as metres per second and converted to the requested units.
     */
    private double comfortableSpeed(Agent agent, SpeedUnits units) {
      double speed = GroupRegistry.getComfortableSpeed(agent);
      return SpeedUnits.MPS.convertTo(speed, units);
    }
    
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedEscalatorLine_xjal.class);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Embedded blocks created in createBlocks and configured, wired and started in doCreate and
   * doStart.
   */
  public SelectOutputOut<T> enterBlock;

  public SelectOutput<T> isMoveUpMode;
  public PlainTransfer<T> exitBlock;

  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION,
      customText = "com.miremex.libraries.processmodeling.Conveyor<T>")
  public _conveyor_Population conveyor = new _conveyor_Population(this);
  public class _conveyor_Population extends AgentArrayList<Conveyor<T>> {
    _conveyor_Population(Agent owner) {
      super(owner);
    }
    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() { return false; }

    @Override
    @MireMexInternalCodegenAPI
    public Conveyor<T> instantiateAgent(int index) {
      return instantiate_conveyor_xjal(index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(Conveyor<T> agent, int index, TableInput table) {
      // Called by add_conveyor with no table; the index and table are passed on but not read.
      configureConveyor(agent, index, table);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(Conveyor<T> agent, int index, TableInput table) {
      // Wiring happens before create, so the conveyor is connected when it is created.
      connectConveyor(agent, index, table);
      agent.create();
    }
  }

  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION,
      customText = "com.miremex.libraries.processmodeling.Conveyor<T>")
  public _conveyorReverse_Population conveyorReverse = new _conveyorReverse_Population(this);
  public class _conveyorReverse_Population extends AgentArrayList<Conveyor<T>> {
    _conveyorReverse_Population(Agent owner) {
      super(owner);
    }
    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() { return false; }

    @Override
    @MireMexInternalCodegenAPI
    public Conveyor<T> instantiateAgent(int index) {
      return instantiate_conveyorReverse_xjal(index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(Conveyor<T> agent, int index, TableInput table) {
      configureReverseConveyor(agent, index, table);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(Conveyor<T> agent, int index, TableInput table) {
      // As in the forward population, the conveyor is connected before it is created.
      connectReverseConveyor(agent, index, table);
      agent.create();
    }
  }

  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);


  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel  = 2;

  @MireMexInternalCodegenAPI
  protected static final int _iconBackground  = 3;

  @MireMexInternalCodegenAPI
  protected static final int _polyline  = 4;

  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic  = 5;

  /**
   * Next free shape id after the four shape ids above.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 6;

  protected ShapeText ParametersLabel;
  protected ShapeRectangle iconBackground;
  protected ShapePolyLine polyline;
  protected ShapeGroup iconMnemonic;

  /**
   * Offsets of the eight icon polyline points; the DX, DY and DZ arrays must keep the same length.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() {
    return new double[]  {
        0, 5, 25, 30, 30, 25, 5, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() {
    return new double[]  {
        0, 0, -15, -15, -10, -10, 5, 5};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal() {
    return new double[]  {
        0, 0, 0, 0, 0, 0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  private void addLabels() {
    // Only the parameters label is placed on level1; the icon shapes go to the icon group instead.
    level1.addAll(new LevelElement[]{ParametersLabel});
  }

  protected Level level1;

  private Level[] levels;

  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void initShapes() {
    // The label is created hidden; the rectangle and polyline are later used by the icon.
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 330, -265, 0, 0, null, _iconBackground_Fill_Color, 40, 30, 10, 1, LINE_STYLE_SOLID);
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15, 5, 0, ColorConstants.white, ColorConstants.white, 8, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), true, 10, 2, LINE_STYLE_SOLID);
  }

  @MireMexInternalCodegenAPI
  private void createIconGroup() {
    // Must run after initShapes, since it groups the polyline created there.
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 350, -250, 0, 0, new Object[] {polyline});
  }

  @MireMexInternalCodegenAPI
  private void afterCreate() {
  }

  /**
   * Appends level1 to the superclass levels and then creates the shapes, so initShapes runs
   * whenever blocks are created.
   */
  private void createLevels() {
    level1 = new Level(this,"level1",SHAPE_DRAW_2D3D,0.0,true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {
      level1});
    initShapes();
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

  public Port<Object, Object> out = new Port<>(this);

  /**
   * Transient references serialized by reference; bindSettings fills them from the owner chain.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedLevel_xjal pedLevel_xjal;

  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedSettings pedSettings;

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    if (port == out) return "out";
    return super.getNameOf(port);
  }

  /**
   * Engine constructor builds the embedded blocks, levels and shapes at once; the parameter
   * constructor below does not.
   */
  public PedEscalatorLine_xjal(Engine engine, Agent owner, AgentList<? extends PedEscalatorLine_xjal> population) {
    super(engine, owner, population);
    createBlocks();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    bindSettings();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    createBlocks();
  }

  @MireMexInternalCodegenAPI
  private void createBlocks() {
    // The three blocks are created before createLevels and bindSettings; their configuration waits
    // until doCreate.
    enterBlock = instantiate_enterBlock_xjal();
    isMoveUpMode = instantiate_isMoveUpMode_xjal();
    exitBlock = instantiate_exitBlock_xjal();
    createLevels();
    bindSettings();
  }

  @MireMexInternalCodegenAPI
  private void bindSettings() {
    // Both stay null when the owner is not a PedEscalator_xjal.
    pedLevel_xjal = get_PedLevel_xjal();
    pedSettings = get_PedSettings();
  }

  public PedEscalatorLine_xjal() {
  }

  /**
   * Marks parameters as set and assigns the fields directly, so no change handlers run.
   */
  public PedEscalatorLine_xjal(PedEscalator_xjal<?>  container, double offset, boolean isRight, double speed) {
    markParametersAreSet();
    this.container = container;
    this.offset = offset;
    this.isRight = isRight;
    this.speed = speed;
  }

  @MireMexInternalCodegenAPI
  private void instantiateMissingConveyors() {
    // The loop bound is 0, so the body runs only while the current size is below 0.
    for (int index = 0, mxSz = 0, size = conveyor.size(); size < mxSz; ++index, ++size) {
      instantiate_conveyor_xjal(size);
    }
    for (int index = 0, mxSz = 0, size = conveyorReverse.size(); size < mxSz; ++index, ++size) {
      instantiate_conveyorReverse_xjal(size);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Order: shapes and presentation first, then blocks configured and created, then wiring, then
    // each existing conveyor configured, connected and created, and finally the initial state and
    // afterCreate.
    super.doCreate();
    instantiateMissingConveyors();

    initPlainVariables();

    Map<String, Object> usdObjects = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    createIconGroup();
    addLabels();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver); 
    instantiateMissingConveyors();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedEscalatorLine_xjal.icon", "modelElementDescriptors"), true, true, new Object[] {
        iconBackground, iconMnemonic});
    icon.setIconOffsets(330, -260);
    {
      TableInput custom = null;
      configureEnterBlock(enterBlock, custom);
      setEnterBlockSpeed(enterBlock, custom);
      enterBlock.createAsEmbedded();
    }
    {
      TableInput custom = null;
      configureMoveUpMode(isMoveUpMode, custom);
      setMoveUpModeSpeed(isMoveUpMode, custom);
      isMoveUpMode.createAsEmbedded();
    }
    {
      TableInput custom = null;
      configureExitBlock(exitBlock, custom);
      setExitBlockSpeed(exitBlock, custom);
      exitBlock.createAsEmbedded();
    }

    // enterBlock feeds isMoveUpMode, and the line's out port maps to exitBlock's output, so
    // pedestrians leave through out.
    isMoveUpMode.in.connect(enterBlock.out);
    out.map((Port) exitBlock.out);

    // Covers conveyors already in the populations at create time; those added later by
    // setUpGeometry are set up through the population callbacks instead.
    for (int i = 0; i < conveyor.size(); ++i) {
      Conveyor<T> obj = conveyor.get(i);
      TableInput custom = null;
      configureConveyor(obj, i, custom);
      connectConveyor(obj, i, custom);
      obj.createAsEmbedded();
    }

    for (int i = 0; i < conveyorReverse.size(); ++i) {
      Conveyor<T> obj = conveyorReverse.get(i);
      TableInput custom = null;
      configureReverseConveyor(obj, i, custom);
      connectReverseConveyor(obj, i, custom);
      obj.createAsEmbedded();
    }

    //Set up the initial state of the extended state machine of this agent.
    setupInitialConditions_xjal(PedEscalatorLine_xjal.class);
    afterCreate();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // Conveyors start before the three blocks.
    super.doStart();
    for (Iterator<Conveyor<T>> iter = conveyor.iterator(); iter.hasNext(); ) {
      Conveyor<T> obj = iter.next();
      obj.startAsEmbedded();
    }
    for (Iterator<Conveyor<T>> iter = conveyorReverse.iterator(); iter.hasNext(); ) {
      Conveyor<T> obj = iter.next();
      obj.startAsEmbedded();
    }
    enterBlock.startAsEmbedded();
    isMoveUpMode.startAsEmbedded();
    exitBlock.startAsEmbedded();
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

  /**
   * Returns the owner only when it is a PedEscalator_xjal, otherwise null; the other lookups climb
   * the owner chain through it.
   */
  public PedEscalator_xjal get_PedEscalator_xjal() {
    //Finding the lowest level of ambient.
    Agent owner = getOwner();
    if (owner instanceof PedEscalator_xjal)
      return(PedEscalator_xjal)owner;
    return null;
  }

  /**
   * Delegates to the owning escalator; null if there is no such owner or it returns null.
   */
  public PedEscalators_xjal get_PedEscalators_xjal() {
    //Ambient at level -1
    PedEscalator_xjal o = get_PedEscalator_xjal();
    if (o != null) {
      PedEscalators_xjal res = o.get_PedEscalators_xjal();
      if (res != null) {
        return res;
      }
    }
    
    return null;
  }

  /**
   * Same lookup pattern as above, for the pedestrian level.
   */
  public PedLevel_xjal get_PedLevel_xjal() {
    //Ambient at level -2
    PedEscalator_xjal o = get_PedEscalator_xjal();
    if (o != null) {
      PedLevel_xjal res = o.get_PedLevel_xjal();
      if (res != null) {
        return res;
      }
    }
    
    return null;
  }

  /**
   * Same lookup pattern as above, for the pedestrian settings.
   */
  public PedSettings get_PedSettings() {
    //Ambient at level -3
    PedEscalator_xjal o = get_PedEscalator_xjal();
    if (o != null) {
      PedSettings res = o.get_PedSettings();
      if (res != null) {
        return res;
      }
    }
    
    return null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // A null list from the superclass is replaced, so this always returns a list ending with the
    // two populations and three blocks.
    List<Object> list = super.getEmbeddedObjects();
    if (list == null) list = new LinkedList<>();
    list.add(conveyor);
    list.add(conveyorReverse);
    list.add(enterBlock);
    list.add(isMoveUpMode);
    list.add(exitBlock);
    return list;
  }

  @Override
  public AgentList<? extends PedEscalatorLine_xjal> getPopulation() {
    return (AgentList<? extends PedEscalatorLine_xjal>) super.getPopulation();
  }

  @Override
  public List<? extends PedEscalatorLine_xjal> agentsInRange(double range) {
    return (List<? extends PedEscalatorLine_xjal>) super.agentsInRange(range);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType logType) {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Destroys the port, then all conveyors, then the three blocks, and the superclass last.
    out.onDestroy();
    for (Iterator<Conveyor<T>> iter = conveyor.iterator(); iter.hasNext(); ) {
      iter.next().onDestroy();
    }
    for (Iterator<Conveyor<T>> iter = conveyorReverse.iterator(); iter.hasNext(); ) {
      iter.next().onDestroy();
    }
    enterBlock.onDestroy();
    isMoveUpMode.onDestroy();
    exitBlock.onDestroy();
    super.onDestroy();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    // The superclass finishes first, then conveyors, then blocks, in the same order as doStart.
    super.doFinish();
    for (Iterator<Conveyor<T>> iter = conveyor.iterator(); iter.hasNext(); ) {
      Conveyor<T> obj = iter.next();
      obj.doFinish();
    }
    for (Iterator<Conveyor<T>> iter = conveyorReverse.iterator(); iter.hasNext(); ) {
      Conveyor<T> obj = iter.next();
      obj.doFinish();
    }
    enterBlock.doFinish();
    isMoveUpMode.doFinish();
    exitBlock.doFinish();
  }


  /** The number of pedestrians on the line, both ways. */
  int getOccupancy() {
    // Counts only the first conveyor of each population.
    return conveyor.get(0).size() + conveyorReverse.get(0).size();
  }
}
