/*
 * Reads a model from a named file; newInstance returns an AlpV5LoaderImpl.
 */
package com.miremex.serialization.imports.alpv5;

import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.AlpV5LoaderImpl;

public abstract class AlpV5Loader {

    public static AlpV5Loader newInstance() {
	return new AlpV5LoaderImpl();
    }

    public abstract Model read(String fileName);

}
