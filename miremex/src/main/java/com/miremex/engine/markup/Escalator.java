package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.util.Collections;
import java.util.List;

/**
 * The escalator subelement of the EscalatorGroup markup element.
 *
 */
public class Escalator extends AbstractMarkupSubunit<EscalatorGroup> {
	private static final long serialVersionUID = -8071790097653858794L;
	/**
	 * The movement direction
	 */
	private EscalatorMovementDirection movementDirection;
	/**
	 * The speed of movement in meters per second
	 */
	private double speed;

	/**
	 * Running and blocked are independent flags. Blocking does not clear running, so unblock
	 * restores whatever running state was last set.
	 */
	private boolean running;
	private boolean blocked;
	/**
	 * The bridge that transmits information between this API based element and the engine implementation
	 */
	private EscalatorDataSource dataSource;

	/**
	 * Creates an escalator
	 */
	public Escalator() {
		// Defaults are UP, 0.5 m/s, running and not blocked.
		movementDirection = EscalatorMovementDirection.UP;
		speed = 0.5;
		running = true;
		blocked = false;
	}

	/**
	 * Creates an escalator with the movement mode
	 */
	public Escalator(EscalatorMovementDirection movementDirection) {
		// this() runs first so the other defaults apply before the direction is overridden.
		this();
		this.movementDirection = movementDirection;
	}

	@MireMexInternalAPI
	public EscalatorDataSource getDataSource() {
		return dataSource;
	}

	@MireMexInternalAPI
	public void setDataSource(EscalatorDataSource dataSource) {
		// A data source can be set only once. Null raises an error, the same instance again is
		// ignored, and a different second instance raises an error.
		if (dataSource == null)
			ExceptionFactory.raise(ErrorMessages.NULL_ARGUMENT, "dataSource");
		if (dataSource == this.dataSource)
			return;
		if (this.dataSource != null)
			ExceptionFactory.raise(ErrorMessages.DATA_SOURCE_ALREADY_SET, dataSource);
		this.dataSource = dataSource;
	}

	/**
	 * Turns on the escalator so it starts to work.
	 * If the escalator is blocked for pedestrians, it doesn't move until the {@link #unblock()} method is called
	 */
	public void turnOn() {
		// The local field changes even when no data source is attached. The data source only sees
		// calls made after setDataSource.
		running = true;
		if (dataSource != null)
			dataSource.turnOn();
	}

	/**
	 * Turns off the escalator so it stops to work and no pedestrians can move on it.
	 *
	 * Note: if the crowd is already on the escalator, it continues to  move to the end of the escalator
	 * and then stops (accumulates before it) until the {@link #turnOn()} method is called.
	 * New pedestrians can't get on the turned off escalator.
	 */
	public void turnOff() {
		running = false;
		if (dataSource != null)
			dataSource.turnOff();
	}

	/**
	 * If argument set to true, the escalator is switched on. If argument set to false, the escalator is switched off.
	 * @param running if argument is set to true, the escalator is switched on. If argument is set to false, the escalator is switched off.
	 */
	public void setRunning(boolean running) {
		// Goes through turnOn or turnOff so the data source is notified as well.
		if (running)
			turnOn();
		else
			turnOff();
	}

	/**
	 * Checks if the escalator is turned on.
	 * @return <code>true</code> if the escalator is turned on, <code>false</code> otherwise
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Blocks the escalator for pedestrians.
	 *
	 * Note: makes the escalator immediately stop even if it is in running state, however, this state is preserved,
	 * and the escalator is automatically resumed when {@link #unblock()} is called.
	 */
	public void block() {
		blocked = true;
		if (dataSource != null)
			dataSource.block();
	}

	/**
	 * Unblocks the escalator for pedestrians.
	 * 
	 * Note: When {@link #unblock()} is called, 
	 * the working state is restored according to the states of the  {@link #turnOn()} and {@link #turnOff()} methods.
	 * If  {@link #turnOff()} was called before {@link #block()}, calling {@link #unblock()}
	 * does not switch it back to running.
	 */
	public void unblock() {
		blocked = false;
		if (dataSource != null)
			dataSource.unblock();
	}

	/**
	 * If argument set to true, the escalator is blocked for pedestrians. 
	 * If argument set to false, the escalator is unblocked for pedestrians.
	 * @param blocked  if argument is set to true, the escalator is blocked. If argument is set to false, the escalator is unblocked.
	 */
	public void setBlocked(boolean blocked) {
		if (blocked)
			block();
		else
			unblock();
	}

	/**
	 * Checks if the escalator is blocked (for pedestrians or other agents).
	 * @return <code>true</code> if the escalator is blocked, <code>false</code> otherwise
	 */
	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * Returns the escalator movement mode
	 *
	 * @return escalator movement mode
	 */
	public EscalatorMovementDirection getMovementDirection() {
		return movementDirection;
	}

	/**
	 * Changes the escalator movement mode. If the mode changing command is sent to dissolve the crowd on
	 * the escalator, the escalator takes time to fully dissolve the crowd according to the distance to travel
	 * and the escalator speed value.
	 *
	 * @param movementDirection new mode
	 */
	public void setMovementDirection(EscalatorMovementDirection movementDirection) {
		this.movementDirection = movementDirection;
		if (dataSource != null)
			dataSource.setMovementDirection(movementDirection);
	}

	/**
	 * Returns the speed of the escalator in meters per second
	 *
	 * @return the escalator speed in meters per second
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double getSpeed() {
		return speed;
	}

	/**
	 * Returns the speed of the escalator in the specified units
	 *
	 * @param requestedUnit the units to convert the speed into
	 * @return the escalator speed
	 */
	public double getSpeed(SpeedUnits requestedUnit) {
		// The stored speed is always in m/s. For example, 0.5 m/s converts to 1.8 km/h.
		return SpeedUnits.MPS.convertTo(speed, requestedUnit);
	}

	/**
	 * Sets the speed of the escalator in meters per second
	 *
	 * @param speed new speed in meters per second
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
		if (dataSource != null)
			dataSource.setSpeed(speed);
	}

	/**
	 * Sets the speed of the escalator in the specified units
	 *
	 * @param speed       new speed value
	 * @param givenUnit   the units that the speed is given in
	 */
	public void setSpeed(double speed, SpeedUnits givenUnit) {
		// Stored in m/s. For example, 1.8 km/h becomes 0.5 before setSpeed(double) runs.
		setSpeed(givenUnit.convertTo(speed, SpeedUnits.MPS));
	}

	public List<? extends Agent> getPeds() {
		// Empty until a data source is attached.
		if (dataSource == null)
			return Collections.emptyList();
		return dataSource.getPeds();
	}
}
