package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorCustomStation;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.PositionOnConveyor;

import java.util.List;

/**
 * What a model asks of an agent that the library conveys or carries: where it lies on the
 * conveyors, how it is turned on them, the transporter that carries it, and where it is to be
 * conveyed next.
 */
public interface IMaterialItem {

	double getConveyingSpeed(SpeedUnits units);

	double getConveyingSpeed();

	/** The transporter that carries the item, or null. */
	Agent getTransporter();

	AgentOrientation getOrientationOnConveyor();

	void setOrientationOnConveyor(AgentOrientation orientation);

	boolean canChangeOrientationOnConveyor(AgentOrientation orientation);

	ConveyorPath getLeadingEdgeConveyor();

	ConveyorPath getTrailingEdgeConveyor();

	/** The conveyors the item lies on, from its leading edge to its trailing edge. */
	List<ConveyorPath> getConveyors();

	double getLeadingEdgeOffset(LengthUnits units);

	double getTrailingEdgeOffset(LengthUnits units);

	Position getLeadingEdgePosition();

	Position getTrailingEdgePosition();

	/** Conveys the item on along the route its Convey block finds. */
	void conveyTo();

	void conveyTo(ConveyorPath destination, double offset, LengthUnits units, ConveyorPath[] waypoints);

	void conveyTo(ConveyorCustomStation destination, ConveyorPath[] waypoints);

	void conveyTo(PositionOnConveyor destination, ConveyorPath[] waypoints);

	void conveyTo(ConveyorSimpleStation destination, ConveyorPath[] waypoints);
}
