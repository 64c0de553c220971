package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.event.AbstractEvent;

import java.util.Set;

/**
 * Editable of an event or a dynamic event: an icon placed by its x and y.
 */
public class EditableEvent extends AbstractGraphicalEditable<AbstractEvent>
{
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableEvent(AbstractEvent model)
	{
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}
}
