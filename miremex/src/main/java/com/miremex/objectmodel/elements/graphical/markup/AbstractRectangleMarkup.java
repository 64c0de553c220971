/*
 * Holds a rectangle area's width, height and rotation, each with a setter that fires a change
 * event named after the field's @Property, plus the connections that end at it. Rotation can also
 * be given as code, stored through getCode/setCode under its own key rather than in a field.
 * getGroup reports the enclosing group only when the parent is one.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An area of space markup drawn as a rectangle at (x, y) of a width and height, turned by its
 * rotation; paths and other connections end at it.
 */
public abstract class AbstractRectangleMarkup extends AbstractAreaMarkup implements OMAbstractRectangleMarkup, IConnectionEnd {

	/**
	 * Both lists change only through connect and are handed out as read-only views.
	 */
	private final List<IConnection> incoming = new ArrayList<>();

	private final List<IConnection> outgoing = new ArrayList<>();

	/**
	 * Starts at 50, as width does; nothing here stops a zero or negative size.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 50;

	/**
	 * A float, unlike the double width and height; starts at 0.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 50;

	public AbstractRectangleMarkup() {
		super();
	}

	public AbstractRectangleMarkup(String name) {
		super(name);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		// The field is written before the event fires, so a listener that reads getHeight sees the
		// new value, and the event still carries the old one.
		firePropertyChange("Height", old, height);
	}

	@Override
	public String getRotationCode() {
		// The code text is kept apart from the numeric rotation; setting one does not change the
		// other here.
		return getCode("Rotation Code");
	}

	@Override
	public void setRotationCode(String rotationCode) {
		setCode("Rotation Code", rotationCode);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public OMGroup getGroup() {
		// Any parent that is not an OMGroup, or no parent at all, yields null.
		return getParent() instanceof OMGroup group ? group : null;
	}

	@Override
	public Collection<IConnection> getIncomingConnections() {
		return Collections.unmodifiableList(incoming);
	}

	@Override
	public Collection<IConnection> getOutgoingConnections() {
		return Collections.unmodifiableList(outgoing);
	}

	@Override
	public void connect(IConnection connection, boolean in, boolean add) {
		IConnectionEnd.update(in ? incoming : outgoing, connection, add);
	}
}
