package com.miremex.objectmodel.support;

import com.miremex.codegen.IAL8SourceManagerFactory;

/**
 * Object of this class can be used to initialize a {@link ModelWorkSupport} object.
 */
public class ModelWorkSupportToolkit {
    /**
     * Null until set; initialize hands it to createSourceManager, which calls it, so it must be
     * set before initialization.
     */
    private IAL8SourceManagerFactory sourceManagerFactory;

    /**
     * Returns AL8SourceManager factory
     * @return Returns AL8SourceManager factory
     */
    public IAL8SourceManagerFactory getSourceManagerFactory() {
        return sourceManagerFactory;
    }

    /**
     * Sets AL8SourceManager factory.
     * @param sourceManagerFactory the factory to use
     */
    public void setSourceManagerFactory(final IAL8SourceManagerFactory sourceManagerFactory) {
        this.sourceManagerFactory = sourceManagerFactory;
    }
}
