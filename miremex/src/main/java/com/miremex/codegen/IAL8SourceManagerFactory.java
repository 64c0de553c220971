/*
 * Builds an AL8SourceManager for a model, its work support and a generation mode, tied to a given
 * Eclipse project.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

import org.eclipse.core.resources.IProject;

public interface IAL8SourceManagerFactory {

	public AL8SourceManager newSourceManager(OMModel model, ModelWorkSupport modelWork, GenerationMode mode, IProject project);

}
