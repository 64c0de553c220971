/*
 * Describes an optimization constraint: a condition with a numeric bound and a ConstraintTypeEnum
 * kind that says how the two are compared.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.OMConditionBase;

public interface OMConstraint extends OMConditionBase {
	double getBound();

	void setBound(double bound);

	ConstraintTypeEnum getType();

	void setType(ConstraintTypeEnum type);

}
