/*
 * Extends the superclass search visit with five library properties: icon file name, version parts
 * and provider.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.support.search.ISearchVisitor;

public class LibraryPropertySource extends AbstractModelElementPropertySource<OMLibrary>
{
    public LibraryPropertySource(OMLibrary library)
    {
        super(library);
    }
    @Override
    public void accept(ISearchVisitor visitor, boolean visitChildren)
    {
        super.accept(visitor, visitChildren);
        // They are visited in this order after the superclass properties.
        accept(visitor, "Library icon file name");
        accept(visitor, "Library version major");
        accept(visitor, "Library version minor");
        accept(visitor, "Library version build");
        accept(visitor, "Library provider");
    }
}
