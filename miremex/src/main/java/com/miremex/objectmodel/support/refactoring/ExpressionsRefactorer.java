/*
 * Static helpers that rewrite user formulas after model elements are renamed. Each one edits a
 * StringBuilder in place and re-runs regex matches on it. refactorExpression pairs an old and a
 * new compiled snapshot (ExpressionCode), reads the property's current text from the model and
 * hands the differing texts to replaceCompiledExpressions. That method walks the qualified names
 * of both compiled texts side by side and substitutes every renamed segment. The other entry
 * points handle dimension items inside brackets, optimization experiment formulas that may prefix
 * names with root, and local variables outside comments.
 */
package com.miremex.objectmodel.support.refactoring;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionsRefactorer {

	private ExpressionsRefactorer() {
	}
	
	/**
	 * Start of text, or one character that is not a word character, whitespace or dot, then
	 * optional spaces. A name right after a dot, or after a word and spaces, is therefore not
	 * taken as the head of a qualified name.
	 */
	private static final String LEADING_BOUNDARY = "(?:^|[^\\w\\s\\.])\\s*";
	private static final String IDENTIFIER = "\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*";
	private static final String DOT_SEPARATOR = "\\s*\\.\\s*";

	private static final String QUALIFIED_NAME = IDENTIFIER
			+ "(?:" + DOT_SEPARATOR + IDENTIFIER
			+ ")*";
	/**
	 * These patterns are compiled on first use by the accessors below and then reused.
	 */
	private static Pattern qualifiedNamePattern = null;
	private static Pattern dotPattern = null;
	private static Pattern commentPattern = null;
	
	private static Pattern qualifiedNamePattern() {
		if (qualifiedNamePattern == null)
			qualifiedNamePattern = Pattern.compile(QUALIFIED_NAME);
		return qualifiedNamePattern;
	}
	
	private static Pattern dotPattern() {
		if (dotPattern == null)
			dotPattern = Pattern.compile(DOT_SEPARATOR);
		return dotPattern;
	}
	
	/**
	 * Block comments end at the first closing marker because the match is lazy and DOTALL. Line
	 * comments run to the end of their line with MULTILINE and take the line break too.
	 */
	private static Pattern commentPattern() {
		if (commentPattern == null)
			commentPattern = Pattern.compile("\\/\\*.*?\\*\\/|\\/\\/.*?$(?:\\r?\\n)?", Pattern.MULTILINE | Pattern.DOTALL);
		return commentPattern;
	}

	/**
	 * Renames oldName where it is one whole item of a bracketed list after an identifier, such as
	 * name[a, b]. Group 1 captures that item.
	 */
	public static String renameDimension(String compiledFormula, String oldName, String newName) {
		if (oldName.equals(newName))
			return compiledFormula;
		
		Pattern pattern = Pattern.compile(IDENTIFIER
				+ "\\s*"
				+ "\\[\\s*(?:"
				+ IDENTIFIER + "\\s*,\\s*)*("
				+ Pattern.quote(oldName) + ")(?:\\s*,\\s*"
				+ IDENTIFIER + ")*\\s*"
				+ "\\]");
		
		int deltaLength = newName.length() - oldName.length();
		StringBuilder builder = new StringBuilder(compiledFormula);
		
		// The greedy list prefix captures the last equal item of a bracket. The inner loop goes on
		// past the shifted end of each match, and the outer find(0) restarts until no match
		// remains. Example: x[a, a] with a renamed to b becomes x[a, b], then x[b, b].
		for(Matcher matcher = pattern.matcher(builder); matcher.find(0);) {
			do {
				builder.replace(matcher.start(1), matcher.end(1), newName);
			} while (matcher.find(matcher.end() + deltaLength));
		}

		return builder.toString();
	}

	/**
	 * Requires two snapshots of the same owner and property with the same number of pseudo
	 * properties; otherwise IllegalArgumentException is thrown. The replacements are applied to
	 * the property's current model value, not to the old snapshot text.
	 */
	public static String refactorExpression(ExpressionCode oldCode, ExpressionCode newCode) {
		if (oldCode == null
				|| !oldCode.equals(newCode)
				|| oldCode.getAdditionalProperties().size() != newCode.getAdditionalProperties().size())
			throw new IllegalArgumentException("oldExpression and newExpression are incorrect or don't match each other");

		OMAbstractModelElement en = oldCode.getOwner();
		String propertyName = oldCode.getPropertyName();
		String currExpr = (String)ModelUtilities.getPropertyValue(en, propertyName);
		String oldExpr = oldCode.getExpression();
		String newExpr = newCode.getExpression();
		
		if(oldExpr == null) return null;
		
		// Only these generated property names are handled, and Item Expression only on an
		// OMCustomExpression. Any other name is logged and yields null.
		if (!(propertyName.equals("Formula")
				|| propertyName.equals("Value")
				|| propertyName.equals("Initial Value")
				|| propertyName.equals("Expression")
				|| (en instanceof OMCustomExpression && propertyName.equals("Item Expression")))) {
			System.err.println("incorrect property name (\"" + propertyName + "\" "
					+ "doesnot belong to generated property names for OMDynamicVariable or CustomExpression)");
			return null;
		}

		Map<String, String> oldPseudo = oldCode.getAdditionalProperties();
		Map<String, String> newPseudo = newCode.getAdditionalProperties();
		List<String> oldValues = new ArrayList<String>(1+oldPseudo.size());
		List<String> newValues = new ArrayList<String>(1+newPseudo.size());

		// Builds matching old and new lists. The main text counts only if it differs beyond
		// surrounding whitespace. A pseudo property counts only if its key also exists in the new
		// map with a different value. If nothing differs, the current text is returned unchanged.
		if (!oldExpr.trim().equals(newExpr.trim())) {
			oldValues.add(oldExpr);
			newValues.add(newExpr);
		}

		for(Map.Entry<String, String> entry : oldPseudo.entrySet()) {
			String key = entry.getKey();
			String oldValue = entry.getValue();
			String newValue = newPseudo.get(key);
			if (newValue == null || oldValue.equals(newValue))
				continue;

			oldValues.add(oldValue);
			newValues.add(newValue);
		}

		return oldValues.isEmpty()? currExpr : replaceCompiledExpressions(currExpr, oldValues, newValues);
	}
	
	/**
	 * For each old and new pair, the i-th qualified name in the old text is matched with the i-th
	 * in the new. If the new text runs out of names, the message is logged and the rest of that
	 * pair is skipped. Identical names and names whose dot-segment counts differ are skipped.
	 */
	static String replaceCompiledExpressions(String currExpr, List<String> oldCompiledExpressions, List<String> newCompiledExpressions) {
		if (oldCompiledExpressions.size() != newCompiledExpressions.size())
			throw new IllegalArgumentException("oldCompiledExpressions.size() != newCompiledExpressions.size()");
		
		StringBuilder matchPattern = new StringBuilder();
		StringBuilder builder = new StringBuilder(currExpr);
		
		for (int i = 0; i < oldCompiledExpressions.size(); i++) {
			String oldCompiledExpression = oldCompiledExpressions.get(i);
			String newCompiledExpression = newCompiledExpressions.get(i);
			Matcher oldQNameMatcher = qualifiedNamePattern().matcher(oldCompiledExpression);
			Matcher newQNameMatcher = qualifiedNamePattern().matcher(newCompiledExpression);
			
			while (oldQNameMatcher.find()) {
				if (!newQNameMatcher.find()) {
					System.err.println("ExpressionsRefactorer.refactorExpression(): Old and new compiled expressions differ in structure");
					break;
				}
				
				String oldQName = oldQNameMatcher.group();
				String newQName = newQNameMatcher.group();
				if (newQName.equals(oldQName))
					continue;
				
				// oldQName = [\p{javaJavaIdentifierStart}\p{javaJavaIdentifierPart}*(\s*\.\s*\p{javaJavaIdentifierStart}\p{javaJavaIdentifierPart}*)*]
				
				String[] oldNames = dotPattern().split(oldQName);
				String[] newNames = dotPattern().split(newQName);
				int len = oldNames.length;
				
				if (len != newNames.length) {
					System.err.println("ExpressionsRefactorer.refactorExpression(): Old and new compiled expressions differ in structure (simpleName count in qualifiedName), oldQName=[" + oldQName + "], newQName=[" + newQName + "]");
					continue;
				}
				
				// matchPattern is reused across names, so it is reset here. Each old segment is
				// quoted in its own group and joined by DOT_SEPARATOR, so a.b gives
				// boundary(a)\s*\.\s*(b).
				matchPattern.replace(0, matchPattern.length(), LEADING_BOUNDARY); // "(?:^|[^\w\s\.])\s*"
				
				// When both names end in get, that segment is dropped, and only the object part
				// before .get is matched and renamed.
				if (oldNames[len-1].equals("get") && newNames[len-1].equals("get"))
					--len; // ignore 'get' in object_array.get
				
				for (int k = 0; k < len; k++) {
					if (k > 0)
						matchPattern.append(DOT_SEPARATOR);

					matchPattern.append('(').append(Pattern.quote(oldNames[k])).append(')');
				}
				
				// The lookahead stops the last segment from matching a prefix of a longer
				// identifier. With old x.b, the text x.bc is not touched.
				matchPattern.append("(?=\\z|\\W)");

				Matcher matcher = Pattern.compile(matchPattern.toString()).matcher(builder);
				for (int start = 0; matcher.find(start); ) {
					start = matcher.end();
					
					// Groups are replaced from last to first, so each replacement leaves the
					// offsets of earlier groups valid. start is moved by each length change to
					// stay past the rewritten match. Example: old a.b and new a.c turn "1+a . b"
					// into "1+a . c"; group 1 is equal and is kept.
					for (int k = len - 1; k >= 0; k--) {
						String newName = newNames[k];
						String oldName = matcher.group(k+1);

						if (!oldName.equals(newName)) {
							builder.replace(matcher.start(k+1), matcher.end(k+1), newName);
							start += (newName.length() - oldName.length());
						}
					}
				}
			}
		} // for (int i

		return builder.toString();
	}
	
	/**
	 * Same name walk as replaceCompiledExpressions for a single pair, but the formula may write
	 * each name with or without a leading root. prefix.
	 */
	public static String refactorOptimizationExperimentExpressionWithParams(String compiledFormula, String oldCompiledExpression, String newCompiledExpression) {
		StringBuilder matchPattern = new StringBuilder();
		StringBuilder builder = new StringBuilder(compiledFormula);

		Matcher oldQNameMatcher = qualifiedNamePattern().matcher(oldCompiledExpression);
		Matcher newQNameMatcher = qualifiedNamePattern().matcher(newCompiledExpression);
		
		while (oldQNameMatcher.find()) {
			if (!newQNameMatcher.find()) {
				System.err.println("ExpressionsRefactorer.refactorOptimizationExperimentExpressionWithParams(): Old and new compiled expressions differ in structure");
				break;
			}
			
			String oldQName = oldQNameMatcher.group();
			String newQName = newQNameMatcher.group();
			if (newQName.equals(oldQName))
				continue;
			
			// oldQName = [\p{javaJavaIdentifierStart}\p{javaJavaIdentifierPart}*(\s*\.\s*\p{javaJavaIdentifierStart}\p{javaJavaIdentifierPart}*)*]
			
			String[] oldNames = dotPattern().split(oldQName);
			String[] newNames = dotPattern().split(newQName);
			int len = oldNames.length;
			
			if (len != newNames.length) {
				System.err.println("ExpressionsRefactorer.refactorOptimizationExperimentExpressionWithParams(): Old and new compiled expressions differ in structure (simpleName count in qualifiedName), oldQName=[" + oldQName + "], newQName=[" + newQName + "]");
				continue;
			}
			
			// The first alternative matches a bare name. The second also takes root and a dot
			// before it. The bare form is tried first and fails on root.x, so the second one
			// handles it.
			matchPattern.replace(0, matchPattern.length()
					, "(?:"
					+ LEADING_BOUNDARY
					+ "|" + LEADING_BOUNDARY + "root"
					+ "\\s*" + "\\.\\s*" + ")"
					); 
			// "(?:" + "(?:^|[^\w\s\.])\s*" + "|" + "(?:^|[^\w\s\.])\s*root" + "\s*" + "\.\s*" + ")"
			
			int k0 = 0;
			
			// When both old and new names start with root, that segment is left out of the groups.
			// Old root.p with new root.q then turns both p+1 into q+1 and root.p*2 into root.q*2.
			if (oldNames[0].equals("root") && newNames[0].equals("root"))
				k0++; // ignore 'root.'
			
			for (int k = k0; k < len; k++) {
				if (k > k0)
					matchPattern.append(DOT_SEPARATOR);
				
				matchPattern.append('(').append(Pattern.quote(oldNames[k])).append(')');
			}
			
			
			matchPattern.append("(?=\\z|\\W)");

			Matcher matcher = Pattern.compile(matchPattern.toString()).matcher(builder);
			
			for (int start = 0; matcher.find(start); ) {
				start = matcher.end();
				
				// Group numbers start at 1 after the skipped root segment, so j = k - k0 + 1. With
				// k0 = 1 and len = 2, k = 1 reads group 1.
				for (int k = len - 1, j = k - k0 + 1; k >= k0; k--, j--) {
					String newName = newNames[k];
					String oldName = matcher.group(j);
					
					if (!oldName.equals(newName)) {
						builder.replace(matcher.start(j), matcher.end(j), newName);
						start += (newName.length() - oldName.length());
					}
				}
			}
			
		} // while (oldQNameMatcher.find())
		
		return builder.toString();
	}
	
	/**
	 * Renames whole-word uses of a local variable outside comments. Null, blank input and an
	 * unchanged name are returned as is.
	 */
	public static String refactorLocalVariable(String formula, String oldVariableName, String newVariableName) {
		if (formula == null || formula.trim().length() == 0)
			return formula;
		
		if (oldVariableName.equals(newVariableName))
			return formula;
		
		StringBuilder builder = new StringBuilder(formula);
		Matcher commentMatcher = commentPattern().matcher(builder);
		// On the left, the name must be at the start, not right after a dot or a word character,
		// or after a word and a space, as in int a. The character after the name must not be an
		// opening parenthesis or a word character, unless a space comes before the next word.
		Matcher variableMatcher = Pattern.compile(
				"(?:^|(?<!\\.|\\w)|(?<=\\w\\s))\\s*" // left boundary
				+ "(" + Pattern.quote(oldVariableName) + ")"
				+ "\\s*?" + "(?:"					// right boundary: not a call and not a partial name
					+ "\\s(?=\\w)"					// e.g. `a for`
					+ "|"							//
					+ "(?!" + "\\(" + "|" + "\\w" + ")"		// e.g. `a[1]`, `a++`, `a += 2`
				+ ")"
				).matcher(builder);
		
		int deltaLength = newVariableName.length() - oldVariableName.length();
		
		// Each pass treats the text from i up to the next comment start as code, then jumps i past
		// that comment. With no comment left, start and end point to the text's end and are kept
		// shifted by each replacement, so the loop ends there. Example: "a = a + 1; // a" renamed
		// to b gives "b = b + 1; // a".
		for (int i = 0, start = 0, end = 0; i < builder.length(); i = end) {
			if (commentMatcher.find(i)) {
				start = commentMatcher.start();
				end = commentMatcher.end();
			} else
				start = end = builder.length();
	
			if (start > i) {
				int variableEnd;
				for (int from = i; variableMatcher.find(from); from = variableEnd + deltaLength) {
					int variableStart = variableMatcher.start(1);
					variableEnd = variableMatcher.end(1);
					// A match that ends after the comment start lies in or past the comment and is
					// left for later passes, which begin after the comment.
					if (variableEnd > start)
						break;
					builder.replace(variableStart, variableEnd, newVariableName);
					start += deltaLength;
					end += deltaLength;
				}
			}
		}
		
		String newFormula = builder.toString();
		// If no replacement happened, the given string instance itself is returned.
		if (newFormula.equals(formula))
			return formula;
		
		return newFormula;
	}
}
