/*
 * Gives a graphical element a title, a width and a height. Each setter stores the value and fires
 * a change under the field's @Property name, carrying the old and new values. Nothing checks
 * sizes, so zero or negative widths and heights are stored as given.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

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
 * A named area of the presentation that the view can be moved to.
 */
public class ViewArea extends AbstractGraphicalElement implements OMViewArea {

	/**
	 * Starts at 0, as does width, so a new area has no size until both are set.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height;

	/**
	 * Starts null, not empty, so the event fired by setTitle may carry null as its old or new
	 * value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TITLE)
	@Property("Title")
	private String title;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width;

	public ViewArea() {
		super();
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

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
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
}
