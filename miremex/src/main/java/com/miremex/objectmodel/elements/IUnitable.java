package com.miremex.objectmodel.elements;

/**
 * An element that may carry a unit of measure, used only while the useUnits flag is set.
 */
public interface IUnitable {
	public String getUnit();

	public void setUnit(String unit);

	public boolean isUseUnits();

	public void setUseUnits(boolean useUnits);
}
