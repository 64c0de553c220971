package com.miremex.components.palletecomposites;

import com.miremex.templates.ElementTemplate;

import org.eclipse.swt.graphics.Image;

public interface IGraphicsItem {

	 String getName();
	 
	 /**
	  * Style is a bit set of the GraphicsItem constants, for example LARGE_IMAGE | SELECTED_STYLE.
	  */
	 Image getImage(int style);
	 
	 /**
	  * In GraphicsItem a null image resets that form to the default image.
	  */
	 void setImage(Image image, int style);
	 
	 String getCategory();
	 
	 void setCategory(String categoryName);

	 boolean isVisible();
	 
	 void setVisible(boolean isVisible);
	 
	 boolean isToolAccosiated();
	 
	 int getDragOperations();
	 
	 Object createDragData(IGraphicsPage graphicsPage);
	 
	 /**
	  * In GraphicsItem, selected images created from here on are reported to this collector.
	  */
	 void setResourceCollector(IResourceCollector resourceCollector);
	 
	 /**
	  * In GraphicsItem this releases only what went through the collector.
	  */
	 void disposeResources();

	 /**
	  * Returns item type id.
	  * @return String id.
	  */
	 String getId();
	 
	 /**
	  * Marks the item as favorite or not favorite.
	  * @param favorite <code>true</code> - mark as favorite, <code>false</code> - mark as not favorite
	  */
	 void setFavoriteItem(boolean favorite);
	 
	 /**
	  * Indicates that the item is marked as favorite.
	  */
	 boolean isFavoriteItem();
	
	/**
	 * Returns ElementTemplate associated with this IGraphicsItem instance
	 */
	public ElementTemplate getTemplate();	 
	 
}
