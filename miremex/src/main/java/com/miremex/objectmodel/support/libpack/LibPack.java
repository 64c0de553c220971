package com.miremex.objectmodel.support.libpack;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ExportType;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Interface representing a collection of libraries.
 *
 * @see AbstractLibPack
 * @see LibPackRegistry
 */
public interface LibPack {

    /**
     * The type may be null. Predicates in LibPackRegistry test for null explicitly.
     */
    boolean isRequiredFor(OMModel model, ExportType type);

    List<IPath> getJarPaths();
}
