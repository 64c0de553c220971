package com.miremex.util;

import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.javatuples.Pair;

/**
 * Java text helpers: parsing code with the JDT parser, and making identifiers from free text.
 */
public final class StringUtilitiesEx {
	private StringUtilitiesEx() {
	}

	/**
	 * @return a parser for the newest Java language level, set to the compiler options of that level
	 */
	public static ASTParser createASTParser() {
		ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.latestSupportedJavaVersion(), options);
		parser.setCompilerOptions(options);
		return parser;
	}

	/**
	 * Parses <code>source</code> as the given kind of code (one of the <code>ASTParser.K_*</code>
	 * constants).
	 */
	public static ASTNode parseASTForJava(ASTParser parser, int kind, String source) {
		parser.setKind(kind);
		parser.setSource(source.toCharArray());
		return parser.createAST(null);
	}

	public static CompilationUnit parseJavaCompilationUnit(String source) {
		return (CompilationUnit) parseASTForJava(createASTParser(), ASTParser.K_COMPILATION_UNIT, source);
	}

	/**
	 * Makes a Java identifier of free text: each run of letters and digits is a word, the words are
	 * joined capitalized ("order id" gives "OrderId"), and a leading digit gets an underscore
	 * before it. Text with no letters or digits gives "_".
	 */
	public static String getJavaIdentifier(String text) {
		return getJavaIdentifier(text, false, true).getValue0();
	}

	/**
	 * @param lowerCaseFirstLetter whether the identifier starts with a small letter
	 * @param capitalizeWords whether the words are joined capitalized; otherwise they are joined
	 *            with underscores as they are
	 * @return the identifier, and whether it differs from <code>text</code>
	 */
	public static Pair<String, Boolean> getJavaIdentifier(String text, boolean lowerCaseFirstLetter, boolean capitalizeWords) {
		StringBuilder result = new StringBuilder();
		boolean wordStart = true;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c)) {
				wordStart = true;
				continue;
			}
			if (wordStart && result.length() > 0 && !capitalizeWords)
				result.append('_');
			result.append(wordStart && capitalizeWords ? Character.toUpperCase(c) : c);
			wordStart = false;
		}
		if (result.length() == 0 || Character.isDigit(result.charAt(0)))
			result.insert(0, '_');
		if (lowerCaseFirstLetter)
			result.setCharAt(0, Character.toLowerCase(result.charAt(0)));
		String identifier = result.toString();
		return Pair.with(identifier, !identifier.equals(text));
	}
}
