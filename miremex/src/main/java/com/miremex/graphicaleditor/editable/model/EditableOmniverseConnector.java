/*
 * Editable wrapper for an Omniverse connector element that lists its USD scene path and connector
 * password properties as affected by editing, relying on AbstractGraphicalEditable for everything
 * else.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;

import java.util.Set;

public class EditableOmniverseConnector extends AbstractGraphicalEditable<OMOmniverseConnector>
{
	private static Set<String> affectedProperties = Utilities.createHashSet("Usd Scene Path", "Usd Connector Password");

	public EditableOmniverseConnector(OMOmniverseConnector modelObject)
	{
		super(modelObject);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}
}
