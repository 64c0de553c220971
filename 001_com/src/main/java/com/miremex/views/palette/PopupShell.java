package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The popup beside the navigation pane that lists the palette's pages with icon and name. Choosing
 * one activates it and closes the popup, as does leaving the popup. It opens on the side of the
 * pane where the view has room: to the left when the view is collapsed, else to the right.
 */
public class PopupShell {

	private final PaletteView view;
	private Shell shell;
	private Composite shellComposite;
	private int width;

	public PopupShell(PaletteView view) {
		this.view = view;
	}

	public void createShell() {
		shell = new Shell(view.getNavigationPane().getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		shell.setLayout(new GridLayout(1, false));
		((GridLayout) shell.getLayout()).marginHeight = 0;
		((GridLayout) shell.getLayout()).marginWidth = 0;
		shellComposite = new Composite(shell, SWT.BORDER);
		shellComposite.setBackground(PaletteConstants.COLOR_WHITE);
		shellComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		shellComposite.setLayout(layout);
	}

	public Shell getShell() {
		return shell;
	}

	public Composite getShelCompositel() {
		return shellComposite;
	}

	/**
	 * @param width the width of the popup, in pixels
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Adds the row of the page at the end of the list.
	 */
	public void addPage(PalettePage page) {
		Canvas row = new Canvas(shellComposite, SWT.DOUBLE_BUFFERED);
		row.setData(0);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
		row.setLayoutData(data);
		row.addPaintListener(e -> {
			Point size = row.getSize();
			view.paintPageTab(page, e, size, (Integer) row.getData());
			Image image = page.getPageImage();
			if (image != null && !image.isDisposed()) {
				e.gc.drawImage(image, 8, (size.y - PaletteConstants.PAGE_ICON_SIZE) / 2);
			}
			e.gc.setFont(PaletteConstants.DIALOG_FONT);
			Point text = e.gc.textExtent(page.getPageName());
			e.gc.drawString(page.getPageName(), 8 + PaletteConstants.PAGE_ICON_SIZE + 8, (size.y - text.y) / 2, true);
		});
		row.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				hideShell();
				view.setActivePage(page, true);
			}
		});
		row.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				row.setData(PaletteConstants.STATE_OVER);
				row.redraw();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				row.setData(0);
				row.redraw();
				// Leaving a row for a point outside the popup leaves the popup.
				Point point = shellComposite.toControl(row.toDisplay(e.x, e.y));
				if (!shellComposite.getClientArea().contains(point)) {
					hideShell();
				}
			}
		});
	}

	/**
	 * Opens the popup beside the pane, its top at the pane's top.
	 */
	public void showShell(Control pane) {
		int height = shellComposite.getChildren().length * PaletteConstants.PAGE_BUTTON_SIZE + 2;
		Point corner = pane.toDisplay(0, 0);
		int x = view.isCollapsed() ? corner.x - width - PaletteConstants.SHELL_DX
				: corner.x + pane.getSize().x + PaletteConstants.SHELL_DX;
		shell.setBounds(x, corner.y + PaletteConstants.SHELL_DY, width, height);
		shell.setVisible(true);
	}

	public void hideShell() {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(false);
		}
	}
}
