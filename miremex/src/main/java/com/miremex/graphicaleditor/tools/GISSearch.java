package com.miremex.graphicaleditor.tools;

import com.miremex.actions.GISSearchJob;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The search box that the GIS tool shows over the map while the map is edited: the text typed is
 * searched in the visible map area by a {@link GISSearchJob}, places or, with the option set,
 * regions.
 */
public class GISSearch {

	/** The colour of routes and search marks on the map. */
	public static final Color COLOR_BLUE = new Color(Display.getDefault(), 0, 102, 204);

	/** Distance of the panel from the map's top left corner, in pixels. */
	private static final int MARGIN = 10;

	private final GISMap gisMap;
	private final FigureCanvasViewer viewer;

	private Composite composite;
	private Text searchText;
	private Composite optionsPanel;
	private Button regionSearch;

	public GISSearch(GISMap gisMap, FigureCanvasViewer viewer) {
		this.gisMap = gisMap;
		this.viewer = viewer;
	}

	/**
	 * Creates the panel on the figure canvas: the search field, and below it the options panel,
	 * shown while the field has the focus.
	 */
	public void initiateComposite() {
		composite = new Composite(viewer.getFigureCanvas(), SWT.BORDER);
		composite.setLayout(new GridLayout(1, false));
		searchText = new Text(composite, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		searchText.setLayoutData(new GridData(200, SWT.DEFAULT));
		searchText.addListener(SWT.DefaultSelection, e -> search());
		searchText.addListener(SWT.FocusIn, e -> setOptionsVisible(true));

		optionsPanel = new Composite(composite, SWT.NONE);
		optionsPanel.setLayout(new GridLayout(1, false));
		optionsPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		regionSearch = new Button(optionsPanel, SWT.CHECK);
		regionSearch.setText("Regions");
		setOptionsVisible(false);
		show();
	}

	private void search() {
		String text = searchText.getText().trim();
		if (!text.isEmpty()) {
			new GISSearchJob(text, gisMap, text, regionSearch.getSelection()).schedule();
		}
	}

	private void setOptionsVisible(boolean visible) {
		if (optionsPanel.isDisposed()) {
			return;
		}
		optionsPanel.setVisible(visible);
		((GridData) optionsPanel.getLayoutData()).exclude = !visible;
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		composite.layout(true);
	}

	/**
	 * Places the panel at the map's top left corner as the canvas shows it now (after scrolling or
	 * zooming) and makes it visible.
	 */
	public void show() {
		if (composite == null || composite.isDisposed()) {
			return;
		}
		double zoom = viewer.getZoomManager().getZoom();
		Point p = new Point((int) (gisMap.getX() * zoom) + MARGIN, (int) (gisMap.getY() * zoom) + MARGIN);
		viewer.translateToRelative(p);
		composite.setLocation(p.x, p.y);
		composite.setVisible(true);
		composite.moveAbove(null);
	}

	public void hideOptionsPanel() {
		if (composite != null && !composite.isDisposed()) {
			setOptionsVisible(false);
		}
	}

	/** Hides the whole panel, e.g. while the map is dragged; {@link #show()} brings it back. */
	public void hideAll() {
		if (composite != null && !composite.isDisposed()) {
			composite.setVisible(false);
		}
	}

	public void dispose() {
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
	}
}
