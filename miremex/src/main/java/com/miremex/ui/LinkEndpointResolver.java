package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * Ends of a link that replaces a dependence of an old system dynamics diagram: the source and
 * target variables, or the shadows of them that are drawn nearest to each other.
 */
public class LinkEndpointResolver {

	private LinkEndpointResolver() {
	}

	/**
	 * Fills sourceTarget[0] and sourceTarget[1] with the ends the link runs between.
	 */
	public static void resolveEndpoints(AbstractGraphicalElement from, AbstractGraphicalElement to, AbstractGraphicalElement[] sourceTarget) {
		sourceTarget[0] = ConnectionResolver.findConnectionEnd(to, from);
		sourceTarget[1] = ConnectionResolver.findConnectionEnd(sourceTarget[0], to);
	}
}
