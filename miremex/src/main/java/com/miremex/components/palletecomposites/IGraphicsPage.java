/*
 * Contract for a palette page: its name, layout and view, its items as one collection or grouped
 * by category, and adding an item with or without a category.
 */
package com.miremex.components.palletecomposites;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IGraphicsPage {

	/**
	 * Returns all items of this page.
	 */
	 Collection<IGraphicsItem> getItems();
	 
	 void addItem(IGraphicsItem item);
	 
	 void addItem(IGraphicsItem item, String category);
	 
	 String getPageName();
	 
	 GraphicsLayout getLayout();
	 
	 Map<String, List<IGraphicsItem>> getCategories();

	IGraphicsView getPaletteView();
	
}
