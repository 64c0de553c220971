/*
 * Lays out palette items as a one-column list of full-width rows and paints each row. A row shows
 * an icon at the left and the item name, in bold when the item is activated and shortened with an
 * ellipsis to fit. Selected, activated or hovered rows get a rounded gradient highlight, and a
 * tool marker sits at the right edge for tool-associated items that are not activated. Row height
 * and font measurements are computed once in the static block and shared by the layout-data
 * methods and every painter. getItemsLayout gives the container a gap-free GridLayout, the two
 * layout-data methods size items and canvases to that row height, and createItemPainter returns
 * the listener that draws one row.
 */
package com.miremex.components.palletecomposites.layout;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

public class ListLayout extends GraphicsLayout {
	
	private static final int iconSize = 16;
	private static final int highlightPadding = 2;
	private static final int leftMargin = 8;
	private static final int gap = 2; 
	private static final int cornerRadius = 4;
	private static final int itemMargin = 8;
	private static final Font normalFont = PaletteConstants.DIALOG_FONT; 
	private static final Font activeFont;

	private static final int itemHeight;

	private static final String ellipsis = "..."; //$NON-NLS-1$
	private static final int ellipsisWidth;

	static {
		// The static measurements rely on Display.getCurrent(), which is null unless the loading
		// thread owns a Display, so the class is expected to load on the UI thread; the GC only
		// measures and is disposed afterwards.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(normalFont);

		// Bold variant of the dialog font, used only for the activated item's label.
		FontData fontData = PaletteConstants.DIALOG_FONT.getFontData()[0];
		fontData.setStyle(fontData.getStyle() | SWT.BOLD);
		activeFont = new Font(Display.getCurrent(), fontData);
		
		FontMetrics metrics = gc.getFontMetrics();
		// Row height is the taller of the icon and one text line, plus padding above and below;
		// e.g. font height 13 and leading 2 give max(16, 15) + 4 = 20 pixels.
		itemHeight = 2*highlightPadding + Math.max(iconSize, (metrics.getHeight() + metrics.getLeading()));

		ellipsisWidth = gc.textExtent(ellipsis).x;
		
		gc.dispose();
	}
	
	@Override
	public Layout getItemsLayout() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;

		layout.marginWidth = 0;
		layout.marginHeight = 0;
		
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;

		return layout;
	}

	@Override
	public Object getItemLayoutData(IGraphicsItem item) {
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		// Invisible items collapse to zero height so the grid leaves no gap, while the canvas data
		// below always keeps the full row height.
		layoutData.heightHint = item.isVisible()?itemHeight:0;

		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		
		return layoutData;
	}

	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.heightHint = itemHeight;

		layoutData.horizontalIndent = 0;
		layoutData.verticalIndent = 0;
		
		return layoutData;
	}

	@Override
	public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {
		// pre-populate image
		item.getImage(2);
		
		return new PaintListener() {
		
			@Override
			public void paintControl(PaintEvent e) {
				if(!item.isVisible()) {
					return;
				}
				
				e.gc.setInterpolation(SWT.HIGH);
				
				Point size = ((Canvas)e.widget).getSize();
				
				String name = getItemName(item);
				e.gc.setFont(item == view.getActivatedItem() ? activeFont : normalFont);
				// leave room for the tool marker icon when it is shown
				int maxWidth = size.x - leftMargin - iconSize - 2*highlightPadding - itemMargin - (item != view.getActivatedItem() && item.isToolAccosiated()?iconSize+itemMargin:0);
				// Drops trailing characters one at a time, appending the ellipsis, until the text
				// fits or only the ellipsis is left; e.g. a 200-pixel canvas gives maxWidth 200 -
				// 8 - 16 - 4 - 8 = 164, or 140 when the tool marker is shown.
				if (e.gc.textExtent(name).x > maxWidth) {
					int len = item.getName().length(); 
					do{
						len--;
						name = item.getName().substring(0, len) + ellipsis;
					} while ((len > 0) && (e.gc.textExtent(name).x > maxWidth));
				}

				Point textSize = e.gc.textExtent(name);
				int padding = highlightPadding;
				
				e.gc.setAntialias(SWT.ON);
				
				// Hover state is read from a Boolean stored as the painted control's data; it is
				// ignored when the row is already highlighted.
				boolean highlighted = item == view.getActivatedItem() || item == view.getSelectedItem();
				boolean hovered = !highlighted && e.getSource() instanceof Control && 
						((Control)e.getSource()).getData() instanceof Boolean && ((Boolean) ((Control)e.getSource()).getData()).booleanValue();
				
				if (highlighted || hovered) {
					// Vertical gradient spanning the text box; the box starts at the left margin
					// and is wide enough to cover the icon and the text.
					Pattern pattern = new Pattern(e.gc.getDevice(), 0, (itemHeight - textSize.y)/2, 0, textSize.y + 2*padding + 1, 
						hovered?PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER:PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT, 
						hovered?PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER:PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);	
					e.gc.setBackgroundPattern(pattern);
					// Fill first, then a half-transparent white inner outline, then the opaque
					// border, so the outlines sit on top; alpha is reset to 0xFF so later drawing
					// is opaque.
					e.gc.fillRoundRectangle(leftMargin - padding + 1, (itemHeight - textSize.y)/2 - 1, leftMargin + iconSize + textSize.x + 3*padding - 1, textSize.y + 2*padding - 1, cornerRadius, cornerRadius);
					pattern.dispose();
					
					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					e.gc.setAlpha(0x80);
					e.gc.drawRoundRectangle(leftMargin - padding + 1, (itemHeight - textSize.y)/2 - 1, leftMargin + iconSize + textSize.x + 3*padding - 2, textSize.y + 2*padding - 2, cornerRadius, cornerRadius);
					e.gc.setAlpha(0xFF);

					e.gc.setForeground(hovered?PaletteUtilities.VISTA_COLOR_BORDER_OVER:PaletteUtilities.VISTA_COLOR_BORDER);
					e.gc.drawRoundRectangle(leftMargin - padding, (itemHeight - textSize.y)/2 - 2, leftMargin + iconSize + textSize.x + 3*padding, textSize.y + 2*padding, cornerRadius+1, cornerRadius+1);
					
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				}


				if (item.getImage(0) != null) {		
					// An activated item shows TOOL_ACTIVE_IMAGE instead of its own icon, scaled
					// into a 16-pixel square using image 0's bounds as the source rectangle.
					e.gc.drawImage(item == view.getActivatedItem()?TOOL_ACTIVE_IMAGE:item.getImage(0), 0, 0, item.getImage(0).getBounds().width, item.getImage(0).getBounds().height, leftMargin, (itemHeight-iconSize) / 2, iconSize, iconSize);
				}
				
				if (item != view.getActivatedItem() && item.isToolAccosiated()) {
					// Tool marker placed 4 pixels in from the right edge; maxWidth above already
					// reserves its space.
					e.gc.drawImage(TOOL_IMAGE, size.x - iconSize - 2*highlightPadding, (itemHeight - iconSize)/2);
				}
				
				// Text starts after the icon and item margin (8 + 16 + 8 = 32) and is drawn with a
				// transparent background so any highlight stays visible.
				e.gc.drawText(name, leftMargin + iconSize + itemMargin, (itemHeight - e.gc.textExtent(name).y)/2, true);
			}
		};
	}

	/**
	 * Rows take their size from the grid data above rather than from getItemSize, which returns
	 * null here.
	 */
	@Override
	public boolean isItemSizeFixed() { return false; }

	@Override
	public Point getItemSize(IGraphicsItem item) { return null; }
}
