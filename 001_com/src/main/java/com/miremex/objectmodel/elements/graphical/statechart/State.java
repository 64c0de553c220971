package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.metadata.annotation.Property;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A state: a rectangle with rounded corners at (x, y) of the given size. A state that encloses
 * other statechart elements is composite; they are its child elements.
 */
public class State extends BaseState implements OMState {

	private double width = 100;

	private double height = 30;

	@Property("Entry Action")
	private String entryAction = "";

	@Property("Exit Action")
	private String exitAction = "";

	private Integer fillColor;

	private transient List<OMAbstractStateChartElement> childElements = new ArrayList<>();

	public State() {
		super();
	}

	public State(String name) {
		super(name);
	}

	@Override
	public Collection<OMAbstractStateChartElement> getChildElements() {
		return Collections.unmodifiableList(childElements);
	}

	@Override
	public void setChildElements(Collection<OMAbstractStateChartElement> elements) {
		childElements = new ArrayList<>(elements);
	}

	/**
	 * Encloses one more statechart element in this state.
	 */
	public void addChildElement(OMAbstractStateChartElement element) {
		if (!childElements.contains(element)) {
			childElements.add(element);
		}
	}

	@Override
	public Collection<OMState> getChildStates() {
		List<OMState> states = new ArrayList<>();
		for (OMAbstractStateChartElement e : childElements) {
			if (e instanceof OMState state) {
				states.add(state);
			}
		}
		return states;
	}

	/**
	 * @return whether the point lies inside the state's rectangle (its border included)
	 */
	public boolean contains(double px, double py) {
		return px >= getX() && py >= getY() && px <= getX() + width && py <= getY() + height;
	}

	@Override
	public String getEntryAction() {
		return formatOutputCode(entryAction);
	}

	@Override
	public void setEntryAction(String value) {
		String old = entryAction;
		entryAction = formatInputCode(value);
		firePropertyChange("Entry Action", old, entryAction);
	}

	@Override
	public String getExitAction() {
		return formatOutputCode(exitAction);
	}

	@Override
	public void setExitAction(String value) {
		String old = exitAction;
		exitAction = formatInputCode(value);
		firePropertyChange("Exit Action", old, exitAction);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer value) {
		Integer old = fillColor;
		fillColor = value;
		firePropertyChange("Fill Color", old, value);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double value) {
		double old = width;
		width = value;
		firePropertyChange("Width", old, value);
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
}
