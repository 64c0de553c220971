package com.miremex.libraries.modules.rack_system_module;

/**
 * What a rack program does: put an agent into a cell or remove it from one.
 */
enum RackProgramType {
	PROGRAM_PUT,
	PROGRAM_REMOVE
}
