/*
 * Lays out palette items as fixed-size tiles in a wrapping horizontal row, each with a 32-pixel
 * icon above a wrapped, centred label. Static initialisation measures the fonts and picks platform
 * paddings once. getItemSize and the painter from createItemPainter use the same metrics and the
 * same line splitting, so the painted highlight matches the tile size. At each paint the painter
 * reads the view's activated and selected items and the control's Boolean data to choose the
 * decoration.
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

public class LargeIconsLayout extends GraphicsLayout {

  // Icon metrics
  private static final int ICON_SIZE = 32;
  private static final int ICON_TOP_MARGIN = 4;
	
  // Label metrics
  private static final String SAMPLE_TEXT = "Initial State";
  private static final Font FONT_NORMAL;
  private static final Font FONT_BOLD;
  private static final int MAX_LABEL_WIDTH;
  private static final int LINE_HEIGHT;
  private static final String ELLIPSIS = "...";
  
  // Items decorations metrics
  private static int HORIZONTAL_PADDING;
  private static int VERTICAL_PADDING;
  private static int CORNER_RADIUS;
  
	/**
	 * Must run on the UI thread because it uses Display.getCurrent.
	 */
	static
	{
	  // Compute text metrics used to calculate dimensions of a palette item
	  FontData[] fds = PaletteConstants.DIALOG_FONT.getFontData();
	  // Both fonts are the dialog font one point smaller; the bold one marks the activated item.
	  for (int i = 0; i < fds.length; i++) {
	    fds[i].setHeight(fds[i].getHeight() - 1);
	  }
	  FONT_NORMAL = new Font(Display.getCurrent(), fds);
	  // A temporary GC measures text in FONT_NORMAL and is disposed once measuring is done.
	  GC gc = new GC(Display.getCurrent());
	  gc.setFont(FONT_NORMAL);
	    fds = PaletteConstants.DIALOG_FONT.getFontData();
	  for (int i = 0; i < fds.length; i++) {
	    fds[i].setHeight(fds[i].getHeight() - 1);
	    fds[i].setStyle(fds[i].getStyle() | SWT.BOLD);
	  }
	  FONT_BOLD = new Font(Display.getCurrent(), fds);
	  // One label line is as tall as text that has both ascenders and descenders.
	  LINE_HEIGHT = gc.textExtent("AJbdfgjklpqty").y;
	  // Labels wrap at no less than 6 * 32 / 4 = 48 pixels, widened to fit the sample text.
	  MAX_LABEL_WIDTH = Math.max(6 * ICON_SIZE / 4, gc.textExtent(SAMPLE_TEXT).x);
	  gc.dispose();
	  
	  // Initialize decorations metrics depending on the platform
	  if ("carbon".equals(Platform.getWS())) {
	      // On carbon the corner radius equals the height of a one-line label highlight: with
	      // LINE_HEIGHT 14 the radius is 16 and the horizontal padding is 9.
	      HORIZONTAL_PADDING = LINE_HEIGHT/2 + 2;
	      VERTICAL_PADDING = 1;
	      CORNER_RADIUS = LINE_HEIGHT + 2 * VERTICAL_PADDING;
	  } else if ("gtk".equals(Platform.getWS())) {
	      HORIZONTAL_PADDING = 3;
	      VERTICAL_PADDING = 2;
	      CORNER_RADIUS = 5;
	  } else {
	      HORIZONTAL_PADDING = 3;
	      VERTICAL_PADDING = 3;
	      CORNER_RADIUS = 5;
	  }
	}
	
	@Override
	public PaintListener createItemPainter(final IGraphicsView graphicsView, final IGraphicsItem gIt) {
		// The lines and the large image are computed once when the painter is created, so a later
		// name change is not shown until a new painter is made.
		final String[] lines = PaletteUtilities.getLines(gIt.getName(), MAX_LABEL_WIDTH, FONT_NORMAL);
		final int lineCount = PaletteUtilities.getLineCount(lines);
		final Image image = gIt.getImage(3);
		
		return new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// The activated item's label is bold; the width measured below uses this font but
				// is capped at MAX_LABEL_WIDTH.
				e.gc.setFont(gIt == graphicsView.getActivatedItem() ? FONT_BOLD : FONT_NORMAL);
				e.gc.setInterpolation(SWT.HIGH);
				
				int labelWidth = 0;
				for (int i=0; i < lineCount; i++) {
					int width = e.gc.textExtent(lines[i]).x;
					if (width > labelWidth)
						labelWidth = width;
				}
			
				if (labelWidth > MAX_LABEL_WIDTH) labelWidth = MAX_LABEL_WIDTH;
				// Hover decoration applies only to items that are neither activated nor selected,
				// and only when the control's data holds Boolean true.
				boolean active = gIt == graphicsView.getActivatedItem() || gIt == graphicsView.getSelectedItem();
				boolean hovered = !active && e.getSource() instanceof Control
						&& ((Control) e.getSource()).getData() instanceof Boolean
						? (Boolean) ((Control) e.getSource()).getData() : false;
				e.gc.setAntialias(SWT.ON);
				if (active || hovered) {
					// Same height as getItemSize: with LINE_HEIGHT 14, two lines and
					// VERTICAL_PADDING 3 this is 8 + 32 + 28 + 3 = 71.
					int h = 2 * ICON_TOP_MARGIN + ICON_SIZE + LINE_HEIGHT * lineCount + VERTICAL_PADDING;
					Pattern pattern = new Pattern(e.gc.getDevice(), 0, 0, 0, h - 1,
							hovered ? PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER
									: PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT,
							hovered ? PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER
									: PaletteUtilities.VISTA_COLOR_LOW_GRADIENT);
					e.gc.setBackgroundPattern(pattern);
					e.gc.fillRoundRectangle(0, 0, MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING, h - 1, CORNER_RADIUS, CORNER_RADIUS);
					// The pattern holds a native resource, so it is disposed as soon as the fill
					// is done.
					pattern.dispose();
					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					// A half-transparent white inner outline gives an inset edge; alpha goes back
					// to opaque before the outer border is drawn.
					e.gc.setAlpha(128);
					e.gc.drawRoundRectangle(1, 1, MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - 3, h - 3, CORNER_RADIUS -1, CORNER_RADIUS-1);
					e.gc.setAlpha(255);
					e.gc.setForeground(hovered ? PaletteUtilities.VISTA_COLOR_BORDER_OVER : PaletteUtilities.VISTA_COLOR_BORDER);
					e.gc.drawRoundRectangle(0, 0, MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - 1, h - 1, CORNER_RADIUS, CORNER_RADIUS);
					// The small image is stretched into a 32 by 32 slot, centred horizontally and
					// 4 pixels from the top.
					if (gIt.getImage(1) != null) {
						ImageData data = gIt.getImage(1).getImageData();
						e.gc.drawImage(gIt.getImage(1),
								0, 0, data.width, data.height,
				            (MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - ICON_SIZE) / 2,
				            ICON_TOP_MARGIN, ICON_SIZE, ICON_SIZE);
					}
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				} else if (active || gIt == graphicsView.getSelectedItem()) {
					e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
					if (CORNER_RADIUS > 0) {
						e.gc.setAntialias(SWT.ON);
						e.gc.fillRoundRectangle((MAX_LABEL_WIDTH - labelWidth)/ 2, ICON_TOP_MARGIN * 2 + ICON_SIZE - VERTICAL_PADDING,
								labelWidth + 2 * HORIZONTAL_PADDING, LINE_HEIGHT * lineCount + 2 * VERTICAL_PADDING,
								CORNER_RADIUS, CORNER_RADIUS);
						e.gc.setAntialias(SWT.DEFAULT);
					} else {
						e.gc.fillRectangle((MAX_LABEL_WIDTH - labelWidth)/ 2, ICON_TOP_MARGIN * 2 + ICON_SIZE - VERTICAL_PADDING,
								labelWidth + 2 * HORIZONTAL_PADDING, LINE_HEIGHT * lineCount + 2 * VERTICAL_PADDING);
					}
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
					if (gIt.getImage(1) != null) {
						ImageData data = gIt.getImage(1).getImageData();
						e.gc.drawImage(image, 0, 0, data.width, data.height,
		            (MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - ICON_SIZE) / 2,
		            ICON_TOP_MARGIN, ICON_SIZE, ICON_SIZE);
					}
				} else if (gIt.getImage(1) != null) {
					Image tImage;
					if (gIt == graphicsView.getActivatedItem()) {
						tImage = TOOL_ACTIVE_IMAGE;					
					} else {
						tImage = gIt.getImage(1);
					}
					ImageData data = tImage.getImageData();
					e.gc.drawImage(tImage, 0, 0, data.width, data.height,
            (MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - ICON_SIZE) / 2,
            ICON_TOP_MARGIN, ICON_SIZE, ICON_SIZE);						
				}
	
				// Text starts below the icon and its top and bottom margins, at 4 * 2 + 32 = 40.
				int yPos = ICON_TOP_MARGIN * 2 + ICON_SIZE;
				for (int i = 0; i < lineCount; i++) {
					String line = lines[i];
					int width = e.gc.textExtent(line).x;
      		// A line that is too wide loses one character at a time, with ... appended, until it
      		// fits or no characters remain.
      		if (width > MAX_LABEL_WIDTH) {
				    	int l = lines[i].length();
				    	do {
				    		l--;
				    		line = lines[i].substring(0, l) + ELLIPSIS;
				    		width = e.gc.textExtent(line).x;
				    	} while (l > 0 && width > MAX_LABEL_WIDTH);
				    }
      		
					// Each line is centred in the tile: a tile 76 pixels wide and a 40-pixel line
					// give x = 18.
					int xPos = (MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING - width) / 2;
					e.gc.drawText(line, xPos, yPos, true);
					yPos += LINE_HEIGHT;
				}
			}
		};
	}

	@Override
	public Layout getItemsLayout() {
	    // Tiles wrap into rows with no gap between them, because each tile carries its own
	    // padding.
	    RowLayout layout = new RowLayout();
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
	public Object getItemLayoutData(IGraphicsItem gIt) {
		RowData area = new RowData();
		// Hidden items are excluded, so the row layout leaves no gap for them.
		area.exclude = !gIt.isVisible();
    return area;
	}
	
	@Override
	public Object getItemCanvasLayoutData(IGraphicsItem gIt) {
		GridData data = new GridData();
		data.verticalIndent = VERTICAL_PADDING;
		return data;
	}

	@Override
	public boolean isItemSizeFixed() {
		return true;
	}

	@Override
	public Point getItemSize(IGraphicsItem gIt) {
		// Wraps with FONT_NORMAL, as the painter does, so the line count here matches the number
		// of painted lines.
		final String[] lines = PaletteUtilities.getLines(getItemName(gIt), MAX_LABEL_WIDTH, FONT_NORMAL);
		final int lineCount = PaletteUtilities.getLineCount(lines);
		return new Point(MAX_LABEL_WIDTH + 2 * HORIZONTAL_PADDING,
								2 * ICON_TOP_MARGIN + ICON_SIZE + LINE_HEIGHT * lineCount + VERTICAL_PADDING );
	}
}
