package com.miremex.objectmodel.elements.experiment;

/**
 * Describes a mixed equations numerical method type.
 */
public enum MixedEquationsNumericalMethodEnum {
               /**
                * Each name pairs a differential method with Newton. Reordering changes ordinals.
                */
               RK45_NEWTON,
               EULER_NEWTON
}
