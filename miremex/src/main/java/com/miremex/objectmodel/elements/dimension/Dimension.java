package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A dimension of array variables: a list of named items, or a range of numbers. A sub-dimension
 * takes some of the items of its super dimension.
 */
public class Dimension extends AbstractModelElement implements OMDimension {

	private List<OMDimensionItem> items = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.DIMENSION_TYPE)
	@Property("Dimension Type")
	private DimensionTypeEnum type = DimensionTypeEnum.enumeration;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Dimension Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.DIMENSION_RANGE)
	@Property("Dimension range")
	private String range = "";

	@Property("Super Dimension")
	private OMDimensionReference superDimensionReference;

	@Property("Super Dimension Item References")
	private List<OMDimensionItemReference> superDimensionItemReferences = new ArrayList<>();

	public Dimension() {
		super();
	}

	public Dimension(String name) {
		super(name);
	}

	@Override
	public List<OMDimensionItem> getItems() {
		return items;
	}

	/**
	 * Appends an item; the dimension becomes its parent.
	 */
	public void addItem(OMDimensionItem item) {
		items.add(item);
		item.setParent(this);
		firePropertyChange("Child added", null, item);
	}

	@Override
	public void setItems(List<OMDimensionItem> items) {
		List<OMDimensionItem> old = this.items;
		this.items = items;
		for (OMDimensionItem item : items) {
			item.setParent(this);
		}
		firePropertyChange("Items", old, items);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.unmodifiableList(items);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMDimensionItem;
	}

	/**
	 * Adds an item at the end of the dimension.
	 *
	 * @throws IllegalArgumentException for anything but a dimension item
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		element.setParent(this);
		items.add((OMDimensionItem) element);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		if (!items.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	@Override
	public IModule getPackageReferencableParent() {
		return getModule();
	}

	@Override
	public String getRange() {
		return range;
	}

	@Override
	public void setRange(final String range) {
		String old = this.range;
		this.range = range;
		firePropertyChange("Dimension range", old, range);
	}

	@Override
	public DimensionTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(final DimensionTypeEnum type) {
		DimensionTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Dimension Type", old, type);
	}

	/**
	 * A dimension is a sub-dimension when it takes its items from a super dimension.
	 */
	@Override
	public boolean isSubDimension() {
		return superDimensionReference != null;
	}

	/**
	 * @return {@code false} if the super dimension or one of the items taken from it is not found
	 */
	@Override
	public boolean isResolved() {
		if (superDimensionReference == null) {
			return true;
		}
		if (!superDimensionReference.isResolved()) {
			return false;
		}
		for (OMDimensionItemReference reference : superDimensionItemReferences) {
			if (!reference.isResolved()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public DimensionReference getSuperDimensionReference() {
		// DimensionReference is the one kind of dimension reference.
		return (DimensionReference) superDimensionReference;
	}

	@Override
	public void setSuperDimensionReference(OMDimensionReference superDimensionReference) {
		OMDimensionReference old = this.superDimensionReference;
		this.superDimensionReference = superDimensionReference;
		firePropertyChange("Super Dimension", old, superDimensionReference);
	}

	@Override
	public List<OMDimensionItemReference> getSuperDimensionItemReferences() {
		return superDimensionItemReferences;
	}

	@Override
	public void setSuperDimensionItemReferences(List<OMDimensionItemReference> superDimensionItemReferences) {
		List<OMDimensionItemReference> old = this.superDimensionItemReferences;
		this.superDimensionItemReferences = superDimensionItemReferences;
		firePropertyChange("Super Dimension Item References", old, superDimensionItemReferences);
	}

	@Override
	public int getSuperDimensionItemReferenceCount() {
		return superDimensionItemReferences.size();
	}

	/**
	 * A sub-dimension takes the type of its super dimension.
	 */
	public void changeType(DimensionTypeEnum type) {
		setType(type);
	}

	public int indexOfItem(OMDimensionItem item) {
		return items.indexOf(item);
	}

	public void addSuperDimensionItemReference(OMDimensionItemReference reference) {
		List<OMDimensionItemReference> old = new ArrayList<>(superDimensionItemReferences);
		superDimensionItemReferences.add(reference);
		firePropertyChange("Super Dimension Item Reference", old, superDimensionItemReferences);
	}

	public void removeSuperDimensionItemReference(int index) {
		List<OMDimensionItemReference> old = new ArrayList<>(superDimensionItemReferences);
		superDimensionItemReferences.remove(index);
		firePropertyChange("Super Dimension Item Reference", old, superDimensionItemReferences);
	}

	/**
	 * Removes the indicators of the dimension and of its items.
	 */
	public void removeAllIndicators() {
		ModelUtilities.removeAllIndicators(this);
		items.forEach(ModelUtilities::removeAllIndicators);
	}

	/**
	 * In the tree a dimension shows its sub-dimensions: those of its model that take their items
	 * from it.
	 */
	@Override
	public Dimension[] getTreeChildren() {
		OMModel model = getModel();
		if (model == null) {
			return new Dimension[0];
		}
		return model.getDimensions().stream()
				.filter(d -> d.getSuperDimensionReference() != null && d.getSuperDimensionReference().getElement() == this)
				.map(d -> (Dimension) d)
				.toArray(Dimension[]::new);
	}

	/**
	 * Sets a property named as in the change events, through its setter.
	 *
	 * @throws IllegalArgumentException if the dimension has no such property
	 */
	public void setPropertyValue(String propertyName, Object value) {
		ModelUtilities.setPropertyValue(this, propertyName, value);
	}
}
