/*
 * Editable wrapper for a fake agent that lists only its x and y properties as affected by editing,
 * relying on AbstractGraphicalEditable for all other behaviour.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.agents.FakeAgent;

import java.util.Set;

public class EditableFakeAgent extends AbstractGraphicalEditable<FakeAgent>
{
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableFakeAgent(FakeAgent model)
	{
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}

}
