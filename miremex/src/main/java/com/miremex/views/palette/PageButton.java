/*
 * Draws one palette page as a clickable, double-buffered canvas header that shows the page name
 * and, when the page is active or the view is compact, an icon that opens a layout menu. The
 * canvas keeps its hover and active state as an Integer bit set in its data slot: 0x2 means the
 * icon is shown, 0x20 means the pointer is over the icon, and 0x100 means the pointer is over the
 * button. The mouse listeners rewrite these flags, and the paint listener reads them on every
 * repaint. Choosing a layout from the menu sets it on the page and asks the view to rebuild its
 * contents.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.components.palletecomposites.layout.LargeIconsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;
import com.miremex.components.palletecomposites.layout.SmallIconsLayout;
import com.miremex.components.tooltip.ToolTipManager;
import com.miremex.ui.Messages;
import com.miremex.views.palette.model.LibraryPage;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * This class represents a single button for a palette page.
 * 
 */
public class PageButton {

	private PaletteView paletteView; // a view to which this item belongs
	private PalettePage page; // a page represented by the button item
	private Composite parent; // a parent composite
	private Control canvas; // button's canvas

	/**
	 * Creates an instance of the class.
	 * 
	 * @param palette a parent palette view
	 * @param page a page to represent
	 * @param parent a parent composite
	 */
	public PageButton(PaletteView palette, PalettePage page, Composite parent) {
		super();
		this.paletteView = palette;
		this.page = page;
		this.parent = parent;

		// buildControl reads paletteView, page and parent, so it must run after all three fields
		// are assigned.
		buildControl();
	}

	/**
	 * Creates composite of this button.
	 */
	private void buildControl() {
		// create canvas
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		canvas.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// create menu
		Action smallIconsAction = new Action(Messages.SmallIconsView, PaletteConstants.SMALL_ICONS_IMAGE) {
			{
				// The initializer seeds the checked state from the page's current layout, and
				// isChecked below keeps answering from the page so a later update reflects layout
				// changes.
				setChecked(isChecked());
			}

			@Override
			public void run() {
				page.setLayout(new SmallIconsLayout());
				paletteView.recreateContents();
			}

			@Override
			public boolean isChecked() {
				return page.getLayout() instanceof SmallIconsLayout;
			}
		};
		Action largeIconsAction = new Action(Messages.LargeIconsView, PaletteConstants.LARGE_ICONS_IMAGE) {
			{
				setChecked(isChecked());
			}

			@Override
			public void run() {
				page.setLayout(new LargeIconsLayout());
				paletteView.recreateContents();
			}

			@Override
			public boolean isChecked() {
				return page.getLayout() instanceof LargeIconsLayout;
			}
		};
		Action listAction = new Action(Messages.ListView, PaletteConstants.LIST_IMAGE) {
			{
				setChecked(isChecked());
			}

			@Override
			public void run() {
				page.setLayout(new ListLayout());
				paletteView.recreateContents();
			}

			@Override
			public boolean isChecked() {
				return page.getLayout() instanceof ListLayout;
			}
		};

		// The three actions are radio-like only by convention: each isChecked tests a different
		// layout class, so at most one can be true.
		MenuManager menuManager = new MenuManager("A");
		menuManager.add(smallIconsAction);
		menuManager.add(largeIconsAction);
		menuManager.add(listAction);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Updating every item before the menu opens refreshes the checked marks, since a
				// layout may have changed since the menu was built.
				for (IContributionItem item : manager.getItems()) {
					item.update();
				}
			}
		});
		
		canvas.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The menu manager lives exactly as long as the canvas, so it is released when the
				// canvas is disposed.
				menuManager.dispose();
			}
		});

		// define flags: 0x2 - active page (menu icon shown), 0x20 - mouse over menu icon, 0x100 - mouse over button
		int status = 0x0;
		// Compact mode shows the menu icon on every button, and otherwise only the active page
		// shows it.
		if (paletteView.isCompactMode() || page == paletteView.getActivePage()) {
			status |= 0x2;
		}
		// setup data of canvas
		canvas.setData(status);

		// add paint listener
		canvas.addPaintListener(new PaintListener() {

			// paint control
			public void paintControl(PaintEvent e) {
				// get size
				final Point size = canvas.getSize();
				// get flags
				final int status = (Integer) canvas.getData();
				// enable antialias
				e.gc.setAntialias(SWT.ON);
				// The whole area is cleared to white before the state-specific background is
				// painted over it.
				e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				e.gc.fillRectangle(0, 0, size.x, size.y);
				// draw background first
				drawBackground(page, e, size, status);
				// get page text
				e.gc.setFont(PaletteConstants.DIALOG_FONT);
		        String text = page.getPageName();
		        // get width of text
		        Point textSize = e.gc.textExtent(text);
		        // compute maximal width available for text
		        int paddingLeft = 8;
		        // The text gets an 8 px left padding and a 6 px right margin, and another 20 px is
		        // reserved when the icon is drawn; for example, a 100 px wide button with the icon
		        // leaves 100-8-6-20 = 66 px.
		        int maxTextWidth = size.x - paddingLeft - 6;

		        if ((status & 0x2) > 0) maxTextWidth -= 20;

		        if (textSize.x > maxTextWidth) {
		            // cut the string
		            int length = page.getPageName().length();
		            // Characters are removed from the end one at a time and "..." is appended
		            // until the text fits; at length 0 the loop stops and draws "..." even if that
		            // is still too wide.
		            do {
		                length--;
		                text = page.getPageName().substring(0, length) + "...";
		                textSize = e.gc.textExtent(text);
		            } while (length > 0 && textSize.x > maxTextWidth);
		        }
		        // draw text with page name
		        e.gc.drawString(text, paddingLeft, (PaletteConstants.PAGE_BUTTON_SIZE - textSize.y) / 2, true);
		        // draw button icon
                int iconX = size.x -22;
                // The icon is centred on the fixed button height rather than the actual canvas
                // height, and it sits 22 px from the right edge so that it matches iconBounds in
                // the move listener.
                int iconY = (PaletteConstants.PAGE_BUTTON_SIZE - 16) / 2;
                if ((status & 0x2) > 0) {
                    Image layoutIcon;
                    if ((status & 0x20) > 0){
                        layoutIcon = PaletteConstants.LAYOUT_HOVER_IMAGE;
                    } else {
                        layoutIcon = PaletteConstants.LAYOUT_IMAGE;
                    }
                    e.gc.drawImage(layoutIcon, iconX, iconY);
                }
			}

			/**
			 * Draws a background of this button.
			 * 
			 * @param page
			 * @param e
			 * @param size
			 * @param status
			 */
			private void drawBackground(PalettePage page, PaintEvent e, Point size, int status) {
				// Inactive buttons get a rounded gradient with a border only while hovered
				// (0x100), and otherwise just a light separator line across the top inset by 4 px.
				if (!paletteView.isCompactMode() && page != paletteView.getActivePage()) {
					if ((status & 0x100) > 0) {
						// draw vertical gradient button
				        Pattern p = new Pattern(e.gc.getDevice(), 0f, 0f, 0f, size.y - 1,
				                 PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,
				                 PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
				        e.gc.setBackgroundPattern(p);
				        e.gc.fillRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
				        // dispose gradient pattern
				        p.dispose();				
						e.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
						// draw border
						e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
					} else {
						e.gc.setForeground(PaletteUtilities.LIGHT_GRAY_COLOR);
						e.gc.drawLine(4, 0, size.x - 4, 0);
					}
				} else {
					// draw background
					Pattern p = new Pattern(e.gc.getDevice(), 0f, 0f, 0f, size.y / 2,
			                    PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,
			                    PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);
		        	// The active or compact style fills the upper half with a gradient and the
		        	// lower half with a solid colour, and then draws a shadow border.
		        	e.gc.setBackgroundPattern(p);
			        e.gc.fillRectangle(0, 0, size.x - 1, size.y / 2);
		            // dispose gradient pattern
		            p.dispose();
			        // draw lower part
		            e.gc.setBackground(PaletteUtilities.VISTA_COLOR_GRADIENT_DOUBLE);
			        e.gc.fillRectangle(0, size.y / 2, size.x - 1, size.y - 1);
		            // draw border
					e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
			    }
				// The foreground is reset after every branch because the branches leave different
				// border colours set.
				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			}
		});

		// add mouse event interceptor
		canvas.addMouseMoveListener(new MouseMoveListener() {
			// menu icon bounds, x is relative to the right edge of the button
			private final Rectangle iconBounds = new Rectangle(-22, (PaletteConstants.PAGE_BUTTON_SIZE - 16) / 2, 16, 16);

			public void mouseMove(MouseEvent e) {
				Point size = canvas.getSize();

				// The size point is reused as the pointer position relative to the right edge, so
				// x is negative inside the button; with a 200 px canvas and e.x = 185, x = -15,
				// which falls inside iconBounds x from -22 to -6.
				size.x = e.x - size.x;
				size.y = e.y;
				// get old status
				int status = (Integer) canvas.getData();
				// Clearing bits 0xf0 drops only the icon-hover flag 0x20 and keeps 0x2 and 0x100,
				// so icon hover is recomputed from scratch on each move.
				int newStatus = status & ~0xf0;
				if (iconBounds.contains(size) && (newStatus & 0x2) > 0) newStatus |= 0x20;
				if (status != newStatus) {
					canvas.setData(newStatus);
					// Only the 16x16 icon area is repainted, and only when the flags actually
					// changed, which avoids repainting the whole button on every move.
					canvas.redraw(iconBounds.x + canvas.getSize().x, iconBounds.y, 16, 16, true);
				}
			}
		});
		canvas.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {}

			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
				    int status = (Integer) canvas.getData();
				    // A left click on the icon opens the layout menu below the icon, and a left
				    // click anywhere else activates the page.
				    if ((status & 0x20) > 0){
				        // The point is in the coordinates of the canvas's parent, which is why it
				        // is converted with that parent's toDisplay.
				        Point menuLocation = new Point(canvas.getBounds().width - 22, canvas.getBounds().height);
				        Menu menu = menuManager.createContextMenu(paletteView.getPageContainer().getParent());
				        menu.setLocation(canvas.getParent().toDisplay(menuLocation));
				        menu.setVisible(true);
				    } else {
				        if (!paletteView.isCompactMode()) paletteView.setActivePage(page, true);
                        // After a click the button is treated as active and hovered, so the icon
                        // flag is set immediately without waiting for a mouse enter.
                        canvas.setData(0x2 | 0x100);
				    }
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		});
		canvas.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseEnter(MouseEvent e) {
				// The active flag is recomputed on enter and exit because another button may have
				// become the active page since this canvas's data was last set.
				int flags = 0x0;
				if (paletteView.isCompactMode() || page == paletteView.getActivePage()) {
					flags |= 0x2;
				}
				canvas.setData(flags | 0x100);
				canvas.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				int flags = 0x0;
				if (paletteView.isCompactMode() || page == paletteView.getActivePage()) {
					flags |= 0x2;
				}
				canvas.setData(flags);
				canvas.redraw();
			}

			@Override
			public void mouseHover(MouseEvent e) {}
		});

		// setup layout data
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.BEGINNING;
		// The fixed height hint, together with horizontal fill and grab, gives every page button
		// the same height and the full width of the column.
		gridData.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 1;
		canvas.setLayoutData(gridData);
		
		// Only library pages get a tooltip, which is built from the page's library.
		if (page instanceof LibraryPage) {
			LibraryPage tmp = (LibraryPage) page;
			 ToolTipManager.createToolTip(canvas, tmp.getLibrary());
		}
	}

	/**
	 * Sets visibility flag.
	 * 
	 * @param visible visiblity flag
	 */
	public void setVisible(boolean visible) {
		// Hiding the canvas also sets its height hint to 0 so that GridLayout gives it no space,
		// though the new hint is only applied when the parent is laid out again.
		this.canvas.setVisible(visible);
		((GridData) this.canvas.getLayoutData()).heightHint = visible ? PaletteConstants.PAGE_BUTTON_SIZE : 0;
	}

}
