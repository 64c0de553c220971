package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * API for any element that will be passed to property creator
 * @param <T> - Any element that has custom property builder
 */
public interface ElementPropertyBuilder<T extends AbstractModelElement> {

    String BUILDER_CLASS_NAME = "com.miremex.properties.ElementPropertiesBuilder";

    void build(T element, List<PropertyEntry<T>> entries, PropertySheetPage source, Composite parent);

    void dispose();
}
