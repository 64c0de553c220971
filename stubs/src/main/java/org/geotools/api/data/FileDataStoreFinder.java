/*
 * Stand-in for GeoTools' org.geotools.api.data.FileDataStoreFinder (GeoTools is not served by a
 * registry): finds the store that reads a file. Only ESRI shapefiles (.shp with its .dbf and .prj)
 * are read.
 */
package org.geotools.api.data;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.geotools.data.shapefile.ShapefileDataStore;

public final class FileDataStoreFinder {

	private FileDataStoreFinder() {
	}

	/** A store reading the file, or null when the file is no shapefile. */
	public static FileDataStore getDataStore(File file) throws IOException {
		if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".shp")) {
			return null;
		}
		return new ShapefileDataStore(file);
	}
}
