/*
 * Keeps the selection state for a graphics item chooser: the active page, chosen from a map keyed
 * by animation container type, plus the selected and activated items. Selecting an item clears the
 * activated item, repaints the attached scrolled area and reports the item back to the host
 * chooser. The favorite methods have empty bodies.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IGraphicsView;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultGraphicsView implements IGraphicsView {

	private IGraphicsItem activatedItem;
	private IGraphicsItem selectedItem;
	private IGraphicsPage activePage;


	/**
	 * Can be swapped wholesale by setPageMap; putPage and getPage then act on the new map.
	 */
	private Map<AnimationContainerType, IGraphicsPage> pageMap = new HashMap<AnimationContainerType, IGraphicsPage>();
	private ScrolledComposite scrolledComposite;
	
	private GraphicsItemChooser host;

	public DefaultGraphicsView(GraphicsItemChooser host){
		this.host = host;
	}

	@Override
	public IGraphicsPage getActivePage() {
		return activePage;
	}

	@Override
	public void setActivePage(IGraphicsPage page, boolean autoSelectFirstItem) {
		// autoSelectFirstItem is ignored; only the page reference changes.
		activePage = page;
	}

	@Override
	public IGraphicsItem getActivatedItem(){
		return this.activatedItem;
	}

	@Override
	public void setActivatedItem(IGraphicsItem item){
		this.activatedItem = item;
	}
	
	@Override
	public IGraphicsItem getSelectedItem() { return selectedItem; }

	@Override
	public void setSelectedItem(IGraphicsItem item, MouseEvent me) {
		selectItem(item);
		// The host is told after local state is updated; the mouse event is not used.
		host.setSelectedItem(item, true);
	}

	@Override
	public void addToFavorite(IGraphicsItem item, boolean performSelect) { }

	@Override
	public void removeFromFavorite(IGraphicsItem item) {	}

	public void selectItem(IGraphicsItem item) {
		selectedItem = item;
		setActivatedItem(null);
		if(getScrolledComposite() != null){
			Rectangle r = getScrolledComposite().getClientArea();
			// Redraws the whole client area, children included, so the new selection gets painted.
			// This is skipped when no scrolled composite is attached.
			getScrolledComposite().redraw(r.x, r.y, r.width, r.height, true);
		}
	}

	public void activatePageFor(AnimationContainerType containerType){
		// Sets activePage to null when no page is registered for the type.
		activePage = pageMap.get(containerType);
	}


	public void setPageMap(Map<AnimationContainerType, IGraphicsPage> pageMap){
		this.pageMap = pageMap;
	}

	public Map<AnimationContainerType, IGraphicsPage> getPageMap(){
		return this.pageMap;
	}

	public void putPage(AnimationContainerType containerType, IGraphicsPage page){
		pageMap.put(containerType, page);
	}

	public IGraphicsPage getPage(AnimationContainerType containerType){
		return pageMap.get(containerType);
	}

	public void setScrolledComposite(ScrolledComposite scrollable) { this.scrolledComposite = scrollable; }

	public ScrolledComposite getScrolledComposite() { return scrolledComposite; }
	
	public AnimationContainerType getActivePageKey(){
		 Set<Entry<AnimationContainerType, IGraphicsPage>> entrySet = pageMap.entrySet();
		 
		 // Reverse lookup by reference identity. It returns null when the active page is not in
		 // the map, and if a page is stored under several keys, any one of them may come back.
		 Optional<AnimationContainerType> findAny = entrySet.stream().filter(e -> e.getValue() == activePage).map(e -> e.getKey()).findAny();
		 
		 return findAny.orElse(null);
	}
}
