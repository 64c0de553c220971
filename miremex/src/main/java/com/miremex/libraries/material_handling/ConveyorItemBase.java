package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.MarkupShape;

import java.io.Serializable;

/**
 * A request of a block to put an agent onto a conveyor: where (the conveyor and offset), in which
 * direction and orientation, and the dimensions the item takes there in meters. The path
 * controller keeps the request while the item waits to enter and calls {@link #update()} when the
 * conveyor may admit it.
 */
abstract class ConveyorItemBase implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	final transient Agent agent;

	final LocationConveyorOffset location;

	final ConveyorDirection direction;

	final AgentOrientation orientation;

	final double length;

	final double width;

	final double height;

	ConveyorItemBase(Agent agent, LocationConveyorOffset location, ConveyorDirection direction, AgentOrientation orientation,
			double length, double width, double height) {
		this.agent = agent;
		this.location = location;
		this.direction = direction;
		this.orientation = orientation;
		this.length = length;
		this.width = width;
		this.height = height;
	}

	/** Re-checks whether the item can go on now. */
	abstract void update();

	/** The markup shape the item enters. */
	public abstract MarkupShape getMarkup();

	@Override
	public String toString() {
		return "ConveyorItemBase{agent=" + agent + ", location=" + location + ", direction=" + direction + "}";
	}
}
