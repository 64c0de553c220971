package com.miremex.objectmodel.elements.experiment;

/**
 * Describes a differential equations numerical method type.
 */
public enum DiffEquationsNumericalMethodEnum {
               /**
                * Euler or fourth-order Runge-Kutta. Reordering the constants changes their
                * ordinal() values.
                */
               EULER,
               RK4
}
