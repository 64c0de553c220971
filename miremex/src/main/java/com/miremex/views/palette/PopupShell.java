package com.miremex.views.palette;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.views.palette.model.PalettePage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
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
		shell.setLayout(new FillLayout());
		shellComposite = NavigationPane.createColumn(shell, SWT.BORDER);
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
		Canvas row = NavigationPane.createTab(shellComposite, view, page, new GridData(SWT.FILL, SWT.BEGINNING, true, false), (e, size) -> {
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
			public void mouseExit(MouseEvent e) {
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
