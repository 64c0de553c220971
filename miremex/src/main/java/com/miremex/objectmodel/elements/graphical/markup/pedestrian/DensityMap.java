/*
 * Model element for a density map whose settings are plain fields with getter and setter pairs;
 * each setter fires firePropertyChange with the old and new values under the key its field's
 * @Property declares. The general settings run in one @TopAdjacent chain from "Obstacle" through
 * color scheme, critical density, custom color, displayed value, period, sliding window time,
 * transparency and type to attenuation. Height and width follow "Z" in the position section. It
 * also reports "onDestroy" through getEngineDestroyMethodName.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A density map of a pedestrian space: it colours the space by the pedestrians density (or another
 * displayed value) over a period.
 */
public class DensityMap extends AbstractMarkup implements OMDensityMap {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.DENSITY_MAP_COLOR_SCHEME)
	@Property("Density Map Color Scheme")
	private DencityMapColorSchemeEnum colorScheme = DencityMapColorSchemeEnum.LOGARITHMIC;

	/**
	 * No initializer, so it starts at 0.0.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Density Map Color Scheme")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.CRITICAL_DENSITY)
	@Property("Critical Density")
	private double criticalDensity;

	/**
	 * Color held as free text from a plain text editor, not as an Integer like the color fields of
	 * Robot and Elevator; null until set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Critical Density")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.CUSTOM_COLOR)
	@Property("Custom Color")
	private String customColor;

	/**
	 * Starts at MAX.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Custom Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.DISPLAYED_VALUE)
	@Property("Displayed Value")
	private DensityMapDisplayedValue displayedValue = DensityMapDisplayedValue.MAX;

	/**
	 * Height and width are plain doubles, not unit values, and both start at 0.0 until their
	 * setters are called.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height")
	private double height;

	/**
	 * Starts at COMPLETE; no code in this class links it to slidingWindowTime, which keeps its own
	 * value whatever period is chosen.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Displayed Value")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PERIOD)
	@Property("Period")
	private DensityMapPeriod period = DensityMapPeriod.COMPLETE;

	/**
	 * Each instance starts with its own new 1.0-minute UnitValue.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Period")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.SLIDING_WINDOW_TIME)
	@Property("Sliding Window Time")
	private IUnitValue<Double, TimeUnits> slidingWindowTime = new UnitValue<>(1.0, TimeUnits.MINUTE);

	/**
	 * Starts at 0.0; setTransparency accepts any double, as this class makes no range check.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Sliding Window Time")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.TRANSPARENCY)
	@Property("Transparency")
	private double transparency;

	/**
	 * Starts at PEDESTRIAN.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Transparency")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private DensityMapTypeEnum type = DensityMapTypeEnum.PEDESTRIAN;

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Height")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_ATTENUATION)
	@Property("Enable Attenuation")
	private boolean enableAttenuation;

	public DensityMap() {
		super();
	}

	public DensityMap(String name) {
		super(name);
	}

	@Override
	public DencityMapColorSchemeEnum getColorScheme() {
		return colorScheme;
	}

	@Override
	public void setColorScheme(DencityMapColorSchemeEnum colorScheme) {
		// The previous scheme is kept before the assignment so that listeners receive both values;
		// every setter below follows this order.
		DencityMapColorSchemeEnum old = this.colorScheme;
		this.colorScheme = colorScheme;
		firePropertyChange("Density Map Color Scheme", old, colorScheme);
	}

	@Override
	public double getCriticalDensity() {
		return criticalDensity;
	}

	@Override
	public void setCriticalDensity(double criticalDensity) {
		double old = this.criticalDensity;
		this.criticalDensity = criticalDensity;
		firePropertyChange("Critical Density", old, criticalDensity);
	}

	@Override
	public String getCustomColor() {
		return customColor;
	}

	@Override
	public void setCustomColor(String customColor) {
		String old = this.customColor;
		this.customColor = customColor;
		firePropertyChange("Custom Color", old, customColor);
	}

	@Override
	public DensityMapDisplayedValue getDisplayedValue() {
		return displayedValue;
	}

	@Override
	public void setDisplayedValue(DensityMapDisplayedValue displayedValue) {
		DensityMapDisplayedValue old = this.displayedValue;
		this.displayedValue = displayedValue;
		firePropertyChange("Displayed Value", old, displayedValue);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		// No check keeps the height positive or non-zero; any double, including a negative one, is
		// stored and announced.
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public DensityMapPeriod getPeriod() {
		return period;
	}

	@Override
	public void setPeriod(DensityMapPeriod period) {
		DensityMapPeriod old = this.period;
		this.period = period;
		firePropertyChange("Period", old, period);
	}

	@Override
	public IUnitValue<Double, TimeUnits> getSlidingWindowTime() {
		return slidingWindowTime;
	}

	@Override
	public void setSlidingWindowTime(IUnitValue<Double, TimeUnits> slidingWindowTime) {
		// The given value object is stored as passed, so the field and the caller refer to the
		// same object.
		IUnitValue<Double, TimeUnits> old = this.slidingWindowTime;
		this.slidingWindowTime = slidingWindowTime;
		firePropertyChange("Sliding Window Time", old, slidingWindowTime);
	}

	@Override
	public double getTransparency() {
		return transparency;
	}

	@Override
	public void setTransparency(double transparency) {
		double old = this.transparency;
		this.transparency = transparency;
		firePropertyChange("Transparency", old, transparency);
	}

	@Override
	public DensityMapTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(DensityMapTypeEnum type) {
		DensityMapTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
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
	public boolean isEnableAttenuation() {
		return enableAttenuation;
	}

	@Override
	public void setEnableAttenuation(boolean enableAttenuation) {
		boolean old = this.enableAttenuation;
		this.enableAttenuation = enableAttenuation;
		firePropertyChange("Enable Attenuation", old, enableAttenuation);
	}

	@Override
	public String getEngineDestroyMethodName() {
		// The method name is a string constant, so the compiler does not check that a method of
		// that name exists.
		return "onDestroy";
	}
}
