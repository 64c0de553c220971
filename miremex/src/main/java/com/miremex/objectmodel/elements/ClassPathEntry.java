package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.io.File;

/**
 * A jar or class folder on the class path of a model: a file of its own or one of the model's
 * resources.
 */
public class ClassPathEntry extends AbstractModelElement implements OMClassPathEntry {

	private final String fileName;

	private boolean folder;

	private boolean imported;

	@Property("Resource Ref")
	private OMResourceReference resourceRef;

	/**
	 * @param fileName the path of the jar or folder, or {@code null} when it is given by a resource
	 * @param folder   whether it is a class folder rather than a jar
	 * @param imported whether the file was copied into the model
	 */
	public ClassPathEntry(String fileName, boolean folder, boolean imported) {
		super(fileName == null ? "" : fileName);
		this.fileName = fileName;
		this.folder = folder;
		this.imported = imported;
	}

	/**
	 * @return the file of the resource when the entry is one, else its own file name
	 */
	@Override
	public String getFileName() {
		return resourceRef != null ? resourceRef.getFileName() : fileName;
	}

	@Override
	public boolean isRelative() {
		String name = getFileName();
		return name != null && !new File(name).isAbsolute();
	}

	@Override
	public boolean isFolder() {
		return folder;
	}

	@Override
	public void setFolder(boolean folder) {
		boolean old = this.folder;
		this.folder = folder;
		firePropertyChange("Folder", old, folder);
	}

	@Override
	public boolean isImported() {
		return imported;
	}

	@Deprecated
	@Override
	public void setImported(boolean imported) {
		boolean old = this.imported;
		this.imported = imported;
		firePropertyChange("Imported", old, imported);
	}

	@Override
	public OMResourceReference getResourceRef() {
		return resourceRef;
	}

	@Override
	public void setResourceRef(OMResourceReference resourceRef) {
		OMResourceReference old = this.resourceRef;
		this.resourceRef = resourceRef;
		firePropertyChange("Resource Ref", old, resourceRef);
	}

	@Override
	public OMResource getResource() {
		return resourceRef == null ? null : resourceRef.getElement();
	}
}
