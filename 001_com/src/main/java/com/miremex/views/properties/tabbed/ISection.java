package com.miremex.views.properties.tabbed;

/**
 * A section of the property sheet page: the properties of the selected element that it shows.
 */
public interface ISection {

	/**
	 * Reads the shown property values again from the selected element.
	 */
	void refresh();
}
