/*
 * Generates trains for a rail model by wrapping an embedded process-modeling Source and building
 * each new train's cars when that Source creates an agent. Arrival parameters live in fields whose
 * setters store the value, push it into `source` and call onChange; setParameter and getParameter
 * reach the same fields by name string. resetState (run by the engine-aware constructor or
 * instantiateBaseStructure_xjal) creates `source` and the icon shapes. doCreate then copies the
 * fields into `source`, creates it embedded and maps the `out` port onto `source.out`, and doStart
 * starts it. The anonymous Source subclass sends its callbacks back to overridable hooks here, and
 * createTrain uses those hooks to size, place and couple the cars.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Schedule;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TrainSource<T extends Agent, RC extends Agent> extends RailBlock_xjal {

	/**
	 * Arrival mode of the block; it is mirrored into `source` through getSource() and also selects
	 * the line printed by toString.
	 */
	public RailConstants.ArrivalType arrivalType;

	/**
	 * Supplier used by setParametersToDefaultValues; INTERARRIVAL_TIME makes the default block
	 * generate trains at the interval given by interarrivalTime().
	 */
	@MireMexInternalCodegenAPI
	public RailConstants.ArrivalType _arrivalType_DefaultValue_xjal() {
		return INTERARRIVAL_TIME;
	}

	/**
	 * Identity comparison is enough for enum values, so assigning the current value neither
	 * notifies `source` nor calls onChange.
	 */
	public void set_arrivalType(RailConstants.ArrivalType arrivalType) {
		if (arrivalType == this.arrivalType) return;

		RailConstants.ArrivalType oldValue = this.arrivalType;
		// The field is stored before the hook runs because the hook forwards the field, not its
		// oldValue argument.
		this.arrivalType = arrivalType;
		onChange_arrivalType_xjal(oldValue);
		onChange();
	}

	/**
	 * Re-sends the current value to `source` without changing it; the current value is passed
	 * where the hook expects the old one.
	 */
	protected void onChange_arrivalType() {
		onChange_arrivalType_xjal(arrivalType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_arrivalType_xjal(RailConstants.ArrivalType oldValue) {
		source.set_arrivalType(arrivalType.getSource());
	}

	/**
	 * Tells `source` when the first train should appear; the default is AFTER_TIMEOUT.
	 */
	public RailConstants.FirstArrivalMode firstArrivalMode;

	@MireMexInternalCodegenAPI
	public RailConstants.FirstArrivalMode _firstArrivalMode_DefaultValue_xjal() {
		return AFTER_TIMEOUT;
	}

	/**
	 * Same guard, store, forward and onChange sequence as the other setters.
	 */
	public void set_firstArrivalMode(RailConstants.FirstArrivalMode firstArrivalMode) {
		if (firstArrivalMode == this.firstArrivalMode) return;

		RailConstants.FirstArrivalMode oldValue = this.firstArrivalMode;
		this.firstArrivalMode = firstArrivalMode;
		onChange_firstArrivalMode_xjal(oldValue);
		onChange();
	}

	protected void onChange_firstArrivalMode() {
		onChange_firstArrivalMode_xjal(firstArrivalMode);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_firstArrivalMode_xjal(RailConstants.FirstArrivalMode oldValue) {
		source.set_firstArrivalMode(firstArrivalMode.getSource());
		source.set_firstArrivalMode(firstArrivalMode.getSource());
	}

	/**
	 * Stored in seconds, as the SECOND label and both units getters state; for example,
	 * set_firstArrivalTime(2, MINUTE) stores 120.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double firstArrivalTime;

	@MireMexInternalCodegenAPI
	public double _firstArrivalTime_DefaultValue_xjal() {
		return 0;
	}

	/**
	 * Converts the stored seconds into the requested units; a stored value of 90 asked for in
	 * MINUTE returns 1.5.
	 */
	public double firstArrivalTime(TimeUnits units) {
		return SECOND.convertTo(firstArrivalTime, units);
	}

	/**
	 * Converts the argument to seconds and then uses the plain setter, so the equal-value check
	 * and the push to `source` still apply.
	 */
	public void set_firstArrivalTime(double value, TimeUnits units) {
		set_firstArrivalTime(units.convertTo(value, SECOND));
	}

	/**
	 * Overridable interval between trains, in minutes; the embedded source reads it through
	 * sourceInterarrivalTime, which converts it to seconds, so the default 10 becomes 600.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MINUTE)
	public double interarrivalTime() {
		return 10;
	}

	/**
	 * Final unit wrapper around the overridable value; interarrivalTime(SECOND) with the default
	 * gives 600.
	 */
	public final double interarrivalTime(TimeUnits units) {
		return MINUTE.convertTo(interarrivalTime(), units);
	}

	/**
	 * Code units for interarrivalTime are minutes here, while the embedded source declares seconds
	 * for its own copy.
	 */
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_interarrivalTime() {
		return MINUTE;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_interarrivalTime() {
		return MINUTE;
	}

	/**
	 * Uses == on a double, so a NaN argument never compares equal and is always stored and
	 * forwarded.
	 */
	public void set_firstArrivalTime(double firstArrivalTime) {
		if (firstArrivalTime == this.firstArrivalTime) return;

		double oldValue = this.firstArrivalTime;
		this.firstArrivalTime = firstArrivalTime;
		onChange_firstArrivalTime_xjal(oldValue);
		onChange();
	}

	protected void onChange_firstArrivalTime() {
		onChange_firstArrivalTime_xjal(firstArrivalTime);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_firstArrivalTime_xjal(double oldValue) {
		source.set_firstArrivalTime(firstArrivalTime, SECOND);
		source.set_firstArrivalTime(firstArrivalTime);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_firstArrivalTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_firstArrivalTime() {
		return SECOND;
	}

	/**
	 * Schedule used when arrivalType is ARRIVAL_SCHEDULE; the default is null.
	 */
	public Schedule<Integer> arrivalSchedule;

	@MireMexInternalCodegenAPI
	public Schedule<Integer> _arrivalSchedule_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Compares by reference, so a distinct but equal Schedule object still counts as a change and
	 * is pushed to `source`.
	 */
	public void set_arrivalSchedule(Schedule<Integer> arrivalSchedule) {
		if (arrivalSchedule == this.arrivalSchedule) return;

		Schedule<Integer> oldValue = this.arrivalSchedule;
		this.arrivalSchedule = arrivalSchedule;
		onChange_arrivalSchedule_xjal(oldValue);
		onChange();
	}

	protected void onChange_arrivalSchedule() {
		onChange_arrivalSchedule_xjal(arrivalSchedule);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_arrivalSchedule_xjal(Schedule<Integer> oldValue) {
		// Hands the same Schedule instance to `source`, so both blocks refer to one object.
		source.set_arrivalSchedule(arrivalSchedule);
	}

	/**
	 * Forwarded to `source`, which decides whether new agents take parameter values from
	 * databaseTable.
	 */
	public boolean setAgentParametersFromDB;

	@MireMexInternalCodegenAPI
	public boolean _setAgentParametersFromDB_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Same guard, store, forward and onChange sequence as the other setters.
	 */
	public void set_setAgentParametersFromDB(boolean setAgentParametersFromDB) {
		if (setAgentParametersFromDB == this.setAgentParametersFromDB) return;

		boolean oldValue = this.setAgentParametersFromDB;
		this.setAgentParametersFromDB = setAgentParametersFromDB;
		onChange_setAgentParametersFromDB_xjal(oldValue);
		onChange();
	}

	protected void onChange_setAgentParametersFromDB() {
		onChange_setAgentParametersFromDB_xjal(setAgentParametersFromDB);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_setAgentParametersFromDB_xjal(boolean oldValue) {
		source.set_setAgentParametersFromDB(setAgentParametersFromDB);
	}

	/**
	 * Table input handed to `source` unchanged; the default is null.
	 */
	public TableInput databaseTable;

	@MireMexInternalCodegenAPI
	public TableInput _databaseTable_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Reference comparison, as with arrivalSchedule.
	 */
	public void set_databaseTable(TableInput databaseTable) {
		if (databaseTable == this.databaseTable) return;

		TableInput oldValue = this.databaseTable;
		this.databaseTable = databaseTable;
		onChange_databaseTable_xjal(oldValue);
		onChange();
	}

	protected void onChange_databaseTable() {
		onChange_databaseTable_xjal(databaseTable);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_databaseTable_xjal(TableInput oldValue) {
		source.set_databaseTable(databaseTable);
	}

	/**
	 * Overridable arrival-date hook; the embedded source reaches it through sourceArrivalDate, and
	 * the default returns null.
	 */
	public Date arrivalDate() {
		return null;
	}

	/**
	 * When true, `source` stops after maxArrivals trains, and toString adds the limit line.
	 */
	public boolean limitArrivals;

	@MireMexInternalCodegenAPI
	public boolean _limitArrivals_DefaultValue_xjal() {
		return false;
	}

	public void set_limitArrivals(boolean limitArrivals) {
		if (limitArrivals == this.limitArrivals) return;

		boolean oldValue = this.limitArrivals;
		this.limitArrivals = limitArrivals;
		onChange_limitArrivals_xjal(oldValue);
		onChange();
	}

	protected void onChange_limitArrivals() {
		onChange_limitArrivals_xjal(limitArrivals);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_limitArrivals_xjal(boolean oldValue) {
		source.set_limitArrivals(limitArrivals);
	}

	/**
	 * Arrival cap forwarded to `source`; it only matters while limitArrivals is true, and the
	 * default is 1000.
	 */
	public int maxArrivals;

	@MireMexInternalCodegenAPI
	public int _maxArrivals_DefaultValue_xjal() {
		return 1000;
	}

	public void set_maxArrivals(int maxArrivals) {
		if (maxArrivals == this.maxArrivals) return;

		int oldValue = this.maxArrivals;
		this.maxArrivals = maxArrivals;
		onChange_maxArrivals_xjal(oldValue);
		onChange();
	}

	protected void onChange_maxArrivals() {
		onChange_maxArrivals_xjal(maxArrivals);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxArrivals_xjal(int oldValue) {
		source.set_maxArrivals(maxArrivals);
	}

	/*
	 * BUILD TRAIN
	 */

	public int numberOfCars(T agent) {
		// Default of 11 cars per train; createTrain calls this once per train and reports an error
		// for zero or a negative count.
		return 11;
	}

	/**
	 * When true, createTrain places each car on a yard track; otherwise cars are only linked to
	 * each other. It defaults to true.
	 */
	public boolean putInRailYard;

	@MireMexInternalCodegenAPI
	public boolean _putInRailYard_DefaultValue_xjal() {
		return true;
	}

	public void set_putInRailYard(boolean putInRailYard) {
		// Its change hook does nothing, but createTrain reads the field at every build, so a
		// change applies to trains built afterwards.
		if (putInRailYard == this.putInRailYard) return;

		boolean oldValue = this.putInRailYard;
		this.putInRailYard = putInRailYard;
		onChange_putInRailYard_xjal(oldValue);
		onChange();
	}

	protected void onChange_putInRailYard() {
		onChange_putInRailYard_xjal(putInRailYard);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_putInRailYard_xjal(boolean oldValue) {
	}

	/**
	 * Chooses how createTrain finds the head position: TRACK_OFFSET uses track() and offset(),
	 * POSITION_ON_TRACK uses positionOnTrack(). It is read only while putInRailYard is true.
	 */
	public RailConstants.LocationType locationType;

	@MireMexInternalCodegenAPI
	public RailConstants.LocationType _locationType_DefaultValue_xjal() {
		// The default is the POSITION_ON_TRACK constant; `source` keeps its own default
		// locationType, set in configureSource.
		return TrainSource.LOCATION_POSITION_ON_TRACK;
	}

	/**
	 * Same guard, store, change hook and onChange sequence; the hook forwards nothing to `source`.
	 */
	public void set_locationType(RailConstants.LocationType locationType) {
		if (locationType == this.locationType) return;

		RailConstants.LocationType oldValue = this.locationType;
		this.locationType = locationType;
		onChange_locationType_xjal(oldValue);
		onChange();
	}

	protected void onChange_locationType() {
		onChange_locationType_xjal(locationType);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_locationType_xjal(RailConstants.LocationType oldValue) {
	}

	/**
	 * Position hook for POSITION_ON_TRACK mode; the default null makes createTrain report an
	 * error.
	 */
	public PositionOnTrack<?> positionOnTrack(T agent) {
		return null;
	}

	/**
	 * Track hook for TRACK_OFFSET mode; a null result, or a track unknown to the settings, makes
	 * createTrain report an error.
	 */
	public RailwayTrack track(T agent) {
		return null;
	}

	/**
	 * When false, createTrain measures the offset from the track's end: trackOffset = trackLength
	 * - offset.
	 */
	public boolean offsetFromBeginningOfTrack(T agent) {
		return false;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double offset(T agent, double distance) {
		return 10.0;
	}

	/**
	 * Final wrapper; createTrain calls it with METER, so the result equals offset(agent, distance)
	 * when the code units are meters.
	 */
	public final double offset(T agent, double distance, LengthUnits units) {
		return METER.convertTo(offset(agent, distance), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_offset() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_offset() {
		return METER;
	}

	/**
	 * Becomes the `forward` flag of the first car's TrackPosition and is passed to placeCar.
	 */
	public boolean orientation(T agent) {
		return true;
	}

	/**
	 * Factory for the train agent; `source` calls it through newEntity and sourceNewEntity.
	 */
	public Agent newTrain() {
		return new Agent();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double initialSpeed(T agent) {
		return 20.0;
	}

	public final double initialSpeed(T agent, SpeedUnits units) {
		return MPS.convertTo(initialSpeed(agent), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_initialSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_initialSpeed() {
		return MPS;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double cruiseSpeed(T agent) {
		return 20.0;
	}

	public final double cruiseSpeed(T agent, SpeedUnits units) {
		return MPS.convertTo(cruiseSpeed(agent), units);
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_cruiseSpeed() {
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_cruiseSpeed() {
		return MPS;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
	public double acceleration(T agent) {
		return 1.0;
	}

	public final double acceleration(T agent, AccelerationUnits units) {
		return MPS_SQ.convertTo(acceleration(agent), units);
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsForCodeOf_acceleration() {
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsOf_acceleration() {
		return MPS_SQ;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
	public double deceleration(T agent) {
		return 2.0;
	}

	public final double deceleration(T agent, AccelerationUnits units) {
		return MPS_SQ.convertTo(deceleration(agent), units);
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsForCodeOf_deceleration() {
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsOf_deceleration() {
		return MPS_SQ;
	}

	/**
	 * Forwarded to `source` as addToCustomPopulation, so the train agent goes into the list
	 * returned by trainPopulation().
	 */
	public boolean addTrainToCustomPopulation;

	@MireMexInternalCodegenAPI
	public boolean _addTrainToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public void set_addTrainToCustomPopulation(boolean addTrainToCustomPopulation) {
		if (addTrainToCustomPopulation == this.addTrainToCustomPopulation) return;

		boolean oldValue = this.addTrainToCustomPopulation;
		this.addTrainToCustomPopulation = addTrainToCustomPopulation;
		onChange_addTrainToCustomPopulation_xjal(oldValue);
		onChange();
	}

	protected void onChange_addTrainToCustomPopulation() {
		onChange_addTrainToCustomPopulation_xjal(addTrainToCustomPopulation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_addTrainToCustomPopulation_xjal(boolean oldValue) {
		// The Source field has a different name (addToCustomPopulation) from this block's
		// parameter.
		source.set_addToCustomPopulation(addTrainToCustomPopulation);
	}

	/**
	 * Population hook that `source` reaches through population() and sourcePopulation; the default
	 * is null.
	 */
	public AgentList trainPopulation(T agent) {
		return null;
	}

	/**
	 * Car factory, called with index 0 to numberOfCars - 1 in train order, front first.
	 */
	public Agent newRailCar(T agent, int index) {
		return new Agent();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double carLength(T agent, RC car, int index) {
		return 14.0;
	}

	public final double carLength(T agent, RC car, int index, LengthUnits units) {
		return METER.convertTo(carLength(agent, car, index), units);
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_carLength() {
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_carLength() {
		return METER;
	}

	/**
	 * Called after the car's length is set and before it is placed or coupled, so an override can
	 * still adjust the car.
	 */
	public void carSetup(T agent, RC car, int index) {
	}

	/**
	 * Decides whether each new car joins carPopulation() or is created and started with this block
	 * as owner; changes are not forwarded to `source`.
	 */
	public boolean addCarToCustomPopulation;

	@MireMexInternalCodegenAPI
	public boolean _addCarToCustomPopulation_DefaultValue_xjal() {
		return false;
	}

	public void set_addCarToCustomPopulation(boolean addCarToCustomPopulation) {
		if (addCarToCustomPopulation == this.addCarToCustomPopulation) return;

		boolean oldValue = this.addCarToCustomPopulation;
		this.addCarToCustomPopulation = addCarToCustomPopulation;
		onChange_addCarToCustomPopulation_xjal(oldValue);
		onChange();
	}

	protected void onChange_addCarToCustomPopulation() {
		onChange_addCarToCustomPopulation_xjal(addCarToCustomPopulation);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_addCarToCustomPopulation_xjal(boolean oldValue) {
	}

	/**
	 * Target list for cars when addCarToCustomPopulation is true; the default returns null.
	 */
	public AgentList carPopulation(RC agent) {
		return null;
	}

	/**
	 * Hook that `source` reaches through sourceOnExit when a train leaves it; the default does
	 * nothing.
	 */
	public void onExit(T agent) {
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();

		arrivalType = _arrivalType_DefaultValue_xjal();
		firstArrivalMode = _firstArrivalMode_DefaultValue_xjal();
		firstArrivalTime = _firstArrivalTime_DefaultValue_xjal();
		arrivalSchedule = _arrivalSchedule_DefaultValue_xjal();
		setAgentParametersFromDB = _setAgentParametersFromDB_DefaultValue_xjal();
		databaseTable = _databaseTable_DefaultValue_xjal();
		limitArrivals = _limitArrivals_DefaultValue_xjal();
		maxArrivals = _maxArrivals_DefaultValue_xjal();
		putInRailYard = _putInRailYard_DefaultValue_xjal();
		locationType = _locationType_DefaultValue_xjal();
		addTrainToCustomPopulation = _addTrainToCustomPopulation_DefaultValue_xjal();
		addCarToCustomPopulation = _addCarToCustomPopulation_DefaultValue_xjal();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean setParameter(String parName, Object val, boolean _useSetter) {
		switch(parName) {
			case "arrivalType":
				if(_useSetter) set_arrivalType((RailConstants.ArrivalType)val);
				else this.arrivalType = (RailConstants.ArrivalType)val;
				return true;
			case "firstArrivalMode":
				if(_useSetter) set_firstArrivalMode((RailConstants.FirstArrivalMode)val);
				else this.firstArrivalMode = (RailConstants.FirstArrivalMode)val;
				return true;
			case "firstArrivalTime":
				if(_useSetter) set_firstArrivalTime(((Number)val).doubleValue());
				else this.firstArrivalTime = ((Number)val).doubleValue();
				return true;
			case "arrivalSchedule":
				if(_useSetter) set_arrivalSchedule((Schedule<Integer>)val);
				else this.arrivalSchedule = (Schedule<Integer>)val;
				return true;
			case "setAgentParametersFromDB":
				if(_useSetter) set_setAgentParametersFromDB((boolean)val);
				else this.setAgentParametersFromDB = (boolean)val;
				return true;
			case "databaseTable":
				if(_useSetter) set_databaseTable((TableInput)val);
				else this.databaseTable = (TableInput)val;
				return true;
			case "limitArrivals":
				if(_useSetter) set_limitArrivals((boolean)val);
				else this.limitArrivals = (boolean)val;
				return true;
			case "maxArrivals":
				if(_useSetter) set_maxArrivals(((Number)val).intValue());
				else this.maxArrivals = ((Number)val).intValue();
				return true;
			case "putInRailYard":
				if(_useSetter) set_putInRailYard((boolean)val);
				else this.putInRailYard = (boolean)val;
				return true;
			case "locationType":
				if(_useSetter) set_locationType((RailConstants.LocationType)val);
				else this.locationType = (RailConstants.LocationType)val;
				return true;
			case "addTrainToCustomPopulation":
				if(_useSetter) set_addTrainToCustomPopulation((boolean)val);
				else this.addTrainToCustomPopulation = (boolean)val;
				return true;
			case "addCarToCustomPopulation":
				if(_useSetter) set_addCarToCustomPopulation((boolean)val);
				else this.addCarToCustomPopulation = (boolean)val;
				return true;
			default:
				// Names not handled here are passed to the superclass, which reports whether it
				// knew them.
				return super.setParameter(parName, val, _useSetter);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parName)
	{
		switch (parName)
		{
			case "arrivalType":
				return (T)arrivalType;
			case "firstArrivalMode":
				return (T)firstArrivalMode;
			case "firstArrivalTime":
				return (T)(Double)firstArrivalTime;
			case "arrivalSchedule":
				return (T)arrivalSchedule;
			case "setAgentParametersFromDB":
				return (T)(Boolean)setAgentParametersFromDB;
			case "databaseTable":
				return (T)databaseTable;
			case "limitArrivals":
				return (T)(Boolean)limitArrivals;
			case "maxArrivals":
				return (T)(Integer)maxArrivals;
			case "putInRailYard":
				return (T)(Boolean)putInRailYard;
			case "locationType":
				return (T)locationType;
			case "addTrainToCustomPopulation":
				return (T)(Boolean)addTrainToCustomPopulation;
			case "addCarToCustomPopulation":
				return (T)(Boolean)addCarToCustomPopulation;
			default:
				return super.getParameter(parName);
		}
	}

	/**
	 * Static, so one array is shared by every instance; it holds the superclass names followed by
	 * the twelve names added below.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@Override
	public String[] getParameterNames()
	{
		// Built on the first call; later calls return the same array.
		if (parameterNamesCache == null)
		{
			List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			parameterNames.add("arrivalType");
			parameterNames.add("firstArrivalMode");
			parameterNames.add("firstArrivalTime");
			parameterNames.add("arrivalSchedule");
			parameterNames.add("setAgentParametersFromDB");
			parameterNames.add("databaseTable");
			parameterNames.add("limitArrivals");
			parameterNames.add("maxArrivals");
			parameterNames.add("putInRailYard");
			parameterNames.add("locationType");
			parameterNames.add("addTrainToCustomPopulation");
			parameterNames.add("addCarToCustomPopulation");
			parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
		}
		return parameterNamesCache;
	}

	/**
	 * Calls resetState at once, so `source` and the icon shapes exist as soon as construction
	 * finishes.
	 */
	public TrainSource(Engine root, Agent owner, AgentList<? extends TrainSource> population) {
		super(root, owner, population);
		resetState();
	}

	/**
	 * Leaves `source` null; instantiateBaseStructure_xjal later creates it through resetState.
	 */
	public TrainSource() {
	}

	public TrainSource(RailConstants.ArrivalType arrivalType, RailConstants.FirstArrivalMode firstArrivalMode,
			double firstArrivalTime, Schedule<Integer> arrivalSchedule, boolean setAgentParametersFromDB,
			TableInput databaseTable, boolean limitArrivals, int maxArrivals, boolean putInRailYard,
			RailConstants.LocationType locationType, boolean addTrainToCustomPopulation,
			boolean addCarToCustomPopulation) {
		// Marks the parameters as given and then assigns the fields directly; no `source` exists
		// yet, so configureSource passes these values on in doCreate.
		markParametersAreSet();
		this.arrivalType = arrivalType;
		this.firstArrivalMode = firstArrivalMode;
		this.firstArrivalTime = firstArrivalTime;
		this.arrivalSchedule = arrivalSchedule;
		this.setAgentParametersFromDB = setAgentParametersFromDB;
		this.databaseTable = databaseTable;
		this.limitArrivals = limitArrivals;
		this.maxArrivals = maxArrivals;
		this.putInRailYard = putInRailYard;
		this.locationType = locationType;
		this.addTrainToCustomPopulation = addTrainToCustomPopulation;
		this.addCarToCustomPopulation = addCarToCustomPopulation;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends TrainSource> getPopulation() {
		// Narrows the superclass result with an unchecked cast to a population of TrainSource
		// blocks.
		return (AgentList<? extends TrainSource>)super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends TrainSource> agentsInRange(double range) {
		return (List<? extends TrainSource>)super.agentsInRange(range);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// Runs getRootBlock again after the owner changes; getRootBlock has an empty body.
		super.onOwnerChanged_xjal();
		getRootBlock();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Rebuilds `source` and the presentation after the superclass creates the base structure.
		super.instantiateBaseStructure_xjal();
		resetState();
	}

	@MireMexInternalCodegenAPI
	private void resetState() {
		source = instantiate_source_xjal();
		initOwnerState();
		getRootBlock();
	}

	@MireMexInternalCodegenAPI
	private void getRootBlock() {
	}

	/**
	 * Mapped onto `source.out` in doCreate, so trains that leave the embedded source exit this
	 * block through `out`.
	 */
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	/**
	 * Embedded Source that creates the trains; it is replaced on every resetState, and toString,
	 * count and inject all read it.
	 */
	public Source<T> source;

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return super.isEmbeddedAgentPresentationVisible(embedded);
	}

	@Override
	public String getNameOf(Agent embedded) {
		// Gives the embedded Source the name "source"; every other agent is named by the
		// superclass.
		if (embedded == source) return "source";
		return super.getNameOf(embedded);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent embedded) {
		return super.getAnimationSettingsOf(embedded);
	}

	@Override
	public String getNameOf(AgentList<?> embeddedList) {
		return super.getNameOf(embeddedList);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> embeddedList) {
		return super.getAnimationSettingsOf(embeddedList);
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		// Adds `source` to the superclass list, or to a new list when the superclass returns null.
		List<Object> _embeddedObjects = super.getEmbeddedObjects();
		if (_embeddedObjects == null) {
			_embeddedObjects = new LinkedList<Object>();
		}
		_embeddedObjects.add(source);
		return _embeddedObjects;
	}

	protected Source<T> instantiate_source_xjal() {
		// The anonymous Source takes no population (null) and routes its hooks to private bridges
		// here, which call the overridable methods of this block.
		return new Source<T>(getEngine(), this, null) {
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType loggingType) {
				// Turns off database logging of every LoggingType for the embedded source.
				return false;
			}

			@MireMexInternalAPI
			public void onAfterCreate(T agent) {
				// Runs after `source` creates each agent, so the train's cars are built before it
				// goes further.
				TrainSource.this.createTrain(agent);
			}

			public double interarrivalTime() {
				// The bridge converts the block's minute-based interval to seconds, which matches
				// the SECOND code units declared just below.
				return TrainSource.this.sourceInterarrivalTime(this);
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_interarrivalTime() {
				return SECOND;
			}

			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_firstArrivalTime() {
				return SECOND;
			}

			public Date arrivalDate() {
				return TrainSource.this.sourceArrivalDate(this);
			}

			public Agent newEntity() {
				return TrainSource.this.sourceNewEntity(this);
			}

			public AgentList population(T entity) {
				return TrainSource.this.sourcePopulation(this, entity);
			}

			public void onExit(T agent) {
				TrainSource.this.sourceOnExit(this, agent);
			}
		};
	}

	/**
	 * Writes the `source` fields directly instead of through setters. Values this block exposes
	 * are copied, and the other settings (rate, schedules, multiple entities, location, start
	 * time, push protocol, discarding) take the Source's own defaults.
	 */
	private void configureSource(Source<T> source, TableInput tableInput) {
		// The enum-valued parameters are converted with getSource(), so both must be non-null when
		// doCreate runs.
		source.arrivalType = arrivalType.getSource();
		source.rate = source._rate_DefaultValue_xjal();
		source.firstArrivalMode = firstArrivalMode.getSource();
		source.firstArrivalTime = firstArrivalTime;
		source.rateSchedule = source._rateSchedule_DefaultValue_xjal();
		source.modifyRate = source._modifyRate_DefaultValue_xjal();
		source.arrivalSchedule = arrivalSchedule;
		source.setAgentParametersFromDB = setAgentParametersFromDB;
		source.databaseTable = databaseTable;
		source.multipleEntitiesPerArrival = source._multipleEntitiesPerArrival_DefaultValue_xjal();
		source.limitArrivals = limitArrivals;
		source.maxArrivals = maxArrivals;
		source.locationType = source._locationType_DefaultValue_xjal();
		source.locationXYZInNetwork = source._locationXYZInNetwork_DefaultValue_xjal();
		source.enableCustomStartTime = source._enableCustomStartTime_DefaultValue_xjal();
		source.startTime = source._startTime_DefaultValue_xjal();
		source.addToCustomPopulation = addTrainToCustomPopulation;
		source.pushProtocol = source._pushProtocol_DefaultValue_xjal();
		source.discardHangingEntities = source._discardHangingEntities_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setSourceSpeed(Source<T> source, TableInput tableInput) {
		// Sets a fixed speed of 10 m/s on `source`.
		source.setSpeed(10, MPS);
	}

	private double sourceInterarrivalTime(Source<T> source) {
		// Returns seconds; with the default 10 minutes this gives 600.
		return interarrivalTime(SECOND);
	}

	private Date sourceArrivalDate(Source<T> source) {
		return arrivalDate();
	}

	private Agent sourceNewEntity(Source<T> source) {
		return newTrain();
	}

	private AgentList sourcePopulation(Source<T> source, T train) {
		return trainPopulation(train);
	}

	private void sourceOnExit(Source<T> source, T train) {
		onExit(train);
	}

	@Override
	public String toString() {
		// Builds the text from the full name, the arrival-type line, an optional limit line and
		// the count of trains that left `source`.
		StringBuffer str = new StringBuffer();
		str.append(getFullName());
		str.append(": ").append("TrainSource").append("\n");
		str.append("Arrival type: ");
		// DATABASE_ARRIVAL_TABLE falls to the default branch, which prints only the label with no
		// line break; a null arrivalType would throw NullPointerException.
		switch (arrivalType) {
			case INTERARRIVAL_TIME: str.append("Interarrival time"); str.append("\n"); break;
			case ARRIVAL_SCHEDULE: str.append("Arrival schedule"); str.append("\n"); break;
			case MANUAL: str.append("Manual"); str.append("\n"); break;
			default: break;
		}
		if (limitArrivals) {
			str.append("Maximum number of arrivals: ");
			str.append(format(maxArrivals));
			str.append("\n");
		}
		str.append("Trains arrived: ");
		str.append(source.out.count());
		return str.toString();
	}

	public void inject() {
		// Asks `source` for one arrival.
		source.inject(1);
	}

	public long count() {
		// Counts the agents that have left `source` through its out port.
		return source.out.count();
	}

	/**
	 * Builds the cars of a newly created train and, if requested, places them in the rail yard.
	 */
	@SuppressWarnings("unchecked")
	private void createTrain(T agent) {
		// The extension collects the cars in order and holds the train's speeds and yard.
		TrainExtension extension = TrainExtensions.of(agent);
		int numberOfCars = numberOfCars(agent);
		if (numberOfCars <= 0) {
			error("There must be at least one car in the train");
		}
		// When putInRailYard is false, impl stays null and trackOffset stays 0, so the first
		// TrackPosition carries no track.
		RailTrackImpl impl = null;
		double trackOffset = 0.0;
		if (putInRailYard) {
			switch (locationType) {
				// Example: a 200 m track, an offset() of 10 and offsetFromBeginningOfTrack false
				// give trackOffset = 200 - 10 = 190.
				case TRACK_OFFSET: {
					RailwayTrack track = track(agent);
					if (track == null) {
						error("You must specify the track where the new train should be placed");
					}
					// The RailwayTrack from the model is resolved into the yard's implementation
					// through the settings; the yard of that implementation is recorded on the
					// train.
					impl = getSettings().getTrack(track);
					if (impl == null) {
						error(new StringBuilder("There is no such track in the rail yard: ").append(track.getName()).toString());
					}
					extension.setYard(impl.resolveRailYard());
					double trackLength = impl.getLength();
					LengthUnits unitsForCodeOf_offset = getUnitsForCodeOf_offset();
					// Passes the track length converted into offset's code units as `distance` and
					// reads the result back in meters.
					trackOffset = offset(agent, LengthUnits.METER.convertTo(trackLength, unitsForCodeOf_offset), LengthUnits.METER);
					if (!offsetFromBeginningOfTrack(agent)) {
						trackOffset = trackLength - trackOffset;
					}
					break;
				}
				// The position supplies both the track and an offset in pixels.
				case POSITION_ON_TRACK: {
					PositionOnTrack position = positionOnTrack(agent);
					if (position == null) {
						error("You must specify the position on track where the new train should be placed");
					}
					RailwayTrack track = position.getTrack();
					impl = getSettings().getTrack(track);
					if (impl == null) {
						error(new StringBuilder("There is no such track in the rail yard: ").append(track.getName()).toString());
					}
					extension.setYard(impl.resolveRailYard());
					// Converts the position's offset from pixels to meters using the track's rail
					// yard, so trackOffset is in the same units as TRACK_OFFSET mode.
					trackOffset = track.getRailYard().pixelsToMeters(position.getOffset());
					break;
				}
				// Any other location type leaves impl null and trackOffset 0.
				default:
					break;
			}
		}
		boolean orientation = orientation(agent);
		double cruiseSpeed = cruiseSpeed(agent, SpeedUnits.MPS);
		// Head position of the first car; each loop pass moves it forward by the current car's
		// length.
		RailYard_xjal.TrackPosition carPosition = new RailYard_xjal.TrackPosition(impl, trackOffset, orientation);
		for (int i = 0; i < numberOfCars; i++) {
			Agent car = newRailCar(agent, i);
			// A car either joins the custom population or is created and started with this block
			// as owner, before its extension is read.
			if (addCarToCustomPopulation) {
				car.goToPopulation(carPopulation((RC) car));
			} else {
				car.createAndStart(this);
			}
			RailCarExtension carExtension = RailCarExtensions.of(car);
			// The length is stored in meters, and the switch-aware advance below moves by this
			// stored value.
			carExtension.setLength(carLength(agent, (RC) car, i, LengthUnits.METER));
			carSetup(agent, (RC) car, i);
			if (putInRailYard) {
				// The car covers the span from carPosition to nextPosition, and the next car
				// starts where this one ends. With 14 m cars from offset 190, car 0 covers 14 m
				// from 190 and car 1 starts at the end of that span.
				RailYard_xjal.TrackPosition nextPosition = RailYard_xjal.advanceAcrossSwitches(carPosition, carExtension.getLength());
				getSettings().placeCar(car, carPosition.track, carPosition.offset, carPosition.forward,
						nextPosition.track, nextPosition.offset, nextPosition.forward);
				carPosition = nextPosition;
				// Car 0 has no car ahead of it; every later placed car is coupled at the front.
				if (i > 0) {
					carExtension.coupleAt(true);
				}
			} else if (i > 0) {
				// getLast() still returns the previous car here because addCarBack for the current
				// car runs only at the end of the pass.
				carExtension.coupleLogically(true, extension.getLast(), false);
			}
			carExtension.setVelocity(cruiseSpeed);
			// Appending last keeps the extension's car order equal to index order and keeps
			// getLast valid for the next pass.
			extension.addCarBack(car);
		}
		// Train-level speeds are set only after every car exists; each car already has cruiseSpeed
		// as its velocity.
		extension.setCruiseSpeed(cruiseSpeed);
		extension.setSpeed(initialSpeed(agent, SpeedUnits.MPS), SpeedUnits.MPS);
		extension.setAcceleration(acceleration(agent, AccelerationUnits.MPS_SQ));
		extension.setDeceleration(deceleration(agent, AccelerationUnits.MPS_SQ));
	}

	/**
	 * Built once per class from TrainSource.class and shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TrainSource.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Short names for the RailConstants values; the default locationType and toString use them.
	 */
	public static final RailConstants.ArrivalType INTERARRIVAL_TIME = RailConstants.ArrivalType.INTERARRIVAL_TIME;
	public static final RailConstants.ArrivalType ARRIVAL_SCHEDULE = RailConstants.ArrivalType.ARRIVAL_SCHEDULE;
	public static final RailConstants.ArrivalType MANUAL = RailConstants.ArrivalType.MANUAL;
	public static final RailConstants.LocationType LOCATION_TRACK_OFFSET = RailConstants.LocationType.TRACK_OFFSET;
	public static final RailConstants.LocationType LOCATION_POSITION_ON_TRACK = RailConstants.LocationType.POSITION_ON_TRACK;

	/**
	 * DATABASE_ARRIVAL_TABLE has no case of its own in toString.
	 */
	public static final RailConstants.ArrivalType DATABASE_ARRIVAL_TABLE = RailConstants.ArrivalType.DATABASE_ARRIVAL_TABLE;
	public static final RailConstants.FirstArrivalMode AFTER_TIMEOUT = RailConstants.FirstArrivalMode.AFTER_TIMEOUT;
	public static final RailConstants.FirstArrivalMode AT_START = RailConstants.FirstArrivalMode.AT_START;
	public static final RailConstants.FirstArrivalMode AT_TIME = RailConstants.FirstArrivalMode.AT_TIME;

	protected Level level1;

	/**
	 * Superclass levels followed by level1; initOwnerState builds the array, and getLevels returns
	 * it.
	 */
	private Level[] levels;

	@Override
	public Level[] getLevels() {
		return levels;
	}

	protected ShapeRoundedRectangle roundRectangle1;
	protected ShapeRoundedRectangle roundRectangle;
	protected ShapeText text16;
	protected ShapeGroup group10;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeArc iconClickSensor;
	protected ShapeText iconInfoOut;
	protected ShapeGroup iconInfo;
	protected ShapeOval iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapePolyLine iconInfoButtonLine;
	protected ShapePolyLine polyline3;
	protected ShapeLine line;
	protected ShapeLine line1;
	protected ShapeLine line2;
	protected ShapeLine line3;
	protected ShapeGroup iconMnemonic;

	@MireMexInternalCodegenAPI
	protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	/**
	 * The three section labels share one Font instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
	protected static final Color _roundRectangle_Fill_Color = new Color(1845483264, true);
	protected static final Color _iconBackground_Fill_Color = new Color(-84223, true);

	/**
	 * Point offsets relative to the polyline's anchor; each call returns a new array. The matching
	 * DZ arrays are all zero, so the shape is flat.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {
			0.0,
			0.0,
			-2.875,
			-4.875,
			-6.375,
			-7.25
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {
			0.0,
			-6.875,
			-5.5,
			-3.875,
			-2.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] {
			0.0,
			0.0,
			0.0,
			0.0,
			0.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDX_xjal() {
		return new double[] {
			0.0,
			7.0,
			7.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDY_xjal() {
		return new double[] {
			0.0,
			0.0,
			-6.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButtonLine_pointsDZ_xjal() {
		return new double[] {
			0.0,
			0.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal() {
		return new double[] {
			0.0,
			4.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal() {
		return new double[] {
			0.0,
			4.0,
			8.0
		};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDZ_xjal() {
		return new double[] {
			0.0,
			0.0,
			0.0
		};
	}

	@MireMexInternalCodegenAPI
	private void initCollections() {
		// Needs group10, which createLevels builds, so doCreate calls createLevels first.
		level1.addAll(new LevelElement[] { group10, ParametersLabel, FunctionsLabel, VariablesLabel });
	}

	/**
	 * Shape ids used by the onClick overrides and the onShapeClick switch; _SHAPE_NEXT_ID_xjal is
	 * one past the last id used.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle1 = 2;
	@MireMexInternalCodegenAPI
	protected static final int _roundRectangle = 3;
	@MireMexInternalCodegenAPI
	protected static final int _text16 = 4;
	@MireMexInternalCodegenAPI
	protected static final int _group10 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel = 6;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel = 7;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 14;
	@MireMexInternalCodegenAPI
	protected static final int _polyline3 = 15;
	@MireMexInternalCodegenAPI
	protected static final int _line = 16;
	@MireMexInternalCodegenAPI
	protected static final int _line1 = 17;
	@MireMexInternalCodegenAPI
	protected static final int _line2 = 18;
	@MireMexInternalCodegenAPI
	protected static final int _line3 = 19;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 20;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 21;

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int presentationId, double x, double y) {
		// A click on the sensor is consumed (returns true). A click on the info group hides the
		// counters and turns the sensor red, and a click on the button toggles them (gold when
		// shown, red when hidden); those two cases return false.
		switch(shapeId) {
			case _iconClickSensor: {
				return true;
			}
			case _iconInfo: {
				setCountersVisible(false);
				iconClickSensor.setFillColor(ColorConstants.red);
				break;
			}
			case _iconInfoButton: {
				setCountersVisible(!isCountersVisible());
				iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
				break;
			}
			default: return super.onShapeClick(shapeId, presentationId, x, y);
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateCountText(ShapeText t) {
		t.setX(1);
		t.setY(0);
		t.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateCountersVisibility(ShapeGroup g) {
		g.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateBackgroundFill(ShapeOval b) {
		// The background color depends on whether `source` has released any train yet.
		b.setFillColor(RailColors.backgroundColor(source.out.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateLineFill(ShapePolyLine l) {
		l.setFillColor(RailColors.infoButtonColor);
	}

	@MireMexInternalCodegenAPI
	private void setLineColorWhite(ShapePolyLine l) {
		l.setLineColor(ColorConstants.white);
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
	}

	@MireMexInternalCodegenAPI
	private void onCreated() {
		roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.maroon, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle1.setVisible(false);
		roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
		roundRectangle.setVisible(false);
		text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
		text16.setVisible(false);
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		// The sensor routes its clicks to onShapeClick under _iconClickSensor.
		iconClickSensor = new ShapeArc(SHAPE_DRAW_2D, true, 240.0, -250.0, 0.0, 0.0, null, ColorConstants.red, 11.5, 11.5, 10.0, 0.0, -1.6580627893946132, 5.061454830783556, 1.0, LINE_STYLE_SOLID) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double localX, double localY) {
				return TrainSource.this.onShapeClick(_iconClickSensor, 0, localX, localY);
			}
		};
		// Each refresh rewrites the count before the superclass update draws it.
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, -14.0, -4.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				TrainSource.this.updateCountText(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 240.0, -250.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 12.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				TrainSource.this.updateBackgroundFill(this);
				super.updateDynamicProperties();
			}
		};
		// The info button recolors its fill on every refresh and sends clicks to onShapeClick
		// under _iconInfoButton.
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 236.5, -254.625, 0.0, null, null, 6, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				TrainSource.this.updateLineFill(this);
				super.updateDynamicProperties();
			}

			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double localX, double localY) {
				return TrainSource.this.onShapeClick(_iconInfoButton, 0, localX, localY);
			}
		};
		iconInfoButtonLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 229.0, -255.0, 0.0, null, null, 3, _iconInfoButtonLine_pointsDX_xjal(), _iconInfoButtonLine_pointsDY_xjal(), _iconInfoButtonLine_pointsDZ_xjal(), false, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				TrainSource.this.setLineColorWhite(this);
				super.updateDynamicProperties();
			}
		};
		polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0, -5.0, 0.0, ColorConstants.maroon, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
		line = new ShapeLine(SHAPE_DRAW_2D, true, -9.0, -3.0, 0.0, ColorConstants.maroon, 7.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line1 = new ShapeLine(SHAPE_DRAW_2D, true, -9.0, 1.0, 0.0, ColorConstants.maroon, 7.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line2 = new ShapeLine(SHAPE_DRAW_2D, true, -7.0, -4.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
		line3 = new ShapeLine(SHAPE_DRAW_2D, true, -4.0, -4.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private void createLevels() {
		// Wraps the hidden frame shapes in one hidden group; it depends on the shapes from
		// onCreated.
		group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -140.0, 0.0, 0.0, roundRectangle1,roundRectangle,text16);
		group10.setVisible(false);
		// Shows or hides the count text on each refresh, following isCountersVisible().
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 250.0, -250.0, 0.0, 0.0, iconInfoOut) {
			@Override
			public void updateDynamicProperties() {
				TrainSource.this.updateCountersVisibility(this);
				super.updateDynamicProperties();
			}

			@Override
			@MireMexInternalCodegenAPI
			public boolean onClick(double localX, double localY) {
				return TrainSource.this.onShapeClick(_iconInfo, 0, localX, localY);
			}
		};
		// Groups the polyline and the four lines drawn for the block's icon.
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 240.0, -249.0, 0.0, 0.0, polyline3,line,line1,line2,line3);
	}

	private double onLevelsCreated() {
		// Returns the current model time.
		return time();
	}

	private void initOwnerState() {
		// The level is created before the levels array and before the shapes that will be added to
		// it.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] { level1 });
		onCreated();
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

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == out) return "out";
		return super.getNameOf(port);
	}

	@MireMexInternalCodegenAPI
	private void prepareCreate() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		prepareCreate();
		setupVariables();

		@SuppressWarnings("unchecked")
		Map<Object, Object> _collections = (Map<Object, Object>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<Object, Object>());
		createLevels();
		initCollections();
		level1.initialize();

		presentation.initialize_xjal(false, false, level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		prepareCreate();
		// The icon takes the six top-level icon shapes from onCreated and createLevels.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.TrainSource.icon", "modelElementDescriptors"), true, true, iconClickSensor,iconInfo,iconBackground,iconInfoButton,iconInfoButtonLine,iconMnemonic);
		icon.setIconOffsets(220.0, -250.0);
		configureSource(this.source, null);
		setSourceSpeed(this.source, null);
		this.source.createAsEmbedded();
		// From here on, trains leaving `source` appear on this block's `out` port.
		out.map(this.source.out);

		setupInitialConditions_xjal(TrainSource.class);
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Only when the agent's current spatial-metrics extension is not also a space-type
		// extension does the new one get a speed of 10/600 ≈ 0.0167 m/s.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			if (!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
				((ExtAgentWithSpatialMetrics)ext).setSpeed(10 / 600., MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// `source` starts only after the superclass start, so it creates no trains before this
		// block is running.
		this.source.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	private void setupVariables() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		// Runs the superclass setup and then this block's (empty) variable setup.
		setupVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The port is released first, then `source`, then the superclass.
		out.onDestroy();
		source.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		// Finishes `source` after the superclass.
		source.doFinish();
	}

	@Override
	public void onStartup() {
		super.onStartup();

		RailSettings settings = getRegistry().getSettings();
		// Settings are loaded only when the registry provides a settings object and it is enabled.
		if (settings != null && settings.isEnabled()) {
			loadSettings();
		}
	}

}
