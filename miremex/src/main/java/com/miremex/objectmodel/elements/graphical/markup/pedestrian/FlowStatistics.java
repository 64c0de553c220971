/*
 * Describes a statistics line on a level: a start point inherited from the level-line base, an
 * offset (dX, dY) and a counting direction. Each setter stores the new value and fires a property
 * change with the old one. dX and dY are also editor properties, placed after Z.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A flow statistics line: it counts the pedestrians that cross it (from (x, y) by (dx, dy)) in one or
 * both directions.
 */
public class FlowStatistics extends AbstractLevelLineElement implements OMFlowStatistics {

	/**
	 * Starts at 0 like dY, so a new line has zero length until an offset is set.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DX)
	@Property("dX")
	private double dX;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("dX")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DY)
	@Property("dY")
	private double dY;

	/**
	 * Defaults to both and has no editor annotations; its change event is named "FlowStatistics
	 * Direction".
	 */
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
		// Returns a fixed method name, the same for every instance.
		return "onDestroy";
	}
}
