/*
 * Supplies the state shared by the blocks that extend it: a comment, a fill colour, a size of 80
 * by 30 by default, and links to the next and previous block. Each setter fires a change event
 * named after the field's @Property string, or "Next" and "Previous" for the two unannotated
 * links. Subclasses store their code through setBlockCode and read it back through getBlockCode.
 * These wrap setCode and getCode with formatInputCode and formatOutputCode.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A block of an action chart (a function drawn as a flowchart): blocks are chained from the chart
 * through next and previous; each block lies in the agent type as the chart does.
 */
public abstract class AbstractActionElement extends AbstractGraphicalElement implements OMAbstractActionElement {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.COMMENT)
	@Property("Comment")
	private String comment = "";

	/**
	 * fillColor is an Integer starting as null, while comment starts as an empty string.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * setNext and setPrevious each change one field only. Linking two blocks therefore needs both
	 * calls, setNext on the first block and setPrevious on the second, to keep the chain
	 * consistent in both directions.
	 */
	private OMAbstractActionElement next;

	private OMAbstractActionElement previous;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 80;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Width")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 30;

	public AbstractActionElement() {
		super();
	}

	public AbstractActionElement(String name) {
		super(name);
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		String old = this.comment;
		this.comment = comment;
		firePropertyChange("Comment", old, comment);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public OMAbstractActionElement getNext() {
		return next;
	}

	@Override
	public void setNext(OMAbstractActionElement next) {
		OMAbstractActionElement old = this.next;
		this.next = next;
		firePropertyChange("Next", old, next);
	}

	@Override
	public OMAbstractActionElement getPrevious() {
		return previous;
	}

	@Override
	public void setPrevious(OMAbstractActionElement previous) {
		OMAbstractActionElement old = this.previous;
		this.previous = previous;
		firePropertyChange("Previous", old, previous);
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
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	/**
	 * Kept code of a block (its action, condition, initializer ...), with '\n' line ends.
	 */
	protected void setBlockCode(String property, String code) {
		// The same property key must be passed to getBlockCode to read back code stored here.
		// Reading it through getCode directly skips formatOutputCode.
		setCode(property, formatInputCode(code));
	}

	protected String getBlockCode(String property) {
		return formatOutputCode(getCode(property));
	}
}
