package com.miremex.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.support.search.ISearchVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Finds a text, case aside, in the property values a search walks through: one result entry a
 * property of an element, with a match indicator for each place the text stands at in its value.
 * The text of a Java class is its Java file, so its matches also have their place in the file. A
 * value shown again (a property source that visits a property its base visits too) is searched once.
 */
public class TextSearchVisitor implements ISearchVisitor {

	private final String text;

	private final Map<List<Object>, SearchResultEntry> entries = new LinkedHashMap<>();

	private final Set<List<Object>> visited = new HashSet<>();

	public TextSearchVisitor(String text) {
		this.text = text.toLowerCase(Locale.ROOT);
	}

	@Override
	public void visit(OMAbstractModelElement element, String propertyName, int index, int recordIndex, String value) {
		if (text.isEmpty() || value == null || !visited.add(List.of(element, propertyName, index, recordIndex))) {
			return;
		}
		String lowerCase = value.toLowerCase(Locale.ROOT);
		for (int start = lowerCase.indexOf(text); start >= 0; start = lowerCase.indexOf(text, start + text.length())) {
			SearchResultEntry entry = entries.computeIfAbsent(List.of(element, propertyName), key -> new SearchResultEntry(element, propertyName));
			boolean inFile = element instanceof OMJavaClass && "Text".equals(propertyName);
			// the Java editor selects a file's match one position before its given offset
			entry.addIndicator(start, text.length(), inFile ? start + 1 : -100, inFile ? text.length() : -100);
		}
	}

	/**
	 * @return the properties the text was found in, in the order the search visited them
	 */
	public List<SearchResultEntry> getResults() {
		return new ArrayList<>(entries.values());
	}
}
