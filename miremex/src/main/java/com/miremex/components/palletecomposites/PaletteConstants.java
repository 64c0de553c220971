/*
 * Gathers the palette's shared sizes, state bits, colors, fonts, images and gradient patterns in
 * static fields, most of them built once when the class loads. The static block loads icons
 * through the plugin's image manager and measures the dialog font to size the page buttons. It
 * then derives a smaller font to size the collapse buttons, builds gradient patterns from that
 * height and picks shell offsets for the operating system. Because it calls Display.getCurrent(),
 * the class must first be used on the SWT UI thread, where that call returns a display.
 */
package com.miremex.components.palletecomposites;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Display;

public class PaletteConstants {

	public static final String DEFAULT_CATEGORY = "_General";
	
	public static final int PAGE_ICON_SIZE = 16;
	
	public static final int SCROLL_BUTTON_HEIGHT = 15;

	public static final int STATE_LAYOUT_BUTTON = 2;

	public static int TOP_FILLER_HEIGHT = 25;
	
	public static int COLLAPSE_BUTTON_HEIGHT;

	/**
	 * The view-mode values 1, 2 and 4 each occupy a separate bit.
	 */
	public static final int SMALL_ICONS = 1;

	public static final int LARGE_ICONS = 2;
	
	public static final int LIST_VIEW = 4;

	/**
	 * 240 is binary 11110000, covering bits 4 to 7; STATE_OVER_LAYOUT_BUTTON (32, bit 5) falls
	 * inside it, while STATE_OVER (bit 8) and STATE_CLICKED (bit 12) lie outside it.
	 */
	public static final int STATE_OVER_BUTTONS_MASK = 240;

	public static final int STATE_OVER = 256;

	public static final int STATE_CLICKED = 4096;
	
	public static final int STATE_OVER_LAYOUT_BUTTON = 32;

	public static final Color SEARCH_BACKGROUND_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

	public static final Object STATE_DEFAULT = STATE_LAYOUT_BUTTON;

	public static final String HELLIP = "..."; //$NON-NLS-1$

	public static int[] ARROW_DOWN = new int[] { -4, -2, 4, -2, 0, 2 };

	public static int[] ARROW_RIGHT = new int[] { -2, -4, -2, 4, 2, 0 };

	public static final Image CLOSE_IMAGE;
	
	public static final Image CLOSE_HOVERED_IMAGE;

	public static final Image LAYOUT_IMAGE;
	
	public static final Image LAYOUT_HOVER_IMAGE;
	
	public static final ImageDescriptor SMALL_ICONS_IMAGE;
	
	public static final ImageDescriptor LARGE_ICONS_IMAGE;

	public static final ImageDescriptor LIST_IMAGE;

	public static final ImageDescriptor SEARCH_IMAGE;

	public static final ImageDescriptor EXPANDED_MODE_IMAGE;
	
	public static final int PAGE_BUTTON_SIZE;
	
	public static final Font DIALOG_SMALL_FONT;

	public static final FontMetrics DIALOG_SMALL_FONT_METRICS; 

	public static final Font DIALOG_FONT;
	
	public static final FontMetrics DIALOG_FONT_METRICS;

	public static final Color COLOR_DARK_BLUE = new Color(Display.getCurrent(), 25, 76, 127);

	public static final Color COLOR_LIGHT_BLUE = new Color(Display.getCurrent(), 117, 147, 178);

	public static final Color COLOR_COLLAPSE_LINE = new Color(Display.getCurrent(), 178, 178, 178);

	public static final Color COLOR_WHITE = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

	public static Pattern COLLAPSE_FILL_PATTERN;
	
	public static Pattern COLLAPSE_LINE_PATTERN;

	static {

		ImageManager manager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

		CLOSE_IMAGE = manager.findImage("icons/eview16/Close_view.gif").createImage(); //$NON-NLS-1$ 
		CLOSE_HOVERED_IMAGE = manager.findImage("icons/eview16/CloseHovered_view.gif").createImage(); //$NON-NLS-1$

		SMALL_ICONS_IMAGE = manager.findImage("icons/eview16/SmallIconsView_co.gif"); //$NON-NLS-1$
		LARGE_ICONS_IMAGE = manager.findImage("icons/eview16/LargeIconsView_co.gif"); //$NON-NLS-1$		
		LIST_IMAGE = manager.findImage("icons/eview16/ListView_co.gif"); //$NON-NLS-1$				
		EXPANDED_MODE_IMAGE = manager.findImage("icons/eview16/ExpandedMode_view.gif"); //$NON-NLS-1$
		SEARCH_IMAGE = manager.findImage("icons/eview16/Search_view_palette.gif"); //$NON-NLS-1$
		LAYOUT_IMAGE = manager.findImage("icons/eview16/PaletteLayout_menu.gif").createImage(); //$NON-NLS-1$			
		LAYOUT_HOVER_IMAGE = manager.findImage("icons/eview16/PaletteLayoutHovered_menu.gif").createImage(); //$NON-NLS-1$					

		DIALOG_FONT = JFaceResources.getDialogFont();

		GC gc = new GC(Display.getCurrent());
		gc.setFont(DIALOG_FONT);
		DIALOG_FONT_METRICS = gc.getFontMetrics();
		// The button grows past 26 pixels only by the amount the font's line height exceeds the
		// 16-pixel icon; height 15 with leading 0 gives 26, and height 20 with leading 2 gives 16
		// + 10 + 6 = 32.
		PAGE_BUTTON_SIZE = PaletteConstants.PAGE_ICON_SIZE + 10 + Math.max(0, DIALOG_FONT_METRICS.getHeight() + DIALOG_FONT_METRICS.getLeading() - PaletteConstants.PAGE_ICON_SIZE);			
		gc.dispose();
		
		FontData[] fontDatas = DIALOG_FONT.getFontData();
		
		for (int i = 0; i < fontDatas.length; i++) {
			FontData data = fontDatas[i];
			
			// adjust height  
			int height = data.getHeight();
			// Fonts above 8 points shrink by a tenth, truncated, and smaller ones by one point: 12
			// becomes 10 (10.8), 10 becomes 9, and 8 becomes 7.
			if (height > 8) {
				height = (int) (0.9 * height); 
			} else {
				height -= 1;
			}

			data.setHeight(height);
		}
		
		DIALOG_SMALL_FONT = new Font(Display.getCurrent(), fontDatas);
		
		gc = new GC(Display.getCurrent());
		gc.setFont(DIALOG_SMALL_FONT);
		DIALOG_SMALL_FONT_METRICS = gc.getFontMetrics();
		// Adds 5 pixels of padding to the small font's line height; both patterns below run from y
		// 0 to one pixel past this height.
		COLLAPSE_BUTTON_HEIGHT = 5 + DIALOG_SMALL_FONT_METRICS.getHeight() + DIALOG_SMALL_FONT_METRICS.getLeading();
		gc.dispose();
				
		// Referencing PaletteUtilities here initializes that class first if needed; the fill fades
		// from light gray at alpha 90 to white at alpha 0.
		COLLAPSE_FILL_PATTERN = new Pattern(Display.getCurrent(), 0, 0, 0, COLLAPSE_BUTTON_HEIGHT + 1, PaletteUtilities.LIGHT_GRAY_COLOR, 90, PaletteConstants.COLOR_WHITE, 0);

		COLLAPSE_LINE_PATTERN = new Pattern(Display.getCurrent(), 0, 0, 0, COLLAPSE_BUTTON_HEIGHT + 1, PaletteConstants.COLOR_COLLAPSE_LINE, PaletteConstants.COLOR_WHITE);
		
		// SHELL_DX and SHELL_DY are declared below without initializers, so these assignments
		// stand; an initializer added there would run after this block and replace these values.
		if (Platform.getOS().equals(Platform.OS_MACOSX)) { 
			SHELL_DX = 2;
			SHELL_DY = 3;
		} else {
			SHELL_DX = 3;
			SHELL_DY = 4;
		}

	}
	
	public static int SHELL_DX; 
	
	public static int SHELL_DY; 
		
}
