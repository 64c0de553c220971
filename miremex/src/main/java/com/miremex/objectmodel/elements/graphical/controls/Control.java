/*
 * Base element for controls. It stores size, fill colour, enable expression, replication code, the
 * enabled flag and action code as fields. The code alternatives of fill colour, size, position and
 * visibility are not fields: they live in the inherited code store, read and written by key
 * through getCode and setCode. Each field setter saves the old value, assigns, then fires a change
 * event named like the field's @Property, so the event name and the annotation must stay
 * identical. A new control is 100 wide and 30 high, disabled, with empty action code and a null
 * fill colour.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * The base of the controls shown on an agent type's presentation: a box with its action code,
 * enabled, visible and replicated by code.
 */
public abstract class Control extends AbstractLevelElement implements OMControl {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ENABLE_EXPRESSION)
	@Property("Enable Expression")
	private String enableExpression;

	/**
	 * Null until set. Its code alternative, named in dualWith, is not a field but the 'Fill Color
	 * Code' entry read by getFillColorCode.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Fill Color Code")
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;


	/**
	 * Defaults to 30; its code alternative is the 'Height Code' entry of the code store.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Height Code")
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 30;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable Expression")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.REPLICATION_CODE)
	@Property("ReplicationCode")
	private ICodeValue replicationCode;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Width Code")
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 100;

	/**
	 * Starts false, the Java default, so a new control is disabled until setEnabled(true) is
	 * called.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReplicationCode")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLED)
	@Property("Enabled")
	private boolean enabled;

	/**
	 * Starts as the empty string, and setActionCode keeps it from ever becoming null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.CODE_EDITOR)
	@CodeField
	@Label(LabelsRepo.ACTION)
	@Property("Action Code")
	private String actionCode = "";

	public Control() {
		super();
	}

	@Override
	public String getActionCode() {
		return actionCode;
	}

	/**
	 * Null is turned into the empty string before storing, and the event carries the stored value:
	 * setActionCode(null) on a control holding 'go()' fires old 'go()' and new ''.
	 */
	@Override
	public void setActionCode(String actionCode) {
		String old = this.actionCode;
		this.actionCode = actionCode == null ? "" : actionCode;
		firePropertyChange("Action Code", old, this.actionCode);
	}

	@Override
	public String getEnableExpression() {
		return enableExpression;
	}

	@Override
	public void setEnableExpression(String enableExpression) {
		String old = this.enableExpression;
		this.enableExpression = enableExpression;
		firePropertyChange("Enable Expression", old, enableExpression);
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
	public String getFillColorCode() {
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		setCode("Fill Color Code", fillColorCode);
	}

	/**
	 * A pattern-matching instanceof returns the parent only when it is an OMGroup; any other
	 * parent, or no parent, gives null.
	 */
	@Override
	public OMGroup getGroup() {
		return getParent() instanceof OMGroup group ? group : null;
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
	public String getHeightCode() {
		return getCode("Height Code");
	}

	@Override
	public void setHeightCode(String heightCode) {
		setCode("Height Code", heightCode);
	}

	@Override
	public ICodeValue getReplicationCode() {
		return replicationCode;
	}

	@Override
	public void setReplicationCode(ICodeValue replicationCode) {
		ICodeValue old = this.replicationCode;
		this.replicationCode = replicationCode;
		firePropertyChange("ReplicationCode", old, replicationCode);
	}

	@Override
	public String getVisibleCode() {
		return getCode("Visible Code");
	}

	@Override
	public void setVisibleCode(String visibleCode) {
		setCode("Visible Code", visibleCode);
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
	public String getWidthCode() {
		return getCode("Width Code");
	}

	@Override
	public void setWidthCode(String widthCode) {
		setCode("Width Code", widthCode);
	}

	@Override
	public String getXCode() {
		return getCode("X Code");
	}

	@Override
	public void setXCode(String xCode) {
		setCode("X Code", xCode);
	}

	@Override
	public String getYCode() {
		return getCode("Y Code");
	}

	@Override
	public void setYCode(String yCode) {
		setCode("Y Code", yCode);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		firePropertyChange("Enabled", old, enabled);
	}

	/**
	 * Takes the precise width and height from the draw2d Dimension and applies them through the
	 * setters, so two events fire, Width first and then Height. A Dimension of 80 by 20 sets width
	 * 80.0 and height 20.0.
	 */
	public void setSize(Dimension size) {
		setWidth(size.preciseWidth());
		setHeight(size.preciseHeight());
	}
}
