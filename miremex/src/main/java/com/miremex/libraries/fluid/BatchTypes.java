package com.miremex.libraries.fluid;

/**
 * The batch a block uses when no custom batch object is given.
 */
public enum BatchTypes {
	DEFAULT_BATCH
}
