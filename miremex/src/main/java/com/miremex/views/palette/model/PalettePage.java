package com.miremex.views.palette.model;

import com.miremex.ImageManager;
import com.miremex.components.palletecomposites.GraphicsPage;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.views.palette.GEPaletteView;

import org.eclipse.swt.graphics.Image;

public class PalettePage extends GraphicsPage {

	/**
	 * Resolved when the class loads, so the plugin must already be started.
	 */
	private static final ImageManager imageManager = ImageManager
			.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	private Image pageImage = null;
	private boolean showInSearch = false;
	protected GraphicsLayout paletteLayout = new ListLayout();

	public PalettePage(String name, Image pageImage, GEPaletteView paletteView,
			boolean showInSearch) {
		super(paletteView);
		this.pageName = name;
		this.showInSearch = showInSearch;
		// A null image is replaced by the default library icon, so pageImage is set either way.
		// Each fallback creates a new Image for that page.
		if (pageImage == null) {
			this.pageImage = imageManager
					.findImage("icons/eview16/Library_view.gif").createImage();
		} else {
			this.pageImage = pageImage;
		}
	}

	/**
	 * Gets the page icon.
	 * 
	 * @return the icon of the page or null
	 */
	public Image getPageImage() {
		return pageImage;
	}

	/**
	 * Gets specific layout for the items on the page
	 * 
	 * @return specific layout for the items on the page
	 */
	public GraphicsLayout getLayout() {
		return paletteLayout;
	}

	public boolean isShowInSearch() {
		return showInSearch;
	}
	
	/**
	 * Replaces the default ListLayout. PicturesPage uses this field for large icons.
	 */
	public void setLayout(GraphicsLayout layout){
		paletteLayout = layout;
	}
}
