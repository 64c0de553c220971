package com.miremex.engine.markup;

/**
 * Specifies a path end: its begin or its end
 */
public enum PathEndType {
	/**Begin of the path*/
	BEGIN,
	/**End of the path*/
	END
}
