/*
 * Loads palette picture definitions from an XML resource in the MireMex UI plugin bundle and turns
 * them into GraphicsItemDescriptor lists grouped by category. getItemDescriptors parses the XML
 * root through getResource and loads matching localized strings through getStrings. It then
 * indexes Picture elements by Id and resolves each category's Picture references against that
 * index. Display names come from the properties by Id, with bracketed fallbacks when a key or Id
 * is missing. Results are cached per resource path in a static map, so later calls return the same
 * list object. createSelectedImage separately builds a selection-tinted copy of an image.
 */
package com.miremex.components.palletecomposites;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.xml.XMLParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Utility helper for parsing picture descriptions, their localized strings and images.
 * 
 */
public class ParsePicturesUtils
{
	/**
	 * Looks the dump file up as an entry of the MireMex UI plugin bundle, not of the caller's
	 * plugin.
	 */
	public static Element getResource(String dumpFile) {
		return createRootElement(MireMexUIPlugin.getDefault().getBundle().getEntry(dumpFile));
	}

	/**
	 * Parses the XML at the URL with the project's parser and returns its root element. On an I/O
	 * or JDOM parse error the stack trace is printed and null is returned, which the descriptor
	 * builder turns into an empty list.
	 */
	public static Element createRootElement(URL dumpFile) {
		SAXBuilder builder = XMLParserFactory.newParser();
		Element result = null;
		try {
			Document document = builder.build(dumpFile);
			result = document.getRootElement();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Derives property file names by dropping the last extension of the path. For pictures.xml
	 * with a default locale language of de, it loads pictures.properties, then
	 * pictures_de.properties layered over it. The base file is required: if it is missing, the
	 * path has no dot, or loading throws, the error is logged and null is returned.
	 */
	public static Properties getStrings(String resourceFile) {
		String defaultBundleFile = resourceFile;
	    try
	      {
	        int p = resourceFile.lastIndexOf('.');

	        if (p < 0)
	          {
	            throw new IllegalStateException(resourceFile);
	          }

	        defaultBundleFile = resourceFile.substring(0, p);
	        Properties defaultStrings = new Properties();
	        if (loadPropertiesFile(defaultStrings, defaultBundleFile + ".properties"))
	        {
	        	// Language strings are looked up first and fall back to the base file through the
	        	// Properties defaults chain.
	        	Properties result = new Properties(defaultStrings);
	        	
	        	if (!loadPropertiesFile(result, defaultBundleFile + "_" + Locale.getDefault().getLanguage().toLowerCase() + ".properties"))
	        	{
	        		// Without a language file the base set alone is returned.
	        		result = defaultStrings;
	        	}
	            return result;
	        }
	        throw new IllegalStateException(defaultBundleFile);
	      }
	      catch (Exception e)
	      {
	        ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
	        return null;
	      }
	}

	/**
	 * Uses the element's Id child text as the key. A missing translation shows as the Id in angle
	 * brackets, for example <Start>, while an element with no Id gets defaultName.
	 */
	public static String getLocalizedName(Element element, Properties localeStrings, String defaultName) {
		String name = element.getChildText("Id");
		if (name != null) {
			return getLocalizedName(localeStrings, name, "<" + name + ">");
		}
		return defaultName;
	}

	/**
	 * Returns false without reading when the bundle has no entry of that name. Otherwise it
	 * resolves the entry to a local URL, loads the file at that URL's path into properties, and
	 * closes the stream even if loading throws.
	 */
	private static boolean loadPropertiesFile(Properties properties, String name) throws IOException {
		URL localizedResourceFile = MireMexUIPlugin.getDefault().getBundle().getEntry(name);
		if (localizedResourceFile != null)
	    {
	      URL u = FileLocator.resolve(FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path(localizedResourceFile.getFile()), null));
	      FileInputStream is = new FileInputStream(new File(u.getPath()));
	      try
	      {
	        properties.load(is);
	      }
	      finally
	      {
	        is.close();
	      }
	      return true;
	    }
		return false;
	}

	/**
	 * A null properties set is accepted, so when getStrings returns null every name falls back to
	 * defaultValue.
	 */
	public static String getLocalizedName(Properties localizedStrings, String name, String defaultValue) {
		String localizedName = null;
	    if (localizedStrings != null)
	    {
	      localizedName = localizedStrings.getProperty(name);
	    }
	    return localizedName != null ? localizedName : defaultValue;
	}

	/**
	 * Builds a new 32-bit direct-colour image in which each pixel averages the source pixel and
	 * the system list selection colour: source red 200 and selection red 50 give (200 + 50) >> 1 =
	 * 125. Transparency becomes per-pixel alpha: masked-out or transparent-index pixels get 0,
	 * other pixels get 255, and an alpha channel is copied as is. It uses Display.getCurrent, so
	 * it must run on the UI thread, and the caller must dispose the returned image.
	 */
	public static final Image createSelectedImage(Image image) {
		ImageData sourceData = image.getImageData();
	    ImageData destData = new ImageData(
	        sourceData.width, sourceData.height, 32,
	        new PaletteData(0xFF0000, 0xFF00, 0xFF));
	    ImageData maskData = null;
	    if (sourceData.getTransparencyType() == SWT.TRANSPARENCY_MASK)
	    {
	      maskData = sourceData.getTransparencyMask();
	    }
	
	    RGB selectionColor = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
	
	    RGB pixel;
	    for (int y = 0; y < sourceData.height; ++y)
	      for (int x = 0; x < sourceData.width; ++x)
	      {
	        pixel = sourceData.palette.getRGB(sourceData.getPixel(x, y));
	        destData.setPixel(x, y, ((pixel.red + selectionColor.red) >> 1) << 16
	            | ((pixel.green + selectionColor.green) >> 1) << 8
	            | ((pixel.blue + selectionColor.blue) >> 1));
	        if (sourceData.getTransparencyType() == SWT.TRANSPARENCY_MASK)
	          destData.setAlpha(x, y, maskData.getPixel(x, y) == 0 ? 0 : 255);
	        else if (sourceData.getTransparencyType() == SWT.TRANSPARENCY_PIXEL)
	          destData.setAlpha(x, y, sourceData.getPixel(x, y) == sourceData.transparentPixel ? 0 : 255);
	        else if (sourceData.getTransparencyType() == SWT.TRANSPARENCY_ALPHA)
	          destData.setAlpha(x, y, sourceData.getAlpha(x, y));
	      }
	
	    return new Image(Display.getCurrent(), destData);
	}

	/**
	 * Keyed by dump file path only, so the first call for a path decides which plugin later load
	 * problems for that list were logged against.
	 */
	private static Map<String, List<GraphicsItemDescriptor>> fDescriptorCache = new HashMap<String, List<GraphicsItemDescriptor>>();

	/**
	 * Entries are never removed, so the resource is parsed only on the first request for each
	 * path.
	 */
	public static List<GraphicsItemDescriptor> getItemDescriptors(String dumpFile, AbstractUIPlugin plugin)
	{
		if (fDescriptorCache.get(dumpFile) != null)
			return fDescriptorCache.get(dumpFile);
		
		Element rootElement = getResource(dumpFile);
		Properties properties = getStrings(dumpFile);
		List<GraphicsItemDescriptor> items = getItemDescriptors(dumpFile, plugin, rootElement, properties);
		fDescriptorCache.put(dumpFile, items);
		return items;
	}

	/**
	 * Returns an empty list for a null root. Every descriptor shares one Model whose folder is the
	 * directory that contains the dump file once it is resolved in the bundle.
	 */
	public static List<GraphicsItemDescriptor> getItemDescriptors(String dumpFile, AbstractUIPlugin plugin, Element rootElement, Properties properties)
	{
		List<GraphicsItemDescriptor> items = new ArrayList<GraphicsItemDescriptor>();
		if (rootElement != null) {
			OMModel model = new Model();
			URL model_url = null;
			try {
				model_url = FileLocator.resolve(FileLocator.find(MireMexUIPlugin.getDefault().getBundle(), new Path(dumpFile), null));
			} catch (IOException e) {
				e.printStackTrace();
			}
			model.setModelFolder(new File(model_url.getFile()).getParent());
			
			Map<String, Element> idToPicture = new HashMap<String, Element>(); 
			for (Element pictureElement : rootElement.getChildren("Picture")) {
				String name = pictureElement.getChildText("Id");
				// When two Pictures share an Id, the later one replaces the earlier one in the
				// index and the duplicate is logged.
				if (idToPicture.put(name, pictureElement) != null) {ErrorHandlingUtils.log(plugin, 4, String.format("Duplicate picture id: %s", name));}
			}
			
			// Starts with every indexed Id; each resolved reference removes its Id so that the
			// ones left over can be reported.
			Set<String> unusedIds = new HashSet<String>(idToPicture.keySet());

			
			for (Element categoryElement : rootElement.getChildren("Category")) {
				String categoryName = getLocalizedName(categoryElement, properties, "<<Category>>");
				// Each reference creates a new descriptor, so a picture listed under two
				// categories appears twice, once for each category.
				for (Element pictureRef : categoryElement.getChildren("Picture")) {
					String name = pictureRef.getText();
					Element pictureElement = idToPicture.get(name);
					
					// A reference to an unknown Id throws NullPointerException carrying that Id,
					// and the whole load stops.
					GraphicsItemDescriptor descriptor = createItemDescriptor(properties, Objects.requireNonNull(pictureElement, name));
					descriptor.setCategoryName(categoryName);
					descriptor.setModel(model);
					unusedIds.remove(name);
					items.add(descriptor);
				}
			}
			if (!unusedIds.isEmpty()) {
				ErrorHandlingUtils.log(plugin, 4, String.format("Unused picture ids: %s", unusedIds));
			}

		}
		return items;
	}

	/**
	 * The image is decoded from the trimmed Image text. The ActiveObjectClass child is passed
	 * through unchanged and is null when the element has none.
	 */
	private static GraphicsItemDescriptor createItemDescriptor(Properties properties, Element pictureElement)
	{
		String name = getLocalizedName(pictureElement, properties, "<<Picture>>");
		Image image = PaletteUtilities.decodeImage(pictureElement.getChildTextTrim("Image"));
		Element aoProperties = pictureElement.getChild("ActiveObjectClass");
		GraphicsItemDescriptor item = new GraphicsItemDescriptor(name, image, aoProperties);
		return item;
	}
}
