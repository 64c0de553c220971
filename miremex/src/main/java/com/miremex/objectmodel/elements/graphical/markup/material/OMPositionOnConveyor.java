/*
 * Describes a conveyor position markup that is both material markup and library-controlled, so it
 * exposes its controlling library element.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMPositionOnConveyor extends ILibraryControlledElement, OMAbstractMaterialMarkup {

    OMLibraryElementController getLibraryController();
    /**
     * Marked deprecated, so callers that replace the controller get a deprecation warning.
     */
    @Deprecated
    void setLibraryController(OMLibraryElementController libraryElementController);
    String getInputGenericParameterName();
    String getFullLibraryClassName();
}
