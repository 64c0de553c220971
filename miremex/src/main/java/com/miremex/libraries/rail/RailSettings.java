package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings the rail blocks of a model share, one a model (see {@link SettingsRegistry}): the
 * route finder, the rail yard of each rail network (made when a block first needs it, with the
 * tracks and switches of the network joined to it), and the placing and taking out of cars. Times
 * of the library are in seconds; the settings convert them to model time.
 */
public class RailSettings<RC extends Agent> extends Agent {

	private static final long serialVersionUID = 1L;

	/** When true, the rail yard reports a switch reached only by the first car of a train. */
	public boolean callAtSwitchForFirstCarOnly;

	final RailNetworkPathFinder router = new RailNetworkPathFinder(this);

	private final Map<RailwayNetwork, RailYard_xjal<RC>> yards = new LinkedHashMap<>();
	private boolean destroyed;

	public RailSettings(Engine engine, Agent owner, AgentList<? extends RailSettings<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	public boolean _callAtSwitchForFirstCarOnly_DefaultValue_xjal() {
		return false;
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		callAtSwitchForFirstCarOnly = _callAtSwitchForFirstCarOnly_DefaultValue_xjal();
	}

	/** The settings become the model's settings unless it has some already. */
	@Override
	public void doCreate() {
		super.doCreate();
		SettingsRegistry registry = RailContext.getRegistry(this);
		if (registry.getSettings() == null)
			registry.setSettings(this);
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		SettingsRegistry registry = RailContext.getRegistry(this);
		if (registry.getSettings() == this)
			registry.setSettings(null);
		super.onDestroy();
	}

	/** Whether the settings are in use: made and not destroyed. */
	public boolean isEnabled() {
		return !destroyed;
	}

	RailTrackImpl getTrackImpl(RailwayTrack track) {
		return track == null ? null : (RailTrackImpl) track.getDataSource();
	}

	RailTrackImpl getTrack(RailwayTrack track) {
		return getTrackImpl(track);
	}

	RailSwitchImpl getSwitchImpl(RailwaySwitch railwaySwitch) {
		return railwaySwitch == null ? null : (RailSwitchImpl) railwaySwitch.getDataSource();
	}

	/** The rail yard of the network; made at the first request. */
	RailYard_xjal<RC> getRailYard(RailwayNetwork network) {
		RailYard_xjal<RC> yard = yards.get(network);
		if (yard == null) {
			yard = new RailYard_xjal<>(network);
			yards.put(network, yard);
			yard.createAndStart(this);
			for (RailwayTrack track : network.getTracks())
				getTrackImpl(track).initialize(yard);
			for (RailwaySwitch railwaySwitch : network.getSwitches())
				getSwitchImpl(railwaySwitch).setRailYard(yard);
			yard.initializeBlock();
		}
		return yard;
	}

	RailYard_xjal<RC> findRailYard(RailwayNetwork network) {
		return getRailYard(network);
	}

	RailYard_xjal<RC> getShaped(RailwayNetwork network) {
		return getRailYard(network);
	}

	/** Puts the car with its ends at the two positions into the yard of the first track. */
	void placeCar(Agent car, RailTrackImpl leftTrack, double leftOffset, boolean leftForward, RailTrackImpl rightTrack,
			double rightOffset, boolean rightForward) {
		leftTrack.resolveRailYard().placeCar((RC) car, leftTrack, leftOffset, leftForward, rightTrack, rightOffset, rightForward);
	}

	/** Puts the car at the offset of the track, reaching one car length from there. */
	void addCar(Agent car, RailwayTrack track, double offset, boolean forward) {
		getRailYard(track.getRailYard()).addCar((RC) car, getTrackImpl(track), offset, forward);
	}

	/** Takes the car (being disposed, or gone from its yard) off the list of cars of the yards. */
	void unregisterCar(Agent car) {
		for (RailYard_xjal<RC> yard : yards.values())
			yard.removeCar(car);
	}

	void onClickCar(Agent car, RailwayNetwork network) {
		getRailYard(network).onClickCar((RC) car);
	}

	double toModelTime(double seconds) {
		return toModelTime(seconds, TimeUnits.SECOND);
	}

	double toSeconds(double modelTime) {
		return toTimeUnits(modelTime, TimeUnits.SECOND);
	}
}
