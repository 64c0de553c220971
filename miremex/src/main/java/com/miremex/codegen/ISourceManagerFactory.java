/*
 * Builds a source manager from a model, its model work support and a generation mode.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

public interface ISourceManagerFactory {

    ISourceManager newSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, GenerationMode generationMode);

}
