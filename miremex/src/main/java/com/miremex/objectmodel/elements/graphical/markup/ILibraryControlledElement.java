package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * <p>Interface of  the element, which is controlled by the library object.</p>
 */
public interface ILibraryControlledElement extends IReadContainer {

    /**
     * <p>Parameter restricting access inside this zone.</p>
     */
    String PARAM_ACCESS_RESTRICTED = "accessRestricted";
    /**
     * <p>Parameter restricting speed inside this zone.</p>
     */
    String PARAM_SPEED_RESTRICTED = "speedRestricted";
    /**
     * <p>Parameter defining the class applied to the shape by the library.</p>
     */
    String PARAM_APPLIED_CLASS = "appliedClass";

    /**
     * Class name string for the library class tied to this element.
     */
    String getFullLibraryClassName();

    /**
     * <p>Returns the library controller.</p>
     *
     * @return library controller
     */
    OMLibraryElementController getLibraryController();

    /**
     * Deprecated; the controller is meant to be read through the getter above.
     */
    @Deprecated
    void setLibraryController(OMLibraryElementController libraryController);

    /**
     * Name of this element, as a plain string.
     */
    String getName();

    /**
     * Names of the input and output generic parameters, as strings.
     */
    String getInputGenericParameterName();

    String getOutputGenericParameterName();
}
