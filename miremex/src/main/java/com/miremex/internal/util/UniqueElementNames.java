package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the names of elements added to a list apart from those already in it.
 */
public final class UniqueElementNames {

	private UniqueElementNames() {
	}

	/**
	 * Renames each added element whose name an element of the list or an earlier added one has,
	 * appending the first free number from 2 on ("Rate" becomes "Rate 2").
	 */
	public static void makeUnique(List<? extends OMAbstractModelElement> added, List<? extends OMAbstractModelElement> existing) {
		Set<String> taken = new HashSet<>();
		existing.forEach(e -> taken.add(e.getName()));
		for (OMAbstractModelElement element : added) {
			String name = element.getName();
			for (int i = 2; taken.contains(name); i++) {
				name = element.getName() + " " + i;
			}
			element.setName(name);
			taken.add(name);
		}
	}
}
