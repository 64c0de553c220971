package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A stop line placed on a rail track and shifted from it by the offset. It is controlled by a
 * library element and may have its own line color.
 */
public interface OMRailStopline extends ILineColorable, IOffset, ILibraryControlledElement, OMAbstractMarkup {
	// Region Fields
	/** The full library class name for a library controlled element. **/
	String getFullLibraryClassName();
	
	/** The input parameter name for generic library element. **/
	String getInputGenericParameterName();
	
	/** The controller for a library controlled element. **/
	OMLibraryElementController getLibraryController();

	void setLibraryController(OMLibraryElementController libraryController);
	// Endregion
	
	// Region Fields
	/** The line color. Default value is NULL which means that global settings will be used. It also can be parametrized. **/
	Integer getLineColor();

	/**
	 * Null drops the fixed color so the global settings apply; any other value overrides them.
	 */
	void setLineColor(Integer lineColor);

	/** The expression to parametrize LineColor property. **/
	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	/** The shift of the stop line element from the railway track. **/
	double getOffset();

	/**
	 * The offset is a plain double with no unit attached.
	 */
	void setOffset(double offset);
	// Endregion
}
