/*
 * Declares the model of an Excel or Access file element that is shown graphically and presented to
 * the engine. It carries a resource reference and three flags: load on startup, save in snapshot
 * and save on dispose. It also exposes file names read-only.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * Describes MireMex Excel/Access File class
 */
public interface OMExcelFile extends IEngineClassPresenter, OMAbstractGraphicalElement {

    boolean isLoadOnStartup();

    void setLoadOnStartup(boolean loadOnStartup);

    /**
     * The resource has no setter; callers change the file's source through setResourceReference.
     */
    OMResource getResource();

    OMResourceReference getResourceReference();

    void setResourceReference(OMResourceReference omResourceReference);

    boolean isSaveInSnapshot();

    void setSaveInSnapshot(boolean saveInSnapshot);

    boolean isSaveOnDispose();

    void setSaveOnDispose(boolean saveOnDispose);

    /**
     * Two read-only file names are exposed, an absolute one and a plain one, and neither can be
     * set through this interface.
     */
    String getAbsoluteFileName();

    String getFileName();
}
