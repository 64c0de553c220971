/*
 * Wraps a markup RailwaySwitch and converts between its RailwayTrack objects and the library's
 * RailTrackImpl objects, using the RailSettings of the owning rail yard. It records which car is
 * currently over the switch. A car calls seize on entering and release on leaving, and a second
 * car or a wrong releaser reports an error and paints the switch red. After a toggle, onToggle
 * resumes waiting trains whose tail is at this switch and whose next track is now available to
 * them.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.rail.SwitchDataSource;
import com.miremex.engine.presentation.ColorConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class RailSwitchImpl implements SwitchDataSource, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * for testing if a car is in proximity with the switch
	 */
	private static final double TOLERANCE = 0.001;

	private RailYard_xjal railYard;
	private RailwaySwitch railwaySwitch;
	private Agent seizedBy; // the car that is currently over the switch

	RailSwitchImpl(RailwaySwitch rs) {
		railwaySwitch = rs;
	}

	/**
	 * Meant to be called once per switch; a second call reports an internal error through the
	 * switch's space.
	 */
	void setRailYard(RailYard_xjal ry) {
		if(railYard != null) {
			railwaySwitch.getSpace().error("Internal error: method init (RailYard_xjal) called on already initialized switch");
		}
		railYard = ry;
	}

	/**
	 * Resolves the yard lazily when setRailYard was never called. It gets RailSettings from the
	 * RailContext of the switch's space, finds the yard matching the markup switch's yard, and
	 * caches it in railYard.
	 */
	RailYard_xjal getRailYard() {
		if(railYard == null) {
			RailSettings settings = RailContext.get(getRailwaySwitch().getSpace()).getSettings();

			if(settings == null) {
				getRailwaySwitch().getSpace().error("Operation is unsupported. The model has no blocks.");
			}

			railYard = settings.findRailYard(getRailwaySwitch().getRailYard());
		}
		return railYard;
	}

	/**
	 * Every conversion from RailwayTrack to RailTrackImpl below goes through these settings.
	 */
	RailSettings getSettings() {
		return getRailYard().getSettings();
	}

	RailwaySwitch getRailwaySwitch() {
		return railwaySwitch;
	}

	String getName() {
		return railwaySwitch.getName();
	}
	
	RailTrackImpl getTrack(int index) {
		RailwayTrack track = railwaySwitch.getTrack(index);
		return getSettings().getTrack(track);
	}

	List<RailTrackImpl> getTracks() {
		// Keeps the markup switch's track order, with each track replaced by its library
		// counterpart.
		return railwaySwitch.getTracks().stream().map(getSettings()::getTrack).collect(Collectors.toList());
	}
	
	RailTrackImpl getSelectedTrack() {
		return getSettings().getTrack(railwaySwitch.getSelectedTrack());
	}

	void setSelectedTrack(RailTrackImpl track) {
		railwaySwitch.setSelectedTrack(track.getTrack());
	}
	
	int getAlternativeTrackCount() {
		return railwaySwitch.getAlternativeTracks().size();
	}

	void toggle() {
		railwaySwitch.toggle();
	}

	boolean isSeized() {
		if(seizedBy != null) {
			return true;
		}
		return false;
	}

	RailTrackImpl getNextTrack(RailTrackImpl currentTrack) {
		RailwayTrack nextTrack = railwaySwitch.nextTrack(currentTrack.getTrack());
		return getSettings().getTrack(nextTrack);
	}
	
	boolean connectTracks(RailTrackImpl t1, RailTrackImpl t2) {
		RailwayTrack t1c = t1.getTrack();
		RailwayTrack t2c = t2.getTrack();
		// Asks the markup switch first, so connectTracks only receives a pair the switch can link.
		// A false result tells the caller the switch state was left unchanged.
		if(!railwaySwitch.stateExists(t1c, t2c)) {
			return false;
		}
		railwaySwitch.connectTracks(t1c, t2c);
		return true;
	}
	
	boolean stateExists(RailTrackImpl t1, RailTrackImpl t2) {
		RailwayTrack t1c = t1.getTrack();
		RailwayTrack t2c = t2.getTrack();
		return railwaySwitch.stateExists(t1c, t2c);
	}

	void selectNextFeasibleState(RailTrackImpl currentTrack) {
		RailwayTrack railwayTrack = currentTrack.getTrack();
		railwaySwitch.setNextFeasibleState(railwayTrack);
	}

	List<RailTrackImpl> getAvailableTracks(RailTrackImpl currentTrack) {
		RailwayTrack railwayTrack = currentTrack.getTrack();
		List<RailTrackImpl> list = new ArrayList<>();
		railwaySwitch.getAvailableTracks(railwayTrack).stream()
			.map(rt -> getSettings().getTrack(rt))
			.forEach(list::add);
		return list;
	}
	
	boolean isTrailingPoint(RailTrackImpl track) {
		RailwayTrack railwayTrack = track.getTrack();
		return railwaySwitch.isTrailingPoint(railwayTrack);
	}
	
	boolean startsTrack(RailTrackImpl track) {
		RailwayTrack railwayTrack = track.getTrack();
		return railwaySwitch.trackStarts(railwayTrack);
	}
	
	public void setRedColor() {
		railwaySwitch.setColor(ColorConstants.red);
	}
	
	/**
	 * A car finding another car already recorded means two trains overlap on the switch. The
	 * user-facing message naming both trains is reported before the internal one.
	 */
	void seize(Agent car) {
		if(seizedBy != null) {
			Agent train1 = car.ext(RailCarExtension.class).getTrain();
			Agent train2 = seizedBy.ext(RailCarExtension.class).getTrain();
			setRedColor();
			getSettings().error(MessageKeys.MessageKey.TRAIN_AND_TRAIN_ARE_TRYING_TO_OCCUPY_THE_SWITCH_SIMULTANEOUSLY.format(
					train1.getName(),
					train2.getName(),
					getName() 
			));
			getSettings().error("INTERNAL ERROR: The switch '" + getName() + "' cannot be seized: another car is over it");
		}
		seizedBy = car;
	}

	void release(Agent car) 
	{
		if (seizedBy == null)
		{
			RailCarExtensions.highlight(car, true);
			setRedColor();
			getSettings().error("INTERNAL ERROR: The switch '" + getName() + "' cannot be released when it is not seized");
		}
		
		// Also catches a release by a car other than the holder. Both checks highlight the
		// offending car and paint the switch red.
		if (seizedBy != car)
		{
			RailCarExtensions.highlight(car, true);
			setRedColor();
			getSettings().error("INTERNAL ERROR: The car releasing the siwtch " + getName() + " has not seized that switch");
		}
		seizedBy = null;
	}
	
	/**
	 * Returns true only when all of these hold: the train is suspended with no specified route and
	 * is not paused. Its tail car stands at this switch. The track the current switch state leads
	 * to is available for the train's car.
	 */
	boolean isEntryAllowed(TrainExtension t) {
		if(t.suspendedMovement == null) return false;
		if(t.suspendedMovement.routeType != RailConstants.RouteType.ROUTE_NOT_SPECIFIED) return false;
		
		// end of train is over the switch?
		RailCarExtension tailCar = RailCarExtensions.of(t.getYardTailCar());
		boolean forward = t.suspendedMovement.forward;
		boolean forwardOnTrack = tailCar.isForwardOnTrack(forward);
		// The tail is at this switch when the switch sits on the end it faces. Moving forward on
		// its track, the offset must equal the track length within TOLERANCE; moving backward, the
		// offset must be zero. Example: on a 50 m track, an offset of 49.9995 passes and 49.99
		// fails.
		if(tailCar.getRailTrackImpl(forward).getSwitchImpl(forwardOnTrack) != this) return false;
		if(forwardOnTrack && Math.abs(tailCar.getOffset(forward) - tailCar.getTrack(forward).length(AgentConstants.METER)) > TOLERANCE) return false;
		if(!forwardOnTrack && Math.abs(tailCar.getOffset(forward)) > TOLERANCE) return false;

		if(t.paused) {
			return false;
		}

		// the next track through the switch must be available for the train
		Agent suspendedCar = t.getAgent();
		RailwayTrack currentTrack = t.getTrack(t.suspendedMovement.forward);
		// A null next track means the current state leads nowhere from this track, so the train
		// may not enter.
		if(railwaySwitch.currentStateNextTrack(currentTrack) != null && railwaySwitch.currentStateNextTrack(currentTrack).isAvailableFor(suspendedCar)) {
			return true;
		}
		return false;
	}
	

	// Resumes the trains on the switch tracks that wait at this switch and may now enter it
	public void onToggle() {
		// Scans every train on every track attached to the switch, so a train can be resumed from
		// any side. resumeMovement runs in stream order for each train that passes isEntryAllowed.
		getTracks().stream()
			.map(RailTrackImpl::getTrains)
			.flatMap(Collection::stream)
			.map(TrainExtensions::of)
			.filter(this::isEntryAllowed)
			.forEach(TrainExtension::resumeMovement)
		;
	}
}
