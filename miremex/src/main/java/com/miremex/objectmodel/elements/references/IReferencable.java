/*
 * Something a reference can point to, having a name and a model.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMModel;

public interface IReferencable {
    String getName();

    OMModel getModel();
}
