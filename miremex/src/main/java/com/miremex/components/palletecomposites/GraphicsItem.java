/*
 * Holds a palette item's small and large images and a favorite flag, and builds a selected look
 * for either image when one is first asked for. setImage and getImage take a style bit mask: the
 * LARGE_IMAGE bit picks the large slot and its absence picks the small one, while the
 * SELECTED_STYLE bit makes getImage return a cached selected variant. A resource collector, set
 * before or after those variants exist, is given each one to track and later to dispose, but the
 * shared DEFAULT_IMAGE is never given to it for disposal.
 */
package com.miremex.components.palletecomposites;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.swt.graphics.Image;

public abstract class GraphicsItem implements IGraphicsItem {

	/**
	 * Represents small image form.
	 */
	public static final int SMALL_IMAGE = 0;

	/**
	 * Represents large image form.
	 */
	public static final int LARGE_IMAGE = 1;

	/**
	 * Represents selected item style.
	 */
	public static final int SELECTED_STYLE = 2;
	
	private IResourceCollector resourceCollector;

	/**
	 * Both slots start at the shared DEFAULT_IMAGE, and setImage(null, ...) puts it back, so an
	 * unselected getImage never returns null.
	 */
	private Image smallImage = DEFAULT_IMAGE;

	private Image largeImage = DEFAULT_IMAGE;

	private Image selectedSmallImage;

	private Image selectedLargeImage;

	/**
	 * Static initializers run in text order, so this must stay above DEFAULT_IMAGE, whose
	 * initializer calls it; moved below, it would still be null there.
	 */
	protected static final ImageManager IMAGE_MANAGER = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private boolean favorite;

	public GraphicsItem(String name) {
		super();
	}

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsItem#setImage(org.eclipse.swt.graphics.Image, int)
	 */
	@Override
	public void setImage(Image image, int style) {
		// SMALL_IMAGE is zero, so any style without bit 1 means small; style 3 (LARGE_IMAGE |
		// SELECTED_STYLE) still sets the large slot.
		if((style & LARGE_IMAGE) > 0) {
			if(image == null) {
				largeImage = DEFAULT_IMAGE;
			}
			else {
				largeImage = image;				
			}										
		}
		else {
			if(image == null) {
				smallImage = DEFAULT_IMAGE;
			}
			else {
				smallImage = image;				
			}										
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsItem#getImage(int)
	 */
	@Override
	public Image getImage(int style) {
		//** Obtain selected image. Create if necessary
		if ((style & SELECTED_STYLE) > 0) {
			if ((style & LARGE_IMAGE) > 0) {
				if (selectedLargeImage == null) {
					// Built from whichever large image is current at the first selected request,
					// then reused on every later request.
					selectedLargeImage = ParsePicturesUtils.createSelectedImage(largeImage);
					if(resourceCollector != null) {
						resourceCollector.collect(selectedLargeImage);
					}
				}
				return selectedLargeImage;
			}
			else {
				if (selectedSmallImage == null) {
					selectedSmallImage = ParsePicturesUtils.createSelectedImage(smallImage);
					if(resourceCollector != null) {
						resourceCollector.collect(selectedSmallImage);
					}
				}
				return selectedSmallImage;
			}
		}
		//** Obtain unselected image
		else {
			return (style & LARGE_IMAGE) > 0 ? largeImage : smallImage;
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsItem#setResourceCollector(com.miremex.components.palletecomposites.IResourceCollector)
	 */
	@Override
	public void setResourceCollector(IResourceCollector collector) {
		this.resourceCollector = collector;
		// Handing over variants made earlier lets the collector track them whether it was set
		// before or after the first selected getImage call.
		if(resourceCollector != null && selectedSmallImage != null) {
			resourceCollector.collect(selectedSmallImage);
		}
		if(resourceCollector != null && selectedLargeImage != null) {
			resourceCollector.collect(selectedLargeImage);
		}
	}	

	/* (non-Javadoc)
	 * @see com.miremex.components.palletecomposites.IGraphicsItem#disposeResources()
	 */
	@Override
	public void disposeResources() {
		if(resourceCollector != null) {
			if(selectedSmallImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(selectedSmallImage);
			}
			if(selectedLargeImage != DEFAULT_IMAGE) {
				resourceCollector.dispose(selectedLargeImage);
			}
		}			
	}	
	
	@Override
	public void setFavoriteItem(boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public boolean isFavoriteItem() {
		return favorite;
	}
		
	/**
	 * default image.
	 */
	public static final Image DEFAULT_IMAGE = IMAGE_MANAGER.findImage("icons/etool16/ActiveObject_edit.gif").createImage(); //$NON-NLS-1$

}
