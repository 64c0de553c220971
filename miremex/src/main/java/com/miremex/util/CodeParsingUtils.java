package com.miremex.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.StringLiteral;

/**
 * Parsing and checking of the Java code that users type into properties.
 */
public final class CodeParsingUtils {
	private CodeParsingUtils() {
	}

	public static ASTParser createASTParser() {
		return StringUtilitiesEx.createASTParser();
	}

	public static ASTNode parseASTForJava(ASTParser parser, int kind, String source) {
		return StringUtilitiesEx.parseASTForJava(parser, kind, source);
	}

	/**
	 * @return the expression's tree; text that is no expression gives a node with the
	 *         <code>MALFORMED</code> flag or a compilation unit holding the problems
	 */
	public static ASTNode parseJavaExpression(String expression) {
		return parseASTForJava(createASTParser(), ASTParser.K_EXPRESSION, expression);
	}

	/**
	 * @return the value of a Java string literal (<code>"a\tb"</code>), or <code>null</code> when
	 *         the text is no single string literal
	 */
	public static String tryUnescapeStringLiteral(String literal) {
		ASTNode node = parseJavaExpression(literal);
		if (node instanceof StringLiteral && (node.getFlags() & ASTNode.MALFORMED) == 0)
			return ((StringLiteral) node).getLiteralValue();
		return null;
	}

	public static Status validateJavaFieldName(String name) {
		String level = JavaCore.latestSupportedJavaVersion();
		return toStatus(JavaConventions.validateFieldName(name, level, level));
	}

	/**
	 * Each dot-separated part must be a Java identifier; a part that starts with a capital letter
	 * is legal but against the convention, which gives a warning.
	 */
	public static Status validateJavaPackageName(String name) {
		String level = JavaCore.latestSupportedJavaVersion();
		if (name == null || name.isEmpty())
			return new Status(Severity.ERROR, "A package name must not be empty");
		Status result = Status.OK;
		for (String part : name.split("\\.", -1)) {
			Status partStatus = toStatus(JavaConventions.validateIdentifier(part, level, level));
			if (!partStatus.isOK())
				return new Status(partStatus.getSeverity(), "Invalid package name \"" + name + "\": " + partStatus.getMessage());
			if (result.isOK() && Character.isUpperCase(part.charAt(0)))
				result = new Status(Severity.WARNING, "By convention, package names start with a small letter");
		}
		return result;
	}

	private static Status toStatus(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.OK:
			return Status.OK;
		case IStatus.ERROR:
			return new Status(Severity.ERROR, status.getMessage());
		default:
			return new Status(Severity.WARNING, status.getMessage());
		}
	}
}
