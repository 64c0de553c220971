/*
 * Models a drawn link between two connectable ends, with its bend points in a point list and an
 * auto-align flag. Setting the source or target stores the new end, then has ConnectionEnds drop
 * the connector from the old end's outgoing or incoming connections and add it to the new end's,
 * and only then fires the property change. The source is always registered as outgoing and the
 * target as incoming.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * A connection between two connectable elements (ports), drawn as a polyline.
 */
public class Connector extends AbstractGraphicalElement implements OMConnector {

	@Property("pointlist changed")
	private OMPointList<OMPoint> pointList = new GPointList<>();

	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_ALIGN)
	@Property("Auto Align")
	private boolean autoAlign;

	public Connector() {
		super();
	}

	/**
	 * @return nothing: a connector holds no element
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// An immutable empty list, so a caller that tries to add to it gets an
		// UnsupportedOperationException.
		return List.of();
	}

	@Override
	public OMPointList<OMPoint> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint> pointList) {
		OMPointList<OMPoint> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		// Runs before the event, so listeners already find the connector registered at the new
		// source.
		ConnectionEnds.move(this, old, source, false);
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		// Example: with port A as the target, setTarget(port B) removes the connector from A's
		// incoming connections and adds it to B's unless it is already there. A null old or new
		// end matches no case and is skipped.
		ConnectionEnds.move(this, old, target, true);
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public boolean isAutoAlign() {
		return autoAlign;
	}

	@Override
	public void setAutoAlign(boolean autoAlign) {
		boolean old = this.autoAlign;
		this.autoAlign = autoAlign;
		firePropertyChange("Auto Align", old, autoAlign);
	}
}
