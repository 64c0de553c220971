package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javatuples.Pair;

/**
 * Writes the draft of a help page for an agent type of a library: its name and description and a
 * table of its parameters, styled by html.css beside the page. Names of other agent types in the
 * texts become links to their pages.
 */
public class HtmlHelpGenerator {

	/**
	 * The page in the model's own texts.
	 *
	 * @param links a pattern of agent type names and the folder of their pages, relative to this one
	 */
	public String generateHtml(OMActiveObjectClass aoc, List<Pair<Pattern, String>> links) {
		return generateHtml(aoc, links, element -> null, element -> null, true);
	}

	/**
	 * @param labelOf the translated label of an element, or null for none; the element's own label
	 *            is used then
	 * @param descriptionOf the translated description of an element, or null for none
	 * @param ownDescriptions whether an element without a translated description shows its own
	 */
	public String generateHtml(OMActiveObjectClass aoc, List<Pair<Pattern, String>> links,
			Function<OMAbstractModelElement, String> labelOf, Function<OMAbstractModelElement, String> descriptionOf,
			boolean ownDescriptions) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n") //$NON-NLS-1$
				.append("<link rel=\"stylesheet\" href=\"html.css\">\n<title>").append(escape(label(aoc, labelOf))) //$NON-NLS-1$
				.append("</title>\n</head>\n<body>\n<h1>").append(escape(label(aoc, labelOf))).append("</h1>\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("<p>").append(linked(description(aoc, descriptionOf, ownDescriptions), links)).append("</p>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		List<OMParameter> parameters = aoc.getParameters();
		if (!parameters.isEmpty()) {
			html.append("<h2>Parameters</h2>\n<table>\n<tr><th>Name</th><th>Type</th><th>Description</th></tr>\n"); //$NON-NLS-1$
			for (OMParameter parameter : parameters) {
				html.append("<tr><td>").append(escape(label(parameter, labelOf))) //$NON-NLS-1$
					.append("</td><td>").append(linked(parameter.getType(), links)) //$NON-NLS-1$
					.append("</td><td>").append(linked(description(parameter, descriptionOf, ownDescriptions), links)) //$NON-NLS-1$
					.append("</td></tr>\n"); //$NON-NLS-1$
			}
			html.append("</table>\n"); //$NON-NLS-1$
		}
		return html.append("</body>\n</html>\n").toString(); //$NON-NLS-1$
	}

	private static String label(OMAbstractModelElement element, Function<OMAbstractModelElement, String> labelOf) {
		String label = labelOf.apply(element);
		if (label != null)
			return label;
		if (element instanceof OMParameter parameter && !Parameter.getParameterEditorLabel(parameter).isEmpty())
			return Parameter.getParameterEditorLabel(parameter);
		return element.getName();
	}

	private static String description(OMAbstractModelElement element, Function<OMAbstractModelElement, String> descriptionOf,
			boolean ownDescriptions) {
		String description = descriptionOf.apply(element);
		if (description == null && ownDescriptions)
			description = element.getDescription();
		return description == null ? "" : description; //$NON-NLS-1$
	}

	/**
	 * Escapes the text and links each name that a pattern finds to its page.
	 */
	private static String linked(String text, List<Pair<Pattern, String>> links) {
		String result = escape(text == null ? "" : text); //$NON-NLS-1$
		for (Pair<Pattern, String> link : links) {
			Matcher matcher = link.getValue0().matcher(result);
			// a pattern of no names matches nothing but empty text, which stays as it is
			result = matcher.replaceAll(match -> match.group(1).isEmpty() ? "" : "<a href=\"" //$NON-NLS-1$ //$NON-NLS-2$
					+ Matcher.quoteReplacement(link.getValue1()) + "$1.html\">$1</a>"); //$NON-NLS-1$
		}
		return result;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
