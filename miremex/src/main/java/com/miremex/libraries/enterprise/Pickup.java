/*
 * Moves entities from a queue into a container entity as each container passes through, and then
 * pushes the container onward. Containers arrive on the in port, and the inMonitor condition event
 * fires when one is ready. executeActionOf then runs onEnter and resolves the source queue, either
 * from queue(entity) or from the agent on the inPickup port. It then moves the matching entities
 * into the container according to pickupType, calling onPickup for each, and finishes with onExit
 * before handing the container to out. Parameter access, the shape geometry of the icon and the
 * editor drawing are answered through per-name or per-shape-id switches that fall back to the
 * superclass.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Pickup instantly picks up entities in a queue attached to it into the container entity currently "at service" in the Pickup.
 * Pickup behavior is configurable with the parameter pickupType set to "By condition", "By quantity" or "All".
 * 
 * When pickupType is "All" all agents in connected queue will be picked up into the container.
 * When "By quantity" pickupType then up to the number of agents returned by quantity are picked up into the container. 
 * The quantity is function of container entity and can be defined in quantity field.
 * When "By condition" pickupType the condition is checked in each agent in queue and all that fit will be picked up into the container. 
 * Condition is function of container and agent in queue entities.
 * 
 * Following methods are executed during entity flow in the Pickup:
 *  	-onEnter when container entity arrives at the Pickup
 *  	-onPickup for every picked up agent
 *  	-onExit when container is about to leave the Pickup
 */
public class Pickup<TContainer extends Entity, T extends Entity> extends  Agent 
{
  /**
   * Selection mode for picked entities. It holds one of BY_CONDITION (0), QUANTITY (1) or ALL (2),
   * and defaults to 0 through _pickupType_DefaultValue_xjal.
   */
  public int pickupType;

  /**
   * Default used by setParametersToDefaultValues; 0 equals BY_CONDITION.
   */
  @MireMexInternalCodegenAPI
  public int _pickupType_DefaultValue_xjal()
  {
    return 0;
  }

  /**
   * Change hook that receives the previous value; it is empty here, so a subclass can override it
   * to react to a new pickupType.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_pickupType_xjal(int oldValue)
  {
  }

  /**
   * Setter that fires both the per-parameter hook and the agent-wide onChange, unlike setParameter
   * with callOnChange false, which only assigns the field.
   */
  public void set_pickupType(int pickupType)
  {
    // Setting the same value returns before any hook runs, so repeated sets don't notify inMonitor
    // again.
    if(pickupType == this.pickupType)
    {
      return;
    }
    int _oldValue_xjal = this.pickupType;
    this.pickupType = pickupType;
    // The field is already updated when the hook runs, so the hook reads the new value from
    // this.pickupType and the old one from its argument.
    onChange_pickupType_xjal(_oldValue_xjal);
    // onChange forwards to inMonitor.onChange, so the waiting condition event learns about the new
    // setting.
    onChange();
  }

  /**
   * Calls the change hook with the current value in the old-value slot, so the hook sees no
   * difference between old and new.
   */
  protected void onChange_pickupType()
  {
    onChange_pickupType_xjal(pickupType);
  }

  /**
   * Specifies the condition that should be met by an agent in the queue to be picked up.
   * Function variables:
   * 	entity - container entity waiting for pickup at the current pickup
   *  t - the entity in the queue that is considered for pickup into entity
   * Function returns:
   * 	true if the candidate entity fits, otherwise false
   */
  public boolean condition(TContainer entity, T t)

  {
    Pickup agent = this;
	
	// The default accepts every candidate, so with the default pickupType of BY_CONDITION every
	// entity in the queue is picked up unless a subclass overrides this.
	return true;  }

  /**
   * Specifies the "quantity" of agents in the queue to be picked up.
   * Function parameter:
   * 	container - an agent waiting for pickup at the current pickup
   * Function returns:
   *  the number of agents that should be picked up to the container from the queue
   */
  public int quantity(TContainer container)

  {
    Pickup agent = this;
	
	// Default quantity of 1. With pickupType QUANTITY, each container takes at most the first
	// queued entity. A return of zero or less takes none.
	return 1;
  }

  /**
   * Called when an agent is about to enter pickup. Use this callback to access the agent entering the pickup via the variable entity.
   * Function parameter:
   * 	entity - container entity which is about to be assigned at the current pickup
   */
  public void onEnter(TContainer entity)

  {
    Pickup agent = this;
	
  }

  /**
   * Called when an agent is picked up at the pickup into the container. This callback is called for every picked up agent.
   * Function parameters:
   * 	entity -the container into which the other agent is picked up
   * 	t - the agent that is currently to be picked up
   */
  public void onPickup(TContainer entity, T t)

  {
    Pickup agent = this;
	
  }

  /**
   * Called when an agent is about to exit pickup. Use this callback to access the agent being exit via the variable entity.
   * Function parameter:
   * 	entity - container entity which is being deassigned from the current pickup
   */
  public void onExit(TContainer entity)

  {
    Pickup agent = this;
	
  }

  /**
   * Queue from which entities will be fetched and assembled into container.
   * This property takes precedence over a connected port if set.
   * 
   * Keep it empty to fetch from the queue attached to the Pickup. 
   * The parameter value could be defined as property function of the container entity.
   */
  public Queue queue(TContainer entity)

  {
    Pickup agent = this;
	
	// Returning null makes executeActionOf fall back to the Queue agent connected to the inPickup
	// port.
	return null;
  }

  /**
   * Restores the parameter after the superclass resets its own; it assigns the field directly, so
   * no change hooks fire.
   */
  @Override public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    pickupType = _pickupType_DefaultValue_xjal();
  }

  /**
   * Sets a parameter by name. It returns true when this class handled the name and otherwise
   * defers to the superclass. The value must be a Number, since it is cast and truncated with
   * intValue, so 2.7 becomes 2.
   */
  @Override public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal)
  {
    // The switch narrows on the string hash, and the equals check then confirms the exact name, so
    // another name with the same hash falls through to the superclass.
    switch(_name_xjal.hashCode())
    {
      case -964988970:
        if(_name_xjal.equals("pickupType"))
        {
          // The flag chooses between the full setter, which runs the hooks and onChange, and a
          // silent field assignment.
          if(_callOnChange_xjal)
          {
            set_pickupType(((Number)_value_xjal).intValue());
          }
          else
          {
            pickupType = ((Number)_value_xjal).intValue();
          }
          return true;
        }
        break;
    }
    return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
  }

  /**
   * Reads a parameter by name. pickupType is returned boxed as an Integer and cast to the caller's
   * type, so asking for a different type fails at the caller's assignment.
   */
  @SuppressWarnings("unchecked")
  @Override public <T> T getParameter(String _name_xjal)
  {
    Object _result_xjal;
    switch(_name_xjal.hashCode())
    {
      case -964988970:
        if(_name_xjal.equals("pickupType"))
        {
          _result_xjal = pickupType;
          return (T)_result_xjal;
        }
        break;
    }
    _result_xjal = super.getParameter(_name_xjal);
    return (T)_result_xjal;
  }

  /**
   * Builds the name list lazily. It copies the superclass names and appends "pickupType". The
   * result is cached in a static array, so every Pickup instance shares the same array after the
   * first call.
   */
  @Override public String[] getParameterNames()
  {
    String[] result = _parameterNames_xjal;
    if(result == null)
    {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("pickupType");
      result = list.toArray(new String[list.size()]);
      // After caching, later calls return the same array object without rebuilding it.
      _parameterNames_xjal = result;
    }
    return result;
  }

  /**
   * Static cache for getParameterNames, shared by all instances and filled on first use.
   */
  @MireMexInternalCodegenAPI
  private static String[] _parameterNames_xjal;

  /**
   * Static cache for getElementDesciptors, null until the first call builds it.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    // Builds the descriptors from the superclass map for the Pickup class only once, then reuses
    // them on later calls.
    if(elementDesciptors_xjal == null)
    {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Pickup.class);
    }
    return elementDesciptors_xjal;
  }

  /**
   * Condition event that watches the in port. Its condition is in.isEntityReady(), and its action
   * performs the whole pickup for one container.
   */
  public EventCondition inMonitor = new EventCondition(this);

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @MireMexInternalCodegenAPI
  @Override public String getNameOf(EventCondition _e)
  {
    if(_e==inMonitor)
      return "inMonitor";
    return super.getNameOf(_e);
  }

  /**
   * Supplies the trigger for inMonitor: it becomes true while the in port has an entity ready to
   * take.
   */
  @MireMexInternalCodegenAPI
  @Override public boolean testConditionOf(EventCondition _e)
  {
    if(_e==inMonitor)
      return in.isEntityReady();
    return super.testConditionOf(_e);
  }

  /**
   * Action of inMonitor, and the only place entities are moved. Per ready container, the steps run
   * in a fixed order: onEnter, queue resolution, the pickup loop, onExit, then out.take.
   */
  @MireMexInternalCodegenAPI
  @Override public void executeActionOf(EventCondition _e)
  {
    if(_e==inMonitor)
    {
      EventCondition self = _e;
      {
        // Takes the waiting container from the in port; when it yields null, the whole pickup is
        // skipped and only the restart below runs.
        TContainer entity=(TContainer)in.getEntity();
        if(entity!=null)
        {
          // onEnter runs before queue(entity) is asked, so it can prepare state that the queue
          // function reads.
          onEnter(entity);
          
          // Fall back to the queue connected to the inPickup port
          Queue q=queue(entity);
          // Fallback when queue(entity) gives no queue: the first agent connected to inPickup is
          // used. It must be a Queue, and an error is reported when nothing is connected.
          if(q==null)
          {
          	EnterpriseLibraryPort[] qports=inPickup.getConnectedPorts();
          	if(qports==null || qports.length==0)
          		error(Messages.format(Messages.ERROR_PICKUP_NO_QUEUE));
          	// Only the first connected port is consulted; any further connections to inPickup are
          	// ignored.
          	Agent ao=qports[0].getAgent();
          	if(!(ao instanceof Queue))
          		error(Messages.get(Messages.ERROR_PICKUP_ONLY_QUEUE_SUPPORTED));
          
          	q=(Queue)ao;
          }
          
          // qneeded only matters for QUANTITY. It is read from quantity(entity) once per
          // container, before the loop, so the limit does not change while items are removed.
          int qneeded=0;
          if(pickupType==QUANTITY)
            qneeded=quantity(entity);
          // yes starts true and is never reassigned for ALL, so in that mode every queued entity
          // is taken.
          boolean yes=true;
          // q.size() is re-read each pass because removals shrink the queue during the loop.
          for(int i=0;i<q.size();i++)
          {
            // Entities are read by index from the live queue and cast to T without a type check.
            T qentity=(T)q.get(i);
            if(pickupType==BY_CONDITION)
              yes=condition(entity,qentity);
            else if(pickupType==QUANTITY)
            {
              // Example: three queued entities with quantity 2. Indexes 0 and 0 again are taken
              // while qneeded goes 2, then 1, then 0. On the third pass qneeded is 0, so the loop
              // breaks and one entity stays in the queue.
              yes=qneeded>0;
              if(!yes)
                break;
              // The counter drops only when an entity is actually taken, so it counts picked
              // entities, not loop passes.
              qneeded--;
            }
            if(yes)
            {
              // The entity leaves the queue before it is added to the container, so it is never
              // held by both at once.
              q.remove(qentity);
              entity.addEntityToContents(qentity);
              // onPickup runs after the move, so inside it the entity is already in the
              // container's contents.
              onPickup(entity,qentity);
              // Running total across all containers, shown by the textInCount1 label and by
              // toString.
              countPickedUp++;
              // The removal shifts the next entity into index i. Stepping back makes the next pass
              // check that entity instead of skipping it.
              i--;
            }
          }
          
          // onExit runs after every pickup for this container and before it is handed to the out
          // port.
          onExit(entity);
          
          // Pushes the loaded container out, which is also what empties the in port for the next
          // arrival.
          out.take(entity);
        }
      }
      // Re-arms the condition event so the next container that becomes ready on the in port
      // triggers this action again.
      inMonitor.restart();
      return;
    }
    super.executeActionOf(_e);
  }

  /**
   * Entry port for container entities; inMonitor polls its readiness and takes entities from it.
   */
  public InPort in = new InPort(this);

  /**
   * Exit port for loaded containers. Its timeViolation state drives the visibility of
   * cannotExitIndicator.
   */
  public OutPortPush out = new OutPortPush(this);

  /**
   * Port whose connected agent is used as the source queue when queue(entity) returns null.
   */
  public InPort inPickup = new InPort(this);

  /**
   * Number of entities picked up since doCreate, which resets it to 0.
   */
  private int countPickedUp;

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2929770893001122197L;

  @MireMexInternalCodegenAPI
  @Override public String getNameOf(Port<?,?> _p)
  {
    if(_p == in)
      return "in";
    if(_p == out)
      return "out";
    if(_p == inPickup)
      return "inPickup";
    return super.getNameOf(_p);
  }

  // Constructors
  public Pickup(Engine engine, Agent owner, AgentList<? extends Pickup> ownerPopulation)
  {
    // Engine-attached constructor; it wires references right after the superclass sets the engine,
    // owner and population.
    super(engine, owner, ownerPopulation);
    instantiateBaseStructureThis_xjal();
  }

  /**
   * Re-runs reference setup whenever the owner changes, so any cached references follow the new
   * owner.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }

  /**
   * Rebuilds the superclass structure first, then this class's own part.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
    instantiateBaseStructureThis_xjal();
  }

  /**
   * Structure setup specific to Pickup, shared by the engine constructor and
   * instantiateBaseStructure_xjal.
   */
  @MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal()
  {
    setupReferences_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupReferences_xjal()
  {
  }

  /**
   * No-argument constructor; it leaves pickupType to be set by setParametersToDefaultValues or
   * setParameter.
   */
  public Pickup()
  {
  }

  public Pickup(int pickupType)
  {
    // Marks the parameters as given before the field is assigned. The direct assignment means no
    // change hooks or onChange run from this constructor.
    markParametersAreSet();
    this.pickupType = pickupType;
  }

  /**
   * Creation step: after the superclass creates its part, countPickedUp is reset to 0 and the
   * initial conditions for Pickup are applied.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();
    setupPlainVariables_Pickup_xjal();
    setupInitialConditions_xjal(Pickup.class);
  }

  /**
   * Gives a spatial extension a speed only when it has both spatial metrics and a space type;
   * other extensions are left unchanged.
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension _ext)
  {
    if(_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType)
    {
      // The value is 10 divided by pixels per meter, then by 60. With 20 pixels per meter that is
      // 10/20/60, about 0.0083, passed in meters per second.
      double _value=10 / getScale().pixelsPerUnit(METER)/60;
      ((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
    }
  }

  /**
   * Starts inMonitor after the superclass has started, so pickups can begin only once the agent is
   * running.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
    inMonitor.start();
  }

  /**
   * Registers all three ports at startup; onDestroy unregisters the same three.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onStartup()
  {
    super.onStartup();
    in.register();
    inPickup.register();
    out.register();
  }

  /**
   * Any change notification also reaches inMonitor, so a container that was blocked can be
   * processed after the model changes.
   */
  @Override public void onChange()
  {
    super.onChange();
    inMonitor.onChange();
  }

  /**
   * Public entry that resets this class's plain variables, which means countPickedUp returns to 0.
   */
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    setupPlainVariables_Pickup_xjal();
  }

  /**
   * The single place where countPickedUp is initialized; doCreate and setupPlainVariables_xjal
   * both call it.
   */
  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Pickup_xjal()
  {
    countPickedUp = 0;
  }

  /**
   * Narrows the return type to Pickup populations without changing behavior.
   */
  @Override
  public AgentList<? extends Pickup> getPopulation()
  {
    return super.getPopulation();
  }

  @Override
  public List<? extends Pickup> agentsInRange(double radius)
  {
    return super.agentsInRange(radius);
  }

  /**
   * Excludes inMonitor from database logging; other event originators follow the superclass rule.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator _e)
  {
    if(_e==inMonitor)
      return false;
    return super.isLoggingToDB(_e);
  }

  /**
   * Teardown order: the condition event and ports are destroyed, then the ports are unregistered,
   * and only then is the superclass destroyed.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    inMonitor.onDestroy();
    in.onDestroy();
    out.onDestroy();
    inPickup.onDestroy();
    in.unregister();
    inPickup.unregister();
    out.unregister();
    super.onDestroy();
  }

  /**
   * One 8-point plain sans-serif font; the two text shapes below reuse this same instance.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);

  @MireMexInternalCodegenAPI
  protected static final Font _textInCount_Font = _textOutCount_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _textInCount1_Font = _textOutCount_Font;

  /**
   * Shape ids for the icon run from 1 to 13. They are used as switch labels in every shape query
   * below, so each id must stay unique.
   */
  protected static final int textOutCount = 1;

  protected static final int textInCount = 2;

  protected static final int poly = 3;

  /**
   * Relative x offsets of poly's 16 vertices; the y array has the same length, and getShapeNPoints
   * reports 16 for it.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal()
  {
    double[] _arr_xjal={0, 1, 5, 6, 9, 10, 17, 18, 21, 22, 25, 26, 26, 20, 1, 0};
    return _arr_xjal;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal()
  {
    double[] _arr_xjal={0, 2, 2, 1, 1, 2, 2, 1, 1, 2, 2, 0, -5, -9, -9, -6};
    return _arr_xjal;
  }

  protected static final int line = 4;

  protected static final int line1 = 5;

  protected static final int rect = 6;

  protected static final int rect1 = 7;

  protected static final int poly1 = 8;

  /**
   * Offsets of poly1's 3 vertices, paired by index with its y array.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX_xjal()
  {
    double[] _arr_xjal={0, 10, 5};
    return _arr_xjal;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY_xjal()
  {
    double[] _arr_xjal={0, 0, -6};
    return _arr_xjal;
  }

  protected static final int poly2 = 9;

  /**
   * Offsets of poly2's 3 vertices. This shape is left open, since isShapeClosed does not list it.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX_xjal()
  {
    double[] _arr_xjal={0, 10, 10};
    return _arr_xjal;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY_xjal()
  {
    double[] _arr_xjal={0, 0, -8};
    return _arr_xjal;
  }

  protected static final int poly3 = 10;

  /**
   * Offsets of poly3's 4 vertices; this shape is drawn closed.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX_xjal()
  {
    double[] _arr_xjal={0, 6, 3, 0};
    return _arr_xjal;
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY_xjal()
  {
    double[] _arr_xjal={0, 0, -3, -3};
    return _arr_xjal;
  }

  protected static final int textInCount1 = 11;

  protected static final int clickSensitiveArea = 12;

  protected static final int cannotExitIndicator = 13;

  /**
   * Next free shape id after the 13 icon shapes, for anything that adds more shapes.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 14;

  /**
   * The presentation group is empty, so this agent shows nothing beyond its icon.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content={
  };

  protected static final int presentation = 0;

  /**
   * Reports no public presentation, which matches the empty presentation group.
   */
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }

  /**
   * Lists all 13 icon shapes in drawing order; getShapeGroupContent returns this for the icon id.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content={textOutCount, textInCount, poly, line, line1, rect, rect1, poly1, poly2, poly3, textInCount1, clickSensitiveArea, cannotExitIndicator};

  /**
   * Group ids: icon is -1 and presentation is 0, so neither clashes with the shape ids from 1 to
   * 13.
   */
  protected static final int icon = -1;

  /**
   * A click on clickSensitiveArea is consumed by returning true; clicks on other shapes go to the
   * superclass.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int _shape, int _index_xjal, double _clickX_xjal, double _clickY_xjal)
  {
    switch (_shape)
    {
    case clickSensitiveArea:
      {
        return true;
      }
    }
    return super.onShapeClick(_shape, _index_xjal, _clickX_xjal, _clickY_xjal);
  }

  /**
   * Maps the two group ids to their member arrays; other ids are resolved by the superclass.
   */
  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int _shape)
  {
    switch (_shape)
    {
    case presentation:
      {
        return _presentation_content;
      }
    case icon:
      {
        return _icon_content;
      }
    }
    return super.getShapeGroupContent(_shape);
  }

  /**
   * Maps each shape id to the name of its constant, for lookup by name.
   */
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOfShape(int _shape)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return "textOutCount";
      }
    case textInCount:
      {
        return "textInCount";
      }
    case poly:
      {
        return "poly";
      }
    case line:
      {
        return "line";
      }
    case line1:
      {
        return "line1";
      }
    case rect:
      {
        return "rect";
      }
    case rect1:
      {
        return "rect1";
      }
    case poly1:
      {
        return "poly1";
      }
    case poly2:
      {
        return "poly2";
      }
    case poly3:
      {
        return "poly3";
      }
    case textInCount1:
      {
        return "textInCount1";
      }
    case clickSensitiveArea:
      {
        return "clickSensitiveArea";
      }
    case cannotExitIndicator:
      {
        return "cannotExitIndicator";
      }
    }
    return super.getNameOfShape(_shape);
  }

  /**
   * Types of the icon shapes: three text labels, lines, rectangles, polylines, a rounded click
   * area and an oval indicator.
   */
  @MireMexInternalCodegenAPI
  @Override
  public ShapeType getShapeType(int _shape)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return SHAPE_TEXT;
      }
    case textInCount:
      {
        return SHAPE_TEXT;
      }
    case poly:
      {
        return SHAPE_POLYLINE;
      }
    case line:
      {
        return SHAPE_LINE;
      }
    case line1:
      {
        return SHAPE_LINE;
      }
    case rect:
      {
        return SHAPE_RECTANGLE;
      }
    case rect1:
      {
        return SHAPE_RECTANGLE;
      }
    case poly1:
      {
        return SHAPE_POLYLINE;
      }
    case poly2:
      {
        return SHAPE_POLYLINE;
      }
    case poly3:
      {
        return SHAPE_POLYLINE;
      }
    case textInCount1:
      {
        return SHAPE_TEXT;
      }
    case presentation:
      {
        return SHAPE_GROUP;
      }
    case clickSensitiveArea:
      {
        return SHAPE_ROUNDED_RECTANGLE;
      }
    case cannotExitIndicator:
      {
        return SHAPE_OVAL;
      }
    case icon:
      {
        return SHAPE_GROUP;
      }
    }
    return super.getShapeType(_shape);
  }

  /**
   * cannotExitIndicator is shown only while out.timeViolation() is true; other shapes keep the
   * superclass visibility.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeVisible(int _shape)
  {
    switch (_shape)
    {
    case cannotExitIndicator:
      {
        {
          // The indicator is a red ring, 3 wide, sized 20 by 20 at (100, 50), the same point where
          // the out port is drawn.
          return out.timeViolation();
        }
      }
    }
    return super.isShapeVisible(_shape);
  }

  /**
   * Icon x positions. The click area starts at 55 and is 40 wide, so it spans x 55 to 95.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeX(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return 90;
      }
    case textInCount:
      {
        return 60;
      }
    case poly:
      {
        return 62;
      }
    case line:
      {
        return 55;
      }
    case line1:
      {
        return 89;
      }
    case rect:
      {
        return 65;
      }
    case rect1:
      {
        return 72;
      }
    case poly1:
      {
        return 70;
      }
    case poly2:
      {
        return 65;
      }
    case poly3:
      {
        return 79;
      }
    case textInCount1:
      {
        return 66;
      }
    case clickSensitiveArea:
      {
        return 55;
      }
    case cannotExitIndicator:
      {
        return 100;
      }
    }
    return super.getShapeX(_shape, _index_xjal);
  }

  /**
   * Icon y positions. The click area spans y 40 to 60, using its height of 20.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeY(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return 56;
      }
    case textInCount:
      {
        return 56;
      }
    case poly:
      {
        return 52;
      }
    case line:
      {
        return 50;
      }
    case line1:
      {
        return 50;
      }
    case rect:
      {
        return 46;
      }
    case rect1:
      {
        return 46;
      }
    case poly1:
      {
        return 62;
      }
    case poly2:
      {
        return 70;
      }
    case poly3:
      {
        return 49;
      }
    case textInCount1:
      {
        return 72;
      }
    case clickSensitiveArea:
      {
        return 40;
      }
    case cannotExitIndicator:
      {
        return 50;
      }
    }
    return super.getShapeY(_shape, _index_xjal);
  }

  /**
   * Outline colors. poly1 and clickSensitiveArea return null, so they get no outline.
   */
  @MireMexInternalCodegenAPI
  @Override
  public java.awt.Color getShapeLineColor(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return UtilitiesColor.black;
      }
    case line:
      {
        return UtilitiesColor.black;
      }
    case line1:
      {
        return UtilitiesColor.black;
      }
    case rect:
      {
        return UtilitiesColor.black;
      }
    case rect1:
      {
        return UtilitiesColor.black;
      }
    case poly1:
      {
        return null;
      }
    case poly2:
      {
        return UtilitiesColor.black;
      }
    case poly3:
      {
        return UtilitiesColor.black;
      }
    case clickSensitiveArea:
      {
        return null;
      }
    case cannotExitIndicator:
      {
        return UtilitiesColor.red;
      }
    }
    return super.getShapeLineColor(_shape, _index_xjal);
  }

  /**
   * Fill colors. The text labels use royal blue, and poly1 is filled black.
   */
  @MireMexInternalCodegenAPI
  @Override
  public java.awt.Color getShapeFillColor(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return UtilitiesColor.royalBlue;
      }
    case textInCount:
      {
        return UtilitiesColor.royalBlue;
      }
    case poly:
      {
        return UtilitiesColor.khaki;
      }
    case rect:
      {
        return UtilitiesColor.white;
      }
    case rect1:
      {
        return UtilitiesColor.white;
      }
    case poly1:
      {
        return UtilitiesColor.black;
      }
    case poly3:
      {
        return UtilitiesColor.white;
      }
    case textInCount1:
      {
        return UtilitiesColor.royalBlue;
      }
    }
    return super.getShapeFillColor(_shape, _index_xjal);
  }

  @MireMexInternalCodegenAPI
  @Override
  public LineStyle getShapeLineStyle(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return LINE_STYLE_SOLID;
      }
    case line:
      {
        return LINE_STYLE_SOLID;
      }
    case line1:
      {
        return LINE_STYLE_SOLID;
      }
    case rect:
      {
        return LINE_STYLE_SOLID;
      }
    case rect1:
      {
        return LINE_STYLE_SOLID;
      }
    case poly1:
      {
        return LINE_STYLE_SOLID;
      }
    case poly2:
      {
        return LINE_STYLE_SOLID;
      }
    case poly3:
      {
        return LINE_STYLE_SOLID;
      }
    case clickSensitiveArea:
      {
        return LINE_STYLE_SOLID;
      }
    case cannotExitIndicator:
      {
        return LINE_STYLE_SOLID;
      }
    }
    return super.getShapeLineStyle(_shape, _index_xjal);
  }

  /**
   * rect, rect1 and poly3 use width 0, while the exit indicator uses 3 for a heavy ring.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineWidth(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case rect:
      {
        return 0;
      }
    case rect1:
      {
        return 0;
      }
    case poly3:
      {
        return 0;
      }
    case cannotExitIndicator:
      {
        return 3;
      }
    }
    return super.getShapeLineWidth(_shape, _index_xjal);
  }

  /**
   * line and line1 both extend 6 to the right with no vertical change, as horizontal stubs at x 55
   * and 89.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDx(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case line:
      {
        return 6;
      }
    case line1:
      {
        return 6;
      }
    }
    return super.getShapeLineDx(_shape, _index_xjal);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeLineDy(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case line:
      {
        return 0;
      }
    case line1:
      {
        return 0;
      }
    }
    return super.getShapeLineDy(_shape, _index_xjal);
  }

  /**
   * Widths: rect and rect1 are 5 by 3, the click area is 40 by 20, and the indicator is 20 by 20.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeWidth(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case rect:
      {
        return 5;
      }
    case rect1:
      {
        return 5;
      }
    case clickSensitiveArea:
      {
        return 40;
      }
    case cannotExitIndicator:
      {
        return 20;
      }
    }
    return super.getShapeWidth(_shape, _index_xjal);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeHeight(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case rect:
      {
        return 3;
      }
    case rect1:
      {
        return 3;
      }
    case clickSensitiveArea:
      {
        return 20;
      }
    case cannotExitIndicator:
      {
        return 20;
      }
    }
    return super.getShapeHeight(_shape, _index_xjal);
  }

  /**
   * The click area has corner radius 5; the indicator's radius of 10 with size 20 makes it a
   * circle.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusX(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case clickSensitiveArea:
      {
        return 5;
      }
    case cannotExitIndicator:
      {
        return 10;
      }
    }
    return super.getShapeRadiusX(_shape, _index_xjal);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double getShapeRadiusY(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case clickSensitiveArea:
      {
        return 5;
      }
    case cannotExitIndicator:
      {
        // Reuses the x radius so the indicator's two radii stay equal.
        return getShapeRadiusX(_shape, _index_xjal);
      }
    }
    return super.getShapeRadiusY(_shape, _index_xjal);
  }

  /**
   * Vertex counts must match the lengths of the point arrays: 16, 3, 3 and 4.
   */
  @MireMexInternalCodegenAPI
  @Override
  public int getShapeNPoints(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return 16;
      }
    case poly1:
      {
        return 3;
      }
    case poly2:
      {
        return 3;
      }
    case poly3:
      {
        return 4;
      }
    }
    return super.getShapeNPoints(_shape, _index_xjal);
  }

  /**
   * Only poly and poly3 join their last vertex back to the first.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isShapeClosed(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return true;
      }
    case poly3:
      {
        return true;
      }
    }
    return super.isShapeClosed(_shape, _index_xjal);
  }

  /**
   * Point arrays are built once and shared by every instance, so they must not be modified.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX = _poly2_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY = _poly2_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX = _poly3_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY = _poly3_pointsDY_xjal();

  /**
   * Returns the shared x-offset arrays for the four polylines.
   */
  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDx(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return _poly_pointsDX;
      }
    case poly1:
      {
        return _poly1_pointsDX;
      }
    case poly2:
      {
        return _poly2_pointsDX;
      }
    case poly3:
      {
        return _poly3_pointsDX;
      }
    }
    return super.getShapePointsDx(_shape, _index_xjal);
  }

  @MireMexInternalCodegenAPI
  @Override
  public double[] getShapePointsDy(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case poly:
      {
        return _poly_pointsDY;
      }
    case poly1:
      {
        return _poly1_pointsDY;
      }
    case poly2:
      {
        return _poly2_pointsDY;
      }
    case poly3:
      {
        return _poly3_pointsDY;
      }
    }
    return super.getShapePointsDy(_shape, _index_xjal);
  }

  /**
   * Label texts are formatted live: out.count at x 90, in.count at x 60, and countPickedUp at (66,
   * 72).
   */
  @MireMexInternalCodegenAPI
  @Override
  public Object getShapeText(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return format(out.count);
      }
    case textInCount:
      {
        return format((in.count));
      }
    case textInCount1:
      {
        return format(countPickedUp);
      }
    }
    return super.getShapeText(_shape, _index_xjal);
  }

  /**
   * All three labels return the same shared font object.
   */
  @MireMexInternalCodegenAPI
  @Override
  public Font getShapeFont(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return _textOutCount_Font;
      }
    case textInCount:
      {
        return _textInCount_Font;
      }
    case textInCount1:
      {
        return _textInCount1_Font;
      }
    }
    return super.getShapeFont(_shape, _index_xjal);
  }

  /**
   * The in-count label is right-aligned at x 60, so it grows leftward away from the in port at x
   * 50.
   */
  @MireMexInternalCodegenAPI
  @Override
  public TextAlignment getShapeTextAlignment(int _shape, int _index_xjal)
  {
    switch (_shape)
    {
    case textOutCount:
      {
        return ALIGNMENT_LEFT;
      }
    case textInCount:
      {
        return ALIGNMENT_RIGHT;
      }
    case textInCount1:
      {
        return ALIGNMENT_LEFT;
      }
    }
    return super.getShapeTextAlignment(_shape, _index_xjal);
  }

  /**
   * The empty presentation group has no persistent shape.
   */
  @MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int _shape)
  {
    switch (_shape)
    {
    case presentation:
      {
        return null;
      }
    }
    return super.getPersistentShape(_shape);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(final Agent _a)
  {
    return super.isEmbeddedAgentPresentationVisible(_a);
  }

  /**
   * Draws the three ports at fixed editor points: in at (50,50), out at (100,50) and inPickup at
   * (60,70). Nothing is drawn when this call serves a superclass and only public elements are
   * wanted.
   */
  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(Panel _panel_xjal, Graphics2D _g_xjal, final boolean _publicOnly_xjal, final boolean _isSuperClass_xjal)
  {
    if (_isSuperClass_xjal && _publicOnly_xjal) return;
    {
      drawPort(_panel_xjal, _g_xjal, 50, 50, -10, -20, null, in);
    }
    {
      drawPort(_panel_xjal, _g_xjal, 100, 50, -10, -20, null, out);
    }
    {
      drawPort(_panel_xjal, _g_xjal, 60, 70, -10, 20, null, inPickup);
    }
  }

  /**
   * Draws the seven parameter entries in a column at x 350, spaced 50 apart from y 50 to 350, but
   * only when non-public elements are included.
   */
  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(Panel _panel_xjal, Graphics2D _g_xjal, final boolean _publicOnly_xjal, final boolean _isSuperClass_xjal)
  {
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 50, 10, 0, "pickupType", pickupType, 0);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 100, 10, 0, "condition", null, 4096);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 150, 10, 0, "quantity", null, 4096);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 200, 10, 0, "onEnter", null, 4096);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 250, 10, 0, "onPickup", null, 4096);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 300, 10, 0, "onExit", null, 4096);
    }
    if (!_publicOnly_xjal)
    {
      drawParameter(_panel_xjal, _g_xjal, 350, 350, 10, 0, "queue", null, 4096);
    }
  }

  /**
   * The superclass draws first with the superclass flag forced to true, then this class adds its
   * ports and parameters on top.
   */
  @MireMexInternalCodegenAPI
  @Override
  public void drawModelElements(Panel _panel_xjal, Graphics2D _g_xjal, boolean _publicOnly_xjal, boolean _isSuperClass_xjal)
  {
    super.drawModelElements(_panel_xjal, _g_xjal, _publicOnly_xjal, true);
    drawModelElements_Ports_xjal(_panel_xjal, _g_xjal, _publicOnly_xjal, _isSuperClass_xjal);
    drawModelElements_Parameters_xjal(_panel_xjal, _g_xjal, _publicOnly_xjal, _isSuperClass_xjal);
  }

  /**
   * Only the pickupType entry at (350, 50) opens an inspector on click; the function-style entries
   * drawn below it do not.
   */
  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters_xjal(Panel _panel_xjal, double _x_xjal, double _y_xjal, int _clickCount_xjal, final boolean _publicOnly_xjal, final boolean _isSuperClass_xjal)
  {
    if (!_publicOnly_xjal)
    {
      if (modelElementContains(_x_xjal, _y_xjal, 350, 50))
      {
        _panel_xjal.addInspect(350, 50, this, "pickupType");
        return true;
      }
    }
    return false;
  }

  /**
   * Hit-tests the three port positions in order and opens an inspector for the first one hit.
   */
  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(Panel _panel_xjal, double _x_xjal, double _y_xjal, int _clickCount_xjal, final boolean _publicOnly_xjal, final boolean _isSuperClass_xjal)
  {
    if (_isSuperClass_xjal && _publicOnly_xjal) return false;
    if (modelElementContains(_x_xjal, _y_xjal, 50, 50))
    {
      _panel_xjal.addInspect(50, 50, this, "in");
      return true;
    }
    if (modelElementContains(_x_xjal, _y_xjal, 100, 50))
    {
      _panel_xjal.addInspect(100, 50, this, "out");
      return true;
    }
    if (modelElementContains(_x_xjal, _y_xjal, 60, 70))
    {
      _panel_xjal.addInspect(60, 70, this, "inPickup");
      return true;
    }
    return false;
  }

  /**
   * Parameters are tested before ports, and the superclass is asked only when neither handled the
   * click.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(Panel _panel_xjal, double _x_xjal, double _y_xjal, int _clickCount_xjal, final boolean _publicOnly_xjal, final boolean _isSuperClass_xjal)
  {
    if (onClickModelAt_Parameters_xjal(_panel_xjal, _x_xjal, _y_xjal, _clickCount_xjal, _publicOnly_xjal, _isSuperClass_xjal)) return true;
    if (onClickModelAt_Ports_xjal(_panel_xjal, _x_xjal, _y_xjal, _clickCount_xjal, _publicOnly_xjal, _isSuperClass_xjal)) return true;
    return super.onClickModelAt(_panel_xjal, _x_xjal, _y_xjal, _clickCount_xjal, _publicOnly_xjal, true);
  }

  /**
   * Four-line summary: the full name, the in port, the picked-up count and the out port.
   */
  public String toString()
  {
    String s = getFullName()+ ": Pickup\n";
    s += Messages.get(Messages.TOSTR_STD_IN)+in+"\n";
    s += Messages.get(Messages.PICKUP_TOSTR_INPICKUP)+format(countPickedUp)+"\n";
    s += Messages.get(Messages.TOSTR_STD_OUT)+out;
    return s;
  }


  /**
   * pickupType codes used by the pickup loop; any other value behaves like ALL, because yes is
   * then never cleared.
   */
  public static final int BY_CONDITION=0;
  public static final int QUANTITY=1;
  public static final int ALL=2;
}
