package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.RateUnits;
import com.miremex.engine.Schedule;
import com.miremex.engine.ScheduleWithUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.TableInput;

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
	public long maxArrivals = Integer.MAX_VALUE;
	/** When false each arrival brings one agent, else {@link #entitiesPerArrival()}. */
	public boolean multipleEntitiesPerArrival;
	/** When true new agents go to {@link #population(Agent)}, else to the default population. */
	public boolean addToCustomPopulation;
	/**
	 * Settings of the arrival kinds and options this source does not offer (schedules, database
	 * tables, a custom start time, a rate changed at run time, push protocol, discarding agents
	 * that cannot leave, an initial location); they keep their defaults.
	 */
	public Schedule<? extends Number> rateSchedule;
	public boolean modifyRate;
	public Schedule<Integer> arrivalSchedule;
	public boolean setAgentParametersFromDB;
	public TableInput databaseTable;
	public InitialLocationType locationType;
	public boolean locationXYZInNetwork;
	public boolean enableCustomStartTime;
	public double startTime;
	public boolean pushProtocol;
	public boolean discardHangingEntities;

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

	public double _rate_DefaultValue_xjal() {
		return 1;
	}

	public FirstArrivalMode _firstArrivalMode_DefaultValue_xjal() {
		return AFTER_TIMEOUT;
	}

	public double _firstArrivalTime_DefaultValue_xjal() {
		return 0;
	}

	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	public int _maxArrivals_DefaultValue_xjal() {
		return Integer.MAX_VALUE;
	}

	public boolean _multipleEntitiesPerArrival_DefaultValue_xjal() {
		return false;
	}

	public ScheduleWithUnits<RateUnits> _rateSchedule_DefaultValue_xjal() {
		return null;
	}

	public boolean _modifyRate_DefaultValue_xjal() {
		return false;
	}

	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		return null;
	}

	public boolean _setAgentParametersFromDB_DefaultValue_xjal() {
		return false;
	}

	public TableInput _databaseTable_DefaultValue_xjal() {
		return null;
	}

	public InitialLocationType _locationType_DefaultValue_xjal() {
		return null;
	}

	public boolean _locationXYZInNetwork_DefaultValue_xjal() {
		return false;
	}

	public boolean _enableCustomStartTime_DefaultValue_xjal() {
		return false;
	}

	public double _startTime_DefaultValue_xjal() {
		return 0;
	}

	public boolean _pushProtocol_DefaultValue_xjal() {
		return false;
	}

	public boolean _discardHangingEntities_DefaultValue_xjal() {
		return false;
	}

	public void set_arrivalType(ArrivalType arrivalType) {
		this.arrivalType = arrivalType;
	}

	public void set_rate(double rate) {
		this.rate = rate;
	}

	/** Sets the rate given in the units, kept in {@link #getUnitsForCodeOf_rate()}. */
	public void set_rate(double rate, RateUnits units) {
		this.rate = units.convertTo(rate, getUnitsForCodeOf_rate());
	}

	public void set_firstArrivalMode(FirstArrivalMode firstArrivalMode) {
		this.firstArrivalMode = firstArrivalMode;
	}

	public void set_firstArrivalTime(double firstArrivalTime) {
		this.firstArrivalTime = firstArrivalTime;
	}

	/** Sets the first arrival time given in the units, kept in {@link #getUnitsForCodeOf_firstArrivalTime()}. */
	public void set_firstArrivalTime(double firstArrivalTime, TimeUnits units) {
		this.firstArrivalTime = units.convertTo(firstArrivalTime, getUnitsForCodeOf_firstArrivalTime());
	}

	public void set_limitArrivals(boolean limitArrivals) {
		this.limitArrivals = limitArrivals;
	}

	public void set_maxArrivals(long maxArrivals) {
		this.maxArrivals = maxArrivals;
	}

	public void set_addToCustomPopulation(boolean addToCustomPopulation) {
		this.addToCustomPopulation = addToCustomPopulation;
	}

	public void set_locationType(InitialLocationType locationType) {
		this.locationType = locationType;
	}

	public void set_locationXYZInNetwork(boolean locationXYZInNetwork) {
		this.locationXYZInNetwork = locationXYZInNetwork;
	}

	public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule) {
		this.arrivalSchedule = arrivalSchedule;
	}

	public void set_setAgentParametersFromDB(boolean setAgentParametersFromDB) {
		this.setAgentParametersFromDB = setAgentParametersFromDB;
	}

	public void set_databaseTable(TableInput databaseTable) {
		this.databaseTable = databaseTable;
	}

	public void set_modifyRate(boolean modifyRate) {
		this.modifyRate = modifyRate;
	}

	public void set_rateSchedule(Schedule<? extends Number> rateSchedule) {
		this.rateSchedule = rateSchedule;
	}

	/** Interarrival time ({@link #INTERARRIVAL_TIME}), in {@link #getUnitsForCodeOf_interarrivalTime()}. */
	public double interarrivalTime() {
		return 1;
	}

	/** Units of {@link #rate}. */
	public RateUnits getUnitsForCodeOf_rate() {
		return RateUnits.PER_SECOND;
	}

	/** Units of the value of {@link #rateExpression(double)}. */
	public RateUnits getUnitsForCodeOf_rateExpression() {
		return RateUnits.PER_SECOND;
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
	public Agent newEntity() {
		return new Agent();
	}

	/** The population a new agent goes to when {@link #addToCustomPopulation} is set. */
	public AgentList population(T agent) {
		return null;
	}

	/**
	 * Makes a new agent a part of the model: it goes to the population when one is given, else to
	 * the default population of the root of the block.
	 */
	public static void initializeNewEntity(Agent agent, AgentList population, Agent block) {
		if (population != null)
			agent.goToPopulation(population);
		else
			agent.createAndStart(block);
	}

	/** Whether a new agent gets the {@link #length}, {@link #width} and {@link #height} given here. */
	public boolean changeDimensions(T agent) {
		return false;
	}

	/** Length of a new agent, in {@link #getUnitsForCodeOf_length()}, when {@link #changeDimensions} is set. */
	public double length(T agent) {
		return 1;
	}

	public LengthUnits getUnitsForCodeOf_length() {
		return LengthUnits.METER;
	}

	public double width(T agent) {
		return 1;
	}

	public LengthUnits getUnitsForCodeOf_width() {
		return LengthUnits.METER;
	}

	public double height(T agent) {
		return 1;
	}

	public LengthUnits getUnitsForCodeOf_height() {
		return LengthUnits.METER;
	}

	/** Code executed right after an agent is created. */
	public void onAfterCreate(T agent) {
	}

	/** Code executed when a new agent is at the source's exit, before it leaves. */
	public void onAtExit(T agent) {
	}

	/**
	 * Arrival rate for a demand rate, used by the rate-schedule arrivals with modified rate, which
	 * this source does not offer.
	 */
	public double rateExpression(double demandRate) {
		return demandRate;
	}

	/** Date of the next arrival, used by the arrival-table arrivals, which this source does not offer. */
	public java.util.Date arrivalDate() {
		return null;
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
			throw error(Messages.format(Messages.ARRIVAL_TYPE_NOT_SUPPORTED, getFullName(), arrivalType));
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
			return exponential(rate / toModelTime(1, getUnitsForCodeOf_rate().getTimeUnits()));
		}
		double t = toModelTime(interarrivalTime(), getUnitsForCodeOf_interarrivalTime());
		if (t < 0)
			throw error(Messages.format(Messages.NEGATIVE_INTERARRIVAL_TIME, getFullName(), t));
		return t;
	}

	private void arrive() {
		next = null;
		if (limitArrivals && arrivals >= maxArrivals)
			return;
		arrivals++;
		inject(multipleEntitiesPerArrival ? entitiesPerArrival() : 1);
		if (!(limitArrivals && arrivals >= maxArrivals)) {
			double dt = nextInterval();
			if (dt != Double.POSITIVE_INFINITY)
				next = new Arrival(this, dt, false);
		}
	}

	/** Creates n agents now and sends them on. */
	public void inject(int n) {
		for (int i = 0; i < n; i++) {
			@SuppressWarnings("unchecked")
			T agent = (T) newEntity();
			initializeNewEntity(agent, addToCustomPopulation ? population(agent) : null, this);
			if (changeDimensions(agent)) {
				agent.setLength(length(agent), getUnitsForCodeOf_length());
				agent.setWidth(width(agent), getUnitsForCodeOf_width());
				agent.setHeight(height(agent), getUnitsForCodeOf_height());
			}
			created++;
			onAfterCreate(agent);
			onAtExit(agent);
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

	public boolean _addToCustomPopulation_DefaultValue_xjal() {
		return false;
	}
}
