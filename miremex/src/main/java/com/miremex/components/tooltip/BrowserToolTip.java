/*
 * Shows an HTML tooltip in an on-top tool shell next to a target control after the mouse rests on
 * it. Mouse entry on the target starts a show timer. show builds the shell, the browser and an
 * optional link bar, and the browser's load-completed callback sizes, positions and reveals the
 * shell, then installs display-wide event filters. While those filters are installed, any key
 * closes the tooltip (F1 opens help first), a click outside the shell closes it, and moving
 * outside both shell and target starts a delayed close that moving back cancels. The input and
 * link flags are read only when the shell is built, so they must be set before show.
 */
package com.miremex.components.tooltip;

import com.miremex.actions.ActionUtilities;
import com.miremex.actions.OpenExampleAction;
import com.miremex.components.ComponentUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionLabels;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class BrowserToolTip {

	/** filtering unneeded events */
	private ToolTipEventFilter eventFilter = new ToolTipEventFilter();

	/**
	 * Fixed shell width in pixels; once the page has loaded, the height is replaced by one derived
	 * from the page height.
	 */
	private static final int SHELL_WIDTH = 400;

	/** The delay before tool tip becomes visible on mouse hover, ms */
	private static final int HOVER_DELAY = 1000;

	/**
	 * Delay in ms after the last mouse move outside both the shell and the target before the
	 * tooltip closes; moving back inside cancels it.
	 */
	private static final int HIDE_DELAY = 400;

	private static final int SHELL_HEIGHT = 300;

	private Browser browser;

	private Shell shell;

	private Shell parentShell;

	/**
	 * Control the tooltip is anchored to; positionShell and the event filter both read it. It is
	 * set only by the Control constructor or attachTo.
	 */
	private Control target;

	/**
	 * Supplies the page HTML and the optional help URL and demo model; it is read when the shell
	 * is built, so a change shows only on the next show.
	 */
	private IToolTipInput input;

	private Composite linkBar;

	/**
	 * Both tasks are kept as fields so that scheduling and cancelling pass the same Runnable
	 * instance, which is how SWT matches a pending timer.
	 */
	private Runnable hideTask = ()->close();

	private Runnable showTask = ()->show();

	private boolean helpLinkVisible = true;

	private boolean demoLinkVisible = true;

	private static Rectangle getDisplayBounds(Control control) {
		Point size = control.getSize();
		return Geometry.toDisplay(control, Geometry.createRectangle(new Point(0, 0), size));
	}

	/**
	 * Scheduling a runnable that is already pending restarts its timer, because SWT keeps one
	 * timer per runnable.
	 */
	private static void runAfterDelay(Runnable runnable, int delay) {
		Display.getCurrent().timerExec(delay, runnable);
	}

	/**
	 * A negative delay cancels a pending run of this runnable and does nothing when none is
	 * pending.
	 */
	private static void cancelTimer(Runnable runnable) {
		Display.getCurrent().timerExec(-1, runnable);
	}

	/**
	 * Creates a tooltip without a target; attachTo must follow before it can be shown, as main
	 * does.
	 */
	public BrowserToolTip(Shell parentShell) {
		this.parentShell = parentShell;
	}

	/**
	 * The tooltip shell is parented to the target's shell, and the hover listeners are installed
	 * immediately.
	 */
	public BrowserToolTip(Control target) {
		this.target = target;
		this.parentShell= target.getShell();
		attachTo(target);
	}

	/**
	 * Without input, a fixed help page is loaded from a path relative to the working directory; a
	 * malformed URL is only logged, which leaves the browser empty.
	 */
	private void loadContent(){
		if (input != null) {
			browser.setText(input.getHTML());
		} else {
			// no input: load a sample help page
			File html = new File("../com.miremex.help/html/_ELR/MoveTo.html");
			try {
				URL uri = html.toURI().toURL();
				browser.setUrl(uri.toExternalForm());
			} catch (MalformedURLException e1) {
				ErrorHandlingUtils.log(e1);
			}
		}
	}

	/**
	 * Builds a new, still invisible shell; it becomes visible only after the page finishes loading
	 * and resizeToContent runs.
	 */
	private void createShell() {

		Color color = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		shell = new Shell(parentShell, SWT.ON_TOP | SWT.TOOL);
		shell.setBackground(color);
		shell.setText("");
		shell.setSize(SHELL_WIDTH, SHELL_HEIGHT);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		shell.setLayout(layout);

		browser = new Browser(shell, SWT.NONE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		browser.setLayoutData(gd);

		browser.addOpenWindowListener(new OpenWindowListener() {

			@Override
			public void open(WindowEvent event) {
				event.required = true;
			}
		});

		browser.addProgressListener(new ProgressAdapter() {

			@Override
			public void completed(ProgressEvent event) {
				// Sizing has to wait for load completion because the page height is unknown before
				// then.
				resizeToContent();
			}
		});

		// remove context menu
		Menu popupMenu = new Menu(shell, SWT.NONE);
		browser.setMenu(popupMenu);

		// JavaScript must be on for the scrollHeight query in resizeToContent.
		browser.setJavascriptEnabled(true);

		loadContent();

		// These local flags combine the setter flags with what the input actually provides; a null
		// input hides both links.
		boolean helpLinkVisible = this.helpLinkVisible && input != null && input.getHelpURL() != null;
		boolean demoLinkVisible = this.demoLinkVisible && input != null && input.getDemoAlp() != null;

		if (helpLinkVisible || demoLinkVisible) {
			linkBar = new Composite(shell, SWT.NONE);
			linkBar.setBackground(color);
			GridLayout linkBarLayout = new GridLayout();
			// Four columns: the spacer region, the demo link, the separator and the help link;
			// items that are not created leave their cells unused.
			linkBarLayout.numColumns = 4;
			linkBarLayout.marginHeight = 3;
			linkBarLayout.verticalSpacing = 3;
			linkBar.setLayout(linkBarLayout);

			GridData linkBarLD = new GridData();
			linkBarLD.horizontalAlignment = SWT.FILL;
			linkBarLD.verticalAlignment = SWT.FILL;
			linkBarLD.grabExcessHorizontalSpace = true;
			linkBarLD.verticalIndent = 3;
			linkBar.setLayoutData(linkBarLD);

			linkBar.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					Rectangle bounds = linkBar.getClientArea();
					// Draws a rule along the top edge, inset 4 px on each side, between the page
					// and the links.
					e.gc.drawLine(4, 0, bounds.width - 4, 0);
				}
			});

			// An empty spacer that takes the spare width, which pushes the links to the right.
			Composite region1 = new Composite(linkBar, SWT.NONE);
			region1.setBackground(color);
			region1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout region1Layout = new GridLayout(1, false);
			region1.setLayout(region1Layout);

			if (demoLinkVisible) {
				Link demoLink = new Link(linkBar, SWT.NONE);
				demoLink.setBackground(color);
				demoLink.setLayoutData(new GridData());
				demoLink.setText("<A>" + ActionLabels.demoLinkText + "</A>");

				demoLink.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// Closing first also removes the filters and re-enables key bindings
						// before the example opens.
						close();
						if (input.getDemoAlp() != null) {
							OpenExampleAction.openExample(input.getDemoAlp());
						}
					}
				});
			}

			if (demoLinkVisible && helpLinkVisible) {
				// Drawing a separator line between the links
				Canvas separatorLine = new Canvas(linkBar, SWT.NONE);
				separatorLine.setBackground(color);
				GridData separatorGD = new GridData();
				separatorGD.verticalAlignment = SWT.CENTER;
				separatorGD.widthHint = 10;
				separatorGD.heightHint = 20;
				separatorLine.setLayoutData(separatorGD);

				separatorLine.addPaintListener(new PaintListener() {

					@Override
					public void paintControl(PaintEvent e) {
						Rectangle bounds = separatorLine.getClientArea();
						// Draws a vertical line down the middle of the 10 px wide cell, inset 2 px
						// at the top and bottom.
						int x = bounds.width / 2;
						e.gc.drawLine(x, 2, x, bounds.height - 2);
					}
				});
			}

			if (helpLinkVisible) {
				Link docLink = new Link(linkBar, SWT.NONE);
				docLink.setBackground(color);
				docLink.setLayoutData(new GridData());
				docLink.setText("<A>" + ActionLabels.helpLinkText + "</A>");

				docLink.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						openHelp();
						close();
					}
				});
			}
		}
	}

	private void openHelp() {
		if (input != null && input.getHelpURL() != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(input.getHelpURL());
		}
	}

	/**
	 * Closing a top-level shell disposes it, so after close this returns false and the next show
	 * builds a fresh shell.
	 */
	private boolean isShellOpen(){
		if (shell != null  && !shell.isDisposed()) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing while the preference is off or a shell is already open.
	 */
	public void show() {
			if (MireMexPreferences.getPreferenceStore().getBoolean(
					"MireMex.ToolTip.ShowPalettePropertiesTooltips") && !isShellOpen()) {
				createShell();
			}
	}

	/**
	 * Sets the shell height from the height of the page body in the browser, positions the shell
	 * next to the target control and makes it visible.
	 */
	private void resizeToContent() {
		// On Linux the shell is shown before measuring, sized straight to the page height and then
		// positioned again for the new size. Elsewhere the browser height is set, the shell
		// computes its own size including the link bar, and only then is it positioned and shown.
		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			positionShell();
			shell.setVisible(true);
			try {
				shell.layout();
				Object res = browser.evaluate("return document.body.scrollHeight;");
				// JavaScript numbers come back as Double; any other result or a failed evaluation
				// is caught and logged, which leaves the previous size in place.
				Double height = (Double) res;
				int h = height.intValue();
				shell.setSize(SHELL_WIDTH, h);
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
			positionShell();
		} else {
			try {
				shell.layout();
				Object res = browser.evaluate("return document.body.scrollHeight;");
				Double height = (Double) res;
				int h = height.intValue();
				ComponentUtils.setHeight(browser, h);
				shell.setSize(shell.computeSize(SHELL_WIDTH, SWT.DEFAULT));
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
			positionShell();
			shell.setVisible(true);
		}
		// install the event filters once the tooltip is visible
		eventFilter.installFilters();
	}

	/**
	 * Places the shell below the target control, or above it when there is no room below.
	 */
	private void positionShell(){
		Point screenLoc = getAnchorPoint(target);
		Point size = target.getSize();
		Point tipSize = shell.getSize();
		Rectangle displayRegion = Display.getCurrent().getClientArea();
		int rightX = displayRegion.width + displayRegion.x;
		int bottomY = displayRegion.height + displayRegion.y;
		// Shifts the tip left so its right edge stays on screen, e.g. in a 1920 wide area at x 0,
		// a 400 wide tip anchored at x 1700 moves to x 1520.
		int x = screenLoc.x + tipSize.x > rightX? rightX - tipSize.x : screenLoc.x;
		int y = screenLoc.y;
		// The tip goes below the target unless it would pass the bottom edge, in which case it
		// goes above; e.g. target at y 900, 30 high, tip 300 high, bottom 1080:
		// 900+30+300=1230>1080, so the tip is placed at y 600.
		int offsetY = screenLoc.y + size.y + tipSize.y > bottomY ? -tipSize.y : size.y;
		shell.setLocation(x, y + offsetY);
	}

	/**
	 * Maps the control's location from its parent's coordinates to the display, giving the
	 * target's top-left corner on screen.
	 */
	private static Point getAnchorPoint(Control control) {
		return control.getDisplay().map(control.getParent(), null, control.getLocation());
	}

	/**
	 * Removes the filters, cancels any pending hide and re-enables key bindings even when no shell
	 * is open.
	 */
	public void close() {
		eventFilter.removeFilters();
		if (isShellOpen()) {
			shell.close();
		}
	}

	/**
	 * Hovering starts the show timer, and leaving the control or pressing the mouse cancels it, so
	 * a click before the delay ends prevents the tooltip; disposing the target closes it.
	 */
	private void attachTo(Control target) {
		this.target = target;
		target.addMouseTrackListener(new MouseTrackAdapter() {

			public void mouseEnter(MouseEvent e) {
				runAfterDelay(showTask, HOVER_DELAY);
			}

			public void mouseExit(MouseEvent e) {
				cancelTimer(showTask);
			}
		});

		target.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				cancelTimer(showTask);
			}
		});

		target.addListener(SWT.Dispose, e->close());

	}

	/**
	 * Takes effect the next time a shell is built.
	 */
	public void setInput(IToolTipInput input) {
		this.input = input;
	}

	public void setHelpLinkVisible(boolean action) {
		this.helpLinkVisible = action;

	}

	public void setDemoLinkVisible(boolean action) {
		this.demoLinkVisible = action;

	}

	/**
	 * Standalone demo in which a button carries a tooltip without input, so hovering loads the
	 * fallback page.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());

		Button button = new Button(shell, SWT.PUSH);
		GridData data2 = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		data2.heightHint = 30;
		data2.widthHint = 100;
		button.setLayoutData(data2);
		button.setText("Button");
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

		});
		BrowserToolTip toolTip = new BrowserToolTip(shell);
		toolTip.attachTo(button);
		shell.open();

		shell.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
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
		// Standard SWT event loop that runs until the window is disposed, then releases the
		// display.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	/**
	 * While installed, receives every mouse move, mouse down, key down and traversal event on the
	 * display, whichever widget it targets.
	 */
	class ToolTipEventFilter implements Listener {
		@Override
		public void handleEvent(Event event) {
			switch (event.type) {
				case SWT.KeyDown:
				case SWT.Traverse:
					// Any key closes the tooltip; F1 opens the input's help page first.
					if(event.keyCode == SWT.F1){
						openHelp();
					}
					close();
					break;
				case SWT.MouseDown:
				case SWT.MouseMove:
					// Only controls can have their event coordinates mapped to the screen, so
					// events from other widgets simply close the tooltip.
					if (!(event.widget instanceof Control)) {
						close();
						break;
					}
					Control control = (Control) event.widget;
					// Converts the event position, which is relative to the widget under the
					// mouse, to display coordinates so it can be compared with both regions.
					Point point = control.getDisplay().map(control, null, event.x, event.y);
					Rectangle buttonRegion = getDisplayBounds(target);
					Rectangle shellRegion = getDisplayBounds(shell);
					// A move over the target counts as inside, so the tip stays up while the mouse
					// travels from the target to the tip; a press on the target counts as outside
					// and closes it.
					boolean containsIgnoreRegions = shellRegion.contains(point) || ((SWT.MouseMove == event.type) && buttonRegion.contains(point));
					if (!containsIgnoreRegions){
						if(SWT.MouseDown == event.type){
							close();
						} else {
							// Each move outside restarts the hide timer, so the hide fires
							// HIDE_DELAY ms after the last such move.
							runAfterDelay(hideTask, HIDE_DELAY);
						}
					} else {
						cancelTimer(hideTask);
					}
					break;
				default:
					break;
			}
		}

		public void installFilters() {
			Display display = Display.getCurrent();
			display.addFilter(SWT.MouseMove, eventFilter);
			display.addFilter(SWT.MouseDown, eventFilter);
			display.addFilter(SWT.KeyDown, eventFilter);
			display.addFilter(SWT.Traverse, eventFilter);
			// Workbench key bindings stay off while the filters are active; removeFilters switches
			// them back on.
			ActionUtilities.setKeyBindigsEnabled(false);
		}

		public void removeFilters() {
			Display.getCurrent().removeFilter(SWT.MouseMove, eventFilter);
			Display.getCurrent().removeFilter(SWT.MouseDown, eventFilter);
			Display.getCurrent().removeFilter(SWT.KeyDown, eventFilter);
			Display.getCurrent().removeFilter(SWT.Traverse, eventFilter);
			// Cancelling here keeps a pending hide from firing after close.
			cancelTimer(hideTask);
			ActionUtilities.setKeyBindigsEnabled(true);
		}
	}
}
