/*
 * Exposes a service line to the editor as its own origin, with point-difference editing through
 * IPointableDifference and no affected-property set.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;

import java.util.Set;

public class EditableServiceLine extends AbstractGraphicalEditable<ServiceLine>
	implements IOriginable, IPointableDifference {

	/**
	 * Set to the model in the constructor, and replaced only through setOrigin.
	 */
	private OMAbstractModelElement origin;
	
	public EditableServiceLine(ServiceLine model) {
		super(model);
		setOrigin(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// unsupported
		return null;
	}
	
	@Override
	public OMAbstractModelElement getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(OMAbstractModelElement origin) {
		this.origin = origin;		
	}
}
