package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.FileChooserTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.LogSeverity;
import com.google.common.base.Objects;

import java.util.List;

public class FileChooserAndEOSpeed83Converter implements IOldModelConverter
{
	@Override
	public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
	{
        if (oldVersion.compareTo(ALPVersion.ALP_VERSION_831) >= 0)
            return;

        // The first lambda tests for containers, levels and groups. The second lambda acts on each
        // element the walk hands it.
        ModelUtilities.visitChildrenDeep(model.getContainers(), 
        	child -> child instanceof AbstractContainerElement || child instanceof Level || child instanceof Group,  
        	child -> 
        	{
        		if (child instanceof FileChooser)
        		{
        			FileChooser fileChooser = (FileChooser) child;
        			
        			if (fileChooser.getType() == FileChooserTypeEnum.DOWNLOAD)
        			{
        				String message = "Refactoring needed! The file should be prepared before the actual download using file chooser.";
        				// A warning is recorded for every download chooser, even one whose action
        				// code is empty and so gets no rewrite.
        				log.add(new ImportLogEntry(model, LogSeverity.WARNING, fileChooser, message));
        				if (StringUtilities.containsCode(fileChooser.getActionCode()))
        				{
	        				StringBuilder sb = new StringBuilder();
	        				sb.append("// TODO ").append(message).append(StringUtilities.NL).
	        					append("/*").append(StringUtilities.NL). 
	        					append(fileChooser.getActionCode()).append(StringUtilities.NL). 
	        					append("*/"); 
	        				fileChooser.setActionCode(sb.toString());
        				}
        			}
        		}
        		else if (child instanceof EmbeddedObject)
        		{
        			EmbeddedObject eo = (EmbeddedObject) child;
        			// Guava's Objects.equal is null-aware, so a missing speed code simply fails
        			// the test rather than throwing.
        			if (Objects.equal(eo.getInitialSpeedCode(), ModelDefaultValues.DEFAULT_AGENT_VELOCITY_CODE_UNIT_VALUE))
        			{
        				eo.setInitialSpeedCode(null);
        			}
        		}
        	}
        );
	}
}
