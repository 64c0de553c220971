package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

import org.eclipse.core.resources.IProject;

//AL8
public class AL8SourceManagerFactory extends AbstractSourceManagerFactory implements IAL8SourceManagerFactory {

    public AL8SourceManagerFactory(long licenseMode) {
        super(licenseMode);
    }

	/**
	 * Creates a ISourceManager instance suitable for the specified source generation mode for the model corresponding to the passed project.
	 *
	 * @param generationMode generation mode defining the kind of source generation that will ultimately be performed by the source manager
	 * @param project project for which an ISourceManager must be created. The project must correspond to the model
	 *
	 * @return a newly created ISourceManager instance for the model
	 */
	public AL8SourceManager newSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, GenerationMode generationMode, IProject project) {
		AbstractSourceManager abstractSourceManager;
		// Only MODE_BUILD gets the full SourceManager. Every other mode falls back to the
		// completion-stub manager, which ignores the requested mode and always reports
		// MODE_DEVELOPMENT.
		if (generationMode == GenerationMode.MODE_BUILD) {		
			abstractSourceManager = new SourceManager(model, modelWorkSupport, generationMode, licenseMode);
		} else {
			abstractSourceManager = new CodeCompletionStubSourceManager(model, modelWorkSupport, licenseMode);
		}

		return new AL8SourceManager(abstractSourceManager, project);
	}
	
}
