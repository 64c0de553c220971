/*
 * A statechart connection holds a source, a target, action code and a 2D point list. Its end
 * setters keep the BaseState connection lists in step. The old end forgets the connection, the
 * field changes, and then the new end records it, so a state's incoming and outgoing lists follow
 * the ends set here. Ends that are not a BaseState are stored without being registered anywhere.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A connection of a statechart drawn as a polyline from (x, y); its points lie relative to that
 * origin. Setting an end registers the connection with the state there and forgets it at the old
 * one.
 */
public abstract class AbstractStateConnection extends AbstractStateChartElement implements OMAbstractStateConnection {

	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Guard")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ACTION)
	@Property("Action")
	private String action = "";

	/**
	 * The default array is read two numbers at a time, giving two points: (0, 0) and (50, 0).
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0 });

	public AbstractStateConnection() {
		super();
	}

	public AbstractStateConnection(String name) {
		super(name);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		// Removal comes before reassignment, while the field still names the old end. Setting the
		// same source again removes the connection and appends it anew, which moves it to the end
		// of that state's outgoing list.
		if (old instanceof BaseState state) {
			state.removeOutgoingConnection(this);
		}
		this.source = source;
		if (source instanceof BaseState state) {
			state.addOutgoingConnection(this);
		}
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		if (old instanceof BaseState state) {
			state.removeIncomingConnection(this);
		}
		this.target = target;
		if (target instanceof BaseState state) {
			state.addIncomingConnection(this);
		}
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public String getAction() {
		return formatOutputCode(action);
	}

	@Override
	public void setAction(String action) {
		String old = this.action;
		// The action is stored in the form formatInputCode returns and read back through
		// formatOutputCode. The event carries the stored form, not the argument.
		this.action = formatInputCode(action);
		firePropertyChange("Action", old, this.action);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	/**
	 * @throws IllegalArgumentException for a list of fewer than two points
	 */
	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		// Null or a single point throws before any change, leaving the old list in place and
		// firing no event.
		if (pointList == null || pointList.size() < 2) {
			throw new IllegalArgumentException("A connection needs at least two points");
		}
		OMPointList<OMPoint2D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}
}
