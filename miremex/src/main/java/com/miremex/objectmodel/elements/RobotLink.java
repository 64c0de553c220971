package com.miremex.objectmodel.elements;

/**
 * One link of a robot arm: its name and length.
 */
public class RobotLink implements OMRobotLink {

	private final String name;

	private Double length;

	public RobotLink(String name, Double length) {
		this.name = name;
		this.length = length;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Double getLength() {
		return length;
	}

	@Override
	public void setLength(Double length) {
		this.length = length;
	}
}
