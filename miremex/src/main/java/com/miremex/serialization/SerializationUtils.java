/*
 * Parses two optional parts of a library descriptor: LibraryPolicy restrictions and the palette
 * layout. The palette parser needs the Library to hold its class entries already, because palette
 * items name classes that it resolves through those entries.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.LibraryPolicy;
import com.miremex.objectmodel.elements.library.Restriction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class SerializationUtils {

	public static LibraryPolicy parseLibraryPolicyElement(Element element) {
		// A null element is rejected with IllegalArgumentException.
		if (element == null)
			throw new IllegalArgumentException();

		LibraryPolicy policy = null;

		List<Element> restrictionEls = element.getChildren("Restriction");
		if (restrictionEls != null) {
			// Only restrictions that parse are kept. One with a blank or missing Regex is skipped,
			// and one whose MaxCount is missing or not an integer, such as "ten", fails, is logged
			// and is skipped.
			For_restrictions: for (Element res_el : restrictionEls) {
				try {
					String regex = res_el.getChildText("Regex");
					if (regex == null || regex.trim().length() <= 0)
						continue For_restrictions;
					int maxCount = Integer.parseInt(res_el.getChildText("MaxCount"));
					Restriction re = new Restriction(regex, maxCount);
					if (policy == null) {
						policy = new LibraryPolicy();
					}
					policy.addRestriction(re);
				} catch (Throwable ex) {
					System.err.println("Error while parsing Restriction element");
				}
			}
		}
		// With no valid restriction the result is null and the Edition attribute is never read.
		if (policy != null) {
			String productEdition = element.getAttributeValue("Edition");
			if (productEdition != null) {
				policy.setProductEdition(productEdition);
			}
		}
		return policy;
	}

	public static LibraryPaletteDescriptor parseLibraryPaletteDescriptor(
			Library library, Element paletteEl) {
		if (paletteEl == null)
			return null;
		// Entries are keyed by class name, so when two entries share a name the later one stays in
		// the map.
		Map<String, AOCEntry> aocEntries = new LinkedHashMap<String, AOCEntry>();
		for (OMAOCEntry aoce : library.getAocEntries()) {
			aocEntries.put(aoce.getActiveObjectClass().getName(), (AOCEntry) aoce);
		}
		LibraryPaletteDescriptor descriptor = new LibraryPaletteDescriptor();
		List<Element> categories = paletteEl.getChildren("Category");
		if (categories != null) {
			for (Element categoryEl : categories) {
				// Each category is added first with a null item and then with its children in
				// document order. An ActiveObjectClass child adds the matching entry, or nothing
				// if the name is unknown. An Element child adds the loaded Class, skipping names
				// that fail to load. A LibraryElement child adds the raw text.
				String cName = categoryEl.getChild("Id").getText();
				descriptor.addItem(cName, null);
				for (Element itemEl : (List<Element>) categoryEl.getChildren()) {
					if ("ActiveObjectClass".equals(itemEl.getName())) {
						AOCEntry aocEntry = aocEntries
								.get(itemEl.getText());
						if (aocEntry != null)
							descriptor.addItem(cName, aocEntry);
					}
					if ("Element".equals(itemEl.getName())) {
						try {
							descriptor.addItem(cName,
									Class.forName(itemEl.getText()));
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}
					}
					if ("LibraryElement".equals(itemEl.getName())) {
						descriptor.addItem(cName, itemEl.getText());
					}
				}
			}
		}
		Element extraElementsEl = paletteEl.getChild("ExtraElements");
		if (extraElementsEl == null)
			return descriptor;
		List<Element> afterBlockEls = extraElementsEl.getChildren("AfterBlock");
		if (afterBlockEls == null)
			return descriptor;
		// Each AfterBlock contributes its loadable Element classes as extra elements under its
		// Name text.
		for (Element bEl : afterBlockEls) {
			String bName = bEl.getChild("Name").getText();
			for (Element eEl : (List<Element>) bEl.getChildren("Element")) {
				try {
					descriptor
							.addExtraElement(bName, Class.forName(eEl.getText()));
				} catch (ClassNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}
		return descriptor;
	}
}
