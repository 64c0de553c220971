package com.miremex.components.util;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Paints a composite as a rounded rectangle of the fill color with a border, the corners left in the
 * surrounding color.
 */
public class CompositeRoundedRectangleBackgroundPainter extends CompositeBackgroundPainter {

	private static final int ARC = 10;

	private final Color fill;
	private final Color surrounding;
	private final Color border;

	public CompositeRoundedRectangleBackgroundPainter(Color fill, Color surrounding, Color border) {
		this.fill = fill;
		this.surrounding = surrounding;
		this.border = border;
	}

	@Override
	protected void paint(GC gc, Rectangle area, Composite composite) {
		gc.setBackground(surrounding);
		gc.fillRectangle(area);
		gc.setBackground(fill);
		gc.fillRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, ARC, ARC);
		gc.setForeground(border);
		gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, ARC, ARC);
	}
}
