package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.views.palette.model.PalettePage;

import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The column of page tabs beside the palette's pages: one tab with the page's icon for each page,
 * in the view's order. A click activates the page; resting the pointer on a tab opens the view's
 * popup with the names of all pages. The layout's top margin is the column's scroll offset.
 */
public class NavigationPane {

	private final PaletteView view;
	private final Composite composite;

	public NavigationPane(Composite parent, PaletteView view) {
		this.view = view;
		composite = createColumn(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
	}

	/**
	 * @return a white column of controls without margins or spacing
	 */
	static Composite createColumn(Composite parent, int style) {
		Composite column = new Composite(parent, style);
		column.setBackground(PaletteConstants.COLOR_WHITE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		column.setLayout(layout);
		return column;
	}

	/**
	 * @return the tab of the page in the column, painted as the view paints a page tab, over it what
	 *         the painter draws, and lit while the pointer is on it
	 */
	static Canvas createTab(Composite column, PaletteView view, PalettePage page, GridData data,
			BiConsumer<PaintEvent, Point> painter) {
		Canvas tab = new Canvas(column, SWT.DOUBLE_BUFFERED);
		tab.setData(0);
		data.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
		tab.setLayoutData(data);
		tab.addPaintListener(e -> {
			Point size = tab.getSize();
			view.paintPageTab(page, e, size, (Integer) tab.getData());
			painter.accept(e, size);
		});
		tab.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				tab.setData(PaletteConstants.STATE_OVER);
				tab.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				tab.setData(0);
				tab.redraw();
			}
		});
		return tab;
	}

	public Composite getComposite() {
		return composite;
	}

	/**
	 * Adds the tab of the page at the end of the column.
	 */
	public void addPage(PalettePage page) {
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
		data.widthHint = PaletteConstants.PAGE_BUTTON_SIZE;
		Canvas tab = createTab(composite, view, page, data, (e, size) -> {
			Image image = page.getPageImage();
			if (image != null && !image.isDisposed()) {
				e.gc.drawImage(image, (size.x - PaletteConstants.PAGE_ICON_SIZE) / 2, (size.y - PaletteConstants.PAGE_ICON_SIZE) / 2);
			}
		});
		tab.setToolTipText(page.getPageName());
		tab.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					view.getPopupShell().hideShell();
					view.setActivePage(page, true);
				}
			}
		});
		tab.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				view.setHoveredPage(page);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				view.setHoveredPage(null);
			}

			@Override
			public void mouseHover(MouseEvent e) {
				view.getPopupShell().showShell(composite);
			}
		});
		view.hookKeyListener(tab);
	}

	/**
	 * Adds the filler below the last tab that takes the rest of the column.
	 */
	public void createBottomFiller() {
		Canvas filler = new Canvas(composite, SWT.NONE);
		filler.setBackground(PaletteConstants.COLOR_WHITE);
		filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
	}

	/**
	 * Moves the tabs down by the distance (up when it is negative).
	 */
	public void scrollDown(int distance) {
		((GridLayout) composite.getLayout()).marginTop += distance;
		composite.layout(true);
	}
}
