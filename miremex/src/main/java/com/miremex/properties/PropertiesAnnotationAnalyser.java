package com.miremex.properties;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.annotation.CustomSection;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.util.PropertyNameFormatter;
import com.miremex.views.properties.tabbed.ISection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The properties of a model element as the property sheet lays them out: grouped by the section
 * that their field's {@link Section} annotation names, and in each section in rows.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class PropertiesAnnotationAnalyser {

	private static final ResourceBundle LABELS = ResourceBundle.getBundle("com.miremex.internal.ui.resources.property_labels");

	private PropertiesAnnotationAnalyser() {
	}

	/**
	 * @return the text of the property's label ({@link Label}), or its formatted name
	 */
	public static String getLabel(PropertyEntry<?> entry) {
		Label label = entry.getField() == null ? null : entry.getField().getAnnotation(Label.class);
		return label != null && LABELS.containsKey(label.value().name()) ? LABELS.getString(label.value().name())
				: PropertyNameFormatter.format(entry.getPropertyName());
	}

	/**
	 * @return the title of a section, by its name ({@code GENERAL_SECTION})
	 */
	public static String getSectionTitle(String sectionName) {
		return LABELS.containsKey(sectionName) ? LABELS.getString(sectionName) : PropertyNameFormatter.format(sectionName);
	}

	public static List<PropertyEntry> getPropertyEntries(AbstractModelElement element) {
		return new ArrayList<>(AnnotationAnalyser.getPropertyEntries(element));
	}

	/**
	 * @return the element's properties by section name, in declaration order but each entry right
	 *         after the one its top adjacent names; properties without a section (or hidden for the
	 *         element's class) are left out
	 */
	public static <T extends AbstractModelElement> Map<String, List<PropertyEntry<T>>> getSectionsPropertyEntries(T element) {
		Map<String, List<PropertyEntry<T>>> result = new LinkedHashMap<>();
		for (PropertyEntry entry : AnnotationAnalyser.getPropertyEntries(element)) {
			Section section = entry.getField() == null ? null : entry.getField().getAnnotation(Section.class);
			String name = section == null ? null : sectionOf(section, element.getClass());
			if (name != null) {
				result.computeIfAbsent(name, key -> new ArrayList<>()).add(entry);
			}
		}
		result.replaceAll((name, entries) -> orderedByTopAdjacent(entries));
		return result;
	}

	/**
	 * @return the entries with each one whose top adjacent is among them placed below that one
	 *         (below the last placed there before it); the others keep their order
	 */
	private static <T extends AbstractModelElement> List<PropertyEntry<T>> orderedByTopAdjacent(List<PropertyEntry<T>> entries) {
		Map<String, PropertyEntry<T>> byName = new LinkedHashMap<>();
		entries.forEach(entry -> byName.putIfAbsent(entry.getPropertyName(), entry));
		List<PropertyEntry<T>> ordered = new ArrayList<>();
		for (PropertyEntry<T> entry : entries) {
			PropertyEntry<T> above = entry.getTopAdjacent() == null ? null : byName.get(entry.getTopAdjacent());
			if (above == null || above == entry) {
				place(entry, entries, ordered);
			}
		}
		entries.forEach(entry -> place(entry, entries, ordered));
		return ordered;
	}

	private static <T extends AbstractModelElement> void place(PropertyEntry<T> entry, List<PropertyEntry<T>> entries, List<PropertyEntry<T>> ordered) {
		if (ordered.contains(entry)) {
			return;
		}
		ordered.add(entry);
		for (PropertyEntry<T> below : entries) {
			if (entry.getPropertyName().equals(below.getTopAdjacent())) {
				place(below, entries, ordered);
			}
		}
	}

	/**
	 * @return the section of the property for that class of element: a custom section that lists
	 *         the class, else none when it is among those hidden for, else the section's value
	 */
	private static String sectionOf(Section section, Class<?> elementClass) {
		for (CustomSection custom : section.customSection()) {
			if (List.of(custom.classes()).contains(elementClass)) {
				return custom.value().toString();
			}
		}
		return List.of(section.hideFor()).contains(elementClass) || section.value() == SectionName.NONE ? null
				: section.value().toString();
	}

	/**
	 * @return the element's properties in the given section, whose name is its class name in
	 *         upper case with words joined by '_' (GeneralSection: GENERAL_SECTION)
	 */
	public static List<PropertyEntry> getSectionPropertyEntries(AbstractModelElement element, ISection section) {
		String sectionName = section.getClass().getSimpleName().replaceAll("(?<=.)(?=\\p{Upper})", "_").toUpperCase();
		return (List) getSectionsPropertyEntries(element).getOrDefault(sectionName, new ArrayList<>());
	}

	/**
	 * @return the entries in rows: an entry with a left adjacent joins the row of the entry it names,
	 *         any other entry starts a new row
	 */
	public static List<List<PropertyEntry>> transformToLevels(List<PropertyEntry> entries) {
		List<List<PropertyEntry>> levels = new ArrayList<>();
		Map<String, List<PropertyEntry>> levelByProperty = new LinkedHashMap<>();
		for (PropertyEntry entry : entries) {
			List<PropertyEntry> level = entry.getLeftAdjacent() == null ? null : levelByProperty.get(entry.getLeftAdjacent());
			if (level == null) {
				level = new ArrayList<>();
				levels.add(level);
			}
			level.add(entry);
			levelByProperty.put(entry.getPropertyName(), level);
		}
		return levels;
	}
}
