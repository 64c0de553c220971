/*
 * Holds a CAD layer's name, visibility and optional colour as plain fields whose setters fire no
 * property events. The no-argument constructor leaves name and color null and visible false. The
 * three-argument constructor chains to the two-argument one and then sets the colour.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A layer of a CAD drawing, shown or hidden, maybe in its own colour.
 */
public class CADLayer implements OMCADLayer {

	private Integer color;

	private String name;

	private boolean visible;

	public CADLayer() {
		super();
	}

	public CADLayer(String name, boolean visible, Integer color) {
		this(name, visible);
		this.color = color;
	}

	public CADLayer(String name, boolean visible) {
		super();
		this.name = name;
		this.visible = visible;
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		this.color = color;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
