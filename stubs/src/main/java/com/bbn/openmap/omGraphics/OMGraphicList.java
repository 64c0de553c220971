/*
 * Stand-in for OpenMap's com.bbn.openmap.omGraphics.OMGraphicList (OpenMap is not served by a
 * registry): graphics generated and drawn in order.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps its graphics in the order they were added, and generates and renders each of them in that
 * order.
 */
public class OMGraphicList extends OMGraphic implements Iterable<OMGraphic> {

	private final List<OMGraphic> graphics = new ArrayList<>();

	public void add(OMGraphic graphic) {
		graphics.add(graphic);
	}

	public int size() {
		return graphics.size();
	}

	public OMGraphic get(int index) {
		return graphics.get(index);
	}

	@Override
	public Iterator<OMGraphic> iterator() {
		return graphics.iterator();
	}

	@Override
	public void generate(Projection proj) {
		for (OMGraphic graphic : graphics) {
			graphic.generate(proj);
		}
	}

	@Override
	public void render(Graphics2D g) {
		for (OMGraphic graphic : graphics) {
			graphic.render(g);
		}
	}
}
