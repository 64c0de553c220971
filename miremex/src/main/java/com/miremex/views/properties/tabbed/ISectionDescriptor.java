package com.miremex.views.properties.tabbed;

import java.util.List;

/**
 * A section that a property contributor registers: the section and the kinds of element it
 * shows.
 */
public interface ISectionDescriptor {

	ISection getSectionClass();

	/**
	 * @return the fully qualified class names of the elements the section shows
	 */
	List<String> getInputTypes();
}
