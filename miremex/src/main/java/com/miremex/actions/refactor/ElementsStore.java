/*
 * Holds a set of triples of TripleElement and answers lookups by name. It finds the triples whose
 * element at a given position has a given name, and can return the element at another position
 * from each match.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.javatuples.Triplet;

public class ElementsStore {
	private Set<Triplet<TripleElement, TripleElement, TripleElement>> triples = new HashSet<>();

	public void addTriple(Triplet<TripleElement, TripleElement, TripleElement> triple) {
		triples.add(triple);
	}

	public List<Triplet<TripleElement, TripleElement, TripleElement>> getTriples(
			Class<? extends OMAbstractModelElement> clazz, String fullName,
			TripleElement.Position position) {
		// The class decides which name is compared. Embedded objects match on getAME().getName()
		// and connectors on getConnector().getName(). Any other class gives an empty list.
		if (OMEmbeddedObject.class.isAssignableFrom(clazz)) {
			return triples.stream()
					.filter(triple -> getTripleElement(triple, position).getAME().getName().equals(fullName))
					.collect(Collectors.toList());
		} else if (OMConnector.class.isAssignableFrom(clazz)) {
			return triples.stream()
					.filter(triple -> getTripleElement(triple, position).getConnector().getName().equals(fullName))
					.collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}

	public List<TripleElement> getElementInTriple(
			Class<? extends OMAbstractModelElement> clazz,
			String fullName,
			TripleElement.Position position,
			TripleElement.Position searchElement) {
		List<Triplet<TripleElement, TripleElement, TripleElement>> list = getTriples(clazz, fullName, position);

		if (list.isEmpty())
			return Collections.emptyList();

		// Searching by position P and returning searchElement Q maps each triple whose P element
		// has the name to its own Q element.
		return list.stream().map(triple -> getTripleElement(triple, searchElement)).collect(Collectors.toList());
	}

	/**
	 * Returns the stored set itself, so changes made through it change this store.
	 */
	public Set<Triplet<TripleElement, TripleElement, TripleElement>> getTripleSet() {
		return triples;
	}

	private TripleElement getTripleElement(Triplet<TripleElement, TripleElement,
			TripleElement> triple, TripleElement.Position position) {
		return (TripleElement) triple.getValue(position.toIndex());
	}
}
