/*
 * Models a network node that keeps its own lists of incoming and outgoing connections together
 * with a set of editable properties. Each property setter fires a change named like its field's
 * @Property annotation. Connection ends add or remove themselves through connect. The two getter
 * pairs differ: the no-argument ones return read-only views of the node's own lists, while the
 * overloads ignore those lists and filter a caller's paths by identity. Group and network are
 * found only from the type of the direct parent.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A node of a network: a point (with a radius) at (x, y) where paths begin and end. A fake node
 * only joins paths and is not a place of its own.
 */
public class PointNode extends AbstractMarkup implements OMPointNode, IConnectionEnd {

	/**
	 * Changed only through connect with in set to true. Outside code sees it only through a
	 * read-only view.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	/**
	 * Changed only through connect with in set to false.
	 */
	private final List<IConnection> outgoing = new ArrayList<>();

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("Color")
	private Integer color;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FAKE_NODE)
	@Property("Fake node")
	private boolean fakeNode;

	/**
	 * Defaults to 5. It sits in the position and size section right after "Z".
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RADIUS)
	@Property("Radius")
	private double radius = 5;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Fake node")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SPEED_LIMIT)
	@Property("Speed Limit")
	private boolean speedLimit;

	/**
	 * Hidden in the editor while "Speed Limit" is false, but it stays stored: setSpeedLimit never
	 * clears it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Speed Limit")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Speed Limit", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.SPEED_LIMIT_VALUE)
	@Property("Speed Limit Value")
	private IUnitValue<Double, SpeedUnits> speedLimitValue;

	public PointNode() {
		super();
	}

	public PointNode(String name) {
		super(name);
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		// The view follows later changes to the list but rejects add and remove, so changes must
		// go through connect.
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	/**
	 * @return those of the given paths that end at this node
	 */
	public Collection<IConnection> getIncomingConnections(Collection<? extends OMPath> paths) {
		// Compares with == rather than equals and returns a new list, which is empty for empty
		// input. Example: given paths A→this and this→B, only A is returned.
		return paths.stream().filter(path -> path.getTarget() == this).collect(Collectors.toList());
	}

	/**
	 * @return those of the given paths that start at this node
	 */
	public Collection<IConnection> getOutgoingConnections(Collection<? extends OMPath> paths) {
		// Same as the incoming overload, but matches on getSource. The node's own outgoing list
		// plays no part.
		return paths.stream().filter(path -> path.getSource() == this).collect(Collectors.toList());
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		// in selects the list, true for incoming and false for outgoing. add tells
		// IConnectionEnd.update whether to add or remove the connection.
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}

	@Override
	public OMGroup getGroup() {
		// Only the direct parent is checked. If that parent is of any other type, the result is
		// null.
		return getParent() instanceof OMGroup group ? group : null;
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer argColor) {
		Integer old = color;
		color = argColor;
		firePropertyChange("Color", old, argColor);
	}

	@Override
	public String getColorCode() {
		// The code lives in the inherited code store under "Color Code", apart from the color
		// field, so setting one leaves the other unchanged.
		return getCode("Color Code");
	}

	@Override
	public void setColorCode(String argColorCode) {
		setCode("Color Code", argColorCode);
	}

	@Override
	public boolean isFakeNode() {
		return fakeNode;
	}

	@Override
	public void setFakeNode(boolean value) {
		boolean old = fakeNode;
		fakeNode = value;
		// "Fake node", with a lower-case n, must match the @Property value, because the
		// @TopAdjacent of "Speed Limit" refers to it.
		firePropertyChange("Fake node", old, value);
	}

	@Override
	public double getRadius() {
		return radius;
	}

	@Override
	public void setRadius(double value) {
		double old = radius;
		radius = value;
		firePropertyChange("Radius", old, value);
	}

	@Override
	public boolean isSpeedLimit() {
		return speedLimit;
	}

	@Override
	public void setSpeedLimit(boolean value) {
		boolean old = speedLimit;
		speedLimit = value;
		firePropertyChange("Speed Limit", old, value);
	}

	@Override
	public IUnitValue<Double, SpeedUnits> getSpeedLimitValue() {
		return speedLimitValue;
	}

	@Override
	public void setSpeedLimitValue(IUnitValue<Double, SpeedUnits> value) {
		IUnitValue<Double, SpeedUnits> old = speedLimitValue;
		speedLimitValue = value;
		// Like the other setters, this reads the old value before assignment, so listeners get
		// both the old and the new value.
		firePropertyChange("Speed Limit Value", old, value);
	}

	/**
	 * @return the network the element lies in, or {@code null}
	 */
	@Override
	public OMNetwork getNetwork() {
		// Same direct-parent rule as getGroup: any parent that is not an OMNetwork gives null.
		return getParent() instanceof OMNetwork network ? network : null;
	}
}
