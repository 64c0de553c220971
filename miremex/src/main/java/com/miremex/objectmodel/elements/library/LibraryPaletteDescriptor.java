package com.miremex.objectmodel.elements.library;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How the blocks of a library are laid out in the palette: the elements of each category, the
 * extra elements, and the names shown for the element ids.
 *
 * @param <T> the type of the palette elements
 */
public class LibraryPaletteDescriptor<T> implements OMLibraryPaletteDescriptor<T> {

	private Map<String, List<T>> categories = new LinkedHashMap<>();

	private Map<String, List<T>> extraElements = new LinkedHashMap<>();

	private Map<String, String> idToName = new LinkedHashMap<>();

	@Override
	public Map<String, List<T>> getCategories() {
		return categories;
	}

	@Override
	public void setCategories(Map<String, List<T>> categories) {
		this.categories = categories;
	}

	@Override
	public Map<String, List<T>> getExtraElements() {
		return extraElements;
	}

	@Override
	public void setExtraElements(Map<String, List<T>> extraElements) {
		this.extraElements = extraElements;
	}

	@Override
	public Map<String, String> getIdToName() {
		return idToName;
	}

	@Override
	public void setIdToName(Map<String, String> idToName) {
		this.idToName = idToName;
	}

	/**
	 * Adds the element to the category, creating the category first; a null element only
	 * registers the category.
	 */
	public void addItem(String category, T item) {
		List<T> items = categories.computeIfAbsent(category, key -> new ArrayList<>());
		if (item != null)
			items.add(item);
	}

	/**
	 * Adds an extra element shown after the named block.
	 */
	public void addExtraElement(String blockName, T element) {
		extraElements.computeIfAbsent(blockName, key -> new ArrayList<>()).add(element);
	}
}
