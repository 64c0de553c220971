/*
 * Shows a borderless balloon popup with a bold header, a close icon and wrapped body text, with an
 * arrow at its top edge pointing at a given screen point. show builds the shell on first use or
 * after it was disposed, places it so the arrow sits at the requested point, then fades it in;
 * hide fades it out and only makes it invisible, so the next show reuses the same shell. Losing
 * focus, or clicking the close icon, writes the do-not-show-again preference and removes the
 * popup. Header and body text must be set before the first show, because buildShell reads them
 * once. The outline comes from buildPolygon and serves both as the shell's clip region and as its
 * drawn border.
 */
package com.miremex.components.tooltip;

import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomToolTip {
	
	/**
	 * Width and height in pixels of the close icon cell; also added to the header width when
	 * sizing the content.
	 */
	private static final int ICON_SIZE = 16;
	
	/**
	 * Value stored as the close icon's data while the pointer is over it; 0 means not hovered.
	 */
	private static int hoverState = 1;

	/**
	 * Straight segments per rounded corner; each corner adds arcSegments + 1 points to the
	 * outline.
	 */
	private int arcSegments = 5;
	private double cornerRadius = 10;
	/**
	 * X of the arrow's vertical edge in shell coordinates; show subtracts it so that edge lands on
	 * the requested x.
	 */
	private final int arrowOffsetX = 25;
	/**
	 * Height of the band above the content reserved for the arrow; the rounded body starts at this
	 * y.
	 */
	private final int arrowHeight = 30;
	private final int padding = 20;

	private Shell parentShell;
	private Shell tipShell;
	private String headerText;
	private String text;


	private static final Font boldFont;
	static {
		// Dialog font made 2 points larger and bold, created once for all instances; used for the
		// header and to measure it.
		FontData[] fontData = JFaceResources.getDialogFont().getFontData();
		 
		for (FontData data : fontData) {
		  data.height += 2;
		  data.setStyle(SWT.BOLD);
		}
		 
		boldFont = new Font(Display.getCurrent(), fontData);
	}

	/**
	 * Created in buildShell; show removes and re-adds it so repeated shows keep a single
	 * registration.
	 */
	private FocusListener focusListener;

	public CustomToolTip(Shell parent) {
		this.parentShell = parent;
	}

	/**
	 * 
	 * @param x
	 * @param y - global coordinates of tooltip (not for shell)
	 */
	public void show(int x, int y) {
		
		if (!isShowing())
			buildShell(parentShell);
		
		// For example, x = 300 puts the shell's left edge at 275, so the arrow's vertical edge is
		// at 300.
		tipShell.setLocation(x - arrowOffsetX, y);
		
		// Starts almost transparent so the fade below begins from that level.
		tipShell.setAlpha(5);
		
		tipShell.removeFocusListener(focusListener);
		tipShell.addFocusListener(focusListener);
		
		tipShell.setFocus();
		
		tipShell.open();

		// Runs after open on the UI thread: 16 steps with alpha 5 + 250 * i / 15, i.e. 5, 21, ...
		// 255, about 30 ms apart.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				int steps = 15;
				
				for (int i = 0; i <= steps; ++i) {
					tipShell.setAlpha(5 + 250 * i / steps);
					tipShell.update();
					
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 
	 * @param x
	 * @param y - local coordinates to show in (global = x + local x, y + local y)
	 * @param c - control that local coordinates are counted from
	 */
	public void show(Control c, int x, int y) {
		// Maps the control's location from its parent's coordinates to display coordinates, then
		// adds the offset; for a top-level shell the parent is null and its location is used as
		// is.
		Point point = c.getDisplay().map(c.getParent(),null, c.getLocation());
		show(point.x + x, point.y + y);
	}
	
	public void close() {
		// Closing disposes the shell, so the next show rebuilds it.
		if (isShowing())
			tipShell.close();
	}

	public void hide() {
		// Fades from 255 down to 5 in 40 ms steps, then only hides the shell; isShowing is checked
		// inside because the shell may be gone when this runs.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				if (isShowing()) {
					int steps = 15;
					
					for (int i = 0; i <= steps; ++i) {
						tipShell.setAlpha(255 - 250 * i / steps);
						tipShell.update();
						
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					tipShell.setVisible(false);
				}
			}
		});
	}

	private void doNotShowAgain() {
		MireMexPreferences.getPreferenceStore().setValue("MireMex.ToolTip.DoNotShowAgain", true);
	}
	
	private void buildShell(Shell parent) {
		
		Color white = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		
		// Without trim the region-shaped outline is the only visible edge.
		tipShell = new Shell(parent, SWT.DOUBLE_BUFFERED | SWT.NO_TRIM);
		
		tipShell.setBackground(white);

		focusListener = new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Two seconds after focus is lost the preference is written and the popup fades
				// out; focusGained does nothing, so regaining focus does not stop this.
				Display.getCurrent().timerExec(2000, new Runnable() {
					public void run() {
						doNotShowAgain();
						hide();
					}
				});
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		};


		/**
		 * COMPOSITE
		 */
		Composite composite = new Composite(tipShell, SWT.NONE);
		composite.setBackground(white);
		GridLayout gridLayout = new GridLayout();
		composite.setLayout(gridLayout);
		// Header and close icon share the first row; the body text spans both columns below.
		gridLayout.numColumns = 2;
			
		/**
		 * HEADER LABEL
		 */
		Label header = new Label(composite, SWT.NONE);
		header.setText(headerText);
		header.setBackground(white);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER,false, false);
		header.setLayoutData(gridData);
		header.setFont(boldFont);

		/**
		 * CLOSE ICON
		 */
		final Canvas closeIcon = new Canvas(composite, SWT.DOUBLE_BUFFERED);
		closeIcon.setBackground(white);
		GridData gridData2 = new GridData();
		gridData2.widthHint = ICON_SIZE;
		gridData2.heightHint = ICON_SIZE;
		gridData2.minimumWidth = ICON_SIZE;
		gridData2.minimumHeight = ICON_SIZE;
		gridData2.horizontalAlignment = SWT.RIGHT;
		gridData2.verticalAlignment = SWT.TOP;
		closeIcon.setLayoutData(gridData2);
		closeIcon.setData(0);

	
		closeIcon.addPaintListener(new PaintListener() {	
			@Override
			public void paintControl(PaintEvent e) {
				// The data is an Integer, unboxed here to compare with the hover marker.
				if ((int) closeIcon.getData() == hoverState)
					e.gc.drawImage(PaletteConstants.CLOSE_HOVERED_IMAGE, 0, 0);
				else
					e.gc.drawImage(PaletteConstants.CLOSE_IMAGE, 0, 0);
			}
		});
		
		closeIcon.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				CustomToolTip.this.doNotShowAgain();
				CustomToolTip.this.tipShell.close();
			}
			
			@Override
			public void mouseDown(MouseEvent e) {

			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
		
		closeIcon.addMouseTrackListener(new MouseTrackListener() {
			
			@Override
			public void mouseHover(MouseEvent e) {
				
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				closeIcon.setData(0);
				closeIcon.redraw();
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				closeIcon.setData(hoverState);
				closeIcon.redraw();
			}
		});
		
		
		/**
		 * TEXT
		 */
		Label text = new Label(composite, SWT.WRAP);
		text.setBackground(white);
		text.setText(this.text);
		gridData = new GridData(SWT.BEGINNING, SWT.TOP, true, true);
		gridData.verticalIndent = 5;
		gridData.horizontalSpan = 2;
		text.setLayoutData(gridData);

		/**
		 * CALCULATE SIZES
		 */
		int w = 0, h  = 0, margin = 10;

		// Measures the header with the bold font on a temporary GC, which is disposed right away.
		GC gc = new GC(Display.getCurrent());
		gc.setFont(JFaceResources.getDialogFont());
		gc.setFont(boldFont);
		Point headerTextSize = gc.textExtent(headerText);
		gc.dispose();

		// Width hint is at least 200 px, or header width plus icon; -1 lets the height follow the
		// wrapped text. A 250 px header gives a hint of 266.
		Point contentSize = composite.computeSize(Math.max(200, headerTextSize.x + ICON_SIZE), -1, false);


		// Adds a 10 px margin on each side and the arrow band on top: content 266 x 80 gives a 286
		// x 130 shell.
		w = contentSize.x + 2 * margin;
		h = contentSize.y + arrowHeight + 2 * margin;


		tipShell.setSize(w, h);
		
		// Clips the shell to the outline; the native region is released when the shell is
		// disposed.
		final Region r = new Region();
		
		r.add(buildPolygon(new Point(w,h), true));
		
		tipShell.setRegion(r);
		tipShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				r.dispose();
			}
		});

		// The border outline is inset by one pixel so its lines fall inside the clipped area.
		final int [] polygon = buildPolygon(new Point(w,h), false);
		
		// border painting listener
		tipShell.addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				e.gc.setAntialias(SWT.ON);
				e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
				e.gc.drawPolygon(polygon);
			}
		});

		// Places the content below the arrow band, inside the margin.
		composite.setLocation(margin, arrowHeight + margin);
		composite.setSize(contentSize);

		composite.layout();
		
		
	}
	
	
	/**
	 * Returns x,y pairs: three arrow points, then four corner arcs. With 5 segments that is 3 + 4
	 * * 6 = 27 points, 54 ints.
	 */
	private int[] buildPolygon(Point size, boolean forRegion) {
		
		// Region form uses the full size and a top edge of 0; border form insets by one pixel and
		// narrows the arrow base from 20 to 18.
		int startCoord = forRegion ? 0 : 1;
		int x = forRegion ? size.x : size.x - 1;
		int y = forRegion ? size.y : size.y - 1;
		int endCoordOffset = forRegion ? 20 : 18;
		
		int[] polygon = new int[(3 + 4 * (arcSegments + 1)) * 2];
		
		int index = 0;
		
		polygon[index++] = arrowOffsetX; polygon[index++] = arrowHeight;
		polygon[index++] = arrowOffsetX; polygon[index++] = startCoord;
		polygon[index++] = arrowOffsetX + endCoordOffset; polygon[index++] = arrowHeight;
		
		for (int i = 0; i < 4; ++i) {
			// Quarters 3, 0, 1, 2 give top-right, bottom-right, bottom-left, top-left, walking
			// clockwise from the arrow's right base; the polygon closes back to the arrow's first
			// point.
			addCornerPoints(x, y, polygon, index, (i + 3) % 4, forRegion);
			index += 2 * (arcSegments + 1);
		}
		return polygon;
		 
	}
	
	
	
	/**
	 * 
	 * @param x
	 * @param y - shell proportions
	 * @param polygon - container for points
	 * @param index - position in polygon
	 * @param quarterAngle - current angle (quarter)
	 * @param forRegion - for less edged region against shell
	 */
	private void addCornerPoints(int x, int y, int[] polygon, int index, int quarterAngle, boolean forRegion) {

		// Corner centres per quarter: 0 bottom-right, 1 bottom-left, 2 top-left, 3 top-right, the
		// top ones lowered by arrowHeight.
		double x1 = x - cornerRadius;
		double y1 = y - cornerRadius;
		
		double[] x0 = new double[] {x1, cornerRadius, cornerRadius, x1};
		double[] y0 = new double[] {y1, y1, cornerRadius + arrowHeight, cornerRadius + arrowHeight};
		
		for (int j = 0; j <= arcSegments; j++) {
			// Sweeps from quarter * 90 degrees to the next quarter; in quarter 0 at j = 0 this
			// gives (x, y - radius). Values are truncated to int.
			double angleRad = Math.PI/2 * quarterAngle + j * (Math.PI/2) / arcSegments;
			
			polygon[index + 2 * j] = (int) (x0[quarterAngle] + cornerRadius * Math.cos(angleRad));
			polygon[index + 2 * j + 1] = (int) (y0[quarterAngle] + cornerRadius * Math.sin(angleRad));
		}
		
	}

	public void dispose() {
		if (isShowing())
			this.tipShell.dispose();
	}
	
	private boolean isShowing() {
		// True from the first build until disposal, including while hidden by hide.
		if (this.tipShell == null || this.tipShell.isDisposed())
			return false;
		return true;
	}

	/**
	 * Standalone runner: each key press on the shell closes any popup and shows a new one at the
	 * shell's screen location.
	 */
	public static void main (String [] args) {
		Display display = new Display ();
		Shell shell = new Shell(display);
		shell.open();
		
		final CustomToolTip tip = new CustomToolTip(shell);
		tip.setHeaderText(ActionLabels.toolTipHeader);
		tip.setText(ActionLabels.toolTipText);
		
		shell.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {

			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				tip.close();
				tip.show(shell, 0, 0);
			}
		});
		
		shell.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {

			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});
		
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
}
