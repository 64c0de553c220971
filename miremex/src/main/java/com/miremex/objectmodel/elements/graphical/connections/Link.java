/*
 * Holds one dependency link between two connectables, together with its drawing state: color, line
 * width, delay mark, arc direction and height, polarity sign and where that sign sits. Each setter
 * stores the value and then fires a property change carrying the old and new values; for annotated
 * fields the event name is the same string as the field's Property annotation. The two end setters
 * also keep variables in step with the link. The old end, if it is a Variable, is told to drop the
 * link before the field changes, and the new end, if it is a Variable, is told to add it
 * afterwards.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A dependency link of a system dynamics diagram from one variable to another, drawn as an arc
 * bent by its direction and height, maybe with a polarity sign and a delay mark. Setting an end
 * registers the link with the variable there and forgets it at the old one.
 */
public class Link extends AbstractGraphicalElement implements OMLink {

	/**
	 * Any connectable can be stored here, but the setters tell only a Variable end about the link;
	 * any other end holds the link without being told.
	 */
	@Property("Connection Source")
	private IConnectable source;

	@Property("Connection Target")
	private IConnectable target;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.COLOR)
	@Property("Color")
	private Integer color = 0xFF000080;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DELAY)
	@Property("Delay")
	private boolean delay;

	/**
	 * Always stored as a GPoint, starting at (0, 0); setDirection copies any other kind of point
	 * into a new GPoint before storing it.
	 */
	private GPoint direction = new GPoint(0, 0);

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Color")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private int lineWidth = 1;

	/**
	 * Null until a sign is set. Like direction and polarityPosition, it has no Property
	 * annotation, yet its setter still fires "Polarity".
	 */
	private Character polarity;

	private float polarityPosition = 0.9f;

	public Link() {
		super();
	}

	public Link(String name) {
		super(name);
	}

	/**
	 * @return a new link from the source to the target, registered at both
	 */
	public static Link createInstance(IConnectable source, IConnectable target) {
		// The ends are set through the setters rather than the fields, so that each Variable end
		// lists the link; the same calls also fire both connection events.
		Link link = new Link();
		link.setSource(source);
		link.setTarget(target);
		return link;
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable value) {
		IConnectable old = source;
		// The link is removed from the old source before the field changes. Setting the same
		// Variable again therefore removes the link and then adds it back.
		if (old instanceof Variable v) {
			v.removeOutgoingConnection(this);
		}
		source = value;
		if (value instanceof Variable v) {
			v.addOutgoingConnection(this);
		}
		firePropertyChange("Connection Source", old, value);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable value) {
		IConnectable old = target;
		// Mirrors setSource, using the variables' incoming-connection calls in place of the
		// outgoing ones.
		if (old instanceof Variable v) {
			v.removeIncomingConnection(this);
		}
		target = value;
		if (value instanceof Variable v) {
			v.addIncomingConnection(this);
		}
		firePropertyChange("Connection Target", old, value);
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer value) {
		Integer old = color;
		color = value;
		firePropertyChange("Color", old, value);
	}

	@Override
	public boolean isDelay() {
		return delay;
	}

	@Override
	public void setDelay(boolean value) {
		boolean old = delay;
		delay = value;
		firePropertyChange("Delay", old, value);
	}

	@Override
	public GPoint getDirection() {
		return direction;
	}

	@Override
	public void setDirection(OMPoint value) {
		// A null value or a GPoint is stored as given, and any other OMPoint is wrapped by new
		// GPoint(value). The event carries the value passed in, not the stored copy, so the two
		// can differ for non-GPoint input.
		OMPoint old = direction;
		// The editor moves the link's end through the point's fields.
		direction = value == null || value instanceof GPoint ? (GPoint) value : new GPoint(value);
		firePropertyChange("Direction", old, value);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double value) {
		double old = height;
		height = value;
		firePropertyChange("Height", old, value);
	}

	@Override
	public int getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(int value) {
		int old = lineWidth;
		lineWidth = value;
		firePropertyChange("Line Width", old, value);
	}

	@Override
	public Character getPolarity() {
		return polarity;
	}

	@Override
	public void setPolarity(Character value) {
		Character old = polarity;
		polarity = value;
		firePropertyChange("Polarity", old, value);
	}

	@Override
	public float getPolarityPosition() {
		return polarityPosition;
	}

	@Override
	public void setPolarityPosition(float value) {
		float old = polarityPosition;
		polarityPosition = value;
		firePropertyChange("Polarity Position", old, value);
	}
}
