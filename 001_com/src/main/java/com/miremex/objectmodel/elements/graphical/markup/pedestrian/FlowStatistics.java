package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;

/**
 * A flow statistics line: it counts the pedestrians that cross it (from (x, y) by (dx, dy)) in one or
 * both directions.
 */
public class FlowStatistics extends AbstractLevelLineElement implements OMFlowStatistics {

	private double dX;

	private double dY;

	private FlowStatisticsDirectionEnum direction = FlowStatisticsDirectionEnum.both;

	public FlowStatistics() {
		super();
	}

	public FlowStatistics(String name) {
		super(name);
	}

	@Override
	public double getDX() {
		return dX;
	}

	@Override
	public void setDX(double dX) {
		double old = this.dX;
		this.dX = dX;
		firePropertyChange("dX", old, dX);
	}

	@Override
	public double getDY() {
		return dY;
	}

	@Override
	public void setDY(double dY) {
		double old = this.dY;
		this.dY = dY;
		firePropertyChange("dY", old, dY);
	}

	@Override
	public FlowStatisticsDirectionEnum getDirection() {
		return direction;
	}

	@Override
	public void setDirection(FlowStatisticsDirectionEnum direction) {
		FlowStatisticsDirectionEnum old = this.direction;
		this.direction = direction;
		firePropertyChange("FlowStatistics Direction", old, direction);
	}

	@Override
	public String getEngineDestroyMethodName() {
		return "onDestroy";
	}
}
