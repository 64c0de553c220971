/*
 * Shows a tool tip as a small shell holding a browser page, tied to one anchor control. Hovering
 * the anchor for HOVER_DELAY ms calls show, and leaving or clicking it cancels that pending call.
 * show builds the shell and loads the HTML; once the page has loaded, resizeToContent sizes,
 * places and shows the shell and installs display-wide filters. The filters close the tool tip on
 * a key press, a click outside it, or a move outside both tool tip and anchor that lasts
 * CLOSE_DELAY ms; close removes the filters again.
 */
package com.miremex.components.tooltip;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.OpenExampleAction;
import com.miremex.actions.help.MiremexHelpUtils;
import com.miremex.components.ComponentUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * ToolTip implementation
 *
 */
public class ToolTipPresentation {
	
	/**
	 * The width is fixed in pixels, while MAX_HEIGHT caps the measured height only on Linux;
	 * INITIAL_HEIGHT is the size before the page is measured.
	 */
	private static final int TOOLTIP_WIDTH = 400;
	private static final int HOVER_DELAY = 1000;
	private static final int MAX_HEIGHT = 400;
	private static final int CLOSE_DELAY = 400;
	private static final int INITIAL_HEIGHT = 100;

	private Browser browser;
	private Shell tooltipShell;
	private final Shell parentShell;
	private Control anchor;
	private ToolTipContent content;
		
	public ToolTipPresentation(Control anchor, ToolTipContent content) {
		this.parentShell = anchor.getShell();
		this.anchor = anchor;
		this.content = content;
		installListeners(anchor);
	}

	private void installListeners(Control anchor) {
		// One Runnable object is kept because timerExec(-1, task) cancels only a pending run of
		// that same object; a fresh method reference at each call would not cancel the earlier
		// one.
		Runnable showTask = this::show;
		anchor.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				scheduleAfter(showTask, HOVER_DELAY);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				scheduleNext(showTask);
			}
		});
		anchor.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				scheduleNext(showTask);
			}
		});
		// Closing on dispose also removes the filters and turns key bindings back on if the anchor
		// goes away while the tool tip is open.
		anchor.addListener(SWT.Dispose, event -> close());
	}
	
	/**
	 * Field initializers run before the constructor body, so the filter exists by the time any
	 * listener can call close.
	 */
	private ToolTipEventFilter filter = new ToolTipEventFilter();
	
	/**
	 * Shows tooltip if tool tips are enabled in preferences and it is not shown yet
	 */
	public void show() {
		// The preference is read at every show, so changing it affects the next hover.
		if (MireMexPreferences.getPreferenceStore()
				.getBoolean("MireMex.ToolTip.ShowPalettePropertiesTooltips")) {
			// isShellShowing is already true while the page is still loading and the shell is
			// invisible, so a second hover in that time does not build a second shell.
			if (!isShellShowing() && isParentAvailable()) {
				buildTooltip();
			}
		}
	}

	public void close() {
		filter.removeFilters();
		if (isShellShowing()) {
			tooltipShell.close();
		}
	}
	
	/**
	 * Filter for tool tip events
	 */
	class ToolTipEventFilter implements Listener {

		/**
		 * Held once for the same reason as showTask: scheduleNext must see the very object
		 * scheduleAfter used.
		 */
		Runnable closeTask = ToolTipPresentation.this::close;

		@Override
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.KeyDown:
			case SWT.Traverse:
				// Any key closes the tool tip; F1 first opens its help page when it has a link.
				if (event.keyCode == SWT.F1) {
					openHelp();
				}
				close();
				break;
			case SWT.MouseMove:
			case SWT.MouseDown:
				if (event.widget instanceof Control) {
					Control widget = (Control) event.widget;
					// Event coordinates are relative to the widget that got the event, so they are
					// mapped to display coordinates to compare with both bounds.
					Point point = widget.getDisplay().map(widget, null, event.x, event.y);
					Rectangle anchorRect = getDisplayBounds(anchor);
					// The anchor counts only for moves, so moving from the tool tip back to the
					// anchor keeps it open, but a click on the anchor closes it.
					boolean inBounds = getDisplayBounds(tooltipShell).contains(point) ||
							(SWT.MouseMove == event.type && anchorRect.contains(point));
					if (!inBounds) {
						if (SWT.MouseDown == event.type) {
							close();
						} else {
							// Moving out closes only after CLOSE_DELAY ms; moving back inside
							// before then reaches the else branch and cancels that close.
							scheduleAfter(closeTask, CLOSE_DELAY);
						}
					} else {
						scheduleNext(closeTask);
					}
				} else {
					close();
				}
				break;
			}
		}

		public void installFilters() {
			Display display = Display.getCurrent();
			display.addFilter(SWT.MouseMove, ToolTipPresentation.this.filter);
			display.addFilter(SWT.MouseDown, ToolTipPresentation.this.filter);
			display.addFilter(SWT.KeyDown, ToolTipPresentation.this.filter);
			display.addFilter(SWT.Traverse, ToolTipPresentation.this.filter);
			// Key bindings stay off from here until removeFilters turns them on.
			ActionUtilities.setKeyBindigsEnabled(false);
		}

		public void removeFilters() {
			Display.getCurrent().removeFilter(SWT.MouseMove, filter);
			Display.getCurrent().removeFilter(SWT.MouseDown, filter);
			Display.getCurrent().removeFilter(SWT.KeyDown, filter);
			Display.getCurrent().removeFilter(SWT.Traverse, filter);
			// Cancels a delayed close still pending, so it cannot fire after the tool tip has
			// already gone.
			scheduleNext(closeTask);
			ActionUtilities.setKeyBindigsEnabled(true);
		}

		private Rectangle getDisplayBounds(Control control) {
			Point size = control.getSize();
			// The rectangle starts at the control's own origin and has its size, then is mapped to
			// display coordinates.
			return Geometry.toDisplay(control, Geometry.createRectangle(new Point(0, 0), size));
		}
	}

	private static void scheduleAfter(Runnable task, int delay) { 
		// Display.getCurrent() is null off the UI thread, so these helpers are meant for UI-thread
		// callers only.
		Display.getCurrent().timerExec(delay, task); 
	}
	// a negative delay cancels a pending run of the task
	private static void scheduleNext(Runnable task) {
		 Display.getCurrent().timerExec(-1, task); 
	}
	
	private void buildTooltip() {
		Color toolTipBkColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		createShell(toolTipBkColor);
		createBrowser();
		loadContent();
		// The browser is created first, so the optional links row lies below it in the one-column
		// grid.
		addLinkButtons(toolTipBkColor);
	}

	private void createShell(Color toolTipBkColor) {
		// The shell is not visible yet; resizeToContent makes it visible once the page has loaded.
		tooltipShell = new Shell(parentShell, SWT.TOOL | SWT.ON_TOP);
		tooltipShell.setBackground(toolTipBkColor);
		tooltipShell.setText("");
		tooltipShell.setSize(TOOLTIP_WIDTH, INITIAL_HEIGHT);

		final GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tooltipShell.setLayout(layout);
	}
	
	private void createBrowser() {
		browser = new Browser(tooltipShell, SWT.NONE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		browser.setLayoutData(gd);
		browser.setJavascriptEnabled(true);
		browser.addOpenWindowListener(new OpenWindowListener() {
			@Override
			public void open(WindowEvent event) {
				event.required = true;
			}
		});
		browser.addProgressListener(new ProgressAdapter() {
			@Override
			public void completed(ProgressEvent event) {
				// Sizing, showing and filter installation all wait for the load, because the page
				// height is only known then.
				resizeToContent();
				
			}
		});
	}
	
	private void loadContent() {
		browser.setText(buildHtml(content));
	}
	
	private void addLinkButtons(Color toolTipBkColor) {
		if (!content.link.isPresent() && !content.model.isPresent())
			return;
		
		Composite linksComposite = new Composite(tooltipShell, SWT.NONE);		
		linksComposite.setBackground(toolTipBkColor);
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		// Two columns put the help and example links side by side in one row.
		linksComposite.setLayout(layout);
		
		if (content.link.isPresent()) {
			Link helpLink = createLink(linksComposite, toolTipBkColor, DialogMessages.openHelp);
			helpLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openHelp();
					close();
				}
			});
		}

		if (content.model.isPresent()) {
			Link exampleLink = createLink(linksComposite, toolTipBkColor, DialogMessages.openExample);
			exampleLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The tool tip is closed before the example opens, whereas the help link opens
					// help first and closes after.
					close();
					OpenExampleAction.openExample(content.model.get());
				}
			});
		}
	}

	private Link createLink(Composite parent, Color toolTipBkColor, String label) {
		Link link = new Link(parent, SWT.NONE);
		link.setBackground(toolTipBkColor);
		link.setLayoutData(new GridData());
		link.setText("<A>" + label + "</A>");
		return link;
	}
	
	private String buildHtml(ToolTipContent content) {
		// Only the name is escaped here, while the description goes in as given; for example a
		// name "A&B" becomes "<h1>A&amp;B</h1>". The %% yields a literal percent sign in the image
		// width.
		String nameTag = content.name.map(name -> String.format("<h1>%s</h1>", escapeHtml(name))).orElse("");
		String pictureTag = content.image.map(image -> String.format("<img style='width:66%%;' alt='' src='%s'>",
					ToolTipUtils.findToolTipFile(image))).orElse(""); 
		String textTag = String.format("<p>%s</p>", content.description);
		String body = nameTag + pictureTag + textTag;
		return String.format("<head>" + "<meta content=\"text/html; charset=ISO-8859-1\" http-equiv=\"content-type\">"
				+ "</head><body style=\"overflow:hidden; text-align: justify; font-size: 10pt; margin-top: 10px;"
				+ "font-family: 'Arial'\">%s</body>", body);
	}
	
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private void openHelp() {
		if (this.content.link.isPresent())
			MiremexHelpUtils.openHelpPage(this.content.link.get());
	}
	
	private boolean isShellShowing() {
		return (tooltipShell != null && !tooltipShell.isDisposed());
	}

	private boolean isParentAvailable() {
		return parentShell != null && !parentShell.isDisposed();
	}
	
	/**
	 * Resizes the tool tip shell to the height of the loaded page, positions and shows it
	 */
	private void resizeToContent() {
		// On Linux the shell is shown before the height is measured and capped at MAX_HEIGHT, then
		// placed again for its new size. Elsewhere the browser takes the full scroll height and
		// the shell computes its size before it is shown.
		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			positionShell();
			tooltipShell.setVisible(true);
			int height;
			try {
				tooltipShell.layout();				
				height = Math.min(MAX_HEIGHT, ((Double) browser.evaluate("return document.body.scrollHeight;")).intValue());
				tooltipShell.setSize(TOOLTIP_WIDTH, height);
			} catch (Exception e) {
				// If measuring fails, the error is logged and the shell is still placed and shown
				// at its current size.
				ErrorHandlingUtils.log(e);					
			}
			positionShell();
		} else {
			try {
				tooltipShell.layout();
				Double h = (Double) browser.evaluate("return document.body.scrollHeight;");
				ComponentUtils.setHeight(browser, h.intValue());
				tooltipShell.setSize(tooltipShell.computeSize(TOOLTIP_WIDTH, SWT.DEFAULT));
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);					
			}

			positionShell();
			tooltipShell.setVisible(true);	
		}
		// Filters are installed only once the tool tip is visible.
		filter.installFilters();
	}
		
	private void positionShell() {
		Point anchorPoint = getScreenLocation(anchor);
		
		Point anchorMaximumSize = anchor.getSize();
		Point ownMaximumSize = tooltipShell.getSize();

		Rectangle screenBounds = tooltipShell.getMonitor().getClientArea();
		int right = screenBounds.width + screenBounds.x;
		int bottom = screenBounds.height + screenBounds.y;
	
		// The left edge follows the anchor but moves left so the right edge stays inside the
		// monitor's client area.
		int x = anchorPoint.x + ownMaximumSize.x > right ? right - ownMaximumSize.x : anchorPoint.x;
		// The tool tip goes below the anchor unless it would pass the bottom, in which case it
		// goes above. For example, an anchor at y=700 that is 20 high with a 200-high tip and
		// bottom 800 gives 920 > 800, so the offset is -200 and the top lands at 500.
		int y = anchorPoint.y + anchorMaximumSize.y + ownMaximumSize.y > bottom ? -ownMaximumSize.y : anchorMaximumSize.y;
	
		tooltipShell.setLocation(x, anchorPoint.y + y);
	}
	
	private static Point getScreenLocation(Control control) {
		// getLocation is relative to the parent, so the point is mapped from the parent to the
		// display.
		return control.getDisplay().map(control
				.getParent(), null, control.getLocation());
	}
}
