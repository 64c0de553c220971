/*
 * Manages a pedestrian queue as a small flowchart of embedded blocks: arrivals pass a capacity
 * check, walk to a computed spot, then wait until they reach the head of the line. State is split
 * between pedStates, which tracks every registered pedestrian with its priority, spacing and
 * position shape, and waitingPeds, the ordered line of those that have come close to their spot.
 * Each change to the line calls updateQueue, which drops pedestrians out of the adjust and wait
 * blocks so that they are routed again through isfetched and ishere and walk to recomputed spots.
 * When the head enters the wait block, a zero-delay event marks the out port ready, and a pull
 * through out calls fetch. Embedded blocks are built by createEmbeddedAgents, then configured and
 * wired in doCreate and started in doStart, in that order; the rest of the class supplies
 * parameters and the block's icon.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeMultiplePoints;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Exit;
import com.miremex.libraries.enterprise.OutPort;
import com.miremex.libraries.enterprise.OutPortPush;
import com.miremex.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the pedestrian type; the embedded blocks and callbacks below are typed by T and
 * cast incoming entities to it.
 */
public class PedCmdQueue<T extends Ped> extends PedAgentBase {
	/**
	 * Creates no embedded blocks; the three-argument constructor and instantiateBaseStructure_xjal
	 * are the places that call createEmbeddedAgents.
	 */
	public PedCmdQueue() {}
	
	/** Returns the owner of this queue if it is the pedestrian services, otherwise null */
	public PedServices get_PedServices() {
	    if (getOwner() instanceof PedServices) {
	        return (PedServices) getOwner();
	    }
	    return null;
	}
	
	/**
	 * Cached parameter names shared by all instances; getParameterNames builds the array once from
	 * the superclass list plus this class's four parameters.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	/**
	 * Static descriptor cache, filled on first use in getElementDesciptors and shared by every
	 * queue.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;
	
	@MireMexInternalCodegenAPI
	private static short codegenFlags = 0;
	
	/**
	 * Every pedestrian accepted by the capacity check maps here to its QueueEntry until removePed
	 * drops it. size() counts these entries, and isfetched uses membership to tell live
	 * pedestrians from fetched or cancelled ones. The map is created in initPlainVariables, so it
	 * is null until doCreate or setupPlainVariables_xjal has run.
	 */
	private Map<T, QueueEntry> pedStates;
	
	/**
	 * Marker at the tail of a curve queue; layoutLineQueue moves it to the point just past the
	 * last waiting pedestrian and passes it to onLineQueueChange.
	 */
	private ShapePixel queuePixel;
	
	/**
	 * Builds the embedded blocks immediately so that doCreate can later configure and wire them.
	 */
	public PedCmdQueue(Engine engine, Agent owner, AgentList<? extends PedCmdQueue> agentList) {
		super(engine, owner, agentList);
		createEmbeddedAgents();
	}
	
	/**
	 * Assigns the four parameters directly, without calling onChange, and marks them as already
	 * set.
	 */
	public PedCmdQueue(int type, int capacity, Shape queueShape, PedArea areaShape) {
		markParametersAreSet();
		this.type = type;
		this.capacity = capacity;
		this.queueShape = queueShape;
		this.areaShape = areaShape;
	}
	
	@MireMexInternalCodegenAPI
	private static void setupStaticPlainVariables() {
		
	}
	
	/**
	 * Event that carries one pedestrian for a queue; when it fires, execute hands that pedestrian
	 * to the owner's on_SchedPedRelease_xjal. releaseFirstPed creates it with a zero timeout.
	 */
	public static class SchedPedRelease<T extends Ped> extends DynamicEvent {
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = -6734390254121774747L; 
		
		/**
		 * Relative timeout in default units; delegates with inAbsoluteTime set to false.
		 */
		public SchedPedRelease(PedCmdQueue owner, double timeout, Ped ped) {
			this(owner, timeout, false, ped);
		}

		public SchedPedRelease(PedCmdQueue owner, double timeout, TimeUnits unit, Ped ped) {
			this(owner, timeout, unit, false, ped);
		}

		/**
		 * create_SchedPedRelease_absoluteTime_xjal passes true here; the relative constructors
		 * pass false.
		 */
		public SchedPedRelease(PedCmdQueue owner, double timeout, boolean inAbsoluteTime, Ped ped) {
			super(owner, timeout, inAbsoluteTime);
			this.ped = ped;
		}

		public SchedPedRelease(PedCmdQueue owner, double timeout, TimeUnits unit, boolean inAbsoluteTime, Ped ped) {
			super(owner, timeout, unit, inAbsoluteTime);
			this.ped = ped;
		}
		
		/** the pedestrian to release */
		public Ped ped;
		
		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			// Runs the base event handling first, then casts the owning agent back to the queue to
			// release the carried pedestrian.
			super.execute();
			((PedCmdQueue) getAgent()).on_SchedPedRelease_xjal(ped);
		}
	}
	
	/** 
	 * Action to perform when a pedestrian enters the queue block
	 * @param ped The pedestrian that enters the queue
	 */
	public void onEnter(T ped) { }
	
	/** 
	 * Action to perform when a pedestrian is fetched from the queue
	 * @param ped The pedestrian that exits the queue
	 */
	public void onExit(T ped) { }
	
	/** 
	 * Action to perform when the release of the first pedestrian in the queue is executed
	 * @param ped The released pedestrian
	 */
	public void onAtExit(Ped ped) { }
	
	/**
	 * Values for type. A curve lays pedestrians along queueShape, an area places them over
	 * areaShape, and manual asks pedPosition for each spot; computePedShape treats any value other
	 * than 0 or 1 as manual.
	 */
	public static final int TYPE_CURVE = 0;
	public static final int TYPE_AREA = 1;
	public static final int TYPE_MANUAL = 2;
	
	/**
	 * Read by createPedState, computePedShape, onFactStartup, updateQueue and toString. Changing
	 * it during a run does not recompute entries already registered, such as their stored space.
	 */
	public int type;

	@MireMexInternalCodegenAPI
	public int _type_DefaultValue_xjal() {
		// Defaults to the curve layout.
		return 0;
	}

	public void set_type(int val) {
		// Equal values return early, so onChange fires only on a real change.
		if (val == type) {
			return;
		}

		type = val;
		onChange();
	}
	
	private void setupTypeListeners() {
		 
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private static void setupStaticTypes() {
		
	}

	/**
	 * Upper bound compared in isFull against size(), which also counts pedestrians still walking
	 * to their spot.
	 */
	public int capacity;

	@MireMexInternalCodegenAPI
	public int _capacity_DefaultValue_xjal() {
		// With this default, size() would have to reach Integer.MAX_VALUE before isFull turns
		// true.
		return Integer.MAX_VALUE;
	}

	public void set_capacity(int val) {
		if (val == capacity) {
			return;
		}

		capacity = val;
		onChange();
	}
	
	private void setupCapacityListeners() {
		 
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private static void setupStaticCapacity() {
		
	}

	/**
	 * Line or polyline along which a curve queue is laid out; queueStartX and queueStartY raise an
	 * error for any other shape. onFactStartup adds it to the environment when it is set.
	 */
	public Shape queueShape;

	@MireMexInternalCodegenAPI
	public Shape _queueShape_DefaultValue_xjal() {
		// With null, a curve queue reaches the error in queueStartX during onFactStartup.
		return null;
	}

	public void set_queueShape(Shape val) {
		if (val == queueShape) {
			return;
		}

		queueShape = val;
		onChange();
	}
	
	private void setupQueueShapeListeners() {
		 
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private static void setupStaticQueueShape() {
		
	}

	/**
	 * Distance along the curve reserved per pedestrian, equal to its diameter plus 0.3, so a
	 * pedestrian of diameter 0.5 takes 0.8. createPedState stores it once, and layoutLineQueue
	 * calls it again for each waiting pedestrian.
	 */
	public double spaceForOnePed(T ped) {
		return ped.getDiameter() + 0.3;
	}

	/**
	 * Area from which computePedShape picks a point for each pedestrian of an area queue; each
	 * point is picked once and then kept.
	 */
	public PedArea areaShape;

	@MireMexInternalCodegenAPI
	public PedArea _areaShape_DefaultValue_xjal() {
		return null;
	}

	public void set_areaShape(PedArea val) {
		if (val == areaShape) {
			return;
		}

		areaShape = val;
		onChange();
	}
	
	private void setupAreaListeners() {
		 
	}
	
	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private static void setupStaticArea() {
		
	}

	/**
	 * Hook for the manual type. It receives the pedestrian and its index in the line, or the line
	 * length when it is not in line yet, and its result becomes the pedestrian's spot. The default
	 * returns null.
	 */
	public Shape pedPosition(T ped, int pedIndex) {
		return null;
	}

	/**
	 * Read once, in createPedState. Higher values go further ahead, and 0 joins at the back; see
	 * insertionIndex.
	 */
	public int pedPriority(T ped) {
		return 0;
	}

	/** Pedestrians that have reached the queue, in queue order */
	private ArrayList<T> waitingPeds = new ArrayList<T>();
	
	/** 
	 * Action to perform when a pedestrian leaves through the ccl port
	 * @param ped The cancelled pedestrian
	 */
	public void onCancel(T ped) { 
	}
	
	/** 
	 * Action to perform when a pedestrian is rejected from entering the queue
	 * @param ped The pedestrian that was rejected
	 */
	public void onExitCapacityExceeded(Ped ped) { 
	}


	/** 
	 * Called when the queue is drawn as a line, after the position of line queue is changed
	 * @param queuePixel The shape pixel that represents the position of the line queue
	 */
	public void onLineQueueChange(ShapePixel queuePixel) {
		
	}

	@Override
	public void setParametersToDefaultValues() {
		// Restores each parameter from its default method after the superclass defaults are
		// applied.
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		queueShape = _queueShape_DefaultValue_xjal();
		areaShape = _areaShape_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// Named parameter write. Numeric values go through intValue, so 3.9 becomes 3. With
		// callOnChange the setter runs and fires onChange only if the value differs; otherwise the
		// field is assigned without notification. Unknown names fall through to the superclass.
		switch (name) {
			case "type":
				if (callOnChange) {
					set_type(((Number) value).intValue());
				} else {
					type = ((Number) value).intValue();
				}
				return true;
			case "capacity":
				if (callOnChange) {
					set_capacity(((Number) value).intValue());
				} else {
					capacity = ((Number) value).intValue();
				}
				return true;
			case "queueShape":
				if (callOnChange) {
					set_queueShape((Shape) value);
				} else {
					queueShape = (Shape) value;
				}
				return true;
			case "areaShape":
				if (callOnChange) {
					set_areaShape((PedArea) value);
				} else {
					areaShape = (PedArea) value;
				}
				return true;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		// type and capacity come back boxed as Integer. The cast to the caller's T is unchecked,
		// so a wrong target type fails only where the caller uses the value.
		switch (name) {
			case "type":
				return (T) Integer.valueOf(type);
			case "capacity":
				return (T) Integer.valueOf(capacity);
			case "queueShape":
				return (T) queueShape;
			case "areaShape":
				return (T) areaShape;
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		// Reads the static cache once into a local, so the null check and the return use the same
		// array.
		String[] names = parameterNames;
		if (names == null) {
			// Copies the superclass names into an ArrayList before appending, because
			// Arrays.asList returns a fixed-size list.
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("type");
			list.add("capacity");
			list.add("queueShape");
			list.add("areaShape");
			parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDescriptors == null) {
			// Built once from the superclass descriptors plus those of PedCmdQueue, then shared by
			// all instances.
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedCmdQueue.class);
		}
		return elementDescriptors;
	}

	public SchedPedRelease create_SchedPedRelease(double timeout, Ped ped) {
		// The event is built with this queue as owner, which SchedPedRelease.execute later casts
		// back.
		return new SchedPedRelease<>(this, timeout, ped);
	}

	public SchedPedRelease create_SchedPedRelease(double timeout, TimeUnits unit, Ped ped) {
		return new SchedPedRelease<>(this, timeout, unit, ped);
	}

	@MireMexInternalAPI
	public SchedPedRelease create_SchedPedRelease_absoluteTime_xjal(double time, Ped ped) {
		return new SchedPedRelease<>(this, time, true, ped);
	}

	@MireMexInternalCodegenAPI
	public void on_SchedPedRelease_xjal(Ped ped) {
		// Runs the user hook first, then tells the out port that a pedestrian is available, so
		// that a downstream pull can follow through getEntity.
		onAtExit(ped);
		out.entityIsReady();
	}

	/** The port to put the pedestrians into the queue */
	public Port<Object, Object> in = new Port<Object, Object>(this);

	/** The port to get the pedestrians out of the queue */
	public OutPort out = new OutPort(this) {
		// Pull side of the queue: fetch removes the head, and the counter rises only when a
		// pedestrian actually came out. ready stays true while others are still in line; fetching
		// from a line of 3 leaves 2 and ready true, and fetching the last one leaves ready false.
		public final Entity getEntity() {
			Ped ped = PedCmdQueue.this.fetch();
			if (ped != null) {
				count++;
				ready = PedCmdQueue.this.sizeWaiting() > 0;
			} else {
				ready = false;
			}
			return ped;
		}
	};

	/** The port for the cancelled pedestrians */
	public OutPortPush ccl = new OutPortPush(this) {
		@Override
		public final void take(Entity entity) {
			// The base class handles the entity first, and onCancel runs afterwards.
			super.take(entity);
			PedCmdQueue.this.onCancel((T) entity);
		}
	};

	/** The port for the pedestrians that were rejected by the queue */
	public OutPortPush over = new OutPortPush(this);

	/** Waits at the current queue position until the pedestrian becomes first */
	public PedCmdWait<T> curveWait;

	/** Moves the pedestrian to its current position in the queue */
	public PedCmdGoTo<T> curveAdjust;

	/** Moves the pedestrian towards its position in the queue */
	public PedGoTo<T> pedGoTo;

	/**
	 * Cancels the given pedestrian and sends it to the `ccl` port.
	 * <p/>
	 * If the parameter is null, all pedestrians are cancelled.
	 * If the pedestrian belongs to a group that is cancelled as a whole, all members of the group are cancelled.
	 * @param ped The pedestrian to be cancelled, or null to cancel all pedestrians
	 */
	public void cancel(Ped ped) {
		// A member of a group marked cancelAsWhole makes the whole group leave, through
		// cancelGroup.
		if (ped != null && ped.isInGroup() && ped.group.cancelAsWhole) {
			cancelGroup(ped.group);
			return;
		}
		// Clears the pedestrian from every embedded port and block it could be in, so that no
		// block keeps moving it. removePed comes after this cleanup, and its updateQueue reroutes
		// the pedestrians that remain.
		removeFromPort(enter.out, ped);
		removeFromPort(selectOutput.outF, ped);
		removeFromBlock(isfetched, ped);
		removeFromBlock(ishere, ped);
		pedGoTo.forget(ped);
		curveAdjust.forget(ped);
		curveWait.forget(ped);
		if (ped == null) {
			// Copies the keys first, because removePed removes from pedStates inside the loop and
			// iterating the live key set would otherwise throw ConcurrentModificationException.
			Ped[] peds = pedStates.keySet().toArray(new Ped[pedStates.size()]);
			for (Ped p : peds) {
				// removePed returns false for a pedestrian that is no longer tracked, so no
				// pedestrian is sent to ccl twice.
				if (removePed((T) p)) {
					p.markDequeued();
					ccl.take(p);
				}
			}
			return;
		}

		// An unknown or already fetched pedestrian is ignored here.
		if (removePed((T) ped)) {
			ped.markDequeued();
			ccl.take(ped);
		}
	}

	/** Returns the number of pedestrians that are presently managed by the queue  */
	@Override
	public int size() {
		// Counts tracked pedestrians, including those still walking to their spot, so it can
		// exceed sizeWaiting.
		return pedStates.size();
	}

	/** Takes the first enqueued pedestrian out of the queue  */
	public T fetch() {
		// Only the head of waitingPeds can be fetched. Pedestrians still walking are not eligible,
		// and an empty line returns null.
		if (!waitingPeds.isEmpty()) {
			Ped ped = waitingPeds.get(0);
			// Takes the head out of the routing and movement blocks before removePed, whose
			// updateQueue then reroutes everyone left so they step up.
			removeFromBlock(isfetched, ped);
			removeFromBlock(ishere, ped);
			curveAdjust.forget(ped);
			curveWait.forget(ped);
			removePed((T) ped);
			ped.markDequeued();
			onExit((T) ped);
			return (T) ped;
		}
		return null;
	}

	/** Takes a pedestrian to the queue  */
	public void take(T pedestrian) {
		// A null argument is ignored; otherwise the pedestrian goes in through enter, which feeds
		// the same capacity check as the in port.
		if (pedestrian != null) {
			enter.take(pedestrian);
		}
	}

	/** Returns the number of enqueued pedestrians, ignoring those that are on their way to the queue's position  */
	public int sizeWaiting() {
		return waitingPeds.size();
	}

	/**
	 * Shared removal path for fetch, cancel and cancelGroup. It releases the tie of the position
	 * shape through the environment's tie handler, then lays the queue out again.
	 */
	private boolean removePed(T ped) {
		QueueEntry state = pedStates.remove(ped);
		if (state == null) {
			return false;
		}
		waitingPeds.remove(ped);
		if (state.shape != null) {
			environment.getTieHandler().release(environment.getTieHandler().getTie(state.shape));
		}
		updateQueue();
		return true;
	}

	@Override
	void onFactStartup() {
		// Sets up the embedded movement blocks as parts of this queue. Blocking handling,
		// standalone use, statistics and the approach check are switched off before any pedestrian
		// arrives.
		pedGoTo.handlesBlocking = false;
		curveAdjust.standalone = false;
		pedGoTo.standalone = false;
		curveAdjust.statisticsEnabled = false;
		curveWait.waitStatisticsEnabled = false;
		pedGoTo.statisticsEnabled = false;
		curveAdjust.approachCheckEnabled = false;
		
		// Registers the out port, then places the tail marker at the first point of a curve queue,
		// so it is in place before anyone joins the line.
		out.register();
		if (queueShape != null) {
			environment.addEnvShape(queueShape);
		}
		if (type == TYPE_CURVE) {
			queuePixel.setPos(toPixel(queueStartX()), toPixel(queueStartY()));
		}
	}

	// per-pedestrian queue state: position shape, priority and occupied space
	final class QueueEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Position target for this pedestrian. It is null until computePedShape first runs; for
		 * the manual type it holds whatever pedPosition returned.
		 */
		Shape shape;
		int priority;
		/**
		 * Curve spacing saved at registration; it stays 0 for the other types.
		 */
		double space;
	}

	/**
	 * Returns the pedestrian's current index if it is already in line. Otherwise, a priority above
	 * the head's goes first, 0 goes last, and any other value goes after every pedestrian with
	 * equal or higher priority. With line priorities 5, 3, 0, a newcomer with 7 gets index 0, one
	 * with 0 gets 3, one with 3 gets 2 (behind the existing 3), and one with -1 gets 3.
	 */
	private int insertionIndex(T ped) {
		int index = waitingPeds.indexOf(ped);
		if (index < 0) {
			// An empty line counts as head priority 0, so any positive newcomer takes index 0.
			int priorityOfHead = waitingPeds.size() > 0 ? pedStates.get(waitingPeds.get(0)).priority : 0;
			int priority = pedStates.get(ped).priority;
			if (priority > priorityOfHead) { // becomes top
				index = 0;
			} else if (priority == 0) { // goes to back
				index = waitingPeds.size();
			} else {
				index = 0;
				while (waitingPeds.size() > index && priority <= pedStates.get(waitingPeds.get(index)).priority) {
					index++;
				}
			}
		}
		return index;
	}

	private void createPedState(T ped) {
		// Priority and, for a curve, spacing are captured here and not refreshed later.
		QueueEntry state = new QueueEntry();
		state.priority = pedPriority(ped);
		if (type == TYPE_CURVE) {
			state.space = spaceForOnePed(ped);
		}
		pedStates.put(ped, state);
	}

	/** Cancels all pedestrians of the queue */
	public void cancelAll() {
		this.cancel(null);
	}

	/**
	 * Start of a curve queue in model units: the first point's offset for a polyline or the shape
	 * origin for a line, each aligned to the shape.
	 */
	final double queueStartX() {
		if (queueShape instanceof ShapeMultiplePoints) {
			return toUnits(alignToShapeX(queueShape.getX() + ((ShapeMultiplePoints) queueShape).getPointDx(0), queueShape));
		} else if (queueShape instanceof ShapeLine) {
			return toUnits(alignToShapeX(queueShape.getX(), queueShape));
		} else {
			error("Only line and polyline are supported in groups of queues");
		}
		return 0.0;
	}

	final double queueStartY() {
		if (queueShape instanceof ShapeMultiplePoints) {
			return toUnits(alignToShapeY(queueShape.getY() + ((ShapeMultiplePoints) queueShape).getPointDy(0), queueShape));
		} else if (queueShape instanceof ShapeLine) {
			return toUnits(alignToShapeY(queueShape.getY(), queueShape));
		} else {
			error("Only line and polyline are supported in groups of queues");
		}
		return 0.0;
	}


	/**
	 * Tail position: sums the spacing of everyone in line and finds the point that far along
	 * queueShape. With three waiting pedestrians of diameter 0.5 the sum is 2.4, so queuePixel
	 * lands 2.4 along the curve.
	 */
	private void layoutLineQueue() {
		double queueLength = 0.0;
		for (T waitingPed : waitingPeds) {
			queueLength += spaceForOnePed(waitingPed);
		}
		//reprocess the entire queue each time
		Point point = ShapePointFinder.pointAtDistance(getPlacementContext(), queueShape, queueLength, this);
		this.queuePixel.setPos(toPixel(point.x), toPixel(point.y));
		this.checkPoint(point);
		onLineQueueChange(queuePixel);
	}

	public void updateQueue() {
		// Every layout change drops all pedestrians from curveAdjust and curveWait. Their ccl
		// ports lead back to isfetched, so each one is routed again and walks to its newly
		// computed spot. Only curve queues also move the tail marker.
		curveAdjust.cancelAll();
		curveWait.cancelAll();
		if (type == TYPE_CURVE) {
			layoutLineQueue();
		}
	}

	/**
	 * Last pedestrian in line, or null for an empty line.
	 */
	final Ped lastPed() {
		return !waitingPeds.isEmpty() ? waitingPeds.get(waitingPeds.size() - 1) : null;
	}

	/**
	 * Distance at which curveAdjust treats a spot as reached.
	 */
	private static double defaultReachTolerance() {
		return 0.2;
	}

	/**
	 * Range at which curveAdjust raises its approach event, which is when enqueuePed adds the
	 * pedestrian to the line.
	 */
	private static double defaultApproachRange() {
		return 1.0;
	}

	private void enqueuePed(T ped) {
		// The contains check stops a pedestrian that approaches again after rerouting from being
		// added twice; each real insertion lays the queue out again.
		if (!waitingPeds.contains(ped)) {
			waitingPeds.add(insertionIndex(ped), ped);
			updateQueue();
		}
	}

	private void releaseFirstPed(T ped) {
		// Only the head triggers a release, and the release is scheduled with zero delay rather
		// than run inline.
		if (!waitingPeds.isEmpty() &&
				ped.equals(waitingPeds.get(0))) {
			create_SchedPedRelease(0, ped);
		}
	}

	/**
	 * Capacity check: outT, taken when the queue is full, leads to over; outF registers the
	 * pedestrian and continues to isfetched.
	 */
	public SelectOutput<T> selectOutput;

	/**
	 * Routes pedestrians that are no longer tracked to exit and the rest to ishere.
	 */
	public SelectOutput<T> isfetched;

	/**
	 * Sink for pedestrians that were fetched or cancelled while still inside a block.
	 */
	public Exit<Entity> exit;

	/**
	 * Sends pedestrians not yet in line to pedGoTo and those already in line straight to
	 * curveAdjust.
	 */
	public SelectOutput<T> ishere;

	/**
	 * Entry used by take; it feeds the same capacity check as the in port.
	 */
	public Enter<T> enter;

	private void notifyEnter(T ped) {
		onEnter(ped);
	}

	private void notifyExitCapacityExceeded (T ped){
		onExitCapacityExceeded (ped);
	}

	private void registerPed(T ped) {
		// Marks the pedestrian as enqueued and creates its entry, which also makes it count toward
		// size() and isFull.
		ped.markEnqueued();
		createPedState(ped);
	}

	/**
	 * True once removePed has dropped the pedestrian, which is how isfetched sends it to exit.
	 */
	private boolean isNotTracked(T ped) {
		return !pedStates.containsKey(ped);
	}

	private boolean isNotQueued(T ped) {
		return ! waitingPeds.contains(ped);
	}

	/**
	 * Target for pedGoTo; it uses the same calculation as pedShapeAt.
	 */
	private Shape queuePedShape(T ped) {
		return computePedShape(ped);
	}


	/**
	 * Counts every tracked pedestrian, including those still walking to the line. It matches when
	 * size reaches or exceeds capacity; the default Integer.MAX_VALUE practically never fills.
	 */
	final boolean isFull(){
		return size () >=  capacity;
	}

	private Shape pedShapeAt(T ped) {
		return computePedShape(ped);
	}

	/**
	 * Calculates the pedestrian's position shape in the queue depending on the queue type
	 */
	private Shape computePedShape(T ped) {
		// Returns the spot for a pedestrian and caches it in the entry. For a curve the spot is
		// recomputed on every call from insertionIndex, so it moves as the line changes: with two
		// pedestrians ahead of 0.8 spacing each, the spot is 1.6 along queueShape.
		double length = 0.0;
		QueueEntry state = pedStates.get(ped);
		// Asking for the spot of an untracked pedestrian raises an error.
		if (state == null) {
			error(Messages.formatMessage("PEDCMDQUEUE_E_POSITIONREQUESTEDUNKNOWNPED", ped.describe(), this.getFullName()));
		}
		if (type == 0 /* TYPE_CURVE */) {
			if (state.shape  == null) {
				state.shape = new ShapePixel();
			}

			int index = insertionIndex(ped);

			for (int i = 0; i < index; i++) {
				length += pedStates.get(waitingPeds.get(i)).space;
			}
			Point point = ShapePointFinder.pointAtDistance(getPlacementContext(), queueShape, length, this);
			state.shape.setPos(toPixel(point.x), toPixel(point.y));
			checkPoint(point);
			// Attaches the shape through the environment's tie handler; removePed later releases
			// this tie.
			environment.getTieHandler().getTie(state.shape).attach(state.shape);
		} else if (type == 1) { // TYPE_AREA
			// An area spot is picked once and kept for the whole stay.
			if (state.shape == null) {
				state.shape = new ShapePixel();
				Point p = areaShape.pickPoint(getPlacementContext());
				state.shape.setPos(toPixel(p.x), toPixel(p.y));
				checkPoint(p);
				environment.getTieHandler().getTie(state.shape).attach(state.shape);
			}
		} else {
			// Manual spots use the line index, or the line length for a pedestrian not yet in
			// line. Any previous tie is released because the entry then takes whatever pedPosition
			// returns.
			int index = waitingPeds.indexOf(ped);
			if (index < 0) {
				index = waitingPeds.size();
			}
			if (state.shape != null) {
				environment.getTieHandler().release(environment.getTieHandler().getTie(state.shape));
			}
			state.shape = pedPosition(ped, index);
		}

		return state.shape;

	}

	@Override
	public String getNameOf(Agent agent) {
		// Maps each embedded block to its field name by identity.
		if (agent == curveAdjust) return "curveAdjust";
		if (agent == curveWait) return "curveWait";
		if (agent == enter) return "enter";
		if (agent == selectOutput) return "selectOutput";
		if (agent == isfetched) return "isfetched";
		if (agent == exit) return "exit";
		if (agent == ishere) return "ishere";
		if (agent == pedGoTo) return "pedGoTo";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embedded) {
		return super.getAnimationSettingsOf(embedded);
	}

	@Override
	public String getNameOf(AgentList<?> embedded) {
		return super.getNameOf(embedded);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embedded) {
		return super.getAnimationSettingsOf(embedded);
	}

	@Override
	public String toString() {
		// The text combines the full name, a type label, the tracked count and the waiting count.
		return Messages.formatMessage("CMD_QUEUE_TOSTRING",
				getFullName(),
				Messages.lookupMessage(type == TYPE_CURVE ? "CMD_QUEUE_TYPE_CURVE" : (type == TYPE_AREA ? "CMD_QUEUE_TYPE_AREA" : "CMD_QUEUE_TYPE_MANUAL")),
				size(),
				sizeWaiting());
	}

	private void cancelGroup(Group group) {
		// Applies the same cleanup as cancel to each group member in turn; removePed skips members
		// that are already gone.
		for (Ped ped : group) {
			removeFromPort(enter.out, ped);
			removeFromPort(selectOutput.outF, ped);
			removeFromBlock(isfetched, ped);
			removeFromBlock(ishere, ped);
			pedGoTo.forget(ped);
			curveAdjust.forget(ped);
			curveWait.forget(ped);
			if (removePed((T) ped)) {
				ped.markDequeued();
				ccl.take(ped);
			}
		}
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return super.isEmbeddedAgentPresentationVisible(embedded);
	}

	private Enter<T> createEnter() {
		// Entry block with database logging switched off.
		Enter<T> enter = new Enter<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390254172880784L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

		};
		return enter;
	}

	@SuppressWarnings("unused")
	private void setupEnter(Enter<T> agent) {
	}

	@MireMexInternalCodegenAPI
	private void activateEnter(Enter<T> agent) {
		createEnterInstance(agent);
	}

	@MireMexInternalCodegenAPI
	private static void setupStaticEnter() {
	}

	@MireMexInternalCodegenAPI
	private static void createEnterInstance(Enter<?> agent) {
		agent.create();
	}

	private SelectOutput<T> createSelectOutput() {
		SelectOutput<T> selectOutput = new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390248464690907L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			// a full queue sends the pedestrian to the true exit
			public final boolean condition(Entity entity) {
				// Evaluated before registration, so the newcomer is not yet in size(). With
				// capacity 3 and 3 already tracked, the fourth arrival is rejected.
				return PedCmdQueue.this.isFull();
			}

			public final void onEnter(Entity entity) {
				PedCmdQueue.this.notifyEnter((T) entity);
			}

			public final void onExitFalse(Entity entity) {
				// Only accepted pedestrians get an entry, so rejected ones never appear in
				// pedStates.
				PedCmdQueue.this.registerPed((T) entity);
			}

			public final void onExitTrue(Entity entity) {
				// Rejected pedestrians only trigger the hook here and then leave through over.
				PedCmdQueue.this.notifyExitCapacityExceeded((T) entity);
			}

		};
		return selectOutput;
	}

	private void configureSelectOutput(SelectOutput<T> agent) {
		setupInitialConditionsSelectOutput_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activateSelectOutput(SelectOutput<T> agent) {
		createSelectOutputInstance(agent);
	}

	private static void setupInitialConditionsSelectOutput_xjal(SelectOutput<?> agent) {
		// Routing is deterministic: the condition picks the branch, not a probability.
		agent.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private static void createSelectOutputInstance(SelectOutput<?> agent) {
		agent.create();
	}

	private SelectOutput<T> createIsFetched() {
		SelectOutput<T> selectOutput = new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390270277889759L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public final boolean condition(Entity entity) {
				// Untracked means fetched or cancelled, so the pedestrian leaves through exit.
				return PedCmdQueue.this.isNotTracked((T) entity);
			}

		};
		return selectOutput;
	}

	private void configureIsFetched(SelectOutput<T> agent) {
		setupInitialConditionsIsFetched_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activateIsFetched(SelectOutput<T> agent) {
		createIsFetchedInstance(agent);
	}

	private static void setupInitialConditionsIsFetched_xjal(SelectOutput<?> agent) {
		agent.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private static void createIsFetchedInstance(SelectOutput<?> agent) {
		agent.create();
	}

	private Exit<Entity> createExit() {
		Exit<Entity> exit = new Exit<Entity>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390270277905056L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

		};
		return exit;
	}

	@SuppressWarnings("unused")
	private void setupExit(Exit<Entity> agent) {
	}

	@MireMexInternalCodegenAPI
	private void activateExit(Exit<Entity> agent) {
		createExitInstance(agent);
	}

	@MireMexInternalCodegenAPI
	private static void setupStaticExit() {
	}

	@MireMexInternalCodegenAPI
	private static void createExitInstance(Exit<Entity> agent) {
		agent.create();
	}

	private SelectOutput<T> createIsHere() {
		SelectOutput<T> selectOutput = new SelectOutput<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390271301582795L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			public final boolean condition(Entity entity) {
				// Pedestrians that are not yet in line walk first with pedGoTo.
				return PedCmdQueue.this.isNotQueued((T) entity);
			}

		};
		return selectOutput;
	}

	private void configureIsHere(SelectOutput<T> agent) {
		setupInitialConditionsIsHere_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activateIsHere(SelectOutput<T> agent) {
		createIsHereInstance(agent);
	}

	private static void setupInitialConditionsIsHere_xjal(SelectOutput<?> agent) {
		agent.conditionIsProbabilistic = false;
	}

	@MireMexInternalCodegenAPI
	private static void createIsHereInstance(SelectOutput<?> agent) {
		agent.create();
	}

	private PedGoTo<T> createPedGoTo() {
		PedGoTo<T> pedGoTo = new PedGoTo<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390271301643935L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public final Shape target(T ped) {
				// pedGoTo heads for the spot computed at this moment; curveAdjust refreshes it
				// later.
				return PedCmdQueue.this.queuePedShape(ped);
			}

		};
		return pedGoTo;
	}

	private void configurePedGoTo(PedGoTo<T> agent) {
		setupInitialConditionsPedGoTo_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activatePedGoTo(PedGoTo<T> agent) {
		createPedGoToInstance(agent);
	}

	private static void setupInitialConditionsPedGoTo_xjal(PedGoTo<?> agent) {
		agent.pathChoice = agent._pathChoice_DefaultValue_xjal();
		// A wide reach tolerance of 1.0 for the first walk; curveAdjust then finishes with its own
		// 0.2.
		agent.targetReachTolerance = 1.0;
		agent.blockingDetectionTimeout = agent._blockingDetectionTimeout_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private static void createPedGoToInstance(PedGoTo<?> agent) {
		agent.create();
	}

	private PedCmdGoTo<T> createCurveAdjust() {
		PedCmdGoTo<T> pedCmdGoTo = new PedCmdGoTo<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390249608374944L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public final Shape destination(T ped) {
				// The destination is recomputed on each entry, so rerouted pedestrians walk to
				// their updated place.
				return PedCmdQueue.this.pedShapeAt(ped);
			}

			@Override
			public final double targetReachTolerance(T ped) {
				return PedCmdQueue.defaultReachTolerance();
			}

			@Override
			public final double approachEventAtRange(T ped, Shape destinationShape) {
				return PedCmdQueue.defaultApproachRange();
			}

			@Override
			public final void onApproach(T ped) {
				// Reaching the approach range is what puts the pedestrian into waitingPeds.
				PedCmdQueue.this.enqueuePed(ped);
			}

		};
		return pedCmdGoTo;
	}


	private void configureCurveAdjust(PedCmdGoTo<T> agent) {
		setupInitialConditionsCurveAdjust_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activateCurveAdjust(PedCmdGoTo<T> agent) {
		createGoToInstance(agent);
	}

	private static void setupInitialConditionsCurveAdjust_xjal(PedCmdGoTo<?> agent) {
		agent.ignoreObstacles = agent._ignoreObstacles_DefaultValue_xjal();
		agent.fallToLineAt = agent._fallToLineAt_DefaultValue_xjal();
		// Enabled so that onApproach fires; enqueuePed depends on it.
		agent.enableApproachEvent = true;
	}

	@MireMexInternalCodegenAPI
	private static void createGoToInstance(PedCmdGoTo<?> agent) {
		agent.create();
	}

	private PedCmdWait<T> createCurveWait() {
		PedCmdWait<T> pedCmdWait = new PedCmdWait<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			private static final long serialVersionUID = -6734390249608375184L;

			@MireMexInternalCodegenAPI
			public final boolean isLoggingToDB(LoggingType loggingType) {
				return false;
			}

			@Override
			public final void onEnter(T ped) {
				// Every pedestrian entering the wait block is tested, but only the head is
				// released.
				PedCmdQueue.this.releaseFirstPed(ped);
			}

		};
		return pedCmdWait;
	}

	private void configureCurveWait(PedCmdWait<T> agent) {
		setupInitialConditionsCurveWait_xjal(agent);
	}

	@MireMexInternalCodegenAPI
	private void activateCurveWait(PedCmdWait<T> agent) {
		createWaitInstance(agent);
	}

	private static void setupInitialConditionsCurveWait_xjal(PedCmdWait<?> agent) {
		agent.type = 1;
	}

	@MireMexInternalCodegenAPI
	private static void createWaitInstance(PedCmdWait<?> agent) {
		agent.create();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		// Builds the base structure first, then the embedded blocks, so doCreate finds them
		// non-null.
		createEmbeddedAgents();
	}

	@MireMexInternalCodegenAPI
	private void createEmbeddedAgents() {
		// Only instantiates the blocks; configuration, wiring and start happen later in doCreate
		// and doStart.
		curveAdjust = createCurveAdjust();
		curveWait = createCurveWait();
		enter = createEnter();
		selectOutput = createSelectOutput();
		isfetched = createIsFetched();
		exit = createExit();
		ishere = createIsHere();
		pedGoTo = createPedGoTo();
	}

	@SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
	private static void setupStaticCreate() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Plain variables are initialised before the blocks are created, so pedStates exists
		// before any pedestrian can be registered.
		super.doCreate();
		
		// plain variables ("local" and initialized automatically or in constructor)
		initPlainVariables();
		
		// embedded: create & connect
		configureCurveAdjust(curveAdjust);
		// Each block is configured and then created, one after another, before any wiring.
		activateCurveAdjust(curveAdjust);
		configureCurveWait(curveWait);
		activateCurveWait(curveWait);
		activateEnter(enter);
		configureSelectOutput(selectOutput);
		activateSelectOutput(selectOutput);
		configureIsFetched(isfetched);
		activateIsFetched(isfetched);
		activateExit(exit);
		configureIsHere(ishere);
		activateIsHere(ishere);
		configurePedGoTo(pedGoTo);
		activatePedGoTo(pedGoTo);
		// The cancellation ports of the wait and movement blocks all lead to isfetched, the
		// re-entry point that updateQueue relies on.
		curveWait.ccl.connect((Port) isfetched.in);
		curveAdjust.ccl.connect((Port) isfetched.in);
		// in and over are mapped rather than connected, so the queue's own ports stand for
		// selectOutput's input and its true exit.
		in.map((Port) selectOutput.in);
		curveAdjust.out.connect((Port) curveWait.in);
		enter.out.connect((Port) selectOutput.in);
		selectOutput.outF.connect((Port) isfetched.in);
		over.map((Port) selectOutput.outT);
		isfetched.outF.connect((Port) ishere.in);
		isfetched.outT.connect((Port) exit.in);
		// Pedestrians not in line walk first while the others go straight to curveAdjust; both
		// paths end in curveWait.
		ishere.outT.connect(pedGoTo.in);
		ishere.outF.connect((Port) curveAdjust.in);
		pedGoTo.out.connect((Port) curveAdjust.in);
		pedGoTo.ccl.connect((Port) isfetched.in);
		setupInitialConditions_xjal(PedCmdQueue.class);
	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension agentExtension) {
		// Applies only to extensions that have both spatial metrics and a space type.
		if (agentExtension instanceof ExtAgentWithSpatialMetrics && agentExtension instanceof ExtWithSpaceType) {
		    // Derived from the scale: 10 divided by pixels per meter and by 60, so 10 pixels per
		    // meter gives about 0.0167.
		    final double maxSpeedMetersPerTick = 10. / getScale().pixelsPerUnit(METER) / 60.;
		    ((ExtAgentWithSpatialMetrics)agentExtension).setSpeed(maxSpeedMetersPerTick, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Starts the embedded blocks in creation order after the base start.
		super.doStart();
		
		// startup of embedded 
		curveAdjust.start();
		curveWait.start();
		enter.start();
		selectOutput.start();
		isfetched.start();
		exit.start();
		ishere.start();
		pedGoTo.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		
		// plain variables ("local" and initialized automatically or in constructor)
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// Creates a fresh map and tail marker each time it runs; waitingPeds is set at its
		// declaration and is not reset here.
		pedStates = new HashMap<T, QueueEntry>();
		queuePixel = new ShapePixel();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the ports and blocks first, then unregisters out and empties both collections
		// before the base cleanup.
		in.onDestroy();
		out.onDestroy();
		ccl.onDestroy();
		over.onDestroy();
		curveAdjust.onDestroy();
		curveWait.onDestroy();
		enter.onDestroy();
		selectOutput.onDestroy();
		isfetched.onDestroy();
		exit.onDestroy();
		ishere.onDestroy();
		pedGoTo.onDestroy();
		out.unregister();
		waitingPeds.clear();
		pedStates.clear();
		super.onDestroy();
		
	}

	@Override
	final void checkCreationDepth(PedAgentBase.CreationContext context) {
		// Only a PedServices owner is accepted; any other owner gets a runtime exception.
		if (this.getOwner() instanceof PedServices) {
			return; // ok
		}
		throw prepareException(new RuntimeException(Messages.formatMessage(Messages.secondaryMessage, PedCmdQueue.class.getSimpleName())));
	}

	@Override
	public List<Object> getEmbeddedObjects()
	{
	    // Uses the superclass list if there is one, otherwise a new list, then appends the eight
	    // embedded blocks.
	    List<Object> embeddedObjects = super.getEmbeddedObjects();
	    if (embeddedObjects == null) {
	        embeddedObjects = new LinkedList<Object>();
	    }

		embeddedObjects.add(curveAdjust);
		embeddedObjects.add(curveWait);
		embeddedObjects.add(enter);
		embeddedObjects.add(selectOutput);
		embeddedObjects.add(isfetched);
		embeddedObjects.add(exit);
		embeddedObjects.add(ishere);
		embeddedObjects.add(pedGoTo);

	    return embeddedObjects;
	}

	@Override
	public AgentList<? extends PedCmdQueue> getPopulation()
	{
		return super.getPopulation();
	}

	@Override
	public List<? extends PedCmdQueue> agentsInRange(double radius)
	{
		return super.agentsInRange(radius);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// Release events are kept out of database logging.
		if (originator instanceof SchedPedRelease) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	/**
	 * Point offsets returned for the curve icon shape.
	 */
	@MireMexInternalCodegenAPI
	private static double[] polylineDx() {
		return new double[]{0.0, 0.0, 19.0, 24.0, 19.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] polylineDy() {
		return new double[]{0.0, 16.0, 16.0, 8.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] lineDx() {
		return new double[]{0.0, 19.0, 19.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private static double[] lineDy() {
		return new double[]{0.0, 0.0, 6.0, 6.0};
	}

	@MireMexInternalCodegenAPI
	private static final int curveShapeId = 1;

	@MireMexInternalCodegenAPI
	private static final int polylineShapeId = 2;

	@MireMexInternalCodegenAPI
	private static final int lineShapeId = 3;

	@MireMexInternalCodegenAPI
	private static final int line1ShapeId = 4;

	@MireMexInternalCodegenAPI
	private static final int line2ShapeId = 5;

	@MireMexInternalCodegenAPI
	private static final int line3ShapeId = 6;

	@MireMexInternalCodegenAPI
	private static final int line4ShapeId = 7;

	@MireMexInternalCodegenAPI
	private static final int text1ShapeId = 8;

	@MireMexInternalCodegenAPI
	private static final int text2ShapeId = 9;

	@MireMexInternalCodegenAPI
	private static final int text3ShapeId = 10;

	@MireMexInternalCodegenAPI
	private static final int text4ShapeId = 11;

	@MireMexInternalCodegenAPI
	private static final int text5ShapeId = 12;
	@MireMexInternalCodegenAPI
	private static int pedShapeId = 13;

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int index, double x, double y) {
		// Clicks on the curve icon are consumed here; other ids go to the superclass.
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return true;
		}
		return super.onShapeClick(shapeId, index, x, y);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int index) {
		// Fixed icon positions per shape id; unknown ids fall back to the superclass.
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return 113.0;
			case PedCmdQueue.polylineShapeId:
				return 114.0;
			case PedCmdQueue.lineShapeId:
				return 128.0;
			case PedCmdQueue.line1ShapeId:
				return 123.0;
			case PedCmdQueue.line2ShapeId:
				return 118.0;
			case PedCmdQueue.line3ShapeId:
				return 100.0;
			case PedCmdQueue.line4ShapeId:
				return 139.0;
			case PedCmdQueue.text1ShapeId:
				return 100.0;
			case PedCmdQueue.text2ShapeId:
				return 115.0;
			case PedCmdQueue.text3ShapeId:
				return 135.0;
			case PedCmdQueue.text4ShapeId:
				return 150.0;
			case PedCmdQueue.text5ShapeId:
				return 125.0;
		}
		return super.getShapeX(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return 92.0;
			case PedCmdQueue.polylineShapeId:
				return 97.0;
			case PedCmdQueue.lineShapeId:
				return 97.0;
			case PedCmdQueue.line1ShapeId:
				return 97.0;
			case PedCmdQueue.line2ShapeId:
				return 97.0;
			case PedCmdQueue.line3ShapeId:
				return 100.0;
			case PedCmdQueue.line4ShapeId:
				return 100.0;
			case PedCmdQueue.text1ShapeId:
				return 105.0;
			case PedCmdQueue.text2ShapeId:
				return 115.0;
			case PedCmdQueue.text3ShapeId:
				return 115.0;
			case PedCmdQueue.text4ShapeId:
				return 105.0;
			case PedCmdQueue.text5ShapeId:
				return 108.0;
		}
		return super.getShapeY(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		// The group id returns all twelve icon shapes, and the empty group id returns none.
		switch (shapeId) {
			case PedCmdQueue.emptyGroupContentId:
				return emptyGroupContent;
			case PedCmdQueue.groupShapeId:
				return groupContent;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@MireMexInternalCodegenAPI
	private static int[] emptyGroupContent = new int[]{};

	@MireMexInternalCodegenAPI
	private static final int emptyGroupContentId = 0;

	@MireMexInternalCodegenAPI
	private static int[] groupContent = new int[]{curveShapeId,
		polylineShapeId,
		lineShapeId,
		line1ShapeId,
		line2ShapeId,
		line3ShapeId,
		line4ShapeId,
		text1ShapeId,
		text2ShapeId,
		text3ShapeId,
		text4ShapeId,
		text5ShapeId,};

	@MireMexInternalCodegenAPI
	private static final int groupShapeId = -1;

	@MireMexInternalCodegenAPI
	private static double[] polylineDx = polylineDx();

	@MireMexInternalCodegenAPI
	private static double[] polylineDy = polylineDy();

	@MireMexInternalCodegenAPI
	private static double[] lineDx = lineDx();

	@MireMexInternalCodegenAPI
	private static double[] lineDy = lineDy();

	@MireMexInternalCodegenAPI
	private static Font defaultFont = new Font("SansSerif", Font.PLAIN, 8);

	/**
	 * Every text font is the same 8-point SansSerif default.
	 */
	@MireMexInternalCodegenAPI
	private static Font outTextFont = defaultFont;

	@MireMexInternalCodegenAPI
	private static Font cclTextFont = defaultFont;

	@MireMexInternalCodegenAPI
	private static Font outCountFont = defaultFont;

	@MireMexInternalCodegenAPI
	private static Font queueTextFont = defaultFont;

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch (shapeId) {
			// Both group ids report a group shape; the others map to polyline, line or text.
			case PedCmdQueue.groupShapeId:
			case PedCmdQueue.emptyGroupContentId:
				return SHAPE_GROUP;
			case PedCmdQueue.curveShapeId:
				return SHAPE_POLYLINE;
			case PedCmdQueue.polylineShapeId:
				return SHAPE_POLYLINE;
			case PedCmdQueue.lineShapeId:
				return SHAPE_LINE;
			case PedCmdQueue.line1ShapeId:
				return SHAPE_LINE;
			case PedCmdQueue.line2ShapeId:
				return SHAPE_LINE;
			case PedCmdQueue.line3ShapeId:
				return SHAPE_LINE;
			case PedCmdQueue.line4ShapeId:
				return SHAPE_LINE;
			case PedCmdQueue.text1ShapeId:
				return SHAPE_TEXT;
			case PedCmdQueue.text2ShapeId:
				return SHAPE_TEXT;
			case PedCmdQueue.text3ShapeId:
				return SHAPE_TEXT;
			case PedCmdQueue.text4ShapeId:
				return SHAPE_TEXT;
			case PedCmdQueue.text5ShapeId:
				return SHAPE_TEXT;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return true;
		}
		return super.isShapeClosed(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return "polyline2";
			case PedCmdQueue.polylineShapeId:
				return "polyline";
			case PedCmdQueue.lineShapeId:
				return "line";
			case PedCmdQueue.line1ShapeId:
				return "line1";
			case PedCmdQueue.line2ShapeId:
				return "line2";
			case PedCmdQueue.line3ShapeId:
				return "line3";
			case PedCmdQueue.line4ShapeId:
				return "line4";
			case PedCmdQueue.text1ShapeId:
				return "text1";
			case PedCmdQueue.text2ShapeId:
				return "text2";
			case PedCmdQueue.text3ShapeId:
				return "text3";
			case PedCmdQueue.text4ShapeId:
				return "text4";
			case PedCmdQueue.text5ShapeId:
				return "text5";
		}
		return super.getNameOfShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int index) {
		// The curve has 5 points and the polyline 4, matching the lengths of the offset arrays
		// each one draws with.
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return 5;
			case PedCmdQueue.polylineShapeId:
				return 4;
		}
		return super.getShapeNPoints(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int index) {
		// The curve shape draws with the polylineDx and polylineDy arrays, and the polyline shape
		// with lineDx and lineDy.
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return PedCmdQueue.polylineDx;
			case PedCmdQueue.polylineShapeId:
				return PedCmdQueue.lineDx;
		}
		return super.getShapePointsDx(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return PedCmdQueue.polylineDy;
			case PedCmdQueue.polylineShapeId:
				return PedCmdQueue.lineDy;
		}
		return super.getShapePointsDy(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.text1ShapeId:
				// selectOutput counts everything that entered and enter.out counts what came
				// through take, so the difference is the in-port total; 10 entered with 3 via take
				// shows 7.
				return format(this.selectOutput.in.count() - this.enter.out.count());
			case PedCmdQueue.text2ShapeId:
				return format(this.selectOutput.outT.count());
			case PedCmdQueue.text3ShapeId:
				return format(this.ccl.count());
			case PedCmdQueue.text4ShapeId:
				return format(out.count());
			case PedCmdQueue.text5ShapeId:
				// Shows tracked:waiting, for example 5:3 when two pedestrians are still walking.
				return format(this.size()) + ":" + format(this.sizeWaiting());
		}
		return super.getShapeText(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return getBlockLineColor();
			case PedCmdQueue.polylineShapeId:
				return UtilitiesColor.black;
			case PedCmdQueue.lineShapeId:
				return UtilitiesColor.black;
			case PedCmdQueue.line1ShapeId:
				return UtilitiesColor.black;
			case PedCmdQueue.line2ShapeId:
				return UtilitiesColor.black;
			case PedCmdQueue.line3ShapeId:
				return UtilitiesColor.black;
			case PedCmdQueue.line4ShapeId:
				return UtilitiesColor.black;
		}
		return super.getShapeLineColor(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				// The curve icon is filled only while the queue tracks at least one pedestrian.
				if (size() == 0) {
					return null;
				}
				return UtilitiesColor.YELLOW_GREEN;
			case PedCmdQueue.text1ShapeId:
				return UtilitiesColor.royalBlue;
			case PedCmdQueue.text2ShapeId:
				return UtilitiesColor.royalBlue;
			case PedCmdQueue.text3ShapeId:
				return UtilitiesColor.royalBlue;
			case PedCmdQueue.text4ShapeId:
				return UtilitiesColor.royalBlue;
			case PedCmdQueue.text5ShapeId:
				return UtilitiesColor.black;
		}
		return super.getShapeFillColor(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.polylineShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.lineShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.line1ShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.line2ShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.line3ShapeId:
				return LINE_STYLE_SOLID;
			case PedCmdQueue.line4ShapeId:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.curveShapeId:
				return getBlockLineWidth();
		}
		return super.getShapeLineWidth(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.text1ShapeId:
				return PedCmdQueue.defaultFont;
			case PedCmdQueue.text2ShapeId:
				return PedCmdQueue.outTextFont;
			case PedCmdQueue.text3ShapeId:
				return PedCmdQueue.cclTextFont;
			case PedCmdQueue.text4ShapeId:
				return PedCmdQueue.outCountFont;
			case PedCmdQueue.text5ShapeId:
				return PedCmdQueue.queueTextFont;
		}
		return super.getShapeFont(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int shapeId, int index) {
		switch (shapeId) {
			case PedCmdQueue.text1ShapeId:
				return ALIGNMENT_CENTER;
			case PedCmdQueue.text2ShapeId:
				return ALIGNMENT_LEFT;
			case PedCmdQueue.text3ShapeId:
				return ALIGNMENT_RIGHT;
			case PedCmdQueue.text4ShapeId:
				return ALIGNMENT_CENTER;
			case PedCmdQueue.text5ShapeId:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int index) {
        switch (shapeId) {
			case lineShapeId:
				return 0.0;
			case line1ShapeId:
				return 0.0;
			case line2ShapeId:
				return 0.0;
			case line3ShapeId:
				return 11.0;
			case line4ShapeId:
				return 11.0;
		}
		return super.getShapeLineDx(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int index) {
        switch (shapeId) {
			case lineShapeId:
				return 6.0;
			case line1ShapeId:
				return 6.0;
			case line2ShapeId:
				return 6.0;
			case line3ShapeId:
				return 0.0;
			case line4ShapeId:
				return 0.0;
		}
		return super.getShapeLineDy(shapeId, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shapeId) {
		switch (shapeId) {
			case PedCmdQueue.emptyGroupContentId:
				return null;
		}
		return super.getPersistentShape(shapeId);
	}

	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean forUpdate, boolean enableAnimation) {
		// Ports are drawn on a full redraw, or on updates when animation is off.
		if (enableAnimation && forUpdate) {
			return;
		}
		drawPort(panel, g, 100, 100, 10, 0, null, in);
		drawPort(panel, g, 150, 100, 10, 0, null, (Port) out);
		drawPort(panel, g, 140, 110, 10, 0, null, (Port) ccl);
		drawPort(panel, g, 110, 110, 10, 0, null, (Port) over);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean forUpdate) {
		// Parameter and hook labels are static, so they are drawn only on a full redraw and not on
		// updates.
		if (!forUpdate) {
			drawParameter(panel, g, 200, 300, 10, 0, "type", type, 0);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 390, 10, 0, "capacity", capacity, 0);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 420, 10, 0, "queueShape", queueShape, 0);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 440, 10, 0, "spaceForOnePed", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 510, 10, 0, "areaShape", areaShape, 0);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 530, 10, 0, "pedPosition", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 550, 10, 0, "pedPriority", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 610, 10, 0, "onEnter", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 630, 10, 0, "onExit", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 690, 10, 0, "onAtExit", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 650, 10, 0, "onCancel", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 670, 10, 0, "onExitCapacityExceeded", null, 4096);
		}
		if (!forUpdate) {
			drawParameter(panel, g, 200, 580, 10, 0, "onLineQueueChange", null, 4096);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(Panel panel, Graphics2D g, boolean forUpdate) {
		if (!forUpdate) {
			drawPlainVariable(panel, g, 220, 320, 10, 0, "TYPE_CURVE", TYPE_CURVE, true);
		}
		if (!forUpdate) {
			drawPlainVariable(panel, g, 220, 340, 10, 0, "TYPE_AREA", TYPE_AREA, true);
		}
		if (!forUpdate) {
			drawPlainVariable(panel, g, 220, 360, 10, 0, "TYPE_MANUAL", TYPE_MANUAL, true);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean forUpdate) {
		if (!forUpdate) {
			drawFunction(panel, g, 50, 420, 10, 0, "cancel");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 300, 10, 0, "size");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 370, 10, 0, "fetch");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 350, 10, 0, "take");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 320, 10, 0, "sizeWaiting");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 440, 10, 0, "cancelAll");
		}
		if (!forUpdate) {
			drawFunction(panel, g, 50, 470, 10, 0, "updateQueue");
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean forUpdate, boolean enableAnimation) {
		// enableAnimation is forced to true for the base drawing, while drawPorts gets the
		// caller's value.
		super.drawModelElements(panel, g, forUpdate, true);
		drawPorts(panel, g, forUpdate, enableAnimation);
		drawParameters(panel, g, forUpdate);
		drawPlainVariables(panel, g, forUpdate);
		drawFunctions(panel, g, forUpdate);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameters(Panel panel, double x, double y, boolean forUpdate) {
		// Hit tests use the positions from drawParameters; only the four real parameters are
		// inspectable, not the hooks.
		if (!forUpdate && modelElementContains(x, y, 200, 300)) {
			panel.addInspect(200, 300, this, "type");
			return true;
		}
		if (!forUpdate && modelElementContains(x, y, 200, 390)) {
			panel.addInspect(200, 390, this, "capacity");
			return true;
		}
		if (!forUpdate && modelElementContains(x, y, 200, 420)) {
			panel.addInspect(200, 420, this, "queueShape");
			return true;
		}
		if (!forUpdate && modelElementContains(x, y, 200, 510)) {
			panel.addInspect(200, 510, this, "areaShape");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPlainVariables(Panel panel, double x, double y, boolean forUpdate) {
		// Hit tests use the same positions that drawPlainVariables uses for the three type
		// constants.
		if (!forUpdate && modelElementContains(x, y, 220, 320)) {
			panel.addInspect(220, 320, this, "TYPE_CURVE");
			return true;
		}
		if (!forUpdate && modelElementContains(x, y, 220, 340)) {
			panel.addInspect(220, 340, this, "TYPE_AREA");
			return true;
		}
		if (!forUpdate && modelElementContains(x, y, 220, 360)) {
			panel.addInspect(220, 360, this, "TYPE_MANUAL");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean inspectPorts(Panel panel, double x, double y, boolean forUpdate, boolean enableAnimation) {
		if (enableAnimation && forUpdate) {
			return false;
		}
		// Hit tests use the same coordinates that drawPorts uses for each external port.
		if (modelElementContains(x, y, 100, 100)) {
			panel.addInspect(100, 100, this, "in");
			return true;
		}
		if (modelElementContains(x, y, 150, 100)) {
			panel.addInspect(150, 100, this, "out");
			return true;
		}
		if (modelElementContains(x, y, 140, 110)) {
			panel.addInspect(140, 110, this, "ccl");
			return true;
		}
		if (modelElementContains(x, y, 110, 110)) {
			panel.addInspect(110, 110, this, "over");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int modifiers, boolean forUpdate, boolean enableAnimation) {
		// Make inspectable elements (parameters, plain variables, ports) take click at default parent level first
		if (inspectParameters(panel, x, y, forUpdate)) {
			return true;
		}
		if (inspectPlainVariables(panel, x, y, forUpdate)) {
			return true;
		}
		if (inspectPorts(panel, x, y, forUpdate, enableAnimation)) {
			return true;
		}
		// Nothing in this class matched, so the base handles the click with animation forced on.
		return super.onClickModelAt(panel, x, y, modifiers, forUpdate, true);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		// Maps the four external ports to their names by identity before deferring to the
		// superclass.
		if (port == in) {
			return "in";
		}
		if (port == out) {
			return "out";
		}
		if (port == ccl) {
			return "ccl";
		}
		if (port == over) {
			return "over";
		}
		return super.getNameOf(port);
	}

}
