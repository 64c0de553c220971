/*
 * Converts user constraint text into library constraint objects. For linear text, parseEntries
 * splits it into signed terms at '+' and '-', then splits each term into factors at '*' and '/',
 * producing one coefficient-and-variable Entry per term. parseLinearConstraint moves the constant
 * terms into the bound, and prepareLinearConstraint builds an LE, GE or EQ constraint from the
 * result. For other text, prepareNonLinearConstraint rewrites variable names with whole-word regex
 * replacements and passes the equation string on.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.Pair;
import com.miremex.engine.optimization.ConstraintTypeEnum;
import com.miremex.engine.optimization.optquest.LinearConstraint.Entry;
import com.opttek.optquest.COptQuestConstraint;
import com.opttek.optquest.COptQuestEQConstraint;
import com.opttek.optquest.COptQuestException;
import com.opttek.optquest.COptQuestGEConstraint;
import com.opttek.optquest.COptQuestLEConstraint;
import com.opttek.optquest.COptQuestStringConstraint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstraintProcessor {
	
	private static final char PLUS_SIGN = '+';
	private static final char MINUS_SIGN = '-';
	private static final char TIMES_SIGN = '*';
	private static final char DIVIDE_SIGN = '/';
	
    
	/**
	 * Both patterns start null and are compiled on first use by their getters, then reused for
	 * every parse, so read them only through the getters.
	 */
	private static Pattern addSubPattern = null;
	private static Pattern mulDivPattern = null;

	
	/**
	 * Matches the name exactly and case-sensitively, returning the first match or null;
	 * parseEntries treats null as meaning the factor must be a number.
	 */
	private static OptQuestVariable findVariable(Collection<OptQuestVariable> variables, String name) {
		for (OptQuestVariable v : variables) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		return null;
	}
	
	/**
	 * Returns one Entry per term, with a null variable for a pure constant, or null for blank or
	 * non-linear text. Example: for '2*x - 3' with variable x, the term '2*x' becomes coefficient
	 * 2 with x, and the term '3' takes the preceding '-', giving -1*3 with no variable.
	 */
	private static List<Entry> parseEntries(Collection<OptQuestVariable> variables, String expression) {
		
		if (expression == null || expression.trim().length() == 0) return null;
		List<Entry> entries = new ArrayList<Entry>();

		Matcher addSubMatcher = getAddSubPattern().matcher(expression);		
		int addSubPos = 0;
		int end = 0;
		char addSubSign = PLUS_SIGN;
	
		while (end < expression.length()) {
		
			OptQuestVariable var = null;			
			// The sign found before this term was stored on the previous pass, so the first term
			// always starts with coefficient +1.
			double coeff = addSubSign == PLUS_SIGN ? 1d : -1d;
			if (addSubMatcher.find()) {
				end = addSubMatcher.start();
				addSubSign = expression.charAt(addSubMatcher.start(1));				
			} 
			else {
				end = expression.length();				
			}
			
			// An empty term rejects the whole expression, for example a leading sign as in '-x',
			// where the match at 0 equals addSubPos 0, or two signs in a row.
			if (end <= addSubPos) return null; // incorrect format occurred					
			String addSubSmd = expression.substring(addSubPos, end);		
			Matcher mulDivMatcher = getMulDivPattern().matcher(addSubSmd);			
			int mulDivPos = 0;
			int mulDivEnd = 0;
			char mulDivSign = TIMES_SIGN;
			
			while (mulDivEnd < addSubSmd.length()) {
				if (mulDivMatcher.find()) {
					mulDivEnd = mulDivMatcher.start();					
				}
				else {
					mulDivEnd = addSubSmd.length();
				}
				
				if (mulDivEnd <= mulDivPos) return null;
				String factor = addSubSmd.substring(mulDivPos, mulDivEnd);

				OptQuestVariable optQuestVar = findVariable(variables, factor);
				
				if (optQuestVar != null) {					
					if (var != null) {
						return null; //incorrect format occurred: product of two variables					
					}
					var = optQuestVar;
				} 
				else {
					double commonFactor = 0d;
					try {
						commonFactor = Double.parseDouble(factor);
					}
					catch (NumberFormatException e) {						
						return null; //incorrect format
					}
					// The stored operator is the one before this factor, so in '6/2' the 2
					// divides, while the first factor always multiplies.
					if (mulDivSign == DIVIDE_SIGN) {
						coeff /= commonFactor;
					}
					else {
						coeff *= commonFactor;						
					}
				}							

				// Skip past the operator and keep it for the next factor; the loop ends once
				// mulDivEnd reaches the term length.
				if (mulDivEnd < addSubSmd.length()) {
					mulDivPos = mulDivMatcher.end();					
					mulDivSign = addSubSmd.charAt(mulDivMatcher.start(1));				
				}
			}		
			// Several terms on the same variable are kept as separate entries.
			entries.add(new Entry(var, coeff));					
			if (end < expression.length()) {
				addSubPos = addSubMatcher.end();				
			}					
		}		
		return entries;
	}
	
	private static Pattern getMulDivPattern() {
		if (mulDivPattern == null) {
			mulDivPattern = Pattern.compile("\\s*(\\*|\\/)\\s*"); 			
		}
		return mulDivPattern;
	}

	private static Pattern getAddSubPattern() {
		if (addSubPattern == null) {
			addSubPattern = Pattern.compile("\\s*(\\+|\\-)\\s*"); 			
		}
		return addSubPattern;
	}
	
	/**
	 * Translates textual linear constraint description to LinearConstraint instance.
	 * @param variables - variable collection.
	 * @param expression - expression to process.
	 * @param type - constraint type
	 * @param bound - constraint bound
	 * @return LinearConstraint object or null if the given expression is not linear.	
	 */
	public static LinearConstraint parseLinearConstraint(Collection<OptQuestVariable> variables, String expression, ConstraintTypeEnum type, double bound) {
	
		List<Entry> entries = parseEntries(variables, expression);		
		if (entries == null) return null;
		
		// Constant terms move to the right-hand side with their sign flipped. For '2*x - 3' with
		// bound 5, the -3 entry is removed and the bound becomes 8, so every entry that remains
		// has a variable.
		for (Iterator<Entry> iter = entries.iterator(); iter.hasNext(); ) {
			Entry e = iter.next();			
			if (e.getVariable() == null) {
				bound -= e.getCoeff();
				iter.remove();
			}
		}				
		return new LinearConstraint(entries, bound, type);		
	}

	/**
	 * @param map - set of pairs <OptQuestVariable, transformedVariableName>
	 * @return List of pairs <pattern matching variable name except cases when the variable name is a substring of another word, transformedVariableName>
	 */
	public static List<Pair<Pattern, String>> getOptQuestParameterNameTransformers(Map<OptQuestVariable, String> map) {
		
		List<Pair<Pattern, String>> res = new ArrayList<Pair<Pattern, String>>();
		StringBuilder s = new StringBuilder();
		for (Map.Entry<OptQuestVariable, String> e : map.entrySet()) {
			// The lookarounds stop a match inside a longer word, so name x matches in 'x + y' but
			// not in 'x1' or 'max'. Quoting makes any regex characters in a name literal, and
			// clearing the builder leaves one name per pattern.
			s.append("(?<!\\w)").append(Pattern.quote(e.getKey().getName())).append("(?!\\w)");			
			res.add(new Pair<Pattern, String>(Pattern.compile(s.toString()), e.getValue()));			
			s.delete(0, s.length());
		}
		return res;
	}
	
	/**
	 * @param expr - input string to transform
	 * @param transformers - list of pairs <pattern matching variable name except cases when the variable name is a substring of another word, transformedVariableName>	 
	 * @return expr string where variable names are replaced with transformed names. 
	 */
	public static String transformExpression(String expr, List<Pair<Pattern, String>> transformers) {
		
		String res = expr;
		// Replacements run in list order, each on the previous result, so a later pattern also
		// sees names that an earlier one inserted.
		for (Pair<Pattern, String> transformer : transformers) {			
			res = transformer.getFirst().matcher(res).replaceAll(transformer.getSecond());			
		}		
		return res;	
	}	
	
	
	public static COptQuestStringConstraint prepareNonLinearConstraint(Map<OptQuestVariable, String> oqInternalVarNames, String expression, 
			ConstraintTypeEnum type, double bound) {
		
		COptQuestStringConstraint cons = new COptQuestStringConstraint();
		// Joins the parts as 'expression operator bound', e.g. bound 5 is appended as '5.0'; a
		// null expression becomes the text 'null'.
		String constraint = new StringBuilder(String.valueOf(expression)).append(' ').append(type.getOperator())
			.append(' ').append(bound).toString();
		cons.SetEquation(transformExpression(constraint, getOptQuestParameterNameTransformers(oqInternalVarNames)));
		return cons;		
	}
	
	public static COptQuestConstraint prepareLinearConstraint(LinearConstraint cons) throws COptQuestException {
		
		COptQuestConstraint oqCons = null;
		// Only these three types map to a library constraint; any other type throws before the
		// entries are read.
		switch (cons.getType()) {
		
			case LESS_OR_EQUAL:
				oqCons = new COptQuestLEConstraint();
				break;
			case MORE_OR_EQUAL:
				oqCons = new COptQuestGEConstraint();
				break;
			case EQUALS:
				oqCons = new COptQuestEQConstraint();
				break;
			default:
				throw new IllegalArgumentException("Unsupported constraint operator");		
		}		
		
		// Each entry needs a non-null variable, which parseLinearConstraint ensures by removing
		// the constant terms first.
		for (LinearConstraint.Entry entry : cons.getEntries()) {
			oqCons.AddVariable(entry.getVariable().getOQVariable(), entry.getCoeff());			
		}
		oqCons.SetRHS(cons.getBound());
		
		return oqCons;
	}
}
