package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;

import java.util.Collection;

/**
 * A track path whose stop lines can only be read here, since the collection has no setter.
 */
public interface OMRailTrack extends IOrderableContainer, OMPath, IRailElement {
	// Region Connections
	/** A collection of railway stopline elements. **/
	Collection<OMRailStopline> getRailStoplines();
	// Endregion
}
