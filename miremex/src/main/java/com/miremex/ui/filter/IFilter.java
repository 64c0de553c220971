/*
 * Selects model elements from a container. FilterProvider sorts the returned list in place.
 */
package com.miremex.ui.filter;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

public interface IFilter
{

    List<OMAbstractModelElement> filter(IReadContainer container);

}
