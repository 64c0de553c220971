package com.miremex.ui;

/**
 * Computes the value of a constant code expression of the editor: numbers (with a decimal point
 * and an exponent), the operators + - * / %, unary signs and parentheses, with the usual
 * precedence.
 */
public class ExpressionCalculator {

	private String text;
	private int pos;

	/**
	 * @return the value of the expression
	 * @throws IllegalArgumentException where the text is not such an expression
	 */
	public double calculate(String expression) {
		text = expression;
		pos = 0;
		double value = sum();
		skipSpaces();
		if (pos != text.length()) {
			throw error();
		}
		return value;
	}

	private double sum() {
		double value = product();
		while (true) {
			if (take('+')) {
				value += product();
			} else if (take('-')) {
				value -= product();
			} else {
				return value;
			}
		}
	}

	private double product() {
		double value = unary();
		while (true) {
			if (take('*')) {
				value *= unary();
			} else if (take('/')) {
				value /= unary();
			} else if (take('%')) {
				value %= unary();
			} else {
				return value;
			}
		}
	}

	private double unary() {
		if (take('-')) {
			return -unary();
		}
		if (take('+')) {
			return unary();
		}
		if (take('(')) {
			double value = sum();
			if (!take(')')) {
				throw error();
			}
			return value;
		}
		return number();
	}

	private double number() {
		skipSpaces();
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		if (pos == start) {
			throw error();
		}
		if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
				pos++;
			}
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
		}
		// a Java literal may end in a type suffix
		if (pos < text.length() && "dDfF".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		try {
			return Double.parseDouble(text.substring(start, pos));
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private boolean take(char c) {
		skipSpaces();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Not a constant expression: " + text);
	}
}
