/*
 * Holds one escalator's movement direction on top of the shared service-unit state; the setter
 * reports each change as the "Escalator Movement Direction" property, with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;


/**
 * One escalator of an escalator group, moving up or down.
 */
public class Escalator extends AbstractServiceUnit implements OMEscalator {

	/**
	 * Starts as UP, so a new escalator moves up until it is set otherwise.
	 */
	private EscalatorMovementDirection movementDirection = EscalatorMovementDirection.UP;

	public Escalator() {
		super();
	}

	public Escalator(String name) {
		super(name);
	}

	@Override
	public EscalatorMovementDirection getMovementDirection() {
		return movementDirection;
	}

	@Override
	public void setMovementDirection(EscalatorMovementDirection movementDirection) {
		EscalatorMovementDirection old = this.movementDirection;
		this.movementDirection = movementDirection;
		firePropertyChange("Escalator Movement Direction", old, movementDirection);
	}
}
