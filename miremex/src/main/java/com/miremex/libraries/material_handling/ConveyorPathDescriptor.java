/*
 * Holds the editable parameters of one conveyor path and forwards runtime commands and queries to
 * a conveyor path controller once one is attached. Each parameter setter ignores an equal value;
 * otherwise it runs a per-parameter hook and then onChange(). The hooks for type, reversible,
 * cellSize and gap raise an error once a controller exists, while the hooks for maxSpeed,
 * acceleration and deceleration notify the controller. The controller sits in a transient field
 * and arrives either through bindController or through refreshStatistics, which looks it up in the
 * startup settings by the path markup given to setMarkup. Until then most queries return neutral
 * values such as zero, false, null, an empty list or STOPPED. Creation builds one drawing level,
 * the presentation and the icon.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorState;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.IConveyorPathDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Downtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type returned by the agent queries and passed to the priority and edge callbacks;
 * agents coming from the controller are cast to T without a check.
 */
public class ConveyorPathDescriptor<T extends Agent> extends MaintenanceableMarkupDescriptor_xjal implements IConveyorPathDescriptor<T> {

	public ConveyorType type;
	public boolean reversible;
	/**
	 * Speeds are stored in MPS, accelerations in MPS_SQ and lengths in METER, matching the unit
	 * getters below; the unit-taking accessors convert on the way in and on the way out.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double maxSpeed;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double initialSpeed;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
	public double acceleration;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
	public double deceleration;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double cellSize;
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public double gap;
	public boolean maximumPriority;
	/**
	 * Downtime blocks used for maintenance; null by default, and getDowntimeBlocks returns this
	 * same array cast to IDowntime[].
	 */
	public Downtime[] downtimes;

	@MireMexInternalCodegenAPI
	public ConveyorType _type_DefaultValue_xjal() {
		return CONVEYOR_TYPE_ROLLER;
	}

	/**
	 * An equal value returns early, so no hook or onChange fires; otherwise the old value goes to
	 * the hook, which raises an error if a controller is already bound.
	 */
	public void set_type(ConveyorType type) {
		if (type == this.type) return;
		ConveyorType oldType = this.type;
		this.type = type;
		onChange_type_xjal(oldType);
		onChange();
	}

	/**
	 * Re-runs the hook with the current value as oldValue, so with a controller bound it raises
	 * the same error as a real change.
	 */
	protected void onChange_type() {
		onChange_type_xjal(type);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal(ConveyorType oldValue) {
		if (controller != null) {
			error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("type"));
		}
	}

	@MireMexInternalCodegenAPI
	public boolean _reversible_DefaultValue_xjal() {
		return false;
	}

	public void set_reversible(boolean reversible) {
		if (reversible == this.reversible) return;
		boolean oldReversible = this.reversible;
		this.reversible = reversible;
		onChange_reversible_xjal(oldReversible);
		onChange();
	}

	protected void onChange_reversible() {
		onChange_reversible_xjal(reversible);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_reversible_xjal(boolean oldValue) {
		if (controller != null) {
			error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("reversible"));
		}
	}

	@MireMexInternalCodegenAPI
	public double _maxSpeed_DefaultValue_xjal() {
		return 1.0;
	}

	/**
	 * Converts the stored MPS value into the requested units; set_maxSpeed(value, units) does the
	 * inverse and then calls the plain setter, so both paths share the equality check and the
	 * hooks.
	 */
	public double maxSpeed(SpeedUnits units) {
		return MPS.convertTo(maxSpeed, units);
	}

	public void set_maxSpeed(double value, SpeedUnits units) {
		set_maxSpeed(units.convertTo(value, MPS));
	}

	public void set_maxSpeed(double maxSpeed) {
		// The comparison uses ==, so a NaN argument never equals the stored value and always fires
		// the hook and onChange.
		if (maxSpeed == this.maxSpeed) return;
		double oldMaxSpeed = this.maxSpeed;
		this.maxSpeed = maxSpeed;
		onChange_maxSpeed_xjal(oldMaxSpeed);
		onChange();
	}

	protected void onChange_maxSpeed() {
		onChange_maxSpeed_xjal(maxSpeed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maxSpeed_xjal(double oldValue) {
		if (controller != null) {
			controller.onMaxSpeedChanged();
		}
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_maxSpeed(){
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_maxSpeed(){
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public double _initialSpeed_DefaultValue_xjal() {
		return 1.0;
	}

	public double initialSpeed(SpeedUnits units) {
		return MPS.convertTo(initialSpeed, units);
	}

	public void set_initialSpeed(double value, SpeedUnits units) {
		set_initialSpeed(units.convertTo(value, MPS));
	}

	public void set_initialSpeed(double initialSpeed) {
		if (initialSpeed == this.initialSpeed) return;
		double oldInitialSpeed = this.initialSpeed;
		this.initialSpeed = initialSpeed;
		onChange_initialSpeed_xjal(oldInitialSpeed);
		onChange();
	}

	protected void onChange_initialSpeed() {
		onChange_initialSpeed_xjal(initialSpeed);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_initialSpeed_xjal(double oldValue) {

	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_initialSpeed(){
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_initialSpeed(){
		return MPS;
	}

	@MireMexInternalCodegenAPI
	public double _acceleration_DefaultValue_xjal() {
		return 0.0;
	}

	public double acceleration(AccelerationUnits units) {
		return MPS_SQ.convertTo(acceleration, units);
	}

	public void set_acceleration(double value, AccelerationUnits units) {
		set_acceleration(units.convertTo(value, MPS_SQ));
	}

	public void set_acceleration(double acceleration) {
		if (acceleration == this.acceleration) return;
		double oldAcceleration = this.acceleration;
		this.acceleration = acceleration;
		onChange_acceleration_xjal(oldAcceleration);
		onChange();
	}

	protected void onChange_acceleration() {
		onChange_acceleration_xjal(acceleration);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_acceleration_xjal(double oldValue) {
		if (controller != null) {
			controller.onAccelerationChanged();
		}
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsForCodeOf_acceleration(){
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsOf_acceleration(){
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public double _deceleration_DefaultValue_xjal() {
		return 0.0;
	}

	public double deceleration(AccelerationUnits units) {
		return MPS_SQ.convertTo(deceleration, units);
	}

	public void set_deceleration(double value, AccelerationUnits units) {
		set_deceleration(units.convertTo(value, MPS_SQ));
	}

	public void set_deceleration(double deceleration) {
		if (deceleration == this.deceleration) return;
		double oldDeceleration = this.deceleration;
		this.deceleration = deceleration;
		onChange_deceleration_xjal(oldDeceleration);
		onChange();
	}

	protected void onChange_deceleration() {
		onChange_deceleration_xjal(deceleration);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_deceleration_xjal(double oldValue) {
		if (controller != null) {
			controller.onDecelerationChanged();
		}
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsForCodeOf_deceleration(){
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public AccelerationUnits getUnitsOf_deceleration(){
		return MPS_SQ;
	}

	@MireMexInternalCodegenAPI
	public double _cellSize_DefaultValue_xjal() {
		return 1.5;
	}

	public double cellSize(LengthUnits units) {
		return METER.convertTo(cellSize, units);
	}

	public void set_cellSize(double value, LengthUnits units) {
		set_cellSize(units.convertTo(value, METER));
	}

	public void set_cellSize(double cellSize) {
		if (cellSize == this.cellSize) return;
		double oldCellSize = this.cellSize;
		this.cellSize = cellSize;
		onChange_cellSize_xjal(oldCellSize);
		onChange();
	}

	protected void onChange_cellSize() {
		onChange_cellSize_xjal(cellSize);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_cellSize_xjal(double oldValue) {
		if (controller != null) {
			error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("cellSize"));
		}
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_cellSize(){
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_cellSize(){
		return METER;
	}

	@MireMexInternalCodegenAPI
	public double _gap_DefaultValue_xjal() {
		return 0.2;
	}

	public double gap(LengthUnits units) {
		return METER.convertTo(gap, units);
	}

	public void set_gap(double value, LengthUnits units) {
		set_gap(units.convertTo(value, METER));
	}

	public void set_gap(double gap) {
		if (gap == this.gap) return;
		double oldGap = this.gap;
		this.gap = gap;
		onChange_gap_xjal(oldGap);
		onChange();
	}

	protected void onChange_gap() {
		onChange_gap_xjal(gap);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_gap_xjal(double oldValue) {
		if (controller != null) {
			error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("gap"));
		}
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_gap(){
		return METER;
	}

	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_gap(){
		return METER;
	}

	@MireMexInternalCodegenAPI
	public boolean _maximumPriority_DefaultValue_xjal() {
		return true;
	}

	public void set_maximumPriority(boolean maximumPriority) {
		if (maximumPriority == this.maximumPriority) return;
		boolean oldMaximumPriority = this.maximumPriority;
		this.maximumPriority = maximumPriority;
		onChange_maximumPriority_xjal(oldMaximumPriority);
		onChange();
	}

	protected void onChange_maximumPriority() {
		onChange_maximumPriority_xjal(maximumPriority);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_maximumPriority_xjal(boolean oldValue) {

	}

	/**
	 * Every agent gets priority 0 unless a subclass overrides this; the edge, start, stop and
	 * direction callbacks below are likewise empty hooks for overriding.
	 */
	public double priority(T agent) {
		return 0;
	}

	public void onLeadingEdgeEnter(T agent, boolean forward) {}

	public void onTrailingEdgeEnter(T agent, boolean forward) {}

	public void onLeadingEdgeExit(T agent, boolean forward) {}

	public void onTrailingEdgeExit(T agent, boolean forward) {}

	public void onStarted() {}

	public void onStopped() {}

	public void onDirectionChanged(List<T> agents) {}

	@MireMexInternalCodegenAPI
	public Downtime[] _downtimes_DefaultValue_xjal() {
		return null;
	}

	public void set_downtimes(Downtime[] downtimes) {
		// Arrays are compared by reference, so passing a new array with the same blocks still
		// fires the hook and onChange, while changing the current array in place fires nothing.
		if (downtimes == this.downtimes) return;
		Downtime[] oldDowntimes = this.downtimes;
		this.downtimes = downtimes;
		onChange_downtimes_xjal(oldDowntimes);
		onChange();
	}

	protected void onChange_downtimes() {
		onChange_downtimes_xjal(downtimes);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_downtimes_xjal(Downtime[] oldValue) {

	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		reversible = _reversible_DefaultValue_xjal();
		maxSpeed = _maxSpeed_DefaultValue_xjal();
		initialSpeed = _initialSpeed_DefaultValue_xjal();
		acceleration = _acceleration_DefaultValue_xjal();
		deceleration = _deceleration_DefaultValue_xjal();
		cellSize = _cellSize_DefaultValue_xjal();
		gap = _gap_DefaultValue_xjal();
		maximumPriority = _maximumPriority_DefaultValue_xjal();
		downtimes = _downtimes_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean useSetter) {
		// useSetter chooses between the setters, which skip equal values and run hooks, and raw
		// field assignment, which runs nothing. Numbers are read through Number, so an Integer 2
		// is stored as 2.0. Unknown names fall through to the superclass, and its result is
		// returned.
		switch (name) {
			case "type":
				if (useSetter) set_type((ConveyorType) value); else type = (ConveyorType) value;
				return true;
			case "reversible":
				if (useSetter) set_reversible((Boolean) value); else reversible = (Boolean) value;
				return true;
			case "maxSpeed":
				if (useSetter) set_maxSpeed(((Number) value).doubleValue()); else maxSpeed = ((Number) value).doubleValue();
				return true;
			case "initialSpeed":
				if (useSetter) set_initialSpeed(((Number) value).doubleValue()); else initialSpeed = ((Number) value).doubleValue();
				return true;
			case "acceleration":
				if (useSetter) set_acceleration(((Number) value).doubleValue()); else acceleration = ((Number) value).doubleValue();
				return true;
			case "deceleration":
				if (useSetter) set_deceleration(((Number) value).doubleValue()); else deceleration = ((Number) value).doubleValue();
				return true;
			case "cellSize":
				if (useSetter) set_cellSize(((Number) value).doubleValue()); else cellSize = ((Number) value).doubleValue();
				return true;
			case "gap":
				if (useSetter) set_gap(((Number) value).doubleValue()); else gap = ((Number) value).doubleValue();
				return true;
			case "maximumPriority":
				if (useSetter) set_maximumPriority((Boolean) value); else maximumPriority = (Boolean) value;
				return true;
			case "downtimes":
				if (useSetter) set_downtimes((Downtime[]) value); else downtimes = (Downtime[]) value;
				return true;
		}
		return super.setParameter(name, value, useSetter);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		// The method's own T hides the class's T. Primitives are boxed before the unchecked cast,
		// so the caller must expect the matching type, for example Double for gap; otherwise a
		// ClassCastException is thrown where the result is assigned.
		switch (name) {
			case "type": return (T) type;
			case "reversible": return (T) (reversible ? Boolean.TRUE : Boolean.FALSE);
			case "maxSpeed": return (T) (Double) maxSpeed;
			case "initialSpeed": return (T) (Double) initialSpeed;
			case "acceleration": return (T) (Double) acceleration;
			case "deceleration": return (T) (Double) deceleration;
			case "cellSize": return (T) (Double) cellSize;
			case "gap": return (T) (Double) gap;
			case "maximumPriority": return (T) (maximumPriority ? Boolean.TRUE : Boolean.FALSE);
			case "downtimes": return (T) downtimes;
		}
		return super.getParameter(name);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	@Override
	public String[] getParameterNames() {
		// The names are built once into a static array shared by all instances: the superclass
		// names first, then this class's ten in a fixed order. Later calls return that same array,
		// so callers must not modify it.
		String[] ar = parameterNamesCache;
		if (ar == null) {
			List<String> accum = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			accum.add("type");
			accum.add("reversible");
			accum.add("maxSpeed");
			accum.add("initialSpeed");
			accum.add("acceleration");
			accum.add("deceleration");
			accum.add("cellSize");
			accum.add("gap");
			accum.add("maximumPriority");
			accum.add("downtimes");
			ar = accum.toArray(new String[accum.size()]);
			parameterNamesCache = ar;
		}
		return ar;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors8 = createElementDescriptors(ConveyorPathDescriptor.class);

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors8;
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	@MireMexCustomSerialization
	private transient ConveyorPathController_xjal<T> controller;

	@MireMexCustomSerialization
	private transient ConveyorPath path;

	@MireMexCustomSerialization
	private transient ConveyorDirection direction;

	/**
	 * Time in seconds at which statistics last started; initPlainVariables sets it, and resetStats
	 * updates it when no controller is bound.
	 */
	private double statisticsStartTime;

	protected Level level;

	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 2;

	public ConveyorPathDescriptor(){}

	/**
	 * Attaches the controller and adopts its engine and owner only where this descriptor has none,
	 * so an engine or owner that is already set is kept.
	 */
	void bindController(ConveyorPathController_xjal controller){
		this.controller = controller;
		if (getEngine() == null)
			setEngine(controller.getEngine());
		if (getOwner() == null)
			restoreOwner(controller.getOwner());
	}

	public ConveyorType getType() {
		return type;
	}

	public void setType(ConveyorType type) {
		set_type(type);
	}

	public double getMaxSpeed(SpeedUnits units) {
		return maxSpeed(units);
	}

	public void setMaxSpeed(double value, SpeedUnits units) {
		set_maxSpeed(value, units);
	}

	public double getInitialSpeed(SpeedUnits units) {
		return initialSpeed(units);
	}

	public void setInitialSpeed(double value, SpeedUnits units) {
		set_initialSpeed(value, units);
	}

	public double getAcceleration(AccelerationUnits units) {
		return acceleration(units);
	}

	public void setAcceleration(double value, AccelerationUnits units) {
		set_acceleration(value, units);
	}

	public double getDeceleration(AccelerationUnits units) {
		return deceleration(units);
	}

	public void setDeceleration(double value, AccelerationUnits units) {
		set_deceleration(value, units);
	}

	public void stop() {
		// The controller is looked up first, so stop reaches the controller even if bindController
		// never ran; run below does no lookup and is a no-op until a controller is set.
		refreshStatistics();
		if (controller != null){
			controller.stop();
		}
	}

	public void run() {
		if (controller != null){
			controller.run();
		}
	}

	public boolean isStopped() {
		return controller == null ? false : controller.isStopped();
	}

	public int size() {
		return controller == null ? 0 : controller.size();
	}

	public T getAgent(int index) {
		return controller == null ? null : (T) controller.getAgent(index);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public List<T> getAgents() {
		// The cast through the raw List turns the controller's list into List<T> without copying
		// it; without a controller an immutable empty list comes back.
		return controller == null ? Collections.emptyList() : (List<T>) (List) controller.getAgents();
	}

	public double getGap(LengthUnits units) {
		return gap(units);
	}

	public void setGap(double value, LengthUnits units) {
		set_gap(value, units);
	}

	public boolean contains(Agent agent) {
		return controller == null ? false : controller.hasAgent(agent);
	}

	public boolean removeAgent(Agent agent) {
		// Reports success when the controller's remove gives back a non-null result.
		return controller == null ? false : controller.remove(agent) != null;
	}

	public double getCurrentSpeed(SpeedUnits units) {
		return controller == null ? 0 : controller.speedIn(units);
	}

	public boolean isFailed() {
		return controller == null ? false : controller.isFailureBlocking();
	}

	public void fail() {
		// The lookup lets a failure start maintenance downtime even before binding; repair below
		// skips the lookup and needs a controller that is already set.
		refreshStatistics();
		if (controller != null)
			controller.startMaintenanceDowntime();
	}

	public void repair() {
		if (controller != null)
			controller.stopMaintenanceDowntime();
	}

	public double getCellSize(LengthUnits units) {
		return cellSize(units);
	}

	public void setCellSize(double value, LengthUnits units) {
		set_cellSize(value, units);
	}

	public boolean isMaximumPriority() {
		return maximumPriority;
	}

	public void setMaximumPriority(boolean value) {
		set_maximumPriority(value);
	}

	public double getCurrentAcceleration(AccelerationUnits units) {
		return controller == null ? 0 : controller.accelerationIn(units);
	}

	public T getAgent(double distance, LengthUnits units) {
		return controller == null ? null : controller.agentAt(distance, units);
	}

	public List<T> getAgents(double start, double end, LengthUnits units) {
		return controller == null ? Collections.emptyList() : controller.agentsBetween(start, end, units);
	}

	/**
	 * Sets the conveyor path markup of this descriptor.
	 *
	 * @param markup
	 *            the conveyor path markup
	 */
	public void setMarkup(AbstractMarkup markup) {
		path = (ConveyorPath) markup;
	}

	@Override
	public AbstractMarkup getMarkup() {
		return path;
	}

	/**
	 * Looks the controller up on demand in the settings, where the conveyor system registered it
	 * for the path markup. setMarkup must have been called first; otherwise error is raised. Once
	 * a controller exists, this does nothing.
	 */
	@Override
	void refreshStatistics() {
		if (controller == null) {
			if (path == null)
				error("Internal error: markup is not ready yet!");
			controller = MHLUtils.getStartupConf(this).getSettings().getPathController(path);
		}
	}

	public boolean isReversible() {
		return reversible;
	}

	public void setReversible(boolean value) {
		set_reversible(value);
	}

	public void setDirection(ConveyorDirection direction) {
		// Before a controller exists, a direction that differs from the stored one is stored as
		// the initial direction and the markup is notified with no agents. Afterwards the request
		// goes to the controller, which can leave it pending, as isChangingDirection reports.
		if (controller == null) {
			if (direction != this.direction) {
				this.direction = direction;
				path.onDirectionChanged(Collections.emptyList());
			}
		} else {
			controller.requestDirection(direction);
		}
	}

	public ConveyorDirection getDirection() {
		// Without a controller this reports the stored initial direction, so a direction set
		// before startup is visible at once.
		return controller == null ? getInitialDirection() : controller.getDirection();
	}

	public boolean isChangingDirection() {
		return controller == null ? false : controller.isDirectionChangePending();
	}

	public ConveyorDirection getInitialDirection() {
		return direction == null ? ConveyorDirection.CONVEYOR_FORWARD : direction;
	}

	@Override
	public IDowntime<?>[] getDowntimeBlocks() {
		// Returns the stored array itself, not a copy, and null when no downtimes were set.
		return (IDowntime[]) downtimes;
	}

	public void startMaintenanceManually(IDowntime<?> downtimeBlock) {
		refreshStatistics();
		// Only Downtime instances are passed on; any other IDowntime, or no controller even after
		// the lookup, makes this call a no-op, and the two methods below follow the same rule.
		if (downtimeBlock instanceof Downtime && controller != null) {
			controller.startMaintenanceManually((Downtime) downtimeBlock);
		}
	}

	public void stopMaintenanceManually(IDowntime<?> downtimeBlock) {
		refreshStatistics();
		if (downtimeBlock instanceof Downtime && controller != null) {
			controller.stopMaintenanceManually((Downtime) downtimeBlock);
		}
	}

	public void restartMaintenanceTriggers(IDowntime<?> downtimeBlock) {
		refreshStatistics();
		if (downtimeBlock instanceof Downtime && controller != null) {
			controller.restartMaintenanceTriggers((Downtime) downtimeBlock);
		}
	}

	public boolean isMaintenanceActive(IDowntime<?> downtimeBlock) {
		refreshStatistics();
		if (downtimeBlock instanceof Downtime && controller != null) {
			// Reports false for a block that is not a Downtime and when no controller could be
			// found.
			return controller.isMaintenanceActive((Downtime) downtimeBlock);
		}
		return false;
	}

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) 	{
		// This descriptor reports that no logging type goes to the database.
		return false;
	}

	//--------------- LEVELS ------------------------------------

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent child) {
		return super.isEmbeddedAgentPresentationVisible(child);
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		// The level gets no shape elements of its own.
		level.addAll(new LevelElement[0]);
	}

	@Override
	public Level[] getLevels(){
		return levels8;
	}

	private Level[] levels8;

	@MireMexInternalCodegenAPI
	private void onLevelsCreated() {

	}

	@MireMexInternalCodegenAPI
	private void initCustomObjects() {}

	@MireMexInternalCodegenAPI
	private void onCreateFinished() {}

	private void createLevels() {
		// Builds the single level of this descriptor and appends it after the superclass levels,
		// so getLevels lists inherited levels first; doCreate later initializes this level.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels8 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
		onLevelsCreated();
	}

	private boolean isForwardOnPath() {
		// Forward unless the path is bidirectional and currently set backward. A one-way path
		// gives true whatever its direction value, a bidirectional path set forward gives true,
		// and only a bidirectional path set backward gives false.
		return !path.isBidirectional() || path.getDirection() != ConveyorDirection.CONVEYOR_BACKWARD;
	}

	//--------------- LEVELS ------------------------------------

	// -------- PRESENTATION ---------------
	public ConveyorPathDescriptor(Engine _engine, Agent _owner, AgentList<? extends ConveyorPathDescriptor> _mainList) {
		super(_engine, _owner, _mainList);
		// initStructure runs here and again from instantiateBaseStructure_xjal; each run creates a
		// new level and replaces levels8.
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		onOwnerUpdated();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	private void initStructure() {
		createLevels();
		onOwnerUpdated();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerUpdated() {

	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	// -------- PRESENTATION ---------------

	public ConveyorPathDescriptor(ConveyorType type, boolean reversible, double maxSpeed, double initialSpeed, double acceleration, double deceleration, double cellSize, double gap, boolean maximumPriority, Downtime[] downtimes){
		// Parameters are marked as set, then the fields are assigned directly, so no setters,
		// hooks or controller checks run.
		markParametersAreSet();
		this.type = type;
		this.reversible = reversible;
		this.maxSpeed = maxSpeed;
		this.initialSpeed = initialSpeed;
		this.acceleration = acceleration;
		this.deceleration = deceleration;
		this.cellSize = cellSize;
		this.gap = gap;
		this.maximumPriority = maximumPriority;
		this.downtimes = downtimes;
	}

	@Override
	@MireMexInternalCodegenAPI
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void doCreate() {
		super.doCreate();
		// Plain variables are set first. The level is then filled and initialized before the
		// presentation receives it, and setupInitialConditions_xjal runs only after the
		// presentation and the icon exist.
		initPlainVariables();

		Map usds = (Map) getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		initCustomObjects();
		addLevelElements();
		level.initialize();

		presentation.initialize_xjal(false, false, new Object[] {level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		// The icon's element descriptors come from an element property stored under this class's
		// icon key.
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorPathDescriptor.icon", "modelElementDescriptors"),
				false, true, new Object[] {});

		icon.setIconOffsets(0.0, 0.0);

		setupInitialConditions_xjal(ConveyorPathDescriptor.class);

		onCreateFinished();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();

		// Path validation runs at startup only when markup was set; without markup nothing is
		// checked here.
		if (path != null)
			path.validate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// Stored in seconds, the unit in which getStatisticsStartTime reports it.
		statisticsStartTime = time(SECOND);
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends ConveyorPathDescriptor> getPopulation() {
		return (AgentList<? extends ConveyorPathDescriptor>) super.getPopulation();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<? extends ConveyorPathDescriptor> agentsInRange(double distance) {
		return (List<? extends ConveyorPathDescriptor>) super.agentsInRange(distance);
	}

	public void resetStats() {
		// Without a controller only the local start time moves to the current time; with a
		// controller, the controller resets its own statistics and this field stays unchanged.
		if (controller == null)
			statisticsStartTime = time(SECOND);
		else
			controller.resetStatistics();
	}

	public ConveyorState getState() {
		// Reports STOPPED until a controller is known.
		if (controller == null)
			return ConveyorState.STOPPED;
		return controller.conveyorState();
	}

	public double getStatisticsStartTime() {
		return statisticsStartTime;
	}

	public void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks) {
		// Assigns the field directly, bypassing set_downtimes and its hooks. The cast needs an
		// array whose runtime type is Downtime[], so an IDowntime[] holding Downtime objects
		// throws ClassCastException.
		this.downtimes = (Downtime[]) downtimeBlocks;
	}

	public void onLeadingEdgeEnter(T agent) {
		// The single-argument edge methods take the direction from the path markup, so the markup
		// must be set; for example, a bidirectional path set backward passes forward=false.
		onLeadingEdgeEnter(agent, isForwardOnPath());
	}

	public void onTrailingEdgeEnter(T agent) {
		onTrailingEdgeEnter(agent, isForwardOnPath());
	}

	public void onLeadingEdgeExit(T agent) {
		onLeadingEdgeExit(agent, isForwardOnPath());
	}

	public void onTrailingEdgeExit(T agent) {
		onTrailingEdgeExit(agent, isForwardOnPath());
	}

	@Override
	public IMaintenanceableController getController() {
		return controller;
	}

	public double getUtilization() {
		if (controller == null)
			return 0;
		// Utilization is read from the controller and is 0 while none is bound.
		return controller.utilization();
	}

	public Object getPMLProxy() {
		// The lookup must produce a controller, because the maintenance controller is then
		// requested from it directly.
		refreshStatistics();
		return controller.getMaintenanceController();
	}
}
