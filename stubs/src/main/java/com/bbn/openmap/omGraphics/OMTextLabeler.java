/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMTextLabeler (OpenMap is not served by a
 * registry): a text label that an OMGraphic holds under the attribute "Label".
 */
package com.bbn.openmap.omGraphics;

public class OMTextLabeler {

	private final String text;
	private final int justification;

	public OMTextLabeler(String text, int justification) {
		this.text = text;
		this.justification = justification;
	}

	public String getText() {
		return text;
	}

	public int getJustification() {
		return justification;
	}
}
