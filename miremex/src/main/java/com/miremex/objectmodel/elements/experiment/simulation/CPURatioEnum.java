package com.miremex.objectmodel.elements.experiment.simulation;

/**
 * Seven fixed ratios, from 1:16 up to 4:1; each constant names its two terms.
 */
public enum CPURatioEnum {
  ratio_1_16, ratio_1_8, ratio_1_4, ratio_1_2, ratio_1_1, ratio_2_1, ratio_4_1
}
