/*
 * A railroad switch that records the connections ending at it in two lists, incoming and outgoing,
 * filled through connect, and exposes read-only views of both. getConnections merges them into the
 * distinct rail tracks touching the switch. The switching track, switch type and colors are plain
 * properties that fire change events.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectionEnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A railroad switch where rail tracks end; its switching track is the one the switch turns to.
 */
public class RailroadSwitch extends AbstractMarkup implements OMRailroadSwitch, IConnectionEnd {

	/**
	 * Changed only through connect; the getters hand out unmodifiable views, which follow later
	 * changes but refuse writes.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	private Integer fillColor;

	private Integer lineColor;

	private OMRailTrack switchingTrack;

	/**
	 * Starts as ALL_TO_ALL rather than null, so getType has a value before any setType call.
	 */
	private RailwaySwitchType type = RailwaySwitchType.ALL_TO_ALL;

	public RailroadSwitch() {
		super();
	}

	public RailroadSwitch(String name) {
		super(name);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public String getLineColorCode() {
		// Kept in the inherited code store under "Line Color Code", not in the lineColor field.
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public OMRailTrack getSwitchingTrack() {
		return switchingTrack;
	}

	@Override
	public void setSwitchingTrack(OMRailTrack switchingTrack) {
		OMRailTrack old = this.switchingTrack;
		this.switchingTrack = switchingTrack;
		firePropertyChange("Switching Track", old, switchingTrack);
	}

	@Override
	public RailwaySwitchType getType() {
		return type;
	}

	@Override
	public void setType(RailwaySwitchType type) {
		RailwaySwitchType old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// The in flag picks the list and add is passed on, so the same call serves both attaching
		// and detaching.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public Collection<OMRailTrack> getConnections() {
		// Incoming tracks come first, then outgoing ones, and contains drops repeats, so a track
		// in both lists appears once at its incoming position; for example, in [A, B] and out [B,
		// C] give [A, B, C]. Connections that are not rail tracks are skipped.
		List<OMRailTrack> tracks = new ArrayList<>();
		for (IConnection connection : incoming) {
			if (connection instanceof OMRailTrack track && !tracks.contains(track)) {
				tracks.add(track);
			}
		}
		for (IConnection connection : outgoing) {
			if (connection instanceof OMRailTrack track && !tracks.contains(track)) {
				tracks.add(track);
			}
		}
		return tracks;
	}
}
