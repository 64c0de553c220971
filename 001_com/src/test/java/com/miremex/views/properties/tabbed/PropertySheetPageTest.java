package com.miremex.views.properties.tabbed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.junit.jupiter.api.Test;

/**
 * The page lists the selected element's properties as its property source, made by the object
 * model's factory, describes them.
 */
class PropertySheetPageTest {

	@Test
	void pageListsTheSelectedElementsPropertiesFromItsPropertySource() {
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		JavaClass javaClass = new JavaClass("Util");

		PropertySheetEntry root = new PropertySheetEntry();
		root.setPropertySourceProvider(new PropertySheetPage());
		root.setValues(new Object[] { javaClass });

		IPropertySheetEntry[] entries = root.getChildEntries();
		assertEquals(1, entries.length);
		assertEquals("Text", entries[0].getDisplayName());
	}
}
