package com.miremex.objectmodel.support;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input wrapping a workspace file. Equality and hash go by the file, so two inputs for the
 * same file count as the same.
 */
public class FileEditorInput implements IFileEditorInput, IPathEditorInput, IPersistableElement 
{

	// The file being edited.
	private IFile file;

	
	/**
	 * Creates a new file editor input.
	 * @param file the file
	 */
	public FileEditorInput(IFile file) {
		super();
		// A null file is rejected; every method below dereferences it.
		if (file == null)
			throw new IllegalArgumentException();
		this.file = file;
	}

	/* (non-Javadoc)
	 * Method declared on Object.
	 */
	public int hashCode() {
		return file.hashCode();
	}

	/* (non-Javadoc)
	 * Method declared on Object.
	 */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Equal to any IFileEditorInput implementation whose file is equal.
		if (!(o instanceof IFileEditorInput))
			return false;
		IFileEditorInput input = (IFileEditorInput) o;
		return file.equals(input.getFile());
	}

	/*
	 * (non-Javadoc) Method declared on IEditorInput.
	 */
	public boolean exists() {
		return file.exists();
	}

	/*
	 * (non-Javadoc) Method declared on IAdaptable.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// IFile is answered with the file itself; all other adapters are delegated to the file.
		if (adapter == IFile.class)
			return file;
		return file.getAdapter(adapter);
	}

	/*
	 * (non-Javadoc) Method declared on IPersistableElement.
	 */
	public String getFactoryId() {
		return FileEditorInputFactory.getFactoryId();
	}
	
	/* (non-Javadoc)
	 * Method declared on IFileEditorInput.
	 */
	public IFile getFile() {
		return file;
	}

	/*
	 * (non-Javadoc) Method declared on IEditorInput.
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/*
	 * (non-Javadoc) Method declared on IEditorInput.
	 */
	public String getName() {
		return file.getName();
	}

	/*
	 * (non-Javadoc) Method declared on IEditorInput
	 */
	public IPersistableElement getPersistable() {
		return this;
	}

	/*
	 * (non-Javadoc) Method declared on IStorageEditorInput.
	 */
	public IStorage getStorage() {
		return file;
	}

	/*
	 * (non-Javadoc) Method declared on IEditorInput.
	 */
	public String getToolTipText() {
		// Workspace path without the leading slash, e.g. "/proj/src/A.java" -> "proj/src/A.java".
		return file.getFullPath().makeRelative().toString();
	}

	/*
	 * (non-Javadoc) Method declared on IPersistable.
	 */
	public void saveState(IMemento memento)
	{
		FileEditorInputFactory.saveState(memento, this);
	}
	
	/*
	 * (non-Javadoc) Method declared on IPathEditorInput.
	 */
	public IPath getPath() {
		// IResource.getLocation is null when the file has no local file system location.
		return file.getLocation();
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return this.getClass().getName() + "(" + this.getFile().getFullPath() + ")"; 
	}

}
