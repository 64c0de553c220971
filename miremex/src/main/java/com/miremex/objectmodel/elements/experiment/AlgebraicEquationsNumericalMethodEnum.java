package com.miremex.objectmodel.elements.experiment;

/**
 * Describes an algebraic equations numerical method type.
 */
public enum AlgebraicEquationsNumericalMethodEnum {
               /**
                * Newton variants for algebraic equations. Reordering the constants changes their
                * ordinal() values.
                */
               MODIFIED_NEWTON,
               FAST_NEWTON,
               CLASSICAL_NEWTON
}
