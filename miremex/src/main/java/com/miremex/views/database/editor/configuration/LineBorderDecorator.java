/*
 * Wraps another cell painter and draws a rectangular border around its output. The inner painter
 * gets a smaller area, and the preferred width and height grow by the border thickness on each
 * side. The border style comes from the cell's configured style when one is set, otherwise from
 * the style given at construction. With neither, nothing is drawn and sizes pass through
 * unchanged.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CellPainterWrapper;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.BorderStyle;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class LineBorderDecorator extends CellPainterWrapper {

	/**
	 * Fallback style; null means no border unless the cell style supplies one.
	 */
	private final BorderStyle borderStyle;

	public LineBorderDecorator(ICellPainter painter) {
		this(painter, null);
	}

	public LineBorderDecorator(ICellPainter painter, BorderStyle borderStyle) {
		super(painter);
		this.borderStyle = borderStyle;
	}

	@Override
	public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		BorderStyle borderStyle = getBorderStyle(cell, configRegistry);
		int borderThickness = borderStyle != null ? borderStyle.getThickness() : 0;

		int preferredWidth = super.getPreferredWidth(cell, gc, configRegistry);
		// The border takes space on both sides; for example, an inner width of 40 with thickness 2
		// gives 44.
		return preferredWidth + (borderThickness * 2);
	}

	@Override
	public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		BorderStyle borderStyle = getBorderStyle(cell, configRegistry);
		int borderThickness = borderStyle != null ? borderStyle.getThickness() : 0;

		int preferredHeight = super.getPreferredHeight(cell, gc, configRegistry);
		return preferredHeight + (borderThickness * 2);
	}

	private BorderStyle getBorderStyle(ILayerCell cell, IConfigRegistry configRegistry) {
		BorderStyle borderStyle = null;
		// check if a border style is specified in the cell style
		IStyle cellStyle = CellStyleUtil.getCellStyle(cell, configRegistry);
		borderStyle = cellStyle.getAttributeValue(CellStyleAttributes.BORDER_STYLE);

		// if no style is specified, use the style received at constructor initialization
		if (borderStyle == null) {
			borderStyle = this.borderStyle;
		}
		return borderStyle;
	}

	@SuppressWarnings("boxing")
	@Override
	public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
		BorderStyle borderStyle = getBorderStyle(cell, configRegistry);
		int borderThickness = borderStyle != null ? borderStyle.getThickness() : 0;

		// paint the content inset by borderThickness
		super.paintCell(cell, gc,
				new Rectangle(bounds.x + borderThickness, bounds.y + borderThickness,
						bounds.width - (2 * borderThickness), bounds.height - (2 * borderThickness)),
				configRegistry);

		// The GC's foreground, line width and line style are saved here and restored after
		// drawing, so painters that run later see the GC unchanged.
		if (borderStyle != null && borderThickness > 0) {
			Color c = gc.getForeground();
			int w = gc.getLineWidth();
			int ls = gc.getLineStyle();
			gc.setLineWidth(borderThickness);

			Rectangle rect = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
			if (borderThickness >= 1) {
				// There's a different drawing here than for fill because width maps to pixels,
				// like this:
				// width = 1: | border is 1 pixel wide
				// width = 2: ||
				// width = 3: |||
				// :
				int halfPixLeft = 0;
				int halfPixRight = 0;

				// Insets x and y by thickness/2, and width and height by twice that, plus one when
				// thickness is odd: thickness 3 gives x+1 and width-3, thickness 2 gives x+1 and
				// width-2.
				if ((borderThickness % 2) == 0) {
					halfPixLeft = borderThickness / 2;
					halfPixRight = halfPixLeft * 2;
				} else {
					halfPixLeft = borderThickness / 2;
					halfPixRight = halfPixLeft * 2 + 1;
				}

				rect.x += halfPixLeft;
				rect.y += halfPixLeft;
				rect.width -= halfPixRight;
				rect.height -= halfPixRight;
			}

			// LineStyleEnum.toSWT maps the NatTable line style to the SWT constant the GC expects.
			gc.setLineStyle(BorderStyle.LineStyleEnum.toSWT(borderStyle.getLineStyle()));
			gc.setForeground(borderStyle.getColor());
			gc.drawRectangle(rect);

			gc.setForeground(c);
			gc.setLineWidth(w);
			gc.setLineStyle(ls);
		}
	}

}
