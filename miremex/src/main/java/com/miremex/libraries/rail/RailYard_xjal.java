/*
 * Models a rail yard that places rail cars and trains on the tracks of a railway network, answers
 * route queries and reacts to scheduled car events. The yard keeps lists of its tracks, switches
 * and cars. reconfigure fills the track and switch lists from the network and may run only while
 * the car list is empty. addCar and addTrain find where a car's far end lies with
 * advanceAcrossSwitches, then hand both ends to placeCar, which registers the car and fires
 * onEnterYard. Four nested event classes store their arguments and, when executed, call back into
 * a handler on the yard. Each handler first runs the RailGuard check and rethrows any
 * GuardException through RailGuard.wrap. The getShortestPath family checks its arguments, builds
 * route endpoints and asks the settings' router for a route. Static helpers compute segment
 * intersections.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RailYard_xjal<RC extends Agent> extends RailBlock_xjal {
	/**
	 * Track implementations of this yard, filled by reconfigure from the network's tracks in the
	 * order the network returns them; toString reports their count.
	 */
	ArrayList<RailTrackImpl> tracks = new ArrayList();
	ArrayList<RailSwitchImpl> switches = new ArrayList();
	/**
	 * Cars currently in the yard. placeCar adds to this list and removeCar takes from it, and
	 * reconfigure refuses to run while it is non-empty.
	 */
	ArrayList<RC> cars = new ArrayList();

	/**
	 * Builds the yard inside an engine, owner and population. get_RootBlock then creates the
	 * presentation level and the label shapes, so getLevels has a value from construction onward.
	 */
	public RailYard_xjal(final Engine root, final Agent _owner, final AgentList<? extends RailYard_xjal> _population) {
		super(root, _owner, _population);
		this.get_RootBlock();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		// super runs first so the new owner is in place before initPresentation runs.
		super.onOwnerChanged_xjal();
		this.initPresentation();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Runs get_RootBlock again after the base structure is made, so level1, levels2 and the
		// labels are created anew for this structure.
		super.instantiateBaseStructure_xjal();
		this.get_RootBlock();
	}

	@MireMexInternalCodegenAPI
	private void get_RootBlock() {
		// resetState must come first: it creates level1 and the labels that the presentation works
		// on.
		this.resetState();
		this.initPresentation();
	}

	@MireMexInternalCodegenAPI
	private void initPresentation() {
	}

	@MireMexInternalCodegenAPI
	private void setupVariables() {
	}

	/**
	 * Network the yard works on. placeCar reports an error while it is null, and reconfigure and
	 * getNetworkOwner read its tracks, switches and owner.
	 */
	public RailwayNetwork railYard;
	@MireMexInternalCodegenAPI
	public RailwayNetwork _railYard_DefaultValue_xjal() {
		final RailYard_xjal _thisObject = this;

		return null;
	}

	public void set_railYard(RailwayNetwork newValue) {
		// Compares by reference, so assigning the same network again returns early and fires no
		// change hooks. A different but equal object still counts as a change.
		if(newValue == this.railYard)
			return;
		RailwayNetwork oldvalue = this.railYard;
		this.railYard = newValue;
		// The specific hook gets the previous network, and the general onChange runs after it with
		// the new value already stored.
		onChange_railYard_xjal(oldvalue);

		onChange();
	}

	@MireMexInternalCodegenAPI
	protected void onChange_railYard_xjal(RailwayNetwork oldvalue) {
	}

	protected void onChange_railYard() {
		// Runs the change hook on demand. The argument passed is the current network, not an
		// earlier one.
		onChange_railYard_xjal(railYard);
	}

	/**
	 * placeCar calls this once per placed car, after the car has entered its tracks, joined the
	 * car list and been given the network's space; the track passed is the one at the car's first
	 * end.
	 */
	public void onEnterYard(RC car, RailwayTrack track) {
		final RailYard_xjal _thisObject = this;
	}

	public void onExitYard(RC car, RailwayTrack track) {
		final RailYard_xjal _thisObject = this;
	}

	public void onAtSwitch(RC car, RailwayTrack track, RailwaySwitch railwaySwitch) {
		final RailYard_xjal _thisObject = this;
	}

	public void onEnterTrack(RC car, RailwayTrack track, RailwaySwitch railwaySwitch) {
		final RailYard_xjal _thisObject = this;
	}

	public void onExitTrack(RC car, RailwayTrack track, RailwaySwitch railwaySwitch) {
		final RailYard_xjal _thisObject = this;
	}

	public void onHit(RC car, boolean forward, RC other, RailwayTrack track) {
		final RailYard_xjal _thisObject = this;
	}

	public void onAtCallback(RC car, RailwayTrack track, double offset, Object callbackObject) {
		final RailYard_xjal _thisObject = this;
	}

	public void onClickCar(RC car) {
		final RailYard_xjal _thisObject = this;
	}

	/**
	 * addTrain calls this once for each car index from 0 to nCars - 1 and treats the result as the
	 * yard's car type. Here it returns a plain Agent.
	 */
	public Agent newCar(int carIndex) {
		final RailYard_xjal _thisObject = this;

		return new Agent();
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		// After the inherited defaults are set, the network falls back to its default value of
		// null. This is a direct assignment, so set_railYard's change hooks do not fire.
		railYard = _railYard_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String __parameterIdentifier, Object __value, boolean __setter) {
		// The switch first narrows by the name's hash, and equals then confirms the exact name,
		// because different strings can share a hash. Unknown names go to super.
		switch(__parameterIdentifier.hashCode()) {
		case 113975788:
			if(__parameterIdentifier.equals("railYard")) {
				// With __setter true the value goes through set_railYard, which fires the change
				// hooks. Otherwise it is stored directly and fires none.
				if(__setter) {
					set_railYard((RailwayNetwork)__value);
				} else {
					railYard = (RailwayNetwork)__value;
				};
				return true;
			}
			break;
		}
		return super.setParameter(__parameterIdentifier, __value, __setter);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String __parameterIdentifier) {
		// Same lookup as setParameter: hash first, then an exact equals check. Names not matched
		// here are resolved by super.
		switch(__parameterIdentifier.hashCode()) {
		case 113975788:
			if(__parameterIdentifier.equals("railYard")) {
				return (T)railYard;
			}
			break;
		}
		return super.getParameter(__parameterIdentifier);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;
	@Override
	public String[] getParameterNames() {
		// The cache is static, so the first call on any instance builds the list of super's names
		// plus "railYard", and every later call on every instance gets that same array object
		// back.
		String[] names = parameterNamesCache;
		if(names == null) {
			List<String> namesList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			namesList.add("railYard");
			names = namesList.toArray(new String[namesList.size()]);
			parameterNamesCache = names;
		};
		return names;
	}

	/**
	 * Event for a car's end reaching the limit of its track. side picks one of the car's two ends,
	 * 0 or 1, and the handler combines it with the car's direction to tell the leading end from
	 * the trailing end.
	 */
	public static class CarLeavesTrack<RC extends Agent> extends DynamicEvent {
		public Agent car;
		public int side;

		/**
		 * The overloads without _isAbsolute pass false, so _tick0 is taken as a delay from now,
		 * not an absolute time.
		 */
		public CarLeavesTrack(RailYard_xjal _agent, double _tick0, Agent car, int side) {
			this(_agent, _tick0, false, car, side);
		}

		public CarLeavesTrack(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, Agent car, int side) {
			this(_agent, _tick0, _tick0Units, false, car, side);
		}

		public CarLeavesTrack(RailYard_xjal _agent, double _tick0, boolean _isAbsolute, Agent car, int side) {
			super(_agent, _tick0, _isAbsolute);
			this.car = car;
			this.side = side;
		}

		public CarLeavesTrack(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, boolean _isAbsolute, Agent car, int side) {
			super(_agent, _tick0, _tick0Units, _isAbsolute);
			this.car = car;
			this.side = side;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			// After the base event processing, the stored car and side go to the owning yard's
			// handler; the agent is cast to the yard type.
			super.execute();
			((RailYard_xjal)getAgent()).on_CarLeavesTrack_xjal(car, side);
		}
	}

	/**
	 * Schedules the event dtick0 after the current time in the engine's default units.
	 */
	public CarLeavesTrack create_CarLeavesTrack(double dtick0, Agent car, int side) {
		return new CarLeavesTrack(this, dtick0, car, side);
	}

	public CarLeavesTrack create_CarLeavesTrack(double dtick0, TimeUnits dtick0Units, Agent car, int side) {
		return new CarLeavesTrack(this, dtick0, dtick0Units, car, side);
	}

	@MireMexInternalAPI
	public CarLeavesTrack create_CarLeavesTrack_absoluteTime_xjal(double atick0, Agent car, int side) {
		return new CarLeavesTrack(this, atick0, true, car, side);
	}

	@MireMexInternalCodegenAPI
	public void on_CarLeavesTrack_xjal(Agent car, int side) {
		try {
			// This guard check runs before any state is touched. A GuardException from here or
			// from the steps below is rethrown through RailGuard.wrap.
			RailGuard.monitor.check(this.getRegistry());
			RailCarExtension ext = RailCarExtensions.of(car);
			if (ext.getTrain() != null) {
				TrainExtension extTrain = TrainExtensions.of(ext.getTrain());
				// Side 0 with direction true, or side 1 with direction false, counts as the
				// leading end. Only the train's head car at that end checks whether the next track
				// can be entered.
				if (   extTrain.getHeadCar() == car 
						&& (
								(ext.getDirection() && side == 0)
								 || (!ext.getDirection() && side == 1)
							)	
					){
					// car is the head car of the train and left its leading side
					RailTrackImpl nextTrack = extTrain.getNextTrack(ext.isEndForward(side));
					// No next track, or a next track that is available, lets the car go on to the
					// normal leave step below.
					if (nextTrack != null && !nextTrack.getTrack().isAvailableFor(ext.getTrain())) {
						// the next track is not available for this train
						extTrain.stopMovement();
						// Pins the end at the edge of its current track: the track length when
						// that end moves forward, else 0. For example, a forward end on a 120 m
						// track is held at offset 120.
						ext.setEndOffset(side, ext.isEndForward(side) ? ext.getRailTrackImpl(side == 0).getLength() : 0);
						// a train without a route is queued on the next track
						if (extTrain.getRouteType() == RailConstants.RouteType.ROUTE_NOT_SPECIFIED) {
							nextTrack.addOccupant(extTrain.getAgent());
						}
						return;
					}
				}
			}

			// A leading end coupled to another car does not leave on its own. For example, with
			// direction true, side 1 is trailing and leaves even if coupled, while side 0 leaves
			// only if nothing is coupled at that side.
			if (ext.getCoupledCar(side == 0) == null 	// not coupled at this side
				|| ((ext.getDirection() && side == 1) || (!ext.getDirection() && side == 0)) // or this is the trailing side
				) {
				ext.leaveTrackAt(side);
			} 
		} catch (RailGuard.GuardException _thisException) {
			throw RailGuard.wrap(_thisException);
		}
	}

	public static class CarHitsCar<RC extends Agent> extends DynamicEvent {
		public Agent car;
		public int side;
		public Agent other;
		public int otherside;

		public CarHitsCar(RailYard_xjal _agent, double _tick0, Agent car, int side, Agent other, int otherside) {
			this(_agent, _tick0, false, car, side, other, otherside);
		}

		public CarHitsCar(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, Agent car, int side, Agent other, int otherside) {
			this(_agent, _tick0, _tick0Units, false, car, side, other, otherside);
		}

		public CarHitsCar(RailYard_xjal _agent, double _tick0, boolean _isAbsolute, Agent car, int side, Agent other, int otherside) {
			super(_agent, _tick0, _isAbsolute);
			this.car = car;
			this.side = side;
			this.other = other;
			this.otherside = otherside;
		}

		public CarHitsCar(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, boolean _isAbsolute, Agent car, int side, Agent other, int otherside) {
			super(_agent, _tick0, _tick0Units, _isAbsolute);
			this.car = car;
			this.side = side;
			this.other = other;
			this.otherside = otherside;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((RailYard_xjal)getAgent()).on_CarHitsCar_xjal(car, side, other, otherside);
		}
	}

	public CarHitsCar create_CarHitsCar(double dtick0, Agent car, int side, Agent other, int otherside) {
		return new CarHitsCar(this, dtick0, car, side, other, otherside);
	}

	public CarHitsCar create_CarHitsCar(double dtick0, TimeUnits dtick0Units, Agent car, int side, Agent other, int otherside) {
		return new CarHitsCar(this, dtick0, dtick0Units, car, side, other, otherside);
	}

	@MireMexInternalAPI
	public CarHitsCar create_CarHitsCar_absoluteTime_xjal(double atick0, Agent car, int side, Agent other, int otherside) {
		return new CarHitsCar(this, atick0, true, car, side, other, otherside);
	}

	@MireMexInternalCodegenAPI
	public void on_CarHitsCar_xjal(Agent car, int side, Agent other, int otherside) {
		try {
			RailGuard.monitor.check(this.getRegistry());
			// Both cars and their touching sides are passed on, so the extensions code decides
			// what the contact does.
			RailCarExtensions.onCarsHit(car, side, other, otherside);
		} catch (RailGuard.GuardException _thisException) {
			throw RailGuard.wrap(_thisException);
		}
	}

	public static class CarAtCallback<RC extends Agent> extends DynamicEvent {
		public Agent car;

		public CarAtCallback(RailYard_xjal _agent, double _tick0, Agent car) {
			this(_agent, _tick0, false, car);
		}

		public CarAtCallback(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, Agent car) {
			this(_agent, _tick0, _tick0Units, false, car);
		}

		public CarAtCallback(RailYard_xjal _agent, double _tick0, boolean _isAbsolute, Agent car) {
			super(_agent, _tick0, _isAbsolute);
			this.car = car;
		}

		public CarAtCallback(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, boolean _isAbsolute, Agent car) {
			super(_agent, _tick0, _tick0Units, _isAbsolute);
			this.car = car;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((RailYard_xjal)getAgent()).on_CarAtCallback_xjal(car);
		}
	}

	public CarAtCallback create_CarAtCallback(double dtick0, Agent car) {
		return new CarAtCallback(this, dtick0, car);
	}

	public CarAtCallback create_CarAtCallback(double dtick0, TimeUnits dtick0Units, Agent car) {
		return new CarAtCallback(this, dtick0, dtick0Units, car);
	}

	@MireMexInternalAPI
	public CarAtCallback create_CarAtCallback_absoluteTime_xjal(double atick0, Agent car) {
		return new CarAtCallback(this, atick0, true, car);
	}

	@MireMexInternalCodegenAPI
	public void on_CarAtCallback_xjal(Agent car) {
		try {
			RailGuard.monitor.check(this.getRegistry());
			// The stored callback lookup and its invocation happen in the car extensions; the yard
			// only adds the guard check.
			RailCarExtensions.onCallback(car);
		} catch (RailGuard.GuardException _thisException) {
			throw RailGuard.wrap(_thisException);
		}
	}

	public static class CallbackAtPositionOnTrack<RC extends Agent> extends DynamicEvent {
		public Agent train;
		public PositionOnTrack pot;
		public boolean isEnter;

		public CallbackAtPositionOnTrack(RailYard_xjal _agent, double _tick0, Agent train, PositionOnTrack pot, boolean isEnter) {
			this(_agent, _tick0, false, train, pot, isEnter);
		}

		public CallbackAtPositionOnTrack(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, Agent train, PositionOnTrack pot, boolean isEnter) {
			this(_agent, _tick0, _tick0Units, false, train, pot, isEnter);
		}

		public CallbackAtPositionOnTrack(RailYard_xjal _agent, double _tick0, boolean _isAbsolute, Agent train, PositionOnTrack pot, boolean isEnter) {
			super(_agent, _tick0, _isAbsolute);
			this.train = train;
			this.pot = pot;
			this.isEnter = isEnter;
		}

		public CallbackAtPositionOnTrack(RailYard_xjal _agent, double _tick0, TimeUnits _tick0Units, boolean _isAbsolute, Agent train, PositionOnTrack pot, boolean isEnter) {
			super(_agent, _tick0, _tick0Units, _isAbsolute);
			this.train = train;
			this.pot = pot;
			this.isEnter = isEnter;
		}

		@Override
		@MireMexInternalCodegenAPI
		public void execute() {
			super.execute();
			((RailYard_xjal)getAgent()).on_CallbackAtPositionOnTrack_xjal(train, pot, isEnter);
		}
	}

	public CallbackAtPositionOnTrack create_CallbackAtPositionOnTrack(double dtick0, Agent train, PositionOnTrack pot, boolean isEnter) {
		return new CallbackAtPositionOnTrack(this, dtick0, train, pot, isEnter);
	}

	public CallbackAtPositionOnTrack create_CallbackAtPositionOnTrack(double dtick0, TimeUnits dtick0Units, Agent train, PositionOnTrack pot, boolean isEnter) {
		return new CallbackAtPositionOnTrack(this, dtick0, dtick0Units, train, pot, isEnter);
	}

	@MireMexInternalAPI
	public CallbackAtPositionOnTrack create_CallbackAtPositionOnTrack_absoluteTime_xjal(double atick0, Agent train, PositionOnTrack pot, boolean isEnter) {
		return new CallbackAtPositionOnTrack(this, atick0, true, train, pot, isEnter);
	}

	@MireMexInternalCodegenAPI
	public void on_CallbackAtPositionOnTrack_xjal(Agent train, PositionOnTrack pot, boolean isEnter) {
		try {
			RailGuard.monitor.check(this.getRegistry());
			TrainExtension trainExt = train.ext(TrainExtension.class);
			// The history is kept only while at least one recorded position lies within 1e-5 m of
			// either yard offset of the train. For example, a recorded offset of 50.0 next to a
			// train end at 50.000001 m keeps it; otherwise the history is cleared first.
			if (!trainExt.skippedPositions.stream().anyMatch(pos -> 
				Math.abs(pos.getFirst().getOffset(METER) - trainExt.getYardOffset(true)) < 1.e-5
			 || Math.abs(pos.getFirst().getOffset(METER) - trainExt.getYardOffset(false)) < 1.e-5)) {
				trainExt.skippedPositions.clear();
			}
			// Each entry holds the position, whether it was an enter or an exit, and the engine
			// time at which it ran.
			trainExt.skippedPositions.add(new Triplet<PositionOnTrack<?>, Boolean, Double>(pot,isEnter,train.getEngine().time()));
			if (isEnter) {
				// The position's own enter or exit callback runs only after the entry is recorded,
				// so the callback already sees it in the history.
				pot.onTrainEnter(train);
			} else {
				pot.onTrainExit(train);
			}
		} catch (RailGuard.GuardException _thisException) {
			throw RailGuard.wrap(_thisException);
		}
	}

	/**
	 * A car end's place: a track, an offset along it in meters, and a direction flag.
	 * advanceAcrossSwitches returns new instances and never alters the one it is given.
	 */
	static class TrackPosition implements Serializable {
		RailTrackImpl track;
		double offset;
		boolean forward;

		TrackPosition(RailTrackImpl track, double offset, boolean forward) {
			this.track = track;
			this.offset = offset;
			this.forward = forward;
		}

		private static final long serialVersionUID = 1L;
	}

	public void addCar(RC car, RailTrackImpl track, double offset, boolean forward) {
		// The given position is the car's first end. The second end is one car length further
		// along, and it may be on the next track past a switch.
		RailCarExtension extCar = RailCarExtensions.of(car);
		TrackPosition leftTrack = new TrackPosition(track, offset, forward);
		TrackPosition rightTrack = advanceAcrossSwitches(leftTrack, extCar.getCarLength());
		placeCar(car, leftTrack.track, leftTrack.offset, leftTrack.forward, rightTrack.track, rightTrack.offset, rightTrack.forward);
	}

	@Override
	public String toString() {
		// Three counts on separate lines after the full name, e.g. "Tracks:\t4" for four tracks.
		String info = this.getFullName() + ": RailYard" + "\n";
		info += "Tracks:\t" + tracks.size() + "\n";
		info += "Switches:\t" + switches.size() + "\n";
		info += "Cars:\t" + cars.size();
		return info;
	}

	public List<RC> addTrain(int nCars, RailTrackImpl track, double offset, boolean forward) {
		TrackPosition position = new TrackPosition(track, offset, forward);
		// A zero or negative count is reported through error before any car is created.
		if(nCars <= 0)
			error("Cannot create a train with " + nCars + " cars");

		List<RC> train = new ArrayList<>(nCars);
		for(int i = 0; i < nCars; ++i) {
			RC car = (RC)newCar(i);
			// Each car is set up as a new entity owned by this yard before it gets a track
			// position.
			Source.initializeNewEntity(car, null, this);
			train.add(car);
			RailCarExtension extCar = RailCarExtensions.of(car);
			TrackPosition rightTrack = advanceAcrossSwitches(position, extCar.getCarLength());
			// A car's first end sits where the previous car's second end was, so the cars follow
			// each other without gaps. For example, three 15 m cars starting at offset 100 with
			// forward false take 100 to 115, 115 to 130 and 130 to 145.
			placeCar(car, position.track, position.offset, position.forward, rightTrack.track, rightTrack.offset, rightTrack.forward);

			// Every car except the first is coupled on its true side, which joins it to the car
			// placed just before it.
			if(i != 0)
				extCar.coupleAt(true);

			position = rightTrack;
		}
		return train;
	}

	void placeCar(RC car, RailTrackImpl leftTrack, double leftOffset, boolean leftForward, RailTrackImpl rightTrack, double rightOffset, boolean rightForward) {
		// The network is needed here because the car's space is taken from it below.
		if(railYard == null)
			error("The car cannot be added to a not initialized rail yard");
		RailCarExtension extCar = RailCarExtensions.of(car);
		// The car's two ends are set before it joins the car list. onEnterYard is the last step,
		// so the hook sees a fully placed car.
		extCar.enterYard(this, leftTrack, leftOffset, leftForward, rightTrack, rightOffset, rightForward);
		cars.add(car);
		extCar.setSpace(railYard.getSpace());
		onEnterYard(car, leftTrack.getTrack());
	}

	// Returns the position at the given distance from leftTrack, crossing at most one switch
	static TrackPosition advanceAcrossSwitches(TrackPosition leftTrack, double distance) {
		// forward true moves toward smaller offsets, false toward larger ones.
		int sign = leftTrack.forward ? -1 : 1;
		double offset = leftTrack.offset + (double) sign * distance;
		// Within the track's bounds, including exactly 0 or exactly the length, the result stays
		// on the same track.
		if(offset < 0.0D || offset > leftTrack.track.getLength()) {
			// The switch at the end being passed: the false side when moving forward, the true
			// side otherwise. No switch means an open track end, which is reported as the car not
			// fitting in the yard.
			RailSwitchImpl rightSwitchImpl = leftTrack.track.getSwitchImpl(!leftTrack.forward);
			if(rightSwitchImpl == null) leftTrack.track.getSettings().error("The car being created must be fully in the rail yard");
			if(rightSwitchImpl.isSeized()) leftTrack.track.getSettings().error("The car being created cannot be put over the occupied switch \'%s\'", new Object[] { rightSwitchImpl.getName() });;
			// The switch is set to a state that leads on from the current track before it is asked
			// for the next track, so that track follows the chosen state.
			rightSwitchImpl.selectNextFeasibleState(leftTrack.track);
			RailTrackImpl rightTrack = rightSwitchImpl.getNextTrack(leftTrack.track);
			boolean forward = rightTrack.getSwitchImpl(true) == rightSwitchImpl;
			// How far the car goes past the edge. Moving forward from offset 10 with distance 15
			// leaves 5. Moving the other way on an 80 m track from offset 70 with distance 15
			// leaves 5.
			double rightOffset = leftTrack.forward ? distance - leftTrack.offset : distance - (leftTrack.track.getLength() - leftTrack.offset);
			if(rightOffset > rightTrack.getLength()) leftTrack.track.getSettings().error("Rail Car cannot occupy more than 2 tracks during initialization");;
			// If the crossed switch sits on the new track's true side, the 5 m is measured back
			// from its length, giving 75 on an 80 m track; otherwise the offset is 5.
			rightOffset = forward ? rightTrack.getLength() - rightOffset : rightOffset;
			leftTrack = new TrackPosition(rightTrack, rightOffset, forward);
		} else {
			leftTrack = new TrackPosition(leftTrack.track, offset, leftTrack.forward);
		}

		return leftTrack;
	}

	/**
	 * A route stored as its tracks and the switches between them. The arrays are kept as given and
	 * the getters return them as they are.
	 */
	static class RoutePath implements Serializable {
		private static final long serialVersionUID = 1L;
		private RailTrackImpl[] tracks;
		private RailSwitchImpl switches[];

		RoutePath(RailTrackImpl[] tracks, RailSwitchImpl[] switches) {
			this.tracks = tracks;
			this.switches = switches;
		}

		public RailTrackImpl[] getTracks() {
			return this.tracks;
		}

		public RailSwitchImpl[] getSwitches() {
			return this.switches;
		}
	}

	/**
	 * A route search key made of source track, target track, direction, target offset and tracks
	 * to avoid. Equal keys hash alike, so it can serve as a map key.
	 */
	static class SearchState implements Serializable {
		private static final long serialVersionUID = 1L;

		private RailTrackImpl fromTrack;
		private RailTrackImpl toTrack;
		private boolean forward;
		private Set<RailTrackImpl> avoidTracks;
		private double offset;

		SearchState(RailTrackImpl fromTrack, RailTrackImpl toTrack, boolean forward, double offset, Set<RailTrackImpl> avoidTracks) {
			this.fromTrack = fromTrack;
			this.forward = forward;
			this.toTrack = toTrack;
			this.offset = offset;
			// Copies the avoid set, so later changes to the caller's set do not change this key. A
			// null argument gives an empty set.
			this.avoidTracks = new HashSet<>();
			if(avoidTracks != null) this.avoidTracks.addAll(avoidTracks);
		}

		public RailTrackImpl getFromTrack() {
			return this.fromTrack;
		}

		public RailTrackImpl getToTrack() {
			return this.toTrack;
		}

		public boolean isForward() {
			return this.forward;
		}

		public Set<RailTrackImpl> getAvoidTracks() {
			return this.avoidTracks;
		}

		public double getOffset2() {
			return this.offset;
		}

		@Override
		public int hashCode() {
			int prime = 31;
			int result = 1;
			result = 31 * result + (this.fromTrack == null?0:this.fromTrack.hashCode());
			result = 31 * result + (this.toTrack == null?0:this.toTrack.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = 31 * result + (this.forward?1231:1237);
			long temp = Double.doubleToLongBits(this.offset);
			// Folds the 64 bits of the offset into 32, as Double.hashCode does.
			result = 31 * result + (int)(temp ^ temp >>> 32);
			result = 31 * result + (this.avoidTracks == null?0:this.avoidTracks.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) return true;
			if(obj == null || this.getClass() != obj.getClass()) return false;
			SearchState other = (RailYard_xjal.SearchState)obj;
			if(this.avoidTracks == null) {
				if(other.avoidTracks != null) return false;
			} else if(!this.avoidTracks.equals(other.avoidTracks)) {
				return false;
			}

			if(this.forward != other.forward) return false;
			else if(this.fromTrack == null) {
				if(other.fromTrack != null) return false;
			} else if(!this.fromTrack.equals(other.fromTrack)) {
				return false;
			}

			// Comparing bit patterns makes NaN equal to itself and 0.0 differ from -0.0, which
			// matches hashCode.
			if(Double.doubleToLongBits(this.offset) != Double.doubleToLongBits(other.offset)) return false;
			else if(this.toTrack == null) {
				if(other.toTrack != null) return false;
			} else if(!this.toTrack.equals(other.toTrack)) {
				return false;
			}

			return true;
		}
	}

	public RailSettings get_RailSettings() {
		Agent owner = this.getOwner();
		// Null when the owner is not a RailSettings.
		return owner instanceof RailSettings ?(RailSettings)owner:null;
	}

	public RailwayTrack[] getShortestPath(RailwayTrack sourceTrack, RailwayTrack targetTrack, boolean forwardDirection, double targetTrackOffset, RailwayTrack[] avoidTracks) {
		if(sourceTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "sourceTrack" }));

		if(targetTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "targetTrack" }));

		// The target offset must lie from 0 to the target track's length in meters, both ends
		// included.
		if(targetTrackOffset < 0.0D) error(String.format("Argument \'%s\' must be >= 0", new Object[] { "targetOffset" }));

		if(targetTrackOffset > targetTrack.length(METER)) error(String.format("Argument \'%s\' must be less than target track length (%s)", new Object[] { "targetOffset", Integer.valueOf((int)targetTrack.length(METER)) }));;
		this.getSettings().getTrackImpl(sourceTrack);
		this.getSettings().getTrackImpl(targetTrack);
		Set avoid = RailContext.toTrackImplSet(this.getSettings(), avoidTracks);
		// Source and target are checked against the avoid set after it has been mapped to track
		// implementations.
		if(avoid.contains(this.getSettings().getTrackImpl(sourceTrack))) error("The \'sourceTrack\' cannot be in the list of \'avoidTracks\'");

		if(avoid.contains(this.getSettings().getTrackImpl(targetTrack))) error("The \'targetTrack\' cannot be in the list of \'avoidTracks\'");

		// The source starts at the track's far end when moving forward, its length in meters, or
		// at 0 when moving backward. The target has no direction.
		RouteEndpoint source = new RouteEndpoint(this.getSettings().getTrackImpl(sourceTrack), forwardDirection?sourceTrack.length(METER):0.0D, LengthUnits.METER, forwardDirection?PathMovementDirection.FORWARD:PathMovementDirection.BACKWARD);
		RouteEndpoint target = new RouteEndpoint(this.getSettings().getTrackImpl(targetTrack), targetTrackOffset, LengthUnits.METER, (PathMovementDirection)null);
		// false selects plain routing, which ignores blocked tracks and has no agent.
		return this.buildPath(source, target, avoid, false, (Agent)null);
	}

	public RailTrackImpl[] getShortestPath(RailTrackImpl sourceTrack, RailTrackImpl targetTrack, boolean forwardDirection, double targetOffset, RailTrackImpl[] avoidTracks) {
		if(sourceTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "sourceTrack" }));
		if(targetTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "targetTrack" }));
		if(targetOffset < 0.0D) error(String.format("Argument \'%s\' must be >= 0", new Object[] { "targetOffset" }));
		if(targetOffset > targetTrack.getTrack().length(METER)) error(String.format("Argument \'%s\' must be less than target track length (%s)", new Object[] { "targetOffset", Integer.valueOf((int)targetTrack.getTrack().length(METER)) }));;
		// Unlike the RailwayTrack overload, the avoid set is built straight from the array, and
		// source and target are checked against it only when the array is non-null.
		Set avoid = new HashSet();
		if(avoidTracks != null) {
			Collections.addAll(avoid, avoidTracks);
			if(avoid.contains(sourceTrack)) error("The \'sourceTrack\' cannot be in the list of \'avoidTracks\'");;
			if(avoid.contains(targetTrack)) error("The \'targetTrack\' cannot be in the list of \'avoidTracks\'");;
		}

		RouteEndpoint source = new RouteEndpoint(sourceTrack, forwardDirection?sourceTrack.getLength():0.0D, LengthUnits.METER, forwardDirection?PathMovementDirection.FORWARD:PathMovementDirection.BACKWARD);
		RouteEndpoint target = new RouteEndpoint(targetTrack, targetOffset, LengthUnits.METER, (PathMovementDirection)null);
		RouteInfo path = this.getSettings().router.findRoute(source, target, avoid);
		// Returns the router's track array, or null when no route exists.
		return path == null?null:path.getTracks();
	}

	public RailwayTrack[] getShortestUnblockedPath(RailwayTrack sourceTrack, RailwayTrack targetTrack, boolean forwardDirection, double targetTrackOffset, RailwayTrack[] avoidTracks) {
		if(sourceTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "sourceTrack" }));

		if(targetTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "targetTrack" }));

		if(targetTrackOffset < 0.0D) error(String.format("Argument \'%s\' must be >= 0", new Object[] { "targetOffset" }));

		if(targetTrackOffset > targetTrack.length(METER)) error(String.format("Argument \'%s\' must be less than target track length (%s)", new Object[] { "targetOffset", Integer.valueOf((int)targetTrack.length(METER)) }));;
		this.getSettings().getTrackImpl(sourceTrack);
		this.getSettings().getTrackImpl(targetTrack);
		Set avoid = RailContext.toTrackImplSet(this.getSettings(), avoidTracks);
		if(avoid.contains(this.getSettings().getTrackImpl(sourceTrack))) error("The \'sourceTrack\' cannot be in the list of \'avoidTracks\'");

		if(avoid.contains(this.getSettings().getTrackImpl(targetTrack))) error("The \'targetTrack\' cannot be in the list of \'avoidTracks\'");

		RouteEndpoint source = new RouteEndpoint(this.getSettings().getTrackImpl(sourceTrack), forwardDirection?sourceTrack.length(METER):0.0D, LengthUnits.METER, forwardDirection?PathMovementDirection.FORWARD:PathMovementDirection.BACKWARD);
		RouteEndpoint target = new RouteEndpoint(this.getSettings().getTrackImpl(targetTrack), targetTrackOffset, LengthUnits.METER, (PathMovementDirection)null);
		// true with a null agent asks the router for a route that takes track availability into
		// account, for no train in particular.
		return this.buildPath(source, target, avoid, true, (Agent)null);
	}

	public RailwayTrack[] getShortestAvailablePath(Agent train, RailwayTrack sourceTrack, RailwayTrack targetTrack, boolean forwardDirection, double targetTrackOffset, RailwayTrack[] avoidTracks) {
		if(sourceTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "sourceTrack" }));

		if(targetTrack == null) error(String.format("Argument \'%s\' is null", new Object[] { "targetTrack" }));

		if(targetTrackOffset < 0.0D) error(String.format("Argument \'%s\' must be >= 0", new Object[] { "targetOffset" }));

		if(targetTrackOffset > targetTrack.length(METER)) error(String.format("Argument \'%s\' must be less than target track length (%s)", new Object[] { "targetOffset", Integer.valueOf((int)targetTrack.length(METER)) }));;
		this.getSettings().getTrackImpl(sourceTrack);
		this.getSettings().getTrackImpl(targetTrack);
		Set avoid = RailContext.toTrackImplSet(this.getSettings(), avoidTracks);
		if(avoid.contains(this.getSettings().getTrackImpl(sourceTrack))) error("The \'sourceTrack\' cannot be in the list of \'avoidTracks\'");

		if(avoid.contains(this.getSettings().getTrackImpl(targetTrack))) error("The \'targetTrack\' cannot be in the list of \'avoidTracks\'");

		RouteEndpoint source = new RouteEndpoint(this.getSettings().getTrackImpl(sourceTrack), forwardDirection?sourceTrack.length(METER):0.0D, LengthUnits.METER, forwardDirection?PathMovementDirection.FORWARD:PathMovementDirection.BACKWARD);
		RouteEndpoint target = new RouteEndpoint(this.getSettings().getTrackImpl(targetTrack), targetTrackOffset, LengthUnits.METER, (PathMovementDirection)null);
		// Same as getShortestUnblockedPath, but the router gets the train, so availability is
		// judged for that train.
		return this.buildPath(source, target, avoid, true, train);
	}

	// unblocked selects the routing that checks track availability; agent is only allowed with it
	RailwayTrack[] buildPath(RouteEndpoint source, RouteEndpoint target, Set<RailTrackImpl> avoid, boolean unblocked, Agent agent) {
		// An agent passed with plain routing is reported as an error, so every agent-based search
		// goes through findRouteForAgent.
		if(!unblocked && agent != null) error("INTERNAL ERROR: incorrect buildPath arguments");
		RouteInfo path;
		if(!unblocked) {
			path = this.getSettings().router.findRoute(source, target, avoid);
		} else {
			path = this.getSettings().router.findRouteForAgent(source, target, avoid, agent);
		}
		if(path == null) return null;
		// Each track implementation on the route is mapped back to its network track, in route
		// order.
		RailTrackImpl[] routeTracks = path.getTracks();
		RailwayTrack[] result = new RailwayTrack[routeTracks.length];

		for(int i = 0; i < routeTracks.length; ++i) {
			result[i] = routeTracks[i].getTrack();
		}

		return result;
	}

	public RailwaySwitch[] getRouteSwitches(RailwayTrack[] route) {
		if(route == null) error(String.format("Argument \'%s\' is null", new Object[] { "route" }));
		// Fewer than two tracks have no switch between them, so the result is null and not an
		// empty array.
		if(route.length < 2) return null;
		RailTrackImpl[] routeTracks = new RailTrackImpl[route.length];

		for(int i = 0; i < route.length; ++i) {
			// Maps each network track to its implementation through the settings, then reuses the
			// implementation overload.
			routeTracks[i] = this.getSettings().getTrackImpl(route[i]);
		}

		RailSwitchImpl[] routeSwitches = this.getRouteSwitches(routeTracks);
		RailwaySwitch[] railwaySwitches = new RailwaySwitch[routeSwitches.length];

		for(int i = 0; i < routeSwitches.length; ++i) {
			railwaySwitches[i] = routeSwitches[i].getRailwaySwitch();
		}

		return railwaySwitches;
	}

	public RailSwitchImpl[] getRouteSwitches(RailTrackImpl[] route) {
		if(route == null) error(String.format("Argument \'%s\' is null", new Object[] { "route" }));
		if(route.length < 2) return null;
		// There is one switch for each pair of neighbouring tracks. For [A, B, C] the result is
		// [switch between A and B, switch between B and C].
		RailSwitchImpl[] res = new RailSwitchImpl[route.length - 1];

		for(int i = 0; i < route.length - 1; ++i) {
			RailTrackImpl track1 = route[i];
			RailTrackImpl track2 = route[i + 1];
			RailSwitchImpl sw = RailContext.getSwitchBetween(track1, track2);
			// Two neighbouring tracks with no shared switch are reported as an open-ended break in
			// the route.
			if(sw == null) error("The track " + track1.getName() + " is open-ended and not connected to the next track in the route: " + track2.getName());;
			res[i] = sw;
		}

		return res;
	}

	ShapeTopLevelPresentationGroup getNetworkPresentation() {
		// The presentation of the network's owner, not this yard's own presentation.
		return getNetworkOwner().getPresentationShape();
	}

	Presentable getNetworkOwner() {
		// The network's owner is cast to Presentable, so it must be one.
		return (Presentable) railYard.getOwner();
	}

	@Override
	void initializeBlock() {
		// The lists are rebuilt from the network once the base block has been initialized.
		super.initializeBlock();
		reconfigure();
	}

	void removeCar(Agent car) {
		cars.remove(car);
	}

	// rebuilds the track and switch lists from the railway network
	void reconfigure() {
		// The car list must be empty: a car already placed would still refer to the old track and
		// switch objects.
		if(!cars.isEmpty())
			error("Cannot reconfure the rail yard while it contains cars");
		// Both lists are cleared before refilling, so calling this again does not duplicate
		// entries.
		tracks.clear();
		switches.clear();
		for(RailwayTrack track : railYard.getTracks()) {
			RailTrackImpl trackImpl = getSettings().getTrackImpl(track);
			tracks.add(trackImpl);
		}
		for(RailwaySwitch railwaySwitch : railYard.getSwitches()) {
			RailSwitchImpl switchImpl = getSettings().getSwitchImpl(railwaySwitch);
			switches.add(switchImpl);
		}
	}

	static class IntersectionPoint implements Serializable {
		double intersectionX;
		double intersectionY;
		private static final long serialVersionUID = 1L;
	}

	// intersection of segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), stored into point; null if none
	static IntersectionPoint intersectSegments(IntersectionPoint point, double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		IntersectionPoint result = intersectLines(point, x1, y1, x2, y2, x3, y3, x4, y4);
		return result != null && isWithinSegment(result, x1, y1, x2, y2) && isWithinSegment(result, x3, y3, x4, y4) ? result : null;
	}

	private static final IntersectionPoint intersectLines(IntersectionPoint point, double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// Works with slopes and intercepts. For (0,0)-(2,2) and (0,2)-(2,0) the slopes are 1 and
		// -1 and the intercepts 0 and 2, so x = (2 - 0) / (1 + 1) = 1.
		double slope1 = (y2 - y1) / (x2 - x1);
		double slope2 = (y4 - y3) / (x4 - x3);
		// vertical lines get a large finite slope
		if(slope1 == Double.POSITIVE_INFINITY) slope1 = 1E25;
		if(slope1 == Double.NEGATIVE_INFINITY) slope1 = -1E25;
		if(slope2 == Double.POSITIVE_INFINITY) slope2 = 1E25;
		if(slope2 == Double.NEGATIVE_INFINITY) slope2 = -1E25;
		double intercept1 = y1 - slope1 * x1;
		double intercept2 = y3 - slope2 * x3;
		// Equal slopes mean parallel or identical lines; both give null.
		if(slope1 == slope2) return null;
		point.intersectionX = (intercept2 - intercept1) / (slope1 - slope2);
		point.intersectionY = 0.0D;
		// y comes from the line with the wider x span. In the example the spans are equal, so the
		// second line gives y = -1 * 1 + 2 = 1.
		if(Math.abs(x2 - x1) > Math.abs(x4 - x3)) {
			point.intersectionY = slope1 * point.intersectionX + intercept1;
		} else {
			point.intersectionY = slope2 * point.intersectionX + intercept2;
		}
		return point;
	}

	private static final boolean isWithinSegment(IntersectionPoint point, double x1, double y1, double x2, double y2) {
		// Tests only the segment's main axis: x when it is wider than tall, otherwise y. Both
		// bounds are inclusive.
		if(Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
			if(x2 >= x1 && x2 >= point.intersectionX && point.intersectionX >= x1 || x2 < x1 && x1 >= point.intersectionX && point.intersectionX >= x2) {
				return true;
			}
			return false;
		}
		if(y2 >= y1 && y2 >= point.intersectionY && point.intersectionY >= y1 || y2 < y1 && y1 >= point.intersectionY && point.intersectionY >= y2) {
			return true;
		}
		return false;
	}


	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal;
	@MireMexInternalCodegenAPI
	protected static final Font _ParametersLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _FunctionsLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _VariablesLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _EventsLabel_Font;
	@MireMexInternalCodegenAPI
	protected static final int _ParametersLabel;
	@MireMexInternalCodegenAPI
	protected static final int _FunctionsLabel;
	@MireMexInternalCodegenAPI
	protected static final int _VariablesLabel;
	@MireMexInternalCodegenAPI
	protected static final int _EventsLabel;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors2;
	protected ShapeText ParametersLabel;
	protected ShapeText FunctionsLabel;
	protected ShapeText VariablesLabel;
	protected ShapeText EventsLabel;

	@MireMexInternalCodegenAPI
	private void initStructure() {
	}

	@MireMexInternalCodegenAPI
	private void initOwnerState() {
	}

	private void resetState() {
		// level1 is appended after the inherited levels, so getLevels returns the parent's levels
		// followed by this one.
		this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
		this.levels2 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
		// The labels are created here and added to level1 later, in onCreated during doCreate.
		this.createLevels();
	}

	public RailYard_xjal() {
	}

	public RailYard_xjal(final RailwayNetwork _railYard) {
		// Stores the network directly, so set_railYard's change hooks do not run.
		this.markParametersAreSet();
		this.railYard = _railYard;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Sets up variables, runs onCreated to add the labels to level1, and only then initializes
		// level1 and the presentation that shows it.
		this.setupVariables();
		Map usd = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
			return new LinkedHashMap();
		});
		this.initStructure();
		this.onCreated();
		this.level1.initialize();
		this.presentation.initialize_xjal(false, false, new Object[]{this.level1});
		this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.rail.RailYard_xjal.icon", "modelElementDescriptors"), false, true);
		this.icon.setIconOffsets(0.0D, 0.0D);
		// Initial conditions are applied after presentation and icon setup, and the owner state is
		// set up last.
		this.setupInitialConditions_xjal(RailYard_xjal.class);
		this.initOwnerState();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		this.setupVariables();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension __withTypedExtensions) {
		// The speed of 1/60 m/s is set only if the new extension has both spatial metrics and a
		// space type while the current one lacks a space type.
		if(__withTypedExtensions instanceof ExtAgentWithSpatialMetrics && __withTypedExtensions instanceof ExtWithSpaceType && !(this.tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics)__withTypedExtensions).setSpeed(1.0D / 60.0D, MPS);
		}

	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors2;
	}

	private double initCollections() {
		return this.time();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _agent) {
		return super.isEmbeddedAgentPresentationVisible(_agent);
	}

	@MireMexInternalCodegenAPI
	private void onCreated() {
		// The four labels were created hidden in createLevels, so adding them does not make them
		// visible.
		this.level1.addAll(new LevelElement[]{this.ParametersLabel, this.FunctionsLabel, this.VariablesLabel, this.EventsLabel});
	}

	@MireMexInternalCodegenAPI
	private void createLevels() {
		// Four hidden headings in one row at y = 60, from left to right at x = 70, 370, 670 and
		// 930.
		this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
		this.ParametersLabel.setVisible(false);
		this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
		this.FunctionsLabel.setVisible(false);
		this.VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
		this.VariablesLabel.setVisible(false);
		this.EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 930.0D, 60.0D, 0.0D, 0.0D, ColorConstants.gray, "Events", _EventsLabel_Font, ALIGNMENT_LEFT);
		this.EventsLabel.setVisible(false);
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

	protected Level level1;
	private Level[] levels2;
	@Override
	public Level[] getLevels() {
		return this.levels2;
	}

	@Override
	public List<? extends RailYard_xjal> agentsInRange(double rangeRadius) {
		return (List<? extends RailYard_xjal>)super.agentsInRange(rangeRadius);
	}

	@Override
	public AgentList<? extends RailYard_xjal> getPopulation() {
		return (AgentList<? extends RailYard_xjal>)super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// The yard's four internal event kinds are never logged to the database; other originators
		// follow the parent's rule.
		if(originator instanceof CarLeavesTrack) return false;
		if(originator instanceof CarHitsCar) return false;
		if(originator instanceof CarAtCallback) return false;
		if(originator instanceof CallbackAtPositionOnTrack) return false;
		return super.isLoggingToDB(originator);
	}

	static {
		elementDescriptors2 = createElementDescriptors(RailYard_xjal.class);
		_STATECHART_COUNT_xjal = 0;
		// Style 1 is Font.BOLD, so all four labels share one 16 point bold SansSerif font.
		_ParametersLabel_Font = new Font("SansSerif", 1, 16);
		_FunctionsLabel_Font = _ParametersLabel_Font;
		_VariablesLabel_Font = _ParametersLabel_Font;
		_EventsLabel_Font = _ParametersLabel_Font;
		// The four labels take shape ids 2 to 5, so the next free id is 6.
		_ParametersLabel = 2;
		_FunctionsLabel = 3;
		_VariablesLabel = 4;
		_EventsLabel = 5;
		_SHAPE_NEXT_ID_xjal = _EventsLabel + 1;
		parameterNamesCache = null;
	}
}
