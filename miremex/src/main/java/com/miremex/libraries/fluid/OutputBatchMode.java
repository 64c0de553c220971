package com.miremex.libraries.fluid;

/**
 * Which batch a block that mixes or merges flows sends out.
 */
public enum OutputBatchMode {
	OUTPUT_BATCH_DEFAULT, OUTPUT_BATCH_IN1, OUTPUT_BATCH_IN2, OUTPUT_BATCH_PRIORITY, OUTPUT_BATCH_CUSTOM
}
