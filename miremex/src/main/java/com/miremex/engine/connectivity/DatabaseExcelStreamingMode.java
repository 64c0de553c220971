package com.miremex.engine.connectivity;

/**
 * Selects which streaming flag DatabaseDescriptor.setExcelStreamingMode appends to the URL; NONE
 * removes any flag.
 */
public enum DatabaseExcelStreamingMode {
	NONE,
	READ,
	WRITE,
}
