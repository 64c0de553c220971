/*
 * Describes an optimization requirement: a condition checked against a numeric bound, either at
 * most or at least that bound.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.OMConditionBase;

public interface OMRequirement extends OMConditionBase {
	double getBound();

	void setBound(double bound);

	RequirementTypeEnum getType();

	void setType(RequirementTypeEnum type);

}
