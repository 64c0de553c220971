package com.miremex.internal.util;

import java.util.Set;

/**
 * Words that a model element (parameter, variable ...) may not be named, because its name becomes
 * a Java identifier in the generated code.
 */
public final class ReservedNames {
	/** the keywords of the Java language */
	public static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case", "catch",
			"char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
			"finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
			"native", "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
			"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile",
			"while", "_");

	/** the literals, which are no keywords but cannot be identifiers either */
	public static final Set<String> RESERVED = Set.of("true", "false", "null");

	private ReservedNames() {
	}
}
