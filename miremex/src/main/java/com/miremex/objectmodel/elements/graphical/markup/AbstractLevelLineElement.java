/*
 * Adds a line colour, both as a value and as code, to markup drawn as a line. The setter reports
 * old and new under "Line Color", the @Property name, and the code form goes to the inherited code
 * store under "Line Color Code".
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A markup element drawn as a line of some colour on its level: the base of the walls.
 */
public abstract class AbstractLevelLineElement extends AbstractMarkup implements OMAbstractLevelLineElement {

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor = 0xFF808080;

	public AbstractLevelLineElement() {
		super();
	}

	public AbstractLevelLineElement(String name) {
		super(name);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	/**
	 * Read from the inherited code store, not from lineColor; the two are kept apart.
	 */
	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}
}
