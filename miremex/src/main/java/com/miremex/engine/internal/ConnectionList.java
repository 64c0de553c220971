package com.miremex.engine.internal;

import java.util.ArrayList;

/**
 * The agents a link is connected to, in the order of connection. An agent stands in it at most
 * once: adding one that is there already changes nothing and returns false.
 */
public class ConnectionList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 2481376253405761523L;

	@Override
	public boolean add(T element) {
		if (contains(element)) {
			return false;
		}
		return super.add(element);
	}
}
