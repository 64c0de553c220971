package com.miremex.engine.database;

import java.io.Serializable;

/**
 * Holds source code as text; the executor evaluates it with the given values.
 */
public class CodeValue implements Serializable{
	private static final long serialVersionUID = -2522950561325422291L;

	private final String code;

	public CodeValue(String code) {
		this.code = code;
	}

	/**
	 * Evaluates as Object, and the unchecked cast to T fails only where the caller uses the
	 * result.
	 */
	public <T> T execute(CodeValueExecutor executor, Object... values) {
		return (T) execute(executor, Object.class, values);
	}

	public <T> T execute(CodeValueExecutor executor, Class<T> clazz, Object... values) {
		return executor.executeExpression(clazz, code, values);
	}

	public String getCode() {
		return code;
	}
}
