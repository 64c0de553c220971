/*
 * Declares one operation that processes a library into an output directory.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.library.OMLibrary;

public interface LibraryUtility
{
    public void process(OMLibrary library, String outputDir);
}
