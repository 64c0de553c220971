/*
 * Receives calls before and after a Java resource is generated in a mode.
 */
package com.miremex.codegen;

import com.miremex.codegen.markup.JavaResource;

public interface IGenerationListener {
	
	public void beforeGenerate(JavaResource res, GenerationMode mode);
	
	public void afterGenerate(JavaResource res, GenerationMode mode);

}
