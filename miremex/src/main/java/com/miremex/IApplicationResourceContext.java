package com.miremex;

import java.nio.file.Path;

/**
 * Finds a resource of an installed bundle in the file system.
 */
public interface IApplicationResourceContext {
	Path getResourcePath(String bundleName, String resourcePath);
}
