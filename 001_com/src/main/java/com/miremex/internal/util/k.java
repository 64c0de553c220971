package com.miremex.internal.util;

import com.miremex.engine.Agent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Words a model element's name is checked against (the name is the program's own obfuscated one):
 * the Java keywords and literals of {@link ReservedNames}, and the names the engine's agent class
 * already gives its public methods, which an element of that name would override or overload.
 */
public final class k {

	/** the keywords of the Java language */
	public static final Set<String> e = ReservedNames.KEYWORDS;

	/** the literals true, false and null */
	public static final Set<String> c = ReservedNames.RESERVED;

	/** the names of the public methods of the engine's agent class */
	public static final Set<String> j = agentMethodNames();

	private k() {
	}

	private static Set<String> agentMethodNames() {
		Set<String> names = new TreeSet<>();
		for (Method method : Agent.class.getMethods()) {
			if (Modifier.isPublic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
				names.add(method.getName());
			}
		}
		return Collections.unmodifiableSet(names);
	}
}
