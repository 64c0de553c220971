package com.miremex.objectmodel.support.indication;

import java.util.List;

/**
 * Something problems can be shown on.
 */
public interface IIndicatable {
	List<Indicator> getIndicators();

	void addIndicator(Indicator indicator);

	boolean removeIndicator(Indicator indicator);
}
