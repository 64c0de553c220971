package com.miremex.actions.edit.chart;

import com.miremex.ui.ChartColors;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One metric of a chart template: a named expression that the chart shows. The template's
 * expression starts with a placeholder for the element, e.g. "queue.size()"; binding it to an
 * element's name puts that name in place of every occurrence of the placeholder.
 */
public class ChartMetric {

	private final String name;
	private final String expression;
	private final String description;
	private final boolean checked;
	private final Integer id;

	ChartMetric(String name, String expression, String description, boolean checked, Integer id) {
		this.name = name;
		this.expression = expression;
		this.description = description;
		this.checked = checked;
		this.id = id;
	}

	/**
	 * @param metric the metric of the template
	 * @param elementName the name of the element the metric is bound to
	 */
	ChartMetric(ChartMetric metric, String elementName) {
		this(metric.name, bind(metric.expression, elementName), metric.description, metric.checked, metric.id);
	}

	private static String bind(String expression, String elementName) {
		int dot = expression.indexOf('.');
		if (dot <= 0) {
			return expression;
		}
		String placeholder = expression.substring(0, dot).trim();
		return expression.replaceAll("(?<![\\w$])" + Pattern.quote(placeholder) + "(?![\\w$])", Matcher.quoteReplacement(elementName));
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the title of the chart item that shows the metric
	 */
	public String getTitle() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * @return the text shown for the metric in the table: its expression
	 */
	public String getValue() {
		return expression;
	}

	public boolean isChecked() {
		return checked;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * @return the color of the metric's chart item: the predefined colors in turn by id
	 */
	public int getColor() {
		List<Integer> colors = ChartColors.predefinedColors();
		return colors.get(Math.floorMod(id == null ? 0 : id, colors.size()));
	}
}
