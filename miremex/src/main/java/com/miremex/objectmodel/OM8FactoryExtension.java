/*
 * Adjusts a newly created model element from the preference store. An active object class gets
 * autocreate switched off when the "MireMex.CreateDatasetsForDynamicVariables" preference is
 * false. An omniverse connector gets its port from "MireMex.OmniverseConnectorPort".
 */
package com.miremex.objectmodel;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.preferences.MireMexPreferences;

public class OM8FactoryExtension implements OMFactoryExtension{

	public void postInit(OMAbstractModelElement element, IContainer parent) {
		if (element instanceof OMActiveObjectClass) {
			OMActiveObjectClass omaoc = (OMActiveObjectClass) element;
			if (!MireMexPreferences.getPreferenceStore().getBoolean("MireMex.CreateDatasetsForDynamicVariables")) {
				// When the preference is true, autocreate is left as it was rather than forced on.
				omaoc.setAutocreate(false);
			}
		}
		// The two type checks are independent, so each one is tested for every element.
		if (element instanceof OMOmniverseConnector) 
		{
			OMOmniverseConnector omc = (OMOmniverseConnector) element;
			omc.setConnectorPort(MireMexPreferences.getPreferenceStore().getInt("MireMex.OmniverseConnectorPort"));
		}

	}
}
