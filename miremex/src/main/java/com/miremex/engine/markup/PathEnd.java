/*
 * Pairs a path-like object with the end that is meant, begin or end. A null path is rejected at
 * construction, while a null type is stored as given.
 */
package com.miremex.engine.markup;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

public class PathEnd<T> {
	
	private final T path;
	private final PathEndType type;
	
	public PathEnd(T path, PathEndType type) {
		if (path == null) {
			throw ExceptionFactory.create(ErrorMessages.NULL_ARGUMENT, new Object[]{"road"});
		}
		this.path = path;
		this.type = type;
	}
	
	public T getPath() {
		return path;
	}
	
	public PathEndType getType() {
		return type;
	}
}
