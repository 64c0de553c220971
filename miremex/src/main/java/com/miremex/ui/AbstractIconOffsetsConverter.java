package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;

/**
 * Shifts the icons of library blocks and the connectors that end at them when the libraries' icons
 * were redrawn (models made from 7.0 up to 7.1). How far each block's icon moved is held neither by
 * the first commit nor by the libraries' sources, so an agent type that embeds standard library
 * blocks is refused rather than opened with its connectors off the ports. Placeholder, named in
 * README.
 */
public abstract class AbstractIconOffsetsConverter {

	protected void process(List<EmbeddedObject> objects, List<OMConnector> connectors) {
		for (EmbeddedObject eo : objects) {
			if (eo.getAocReference() != null && ModelUtilities.LIBRARY_PACKAGES.contains(eo.getAocReference().getPackageName())) {
				throw new UnsupportedOperationException("The icon offsets of the 7.0 libraries are not in this build");
			}
		}
	}
}
