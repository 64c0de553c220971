/*
 * For models saved before ALP_VERSION_719, visits each embedded object of each active object class
 * whose class reference's package is in AGENT_FLOW_LIBRARY_PACKAGES. Each generic parameter
 * substitute whose code is exactly "Agent" has its value replaced.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Set default empty value to all agents in Agent Flow, stored inside "agent" substitute
 * 
 */
public class GenericParameterSubstitute71Converter implements IOldModelConverter
{
	@Override
	public void process(Model model, ALPVersion oldVersion, AppVersion context, List<ImportLogEntry> log)
	{
		if (oldVersion.compareTo(ALPVersion.ALP_VERSION_719) >= 0)
			return;
		
		for (ActiveObjectClass aoc : model.getActiveObjectClasses())
		{
			for (EmbeddedObject eo : aoc.getEmbeddedObjects())
			{		
				String packageName = eo.getAocReference().getPackageName();
				// Embedded objects of classes from other packages are left untouched.
				if (!ModelUtilities.AGENT_FLOW_LIBRARY_PACKAGES.contains(packageName))
					continue;
				
				for (OMGenericParameterSubstitute substitute : eo.getGenericParameterSubstitutes())
				{
					// Search for "agent" substitute
					if (!"Agent".equals(substitute.getValue().getCode()))
						continue;
					
					// The replacement is a copy of the current value made with an empty string
					// argument, so the substitute no longer holds "Agent".
					substitute.setValue(substitute.getValue().copy(""));					
				}
			}
		}
	}	
}
