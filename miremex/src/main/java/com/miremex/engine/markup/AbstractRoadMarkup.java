/*
 * Base for markup that belongs to a road network. setRoadNetwork links it before initialization,
 * after which the level and aggregator are taken from that network. Point containment always
 * reports false, and attribute collection adds a 3D z value when the z-height flag is set.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.List;

@MireMexInternalAPI
public abstract class AbstractRoadMarkup extends MarkupShape {

	@Deprecated boolean debugInfoVisible;

	private static final long serialVersionUID = 5144914491786665566L;

	@Deprecated public void setDebugInfoVisible(final boolean isDebugInfoVisible) {
		this.debugInfoVisible = isDebugInfoVisible;
	}

	/**
	 * Transient, so it is null after deserialization until a network is set again.
	 */
	protected transient RoadNetwork roadNetwork;

	public AbstractRoadMarkup() {
	}

	public AbstractRoadMarkup(final Agent ma, final ShapeDrawMode drawMode, final boolean visible) {
		super(ma, drawMode, visible);
	}

	public void setRoadNetwork(final RoadNetwork roadNetwork) {
		ensureNotInitialized();
		if (roadNetwork == null) throw formatError(MessageKeys.NULL_ARGUMENT, "roadNetwork");
		// Setting the same network again just reassigns it; only a different network raises an
		// error.
		if (this.roadNetwork != null && this.roadNetwork != roadNetwork)
			throw formatError("Can't add markup element to two different networks: %s, %s", this.roadNetwork.getName(),
					roadNetwork.getName());
		this.roadNetwork = roadNetwork;
	}

	public RoadNetwork getRoadNetwork() {
		return roadNetwork;
	}

	@Override
	public Level getLevel() {
		return roadNetwork == null ? null : roadNetwork.getLevel();
	}

	@Override
	protected AbstractMarkupAggregator<?> getAggregator() {
		return roadNetwork;
	}

	@Override public boolean contains(double x, double y){
		return false;
	}

	@Override protected void collectAttributes(final List<String> names, final List<String> values) {
		super.collectAttributes(names, values);
		// The 3d-z value is the outside level height, written only when FLAG_Z_HEIGHT is set and
		// after the parent's attributes.
		if (hasFlag(PresentationUtils.FLAG_Z_HEIGHT))
			PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ());
	}


}
