/*
 * Holds what every chart has in common: colors, size and position, its chart area, legend and
 * labels, the timing of its updates, and a list of item expressions of one expression class chosen
 * by the subclass. Items enter only through addModelElement, which checks the class, stores the
 * element, sets its parent and fires "<kind> Added". removeModelElement fires "<kind> Removed"
 * when something was removed. Subclasses read the same list as their own item type through
 * items(). Position and size codes are not fields: they are stored through getCode and setCode
 * under fixed keys.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Labels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Legend;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLabels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLegend;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.references.IClassReferencable;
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
import java.util.List;

/**
 * The base of the charts: a box on a level that shows the data of its item expressions, with its
 * chart area, legend and labels, and the timing of its updates.
 */
public abstract class AbstractChart extends AbstractLevelElement implements OMAbstractChart {

	/**
	 * Boxed, so it can be null, which is its starting value; the same holds for the border color.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.BACKGROUND_COLOR)
	@Property("Abstract Chart Background Color")
	private Integer backgroundColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Abstract Chart Background Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.BORDER_COLOR)
	@Property("Abstract Chart Border Color")
	private Integer borderColor;

	/**
	 * Chart area, labels and legend are built by field initializers with this chart as their
	 * owner. Java runs these after super() and before the constructor body, so itemType and
	 * itemsKind are still null while those constructors run.
	 */
	private final OMChartArea chartArea = new ChartArea(this);

	/**
	 * acceptAsChild tests elements against this class, and items() relies on every element being
	 * an instance of it.
	 */
	private final Class<? extends OMExpression> itemType;

	/** The kind of items in the names of the changes fired when one is added or removed. */
	private final String itemsKind;

	/**
	 * Marked read-only as a property. It is changed only by addModelElement and
	 * removeModelElement; getChildren, getItemExpressions and items() all return this same list,
	 * not copies.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.DATA_ITEMS)
	@Property(value = "Items", readOnly = true)
	private final List<OMExpression> itemExpressions = new ArrayList<>();

	/**
	 * Starts at 150, and width at 240. Each pairs with a code string ("Height Code", "Width Code")
	 * through dualWith.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("y")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Height Code")
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height = 150;

	private final OMLabels labels = new Labels(this);

	private final OMLegend legend = new Legend(this);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.REPLICATION_CODE)
	@Property("ReplicationCode")
	private ICodeValue replicationCode;

	/**
	 * Starts as null, as does the movement type.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("ReplicationCode")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TIME_WINDOW_UNITS)
	@Property("Time Window Units")
	private TimeoutUnitEnum timeWindowUnits;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Time Window Units")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TIME_WINDOWS_MOVEMENT_TYPE)
	@Property("Time Windows Movement Type")
	private TimeWindowsMovementTypeEnum timeWindowsMovementType;

	/**
	 * Gets its parent in the constructor, as in AbstractAnalysisElement.
	 */
	private final RecurringEventProperties updateTimeProperties = new RecurringEventProperties();

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Width Code")
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width = 240;

	/**
	 * Starts as true here, while AbstractAnalysisElement starts its own auto-update flag as false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Time Windows Movement Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_UPDATE)
	@Property("Auto Update")
	private boolean autoUpdate = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Auto Update")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOGGING)
	@Property("Logging")
	private boolean logging;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Logging")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_LEGEND)
	@Property("Show Legend")
	private boolean showLegend;

	/**
	 * @param itemType the kind of expressions the chart shows
	 * @param itemsKind how the changes of its items name them, as in "Dataset Expression Added"
	 */
	protected AbstractChart(Class<? extends OMExpression> itemType, String itemsKind) {
		super();
		this.itemType = itemType;
		this.itemsKind = itemsKind;
		// Links the timing object to this chart once the item settings are stored.
		updateTimeProperties.setParent(this);
	}

	/**
	 * @return the kind of expressions the chart shows
	 */
	public Class<? extends OMExpression> getItemType() {
		return itemType;
	}

	/**
	 * @return the item expressions as a list of their own kind
	 */
	@SuppressWarnings("unchecked")
	protected <T extends OMExpression> List<T> items() {
		// The double cast only relabels the same list, so no copy is made and nothing is checked.
		// Reading elements as T works when itemType is T or a subtype of it, since addModelElement
		// lets in only itemType instances; any other T fails with ClassCastException when an
		// element is read.
		return (List<T>) (List<?>) itemExpressions;
	}

	@Override
	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(Integer backgroundColor) {
		Integer old = this.backgroundColor;
		this.backgroundColor = backgroundColor;
		firePropertyChange("Abstract Chart Background Color", old, backgroundColor);
	}

	@Override
	public Integer getBorderColor() {
		return borderColor;
	}

	@Override
	public void setBorderColor(Integer borderColor) {
		Integer old = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Abstract Chart Border Color", old, borderColor);
	}

	@Override
	public OMChartArea getChartArea() {
		return chartArea;
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// The children are the item expressions alone; the chart area, legend, labels and timing
		// object are not among them.
		return itemExpressions;
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public OMGroup getGroup() {
		// Only a direct parent that is an OMGroup counts. A chart under any other parent, or with
		// none, has no group.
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
		// Code strings for size, position, visibility and selection change are kept under keys.
		// Each getter and its setter must use the same key.
		return getCode("Height Code");
	}

	@Override
	public void setHeightCode(String heightCode) {
		setCode("Height Code", heightCode);
	}

	@Override
	public Collection<? extends OMExpression> getItemExpressions() {
		return itemExpressions;
	}

	@Override
	public OMLabels getLabels() {
		return labels;
	}

	@Override
	public OMLegend getLegend() {
		return legend;
	}

	@Override
	public String getOnSelectionChangeCode() {
		return getCode("On Selection Change Code");
	}

	@Override
	public void setOnSelectionChangeCode(String onSelectionChangeCode) {
		setCode("On Selection Change Code", onSelectionChangeCode);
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
	public TimeoutUnitEnum getTimeWindowUnits() {
		return timeWindowUnits;
	}

	@Override
	public void setTimeWindowUnits(TimeoutUnitEnum timeWindowUnits) {
		TimeoutUnitEnum old = this.timeWindowUnits;
		this.timeWindowUnits = timeWindowUnits;
		firePropertyChange("Time Window Units", old, timeWindowUnits);
	}

	@Override
	public TimeWindowsMovementTypeEnum getTimeWindowsMovementType() {
		return timeWindowsMovementType;
	}

	@Override
	public void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum timeWindowsMovementType) {
		TimeWindowsMovementTypeEnum old = this.timeWindowsMovementType;
		this.timeWindowsMovementType = timeWindowsMovementType;
		firePropertyChange("Time Windows Movement Type", old, timeWindowsMovementType);
	}

	@Override
	public OMRecurringEventProperties getUpdateTimeProperties() {
		return updateTimeProperties;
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
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	@Override
	public void setAutoUpdate(boolean autoUpdate) {
		boolean old = this.autoUpdate;
		this.autoUpdate = autoUpdate;
		firePropertyChange("Auto Update", old, autoUpdate);
	}

	@Override
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, logging);
	}

	@Override
	public boolean isShowLegend() {
		return showLegend;
	}

	@Override
	public void setShowLegend(boolean showLegend) {
		boolean old = this.showLegend;
		this.showLegend = showLegend;
		firePropertyChange("Show Legend", old, showLegend);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// isInstance accepts instances of itemType and of its subclasses, and is false for null,
		// so null is never accepted.
		return itemType.isInstance(element);
	}

	/**
	 * @throws IllegalArgumentException if the element is no item expression of this chart
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// The check comes before any change, so a rejected element leaves the list, its own parent
		// and the listeners untouched. For example, null gives "null is no " followed by the
		// simple name of itemType.
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(element + " is no " + itemType.getSimpleName());
		}
		// The element is added, then gets its parent, then the change is fired, so listeners see
		// it already in the list and linked. Adding the same element again puts it in the list a
		// second time.
		itemExpressions.add((OMExpression) element);
		element.setParent(this);
		// With itemsKind "Abstract Plot Data Item", the change is named "Abstract Plot Data Item
		// Added", with null as the old value and the element as the new value.
		firePropertyChange(itemsKind + " Added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// ArrayList.remove takes out the first equal element only. The element's parent is not
		// changed here.
		boolean removed = itemExpressions.remove(element);
		if (removed) {
			// The change is fired only when something was removed; an absent element returns false
			// and fires nothing.
			firePropertyChange(itemsKind + " Removed", element, null);
		}
		return removed;
	}
}
