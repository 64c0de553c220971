/*
 * Editable wrapper for a schedule element that lists only its x and y properties as affected by
 * editing, relying on AbstractGraphicalEditable for all other behaviour.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;

import java.util.Set;

public class EditableSchedule extends AbstractGraphicalEditable<OMSchedule>
{
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableSchedule(OMSchedule model)
	{
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}
}
