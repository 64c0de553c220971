/*
 * Shows a small floating panel at the bottom-right corner of a parent composite that lists an
 * active object class's levels, and lets the user pick the current level, choose each level's
 * visibility mode and create a new level. createControl must run first: it builds the container
 * and the toggle canvas. The levels panel (header plus one row per level) is built the first time
 * the toggle is clicked. A model listener on the class rebuilds the rows when levels are added,
 * removed, reordered or renamed, and is removed when the container is disposed. Each canvas keeps
 * its hover state in its data slot, and paint listeners read that state, so the position is always
 * kept by the bottom-right corner.
 */
package com.miremex.graphicaleditor;

import com.miremex.actions.level.CreateLevelAction;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.UiStrings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LevelControl
{
	/**
	 * Mouse state of a control; applying a new state repaints the control.
	 *
	 */
	private enum HoverState
	{
		NONE, CLICK, OVER;

		/**
		 * Stores this state in the control's data slot and repaints the control and all its
		 * descendants, but only when the stored value differs, so repeated enter or up events
		 * cause no extra redraws.
		 */
		public void apply(Control control)
		{
			if (control.getData() != this)
			{
				control.setData(this);
				redrawTree(control);
			}
		}
	}

	/**
	 * Not final because the static block adds TRANSPARENT on Windows; every widget here is created
	 * with these flags.
	 */
	private static int swtStyle = SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS;

	/**
	 * Minimum height in pixels of one level row.
	 */
	private static final int minRowHeight = 24;

	/**
	 * Label width in pixels above which createLevelRow shortens a level name.
	 */
	private static final int maxLabelWidth = 250;
	private static final Color hoverBackground = new Color(null, 180, 210, 240);
	private static final Color pressedBackground = new Color(null, 145, 175, 205);
	private static final Color currentLevelBackground = new Color(null, 210, 210, 210);
	private static final Color eyeOutlineColor = new Color(null, 100, 100, 100);
	private static final Color currentLevelBorder = new Color(null, 150, 150, 150);

	private static final Font regularFont = JFaceResources.getDefaultFont();
	private static final Font boldFont;

	private static final boolean onWindows;

	/**
	 * The bold font takes the default font's FontData with the BOLD style set on every entry.
	 */
	static
	{
		FontData[] fontData = regularFont.getFontData();

		for (FontData data : fontData)
		{
			data.setStyle(SWT.BOLD);
		}

		boldFont = new Font(Display.getCurrent(), fontData);

		// Selects between translucent drawing (alpha on a TRANSPARENT widget) on Windows and
		// opaque white backgrounds elsewhere.
		onWindows = Platform.getOS().equals(Platform.OS_WIN32);

		if (onWindows)
		{
			swtStyle |= SWT.TRANSPARENT;
		}
	}

	/**
	 * Recursion is needed because labels and buttons paint their backgrounds from their row's
	 * hover state, so a change on the row must repaint them too.
	 */
	private static void redrawTree(Control control)
	{
		control.redraw();

		if (control instanceof Composite)
		{
			Composite composite = (Composite) control;

			for (Control child : composite.getChildren())
			{
				redrawTree(child);
			}
		}
	}

	/**
	 * True means the levels panel is hidden and only the toggle shows, at collapsedWidth. False
	 * shows the panel. It starts true, so createControl does not build the panel.
	 */
	private boolean expanded = true;

	/**
	 * Rows in display order; rebuildLevels disposes and recreates all of them.
	 */
	private List<Composite> levelRows = new ArrayList<>();

	/**
	 * A rename of any OMLevel reporting to this listener triggers a rebuild. On the class itself,
	 * add and remove events trigger one only when the value is a level, and a reorder always does.
	 */
	private PropertyChangeListener modelListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if ("Name".equals(evt.getPropertyName()) && evt.getSource() instanceof OMLevel)
			{
				rebuildLevels(activeClass);
			}
			else if (evt.getSource() == activeClass)
			{
				if ("Child added".equals(evt.getPropertyName()) && evt.getNewValue() instanceof OMLevel
						|| "Child removed".equals(evt.getPropertyName()) && evt.getOldValue() instanceof OMLevel
						|| "Children order changed".equals(evt.getPropertyName()))
				{
					rebuildLevels(activeClass);
				}
			}
		}
	};

	private OMActiveObjectClass activeClass;

	private Composite parentComposite;
	private Composite container;

	private Composite levelsPanel;
	private Canvas headerCanvas;
	private ActiveObjectClassEditor editor;

	private int collapsedWidth;
	private Canvas toggleCanvas;

	/**
	 * Editor selection remembered for each level, so that switching back to a level restores what
	 * was selected there.
	 */
	private Map<OMLevel, List<OMAbstractModelElement>> selectionByLevel = new HashMap<>();

	/**
	 * Must be called once before any other public method, since they all use container.
	 */
	public void createControl(ActiveObjectClassEditor editor, Composite parentComposite, OMActiveObjectClass omaoc)
	{
		this.editor = editor;
		this.parentComposite = parentComposite;
		this.activeClass = omaoc;

		container = new Composite(parentComposite, swtStyle);

		if (!onWindows)
		{
			container.setBackground(ColorConstants.white);
		}

		container.addPaintListener(e ->
		{
			// background and frame while the levels panel is shown
			if (!expanded)
			{
				// With alpha 170 the diagram shows faintly through the white fill; alpha 80 below
				// makes the frame a faint black line.
				if (onWindows)
				{
					e.gc.setAlpha(170);
				}

				Rectangle clientArea = container.getClientArea();
				e.gc.setBackground(ColorConstants.white);
				e.gc.fillRectangle(clientArea);

				if (onWindows)
				{
					e.gc.setAlpha(80);
					e.gc.setForeground(ColorConstants.black);
				}
				else
				{
					e.gc.setForeground(ColorConstants.gray);
				}

				// Width and height minus one keep the one-pixel frame inside the client area.
				e.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
			}
		});

		// Each resize of the parent moves the control back to the parent's bottom-right corner.
		parentComposite.addListener(SWT.Resize, e -> updateLocation());
		GridLayout containerLayout = new GridLayout(1, true);
		containerLayout.verticalSpacing = 0;
		// Off Windows the children paint opaque backgrounds, so a one-pixel margin keeps them from
		// covering the frame.
		containerLayout.marginWidth = onWindows ? 0 : 1;
		containerLayout.marginHeight = onWindows ? 0 : 1;
		container.setLayout(containerLayout);

		createToggle();

		if (!expanded)
		{
			createLevelsPanel(omaoc);
		}

		// Pack sizes the container to its children. createControl itself does not position it; the
		// parent's next resize or a setLocation call does.
		container.layout();
		container.pack();
	}

	/**
	 * Runs once, from setExpanded, because later calls find levelsPanel already set. moveAbove
	 * puts the panel before the toggle in child order, which GridLayout follows, so the panel sits
	 * above the toggle.
	 */
	private void createLevelsPanel(OMActiveObjectClass omaoc)
	{
		levelsPanel = new Composite(container, swtStyle);
		levelsPanel.moveAbove(toggleCanvas);

		GridLayout levelsLayout = new GridLayout(1, true);
		levelsLayout.verticalSpacing = 0;
		levelsLayout.marginWidth = 0;
		levelsLayout.marginHeight = 0;
		levelsPanel.setLayout(levelsLayout);
		levelsPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

		createHeader(omaoc);
		// The header must exist before the rows, since createLevelRow moves it below each new row.
		rebuildLevels(omaoc);

		// The listener is attached only here, and the dispose listener removes it with the
		// container.
		ModelUtilities.addPropertyChangeListener(omaoc, modelListener);
		container.addDisposeListener(e -> detachListeners());
	}

	private void detachListeners()
	{
		ModelUtilities.removePropertyChangeListener(activeClass, modelListener);
		selectionByLevel.clear();
	}

	/**
	 * Measures the label with a temporary GC. For example, text 70 pixels wide gives a minimum
	 * width of 24 + 70 + 3 + 6 = 103, and the height is the larger of 24 and the text height.
	 */
	private void createHeader(OMActiveObjectClass objectClass)
	{
		headerCanvas = new Canvas(levelsPanel, swtStyle);
		addHoverListeners(headerCanvas, headerCanvas);

		String str = UiStrings.createLevelText;
		GC gc = new GC(Display.getCurrent());
		gc.setFont(regularFont);
		Point incHS = gc.textExtent(str);
		gc.dispose();

		final int iconSize = 24;
		final int padding = 3;
		final int minWidth = iconSize + incHS.x + padding + 6;
		final int height = Math.max(iconSize, incHS.y);

		GridData layoutData = new GridData();
		layoutData.heightHint = height;
		layoutData.minimumWidth = minWidth;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalIndent = -1;
		headerCanvas.setLayoutData(layoutData);

		headerCanvas.addPaintListener(e ->
		{
			Rectangle clientArea = headerCanvas.getClientArea();
			HoverState state = getHoverState(headerCanvas);

			if (!onWindows)
			{
				e.gc.setBackground(ColorConstants.white);
				fillBackground(e, clientArea);
			}

			if (state != HoverState.NONE)
			{
				e.gc.setBackground(state == HoverState.OVER ? hoverBackground : pressedBackground);
				fillBackground(e, clientArea);
			}

			e.gc.setForeground(ColorConstants.gray);
			int y = onWindows ? 0 : 1;
			e.gc.drawLine(0, y, clientArea.width, y);
			e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);

			int iconCenterX = iconSize / 2;
			int iconCenterY = clientArea.height / 2;

			int iconW = 2;
			int iconH = 6;

			// Twelve points, relative to the origin, that outline a plus sign with arms 4 pixels
			// wide reaching 6 pixels out; the loop shifts them to the icon center. With a height
			// of 24 the center is (12,12), so the top arm spans x 10 to 14 and y 6 to 10.
			int[] rhombus = new int[] { -iconW, -iconH, iconW, -iconH, iconW, -iconW, iconH, -iconW, iconH, iconW, iconW, iconW, iconW, iconH, -iconW, iconH, -iconW, iconW, -iconH,
					iconW, -iconH, -iconW, -iconW, -iconW };

			for (int i = 0; i < rhombus.length / 2; i++)
			{
				rhombus[2 * i] += iconCenterX;
				rhombus[2 * i + 1] += iconCenterY;
			}

			// Reads the data slot directly, so the icon is green only while hovered and white
			// while pressed.
			e.gc.setBackground(headerCanvas.getData() == HoverState.OVER ? ColorConstants.green : ColorConstants.white);
			e.gc.fillPolygon(rhombus);
			e.gc.drawPolygon(rhombus);

			e.gc.setForeground(ColorConstants.black);
			int textY = (clientArea.height - incHS.y) / 2;
			e.gc.setFont(regularFont);
			e.gc.drawText(str, iconSize + padding, textY, true);
		});

		// When editor is null, as in main, clicking does nothing. Rows are not rebuilt here; a new
		// row appears once the class reports the added level to modelListener.
		headerCanvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				if (editor != null)
				{
					CreateLevelAction action = new CreateLevelAction(objectClass);
					action.setActiveEditor(action, editor);
					action.run();
				}
			}
		});
	}

	/**
	 * On Windows the fill is inset by one pixel on each side, so a width of 100 fills x 1 to 98;
	 * elsewhere the whole width is filled.
	 */
	private void fillBackground(PaintEvent e, Rectangle clientArea)
	{
		// On Windows leave a one-pixel margin on each side
		int width = onWindows ? clientArea.width - 2 : clientArea.width;
		int x = onWindows ? 1 : 0;
		e.gc.fillRectangle(x, 0, width, clientArea.height);
	}

	/**
	 * collapsedWidth is 6 + text width + 18, so a 40-pixel label gives 64. While expanded is true
	 * the toggle is held to that width. Otherwise it takes the default width and stretches with
	 * the panel.
	 */
	private void createToggle()
	{
		toggleCanvas = new Canvas(container, swtStyle);

		if (!onWindows)
		{
			toggleCanvas.setBackground(ColorConstants.white);
		}

		String expandStr = UiStrings.levelsToggleText;
		// Both states use the same label; only the layout changes between them.
		String collapseStr = expandStr;

		int padding = 6;
		int toggleWidth = 18;

		GC gc = new GC(Display.getCurrent());
		gc.setFont(regularFont);
		Point textSize = gc.textExtent(expandStr);
		gc.dispose();

		collapsedWidth = padding + textSize.x + toggleWidth;

		GridData layoutData = new GridData();
		layoutData.heightHint = Math.max(toggleWidth, textSize.y);
		layoutData.minimumWidth = collapsedWidth;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalIndent = -1;
		layoutData.widthHint = expanded ? collapsedWidth : SWT.DEFAULT;
		toggleCanvas.setLayoutData(layoutData);

		addHoverListeners(toggleCanvas, toggleCanvas);

		toggleCanvas.addPaintListener(e ->
		{
			Rectangle clientArea = toggleCanvas.getClientArea();
			HoverState state = getHoverState(toggleCanvas);

			if (state != HoverState.NONE)
			{
				e.gc.setBackground(state == HoverState.OVER ? hoverBackground : pressedBackground);

				// With the panel shown, the hover fill uses the inset fill. With it hidden, the
				// whole toggle is filled and framed in the pressed color.
				if (!expanded)
				{
					fillBackground(e, clientArea);
				}
				else
				{
					e.gc.fillRectangle(clientArea);
					e.gc.setForeground(pressedBackground);
					e.gc.drawRectangle(0, 1, clientArea.width - 1, clientArea.height - 2);
				}
			}

			e.gc.setAntialias(SWT.ON);
			e.gc.setForeground(ColorConstants.black);
			e.gc.setBackground(ColorConstants.darkGray);

			int textY = (clientArea.height - textSize.y) / 2;
			String str = expanded ? expandStr : collapseStr;
			e.gc.setFont(regularFont);
			// The text ends 18 pixels before the right edge, leaving that strip for the icon.
			e.gc.drawText(str, clientArea.width - toggleWidth - textSize.x, textY, true);

			e.gc.setBackground(ColorConstants.white);
			int aroWidth = 3;
			int aroHeight = 3;
			int aroLength = 3;
			// Because the three sizes are equal, the points named arrow form a 6-pixel square. For
			// a 64 by 18 toggle the center is (55,10), so the square spans (52,7) to (58,13), and
			// the second copy, shifted by 2, spans (50,5) to (56,11).
			int x = clientArea.width - toggleWidth / 2;
			int y = clientArea.height / 2 + 1;
			int[] arrow = new int[] { x - aroWidth, y - aroLength, x + aroWidth, y - aroLength, x + aroHeight, y + aroLength, x - aroHeight, y + aroLength };
			e.gc.fillPolygon(arrow);
			e.gc.drawPolygon(arrow);

			for (int i = 0; i < arrow.length / 2; i++)
			{
				arrow[2 * i + 1] -= 2;
				arrow[2 * i] -= 2;
			}

			e.gc.fillPolygon(arrow);
			e.gc.drawPolygon(arrow);
		});

		toggleCanvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				setExpanded(!expanded);
			}
		});
	}

	/**
	 * The bottom-right corner is saved before the layout, because pack changes the size. Restoring
	 * that corner makes the panel grow up and to the left instead of moving.
	 */
	private void setExpanded(boolean expanded)
	{
		Point savedLoc = getLocation();

		this.expanded = expanded;

		if (levelsPanel == null)
		{
			createLevelsPanel(activeClass);
		}

		// Setting exclude keeps the hidden panel out of GridLayout's size calculation, so pack
		// shrinks the container to the toggle alone.
		levelsPanel.setVisible(!this.expanded);

		((GridData) levelsPanel.getLayoutData()).exclude = this.expanded;
		((GridData) toggleCanvas.getLayoutData()).widthHint = this.expanded ? collapsedWidth : SWT.DEFAULT;
		container.layout(true);
		container.pack();
		setLocation(savedLoc);
	}

	/**
	 * Requires createLevelsPanel to have run, since rows are added to levelsPanel and positioned
	 * against headerCanvas.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void rebuildLevels(OMActiveObjectClass omaoc)
	{
		levelRows.forEach(Composite::dispose);
		levelRows.clear();

		// Laying out after disposing lets the container forget the old rows before new ones are
		// added.
		container.layout(true);

		// The raw double cast lets getLevels' result be iterated as OMLevel; an element of another
		// type would throw ClassCastException here.
		for (OMLevel level : (Collection<OMLevel>) (Collection) omaoc.getLevels())
		{
			createLevelRow(omaoc, level);
		}

		container.layout(true);
		container.pack();

		// Re-anchors to the parent's corner after pack, replacing any position set through
		// setLocation.
		updateLocation();
	}

	/**
	 * Returns the bottom-right corner in parent coordinates. For example, location (400,300) and
	 * size (150,120) give (550,420).
	 */
	public Point getLocation()
	{
		Point size = container.getSize();
		Point loc = container.getLocation();
		loc.x += size.x;
		loc.y += size.y;
		return loc;
	}

	public void setLocation(Point loc)
	{
		setLocation(loc.x, loc.y);
	}

	/**
	 * Treats (x,y) as the bottom-right corner and subtracts the current size, so it must follow
	 * any pack that changes the size.
	 */
	public void setLocation(int x, int y)
	{
		Point size = container.getSize();
		container.setLocation(x - size.x, y - size.y);
	}

	/**
	 * Returns NONE when the data slot is empty or holds something else.
	 */
	private HoverState getHoverState(Control control)
	{
		if (control.getData() instanceof HoverState)
		{
			return (HoverState) control.getData();
		}

		return HoverState.NONE;
	}

	private void createLevelRow(OMActiveObjectClass objectClass, OMLevel level)
	{
		Composite flatLevelRow = new Composite(levelsPanel, swtStyle);

		if (!onWindows)
		{
			container.setBackground(ColorConstants.white);
		}

		levelRows.add(flatLevelRow);
		// Moving the header below each new row keeps it last in the panel, after the rows, which
		// keep getLevels' order.
		headerCanvas.moveBelow(flatLevelRow);

		GridData levelRowData = new GridData();
		levelRowData.grabExcessHorizontalSpace = true;
		levelRowData.grabExcessVerticalSpace = true;
		levelRowData.horizontalAlignment = SWT.FILL;
		levelRowData.minimumHeight = minRowHeight;
		flatLevelRow.setLayoutData(levelRowData);

		// Four columns: the three visibility buttons, then the label.
		GridLayout warpAreaLayout = new GridLayout(4, false);
		warpAreaLayout.marginWidth = 0;
		warpAreaLayout.marginHeight = 0;
		warpAreaLayout.marginRight = 2;
		warpAreaLayout.marginLeft = 4;
		warpAreaLayout.horizontalSpacing = 1;

		flatLevelRow.setLayout(warpAreaLayout);

		flatLevelRow.addPaintListener(e ->
		{
			Rectangle clientArea = flatLevelRow.getClientArea();
			HoverState state = getHoverState(flatLevelRow);

			if (!onWindows)
			{
				e.gc.setBackground(ColorConstants.white);
				fillBackground(e, clientArea);
			}

			if (objectClass.getCurrentLevel() == level)
			{
				e.gc.setBackground(currentLevelBackground);
				fillBackground(e, clientArea);
				e.gc.setForeground(currentLevelBorder);

				// On Windows the current level is framed by a full rectangle; elsewhere only top
				// and bottom lines are drawn.
				if (onWindows)
				{
					e.gc.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
				}
				else
				{
					int y = clientArea.height - 1;
					e.gc.drawLine(0, 0, clientArea.width, 0);
					e.gc.drawLine(0, y, clientArea.width, y);
				}
			}

			if (state != HoverState.NONE)
			{
				e.gc.setBackground(hoverBackground);
				fillBackground(e, clientArea);
				e.gc.setForeground(pressedBackground);

				// Starting at x -1 with width plus 3 pushes both side edges outside the client
				// area, so only the top and bottom lines appear.
				e.gc.drawRectangle(-1, 0, clientArea.width + 3, clientArea.height - 1);
			}
		});

		createVisibilityButton(flatLevelRow, level, LevelVisibilityEnum.ALWAYS_SHOW);
		createVisibilityButton(flatLevelRow, level, LevelVisibilityEnum.DIM_NON_CURRENT);
		createVisibilityButton(flatLevelRow, level, LevelVisibilityEnum.HIDE_NON_CURRENT);

		int textIndent = 5;

		Canvas labelCanvas = new Canvas(flatLevelRow, swtStyle);
		String text = level.getName();
		GC gc = new GC(Display.getCurrent());
		gc.setFont(boldFont);
		// The sample letters with tall and low glyphs make the measured height cover ascenders and
		// descenders even for names without them.
		int textHeight = gc.textExtent("AJbdfgjklpqty" + text).y;

		int textWidth = gc.textExtent(text).x;

		String breakPattern = "...";
		int suffixLength = 8;

		String levelName = level.getName();
		// Each pass keeps the last 8 characters and a prefix one character shorter, joined by
		// "...". A 40-character name starts with a 28-character prefix, which gives 39 characters.
		// The loop stops once the width is at most 250 or the text is 14 characters or fewer.
		int start = levelName.length() - breakPattern.length() - suffixLength;

		// shorten long names by replacing the middle with "..."
		while (text.length() > breakPattern.length() + suffixLength + 3 && textWidth > maxLabelWidth)
		{
			String suffix = levelName.substring((levelName.length() - suffixLength));
			String prefix = levelName.substring(0, start - 1);
			text = prefix + breakPattern + suffix;

			start--;
			textWidth = gc.textExtent(text).x;
		}

		gc.dispose();

		// The width is measured in bold, so the label fits whether or not the level is current.
		int width = textIndent + textWidth;
		final String drawText = text;

		labelCanvas.addPaintListener(e ->
		{
			// Off Windows the label paints its own background to match the row: white, grey for
			// the current level, or the hover color when the row or label is hovered.
			if (!onWindows)
			{
				e.gc.setBackground(ColorConstants.white);

				if (objectClass.getCurrentLevel() == level)
				{
					e.gc.setBackground(currentLevelBackground);
				}

				HoverState warpAreaState = getHoverState(flatLevelRow);
				HoverState labelState = getHoverState(labelCanvas);

				if (warpAreaState != HoverState.NONE || labelState != HoverState.NONE)
				{
					e.gc.setBackground(hoverBackground);
				}

				Rectangle area = labelCanvas.getClientArea();
				e.gc.fillRectangle(area);
			}

			e.gc.setAntialias(SWT.ON);
			e.gc.setFont(objectClass.getCurrentLevel() == level ? boldFont : regularFont);
			e.gc.drawText(drawText, textIndent, 0, true);
		});

		GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		labelData.horizontalIndent = 5;
		labelData.widthHint = width;
		labelData.heightHint = textHeight;

		labelCanvas.setLayoutData(labelData);

		addHoverListeners(flatLevelRow, flatLevelRow);

		// Hover events on the label are sent to the row, so pointing at the label highlights the
		// whole row.
		addHoverListeners(labelCanvas, flatLevelRow);

		// Clicking the current level does nothing. Otherwise the level becomes current, and the
		// whole panel is redrawn because the highlight moves. With an editor present, the current
		// selection is saved under the old level, and the new level's saved selection is restored
		// after stale elements are dropped.
		MouseAdapter listener = new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				super.mouseUp(e);

				OMLevel oldCurrentLevel = objectClass.getCurrentLevel();

				if (level != oldCurrentLevel)
				{
					objectClass.setCurrentLevel(level);
					redrawTree(levelsPanel);

					if (editor != null)
					{
						Collection<OMAbstractModelElement> selectedElements = editor.getViewer().getSelectedElements();

						selectionByLevel.putIfAbsent(oldCurrentLevel, new ArrayList<>());
						selectionByLevel.putIfAbsent(level, new ArrayList<>());

						List<OMAbstractModelElement> oldLevelSelection = selectionByLevel.get(oldCurrentLevel);
						oldLevelSelection.clear();
						oldLevelSelection.addAll(selectedElements);

						List<OMAbstractModelElement> newLevelSelection = selectionByLevel.get(level);
						removeDetachedElements(newLevelSelection);
						editor.setSelectionToElements(newLevelSelection, true);
					}
				}
			}
		};

		labelCanvas.addMouseListener(listener);
		flatLevelRow.addMouseListener(listener);
	}

	/**
	 * Removes, in place, each element whose parent is not an IContainer or no longer lists it
	 * among its children, such as an element deleted after the selection was saved.
	 */
	private void removeDetachedElements(List<OMAbstractModelElement> level)
	{
		for (Iterator<OMAbstractModelElement> itr = level.iterator(); itr.hasNext();)
		{
			OMAbstractModelElement element = itr.next();
			OMAbstractModelElement parent = element.getParent();

			if (!(parent instanceof IContainer && ((IContainer) parent).getChildren().contains(element)))
			{
				itr.remove();
			}
		}
	}

	/**
	 * Hover listeners are added twice, once for the button itself and once for the row, so
	 * hovering a button highlights both.
	 */
	private void createVisibilityButton(Composite warpArea, OMLevel level, LevelVisibilityEnum levelVisibility)
	{
		Canvas button = new Canvas(warpArea, swtStyle);
		int buttonWidth = 18;

		GridData buttonLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		buttonLayoutData.widthHint = buttonWidth;
		buttonLayoutData.heightHint = 17;
		button.setLayoutData(buttonLayoutData);

		addHoverListeners(button, button);

		String message = "";

		switch (levelVisibility)
		{
		case ALWAYS_SHOW:
			message = UiStrings.alwaysShowTooltip;
			break;
		case DIM_NON_CURRENT:
			message = UiStrings.dimNonCurrentTooltip;
			break;
		case HIDE_NON_CURRENT:
			message = UiStrings.hideNonCurrentTooltip;
			break;
		}

		button.setToolTipText(message);

		button.addPaintListener(e ->
		{
			Rectangle clientArea = button.getClientArea();
			HoverState buttonState = getHoverState(button);
			HoverState warpAreaState = getHoverState(warpArea);

			if (!onWindows)
			{
				e.gc.setBackground(ColorConstants.white);

				if (activeClass.getCurrentLevel() == level)
				{
					e.gc.setBackground(currentLevelBackground);
				}

				if (warpAreaState != HoverState.NONE || buttonState != HoverState.NONE)
				{
					e.gc.setBackground(hoverBackground);
				}

				e.gc.fillRectangle(clientArea);
			}

			e.gc.setAntialias(SWT.ON);
			Color foreground = ColorConstants.gray;

			if (levelVisibility == LevelVisibilityEnum.ALWAYS_SHOW)
			{
				foreground = ColorConstants.black;
			}

			e.gc.setForeground(foreground);

			// Two arcs offset by 5 pixels form the lids. For an 18 by 17 button the center is
			// (9,8): the upper arc's box starts at y 5, and the lower arc's box ends at y 11. The
			// pupil is filled only for ALWAYS_SHOW, and HIDE_NON_CURRENT adds a red slash.
			int eyeCenterX = clientArea.width / 2;
			int eyeCenterY = clientArea.height / 2;
			final int eyeSize = 8;
			final int thickness = 2;
			final int separation = 5;
			int startAngle = 40;
			int angleDelta = 100;
			e.gc.drawArc(eyeCenterX - eyeSize, eyeCenterY - eyeSize + separation, 2 * eyeSize - 1, 2 * eyeSize, startAngle, angleDelta);
			e.gc.drawArc(eyeCenterX - eyeSize, eyeCenterY - eyeSize - separation, 2 * eyeSize - 1, 2 * eyeSize, startAngle + 180, angleDelta);

			Path path = new Path(null);
			path.addArc(eyeCenterX - thickness - 0.5f, eyeCenterY - thickness, 2 * thickness, 2 * thickness, 0, 360);

			if (levelVisibility == LevelVisibilityEnum.ALWAYS_SHOW)
			{
				e.gc.setBackground(ColorConstants.gray);
				e.gc.fillPath(path);
			}

			e.gc.drawPath(path);
			path.dispose();

			if (levelVisibility == LevelVisibilityEnum.HIDE_NON_CURRENT)
			{
				e.gc.setForeground(ColorConstants.red);
				int lineLength = 5;
				e.gc.drawLine(eyeCenterX - lineLength, eyeCenterY + lineLength, eyeCenterX + lineLength, eyeCenterY - lineLength);
			}

			// The outline is darker when the row is hovered or the level is current.
			e.gc.setForeground(warpAreaState == HoverState.NONE && level != activeClass.getCurrentLevel() ? ColorConstants.gray : eyeOutlineColor);

			// The rounded outline marks the level's chosen mode, or any button under the mouse.
			if (levelVisibility == level.getVisibility() || buttonState != HoverState.NONE)
			{
				e.gc.drawRoundRectangle(0, 0, clientArea.width - 1, clientArea.height - 1, 4, 4);
			}
		});

		addHoverListeners(button, warpArea);

		// Registered after both hover listeners, so this reset to NONE runs after their mouseUp
		// has set OVER, leaving the button unhighlighted until the mouse enters it again.
		button.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				level.setVisibility(levelVisibility);
				HoverState.NONE.apply(button);
			}
		});
	}

	/**
	 * Mouse events on control change target's state: enter and up set OVER, exit sets NONE, and
	 * down sets CLICK.
	 */
	private void addHoverListeners(Control control, Control target)
	{
		control.addMouseTrackListener(new MouseTrackListener()
		{
			@Override
			public void mouseHover(MouseEvent e)
			{
				// Do nothing
			}

			@Override
			public void mouseExit(MouseEvent e)
			{
				HoverState.NONE.apply(target);
			}

			@Override
			public void mouseEnter(MouseEvent e)
			{
				HoverState.OVER.apply(target);
			}
		});

		control.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				HoverState.OVER.apply(target);
			}

			@Override
			public void mouseDown(MouseEvent e)
			{
				HoverState.CLICK.apply(target);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				// Do nothing
			}

		});
	}

	/**
	 * Anchors the bottom-right corner 2 pixels inside the parent's client area; a 600 by 500
	 * client area puts the corner at (598,498).
	 */
	public void updateLocation()
	{
		Rectangle bounds = parentComposite.getClientArea();
		setLocation(bounds.width - 2, bounds.height - 2);
	}

	/**
	 * Standalone window with six levels and a null editor, so header clicks and per-level
	 * selection memory do nothing. The background image path is relative to the working directory.
	 */
	public static void main(String[] args)
	{
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setSize(600, 500);
		shell.setBackground(ColorConstants.white);

		shell.setBackgroundImage(new Image(null, "../com.miremex.test/files/ge-grid.png"));

		OMActiveObjectClass st = new ActiveObjectClass();
		OMLevel rootLevel = (OMLevel) ElementCreator.createElement(OMLevel.class, st);
		st.addModelElement(ElementCreator.createElement(OMLevel.class, st));
		st.addModelElement(rootLevel);
		st.addModelElement(ElementCreator.createElement(OMLevel.class, st));
		st.addModelElement(ElementCreator.createElement(OMLevel.class, st));
		st.addModelElement(ElementCreator.createElement(OMLevel.class, st));
		st.addModelElement(ElementCreator.createElement(OMLevel.class, st));

		// rootLevel was the second level added, so the second row starts as the current level.
		st.setCurrentLevel(rootLevel);

		LevelControl control = new LevelControl();
		control.createControl(null, shell, st);

		shell.open();

		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		display.dispose();
	}
}
