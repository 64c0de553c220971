/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphic (OpenMap is not served by a
 * registry): a map graphic. generate(Projection) places it on the view; render draws it there.
 * A selected graphic is outlined, and an OMTextLabeler under the attribute "Label" is drawn at its
 * top left.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

public abstract class OMGraphic {

	private final Map<Object, Object> attributes = new HashMap<>();
	private boolean selected;

	public void putAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Computes the graphic's place on the view of the projection. */
	public abstract void generate(Projection proj);

	/** Draws the graphic where generate placed it. */
	public abstract void render(Graphics2D g);

	/** Draws the outline of a selected graphic and its label over the view rectangle. */
	protected void renderDecorations(Graphics2D g, Rectangle bounds) {
		if (selected) {
			g.setColor(Color.RED);
			g.draw(bounds);
		}
		Object label = attributes.get("Label");
		if (label instanceof OMTextLabeler) {
			g.setColor(Color.BLACK);
			g.drawString(((OMTextLabeler) label).getText(), bounds.x + 2, bounds.y + g.getFontMetrics().getAscent() + 2);
		}
	}
}
