package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Walks of the model that the property rules and the parameter value stores rest on.
 */
public final class ModelUtilitiesCore {

	private ModelUtilitiesCore() {
	}

	/**
	 * @return the element whose properties are shown for the element: the embedded object for its
	 *         presentation, else the element itself
	 */
	public static OMAbstractModelElement getElementForPRS(OMAbstractModelElement element) {
		if (element instanceof OMEmbeddedObjectPresentation presentation && presentation.getOwner() != null)
			return presentation.getOwner();
		return element;
	}

	/**
	 * Gives the consumer each embedded object of the agent type; <code>deep</code> also those of
	 * the agent types they embed, each agent type once.
	 */
	public static void forEachEmbeddedObjectIn(OMActiveObjectClass aoc, Consumer<OMEmbeddedObject> consumer, boolean deep) {
		forEachEmbeddedObjectIn(aoc, consumer, deep, new HashSet<>());
	}

	private static void forEachEmbeddedObjectIn(OMActiveObjectClass aoc, Consumer<OMEmbeddedObject> consumer, boolean deep, Set<OMActiveObjectClass> visited) {
		if (!visited.add(aoc))
			return;
		for (OMEmbeddedObject embeddedObject : aoc.getEmbeddedObjects()) {
			consumer.accept(embeddedObject);
			if (deep && embeddedObject.getAocReference() != null && embeddedObject.getAocReference().getElement() != null)
				forEachEmbeddedObjectIn(embeddedObject.getAocReference().getElement(), consumer, true, visited);
		}
	}
}
