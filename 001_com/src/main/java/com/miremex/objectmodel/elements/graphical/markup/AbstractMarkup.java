package com.miremex.objectmodel.elements.graphical.markup;

/**
 * The base of the space markup elements: paths, nodes, walls, conveyors, roads ... placed at a
 * height on their level; an obstacle blocks the pedestrians and transporters that move around it.
 */
public abstract class AbstractMarkup extends AbstractLevelElement implements OMAbstractMarkup {

	private boolean obstacle;

	private double z;

	public AbstractMarkup() {
		super();
	}

	public AbstractMarkup(String name) {
		super(name);
	}

	@Override
	public boolean isObstacle() {
		return obstacle;
	}

	@Override
	public void setObstacle(boolean obstacle) {
		boolean old = this.obstacle;
		this.obstacle = obstacle;
		firePropertyChange("Obstacle", old, obstacle);
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		double old = this.z;
		this.z = z;
		firePropertyChange("Z", old, z);
	}
}
