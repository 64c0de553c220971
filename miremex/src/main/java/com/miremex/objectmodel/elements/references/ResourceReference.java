package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A reference to a resource file of a model or library, by package and the resource's path.
 */
public class ResourceReference extends ClassReference<OMResource> implements OMResourceReference {

	public ResourceReference(String packageName, String path) {
		super(packageName, path);
	}

	public ResourceReference(OMResource resource) {
		super(resource);
	}

	/**
	 * @return the file name of the resource, or the stored path while the reference is unresolved
	 */
	@Override
	public String getFileName() {
		OMResource resource = getElement();
		return resource == null ? getElementName() : resource.getFileName();
	}
}
