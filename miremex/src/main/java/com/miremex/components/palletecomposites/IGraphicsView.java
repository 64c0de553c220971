/*
 * Contract for a palette view holding one active page, an activated item and a separately selected
 * item, with selection taking the mouse event, plus adding items to or removing them from
 * favorites.
 */
package com.miremex.components.palletecomposites;

import org.eclipse.swt.events.MouseEvent;

public interface IGraphicsView {
	
	 IGraphicsPage getActivePage();

	 void setActivePage(IGraphicsPage graphicsPage, boolean raise);
	 
	 IGraphicsItem getActivatedItem(); 

	 IGraphicsItem getSelectedItem();

	 /**
	  * Activates palette item.
	  */
	 void setActivatedItem(IGraphicsItem activatedItem);
	 
	 /**
	  * Selects palette item.
	  */
	 void setSelectedItem(IGraphicsItem selectedItem, MouseEvent me);
	 
	 void addToFavorite(IGraphicsItem selectedItem, boolean addToFavorAction);
	 
	 void removeFromFavorite(IGraphicsItem selectedItem);
	 	 	 
}
