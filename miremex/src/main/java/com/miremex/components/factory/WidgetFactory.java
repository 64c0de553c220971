package com.miremex.components.factory;

import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The forms toolkit of the IDE's editors and property pages: flat sections, composites and tables on the
 * display of the calling thread.
 */
public class WidgetFactory extends TabbedPropertySheetWidgetFactory {
}
