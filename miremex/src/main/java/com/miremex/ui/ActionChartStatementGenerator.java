package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMBreak;
import com.miremex.objectmodel.elements.graphical.action.OMCode;
import com.miremex.objectmodel.elements.graphical.action.OMDecision;
import com.miremex.objectmodel.elements.graphical.action.OMDoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.OMForLoop;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMReturn;
import com.miremex.objectmodel.elements.graphical.action.OMWhileLoop;

/**
 * Generates the Java statements of an action chart: its chain of actions from the chart on (code,
 * local variables, decisions, loops, break/continue and return), each branch and loop body in
 * braces. Every statement line starts with {@link #lineStart} and the indentation of its depth.
 */
public class ActionChartStatementGenerator {

	/** The text each statement line starts with. */
	public final String lineStart = "\n";

	/**
	 * @param chart  the action chart
	 * @param start  the first action, or null for the chart's first action
	 * @param loop   whether the statements stand inside a loop (break and continue need one; outside
	 *               one they are left out)
	 * @param indent the depth of the statements, in tabs
	 */
	public String generate(OMActionChart chart, OMAbstractActionElement start, boolean loop, int indent) {
		StringBuilder code = new StringBuilder();
		for (OMAbstractActionElement e = start != null ? start : chart.getNext(); e != null; e = e.getNext()) {
			statement(code, e, loop, indent);
		}
		return code.toString();
	}

	private void statement(StringBuilder code, OMAbstractActionElement e, boolean loop, int indent) {
		if (e instanceof OMCode c) {
			for (String l : nonNull(c.getActionCode()).split("\r?\n", -1)) {
				line(code, indent, l);
			}
		} else if (e instanceof OMLocalVariable v) {
			String init = nonNull(v.getInitialValue()).trim();
			line(code, indent, (v.isConstant() ? "final " : "") + v.getType() + " " + v.getName()
					+ (init.isEmpty() ? "" : " = " + init) + ";");
		} else if (e instanceof OMDecision d) {
			line(code, indent, "if (" + d.getConditionCode() + ") {");
			code.append(branch(d.getTrueAction(), loop, indent + 1));
			line(code, indent, "} else {");
			code.append(branch(d.getFalseAction(), loop, indent + 1));
			line(code, indent, "}");
		} else if (e instanceof OMForLoop f) {
			line(code, indent, "for (" + (f.isCollectionIterator() ? f.getItemCode() + " : " + f.getCollectionCode()
					: nonNull(f.getInitializerCode()) + "; " + nonNull(f.getConditionCode()) + "; " + nonNull(f.getIterationCode())) + ") {");
			code.append(branch(f.getBodyAction(), true, indent + 1));
			line(code, indent, "}");
		} else if (e instanceof OMWhileLoop w) {
			line(code, indent, "while (" + w.getConditionCode() + ") {");
			code.append(branch(w.getBodyAction(), true, indent + 1));
			line(code, indent, "}");
		} else if (e instanceof OMDoWhileLoop w) {
			line(code, indent, "do {");
			code.append(branch(w.getBodyAction(), true, indent + 1));
			line(code, indent, "} while (" + w.getConditionCode() + ");");
		} else if (e instanceof OMBreak b) {
			if (loop) {
				line(code, indent, b.isContinue() ? "continue;" : "break;");
			}
		} else if (e instanceof OMReturn r) {
			String value = nonNull(r.getReturnCode()).trim();
			line(code, indent, value.isEmpty() ? "return;" : "return " + value + ";");
		}
	}

	private String branch(OMAbstractActionElement first, boolean loop, int indent) {
		StringBuilder code = new StringBuilder();
		for (OMAbstractActionElement e = first; e != null; e = e.getNext()) {
			statement(code, e, loop, indent);
		}
		return code.toString();
	}

	private void line(StringBuilder code, int indent, String text) {
		code.append(lineStart).append("\t".repeat(indent)).append(text);
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}
}
