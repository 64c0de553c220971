/*
 * Records, for one generic parameter where an agent type is embedded, the embedded object it
 * belongs to, a reference to the parameter being given a type and the code value given for it.
 * Each setter stores the value and then fires a change event with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The type given for a generic parameter where an agent type is embedded.
 */
public class GenericParameterSubstitute extends AbstractModelElement implements OMGenericParameterSubstitute {

	/**
	 * Null until setEmbeddedObjectOfTmpGPS is called; its change event is named "Embedded Object
	 * Of Tmp GPS".
	 */
	private OMEmbeddedObject embeddedObjectOfTmpGPS;

	/**
	 * Points at the generic parameter this substitute gives a type for; null until set.
	 */
	private OMItemReference<OMGenericParameter> genericParameterReference;

	@Property(value = "Generic Parameters Substitute", custom = true)
	private IStringCodeValue value;

	public GenericParameterSubstitute() {
		super();
	}

	@Override
	public OMEmbeddedObject getEmbeddedObjectOfTmpGPS() {
		return embeddedObjectOfTmpGPS;
	}

	@Override
	public void setEmbeddedObjectOfTmpGPS(OMEmbeddedObject embeddedObjectOfTmpGPS) {
		OMEmbeddedObject old = this.embeddedObjectOfTmpGPS;
		this.embeddedObjectOfTmpGPS = embeddedObjectOfTmpGPS;
		firePropertyChange("Embedded Object Of Tmp GPS", old, embeddedObjectOfTmpGPS);
	}

	@Override
	public OMItemReference<OMGenericParameter> getGenericParameterReference() {
		return genericParameterReference;
	}

	@Override
	public void setGenericParameterReference(OMItemReference<OMGenericParameter> genericParameterReference) {
		OMItemReference<OMGenericParameter> old = this.genericParameterReference;
		this.genericParameterReference = genericParameterReference;
		firePropertyChange("Generic Parameter Reference", old, genericParameterReference);
	}

	@Override
	public IStringCodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(IStringCodeValue value) {
		IStringCodeValue old = this.value;
		this.value = value;
		// Fired after the field is replaced, so a listener calling getValue sees the new value.
		firePropertyChange("Generic Parameters Substitute", old, value);
	}
}
