/*
 * Base for GIS results recording whether a lookup produced data, produced nothing or failed; the
 * type is fixed at construction and the three checks exclude each other.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class AbstractGISResult {

	public static enum Type {
		DATA, EMPTY, ERROR
	}

	protected final Type type;

	protected AbstractGISResult(Type type) {
		this.type = type;
	}

	public boolean isPresent() {
		return type == Type.DATA;
	}

	public boolean isEmpty() {
		return type == Type.EMPTY;
	}

	public boolean isError() {
		return type == Type.ERROR;
	}
}
