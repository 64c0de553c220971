package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;

/**
 * A serpentine queue: a zigzag of points in space (relative to (x, y, z)) along which pedestrians queue.
 */
public class QueueSerpentine extends AbstractQueuePath<OMPoint3D> implements OMQueueSerpentine {

	private Integer beltBarrierColor;

	{
		setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 }));
	}

	public QueueSerpentine() {
		super();
	}

	public QueueSerpentine(String name) {
		super(name);
	}

	@Override
	public Integer getBeltBarrierColor() {
		return beltBarrierColor;
	}

	@Override
	public void setBeltBarrierColor(Integer beltBarrierColor) {
		Integer old = this.beltBarrierColor;
		this.beltBarrierColor = beltBarrierColor;
		firePropertyChange("Belt Barrier Color", old, beltBarrierColor);
	}
}
