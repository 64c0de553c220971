/*
 * Fills a palette page with the contents of one library. populateItems walks the library's palette
 * descriptor category by category. Known ids map to fixed palette category names; other ids go
 * through ModelUtilities. Entries may be active object classes, element classes, or names resolved
 * against another library in the workspace. Entries listed under no category fall into the blocks
 * category. Developer-mode blocks are left out unless both preferences are on. A second pass then
 * adds one templates-category item for each template of every library or element item.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.tools.ICreationTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.library.OMLibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.PaletteCategories;
import com.miremex.ui.ElementFactory;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.TemplatedElementFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.graphics.Image;

public class LibraryPage extends PalettePage {
	public static final String BLOCKS_CATEGORY_ID = "Blocks";
	public static final String DEVELOPER_MODE_CATEGORY_ID = "Developer Mode Blocks";
	/**
	 * Maps descriptor category ids to the names shown in the palette; ids missing here are
	 * resolved through ModelUtilities.
	 */
	public final static Map<String, String> librariesCategoryNames = new HashMap<String, String>();

	static {
		librariesCategoryNames.put(BLOCKS_CATEGORY_ID, PaletteCategories.BLOCKS);
		librariesCategoryNames.put(DEVELOPER_MODE_CATEGORY_ID, PaletteCategories.DEVELOPER_MODE_BLOCKS);
		librariesCategoryNames.put("Markup", PaletteCategories.MARKUP);
		librariesCategoryNames.put("Other blocks", PaletteCategories.OTHER_BLOCKS);
	}

	private OMLibrary library;
	/**
	 * Package-visible default factory used for every element item on this page; templated items
	 * wrap it.
	 */
	ElementFactory elementFactory = new DefaultElementFactory();

	public LibraryPage(OMLibrary library, GEPaletteView view) {
		// The icon is loaded by a static method because it is needed before the constructor body
		// runs. A null icon makes PalettePage fall back to its default image. populateItems must
		// come after library is assigned because it reads it.
		super(library.getName(), loadIcon(library), view, true);
		this.library = library;
		populateItems();
	}

	/**
	 * Obtains the library the page is generated from
	 * 
	 * @return the library
	 */
	public OMLibrary getLibrary() {
		return library;
	}

	/**
	 * Follows the same lookup as LibraryItem.loadIcon, by file name at the jar root. It returns
	 * null on any miss or IOException, but creates the image with a null device.
	 */
	private static Image loadIcon(OMLibrary library) {
		Image smallImage = null;
		String iconPath = library.getIconFileName();
		if (iconPath != null) {
			String iconFileName = new File(iconPath).getName();
			if (!iconFileName.equals("")) {
				try (JarFile jarFile = new JarFile(library.getLibraryFileName())) {
					JarEntry jarEntry = jarFile.getJarEntry(iconFileName);
					if (jarEntry != null) {
						smallImage = new Image(null, jarFile.getInputStream(jarEntry));
					}
				} catch (IOException e) {
				}
			}
		}
		return smallImage;
	}

	/**
	 * Clears and recreate palette items for the page
	 */
	public void recreateItems() {
		// Categories must be emptied first, or repopulating would add every item a second time.
		categories.clear();
		populateItems();
	}

	/**
	 * Adds the palette items for the palette elements
	 */
	@SuppressWarnings("unchecked")
	private void populateItems() {
		OMLibraryPaletteDescriptor<Object> paletteDescriptor = library.getPaletteDescriptor();
		if (paletteDescriptor != null) {
			// Computed before the loop so that the Blocks category, or the fallback after the
			// loop, can place the entries that no category claims.
			Set<OMAOCEntry> remainingEntries = collectUncategorizedEntries(paletteDescriptor);
			Map<String, List<Class<? extends AbstractModelElement>>> extraElements = (Map) paletteDescriptor
					.getExtraElements();
			for (Entry<String, List<Object>> entry : paletteDescriptor.getCategories().entrySet()) {
				String defaultPackageName = entry.getKey();
				List<Object> packageEntries = entry.getValue();
				String category = librariesCategoryNames.get(defaultPackageName);
				if (category == null) {
					category = ModelUtilities.getPaletteCategoryName(paletteDescriptor, defaultPackageName);
				}

				// Ids in LIBRARY_PACKAGES name another library. The first workspace library with
				// that Java package supplies the entries, each list value is treated as a class
				// name, and unknown names are skipped. The items are grouped under that library's
				// name, not under category.
				if (ModelUtilities.LIBRARY_PACKAGES.contains(defaultPackageName)) {
					OMLibrary depedencyLibrary = null;
					for (OMLibrary lib : MireMexWorkspace.getGlobalContext().getLibraries()) {
						if (lib.getJavaPackageName().equals(defaultPackageName)) {
							depedencyLibrary = lib;
							break;
						}
					}
					if (depedencyLibrary != null) {
						Map<String, OMAOCEntry> aocEntries = new HashMap<String, OMAOCEntry>();
						for (OMAOCEntry omaocEntry : depedencyLibrary.getAocEntries()) {
							aocEntries.put(omaocEntry.getActiveObjectClass().getName(), omaocEntry);
						}
						for (Object className : packageEntries) {
							OMAOCEntry classEntry = aocEntries.get(className);
							if (classEntry != null) {
								addItem(new LibraryItem(depedencyLibrary, classEntry),
										depedencyLibrary.getName());
							}
						}
					}
				} else if (defaultPackageName.equals(BLOCKS_CATEGORY_ID)) {
					for (OMAOCEntry omaocEntry : remainingEntries) {
						// Classes whose name ends with "_xjal" are never shown as blocks.
						if (omaocEntry.getActiveObjectClass().getName().endsWith("_xjal")) {
							continue;
						}
						addItem(new LibraryItem(library, omaocEntry), category);
						// Extra elements are keyed by the block's class name and are inserted
						// right after that block, in the same category.
						List<Class<? extends AbstractModelElement>> elements = extraElements
								.get(omaocEntry.getActiveObjectClass().getName());
						if (elements != null) {
							for (Object object : elements) {
								if (object instanceof Class) {
									ElementItem<? extends ICreationTool> element = GEPaletteView.createElementItem(
											(Class<? extends AbstractModelElement>) object, elementFactory, null);
									addItem(element, category);
								}
							}
						}
					}
					// Cleared so that the fallback loop after the category walk adds nothing
					// twice.
					remainingEntries.clear();
				} else if (defaultPackageName.equals(DEVELOPER_MODE_CATEGORY_ID) && !isShowDeveloperBlocks()) {
					// developer blocks are skipped unless they are shown
					continue;
				} else {
					// Element classes become ElementItems and active object class entries become
					// LibraryItems, each under this category.
					for (Object object : packageEntries) {
						PaletteItem item = null;
						if (object instanceof Class) {
							item = GEPaletteView.createElementItem(
									(Class<? extends AbstractModelElement>) object, elementFactory, null);
						} else if (object instanceof OMAOCEntry) {
							item = new LibraryItem(library, (OMAOCEntry) object);
						}
						addItem(item, category);
					}
				}
			}

			// Reached with entries only when the descriptor has no Blocks category. Those
			// uncategorized entries then go to PaletteCategories.BLOCKS.
			String category = librariesCategoryNames.get(BLOCKS_CATEGORY_ID);
			for (OMAOCEntry omaocEntry : remainingEntries) {
				addItem(new LibraryItem(library, omaocEntry), category);
			}
		} else {
			// With no palette descriptor, every active object class of the library goes into the
			// "_General" category.
			for (OMAOCEntry omaocEntry : library.getAocEntries()) {
				addItem(new LibraryItem(library, omaocEntry), "_General");
			}
		}

		Collection<IGraphicsItem> tmp = getItems();
		// create templates
		for (IGraphicsItem currItem : tmp) {
			// Library items look up templates by their active object class, while element items
			// look them up by element class name. Each template yields a new item in the templates
			// category.
			if (currItem instanceof LibraryItem) {
				LibraryItem item = (LibraryItem) currItem;
				List<ElementTemplate> templates = ElementTemplateManger
						.getTemplates(item.getActiveObjectClass());
				for (ElementTemplate template : templates) {
					addItem(new LibraryItem(item.getLibrary(), item.getAocEntry(),
							template), PaletteCategories.TEMPLATES);
				}
			} else if (currItem instanceof ElementItem) {
				ElementItem<?> item = (ElementItem<?>) currItem;
				List<ElementTemplate> templates = ElementTemplateManger
						.getTemplates(item.getElementClass().getName());
				for (ElementTemplate template : templates) {
					addItem(GEPaletteView
							.createElementItem(item.getElementClass(),
									new TemplatedElementFactory(template,
											elementFactory), template),
							PaletteCategories.TEMPLATES);
				}
			}
		}
	}

	public static boolean isShowDeveloperBlocks() {
		// Both the library developer mode and the developer-blocks display preference must be
		// true.
		if (MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode") &&
				MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowLibraryDeveloperBlocks")) {
			return true;
		}
		return false;
	}

	private Set<OMAOCEntry> collectUncategorizedEntries(OMLibraryPaletteDescriptor<Object> paletteDescriptor) {
		// A LinkedHashSet keeps the library's entry order. Any OMAOCEntry that appears in any
		// category list is removed, matched by equals. Class objects and names in those lists are
		// filtered out and never remove anything.
		Set<OMAOCEntry> remainingEntries = new LinkedHashSet<>(library.getAocEntries());
		paletteDescriptor.getCategories().values().stream()
				.flatMap(Collection::stream)
				.filter(OMAOCEntry.class::isInstance)
				.forEach(remainingEntries::remove);
		return remainingEntries;
	}
}
