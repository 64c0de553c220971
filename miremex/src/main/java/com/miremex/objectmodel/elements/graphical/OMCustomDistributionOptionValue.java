/*
 * Pairs one OMOption with a boxed Double value that may be null; OMCustomDistribution keeps a list
 * of these as a copiable data object.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.util.ICopiable;

public interface OMCustomDistributionOptionValue extends OMDataObject, ICopiable {

	OMOption getOption();

	void setOption(OMOption option);

	Double getValue();

	void setValue(Double value);

}
