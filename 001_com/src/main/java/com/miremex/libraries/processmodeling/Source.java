package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;

import java.util.LinkedList;

/**
 * Creates agents and sends them through {@link #out}: at a rate (exponential interarrival times),
 * with the interarrival time {@link #interarrivalTime()}, or only on {@link #inject(int)}
 * ({@link #MANUAL}). Agents that the block behind cannot take yet wait in the source.
 */
public class Source<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** How arrivals are defined. */
	public enum ArrivalType {
		RATE, INTERARRIVAL_TIME, RATE_SCHEDULE, ARRIVAL_SCHEDULE, DATABASE_ARRIVAL_TABLE, MANUAL
	}

	public static final ArrivalType RATE = ArrivalType.RATE;
	public static final ArrivalType INTERARRIVAL_TIME = ArrivalType.INTERARRIVAL_TIME;
	public static final ArrivalType RATE_SCHEDULE = ArrivalType.RATE_SCHEDULE;
	public static final ArrivalType ARRIVAL_SCHEDULE = ArrivalType.ARRIVAL_SCHEDULE;
	public static final ArrivalType DATABASE_ARRIVAL_TABLE = ArrivalType.DATABASE_ARRIVAL_TABLE;
	public static final ArrivalType MANUAL = ArrivalType.MANUAL;

	/** When the first arrival happens. */
	public enum FirstArrivalMode {
		AT_START, AFTER_TIMEOUT, AT_TIME
	}

	public static final FirstArrivalMode AT_START = FirstArrivalMode.AT_START;
	public static final FirstArrivalMode AFTER_TIMEOUT = FirstArrivalMode.AFTER_TIMEOUT;
	public static final FirstArrivalMode AT_TIME = FirstArrivalMode.AT_TIME;

	public ArrivalType arrivalType = RATE;
	/** Arrivals per model time unit ({@link #RATE}). */
	public double rate = 1;
	public FirstArrivalMode firstArrivalMode = AFTER_TIMEOUT;
	/** Absolute model time of the first arrival ({@link #AT_TIME}), in {@link #getUnitsForCodeOf_firstArrivalTime()}. */
	public double firstArrivalTime;
	public boolean limitArrivals;
	public int maxArrivals = Integer.MAX_VALUE;

	public OutPort<T> out = new OutPort<>(this);

	private long arrivals;
	private long created;
	private final LinkedList<T> waiting = new LinkedList<>();
	private transient Arrival next;

	public Source() {
	}

	public Source(Engine engine, Agent owner, AgentList<? extends Source<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Interarrival time ({@link #INTERARRIVAL_TIME}), in {@link #getUnitsForCodeOf_interarrivalTime()}. */
	public double interarrivalTime() {
		return 1;
	}

	public TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return TimeUnits.SECOND;
	}

	public TimeUnits getUnitsForCodeOf_firstArrivalTime() {
		return TimeUnits.SECOND;
	}

	/** Number of agents created per arrival. */
	public int entitiesPerArrival() {
		return 1;
	}

	/** Creates a new agent; a model overrides it to create its own agent type. */
	@SuppressWarnings("unchecked")
	public T newEntity() {
		return (T) new Agent();
	}

	/** Code executed right after an agent is created. */
	public void onAfterCreate(T agent) {
	}

	/** Code executed when an agent leaves the source. */
	public void onExit(T agent) {
	}

	/** Event of the next arrival. */
	static class Arrival extends DynamicEvent {
		private static final long serialVersionUID = 1L;

		Arrival(Source<?> source, double t, boolean absolute) {
			super(source, t, absolute);
		}

		@Override
		public void execute() {
			super.execute();
			((Source<?>) getAgent()).arrive();
		}
	}

	@Override
	public void doStart() {
		super.doStart();
		if (arrivalType == MANUAL)
			return;
		if (arrivalType != RATE && arrivalType != INTERARRIVAL_TIME)
			throw error(Messages.a(Messages.ARRIVAL_TYPE_NOT_SUPPORTED, getFullName(), arrivalType));
		switch (firstArrivalMode) {
		case AT_START:
			next = new Arrival(this, 0, false);
			break;
		case AT_TIME:
			next = new Arrival(this, toModelTime(firstArrivalTime, getUnitsForCodeOf_firstArrivalTime()), true);
			break;
		default:
			next = new Arrival(this, nextInterval(), false);
		}
	}

	private double nextInterval() {
		if (arrivalType == RATE) {
			if (rate <= 0)
				return Double.POSITIVE_INFINITY;
			return exponential(rate);
		}
		double t = toModelTime(interarrivalTime(), getUnitsForCodeOf_interarrivalTime());
		if (t < 0)
			throw error(Messages.a(Messages.NEGATIVE_INTERARRIVAL_TIME, getFullName(), t));
		return t;
	}

	private void arrive() {
		next = null;
		if (limitArrivals && arrivals >= maxArrivals)
			return;
		arrivals++;
		inject(entitiesPerArrival());
		if (!(limitArrivals && arrivals >= maxArrivals)) {
			double dt = nextInterval();
			if (dt != Double.POSITIVE_INFINITY)
				next = new Arrival(this, dt, false);
		}
	}

	/** Creates n agents now and sends them on. */
	public void inject(int n) {
		for (int i = 0; i < n; i++) {
			T agent = newEntity();
			created++;
			onAfterCreate(agent);
			waiting.addLast(agent);
		}
		pushWaiting();
	}

	private boolean pushWaiting() {
		return sendWhileAccepted(waiting, out, this::onExit);
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		return pushWaiting();
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !waiting.isEmpty();
	}

	/** Number of agents created so far. */
	public long count() {
		return created;
	}

	/** Number of agents that wait in the source for the block behind. */
	public int size() {
		return waiting.size();
	}
}
