/*
 * Display settings for a density map markup element, each a getter/setter pair of an enum, double,
 * String, boolean or unit-bearing value, except getEngineDestroyMethodName, which has no setter.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.TimeUnits;

public interface OMDensityMap extends OMAbstractMarkup {

    DencityMapColorSchemeEnum getColorScheme();
    void setColorScheme(DencityMapColorSchemeEnum colorScheme);

    double getCriticalDensity();
    void setCriticalDensity(double criticalDensity);

    String getCustomColor();
    void setCustomColor(String customColor);

    DensityMapDisplayedValue getDisplayedValue();
    void setDisplayedValue(DensityMapDisplayedValue densityMapDisplayedValue);

    boolean isEnableAttenuation();
    void setEnableAttenuation(boolean enableAttenuation);

    /**
     * Read-only: no setter is declared, so the implementing class supplies this name.
     */
    String getEngineDestroyMethodName();

    double getHeight();
    void setHeight(double height);

    DensityMapPeriod getPeriod();
    void setPeriod(DensityMapPeriod densityMapPeriod);

    /**
     * Window length carries its own TimeUnits, unlike the plain double width and height.
     */
    IUnitValue<Double, TimeUnits> getSlidingWindowTime();
    void setSlidingWindowTime(IUnitValue<Double, TimeUnits> slidingWindowTime);

    double getTransparency();
    void setTransparency(double transparency);

    DensityMapTypeEnum getType();
    void setType(DensityMapTypeEnum densityMapType);

    double getWidth();
    void setWidth(double width);

}
