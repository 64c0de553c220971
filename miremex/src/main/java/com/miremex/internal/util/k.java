package com.miremex.internal.util;

import java.util.Set;

/**
 * Words a model element's name is checked against (the name is the program's own obfuscated one):
 * the Java keywords and literals of {@link ReservedNames}, and a set of further reserved names whose
 * text the program hides; it is not decoded here, so that set stays empty.
 */
public final class k {

	/** the keywords of the Java language */
	public static final Set<String> e = ReservedNames.KEYWORDS;

	/** the literals true, false and null */
	public static final Set<String> c = ReservedNames.RESERVED;

	/** the hidden reserved names: not decoded, so empty */
	public static final Set<String> j = Set.of();

	private k() {
	}
}
