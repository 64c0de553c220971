package com.miremex.views.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.Indicator;

/**
 * Notified when a search result is located: a found element, or a match held by an indicator
 * together with the number of enclosing matches.
 */
public interface ISearchLocationListener {

	public void locate(OMAbstractModelElement element);

	public void locate(Indicator indicator, int encloseCount);
}
