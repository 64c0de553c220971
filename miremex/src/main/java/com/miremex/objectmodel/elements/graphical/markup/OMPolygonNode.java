package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * Defines polygon node.
 *
 * Point node represent the junction point of the network which can include incoming and outcoming edges.
 * Can replace the point node {@link OMPointNode OMPointNode} .
 */
public interface OMPolygonNode<T extends OMNetwork> extends IConnectableNode<T>, ILibraryControlledElement, ISloped, OMAbstractPolygonMarkup {
    /**
     * The library controller members come from ILibraryControlledElement. The controller setter is
     * deprecated, so callers should only read the controller through this getter.
     */
    @Override
    String getFullLibraryClassName();

    @Override
    String getInputGenericParameterName();

    @Override
    OMLibraryElementController getLibraryController();

    /**
     * @deprecated This method is for internal use only.
     * Controller is set automatically while creating in editor or loading model
     */
    @Override
    @Deprecated
    void setLibraryController(OMLibraryElementController argController);
}
