package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Frames a composite (a drop area, an alert) with a line of the given width and color, dashed where a dash
 * pattern is given, over the composite's background color.
 */
public class CompositeDropAreaPainter extends CompositeBackgroundPainter {

	private final int lineWidth;
	private final Color color;
	private final int[] dashes;

	public CompositeDropAreaPainter(int lineWidth, Color color, int[] dashes) {
		this.lineWidth = lineWidth;
		this.color = color;
		this.dashes = dashes;
	}

	@Override
	protected void paint(GC gc, Rectangle area, Composite composite) {
		gc.setBackground(composite.getBackground());
		gc.fillRectangle(area);
		gc.setForeground(color);
		gc.setLineWidth(lineWidth);
		if (dashes != null) {
			gc.setLineDash(dashes);
		} else {
			gc.setLineStyle(SWT.LINE_SOLID);
		}
		int inset = lineWidth / 2;
		gc.drawRectangle(area.x + inset, area.y + inset, area.width - lineWidth, area.height - lineWidth);
	}
}
