/*
 * Describes a collection variable of an agent type: access type, collection class name, element
 * class name, value element class name, initializer code, and snapshot and static flags. Each
 * setter swaps its field and fires a property change under the field's @Property name, old value
 * first. getChildren gives an empty list, so the variable is a leaf in the element tree.
 * getClassReferencableParent looks upward for the nearest IClassReferencable and gives null for a
 * variable with no parent.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Collection;
import java.util.List;

/**
 * A collection of an agent type (a list, a set, a map) of its element types.
 */
public class CollectionVariable extends Variable implements OMCollectionVariable {

	/**
	 * The simple names of the java.util collection classes a collection may be of.
	 */
	public static final List<String> BASE_JAVA_COLLECTIONS_SIMPLE = List.of("ArrayList", "LinkedList", "HashSet", "LinkedHashSet",
			"TreeSet", "HashMap", "LinkedHashMap", "TreeMap");

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ACCESS_TYPE)
	@Property("Access Type")
	private AccessTypeEnum accessType;



	/**
	 * Kept as a plain string; the simple names in BASE_JAVA_COLLECTIONS_SIMPLE are what it is
	 * meant to hold, but this setter stores any text.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Access Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.COLLECTION_CLASS)
	@Property("Collection Class")
	private String collectionClass;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Collection Class")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.ELEMENT_CLASS)
	@Property("Element Class")
	private String elementClass;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Element Class")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.INITIALIZER_CODE)
	@Property("Initializer Code")
	private ICodeValue initializerCode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initializer Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.VALUE_ELEMENT_CLASS)
	@Property("Value Element Class")
	private String valueElementClass;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Value Element Class")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SAVE_IN_SNAPSHOT)
	@Property("Save In Snapshot")
	private boolean saveInSnapshot;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Save In Snapshot")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STATIC_VARIABLE)
	@Property("Static Variable")
	private boolean staticVariable;

	public CollectionVariable() {
		super();
	}

	@Override
	public AccessTypeEnum getAccessType() {
		return accessType;
	}

	@Override
	public void setAccessType(AccessTypeEnum accessType) {
		AccessTypeEnum old = this.accessType;
		this.accessType = accessType;
		// Fired after the assignment, so a listener that reads the getter sees the new value.
		firePropertyChange("Access Type", old, accessType);
	}

	/**
	 * @return nothing: a collection holds no element of the model
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// List.of() is an immutable empty list, so callers can't attach children through the
		// returned collection.
		return List.of();
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// With no parent there is nothing to search, so null is returned before findUp runs;
		// otherwise the search for the nearest IClassReferencable is left to findUp.
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public String getCollectionClass() {
		return collectionClass;
	}

	@Override
	public void setCollectionClass(String collectionClass) {
		String old = this.collectionClass;
		this.collectionClass = collectionClass;
		firePropertyChange("Collection Class", old, collectionClass);
	}

	@Override
	public String getElementClass() {
		return elementClass;
	}

	@Override
	public void setElementClass(String elementClass) {
		String old = this.elementClass;
		this.elementClass = elementClass;
		firePropertyChange("Element Class", old, elementClass);
	}

	@Override
	public ICodeValue getInitializerCode() {
		return initializerCode;
	}

	@Override
	public void setInitializerCode(ICodeValue initializerCode) {
		ICodeValue old = this.initializerCode;
		this.initializerCode = initializerCode;
		firePropertyChange("Initializer Code", old, initializerCode);
	}

	@Override
	public String getValueElementClass() {
		return valueElementClass;
	}

	@Override
	public void setValueElementClass(String valueElementClass) {
		String old = this.valueElementClass;
		this.valueElementClass = valueElementClass;
		firePropertyChange("Value Element Class", old, valueElementClass);
	}

	@Override
	public boolean isSaveInSnapshot() {
		return saveInSnapshot;
	}

	@Override
	public void setSaveInSnapshot(boolean saveInSnapshot) {
		boolean old = this.saveInSnapshot;
		this.saveInSnapshot = saveInSnapshot;
		firePropertyChange("Save In Snapshot", old, saveInSnapshot);
	}

	@Override
	public boolean isStaticVariable() {
		return staticVariable;
	}

	@Override
	public void setStaticVariable(boolean staticVariable) {
		boolean old = this.staticVariable;
		this.staticVariable = staticVariable;
		// The event name matches the @Property value "Static Variable", which is the name
		// listeners match on.
		firePropertyChange("Static Variable", old, staticVariable);
	}
}
