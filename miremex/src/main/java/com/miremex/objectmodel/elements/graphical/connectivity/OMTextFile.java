/*
 * Declares the model of a text file element presented to the engine. It holds a charset name, a
 * FileModeEnum mode, separator characters, a resource reference and a TextFileTypeEnum type of
 * FILE or URL. A URL property has a getter and setter, while the file name is read-only.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * Describes MireMex Text File class
 */
public interface OMTextFile extends IEngineClassPresenter, OMAbstractGraphicalElement {
        
    String getCharsetName();

    void setCharsetName(String charsetName);

    String getFileName();

    FileModeEnum getMode();

    void setMode(FileModeEnum mode);

    /**
     * The resource is read-only; only its reference can be replaced through setResourceReference.
     */
    OMResource getResource();

    OMResourceReference getResourceReference();

    void setResourceReference(OMResourceReference omResourceReference);

    /**
     * Separators are held as a char array, so several separator characters can be given at once.
     */
    char[] getSeparators();

    void setSeparators(char[] separators);

    /**
     * The type takes FILE or URL; url is settable here, while fileName has only a getter.
     */
    TextFileTypeEnum getType();

    void setType(TextFileTypeEnum type);

    String getUrl();

    void setUrl(String url);
}
