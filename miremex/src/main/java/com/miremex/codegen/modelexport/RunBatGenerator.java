/*
 * Implements the run-script contract by handing off to RunScriptGenerator, set up with the line
 * ending of the requested file type.
 */
package com.miremex.codegen.modelexport;

import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.RunScriptGenerator;

public class RunBatGenerator implements IRunBatGenerator{

	@Override
	public String generate(ExportType exportType, FileType fileType, ExportConstants.TargetPlatform runConfigToUse, IExperiment setOfExperiments) {
		// The file type is still passed on in full, so the generator can also use its other
		// settings.
		return RunScriptGenerator.withLineSeparator(fileType.getLineSeparator()).generate(exportType, fileType, runConfigToUse, setOfExperiments);
	}

}
