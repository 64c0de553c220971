/*
 * Describes one generic type parameter of an agent type: a label, an optional inbound type
 * reference, a list of outbound port references and a code value. The setters store the value,
 * then fire a change event with old and new values. isAgentGenericType derives from the two
 * reference fields whether the parameter types agents, and getClassReferencableParent looks upward
 * from the parameter's parent.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic type parameter of an agent type (e.g. T in Queue<T>) and its bound.
 */
public class GenericParameter extends AbstractModelElement implements OMGenericParameter {


	private String label;

	/**
	 * Null until set; when it is non-null, isAgentGenericType returns true whatever the outbound
	 * list holds.
	 */
	private OMItemReference<?> typeInReference;

	/**
	 * Starts as an empty list, and getTypeOutReferences returns it directly, so references added
	 * through the getter fire no event.
	 */
	private List<OMItemReference<OMPort>> typeOutReferences = new ArrayList<>();

	private IStringCodeValue value;


	public GenericParameter() {
		super();
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// Returns null when the parameter has no parent; otherwise the result comes from findUp
		// with IClassReferencable.
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String label) {
		String old = this.label;
		this.label = label;
		firePropertyChange("Label", old, label);
	}

	@Override
	public OMItemReference<?> getTypeInReference() {
		return typeInReference;
	}

	@Override
	public void setTypeInReference(OMItemReference<?> typeInReference) {
		OMItemReference<?> old = this.typeInReference;
		this.typeInReference = typeInReference;
		firePropertyChange("Type In Reference", old, typeInReference);
	}

	@Override
	public List<OMItemReference<OMPort>> getTypeOutReferences() {
		return typeOutReferences;
	}

	@Override
	public void setTypeOutReferences(List<OMItemReference<OMPort>> typeOutReferences) {
		List<OMItemReference<OMPort>> old = this.typeOutReferences;
		this.typeOutReferences = typeOutReferences;
		firePropertyChange("Type Out References", old, typeOutReferences);
	}

	@Override
	public IStringCodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(IStringCodeValue value) {
		IStringCodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}

	/**
	 * @return whether the parameter types the agents that pass through ports
	 */
	@Override
	public boolean isAgentGenericType() {
		// For example, with no inbound reference and one outbound reference the first test is
		// false and the list is not empty, so the result is true; with neither, it is false.
		return typeInReference != null || !typeOutReferences.isEmpty();
	}
}
