/*
 * Extends the loop settings with a flag that selects between a counting loop and a walk over a
 * collection, plus four pieces of code. The code pieces are not fields: each is read and written
 * through the inherited getBlockCode and setBlockCode under a fixed key, while the condition and
 * body come from AbstractLoop. Only the flag is a field of its own and fires its change directly.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A for loop block of an action chart: either counting (initializer, condition, iteration) or
 * going over the items of a collection.
 */
public class ForLoop extends AbstractLoop implements OMForLoop {

	/**
	 * Placed right after Comment in the general section and starts as false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Comment")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.COLLECTION_ITERATOR)
	@Property("Collection Iterator")
	private boolean collectionIterator;

	public ForLoop() {
		super();
	}

	public ForLoop(String name) {
		super(name);
	}

	@Override
	public boolean isCollectionIterator() {
		return collectionIterator;
	}

	@Override
	public void setCollectionIterator(boolean collectionIterator) {
		boolean old = this.collectionIterator;
		this.collectionIterator = collectionIterator;
		// The change name matches the @Property value "Collection Iterator".
		firePropertyChange("Collection Iterator", old, collectionIterator);
	}

	@Override
	public String getInitializerCode() {
		// Each getter and its setter must use the same key string, or values written by one are
		// not found by the other.
		return getBlockCode("Initializer Code");
	}

	@Override
	public void setInitializerCode(String initializerCode) {
		setBlockCode("Initializer Code", initializerCode);
	}

	@Override
	public String getIterationCode() {
		return getBlockCode("Iteration Code");
	}

	@Override
	public void setIterationCode(String iterationCode) {
		setBlockCode("Iteration Code", iterationCode);
	}

	@Override
	public String getItemCode() {
		return getBlockCode("Item Code");
	}

	@Override
	public void setItemCode(String itemCode) {
		setBlockCode("Item Code", itemCode);
	}

	@Override
	public String getCollectionCode() {
		return getBlockCode("Collection Code");
	}

	@Override
	public void setCollectionCode(String collectionCode) {
		setBlockCode("Collection Code", collectionCode);
	}
}
