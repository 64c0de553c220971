package com.miremex.views.properties.tabbed;

import java.util.List;

/**
 * The sections that a property contributor offers for one selection.
 */
public interface ISelectionDescriptor {

	List<ISectionDescriptor> getSectionDescriptors();
}
