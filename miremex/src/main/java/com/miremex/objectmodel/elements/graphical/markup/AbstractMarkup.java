package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The base of the space markup elements: paths, nodes, walls, conveyors, roads ... placed at a
 * height on their level; an obstacle blocks the pedestrians and transporters that move around it.
 */
public abstract class AbstractMarkup extends AbstractLevelElement implements OMAbstractMarkup, IGroundElement {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.OBSTACLE)
	@Property("Obstacle")
	private boolean obstacle;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.Z)
	@Property("Z")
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

	/**
	 * @return the points of a list of the earlier point-list kind, as this version keeps them
	 */
	protected static GPointList3D toPointList(PointList3D points) {
		GPointList3D list = new GPointList3D(points.size());
		for (int i = 0; i < points.size(); i++) {
			list.add(points.get(i));
		}
		return list;
	}
}
