package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * A container for the rail markup elements: {@link RailwayTrack tracks}, {@link RailwaySwitch switches} and
 * {@link PositionOnTrack positions on tracks}.
 */
public class RailwayNetwork extends AbstractDrawableMarkupAggregator implements AggregatableAnimationElement, LevelMarkup {
	private static final long serialVersionUID = -897041126840714279L;

	/**
	 * Mutable until checkOwner wraps them unmodifiable; each add refuses once the network is
	 * initialized.
	 */
	private List<RailwayTrack> tracks = new ArrayList<>();
	private List<RailwaySwitch> switches = new ArrayList<>();
	private List<PositionOnTrack> pointOnTracks = new ArrayList<>();
	private Level level;
	private double z;

	/**
	 * @param owner owner agent
	 * @param name name of the element
	 * @param drawMode draw mode
	 * @param z z coordinate
	 * @deprecated
	 */
	@Deprecated
	public RailwayNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z) {
		super(owner, name, drawMode);
		this.z = z;
	}

	/**
	 * @param owner owner agent
	 * @param name name of the element
	 * @param drawMode draw mode
	 * @param z z coordinate
	 * @param enabled true if the element is enabled
	 * @param visible visibility
	 * @deprecated
	 * @see RailwayNetwork#RailwayNetwork(Agent, String, ShapeDrawMode, double)
	 * @see RailwayNetwork#RailwayNetwork(Agent, String, ShapeDrawMode, double, boolean, boolean, AbstractRailwayMarkup...)
	 */
	@Deprecated
	public RailwayNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean enabled, boolean visible) {
		this(owner, name, drawMode, z);
		// Set after the chained constructor, overriding whatever it assigned.
		this.enabled = enabled;
		this.visible = visible;
	}

	/**
	 * @deprecated
	 */
	@MireMexInternalAPI
	@Deprecated
	public RailwayNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean enabled, boolean visible, AbstractRailwayMarkup... children) {
		this(owner, name, drawMode, z, enabled, visible);
		addAll(children);
	}

	public void addAll(AbstractRailwayMarkup... children) {
		for (AbstractRailwayMarkup child : children) {
			// Only tracks, switches and positions on tracks are accepted; any other element,
			// including null, throws IllegalArgumentException.
			if (child instanceof RailwayTrack)
				add((RailwayTrack) child);
			else if (child instanceof RailwaySwitch)
				add((RailwaySwitch) child);
			else if (child instanceof PositionOnTrack)
				add((PositionOnTrack) child);
			else
				throw new IllegalArgumentException("Unsupported element: " + child);
		}
	}

	/**
	 * @return the space of the containing rail yard
	 */
	public Agent getSpace() {
		// The owner is replaced by the level's owner when setLevel is called.
		return owner;
	}

	/**
	 * Set z-coordinate of this rail yard.
	 *
	 * @param z the z-coordinate
	 * @see #getZ()
	 */
	public void setZ(double z) {
		ensureNotInitialized();
		this.z = z;
	}

	/**
	 * Get z-coordinate of this rail yard. Note, that this method does not return z-coordinate of a level, in which this
	 * rail yard is given. Call {@link #getLevel()} to get a level of the rail yard and then call {@link Level#getZ()}
	 * to get level's z-coordinate.
	 *
	 * @return the z-coordinate
	 * @see #setZ(double)
	 */
	public double getZ() {
		return z;
	}

	public List<RailwayTrack> getTracks() {
		ensureInitialized();
		return tracks;
	}

	public List<RailwaySwitch> getSwitches() {
		ensureInitialized();
		return switches;
	}

	public List<PositionOnTrack> getPointOnTracks() {
		ensureInitialized();
		return pointOnTracks;
	}

	@Override
	void checkOwner() {
		// Elements are initialized before the lists are frozen. After this, the getters return
		// unmodifiable views and add is refused.
		super.checkOwner();
		// initialize all track elements
		elementsInternal().forEach(e -> e.initializeInternal());
		// lists become immutable
		tracks = Collections.unmodifiableList(tracks);
		switches = Collections.unmodifiableList(switches);
		pointOnTracks = Collections.unmodifiableList(pointOnTracks);
	}

	@MireMexInternalAPI
	@Override
	public Stream<? extends AbstractMarkup> elementsInternal() {
		return UtilitiesCollection.streamOfElements(new Collection[]{tracks, switches, pointOnTracks});
	}

	public void add(RailwayTrack track) {
		ensureNotInitialized();
		// The child is linked to this network before it is listed.
		track.setRailYard(this);
		tracks.add(track);
	}

	public void add(RailwaySwitch railwaySwitch) {
		ensureNotInitialized();
		railwaySwitch.setRailYard(this);
		switches.add(railwaySwitch);
	}

	public void add(PositionOnTrack pointOnTrack) {
		ensureNotInitialized();
		pointOnTrack.setRailYard(this);
		pointOnTracks.add(pointOnTrack);
	}

	/**
	 * Converts length in pixels to length in meters, using the containing agent.
	 * @param pixels length in PIXELS units to convert
	 * @return length in METERS
	 */
	public double pixelsToMeters(double pixels) {
		ensureInitialized();
		return getSpace().toLengthUnits(pixels, LengthUnits.METER);
	}

	/**
	 * Converts length in meters to length in pixels, using the containing agent.
	 * @param meters length in meters to convert
	 * @return length in pixels
	 */
	public double metersToPixels(double meters) {
		ensureInitialized();
		return getSpace().toPixels(meters, LengthUnits.METER);
	}

	@Override
	public Level getLevel() {
		return level;
	}

	protected AbstractMarkupAggregator<?> getParentAggregator() {
		return level;
	}

	@Override
	public ShapeDrawMode getDrawMode() {
		ShapeDrawMode drawMode = super.getDrawMode();
		// With a level, the effective mode is the network's own mode limited by the level's mode.
		return level != null ? level.getDrawMode().limitBy(drawMode) : drawMode;
	}

	@MireMexInternalAPI
	@Override
	public void setLevel(Level level) {
		// A level can be assigned once, must be non-null, and only before initialization.
		ensureNotInitialized();
		if (level == null)
			formatError(ErrorMessages.ARGUMENT_IS_NULL, "level");
		if (this.level != null)
			formatError("This space markup element is already contained in some level: %s", this.level.getName());
		this.level = level;
		// The owner follows the level, so getSpace and the length conversions use the level's
		// owner.
		this.owner = (Agent)level.getOwner();
	}

	@Override
	boolean isDisplayed() {
		// Displayed only if this network is displayed and, when in a level, that level is too.
		if (super.isDisplayed()) {
			if (level == null || level.isDisplayed())
				return true;
		}
		return false;
	}

	double getLevelZ() {
		// 0 when not placed in a level.
		return level == null ? 0 : level.getZ();
	}
}
