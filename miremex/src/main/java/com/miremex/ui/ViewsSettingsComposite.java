/*
 * Settings form for an import driven by an MDLLoader. It shows a read-only name, row options, page
 * size, view arrangement, navigation buttons, item count and arrow colour reset, and exposes each
 * choice through a getter. Options the loader does not report as actual are disabled, and most of
 * them also start unchecked. The arrangement is kept in a field updated by a shared radio
 * listener. The other getters read widget state directly, so call them before the widgets are
 * disposed.
 */
package com.miremex.ui;

import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.serialization.imports.mdl.ViewsArrangement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ViewsSettingsComposite extends Composite {
	private MDLLoader loader;
	private String name;
	private Text nameText;
	private Text pageSizeText;
	private Text countText;
	private Button firstRowButton;
	private Button headerButton;
	private Button capitalizeButton;
	private Button pageSizeCheckButton;

	/**
	 * On focus loss, puts back the text the field held when it gained focus if the new text is not
	 * a positive int. Example: "80" replaced by "0" or "abc" reverts to "80".
	 */
	private class PositiveIntFocusListener implements FocusListener {
		String lastValue;
		public void focusGained(FocusEvent e) {
			lastValue = ((Text)e.widget).getText();			
		}

		public void focusLost(FocusEvent e) {
			String s = ((Text)e.widget).getText();
			try {
				// Zero and negative values go to the same catch as unparsable text, so one restore
				// path handles both.
				if (Integer.parseInt(s) <= 0) throw new NumberFormatException("Positive int required");
			} catch (NumberFormatException e1) {
				((Text)e.widget).setText(lastValue);
			}
		}
	
	}
	
	/**
	 * Starts as VERTICAL, matching the vertical button's initial selection. It stays VERTICAL even
	 * when that button is disabled and no arrangement is selected.
	 */
	private ViewsArrangement arrangement = ViewsArrangement.VERTICAL;
	private Button horizontalButton;
	private Button verticalButton;
	private Button squareGridButton;
	/**
	 * Acts only on the button that became selected, ignoring the deselection events of the other
	 * radios. A source that is none of the three leaves the value unchanged.
	 */
	private SelectionListener arrangementListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			Button source = (Button) e.widget;
			if (source.getSelection()) {
				if (source.equals(horizontalButton))
					arrangement = ViewsArrangement.HORIZONTAL;
				else if (source.equals(verticalButton))
					arrangement = ViewsArrangement.VERTICAL;
				else if (source.equals(squareGridButton))
					arrangement = ViewsArrangement.SQUARE_GRID;
			}
		}
	};
	private Button viewNavigationButton;
	private Button countCheckButton;
	private Button resetArrowColorsButton;
	
	/**
	 * The loader is queried during construction, and name goes to Text.setText, which rejects
	 * null, so neither may be null.
	 */
	public ViewsSettingsComposite(MDLLoader loader, String name,
			Composite parent, int style) {
		super(parent, style);
		this.loader = loader;
		this.name = name;
		buildLayout();
	}

	/**
	 * Stacks groups of 2, 3, 4 and 3 columns in a single-column layout, with separators after the
	 * first two groups. Each section gets its own grid so their column counts can differ.
	 */
	private void buildLayout() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		Composite group = createGroup(this, 2);
		Label label = new Label(group, SWT.NONE);
		label.setText(DatabaseLabels.nameLabel);
		nameText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(name);
		createSeparator();

		group = createGroup(this, 3);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		label = new Label(group, SWT.NONE);
		label.setText(DatabaseLabels.rowOptionsLabel);
		label.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		firstRowButton = new Button(group, SWT.RADIO);

		firstRowButton.setText(DatabaseLabels.firstRowOption); 
		firstRowButton.setLayoutData(gridData);
		// First-row starts selected, so getFirstRow is true unless the user picks the header
		// option.
		firstRowButton.setSelection(true);
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		headerButton = new Button(group, SWT.RADIO);
		headerButton.setText(DatabaseLabels.headerOption);
		headerButton.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.verticalIndent = 5;
		capitalizeButton = new Button(group, SWT.CHECK);
		// Capitalize is checked and enabled together only when the loader reports it as actual;
		// otherwise it is unchecked and cannot be changed.
		boolean actualCapitalizeFirstLetterOfSubscript = loader
				.isActualCapitalizeFirstLetterOfSubscript();
		capitalizeButton.setSelection(actualCapitalizeFirstLetterOfSubscript);
		capitalizeButton.setEnabled(actualCapitalizeFirstLetterOfSubscript);
		capitalizeButton.setText(DatabaseLabels.capitalizeOption);
		capitalizeButton.setLayoutData(gridData);
	
		// The page-size check box, its text field and the unit label fill the group's three
		// columns on one row.
		pageSizeCheckButton = new Button(group, SWT.CHECK);
		pageSizeCheckButton.setSelection(true);
		pageSizeCheckButton.setText(DatabaseLabels.pageSizeOption); 
		pageSizeCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageSizeEnabled(pageSizeCheckButton.getSelection());
			}

		});

		gridData = new GridData();
		gridData.widthHint = 40;
		pageSizeText = new Text(group, SWT.BORDER);
		pageSizeText.setLayoutData(gridData);
		// Default page size of 80. Invalid edits revert through the focus listener.
		pageSizeText.setText("80"); 
		pageSizeText.addFocusListener(new PositiveIntFocusListener());
		label = new Label(group, SWT.NONE);
		label.setText(DatabaseLabels.pageSizeUnitLabel);
		createSeparator();

		group = createGroup(this, 4);
		label = new Label(group, SWT.NONE);
		label.setText(DatabaseLabels.arrangementLabel);

		gridData = new GridData();
		gridData.horizontalIndent = 5;
		horizontalButton = new Button(group, SWT.RADIO);
		horizontalButton.setText(DatabaseLabels.horizontalOption);
		horizontalButton.setLayoutData(gridData);
		// Each arrangement option is enabled only when the loader reports that arrangement as
		// actual.
		horizontalButton.setEnabled(loader
				.isActualViewsArrangement(ViewsArrangement.HORIZONTAL));
		horizontalButton.addSelectionListener(arrangementListener);
		
		verticalButton = new Button(group, SWT.RADIO);
		verticalButton.setText(DatabaseLabels.verticalOption);
		verticalButton.setEnabled(loader
				.isActualViewsArrangement(ViewsArrangement.VERTICAL));
		// Vertical is preselected only when it is enabled, which keeps it in line with the field's
		// default.
		verticalButton.setSelection(verticalButton.isEnabled());
		verticalButton.addSelectionListener(arrangementListener);

		squareGridButton = new Button(group, SWT.RADIO);
		squareGridButton.setText(DatabaseLabels.squareGridOption); 
		squareGridButton.setEnabled(loader
				.isActualViewsArrangement(ViewsArrangement.SQUARE_GRID));
		squareGridButton.addSelectionListener(arrangementListener);
		
		// The arrangement label is greyed out when none of the three options is available.
		label.setEnabled(horizontalButton.isEnabled() || verticalButton.isEnabled() || squareGridButton.isEnabled());
		
		gridData = new GridData();
		gridData.horizontalSpan = 4;
		viewNavigationButton = new Button(group, SWT.CHECK);
		viewNavigationButton.setText(DatabaseLabels.viewNavigationOption);
		boolean actualAddViewNavigationButtons = loader.isActualAddViewNavigationButtons();
		viewNavigationButton.setSelection(actualAddViewNavigationButtons);
		viewNavigationButton.setEnabled(actualAddViewNavigationButtons);
		viewNavigationButton.setLayoutData(gridData);
		
		group = createGroup(this, 3);
		countCheckButton = new Button(group, SWT.CHECK);
		countCheckButton.setSelection(true);
		countCheckButton.setText(DatabaseLabels.countOption);
		countCheckButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setCountEnabled(countCheckButton.getSelection());
			}
		});
		
		gridData = new GridData();
		gridData.widthHint = 40;
		countText = new Text(group, SWT.BORDER);
		countText.setLayoutData(gridData);
		countText.setText("10"); 
		countText.addFocusListener(new PositiveIntFocusListener());
		label = new Label(group, SWT.NONE);
		label.setText(DatabaseLabels.countUnitLabel);
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		resetArrowColorsButton = new Button(group, SWT.CHECK);
		resetArrowColorsButton.setSelection(true);
		// The loader's value decides the final state, checked and enabled only when reset is
		// actual, whatever the earlier setSelection did.
		boolean actualResetDefaultArrowColors = loader.isActualResetDefaultArrowColors();
		resetArrowColorsButton.setSelection(actualResetDefaultArrowColors);
		resetArrowColorsButton.setEnabled(actualResetDefaultArrowColors);
		resetArrowColorsButton.setText(DatabaseLabels.resetArrowColorsOption);
		resetArrowColorsButton.setLayoutData(gridData);
		
		// Syncs the text fields with their check boxes once, because the listeners fire only on
		// user clicks, not on the initial setSelection.
		setPageSizeEnabled(pageSizeCheckButton.getSelection());
		setCountEnabled(countCheckButton.getSelection());
	}

	private Label createSeparator() {
		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		final GridData data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Each group fills the width, stays top-aligned and has no vertical margin, so the sections
	 * sit close between separators.
	 */
	private Composite createGroup(final Composite parent, int columns) {
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(columns, false);
		gridLayout.marginHeight = 0;
		group.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.verticalAlignment = GridData.BEGINNING;
		group.setLayoutData(gridData);
		return group;
	}
	
	/**
	 * 0 while its check box is unchecked. Throws NumberFormatException if the text is not an int.
	 * The focus listener normally restores a valid value first.
	 */
	public int getPageSize() {
		return pageSizeCheckButton.getSelection() ? Integer.parseInt(pageSizeText.getText()) : 0;
	}
	
	public boolean getFirstRow() {
		return firstRowButton.getSelection();
	}
	
	public boolean getCapitalize() {
		return capitalizeButton.getSelection();
	}

	/**
	 * Returns the stored field, not the state of a widget, so it keeps its last value even if the
	 * radios change state without a selection event.
	 */
	public ViewsArrangement getArrangement() {
		return arrangement;
	}
	
	public boolean getViewNavigationButtons() {
		return viewNavigationButton.getSelection();
	}
	
	/**
	 * Same rule as getPageSize.
	 */
	public int getCount() {
		return countCheckButton.getSelection() ? Integer.parseInt(countText.getText()) : 0;
	}
	
	public boolean getResetArrowColors() {
		return resetArrowColorsButton.getSelection();
	}
	
	/**
	 * Disabling the field keeps its text; the getters ignore the text through the check box
	 * instead.
	 */
	private void setPageSizeEnabled(boolean enabled) {
		pageSizeText.setEnabled(enabled);
	}
	
	private void setCountEnabled(boolean enabled) {
		countText.setEnabled(enabled);
	}
}
