package com.miremex.views.properties.tabbed;

/**
 * A section of the property sheet page: the properties of the selected element that it shows.
 */
public interface ISection {

	/**
	 * Reads the shown property values again from the selected element.
	 */
	void refresh();

	/**
	 * @return whether the section lays out the properties that the elements' Section annotations put
	 *         in it; a section does so only when it says so
	 */
	default boolean isAnnotated() {
		return false;
	}
}
