package com.miremex.ui;

import com.miremex.components.filteredcombo.FilteredCombo;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A thin factory-adapter layer for wizard and property pages,
 * which produces controls with pre-set length,
 * bound to parent composite layout width.
 * 
 */
final class FormLayoutBuilder {

	/**
	 * Rows are laid out on four grid columns, so LABEL_SPAN and WIDE_SPAN span the whole row.
	 */
	public static final int NO_INDENT = 0;
	public static final int LABEL_SPAN = 4; // total number of columns
	public static final int WIDE_SPAN = 4;  // total number of columns

	public static final int INDENT = 6;
	public static final int BUTTON_INDENT = 6;
	public static final int ROW_INDENT = 6;

	/**
	 * SMALL_SPAN leaves one of the four columns free. HALF_SPAN is 4 as well, so it also fills the
	 * whole row.
	 */
	public static final int SMALL_SPAN = 3;
	public static final int HALF_SPAN = 4;
	public static final int DEFAULT_WIDTH = 150;

	/**
	 * Creates the text fields and combos so they get their accessibility text.
	 */
	private final HintWizardPage widgetFactory;

	FormLayoutBuilder(HintWizardPage widgetFactory) {
		this.widgetFactory = widgetFactory;
	}
	
	// -----------------
	// Static factories
	// -----------------

	public static Label createLabel(Composite container, String text) {
		// Single-column label with no indent and a width hint of 150 px.
		return UiUtils.createLabelWithIndentAndWidth(container, text, NO_INDENT, 1, DEFAULT_WIDTH);
	}

	public static Label createLabel(Composite container, String text, int indent, int span) {
		return UiUtils.createLabelWithIndentAndWidth(container, text, indent, span, DEFAULT_WIDTH);
	}

	public static Label createWideLabel(Composite container, String text) {
		return createLabel(container, text, NO_INDENT, WIDE_SPAN);
	}

	// -----------------
	// Instance controls
	// -----------------

	/**
	 * Add a separator
	 * @param tabComp parent composite
	 */
	public void addSpacer(Composite tabComp) {
		Label separator = new Label(tabComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		// HALF_SPAN equals the full four columns, so the separator runs across the whole row.
		gd.horizontalSpan = HALF_SPAN;
		separator.setLayoutData(gd);
	}

	public Text addTextField(Composite tabComp, int span, ConditionalWidgetText accessa11yText) {
		GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
		textGridData.horizontalIndent = INDENT;        // indent horizontally
		textGridData.verticalAlignment = GridData.CENTER;  // center vertically within the cell
		textGridData.grabExcessVerticalSpace = false;   // don't want text boxes growing vertically
		textGridData.grabExcessHorizontalSpace = true; // do want text boxes growing horizontally
		textGridData.horizontalSpan = span;         // set number of columns to span
		// Start width of 200 px. Because the field also grabs extra horizontal space, it can grow
		// past this but starts no narrower.
		textGridData.widthHint = 200;                   // give text boxes some initial size
		Text textField = widgetFactory.createText(tabComp, SWT.BORDER | SWT.SINGLE, null, accessa11yText);
		textField.setLayoutData(textGridData);
		return textField;
	}
	
	public Button addCheckbox(Composite tabComp, String text) {
		GridData cbGridData = new GridData(GridData.FILL_HORIZONTAL);
		cbGridData.horizontalIndent = INDENT;       // indent horizontally
		cbGridData.verticalAlignment = GridData.CENTER; // center vertically within the cell
		cbGridData.grabExcessVerticalSpace = false;  // reset to default 'false'
		// Spans three columns while the container has four, so one cell is left on this row.
		cbGridData.horizontalSpan = SMALL_SPAN;           // set number of columns to span
		cbGridData.widthHint = 200; // set default length, px
		// Any layout data this helper sets is replaced by cbGridData on the next line.
		Button cb = UiUtils.createButton(tabComp, text, 3, INDENT);
		cb.setLayoutData(cbGridData);
		// Checkboxes always start checked. A caller that wants them unchecked must clear the
		// selection.
		cb.setSelection(true); // set checked
		return cb;
	}

	public Button addButton(Composite tabComp, String text, SelectionAdapter selectionAdapter) {
		// With no horizontal grab and END alignment over all four columns, the button sits at the
		// right edge on a row of its own.
		GridData mbGridData = new GridData(GridData.END, SWT.BEGINNING, false, false);
		mbGridData.horizontalSpan = WIDE_SPAN;
		Button button = new Button(tabComp, SWT.NONE);
		button.setText(text);
		button.setLayoutData(mbGridData);
		button.addSelectionListener(selectionAdapter);
		return button;
	}

	public FilteredCombo addFilteredCombo(Composite tabComp, int indent, int span, int width, boolean isAlternating, List<GridData> gridDataList, ConditionalWidgetText accessibilityText) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalIndent = indent;                 // indent horizontally
		gridData.verticalAlignment = GridData.CENTER;           // center vertically within the cell
		gridData.grabExcessVerticalSpace = false;           // don't want combos growing vertically
		gridData.horizontalSpan = span;                     // set number of columns to span
		gridData.widthHint = width;                         // give combos some initial size
		// The combo is read-only, so the user can only pick one of its items.
		FilteredCombo filteredCombo = new FilteredCombo(widgetFactory.createCombo(tabComp, SWT.READ_ONLY, accessibilityText));
		filteredCombo.setLayoutData(gridData);
		// Only alternating combos put their GridData into the caller's list, so gridDataList is
		// read only when isAlternating is true. It gets the same instance that was passed to
		// setLayoutData.
		if (isAlternating) {
			gridDataList.add(gridData);
		}
		return filteredCombo;
	}

}
