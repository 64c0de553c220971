/*
 * Models a bounded waiting line of entities inside a simulation agent. Entities come in through
 * the in port when inMonitor's condition (an entity is ready and canEnter holds) fires, and are
 * kept in the LinkedList queue. They leave in one of three ways: from the head when the out port
 * pulls them, through outTimeout when their EntityWithTimeout event fires, or through outPreempted
 * when a higher-priority arrival displaces them. Every removal path does the same bookkeeping:
 * cancel the pending timeout, drop the item from the animator, call onAtExit on the new head,
 * sample statistics and call onChange so inMonitor rechecks. Parameters come from constructors or
 * setParameter, and onStartup then registers ports, builds the animator and checks capacity. The
 * remaining members describe the icon shapes and the panel layout of parameters, ports and
 * functions.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * <code>Queue</code> component represents a queue, i.e. a place where entities
 * wait their turn
 * 
 */
public class Queue<T extends Entity> extends Agent {

  /**
   * Capacity (maximum number of entities in the queue). Must be positive number
   * greater than 0
   * 
   */
  public int capacity;

  /*
   * Whether the queue can have an unlimited capacity
   */
  public boolean maximumCapacity;

  /**
   * Called when entity arrives to queue
   */
  public void onEnter(T entity) {
  }

  /**
   * Called when the entity reaches the top of the queue and is ready to go out
   */
  public void onAtExit(T entity) {
  }

  /**
   * Called when the entity goes out of queue
   */
  public void onExit(T entity) {
  }

  /**
   * Whether to enable timeout on queue (departure from queue on timeout)
   */
  public boolean enableTimeout;

  /**
   * The timeout after which the entity is removed from the queue forcibly
   * through the outTimeout port. This is the number of model time units for
   * which the entity can be in the queue.
   */
  public double timeout(T entity) {
    // With enableTimeout set, executeActionOf passes this value unchanged as the relative delay to
    // create_EntityWithTimeout. The default of positive infinity therefore schedules each entity's
    // event infinitely far ahead unless a subclass returns a finite delay.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Called when the entity exits the queue due to timeout
   */
  public void onExitTimeout(T entity) {
  }

  /**
   * Whether preemption of entities in queue is enabled. The queue is sorted by
   * priority, in descending order (entity with the higher priority is
   * considered first). Entities with the lower priority might be preempted
   * through outPreempted port.
   */
  public boolean enablePreemption;

  /**
   * The priority of the entity in the queue. Default implementation returns
   * <code>0</code> for all entities
   */
  public double priority(T entity) {
    // When every entity scores 0, the insertion scan in executeActionOf never meets a strictly
    // lower priority. Each new entity therefore lands at the tail, and preemption behaves as plain
    // FIFO order until the queue is full.
    return 0;
  }

  /**
   * Called when the entity exits the queue due to preemption
   */
  public void onExitPreempted(T entity) {
  }

  /**
   * Movement guide for animation. If it equals <code>null</code>, no animator
   * is created.
   * <p>
   * Different animation types work with different types of movement guides:
   * <ul>
   * <li>Single position: any shape.</li>
   * <li>Along a path: guide should be a {@link ShapePolyLine} that is not a
   * {@link ShapeCurve}.</li>
   * <li>In a bag: guide should be a {@link ShapeRectangle}.</li>
   * <li>Arranged: guide should be a {@link ShapeRectangle}.</li>
   * <li>Set: guide should be a {@link ShapePolyLine}.</li>
   * </ul>
   */
  public Shape animationGuide;

  /**
   * Animation type: 0 - single position, 1 - along a path, 2 - in a bag,
   * 3 - arranged, 4 - set
   */
  public int animationType;

  /**
   * Direction of the animation along the path
   */
  public boolean animationForward;

  /**
   * Whether to collect statistics on queue size
   */
  public boolean enableStats;

  /**
   * Input port of queue
   */
  public InPort in;

  /**
   * Output port of queue
   */
  public OutPort out;

  /**
   * Port through which the entities can exit due to timeout
   */
  public OutPortPush outTimeout;

  /**
   * Port through which the entities can exit due to preemption
   */
  public OutPortPush outPreempted;

  /**
   * Represents the entity that should exit the queue at certain time
   * independent from other entities
   */
  public static class EntityWithTimeout<T extends Entity> extends DynamicEvent {
    /**
     * Relative-delay form. It delegates with absolute set to false, so dt counts from the current
     * model time.
     */
    public EntityWithTimeout(Queue owner, double dt, Entity entity) {
      this(owner, dt, false, entity);
    }

    /**
     * Same as the relative form, but dt is read in the given time units.
     */
    public EntityWithTimeout(Queue owner, double dt, TimeUnits units,
        Entity entity) {
      this(owner, dt, units, false, entity);
    }

    /**
     * Creates an entity to be removed from queue at certain time. If the
     * absolute argument is false, the time specifies relative delay, otherwise
     * it specifies absolute time moment.
     */
    public EntityWithTimeout(Queue owner, double t, boolean absolute,
        Entity entity) {
      // The base DynamicEvent is told whether t is a delay or an absolute moment. The entity is
      // kept afterwards so that execute can hand it back to the owner.
      super(owner, t, absolute);
      this.entity = entity;
    }

    public EntityWithTimeout(Queue owner, double t, TimeUnits units,
        boolean absolute, Entity entity) {
      // Unit-aware variant. The entity is stored the same way, for execute and for the identity
      // match in discardTimeout.
      super(owner, t, units, absolute);
      this.entity = entity;
    }

    @MireMexInternalCodegenAPI
    public void execute() {
      // The base execute runs first. The owning agent, cast to Queue, then removes this entity and
      // pushes it out through outTimeout.
      super.execute();
      ((Queue)getAgent()).on_EntityWithTimeout_xjal(entity);
    }

    /**
     * The entity this event will force out. discardTimeout and on_EntityWithTimeout_xjal compare
     * against it by reference.
     */
    public Entity entity;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6338768476148514183L;
  }

  /**
   * Index 0 is the head that the out port pulls. With preemption enabled, entries are kept in
   * descending priority. Among equal priorities, arrival order is kept, because a newcomer is
   * inserted only before a strictly lower priority.
   */
  LinkedList<T> queue = new LinkedList<T>();

  /**
   * Fires when an entity is ready at the input and the queue can accept it
   */
  public EventCondition inMonitor = new EventCondition(this);

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6338768475338811863L;

  /**
   * Dynamic event for timeout an entity
   * 
   * @param dt
   *          The delay created from now until the event
   * @return The created event.
   * @see DynamicEvent
   */
  public EntityWithTimeout create_EntityWithTimeout(double dt, Entity entity) {
    // executeActionOf ignores the returned event. discardTimeout later looks for it among
    // getDynamicEvents by its entity field.
    return new EntityWithTimeout<T>(this, dt, entity);
  }

  /**
   * Dynamic event for timeout an entity
   * 
   * @param dt
   *          The delay for the event
   * @param units
   *          Time units used to represent dt.
   * @return The created event.
   * @see DynamicEvent
   */
  public EntityWithTimeout create_EntityWithTimeout(double dt, TimeUnits units,
      Entity entity) {
    // Unit-aware factory. It creates the same kind of relative-delay event as the plain form.
    return new EntityWithTimeout<T>(this, dt, units, entity);
  }

  /**
   * Dynamic event for timeout an entity
   * 
   * @param t
   *          The absolute time moment when the event should be fired.
   * @return The created event.
   * @see DynamicEvent
   */
  @MireMexInternalAPI
  public EntityWithTimeout create_EntityWithTimeout_absoluteTime_xjal(double t,
      Entity entity) {
    // Absolute form: t is the model time moment itself, not a delay from now.
    return new EntityWithTimeout<T>(this, t, true, entity);
  }

  /**
   * Callback called when a timeout event occurs
   */
  @MireMexInternalCodegenAPI
  public void on_EntityWithTimeout_xjal(Entity entity) {
    // Removing the head is handled separately because the next entity becomes the head and must
    // get onAtExit. Removing from the middle or tail changes no head.
    if (entity == queue.getFirst()) {
      queue.removeFirst();
      if (!queue.isEmpty())
        onAtExit(queue.getFirst());
    } else {
      // The entity is not the head, so it is searched for in the rest of the list. If it is
      // missing, the list and the scheduled events disagree, and this is reported through error.
      boolean removed = queue.remove(entity);
      if (!removed) {
        error(Messages.get(Messages.QUEUE_INTERNAL_ERROR1));
      }
    }
    // remove animator
    if (animator != null)
      animator.remove(entity);
    // The user callback runs before the entity is pushed through outTimeout. Statistics and
    // onChange come last, so the freed slot lets inMonitor admit a waiting arrival.
    onExitTimeout((T)entity);
    outTimeout.take(entity);
    updateStats();
    onChange();
  }

  /**
   * Number of elements in the queue
   * 
   * @return number of elements present in the queue
   */
  public int size() {
    return queue.size();
  }

  /**
   * Whether an entity can enter the queue
   * 
   * @return whether the number of elements in the queue is below capacity or
   *         preemption is enabled, i.e. whether an element can enter
   */
  public boolean canEnter() {
    // Returns false only when the queue is full and preemption is off. Example with capacity 3 and
    // size 3: with preemption off the result is false. With preemption on it is true, because the
    // arrival will either displace the tail or be rejected itself through outPreempted.
    return !(size() >= capacity && !enablePreemption);
  }

  /**
   * Removes specific element from queue
   */
  public T remove(T entity) {
    // An empty queue returns null with no side effects. Unlike removeFirst, nothing is cancelled
    // or sampled here.
    if (queue.isEmpty()) {
      return null;
    }
    // When the head is removed, the new head gets onAtExit. Unlike the out port's pull, this
    // method never calls onExit and never increments out.count.
    if (entity == queue.getFirst()) {
      queue.removeFirst();
      if (!queue.isEmpty()) {
        onAtExit(queue.getFirst());
      }
    } else if (entity == queue.getLast()) {
      // Removing the tail needs no onAtExit, since the head is unchanged. A single-element queue
      // is caught by the head branch above.
      queue.removeLast();
    } else {
      // The entity was neither the head nor the tail, so it is searched for in the middle. If it
      // is absent, the method returns null before any timeout, animator or statistics change.
      boolean removed = queue.remove(entity);
      if (!removed) {
        return null;
      }
    }
    // Cancels the pending timeout so it cannot fire later for an entity that has already left.
    discardTimeout(entity);
    // remove animator
    if (animator != null) {
      animator.remove(entity);
    }
    updateStats();
    onChange();
    return entity;
  }

  /**
   * Returns entity stored in queue given index <code>index</code>
   */
  public T get(int index) {
    // An index outside 0 to size minus 1 yields null instead of an exception.
    if (index >= 0 && index < queue.size()) {
      return queue.get(index);
    }
    return null;
  }

  /**
   * Removes the first element from the queue
   */
  public T removeFirst() {
    // Used by the out port's getEntity. Returns null on an empty queue, and the port then clears
    // its ready flag.
    if (queue.isEmpty()) {
      return null;
    }
    // The entity is detached first, so onAtExit below sees the next entity as the head.
    T entity = queue.removeFirst();
    // discard the timeout
    discardTimeout(entity);
    // remove animator
    if (animator != null)
      animator.remove(entity);
    // The next entity is announced only after the removed one has lost its timeout and animator
    // entry.
    if (!queue.isEmpty())
      onAtExit(queue.getFirst());
    // Samples the new size and calls onChange, so inMonitor can admit an arrival into the freed
    // slot.
    updateStats();
    onChange();
    return entity;
  }

  /**
   * Discards timeout for the given entity
   */
  private void discardTimeout(Entity entity) {
    // discard the timeout
    if (getDynamicEvents() != null) {
      // Scans all dynamic events of this agent in order and casts each one to EntityWithTimeout.
      // It resets the first event whose entity is this one by reference, then stops.
      for (Iterator it = getDynamicEvents().iterator(); it.hasNext();) {
        EntityWithTimeout ewt = (EntityWithTimeout)it.next();
        if (ewt.entity == entity) {
          ewt.reset();
          break;
        }
      }
    }
  }

  /**
   * Creates the queue animator with current settings
   */
  private void setupAnimator() {
    // validate guides
    if (animationGuide != null) {
      // If animationGuide is null, the animator stays null, and every animator call elsewhere is
      // skipped by its null check.
      switch (animationType) {
      case 0: // single position
        // Single position: draw2D goes through the whole queue and draws each entity against the
        // guide.
        animator = new AnimatorSingle(animationGuide) {
          public void draw2D(Panel panel, Graphics2D g,
              AffineTransform xform, boolean publicOnly) {
            for (T e : queue) {
              drawItem2D(panel, g, xform, publicOnly, e);
            }
          }

          private static final long serialVersionUID = 2537084073764431402L;
        };
        break;
      case 1: // along a path
        // The path animator needs a polyline that is not a curve. Each failed check is reported
        // through error before the cast below.
        if (!(animationGuide instanceof ShapePolyLine))
          error(Messages.get(Messages.ERROR_INVALID_GUIDE_PATH));
        if (animationGuide instanceof ShapeCurve)
          error(Messages.get(Messages.ERROR_INVALID_GUIDE_CURVE));
        // Places the entity at index i at fraction 1 minus i over capacity along the guide.
        // Example with capacity 4: the head is at 1.0, then 0.75, 0.5 and 0.25. Capacity is read
        // at draw time. With maximumCapacity on, onStartup sets capacity to Integer.MAX_VALUE, and
        // all fractions come out close to 1.0.
        animator = new AnimatorPath((ShapePolyLine)animationGuide,
            animationForward) {
          public void draw2D(Panel panel, Graphics2D g,
              AffineTransform xform, boolean publicOnly) {
            Iterator<T> it = queue.iterator();
            int index = 0;
            while (it.hasNext()) {
              drawItem2D(panel, g, xform, publicOnly, it.next(), 1.0 - index
                  / (double)capacity);
              index++;
            }
          }

          // Uses the same formula as draw2D, so an item's fraction matches where it is drawn. An
          // item not in the queue gets 0.
          double getFractionOf(AnimatableItem item) {
            Iterator<T> it = queue.iterator();
            int index = 0;
            while (it.hasNext()) {
              if (it.next() == item) {
                return 1.0 - index / (double)capacity;
              }
              index++;
            }
            return 0;
          }

          private static final long serialVersionUID = -8464995036100919246L;
        };
        break;
      case 2: // in a bag
        if (!(animationGuide instanceof ShapeRectangle))
          error(Messages.get(Messages.ERROR_INVALID_GUIDE_BAG));
        // In a bag: the guide must be a rectangle, and every entity is drawn inside it.
        animator = new AnimatorBag((ShapeRectangle)animationGuide) {
          public void draw2D(Panel panel, Graphics2D g,
              AffineTransform xform, boolean publicOnly) {
            for (Entity entity : queue)
              drawItem2D(panel, g, xform, publicOnly, entity);
          }

          private static final long serialVersionUID = -1445780124034203873L;
        };
        break;
      case 3: // arranged
        if (!(animationGuide instanceof ShapeRectangle))
          error(Messages.get(Messages.ERROR_INVALID_GUIDE_ARRANGED));
        // Arranged: the guide must be a rectangle, and capacity is passed in at creation. Later
        // changes go through onChange_capacity_xjal and setCapacity.
        animator = new AnimatorArranged((ShapeRectangle)animationGuide,
            capacity);
        break;
      case 4: // set
        if (!(animationGuide instanceof ShapePolyLine))
          error(Messages.get(Messages.ERROR_INVALID_GUIDE_SET));
        // Set: the guide must be a polyline.
        animator = new AnimatorSet((ShapePolyLine)animationGuide);
        break;
      default:
        // Any animationType outside 0 to 4 is reported through error, and no animator is assigned.
        error(Messages.format(Messages.ERROR_UNSUPPOTED_ANIM_TYPE, animationType));
      }
    }
  }

  /**
   * Basic info on queue state along with list of contained elements
   */
  public String toString() {
    // Builds a multi-line report: capacity, whether timeout and preemption are enabled, and the
    // ports. The optional ports are listed only when their feature is enabled.
    String s = getFullName() + ": Queue\n";
    s += Messages.get(Messages.TOSTR_CAPACITY) + format(capacity) + "\n";
    s += Messages.get(Messages.TOSTR_TIMEOUT)
        + (enableTimeout ? Messages.get(Messages.TOSTR_ENABLED)
            : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
    s += Messages.get(Messages.TOSTR_PREEMPTION)
        + (enablePreemption ? Messages.get(Messages.TOSTR_ENABLED)
            : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
    s += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
    if (enableTimeout)
      s += Messages.get(Messages.TOSTR_OUTTIMEOUT) + outTimeout + "\n";
    if (enablePreemption)
      s += Messages.get(Messages.TOSTR_OUTPREEMPTED) + outPreempted + "\n";
    // Counts every dynamic event of this agent, not only those that belong to entities still in
    // the queue.
    int ontimeout = getDynamicEvents() != null ? getDynamicEvents().size() : 0;
    // The mean length is printed only when statistics were enabled and created in onStartup.
    if (enableStats && statsSize != null) {
      s += Messages.get(Messages.TOSTR_LENGTH) + format(statsSize.mean())
          + "\n";
    }
    s += Messages.get(Messages.TOSTR_CONTAINS) + format(size()) + " ("
        + ontimeout + Messages.get(Messages.TOSTR_WITH_TIMEOUT) + "\n";
    // print list of elements. don't print more than 100
    int count = 0;
    // Lists at most 100 entities. Example: with 250 entities, the first 100 are printed, followed
    // by a final ellipsis line.
    for (T e : queue) {
      s += "  " + e + "\n";
      if (++count >= 100)
        break;
    }
    if (size() > 100)
      s += "  ..."; // indicate there is more
    return s;
  }

  @MireMexInternalCodegenAPI
  private static String[] _parameterNames_xjal;

  /**
   * Default values: capacity 100, animationType 1 (along a path), animationForward true, no guide,
   * and all other flags false.
   */
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    capacity = _capacity_DefaultValue_xjal();
    maximumCapacity = _maximumCapacity_DefaultValue_xjal();
    enableTimeout = _enableTimeout_DefaultValue_xjal();
    enablePreemption = _enablePreemption_DefaultValue_xjal();
    animationGuide = _animationGuide_DefaultValue_xjal();
    animationType = _animationType_DefaultValue_xjal();
    animationForward = _animationForward_DefaultValue_xjal();
    enableStats = _enableStats_DefaultValue_xjal();
  }

  /**
   * When callOnChange is true, the value goes through set_ so the change handlers and onChange
   * run. Otherwise the field is assigned directly. Numbers are converted with intValue, so a
   * Double 5.7 becomes 5. A value of the wrong type throws ClassCastException. Unknown names go to
   * the superclass.
   */
  public boolean setParameter(String name, Object value, boolean callOnChange) {
    switch (name) {
    case "capacity":
      if (callOnChange)
        set_capacity(((Number)value).intValue());
      else
        capacity = ((Number)value).intValue();
      return true;
    case "maximumCapacity":
      if (callOnChange)
        set_maximumCapacity((Boolean)value);
      else
        maximumCapacity = (Boolean)value;
      return true;
    case "enableTimeout":
      if (callOnChange)
        set_enableTimeout((Boolean)value);
      else
        enableTimeout = (Boolean)value;
      return true;
    case "enablePreemption":
      if (callOnChange)
        set_enablePreemption((Boolean)value);
      else
        enablePreemption = (Boolean)value;
      return true;
    case "animationGuide":
      if (callOnChange)
        set_animationGuide(((Shape)value));
      else
        animationGuide = ((Shape)value);
      return true;
    case "animationType":
      if (callOnChange)
        set_animationType(((Number)value).intValue());
      else
        animationType = ((Number)value).intValue();
      return true;
    case "animationForward":
      if (callOnChange)
        set_animationForward((Boolean)value);
      else
        animationForward = (Boolean)value;
      return true;
    case "enableStats":
      if (callOnChange)
        set_enableStats((Boolean)value);
      else
        enableStats = (Boolean)value;
      return true;
    default:
      return super.setParameter(name, value, callOnChange);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name) {
    switch (name) {
    case "capacity":
      return (T)(java.lang.Integer)(capacity);
    case "maximumCapacity":
      return (T)(java.lang.Boolean)(maximumCapacity);
    case "enableTimeout":
      return (T)(java.lang.Boolean)(enableTimeout);
    case "enablePreemption":
      return (T)(java.lang.Boolean)(enablePreemption);
    case "animationGuide":
      return (T)(animationGuide);
    case "animationType":
      return (T)(java.lang.Integer)(animationType);
    case "animationForward":
      return (T)(java.lang.Boolean)(animationForward);
    case "enableStats":
      return (T)(java.lang.Boolean)(enableStats);
    default:
      return super.getParameter(name);
    }
  }

  public String[] getParameterNames() {
    // The name array is built once and cached in a static field shared by all Queue instances. It
    // holds the superclass names followed by these 8 parameters.
    String[] result = _parameterNames_xjal;
    if (result == null) {
      java.util.List<String> list = new java.util.ArrayList<>(
          java.util.Arrays.asList(super.getParameterNames()));
      list.add("capacity");
      list.add("maximumCapacity");
      list.add("enableTimeout");
      list.add("enablePreemption");
      list.add("animationGuide");
      list.add("animationType");
      list.add("animationForward");
      list.add("enableStats");
      result = list.toArray(new String[list.size()]);
      _parameterNames_xjal = result;
    }
    return result;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

  @MireMexInternalCodegenAPI
  public java.util.Map<String, IElementDescriptor> getElementDesciptors() {
    // Built lazily on first call from the superclass descriptors and then shared statically. Later
    // calls return the same map.
    if (elementDesciptors_xjal == null) {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Queue.class);
    }
    return elementDesciptors_xjal;
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(EventCondition condition) {
    // Gives the condition a readable name. Any other condition is passed to the superclass.
    if (condition == inMonitor)
      return "inMonitor";
    return super.getNameOf(condition);
  }

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @MireMexInternalCodegenAPI
  public boolean testConditionOf(EventCondition condition) {
    if (condition == inMonitor) {
      // This is the condition inMonitor waits for: an entity is waiting at the in port and
      // canEnter allows it.
      if (in.isEntityReady() && canEnter()) {
        return true;
      } else {
        return false;
      }
    }
    return super.testConditionOf(condition);
  }

  @MireMexInternalCodegenAPI
  @SuppressWarnings("unchecked")
  public void executeActionOf(EventCondition condition) {
    if (condition == inMonitor) {
      // Pulls the waiting entity from the in port. If null comes back, nothing is queued, but
      // inMonitor is still restarted below.
      T entity = (T)in.getEntity();
      if (entity != null) {
        boolean added = true;
        // Priority placement is used only with preemption enabled and a non-empty queue. An empty
        // queue always takes a plain tail append.
        if (enablePreemption && !queue.isEmpty()) {
          // look where to put the entity, removing others if necessary
          double prio = priority(entity);
          // we add in front - before first element having lower priority
          ListIterator<T> li = queue.listIterator();
          // Walks from the head and stops at the first element with strictly lower priority,
          // stepping back so the iterator sits just before it. If there is none, the iterator ends
          // at the tail. Example: priorities 5, 3, 3, 1 with a newcomer of 3 stop at index 3,
          // after both 3s.
          while (li.hasNext()) {
            T e = li.next();
            if (priority(e) < prio) {
              li.previous();
              break;
            }
          }
          // pos is the insertion index. If pos is at or past capacity, every slot already holds an
          // entity of equal or higher priority, so the newcomer is rejected. Example with capacity
          // 3 and priorities 5, 3, 3: a newcomer of 3 gets pos 3 and is rejected, while a newcomer
          // of 4 gets pos 1.
          int pos = li.nextIndex();
          if (pos >= capacity) {
            // reject this entity
            onExitPreempted(entity);
            outPreempted.take(entity);
            added = false;
          } else {
            // put in queue
            li.add(entity);
            // Inserting into a full queue overflows it by exactly one. The tail is then removed;
            // it has the lowest priority and arrived latest among equals. Its timeout is cancelled
            // and it leaves through outPreempted.
            if (queue.size() > capacity) {
              // remove from tail
              T epreempted = queue.removeLast();
              // cancel timeout
              discardTimeout(epreempted);
              // remove animator
              if (animator != null)
                animator.remove(epreempted);
              onExitPreempted(epreempted);
              outPreempted.take(epreempted);
            }
          }
        } else {
          // ordinary sequential enter
          queue.addLast(entity);
        }
        // A rejected arrival gets no timeout, no animator entry, no onEnter and no statistics
        // sample.
        if (added) {
          // The timeout is scheduled at entry, so it measures time spent in this queue.
          if (enableTimeout)
            create_EntityWithTimeout(timeout(entity), entity);
          if (animator != null)
            animator.add(entity);
          onEnter(entity);
          // The newcomer became the head, either because the queue was empty or because it
          // outranked everyone. It gets onAtExit, and out is told that an entity is ready to be
          // pulled.
          if (!queue.isEmpty() && queue.getFirst() == entity) {
            onAtExit(entity);
            // entity is first in the queue and ready to exit
            out.entityIsReady();
          }
          updateStats();
        }
      }
      // and reset the condition (allow further entities)
      inMonitor.restart();
      // Returns right after this queue's own condition is handled. Only unknown conditions reach
      // the superclass.
      return;
    }
    super.executeActionOf(condition);
  }

  /* ------ Statistics ------ */

  /**
   * Builtin statistics on size of the queue. Available only if statistics are
   * enabled
   */
  public StatisticsContinuous statsSize;

  /**
   * Records the current size at the current model time. Nothing happens when statistics are
   * disabled and statsSize is null.
   */
  void updateStats() {
    if (statsSize != null) {
      int size = queue.size();
      statsSize.add(size, time());
    }
  }

  /**
   * Resets gathered statistics on queue size for the queue (if available)
   */
  public void resetStats() {
    // Clears the collected size statistics. Nothing happens if statistics were never enabled.
    if (statsSize != null)
      statsSize.reset();
  }

  /* ------------------------------------ */

  /* ------- Animation ---------------- */

  /**
   * The animator of the elements in the queue, created for current settings
   */
  private Animator animator;

  /**
   * Setting the same value does nothing. The handler gets the old value, and onChange makes
   * inMonitor recheck, so raising capacity can admit an entity that is waiting at in.
   */
  public void set_capacity(int capacity) {
    if (capacity == this.capacity)
      return;
    int oldValue = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(oldValue);
    onChange();
  }

  /**
   * Passes the current value where the handler expects the old one.
   */
  protected void onChange_capacity() {
    onChange_capacity_xjal(capacity);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(int oldValue) {
    // Only the arranged animator depends on capacity. The path animator reads capacity on every
    // draw.
    if (animator instanceof AnimatorArranged)
      // update for new capacity
      ((AnimatorArranged)animator).setCapacity(capacity);
  }

  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    // Default capacity of 100 entities.
    return 100;
  }

  /**
   * maximumCapacity is applied to capacity only in onStartup, so changing it afterwards does not
   * change capacity.
   */
  public void set_maximumCapacity(boolean maximumCapacity) {
    if (maximumCapacity == this.maximumCapacity)
      return;
    boolean oldValue = this.maximumCapacity;
    this.maximumCapacity = maximumCapacity;
    onChange_maximumCapacity_xjal(oldValue);
    onChange();
  }

  protected void onChange_maximumCapacity() {
    onChange_maximumCapacity_xjal(maximumCapacity);
  }

  /**
   * No reaction: changing the flag at run time does not touch capacity.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity_xjal(boolean oldValue) {
  }

  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity_DefaultValue_xjal() {
    return false;
  }

  public void set_enableTimeout(boolean enableTimeout) {
    if (enableTimeout == this.enableTimeout)
      return;
    boolean oldValue = this.enableTimeout;
    this.enableTimeout = enableTimeout;
    onChange_enableTimeout_xjal(oldValue);
    onChange();
  }

  protected void onChange_enableTimeout() {
    onChange_enableTimeout_xjal(enableTimeout);
  }

  /**
   * Changing enableTimeout at run time is reported through error. The setter has already stored
   * the new value by then.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout_xjal(boolean oldValue) {
    error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY,
        "enableTimeout"));
  }

  @MireMexInternalCodegenAPI
  public boolean _enableTimeout_DefaultValue_xjal() {
    return false;
  }

  public void set_enablePreemption(boolean enablePreemption) {
    if (enablePreemption == this.enablePreemption)
      return;
    boolean oldValue = this.enablePreemption;
    this.enablePreemption = enablePreemption;
    onChange_enablePreemption_xjal(oldValue);
    onChange();
  }

  protected void onChange_enablePreemption() {
    onChange_enablePreemption_xjal(enablePreemption);
  }

  /**
   * Changing enablePreemption at run time is reported through error, just as for timeouts.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption_xjal(boolean oldValue) {
    error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY,
        "enablePreemption"));
  }

  @MireMexInternalCodegenAPI
  public boolean _enablePreemption_DefaultValue_xjal() {
    return false;
  }

  public void set_animationGuide(Shape animationGuide) {
    if (animationGuide == this.animationGuide)
      return;
    Shape oldValue = this.animationGuide;
    this.animationGuide = animationGuide;
    onChange_animationGuide_xjal(oldValue);
    onChange();
  }

  protected void onChange_animationGuide() {
    onChange_animationGuide_xjal(animationGuide);
  }

  /**
   * Destroys the current animator and builds a new one with setupAnimator, using the new guide and
   * the current type.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationGuide_xjal(Shape oldValue) {
    if (animator != null) {
      animator.onDestroy();
      animator = null;
    }
    setupAnimator();
  }

  @MireMexInternalCodegenAPI
  public Shape _animationGuide_DefaultValue_xjal() {
    return null;
  }

  public void set_animationType(int animationType) {
    if (animationType == this.animationType)
      return;
    int oldValue = this.animationType;
    this.animationType = animationType;
    onChange_animationType_xjal(oldValue);
    onChange();
  }

  protected void onChange_animationType() {
    onChange_animationType_xjal(animationType);
  }

  /**
   * No reaction: changing animationType alone does not rebuild the animator. Only a guide change
   * calls setupAnimator.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationType_xjal(int oldValue) {
  }

  @MireMexInternalCodegenAPI
  public int _animationType_DefaultValue_xjal() {
    // Default animation type 1, along a path.
    return 1;
  }

  public void set_animationForward(boolean animationForward) {
    if (animationForward == this.animationForward)
      return;
    boolean oldValue = this.animationForward;
    this.animationForward = animationForward;
    onChange_animationForward_xjal(oldValue);
    onChange();
  }

  protected void onChange_animationForward() {
    onChange_animationForward_xjal(animationForward);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_animationForward_xjal(boolean oldValue) {
  }

  @MireMexInternalCodegenAPI
  public boolean _animationForward_DefaultValue_xjal() {
    // Default direction is forward along the path.
    return true;
  }

  public void set_enableStats(boolean enableStats) {
    if (enableStats == this.enableStats)
      return;
    boolean oldValue = this.enableStats;
    this.enableStats = enableStats;
    onChange_enableStats_xjal(oldValue);
    onChange();
  }

  protected void onChange_enableStats() {
    onChange_enableStats_xjal(enableStats);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_enableStats_xjal(boolean oldValue) {
  }

  @MireMexInternalCodegenAPI
  public boolean _enableStats_DefaultValue_xjal() {
    // Statistics are off by default, so statsSize stays null.
    return false;
  }

  /**
   * The 7-point font is used for the persistent "T" and "P" letters.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _text_Font = new Font("SansSerif", Font.PLAIN, 7);;

  @MireMexInternalCodegenAPI
  protected static final Font _text1_Font = _text_Font;;

  /**
   * The 8-point font is shared by the counter texts for out, in, size, timeout and preempted.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _textOutCount_Font = new Font("SansSerif",
      Font.PLAIN, 8);;

  @MireMexInternalCodegenAPI
  protected static final Font _textInCount_Font = _textOutCount_Font;;

  @MireMexInternalCodegenAPI
  protected static final Font _textSize_Font = _textOutCount_Font;;

  @MireMexInternalCodegenAPI
  protected static final Font _textOutTimeoutCount_Font = _textOutCount_Font;;

  @MireMexInternalCodegenAPI
  protected static final Font _textOutPreemptedCount_Font = _textOutCount_Font;;

  /**
   * Persistent "T" label, created in _createPersistentElementsBP0_xjal and returned by
   * getPersistentShape for id _text.
   */
  protected ShapeText text;

  /**
   * Persistent "P" label, returned for id _text1.
   */
  protected ShapeText text1;

  /**
   * Shape ids 1 to 15 name the icon elements. Only _text and _text1 have objects; the others are
   * described by the getShape methods below.
   */
  @MireMexInternalCodegenAPI
  protected static final int _text = 1;

  @MireMexInternalCodegenAPI
  protected static final int _text1 = 2;

  protected static final int rectFill = 3;

  protected static final int line = 4;

  protected static final int line1 = 5;

  protected static final int textOutCount = 6;

  protected static final int textInCount = 7;

  protected static final int textSize = 8;

  protected static final int poly = 9;

  protected static final int line2 = 10;

  protected static final int line3 = 11;

  protected static final int line4 = 12;

  protected static final int textOutTimeoutCount = 13;

  protected static final int clickSensitiveArea = 14;

  protected static final int textOutPreemptedCount = 15;

  /**
   * The next free shape id, one past the last id used here.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 16;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    // Returns false, so this queue defines no public presentation.
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    // Defers entirely to the superclass rule.
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  /**
   * The presentation group is empty. Everything visual is in the icon group.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = new int[] {};

  protected static final int presentation = 0;

  /**
   * Icon group: all 15 shape ids, in drawing order.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content = new int[] { _text, _text1,
      rectFill, line, line1, textOutCount, textInCount, textSize, poly, line2,
      line3, line4, textOutTimeoutCount, clickSensitiveArea,
      textOutPreemptedCount };

  /**
   * The icon group uses id -1 and the presentation group uses id 0, so neither collides with shape
   * ids 1 to 15.
   */
  protected static final int icon = -1;

  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shape, int index, double clickx,
      double clicky) {
    // A click inside clickSensitiveArea is consumed. Other shapes go to the superclass.
    switch (shape) {
    case clickSensitiveArea:
      return true;
    default:
      return super.onShapeClick(shape, index, clickx, clicky);
    }
  }

  /**
   * Maps the two group ids to their content arrays. Anything else goes to the superclass.
   */
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shape) {
    switch (shape) {
    case icon:
      return _icon_content;
    case presentation:
      return _presentation_content;
    default:
      return super.getShapeGroupContent(shape);
    }
  }

  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shape) {
    // Gives readable names for the described shapes. The persistent texts are named through
    // getNameOfShape_xjal instead.
    switch (shape) {
    case rectFill:
      return "rectFill";
    case line:
      return "line";
    case line1:
      return "line1";
    case textOutCount:
      return "textOutCount";
    case textInCount:
      return "textInCount";
    case textSize:
      return "textSize";
    case poly:
      return "poly";
    case line2:
      return "line2";
    case line3:
      return "line3";
    case line4:
      return "line4";
    case textOutTimeoutCount:
      return "textOutTimeoutCount";
    case clickSensitiveArea:
      return "clickSensitiveArea";
    case textOutPreemptedCount:
      return "textOutPreemptedCount";
    default:
      return super.getNameOfShape(shape);
    }
  }

  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shape) {
    // The icon is made of a filled rectangle, five lines, a 4-point polyline, five counter texts
    // and a rounded click area.
    switch (shape) {
    case rectFill:
      return SHAPE_RECTANGLE;
    case line:
      return SHAPE_LINE;
    case line1:
      return SHAPE_LINE;
    case textOutCount:
      return SHAPE_TEXT;
    case textInCount:
      return SHAPE_TEXT;
    case textSize:
      return SHAPE_TEXT;
    case poly:
      return SHAPE_POLYLINE;
    case line2:
      return SHAPE_LINE;
    case line3:
      return SHAPE_LINE;
    case line4:
      return SHAPE_LINE;
    case textOutTimeoutCount:
      return SHAPE_TEXT;
    case clickSensitiveArea:
      return SHAPE_ROUNDED_RECTANGLE;
    case textOutPreemptedCount:
      return SHAPE_TEXT;
    case icon:
      return SHAPE_GROUP;
    case presentation:
      return SHAPE_GROUP;
    default:
      return super.getShapeType(shape);
    }
  }

  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shape) {
    switch (shape) {
    case textOutTimeoutCount:
      // The timeout counter is shown only when timeouts are enabled, and the preempted counter
      // only when preemption is enabled.
      return enableTimeout;
    case textOutPreemptedCount:
      return enablePreemption;
    default:
      return super.isShapeVisible(shape);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeX(int shape, int index) {
    switch (shape) {
    // Icon coordinates. For example, rectFill sits at (70, 43) with width 15 and height 14, and
    // the click area starts at (55, 40).
    case rectFill:
      return 70;
    case line:
      return 55;
    case line1:
      return 85;
    case textOutCount:
      return 90;
    case textInCount:
      return 60;
    case textSize:
      return 75;
    case poly:
      return 66;
    case line2:
      return 70;
    case line3:
      return 75;
    case line4:
      return 80;
    case textOutTimeoutCount:
      return 95;
    case clickSensitiveArea:
      return 55;
    case textOutPreemptedCount:
      return 54;
    default:
      return super.getShapeX(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeY(int shape, int index) {
    switch (shape) {
    case rectFill:
      return 43;
    case line:
      return 50;
    case line1:
      return 50;
    case textOutCount:
      return 56;
    case textInCount:
      return 56;
    case textSize:
      return 33;
    case poly:
      return 43;
    case line2:
      return 43;
    case line3:
      return 43;
    case line4:
      return 43;
    case textOutTimeoutCount:
      return 31;
    case clickSensitiveArea:
      return 40;
    case textOutPreemptedCount:
      return 31;
    default:
      return super.getShapeY(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shape, int index) {
    switch (shape) {
    case rectFill:
      // All outlined icon shapes use solid lines.
      return LINE_STYLE_SOLID;
    case line:
      return LINE_STYLE_SOLID;
    case line1:
      return LINE_STYLE_SOLID;
    case poly:
      return LINE_STYLE_SOLID;
    case line2:
      return LINE_STYLE_SOLID;
    case line3:
      return LINE_STYLE_SOLID;
    case line4:
      return LINE_STYLE_SOLID;
    case clickSensitiveArea:
      return LINE_STYLE_SOLID;
    default:
      return super.getShapeLineStyle(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shape, int index) {
    switch (shape) {
    case rectFill:
      // A null line color means rectFill and the click area are drawn without an outline.
      return null;
    case line:
      return UtilitiesColor.black;
    case line1:
      return UtilitiesColor.black;
    case poly:
      return UtilitiesColor.black;
    case line2:
      return UtilitiesColor.black;
    case line3:
      return UtilitiesColor.black;
    case line4:
      return UtilitiesColor.black;
    case clickSensitiveArea:
      return null;
    default:
      return super.getShapeLineColor(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shape, int index) {
    switch (shape) {
    case rectFill:
      // Gives a fill level cue. The rectangle is white when empty, khaki while size is below
      // capacity, and orange once size reaches capacity. Example with capacity 100: 0 entities
      // gives white, 40 gives khaki, 100 gives orange.
      return (size() == 0 ? UtilitiesColor.WHITE
          : (size() < capacity ? UtilitiesColor.KHAKI
              : UtilitiesColor.ORANGE));
    case textOutCount:
      // All counters are drawn in royal blue, except the size text, which is green.
      return UtilitiesColor.royalBlue;
    case textInCount:
      return UtilitiesColor.royalBlue;
    case textSize:
      return UtilitiesColor.green;
    case textOutTimeoutCount:
      return UtilitiesColor.royalBlue;
    case textOutPreemptedCount:
      return UtilitiesColor.royalBlue;
    default:
      return super.getShapeFillColor(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shape, int index) {
    switch (shape) {
    case line:
      // line and line1 run 10 units horizontally, from x 55 and 85 at y 50. line2 to line4 run 14
      // units down from y 43, at x 70, 75 and 80.
      return 10;
    case line1:
      return 10;
    case line2:
      return 0;
    case line3:
      return 0;
    case line4:
      return 0;
    default:
      return super.getShapeLineDx(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shape, int index) {
    switch (shape) {
    case line:
      return 0;
    case line1:
      return 0;
    case line2:
      return 14;
    case line3:
      return 14;
    case line4:
      return 14;
    default:
      return super.getShapeLineDy(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shape, int index) {
    switch (shape) {
    case rectFill:
      // The rectangle is 15 by 14. The click area is 40 by 20 with 5-unit rounded corners.
      return 15;
    case clickSensitiveArea:
      return 40;
    default:
      return super.getShapeWidth(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shape, int index) {
    switch (shape) {
    case rectFill:
      return 14;
    case clickSensitiveArea:
      return 20;
    default:
      return super.getShapeHeight(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shape, int index) {
    switch (shape) {
    case clickSensitiveArea:
      return 5;
    default:
      return super.getShapeRadiusX(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shape, int index) {
    switch (shape) {
    case clickSensitiveArea:
      return 5;
    default:
      return super.getShapeRadiusY(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shape, int index) {
    switch (shape) {
    case poly:
      // poly is a 4-point outline, with offsets from the arrays below.
      return 4;
    default:
      return super.getShapeNPoints(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal() {
    // Starting at (66, 43), these offsets trace the corners (66, 43), (85, 43), (85, 57) and (66,
    // 57).
    return new double[] { 0, 19, 19, 0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal() {
    return new double[] { 0, 0, 14, 14 };
  }

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shape, int index) {
    switch (shape) {
    case poly:
      return _poly_pointsDX;
    default:
      return super.getShapePointsDx(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shape, int index) {
    switch (shape) {
    case poly:
      return _poly_pointsDY;
    default:
      return super.getShapePointsDy(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public Object getShapeText(int shape, int index) {
    switch (shape) {
    case textOutCount:
      // Counters read the ports' counts; out.count is incremented by the out port's getEntity.
      // textSize shows the current queue length.
      return format(out.count);
    case textInCount:
      return format(in.count);
    case textSize:
      return format(queue.size());
    case textOutTimeoutCount:
      return format(outTimeout.count);
    case textOutPreemptedCount:
      return format(outPreempted.count);
    default:
      return super.getShapeText(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shape, int index) {
    switch (shape) {
    case textOutCount:
      // Every counter text uses the shared 8-point font.
      return _textOutCount_Font;
    case textInCount:
      return _textInCount_Font;
    case textSize:
      return _textSize_Font;
    case textOutTimeoutCount:
      return _textOutTimeoutCount_Font;
    case textOutPreemptedCount:
      return _textOutPreemptedCount_Font;
    default:
      return super.getShapeFont(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shape, int index) {
    switch (shape) {
    case textOutCount:
      // The out counter is left-aligned and the in counter right-aligned, so each extends away
      // from the centre. The size is centred.
      return ALIGNMENT_LEFT;
    case textInCount:
      return ALIGNMENT_RIGHT;
    case textSize:
      return ALIGNMENT_CENTER;
    case textOutTimeoutCount:
      return ALIGNMENT_LEFT;
    case textOutPreemptedCount:
      return ALIGNMENT_RIGHT;
    default:
      return super.getShapeTextAlignment(shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  private void _createPersistentElementsBP0_xjal() {
    // Creates the persistent "T" and "P" letters at (86, 28) and (64, 28) in dim gray, centred.
    // Every constructor calls this before the ports are built.
    text = new ShapeText(SHAPE_DRAW_2D, true, 86, 28, 0, 0,
        UtilitiesColor.dimGray, "T", _text_Font, ALIGNMENT_CENTER);
    text1 = new ShapeText(SHAPE_DRAW_2D, true, 64, 28, 0, 0,
        UtilitiesColor.dimGray, "P", _text1_Font, ALIGNMENT_CENTER);
  }

  @MireMexInternalCodegenAPI
  private void _createPersistentElementsAP0_xjal() {
  }

  /**
   * Id 0 has no persistent object. _text and _text1 return the two letters, and other ids go to
   * the superclass.
   */
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shape) {
    switch (shape) {
    case presentation:
      return null;
    case _text:
      return text;
    case _text1:
      return text1;
    default:
      return super.getPersistentShape(shape);
    }
  }

  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    // Resolves the name by reference for the two persistent texts. Any exception while checking
    // gives null instead of the superclass answer.
    try {
      if (shape == null)
        return null;
      String name = checkNameOfShape_xjal(shape, text, "text");
      if (name != null)
        return name;
      name = checkNameOfShape_xjal(shape, text1, "text1");
      if (name != null)
        return name;
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(Panel panel, Graphics2D g,
      boolean publicOnly, boolean isSuperClass) {
    // Each port is drawn unless this is a superclass pass limited to public elements.
    if (!isSuperClass || !publicOnly) {
      drawPort(panel, g, 50, 50, -10, -20, null, in);
    }
    if (!isSuperClass || !publicOnly) {
      drawPort(panel, g, 100, 50, -10, -20, null, out);
    }
    if (!isSuperClass || !publicOnly) {
      drawPort(panel, g, 90, 40, 10, 0, null, outTimeout);
    }
    if (!isSuperClass || !publicOnly) {
      drawPort(panel, g, 60, 40, -80, 0, null, outPreempted);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g,
      boolean publicOnly, boolean isSuperClass) {
    // Parameters are drawn in a column at x 350, 50 units apart. Callback parameters pass null
    // with flag 4096 instead of a value.
    if (!publicOnly) {
      drawParameter(panel, g, 350, 50, 10, 0, "capacity", capacity, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 100, 10, 0, "maximumCapacity", maximumCapacity, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 150, 10, 0, "onEnter", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 200, 10, 0, "onAtExit", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 300, 10, 0, "enableTimeout", enableTimeout, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 350, 10, 0, "timeout", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 400, 10, 0, "onExitTimeout", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 450, 10, 0, "enablePreemption", enablePreemption, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 500, 10, 0, "priority", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 550, 10, 0, "onExitPreempted", null, 4096);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 600, 10, 0, "animationGuide", animationGuide, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 650, 10, 0, "animationType", animationType, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 700, 10, 0, "animationForward", animationForward, 0);
    }
    if (!publicOnly) {
      drawParameter(panel, g, 350, 750, 10, 0, "enableStats", enableStats, 0);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_PlainVariables_xjal(Panel panel, Graphics2D g,
      boolean publicOnly, boolean isSuperClass) {
    if (!publicOnly) {
      // statsSize is shown at (500, 300) even while it is null.
      drawPlainVariable(panel, g, 500, 300, 10, 0, "statsSize", statsSize, false);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Functions_xjal(Panel panel, Graphics2D g,
      boolean publicOnly, boolean isSuperClass) {
    if (!publicOnly) {
      // Function markers sit in a column at x 500 with the same 50-unit spacing.
      drawFunction(panel, g, 500, 100, 10, 0, "size");
    }
    if (!publicOnly) {
      drawFunction(panel, g, 500, 50, 10, 0, "canEnter");
    }
    if (!publicOnly) {
      drawFunction(panel, g, 500, 200, 10, 0, "remove");
    }
    if (!publicOnly) {
      drawFunction(panel, g, 500, 150, 10, 0, "get");
    }
    if (!publicOnly) {
      drawFunction(panel, g, 500, 250, 10, 0, "removeFirst");
    }
    if (!publicOnly) {
      drawFunction(panel, g, 500, 350, 10, 0, "resetStats");
    }
  }

  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly,
      boolean isSuperClass) {
    // The superclass draws first with isSuperClass true. This class then adds ports, parameters,
    // variables and functions.
    super.drawModelElements(panel, g, publicOnly, true);
    drawModelElements_Ports_xjal(panel, g, publicOnly, isSuperClass);
    drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
    drawModelElements_PlainVariables_xjal(panel, g, publicOnly, isSuperClass);
    drawModelElements_Functions_xjal(panel, g, publicOnly, isSuperClass);
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters_xjal(Panel panel, double x,
      double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
    // Only value parameters are inspectable on click. Callback positions such as 150, 200 and 350
    // have no handler and fall through.
    if (!publicOnly && modelElementContains(x, y, 350, 50)) {
      panel.addInspect(350, 50, this, "capacity");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 100)) {
      panel.addInspect(350, 100, this, "maximumCapacity");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 300)) {
      panel.addInspect(350, 300, this, "enableTimeout");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 450)) {
      panel.addInspect(350, 450, this, "enablePreemption");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 600)) {
      panel.addInspect(350, 600, this, "animationGuide");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 650)) {
      panel.addInspect(350, 650, this, "animationType");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 700)) {
      panel.addInspect(350, 700, this, "animationForward");
      return true;
    }
    if (!publicOnly && modelElementContains(x, y, 350, 750)) {
      panel.addInspect(350, 750, this, "enableStats");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_PlainVariables_xjal(Panel panel, double x,
      double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
    if (!publicOnly && modelElementContains(x, y, 500, 300)) {
      panel.addInspect(500, 300, this, "statsSize");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(Panel panel, double x, double y,
      int clickCount, boolean publicOnly, boolean isSuperClass) {
    // The same public-only superclass pass that hides ports when drawing also disables clicks on
    // them.
    if (isSuperClass && publicOnly)
      return false;
    if (modelElementContains(x, y, 50, 50)) {
      panel.addInspect(50, 50, this, "in");
      return true;
    }
    if (modelElementContains(x, y, 100, 50)) {
      panel.addInspect(100, 50, this, "out");
      return true;
    }
    if (modelElementContains(x, y, 90, 40)) {
      panel.addInspect(90, 40, this, "outTimeout");
      return true;
    }
    if (modelElementContains(x, y, 60, 40)) {
      panel.addInspect(60, 40, this, "outPreempted");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int clickCount,
      boolean publicOnly, boolean isSuperClass) {
    // Parameters, then variables, then ports are tried. The first hit wins, and only when none is
    // hit does the superclass get the click.
    if (onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))
      return true;
    if (onClickModelAt_PlainVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))
      return true;
    if (onClickModelAt_Ports_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))
      return true;
    return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> port) {
    // Identifies ports by reference. Unknown ports are named by the superclass.
    if (port == in)
      return "in";
    if (port == out)
      return "out";
    if (port == outTimeout)
      return "outTimeout";
    if (port == outPreempted)
      return "outPreempted";
    return super.getNameOf(port);
  }

  public Queue(Engine engine, Agent owner,
      AgentList<? extends Queue> ownerPopulation) {
    // Each constructor builds identical ports. The out port pulls by calling removeFirst, which
    // cancels the timeout, updates the animator and calls onAtExit on the next entity, then calls
    // onExit and counts the exit.
    super(engine, owner, ownerPopulation);
    _createPersistentElementsBP0_xjal();
    in = new InPort(this);
    out = new OutPort(this) {
      protected Entity getEntity() {
        T entity = removeFirst();
        if (entity != null) {
          onExit(entity);
          count++;
        }
        // Once the queue is empty, the port stops advertising readiness. executeActionOf sets it
        // again through entityIsReady when a new head arrives.
        if (queue.isEmpty())
          ready = false;
        return entity;
      }

      // A port connected after an entity is already waiting would otherwise miss the earlier
      // notification, so readiness is announced again.
      protected void addConnectedPort(
          EnterpriseLibraryPort connectedport) {
        // call implementation to register the link
        super.addConnectedPort(connectedport);
        // if port already ready -- notify
        if (ready)
          entityIsReady();
      }

      private static final long serialVersionUID = -8286173821458903270L;
    };
    outTimeout = new OutPortPush(this);
    outPreempted = new OutPortPush(this);
    // Only this constructor sets up references directly. The other two leave that to
    // instantiateBaseStructure_xjal.
    instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }

  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal() {
    setupReferences_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupReferences_xjal() {
  }

  /**
   * No-argument form. It builds the same texts and ports, and parameters are expected to come from
   * setParametersToDefaultValues or setParameter.
   */
  public Queue() {
    super();
    _createPersistentElementsBP0_xjal();
    in = new InPort(this);
    out = new OutPort(this) {
      protected Entity getEntity() {
        T entity = removeFirst();
        if (entity != null) {
          onExit(entity);
          count++;
        }
        if (queue.isEmpty())
          ready = false;
        return entity;
      }

      protected void addConnectedPort(
          EnterpriseLibraryPort connectedport) {
        // call implementation to register the link
        super.addConnectedPort(connectedport);
        // if port already ready -- notify
        if (ready)
          entityIsReady();
      }

      private static final long serialVersionUID = -8286173821458903270L;
    };
    outTimeout = new OutPortPush(this);
    outPreempted = new OutPortPush(this);
  }

  /**
   * Builds the same ports, marks the parameters as set, then assigns the eight values directly,
   * without going through the setters or change handlers.
   */
  public Queue(int capacity, boolean maximumCapacity, boolean enableTimeout,
      boolean enablePreemption, Shape animationGuide, int animationType,
      boolean animationForward, boolean enableStats) {
    super();
    _createPersistentElementsBP0_xjal();
    in = new InPort(this);
    out = new OutPort(this) {
      protected Entity getEntity() {
        T entity = removeFirst();
        if (entity != null) {
          onExit(entity);
          count++;
        }
        if (queue.isEmpty())
          ready = false;
        return entity;
      }

      protected void addConnectedPort(
          EnterpriseLibraryPort connectedport) {
        // call implementation to register the link
        super.addConnectedPort(connectedport);
        // if port already ready -- notify
        if (ready)
          entityIsReady();
      }

      private static final long serialVersionUID = -8286173821458903270L;
    };
    outTimeout = new OutPortPush(this);
    outPreempted = new OutPortPush(this);
    markParametersAreSet();
    this.capacity = capacity;
    this.maximumCapacity = maximumCapacity;
    this.enableTimeout = enableTimeout;
    this.enablePreemption = enablePreemption;
    this.animationGuide = animationGuide;
    this.animationType = animationType;
    this.animationForward = animationForward;
    this.enableStats = enableStats;
  }

  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Runs after the superclass creation step. It sets up plain variables, then persistent
    // elements, then the initial conditions for this class.
    super.doCreate();
    setupPlainVariables_Queue_xjal();
    _createPersistentElementsAP0_xjal();
    setupInitialConditions_xjal(Queue.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    if (ext instanceof ExtAgentWithSpatialMetrics
        && ext instanceof ExtWithSpaceType) {
      // Sets the speed to 10 pixels expressed in meters, divided by 60, in meters per second.
      // Example at 10 pixels per meter: 10 / 10 / 60 is about 0.0167.
      double value = 10 / getScale().pixelsPerUnit(METER) / 60;
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(value, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // inMonitor starts with the agent, so arrivals at in can be admitted from then on.
    inMonitor.start();
  }

  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // Ports are registered before the animator is built. maximumCapacity then replaces capacity
    // with Integer.MAX_VALUE, so the positivity check below always passes in that case.
    in.register();
    out.register();
    outTimeout.register();
    outPreempted.register();
    setupAnimator();
    if (maximumCapacity)
      capacity = java.lang.Integer.MAX_VALUE;
    if (capacity <= 0)
      error(Messages.get(Messages.ERROR_CAPACITY));
    // Statistics exist only from startup on. The first sample records the starting size.
    if (enableStats) {
      statsSize = new StatisticsContinuous();
      updateStats();
    }
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    setupPlainVariables_Queue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Queue_xjal() {
  }

  /**
   * Each owner accessor returns the owner cast to that type when it has that type, otherwise null.
   */
  public Batch get_Batch() {
    Agent owner = getOwner();
    if (owner instanceof Batch) {
      return (Batch)owner;
    }
    return null;
  }

  public Match get_Match() {
    Agent owner = getOwner();
    if (owner instanceof Match) {
      return (Match)owner;
    }
    return null;
  }

  public NetworkSeize get_NetworkSeize() {
    Agent owner = getOwner();
    if (owner instanceof NetworkSeize) {
      return (NetworkSeize)owner;
    }
    return null;
  }

  public Seize get_Seize() {
    Agent owner = getOwner();
    if (owner instanceof Seize) {
      return (Seize)owner;
    }
    return null;
  }

  /**
   * Checks the direct owner first, then goes through an owning Seize to its Assembler.
   */
  public Assembler get_Assembler() {
    Agent owner = getOwner();
    if (owner instanceof Assembler) {
      return (Assembler)owner;
    }
    {
      Seize ownerAccessor = get_Seize();
      if (ownerAccessor != null) {
        Assembler owner1 = ownerAccessor.get_Assembler();
        if (owner1 != null) {
          return owner1;
        }
      }
    }
    return null;
  }

  /**
   * Reached only through an owning NetworkSeize. Returns null when there is none.
   */
  public NetworkStoragePick get_NetworkStoragePick() {
    {
      NetworkSeize ownerAccessor = get_NetworkSeize();
      if (ownerAccessor != null) {
        NetworkStoragePick owner = ownerAccessor.get_NetworkStoragePick();
        if (owner != null) {
          return owner;
        }
      }
    }
    return null;
  }

  public NetworkStoragePut get_NetworkStoragePut() {
    {
      NetworkSeize ownerAccessor = get_NetworkSeize();
      if (ownerAccessor != null) {
        NetworkStoragePut owner = ownerAccessor.get_NetworkStoragePut();
        if (owner != null) {
          return owner;
        }
      }
    }
    return null;
  }

  /**
   * Reached only through an owning Seize. Returns null when there is none.
   */
  public Service get_Service() {
    {
      Seize ownerAccessor = get_Seize();
      if (ownerAccessor != null) {
        Service owner = ownerAccessor.get_Service();
        if (owner != null) {
          return owner;
        }
      }
    }
    return null;
  }

  /**
   * Narrows the type of the superclass population.
   */
  public AgentList<? extends Queue> getPopulation() {
    return super.getPopulation();
  }

  public List<? extends Queue> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator event) {
    // Neither the entry condition nor timeout events are logged to the database.
    if (event == inMonitor) {
      return false;
    } else if (event instanceof EntityWithTimeout) {
      return false;
    } else {
      return super.isLoggingToDB(event);
    }
  }

  public void onChange() {
    // inMonitor is told about every change, so a size or capacity change can make its condition
    // true.
    super.onChange();
    inMonitor.onChange();
  }

  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The condition is torn down first, then the four ports are destroyed and unregistered, then
    // the animator. The superclass cleanup runs last.
    inMonitor.onDestroy();
    in.onDestroy();
    out.onDestroy();
    outTimeout.onDestroy();
    outPreempted.onDestroy();
    in.unregister();
    out.unregister();
    outTimeout.unregister();
    outPreempted.unregister();
    if (animator != null)
      animator.onDestroy();
    super.onDestroy();
  }
}
