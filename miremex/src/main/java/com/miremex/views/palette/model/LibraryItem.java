/*
 * Palette entry for an active object class from a library jar. The icons are read from the library
 * jar by file name, and the large icon falls back to the small one. Dragging passes the existing
 * active object class itself, or that class wrapped with a template, and the operation is a link
 * rather than a copy. The id joins the library package, the class name and the template name.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.graphicaleditor.tools.drop.DroppedTemplate;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.templates.ElementTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LibraryItem extends PaletteItem {
	private final OMAOCEntry aocEntry;
	private final ElementTemplate template;
	private OMLibrary library;
	private OMActiveObjectClass activeObjectClass;

	public LibraryItem(OMLibrary library, OMAOCEntry aocEntry) {
		this(library, aocEntry, null);
	}

	public LibraryItem(OMLibrary library, OMAOCEntry aocEntry,
			ElementTemplate template) {
		// The label is the class name with spaces inserted before each capitalised word, so
		// "MyBlock" becomes "My Block". Runs of capitals are left joined.
		super(addSpaces(aocEntry.getActiveObjectClass().getName()));
		this.aocEntry = aocEntry;
		this.template = template;

		Image smallImage = loadIcon(library, aocEntry.getIcon16FileName());
		Image largeImage = loadIcon(library, aocEntry.getIcon32FileName());

		setImage(smallImage, 0);
		// When no 32-pixel icon loads, the 16-pixel one fills both slots.
		setImage(largeImage != null ? largeImage : smallImage, 1);

		activeObjectClass = aocEntry.getActiveObjectClass();
		this.library = library;
	}

	/**
	 * Only the file name part of iconPath is used, so the icon is looked up at the root of the
	 * library jar. Returns null for a null or empty name, a missing entry or an IOException.
	 */
	private Image loadIcon(OMLibrary library, String iconPath) {
		Image smallImage = null;
		if (iconPath != null) {
			String iconFileName = new File(iconPath).getName();

			if (!iconFileName.equals("")) {
				try (JarFile jarFile = new JarFile(library.getLibraryFileName())) {
					JarEntry jarEntry = jarFile.getJarEntry(iconFileName);
					if (jarEntry != null) {
						// The image is created on the calling thread's current Display.
						smallImage = new Image(Display.getCurrent(), jarFile.getInputStream(jarEntry));
					}
				} catch (IOException e) {
				}
			}
		}
		return smallImage;
	}

	public OMActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		ArrayList<Object> result = new ArrayList<Object>(1);

		if (template == null) {
			// The drag carries the library's own class object, not a copy, which matches the
			// DROP_LINK operation below.
			result.add(getActiveObjectClass());
		} else {
			DroppedTemplate droppedTemplate = new DroppedTemplate(template,
					getActiveObjectClass());
			result.add(droppedTemplate);
		}
		return result;
	}

	/**
	 * @return the aocEntry
	 */
	public OMAOCEntry getAocEntry() {
		return aocEntry;
	}

	/**
	 * @return the library
	 */
	public OMLibrary getLibrary() {
		return library;
	}

	@Override
	public int getDragOperations() {
		return DND.DROP_LINK;
	}

	@Override
	public String getId() {
		// is unique
		return String.format("%s/%s/%s", library.getJavaPackageName(),
				activeObjectClass.getName(),
				template == null ? "" : template.getName());
	}

	@Override
	public ElementTemplate getTemplate() {
		return template;
	}

	@Override
	public String getName() {
		if (template == null) {
			return super.getName();
		} else {
			return String.format("%s - %s", template.getName(), super.getName());
		}
	}
}
