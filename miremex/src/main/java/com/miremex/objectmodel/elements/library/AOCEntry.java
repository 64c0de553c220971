/*
 * Links one agent type to the library palette, taking its name from that agent type and its two
 * icons from resource references. The icon getters look through the references to the resource and
 * its file name, returning null when no reference is set. Setters report changes through
 * firePropertyChange.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Collection;
import java.util.Collections;

/**
 * An agent type a library offers in the palette, with its small and large icons.
 */
public class AOCEntry extends AbstractModelElement implements OMAOCEntry {

	/**
	 * Null after the no-argument constructor until setActiveObjectClass is called; getName then
	 * falls back to the base name.
	 */
	private OMActiveObjectClass activeObjectClass;

	@Property("Icon16 Resource Ref")
	private OMResourceReference icon16ResourceRef;

	@Property("Icon32 Resource Ref")
	private OMResourceReference icon32ResourceRef;

	public AOCEntry() {
		super();
	}

	public AOCEntry(OMActiveObjectClass activeObjectClass) {
		// The agent type must not be null here, because its name is read before it is stored. That
		// name is also given to the base as a fallback.
		super(activeObjectClass.getName());
		this.activeObjectClass = activeObjectClass;
	}

	/**
	 * An entry is named after its agent type.
	 */
	@Override
	public String getName() {
		// Follows the agent type's current name, so renaming the agent type renames the entry
		// without any change event here.
		return activeObjectClass != null ? activeObjectClass.getName() : super.getName();
	}

	@Override
	public OMActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	@Override
	public void setActiveObjectClass(OMActiveObjectClass activeObjectClass) {
		OMActiveObjectClass old = this.activeObjectClass;
		this.activeObjectClass = activeObjectClass;
		firePropertyChange("Active Object Class", old, activeObjectClass);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.emptyList();
	}

	@Override
	public OMResourceReference getIcon16ResourceRef() {
		return icon16ResourceRef;
	}

	@Override
	public void setIcon16ResourceRef(OMResourceReference icon16ResourceRef) {
		OMResourceReference old = this.icon16ResourceRef;
		this.icon16ResourceRef = icon16ResourceRef;
		firePropertyChange("Icon16 Resource Ref", old, icon16ResourceRef);
	}

	@Override
	public OMResourceReference getIcon32ResourceRef() {
		return icon32ResourceRef;
	}

	@Override
	public void setIcon32ResourceRef(OMResourceReference icon32ResourceRef) {
		OMResourceReference old = this.icon32ResourceRef;
		this.icon32ResourceRef = icon32ResourceRef;
		firePropertyChange("Icon32 Resource Ref", old, icon32ResourceRef);
	}

	@Override
	public OMResource getIcon16Resource() {
		// A null reference gives null rather than an exception, and the same holds for the three
		// other icon getters.
		return icon16ResourceRef == null ? null : icon16ResourceRef.getElement();
	}

	@Override
	public String getIcon16FileName() {
		return icon16ResourceRef == null ? null : icon16ResourceRef.getFileName();
	}

	@Override
	public OMResource getIcon32Resource() {
		return icon32ResourceRef == null ? null : icon32ResourceRef.getElement();
	}

	@Override
	public String getIcon32FileName() {
		return icon32ResourceRef == null ? null : icon32ResourceRef.getFileName();
	}
}
