package com.miremex.libraries.fluid;

/**
 * How a split or merge shares the flow among its branches: by priority, in fixed proportions, or as the rest of the network allows.
 */
public enum SplitMergeMode {
	SPLITMERGE_PRIORITY, SPLITMERGE_PROPORTIONAL, SPLITMERGE_NEUTRAL
}
