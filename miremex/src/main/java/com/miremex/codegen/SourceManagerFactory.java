/*
 * Creates source managers for a model, picking a full build manager or a code-completion stub by
 * generation mode.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;

/**
 * Factory to create ISourceManager objects
 *
 */
public class SourceManagerFactory implements ISourceManagerFactory {

    /**
     * Handed unchanged to every manager this factory creates.
     */
    private final long identifier;

    /**
     * Constructor with an identificator. 
     */
    public SourceManagerFactory(long identifier) {
        this.identifier = identifier;
    }

    @Override
    public ISourceManager newSourceManager(OMModel omModel, ModelWorkSupport modelworkSupport,
            GenerationMode mode) {
        // Only MODE_BUILD gets the full SourceManager; any other mode, null included, yields the
        // stub, which does not receive the mode.
        return mode == GenerationMode.MODE_BUILD ? 
                new SourceManager(omModel, modelworkSupport, mode, identifier) :
                new CodeCompletionStubSourceManager(omModel, modelworkSupport, identifier);
    }

}
