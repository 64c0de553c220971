/*
 * Holds one colour substitution. The name and the original colour are fixed at construction; only
 * the replacement colour can change, through setColor, which fires no change event.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A colour of a 3D object's model and the colour that replaces it.
 */
public class Object3DColorMapping implements OMObject3DColorMapping {

	private Integer color;

	private String name;

	private Integer originalColor;

	public Object3DColorMapping(String name, Integer originalColor, Integer color) {
		super();
		this.name = name;
		this.originalColor = originalColor;
		this.color = color;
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
	public Integer getOriginalColor() {
		return originalColor;
	}
}
