package com.miremex.codegen.bindings;

/**
 * What code generation asks of the engine's classes; bound by the codegen Activator.
 */
public interface ICodegenToEngineAccess {

	/**
	 * Whether the class named className can be assigned to the class named classToCheck.
	 */
	boolean isClassInstanceOf(String className, String classToCheck);

}
