package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Comparison kinds for requirements; unlike constraints, this enum has no equality option.
 */
public enum RequirementTypeEnum {
	LESS_OR_EQUAL,
	MORE_OR_EQUAL
}
