/*
 * Palette layout held as data: categories and extra elements map string keys to lists of T, plus
 * an id-to-name map.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.OMDataObject;

import java.util.List;
import java.util.Map;

public interface OMLibraryPaletteDescriptor<T> extends OMDataObject {

	void setCategories(Map<String, List<T>> categories);

	Map<String, List<T>> getCategories();

	void setExtraElements(Map<String, List<T>> extraElements);

	Map<String, List<T>> getExtraElements();

	void setIdToName(Map<String, String> idToName);

	Map<String, String> getIdToName();
}
