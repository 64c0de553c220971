package com.miremex.internal.util;

import java.io.File;

/**
 * Gives the folder where the program keeps downloaded data, such as the Chromium pack.
 */
public interface DataDirectoryProvider {
	File getDataDirectory();
}
