// Stand-in for the OptQuest optimizer's non-linear constraint given as text (com.opttek.optquest, proprietary, served
// by no registry): "expression operator expression", the operator one of <=, >=, =, ==, <, >; the expressions use
// numbers, variable names, + - * /, parentheses and the functions abs, sqrt, exp, log, pow, min, max, sin, cos, tan
// (with or without "Math."). The optimizer evaluates no solution that breaks it.
package com.opttek.optquest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class COptQuestStringConstraint {

	private static final Pattern OPERATOR = Pattern.compile("<=|>=|==|=|<|>");

	private String equation;
	private String operator;
	private ToDoubleFunction<Map<String, Double>> left;
	private ToDoubleFunction<Map<String, Double>> right;

	public void SetEquation(String equation) {
		this.equation = equation;
	}

	/** Parses the equation; a name that is not one of the variables, or any other syntax error, is reported. */
	void parse(Collection<String> variableNames) throws COptQuestException {
		Matcher m = OPERATOR.matcher(String.valueOf(equation));
		if (!m.find()) throw new COptQuestException(-1, "No comparison operator in constraint: " + equation);
		operator = m.group();
		left = new Parser(equation.substring(0, m.start()), variableNames).parseAll();
		right = new Parser(equation.substring(m.end()), variableNames).parseAll();
	}

	/** How far the two sides lie on the wrong side of each other; 0 when the constraint holds. */
	double violation(Map<String, Double> values) {
		double d = left.applyAsDouble(values) - right.applyAsDouble(values);
		switch (operator) {
			case "<=":
			case "<":
				return Math.max(0, d);
			case ">=":
			case ">":
				return Math.max(0, -d);
			default:
				return Math.abs(d) <= 1e-9 * Math.max(1, Math.abs(right.applyAsDouble(values))) ? 0 : Math.abs(d);
		}
	}

	/** Recursive descent: sum := product (('+'|'-') product)*, product := unary (('*'|'/') unary)*. */
	private static final class Parser {
		private final String text;
		private final Collection<String> names;
		private int pos;

		Parser(String text, Collection<String> names) {
			this.text = text;
			this.names = names;
		}

		ToDoubleFunction<Map<String, Double>> parseAll() throws COptQuestException {
			ToDoubleFunction<Map<String, Double>> f = sum();
			if (peek() != 0) throw error();
			return f;
		}

		private ToDoubleFunction<Map<String, Double>> sum() throws COptQuestException {
			ToDoubleFunction<Map<String, Double>> f = product();
			for (char c = peek(); c == '+' || c == '-'; c = peek()) {
				pos++;
				ToDoubleFunction<Map<String, Double>> a = f, b = product();
				f = c == '+' ? v -> a.applyAsDouble(v) + b.applyAsDouble(v) : v -> a.applyAsDouble(v) - b.applyAsDouble(v);
			}
			return f;
		}

		private ToDoubleFunction<Map<String, Double>> product() throws COptQuestException {
			ToDoubleFunction<Map<String, Double>> f = unary();
			for (char c = peek(); c == '*' || c == '/'; c = peek()) {
				pos++;
				ToDoubleFunction<Map<String, Double>> a = f, b = unary();
				f = c == '*' ? v -> a.applyAsDouble(v) * b.applyAsDouble(v) : v -> a.applyAsDouble(v) / b.applyAsDouble(v);
			}
			return f;
		}

		private ToDoubleFunction<Map<String, Double>> unary() throws COptQuestException {
			char c = peek();
			if (c == '-' || c == '+') {
				pos++;
				ToDoubleFunction<Map<String, Double>> a = unary();
				return c == '-' ? v -> -a.applyAsDouble(v) : a;
			}
			if (c == '(') {
				pos++;
				ToDoubleFunction<Map<String, Double>> a = sum();
				expect(')');
				return a;
			}
			int start = pos;
			if (Character.isDigit(c) || c == '.') {
				while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
						|| (text.charAt(pos) == '-' || text.charAt(pos) == '+') && Character.toLowerCase(text.charAt(pos - 1)) == 'e')) {
					pos++;
				}
				try {
					double d = Double.parseDouble(text.substring(start, pos));
					return v -> d;
				} catch (NumberFormatException e) {
					throw error();
				}
			}
			if (!Character.isJavaIdentifierStart(c)) throw error();
			while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
			String name = text.substring(start, pos);
			if (peek() == '(') {
				pos++;
				List<ToDoubleFunction<Map<String, Double>>> args = new ArrayList<>();
				if (peek() != ')') {
					args.add(sum());
					while (peek() == ',') {
						pos++;
						args.add(sum());
					}
				}
				expect(')');
				return function(name.startsWith("Math.") ? name.substring(5) : name, args);
			}
			if (!names.contains(name)) throw new COptQuestException(-1, "Unknown variable '" + name + "' in constraint: " + text);
			return v -> v.get(name);
		}

		private ToDoubleFunction<Map<String, Double>> function(String name, List<ToDoubleFunction<Map<String, Double>>> args) throws COptQuestException {
			ToDoubleFunction<Map<String, Double>> a = args.isEmpty() ? null : args.get(0);
			ToDoubleFunction<Map<String, Double>> b = args.size() > 1 ? args.get(1) : null;
			int arity = "pow".equals(name) || "min".equals(name) || "max".equals(name) ? 2 : 1;
			if (args.size() != arity) throw new COptQuestException(-1, "Wrong arguments of " + name + " in constraint: " + text);
			switch (name) {
				case "abs": return v -> Math.abs(a.applyAsDouble(v));
				case "sqrt": return v -> Math.sqrt(a.applyAsDouble(v));
				case "exp": return v -> Math.exp(a.applyAsDouble(v));
				case "log": return v -> Math.log(a.applyAsDouble(v));
				case "sin": return v -> Math.sin(a.applyAsDouble(v));
				case "cos": return v -> Math.cos(a.applyAsDouble(v));
				case "tan": return v -> Math.tan(a.applyAsDouble(v));
				case "pow": return v -> Math.pow(a.applyAsDouble(v), b.applyAsDouble(v));
				case "min": return v -> Math.min(a.applyAsDouble(v), b.applyAsDouble(v));
				case "max": return v -> Math.max(a.applyAsDouble(v), b.applyAsDouble(v));
				default: throw new COptQuestException(-1, "Unknown function '" + name + "' in constraint: " + text);
			}
		}

		private char peek() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		private void expect(char c) throws COptQuestException {
			if (peek() != c) throw error();
			pos++;
		}

		private COptQuestException error() {
			return new COptQuestException(-1, "Syntax error at position " + pos + " in constraint: " + text);
		}
	}
}
