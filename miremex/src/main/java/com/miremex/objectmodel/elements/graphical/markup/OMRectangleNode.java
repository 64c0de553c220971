package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * Rectangle counterpart of OMPolygonNode, with the same library-controlled and sloped members. N
 * fixes the network type it belongs to.
 */
public interface OMRectangleNode<N extends OMNetwork> extends IConnectableNode<N>, ILibraryControlledElement, ISloped, OMAbstractRectangleMarkup {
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
