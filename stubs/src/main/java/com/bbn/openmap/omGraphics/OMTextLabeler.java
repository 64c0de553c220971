/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMTextLabeler (OpenMap is not served by a
 * registry): a text label (its justification is not kept; it is drawn at the top left) that an OMGraphic holds under the attribute "Label".
 */
package com.bbn.openmap.omGraphics;

public class OMTextLabeler {

	private final String text;

	public OMTextLabeler(String text, int justification) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
