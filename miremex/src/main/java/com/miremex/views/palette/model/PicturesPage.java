package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.components.palletecomposites.layout.LargeIconsLayout;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.ui.UIUtils;
import com.miremex.views.palette.GEPaletteView;

import java.util.List;
import java.util.Properties;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

/**
 * New palette page - represents a collection of pictures
 * 
 * 
 */
public class PicturesPage extends PalettePage {
	/**
	 * Key for the page title in the jar's localized strings. "<Pictures>" is used when the key is
	 * absent.
	 */
	private static final String PALETTE_NAME_KEY = "_Palette_Name_";

	public PicturesPage(String jarName, GEPaletteView paletteView) {
		// The resource and strings are parsed from the jar first because the super constructor
		// needs the title and preview image.
		this(ParsePicturesUtils.getResource(jarName), ParsePicturesUtils.getStrings(jarName), jarName, paletteView);
	}

	private PicturesPage(Element resource, Properties properties, String jarName, GEPaletteView paletteView) {
		super(ParsePicturesUtils.getLocalizedName(properties, PALETTE_NAME_KEY, "<Pictures>"),
				loadPreviewImage(resource), paletteView, true);
		// Items are loaded first. The layout is then switched from the default ListLayout to large
		// icons.
		loadItems(jarName);
		this.paletteLayout = new LargeIconsLayout();
	}

	/**
	 * Loads the preview image for the page represented by the specified xml
	 * 
	 * @param resource
	 *            the xml with image for the page
	 * @return the image or null if not present
	 */
	private static Image loadPreviewImage(Element resource) {
		// Null here makes PalettePage use its default icon.
		if (resource == null || resource.getChild("Image") == null) {
			return null;
		}
		String encodedImage = resource.getChildTextTrim("Image");
		return PaletteUtilities.decodeImage(encodedImage);
	}

	/**
	 * Loads the picture items for the page.
	 * 
	 * @param jarName
	 *            the jar that contains the items
	 */
	private void loadItems(String jarName) {
		List<GraphicsItemDescriptor> descriptions = ParsePicturesUtils.getItemDescriptors(
				jarName, MireMexGraphicalEditorPlugin.getDefault());
		BasicOMSerializerImpl serializer = new BasicOMSerializerImpl();
		for (GraphicsItemDescriptor description : descriptions) {
			String pictureName = description.getPictureName();
			Image image = description.getPictureImage();
			String category = description.getCategoryName();

			OMActiveObjectClass container = UIUtils.readPictureAOC(serializer, description);
			PictureItem item = new PictureItem(pictureName, image, container, jarName);

			// The picture's class is parented to the descriptor's model before the item is added.
			item.getContainer().setParent(description.getModel());
			addItem(item, category);
		}
	}
}
