package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Evaluates an expression string and returns it as expectedClass.
 */
@MireMexInternalAPI
public interface CodeValueExecutor {
	<T> T executeExpression(Class<T> expectedClass, String expression, Object ... parameters);
}
