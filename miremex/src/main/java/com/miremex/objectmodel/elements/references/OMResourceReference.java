/*
 * Class reference to a resource that also gives the resource's file name.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.OMResource;

public interface OMResourceReference extends OMClassReference<OMResource> {
    String getFileName();
}
