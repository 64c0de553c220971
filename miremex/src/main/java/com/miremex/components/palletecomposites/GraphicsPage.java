/*
 * Groups a page's items into named categories kept in insertion order, except that the default
 * category, and the leading category on any page but its excluded one, are moved to the front.
 * addItem files each item under its category, creating the list on first use, and tells the item
 * its category; getItems flattens every list in category order. Subclasses set pageName and supply
 * the layout.
 */
package com.miremex.components.palletecomposites;

import com.miremex.ui.PaletteMessages;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GraphicsPage implements IGraphicsPage {
	
	protected String pageName = ""; 
	
	protected LinkedHashMap<String, List<IGraphicsItem>> categories = new LinkedHashMap<String, List<IGraphicsItem>>();
	private IGraphicsView paletteView;
	
	public GraphicsPage(IGraphicsView paletteView) {
		super();
		this.paletteView = paletteView;
	}
	
	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsPage#getPaletteView()
	 */
	@Override
	public IGraphicsView getPaletteView() {
		return paletteView;
	}	

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsPage#getItems()
	 */
	@Override
	public Collection<IGraphicsItem> getItems() {
		// Builds a fresh list on each call, so changing the result leaves the category lists
		// untouched.
		List<IGraphicsItem> allItems = new LinkedList<IGraphicsItem>();
		for (List<IGraphicsItem> itemsList : getCategories().values()) {
			for (IGraphicsItem item : itemsList) {
				allItems.add(item);
			}
		}

		return allItems;
	}
	
	@Override
	public void addItem(IGraphicsItem item) {
		addItem(item, PaletteConstants.DEFAULT_CATEGORY);
	}
	

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsPage#addItem(com.miremex.components.palletecomposites.IGraphicsItem, java.lang.String)
	 */
	@Override
	public void addItem(IGraphicsItem item, String category) {
		// addItem(item, null) files the item under "_General".
		if (category == null) {
			category = PaletteConstants.DEFAULT_CATEGORY;
		}

		if (!getCategories().containsKey(category)) {
			// the default category, and the leading category outside of its excluded page, are placed first
			if ((category == PaletteConstants.DEFAULT_CATEGORY || (category == PaletteMessages.leadingCategory && pageName != PaletteMessages.leadingCategoryExcludedPage)) && !categories.isEmpty()) {
				// Puts the new key first, then re-adds the old entries; putAll keeps a key's first
				// position, so an existing "_General" list replaces the empty one in place. Adding
				// leading category L to {A, _General} gives {_General, L, A}, and _General keeps
				// its items.
				LinkedHashMap<String, List<IGraphicsItem>> newMap = new LinkedHashMap<String, List<IGraphicsItem>>();
				List<IGraphicsItem> generalItems = newMap.get(PaletteConstants.DEFAULT_CATEGORY);
				if (category == PaletteConstants.DEFAULT_CATEGORY) {
					newMap.put(category, new LinkedList<IGraphicsItem>());
				} else {
					if (null != generalItems) {
						newMap.put(PaletteConstants.DEFAULT_CATEGORY, generalItems);
					} else {
						newMap.put(PaletteConstants.DEFAULT_CATEGORY, new LinkedList<IGraphicsItem>());
					}

					newMap.put(category, new LinkedList<IGraphicsItem>());
				}

				newMap.putAll(categories);
				categories.clear();
				categories.putAll(newMap);
			} else {
				// With an empty map there is nothing to reorder, so the first category of any kind
				// is simply appended.
				getCategories().put(category, new LinkedList<IGraphicsItem>());
			}
		}

		List<IGraphicsItem> categoryItems = getCategories().get(category);
		categoryItems.add(item);
		item.setCategory(category);
	}

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsPage#getPageName()
	 */
	@Override
	public String getPageName() {
		return pageName;
	}	

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsPage#getCategories()
	 */
	@Override
	public Map<String, List<IGraphicsItem>> getCategories() {
		return categories;
	}	

}
