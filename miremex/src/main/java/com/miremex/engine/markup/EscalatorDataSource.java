package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.List;

/**
 * Transfers information between the Escalator API element
 * and its implementation.
 */
public interface EscalatorDataSource extends Serializable {
	/**
	 * Called by Escalator right after it updates its own matching field.
	 */
	void turnOn();

	void turnOff();

	void block();

	void unblock();

	void setMovementDirection(EscalatorMovementDirection movementDirection);

	void setSpeed(double speed);

	List<? extends Agent> getPeds();
}
