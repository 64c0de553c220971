/*
 * Resource that also carries the name under which it is referenced.
 */
package com.miremex.objectmodel.elements.resources;

public interface OMLibraryResource extends OMResource {

	String getResourceRerenceName();

}
