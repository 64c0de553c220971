package com.miremex.libraries.material_handling;

import com.miremex.engine.SpeedUnits;

import java.io.Serializable;

/**
 * What an agent that is moved by a block of the library holds while it moves: the controller that
 * moves it, the speed it moves at, and the position it has now. The controller attaches it to the
 * agent's {@link AgentBinding} and detaches it when the movement ends.
 */
public interface MovementData extends Serializable {

	MovementController getController();

	double getSpeed(SpeedUnits units);

	/**
	 * The agent is to move at this speed from now on.
	 */
	void setSpeed(double speed, SpeedUnits units);

	/**
	 * Moves the agent to where the movement has it at the current time.
	 */
	void updatePosition();
}
