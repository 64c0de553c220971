/*
 * Models a state's rectangle, its entry and exit code and fill colour, and keeps the list of
 * statechart elements it encloses. Each setter stores the new value and fires a property-change
 * event under the field's @Property string. The action setters first pass the text through
 * formatInputCode, and the getters pass it back through formatOutputCode. The enclosed elements
 * get no events: they change only through setChildElements and addChildElement.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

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
 * A state: a rectangle with rounded corners at (x, y) of the given size. A state that encloses
 * other statechart elements is composite; they are its child elements.
 */
public class State extends BaseState implements OMState {

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 100;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 30;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ENTRY_ACTION)
	@Property("Entry Action")
	private String entryAction = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Entry Action")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.EXIT_ACTION)
	@Property("Exit Action")
	private String exitAction = "";

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * Transient, so Java serialization leaves it out.
	 */
	private transient List<OMAbstractStateChartElement> childElements = new ArrayList<>();

	public State() {
		super();
	}

	public State(String name) {
		super(name);
	}

	@Override
	public Collection<OMAbstractStateChartElement> getChildElements() {
		// A read-only view of the current list: later addChildElement calls show through it, but
		// after setChildElements replaces the list, an earlier view keeps the old one.
		return Collections.unmodifiableList(childElements);
	}

	@Override
	public void setChildElements(Collection<OMAbstractStateChartElement> elements) {
		// Copies the given collection, so later changes to the caller's collection do not reach
		// this state; duplicates in it are kept, unlike in addChildElement.
		childElements = new ArrayList<>(elements);
	}

	/**
	 * Encloses one more statechart element in this state.
	 */
	public void addChildElement(OMAbstractStateChartElement element) {
		// contains compares with equals, so an element already enclosed is not added twice.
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
		// Both edges count as inside. A state at (10, 20) with the default size spans x from 10 to
		// 110 and y from 20 to 50, so (110, 50) is inside and (110.5, 50) is not. With a negative
		// width or height no point passes.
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
