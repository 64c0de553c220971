/*
 * Stand-in for GeoTools' org.geotools.api.data.FileDataStore (GeoTools is not served by a
 * registry): a store of features read from one file.
 */
package org.geotools.api.data;

import java.io.IOException;

public interface FileDataStore {

	SimpleFeatureSource getFeatureSource() throws IOException;

	/** Releases what the store holds. */
	void dispose();
}
