/*
 * A combo box for table filter cells, built from a styled text field and an image button laid out
 * in a two-column grid, with a separate dropdown shell and table that subclasses build in
 * createDropdownControl and place in refreshLayout. Keys and clicks on the text and clicks on the
 * button open, focus or hide the dropdown, and moves or resizes of the text or of the containing
 * shell call refreshLayout. The style bits given to the constructor decide free editing,
 * multi-selection and checkboxes. Listener registration on the composite is forwarded to whichever
 * text, dropdown table or dropdown shell exists at call time.
 */
package com.miremex.views.database.editor.filter;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.style.VerticalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public abstract class ALNatCombo extends Composite {
	/**
	 * Defaults for the multiselectValueSeparator, multiselectTextPrefix and multiselectTextSuffix
	 * fields below.
	 */
	public static final String DEFAULT_MULTI_SELECT_VALUE_SEPARATOR = ", ";
	public static final String DEFAULT_MULTI_SELECT_PREFIX = "[";
	public static final String DEFAULT_MULTI_SELECT_SUFFIX = "]";
	public static final int DEFAULT_NUM_OF_VISIBLE_ITEMS = 5;

	/**
	 * Source of the background, foreground, font and horizontal alignment of the text field.
	 */
	protected final IStyle cellStyle;

	protected int maxVisibleItems;

	protected List<String> itemList;

	protected Text text;
	/**
	 * Set by createDropdownControl and used without a null check by showDropdownControl,
	 * hideDropdownControl and the dispose listener, so a subclass must assign it there.
	 */
	protected Shell dropdownShell;
	protected Table dropdownTable;
	/**
	 * Asked for the image each time the button is measured or painted, so the image can differ
	 * between paints.
	 */
	private Supplier<Image> imageSupplier;

	protected final int style;

	protected boolean freeEdit;

	protected boolean multiselect;
	protected boolean useCheckbox;

	protected String multiselectValueSeparator = DEFAULT_MULTI_SELECT_VALUE_SEPARATOR;
	protected String multiselectTextPrefix = DEFAULT_MULTI_SELECT_PREFIX;
	protected String multiselectTextSuffix = DEFAULT_MULTI_SELECT_SUFFIX;

	/**
	 * Set by the text's FocusIn and FocusOut listeners and returned by isFocusControl.
	 */
	private boolean focused = false;
	private Canvas dropdownButton;

	public ALNatCombo(Composite parent, IStyle cellStyle, int maxVisibleItems, int style,
			Supplier<Image> imageSupplier) {
		super(parent, SWT.NONE);

		this.cellStyle = cellStyle;
		this.maxVisibleItems = maxVisibleItems;
		this.imageSupplier = imageSupplier;

		this.style = style;
		// Style bits become modes: no SWT.READ_ONLY means the text can be typed in, SWT.MULTI
		// turns on multi-selection and SWT.CHECK turns on checkboxes; for example SWT.READ_ONLY |
		// SWT.MULTI gives a read-only multi-select combo.
		freeEdit = (style & SWT.READ_ONLY) == 0;
		multiselect = (style & SWT.MULTI) != 0;
		useCheckbox = (style & SWT.CHECK) != 0;

		// Two columns with no margins or gap: the text stretches in the first, and the button
		// takes its own computed width in the second.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		this.setLayout(gridLayout);

		// The text and button are built first, then the subclass's dropdown.
		createTextControl(style);

		createDropdownControl(style);

		Listener layoutListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				refreshLayout();
			}
		};
		// Listening on the containing shell lets refreshLayout run when the whole window moves,
		// which does not move the text relative to its parent.
		getShell().addListener(SWT.Move, layoutListener);

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The shell listener must be removed here because it is registered on the
				// containing shell, which can outlive this combo.
				dropdownShell.dispose();
				text.dispose();
				getShell().removeListener(SWT.Move, layoutListener);
			}
		});
	}

	protected void createTextControl(int style) {
		// Adds the SWT alignment bit taken from the cell style to the caller's style bits.
		style = style | HorizontalAlignmentEnum.getSWTStyle(cellStyle);
		this.text = new Text(this, style);
		this.text.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		this.text.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		this.text.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.text.setLayoutData(gd);
		this.text.addListener(SWT.FocusIn, e -> focused = true);
		this.text.addListener(SWT.FocusOut, e -> focused = false);
		this.text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Up and down arrows open the dropdown and select its current row, or the first
				// row when none is selected; doit = false keeps the key from also moving the caret
				// in the text.
				switch (e.keyCode) {
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
						showDropdownControl();
						int selectionIndex = dropdownTable.getSelectionIndex();
						if (selectionIndex < 0) {
							selectionIndex = 0;
						}
						dropdownTable.select(selectionIndex);
						e.doit = false;
						break;
					default:
						// Any other key that is not a letter or digit clears the table selection
						// in free edit mode, or opens the dropdown in read-only mode.
						if (!LetterOrDigitKeyEventMatcher.isLetterOrDigit(e.character)) {
							if (freeEdit) {
								if (!dropdownTable.isDisposed()) {
									dropdownTable.deselectAll();
								}
							} else {
								showDropdownControl();
							}
						}
				}
			}
		});
		this.text.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicks on the text only act in read-only mode: they open a hidden or disposed
				// dropdown, or move focus into a visible one.
				if (freeEdit) {
					return;
				}

				if (dropdownTable.isDisposed() || !dropdownTable.isVisible()) {
					showDropdownControl();
				} else {
					dropdownTable.forceFocus();
				}
			}
		});
		this.text.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				refreshLayout();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				refreshLayout();
			}
		});

		this.dropdownButton = new Canvas(this, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {

				// The button is the image plus one pixel on each side for the border drawn in
				// paintControl; a 16x16 image gives an 18x18 button.
				Rectangle imageDim = imageSupplier.get().getBounds();

				return new Point(imageDim.width + 2, imageDim.height + 2);
			}
		};
		GridData gd2 = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		dropdownButton.setLayoutData(gd2);
		dropdownButton.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {

				GC gc = event.gc;
				Rectangle bounds = dropdownButton.getBounds();
				Rectangle imgBounds = imageSupplier.get().getBounds();

				// Centers the image in the button, draws a one-pixel border around its edge, then
				// restores the previous foreground color.
				int horizontalPadding = CellStyleUtil.getHorizontalAlignmentPadding(HorizontalAlignmentEnum.CENTER,
						bounds, imgBounds.width);

				int verticalPadding = CellStyleUtil.getVerticalAlignmentPadding(VerticalAlignmentEnum.MIDDLE, bounds,
						imgBounds.height);

				gc.drawImage(imageSupplier.get(), horizontalPadding, verticalPadding);

				Color oldForeground = gc.getForeground();
				gc.setForeground(GUIHelper.COLOR_WIDGET_BORDER);
				gc.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
				gc.setForeground(oldForeground);
			}

		});
		dropdownButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				// Clicks toggle the dropdown and do nothing before it exists. A disposed dropdown
				// is rebuilt. Focus goes back to the text before hiding.
				if (dropdownShell != null) {
					if (!dropdownShell.isDisposed() && dropdownShell.isVisible()) {
						text.forceFocus();
						hideDropdownControl();
					} else {
						showDropdownControl();
					}
				}
			}

		});
	}

	/**
	 * Must assign dropdownShell and dropdownTable; called by the constructor and again by
	 * showDropdownControl whenever the shell has been disposed.
	 */
	abstract void createDropdownControl(int style);

	public void showDropdownControl() {
		showDropdownControl(false);
	}

	/**
	 * Rebuilds a disposed dropdown, shows and opens it, then calls refreshLayout. With
	 * focusControl true, focus returns to the text and the caret goes after the last character,
	 * e.g. position 3 for "abc".
	 */
	public void showDropdownControl(boolean focusControl) {
		if (dropdownShell.isDisposed()) {
			createDropdownControl(style);
		}

		dropdownShell.setVisible(true);
		// trigger the expose of the Table
		dropdownShell.open();
		refreshLayout();
		if (focusControl) {
			this.text.forceFocus();
			this.text.setSelection(this.text.getText().length());
		}
	}

	/**
	 * Called on text resize or move, containing shell move and each showDropdownControl, so a
	 * subclass can position the dropdown.
	 */
	abstract void refreshLayout();

	/**
	 * Only hides the shell; the dropdown and its table stay alive for the next show.
	 */
	public void hideDropdownControl() {
		if (!dropdownShell.isDisposed()) {
			dropdownShell.setVisible(false);
		}
	}

	protected int getVisibleItemCount() {
		return this.maxVisibleItems;
	}

	/**
	 * Key listeners go to both the text and the dropdown table so keys are seen wherever focus
	 * sits. Only controls existing at call time get the listener; a table rebuilt later by
	 * createDropdownControl does not.
	 */
	@Override
	public void addKeyListener(KeyListener listener) {
		// add to the text control
		if (text != null && !text.isDisposed()) {
			this.text.addKeyListener(listener);
		}
		// add also to the dropdown table
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addKeyListener(listener);
		}
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		if (text != null && !text.isDisposed()) {
			this.text.removeKeyListener(listener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeKeyListener(listener);
		}
	}

	public void addTraverseListener(TraverseListener listener) {
		if (text != null && !text.isDisposed()) {
			this.text.addTraverseListener(listener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addTraverseListener(listener);
		}
	}

	public void removeTraverseListener(TraverseListener listener) {
		if (text != null && !text.isDisposed()) {
			this.text.removeTraverseListener(listener);
		}
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeTraverseListener(listener);
		}
	}

	/**
	 * Mouse listeners go only to the dropdown table, not to the text or the button.
	 */
	@Override
	public void addMouseListener(MouseListener listener) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.addMouseListener(listener);
		}
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.removeMouseListener(listener);
		}
	}

	/**
	 * Events are dispatched to the dropdown table, not to listeners on this composite.
	 */
	public void notifyListeners(int eventType, Event event) {
		if (dropdownTable != null && !dropdownTable.isDisposed()) {
			dropdownTable.notifyListeners(eventType, event);
		}
	}

	/**
	 * Shell listeners attach to the dropdown shell, not the containing shell.
	 */
	public void addShellListener(ShellListener listener) {
		if (dropdownShell != null && !dropdownShell.isDisposed()) {
			dropdownShell.addShellListener(listener);
		}
	}

	public void removeShellListener(ShellListener listener) {
		if (dropdownShell != null && !dropdownShell.isDisposed()) {
			dropdownShell.removeShellListener(listener);
		}
	}

	public void addTextControlListener(ControlListener listener) {
		if (text != null && !text.isDisposed()) {
			text.addControlListener(listener);
		}
	}

	public void removeTextControlListener(ControlListener listener) {
		if (text != null && !text.isDisposed()) {
			text.removeControlListener(listener);
		}
	}

	/**
	 * Reports focus of the text field as recorded by its focus listeners, not focus of this
	 * composite.
	 */
	public boolean isFocusControl() {
		return focused;
	}

	@Override
	public boolean forceFocus() {
		return text.forceFocus();
	}

}
