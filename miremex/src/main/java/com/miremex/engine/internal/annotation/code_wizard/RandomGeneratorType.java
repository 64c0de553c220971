/*
 * Selects the generator; CUSTOM makes getResultString append a "new Random()" argument.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum RandomGeneratorType {
	DEFAULT,
	CUSTOM
}
