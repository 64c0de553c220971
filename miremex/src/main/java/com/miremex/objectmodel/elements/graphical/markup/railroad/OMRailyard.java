/*
 * Declares a railway container that aggregates markup elements and carries a whole-railway scale
 * property that is deprecated.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

public interface OMRailyard extends MarkupAggregator, OMAbstractMarkupAggregator<OMAbstractMarkup> {
	// Region Fields
	/** The visual scale of the whole railway. **/
	@Deprecated
	double getScale();

	/**
	 * The setter is deprecated along with the getter, so both halves of scale stay marked.
	 */
	@Deprecated
	void setScale(double scale);
	// Endregion
}
