/*
 * Aggregates OMAbstractMarkup elements as a conveyor network and adds a single Z coordinate for
 * the whole network.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;

public interface OMConveyorNetwork extends MarkupAggregator, OMAbstractMarkupAggregator<OMAbstractMarkup> {

	double getZ();

	void setZ(double z);

}
