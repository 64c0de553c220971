package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.library.OMLibrary;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A resource of a library; its relative path starts from the folder of the library file.
 */
public class LibraryResource extends Resource implements OMLibraryResource {

	public LibraryResource() {
		super();
	}

	public LibraryResource(String path) {
		super(path);
	}

	/**
	 * @return the name resource references use for it: its path in the library
	 */
	@Override
	public String getResourceRerenceName() {
		return getName();
	}

	@Override
	protected Path getBaseFolder() {
		OMLibrary library = getLibrary();
		String file = library == null ? null : library.getLibraryFileName();
		return file == null ? null : Paths.get(new File(file).getAbsoluteFile().getParent());
	}
}
