/*
 * Arranges palette items as a wrapping row of fixed-size tiles, each with a 16-pixel icon centered
 * above a label wrapped to a fixed width, and paints each tile. The static block picks a label
 * font and paddings per windowing system and measures line height and label width once.
 * getItemSize and createItemPainter both wrap the name with PaletteUtilities.getLines against that
 * width, so tile size and drawn text agree on the line count. Selected, activated or hovered tiles
 * get a rounded gradient box covering the whole tile. Lines still wider than the label width are
 * cut with an ellipsis when painted.
 */
package com.miremex.components.palletecomposites.layout;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;

public class SmallIconsLayout extends GraphicsLayout{
	private static final int iconSize = 16;
	private static final String measureText = "Initial State"; //$NON-NLS-1$
	/**
	 * On win32 a new font one point smaller than the dialog font; elsewhere the dialog font
	 * itself.
	 */
	private static Font labelFont;
	private static final Font activeLabelFont;
	private static final int labelWidth;
	private static final int lineHeight;
	private static int cornerRadius;
	private static final int topMargin = 4;
	private static int sidePadding;
	private static int verticalPadding;
	
	private static final String ellipsis = "..."; //$NON-NLS-1$
	
	static{
		if ("win32".equals(Platform.getWS())) { //$NON-NLS-1$
			FontData fd[] = PaletteConstants.DIALOG_FONT.getFontData();
			labelFont = new Font(null, fd[0].getName(), fd[0].getHeight() - 1, fd[0].getStyle());
		}
		else {
			labelFont = PaletteConstants.DIALOG_FONT;
		}
		
		GC gc = new GC(Display.getCurrent());
		gc.setFont(labelFont);

		FontData fontData = PaletteConstants.DIALOG_FONT.getFontData()[0];
		fontData.setStyle(fontData.getStyle() | SWT.BOLD);
		// The activated label font is bold and one point smaller than the dialog font on every
		// windowing system.
		fontData.setHeight(fontData.getHeight()-1);
		activeLabelFont = new Font(Display.getCurrent(), fontData);

		// Measured with a sample holding both tall and descending letters, so each line gets room
		// for the full glyph height.
		lineHeight = gc.textExtent("AJbdfgjklpqty").y; //$NON-NLS-1$
		// Label width is at least 48 pixels, or wider if measureText needs more; e.g. a 70-pixel
		// measurement gives 70.
		labelWidth = Math.max(48, gc.textExtent(measureText ).x);
		gc.dispose();
		
		// On carbon the corner radius equals the selection box height, giving a pill shape; e.g.
		// lineHeight 14 yields sidePadding 9, verticalPadding 1 and cornerRadius 16.
		if ("carbon".equals(Platform.getWS())) { //$NON-NLS-1$
			sidePadding = lineHeight / 2 + 2;
			verticalPadding = 1;
			cornerRadius = lineHeight + 2*verticalPadding;
		} else if ("gtk".equals(Platform.getWS())) { //$NON-NLS-1$
			sidePadding = 3;
			verticalPadding = 2;
			cornerRadius = 5;
		} else {
			sidePadding = 3;
			verticalPadding = 3;
			cornerRadius = 5;
		}
	}
	
	@Override
	public PaintListener createItemPainter(final IGraphicsView view, final IGraphicsItem item) {
		
		// Lines are wrapped once when the painter is created, so this painter keeps drawing the
		// name as it was at that time.
		String lines [] = PaletteUtilities.getLines(getItemName(item), labelWidth, labelFont);
		final int lineCount = PaletteUtilities.getLineCount(lines);
		final Image image = item.getImage(2);
		
		return new PaintListener(){
		
			@Override
			public void paintControl(PaintEvent e) {
				if (!item.isVisible()) {
					return;
				}
				
				e.gc.setInterpolation(SWT.HIGH);
				
				e.gc.setFont(item == view.getActivatedItem() ? activeLabelFont : labelFont);
				// Width of the widest line, measured with the font just chosen, so the bold
				// activated font is accounted for.
				int textWidth = 0;
				for (int i = 0; i < lineCount; i++) {
					int w = e.gc.textExtent(lines[i]).x;
					if (w > textWidth) {
						textWidth = w;
					}
				}
				boolean highlighted = view.getSelectedItem() == item || item == view.getActivatedItem();
				boolean hovered = !highlighted && e.getSource() instanceof Control && 
						((Control)e.getSource()).getData() instanceof Boolean && ((Boolean) ((Control)e.getSource()).getData()).booleanValue();
				
				e.gc.setAntialias(SWT.ON);
				
				if (highlighted || hovered) {
					// Matches getItemSize's height so the box fills the tile; e.g. lineHeight 15,
					// two lines and verticalPadding 3 give 8 + 16 + 30 + 3 = 57.
					int height = 2*topMargin + iconSize + lineHeight * lineCount + verticalPadding;
					Pattern pattern = new Pattern(e.gc.getDevice(), 0, 0, 0, height-1, 
						hovered?PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER:PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT, 
						hovered?PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER:PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);	
					e.gc.setBackgroundPattern(pattern);
					e.gc.fillRoundRectangle(0, 0, labelWidth + 2*sidePadding, height-1, cornerRadius, cornerRadius);
					pattern.dispose();

					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					e.gc.setAlpha(0x80);
					// Half-transparent white inner outline one pixel inside, drawn before the
					// opaque border so the border stays crisp.
					e.gc.drawRoundRectangle(1, 1, labelWidth + 2*sidePadding - 3, height-3, cornerRadius-1, cornerRadius-1);
					e.gc.setAlpha(0xFF);
					
					e.gc.setForeground(hovered?PaletteUtilities.VISTA_COLOR_BORDER_OVER:PaletteUtilities.VISTA_COLOR_BORDER);
					e.gc.drawRoundRectangle(0, 0, labelWidth + 2*sidePadding - 1, height-1, cornerRadius, cornerRadius);

					// Icon centered over the tile; e.g. labelWidth 48 and sidePadding 3 put it at
					// (48 + 6 - 16) / 2 = 19.
					if (item.getImage(0) != null) {
						ImageData imageData = item.getImage(0).getImageData();
						e.gc.drawImage(item.getImage(0), 0, 0, imageData.width, imageData.height,
							(labelWidth + 2*sidePadding - iconSize)/2, topMargin, iconSize, iconSize);
					}
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				} else {
					if (item == view.getSelectedItem()) {
						e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
						int selectedWidth = textWidth;
						if (textWidth > labelWidth) {
							selectedWidth = labelWidth;
						}
						if (cornerRadius > 0) {
							e.gc.setAntialias(SWT.ON);
							e.gc.fillRoundRectangle((labelWidth - selectedWidth)/2, 2*topMargin + iconSize - verticalPadding, selectedWidth + 2*sidePadding, lineHeight * lineCount + 2*verticalPadding, cornerRadius, cornerRadius);
							e.gc.setAntialias(SWT.DEFAULT);
						} else {
							e.gc.fillRectangle((labelWidth - selectedWidth)/2, 2*topMargin + iconSize - verticalPadding, selectedWidth + 2*sidePadding, lineHeight * lineCount + 2*verticalPadding);
						}
						e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
						
						if (item.getImage(0) != null) {
							ImageData imageData = item.getImage(0).getImageData();
							e.gc.drawImage(image, 0, 0, imageData.width, imageData.height,
								(labelWidth + 2*sidePadding - iconSize)/2, topMargin, iconSize, iconSize);
						}
					} else if (item.getImage(0) != null) {		
						// Without a highlight only the icon is drawn, with the activated item
						// using TOOL_ACTIVE_IMAGE.
						Image img = item == view.getActivatedItem()?TOOL_ACTIVE_IMAGE:item.getImage(0);
						ImageData imageData = img.getImageData();
						e.gc.drawImage(img, 0, 0, imageData.width, imageData.height,
							(labelWidth + 2*sidePadding - iconSize)/2, topMargin, iconSize, iconSize);
					}
				}
				// Text starts below both top margins and the icon, one lineHeight per wrapped
				// line.
				int y = 2*topMargin + iconSize;
				for (int i = 0; i < lineCount; i++) {
					String line = lines[i];
					int w = e.gc.textExtent(line).x;
					// A line still wider than the label is shortened character by character with
					// an ellipsis until it fits or only the ellipsis is left.
					if (w > labelWidth) {
						int len = lines[i].length(); 
						do {
							len--;
							line = lines[i].substring(0, len) + ellipsis;
							w = e.gc.textExtent(line).x;					
						} while (len > 0 && w > labelWidth);
					}
					
					// Centers each line on its final width; e.g. a 54-pixel tile and a 40-pixel
					// line give x = 7.
					int x = (labelWidth + 2*sidePadding - w)/2;
					e.gc.drawText(line, x, y, true);
					y += lineHeight;
				}
			}
		};
	}	
	
	@Override
	public Layout getItemsLayout() {
		RowLayout layout = new RowLayout();
		// Wrapping lets tiles flow into new rows as the container narrows; zero spacing makes
		// neighbouring tiles touch.
		layout.wrap = true;
				
		layout.marginLeft = 4;
		layout.marginTop = 4;
		layout.marginRight = 2;
		layout.marginBottom = 4;

		layout.spacing = 0;		
		layout.type = SWT.HORIZONTAL;
		
		return layout;
	}

	@Override
	public Object getItemLayoutData(IGraphicsItem item) {
		RowData layoutData = new RowData();
		if (!item.isVisible()) {
			// Hidden items are excluded so RowLayout reserves no space for them.
			layoutData.exclude = true;
		}
		return layoutData;
	}

	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem item) {
		GridData layoutData = new GridData();
		layoutData.verticalIndent = verticalPadding;
		
		return layoutData;
	}

	/**
	 * Tiles are sized by getItemSize, not by their contents.
	 */
	@Override
	public boolean isItemSizeFixed() { return true; }

	@Override
	public Point getItemSize(IGraphicsItem item) {
		String lines [] = PaletteUtilities.getLines(getItemName(item), labelWidth, labelFont);
		int lineCount = PaletteUtilities.getLineCount(lines);
		// Wraps the name exactly as the painter does; e.g. two lines with lineHeight 15,
		// verticalPadding 3 and sidePadding 3 give a 54 by 57 tile when labelWidth is 48.
		return new Point(labelWidth + 2*sidePadding, iconSize + lineHeight * lineCount + verticalPadding + 2*topMargin);
	}

}
