/*
 * Preference page that shows editor, code formatting, view and launch settings as checkboxes,
 * spinners and radio buttons. createContents builds every widget and then fills them from the
 * stored values through loadStoredValues; performOk writes each widget back, and performDefaults
 * shows the default values without saving them. Most settings live in the MireMex preference
 * store, while the cancel-launch choice is kept in the Debug UI plugin's store. The same key
 * strings appear in loadStoredValues, performDefaults and performOk, so a key renamed in one place
 * must be renamed in all three.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class EditorPage extends PreferencePage {

    private static final int ZERO = 0;
    /**
     * Left indent in pixels for the datasets checkbox, which places it 15 pixels to the right of
     * the other checkboxes.
     */
    private static final int BASE_INDENT = 15;

    private Button refactorPreviewCheck;
    private Button codeFormatPreviewCheck;
    private Spinner lineWidthSpinner;

    private Button paletteTooltipsCheck;
    private Button lineNumbersCheck;
    private Button developerModeCheck;

    private Button problemViewCheck;
    private Button consoleViewCheck;

    private Button cancelAlwaysRadio;
    private Button cancelPromptRadio;


    /**
     * Precision spinners in the graphical editor group, each limited to the range 0 through 15 by
     * createGroupSpinner.
     */
    private Spinner propertiesPrecisionSpinner;
    private Spinner coordinatesPrecisionSpinner;
    private Spinner anglePrecisionSpinner;
    private Button datasetsCheck;

    public EditorPage() {
        super();
        this.setTitle(DatabaseLabels.editorPageTitle);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // The top and bottom margin is 7 dialog units, converted to pixels from the page font,
        // while the side margin is zero.
        layout.marginHeight = convertVerticalDLUsToPixels(7);
        layout.marginWidth = ZERO;
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setFont(parent.getFont());

        refactorPreviewCheck = new Button(composite, SWT.CHECK);
        refactorPreviewCheck.setText(DatabaseLabels.refactorPreviewChanges);

        codeFormatPreviewCheck = new Button(composite, SWT.CHECK);
        codeFormatPreviewCheck.setText(DatabaseLabels.codeFormatPreviewChanges);

        // A Spinner starts with a range of 0 to 100, so without the maximum set here a stored
        // width of 120 would be shown as 100 and written back as 100.
        lineWidthSpinner = createLabeledSpinner(composite, DatabaseLabels.codeFormatLineWidth);
        lineWidthSpinner.setMinimum(0);
        lineWidthSpinner.setMaximum(9999);

        paletteTooltipsCheck = new Button(composite, SWT.CHECK);
        paletteTooltipsCheck.setText(DatabaseLabels.showPalettePropertiesTooltips);

        lineNumbersCheck = new Button(composite, SWT.CHECK);
        lineNumbersCheck.setText(DatabaseLabels.showLineNumbers);

        developerModeCheck = new Button(composite, SWT.CHECK);
        developerModeCheck.setText(DatabaseLabels.libraryDeveloperMode);

        datasetsCheck = new Button(composite, SWT.CHECK);
        datasetsCheck.setText(Labels.createDatasetsForDynamicVariables);
        // FILL_HORIZONTAL lets the checkbox span the column, and the indent is what sets it apart
        // from the rows above.
        GridData dataSetsGridData = new GridData(GridData.FILL_HORIZONTAL);
        dataSetsGridData.horizontalIndent = BASE_INDENT;
        datasetsCheck.setLayoutData(dataSetsGridData);

        problemViewCheck = new Button(composite, SWT.CHECK);
        problemViewCheck.setText(DatabaseLabels.hideProblemView);

        consoleViewCheck = new Button(composite, SWT.CHECK);
        consoleViewCheck.setText(DatabaseLabels.hideConsoleView);

        Group groupOnCancel = new Group(composite, SWT.NONE);
        groupOnCancel.setText(DatabaseLabels.cancelLaunchGroup);
        // Two equal-width columns keep both radio buttons on one row.
        groupOnCancel.setLayout(new GridLayout(2, true));
        GridData groupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        groupGridData.verticalIndent = 10;
        groupOnCancel.setLayoutData(groupGridData);

        cancelAlwaysRadio = new Button(groupOnCancel, SWT.RADIO);
        cancelAlwaysRadio.setText(DatabaseLabels.cancelLaunchAlways);

        cancelPromptRadio = new Button(groupOnCancel, SWT.RADIO);
        cancelPromptRadio.setText(DatabaseLabels.cancelLaunchPrompt);

        Group graphicalEditorGroup = new Group(composite, SWT.NONE);
        graphicalEditorGroup.setText(DatabaseLabels.graphicalEditorGroup);
        graphicalEditorGroup.setLayout(new GridLayout(2, false));
        GridData graphicalEditorGroupGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        graphicalEditorGroup.setLayoutData(graphicalEditorGroupGridData);
        // With exclude set, the grid layout gives this group no size or position. Setting it after
        // setLayoutData still works because the layout reads the same GridData object, and the
        // group's spinners are still loaded, reset and saved like the others.
        graphicalEditorGroupGridData.exclude = true;

        Label propertiesLabel = new Label(graphicalEditorGroup, SWT.NONE);
        propertiesLabel.setText(DatabaseLabels.propertiesPrecision);
        propertiesPrecisionSpinner = createGroupSpinner(graphicalEditorGroup);

        Label coordinatesLabel = new Label(graphicalEditorGroup, SWT.NONE);
        coordinatesLabel.setText(DatabaseLabels.coordinatesPrecision);
        coordinatesPrecisionSpinner = createGroupSpinner(graphicalEditorGroup);

        Label angleLabel = new Label(graphicalEditorGroup, SWT.NONE);
        angleLabel.setText(DatabaseLabels.anglePrecision);
        anglePrecisionSpinner = createGroupSpinner(graphicalEditorGroup);

        // Must run after every widget exists, since it sets a selection on each field.
        loadStoredValues();

        return composite;
    }

    /**
     * The label and spinner get their own two-column composite so they share a row inside the
     * one-column page; the caller sets the spinner's range.
     */
    private Spinner createLabeledSpinner(Composite parent, String label) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gd);

        Label spinnerLabel = new Label(composite, SWT.NONE);
        spinnerLabel.setText(label);

        Spinner spinner = new Spinner(composite, SWT.BORDER);
        return spinner;
    }

    /**
     * Stored values outside 0 to 15 are moved into range when shown; for example, 20 appears as 15
     * and is saved as 15 on OK.
     */
    private Spinner createGroupSpinner(Group parent) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(0);
        spinner.setMaximum(15);
        return spinner;
    }

    @Override
    public boolean performOk() {
        // A null checkbox means createContents never ran, so there are no widgets to read and only
        // the superclass handling is done.
        if (refactorPreviewCheck == null) {
            return super.performOk();
        }

        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        store.setValue("RefactorRenamePreviewChanges",
                refactorPreviewCheck.getSelection());
        store.setValue("CodeFormatPreviewChanges",
                codeFormatPreviewCheck.getSelection());
        store.setValue("MireMex.CodeFormatLineWidth", lineWidthSpinner.getSelection());

        store.setValue("MireMex.ToolTip.ShowPalettePropertiesTooltips",
                paletteTooltipsCheck.getSelection());

        store.setValue("MireMex.ShowLineNumbers", lineNumbersCheck.getSelection());

        store.setValue("LibraryDeveloperMode", developerModeCheck.getSelection());
        store.setValue("MireMex.CreateDatasetsForDynamicVariables", datasetsCheck
                .getSelection());

        store.setValue("HideProblemView", problemViewCheck.getSelection());
        store.setValue("HideConsoleView", consoleViewCheck.getSelection());

        // The cancel-launch setting lives in the Debug UI preference store. The MireMex values
        // above are already set when this throws.
        DebugUIPlugin debugUIPlugin = DebugUIPlugin.getDefault();
        // A missing Debug UI plugin aborts the whole save with an exception rather than skipping
        // only the cancel-launch setting.
        if (debugUIPlugin == null) {
            throw new IllegalStateException("Unable to get instance of debug plugin");
        }
        IPreferenceStore storeMPC = debugUIPlugin.getPreferenceStore();
        // Only the Always radio is tested: whenever it is unselected, PROMPT is stored, including
        // the case where neither radio is selected.
        storeMPC.setValue("org.eclipse.debug.ui.cancel_launch_with_compile_errors",
                (this.cancelAlwaysRadio.getSelection() ? MessageDialogWithToggle.ALWAYS
                        : MessageDialogWithToggle.PROMPT));

        // These precision values are written after the Debug UI step, so they stay unsaved when
        // that step throws.
        store.setValue("MireMex.PropertiesNumericPrecision",
                propertiesPrecisionSpinner.getSelection());
        store.setValue("MireMex.GraphicalCoordinatesNumericPrecision",
                coordinatesPrecisionSpinner.getSelection());
        store.setValue("MireMex.GraphicalAnglePrecision", anglePrecisionSpinner.getSelection());

        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        // Reads only default values and changes only the widgets; nothing reaches a store until
        // performOk.
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        refactorPreviewCheck.setSelection(store
                .getDefaultBoolean("RefactorRenamePreviewChanges"));
        codeFormatPreviewCheck.setSelection(store
                .getDefaultBoolean("CodeFormatPreviewChanges"));
        lineWidthSpinner
                .setSelection(store.getDefaultInt("MireMex.CodeFormatLineWidth"));

        paletteTooltipsCheck.setSelection(store
                .getDefaultBoolean("MireMex.ToolTip.ShowPalettePropertiesTooltips"));

        lineNumbersCheck
                .setSelection(store.getDefaultBoolean("MireMex.ShowLineNumbers"));

        developerModeCheck.setSelection(store
                .getDefaultBoolean("LibraryDeveloperMode"));

        datasetsCheck.setSelection(store.getDefaultBoolean("MireMex.CreateDatasetsForDynamicVariables"));

        problemViewCheck.setSelection(store.getDefaultBoolean("HideProblemView"));
        consoleViewCheck.setSelection(store.getDefaultBoolean("HideConsoleView"));

        IPreferenceStore storeDefaultMPC = DebugUIPlugin.getDefault().getPreferenceStore();
        String def = storeDefaultMPC
                .getDefaultString("org.eclipse.debug.ui.cancel_launch_with_compile_errors");
        // A default that matches neither constant leaves both radios unselected, and a following
        // OK then stores PROMPT.
        this.cancelAlwaysRadio.setSelection(def.equals(MessageDialogWithToggle.ALWAYS));
        this.cancelPromptRadio.setSelection(def.equals(MessageDialogWithToggle.PROMPT));

        propertiesPrecisionSpinner.setSelection(
            store.getDefaultInt("MireMex.PropertiesNumericPrecision"));
        coordinatesPrecisionSpinner.setSelection(
            store.getDefaultInt("MireMex.GraphicalCoordinatesNumericPrecision"));
        anglePrecisionSpinner.setSelection(
            store.getDefaultInt("MireMex.GraphicalAnglePrecision"));

    }

    /**
     * Load stored values and set them as selection for corresponding ui elements.
     */
    public void loadStoredValues() {
        // IPreferenceStore getters return the key's default when no value is set, and false or 0
        // when no default is defined either.
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        refactorPreviewCheck.setSelection(store
                .getBoolean("RefactorRenamePreviewChanges"));
        codeFormatPreviewCheck.setSelection(store
                .getBoolean("CodeFormatPreviewChanges"));
        lineWidthSpinner.setSelection(store.getInt("MireMex.CodeFormatLineWidth"));

        paletteTooltipsCheck.setSelection(store
                .getBoolean("MireMex.ToolTip.ShowPalettePropertiesTooltips"));

        lineNumbersCheck.setSelection(store.getBoolean("MireMex.ShowLineNumbers"));

        developerModeCheck.setSelection(store.getBoolean("LibraryDeveloperMode"));

        datasetsCheck.setSelection(store.getBoolean("MireMex.CreateDatasetsForDynamicVariables"));

        problemViewCheck.setSelection(store.getBoolean("HideProblemView"));
        consoleViewCheck.setSelection(store.getBoolean("HideConsoleView"));

        // The stored string is compared with the two dialog constants; any other value leaves both
        // radios unselected, as in performDefaults.
        IPreferenceStore storeMPC = DebugUIPlugin.getDefault().getPreferenceStore();
        String cancelOnErrors = storeMPC
                .getString("org.eclipse.debug.ui.cancel_launch_with_compile_errors");
        this.cancelAlwaysRadio.setSelection(cancelOnErrors.equals(MessageDialogWithToggle.ALWAYS));
        this.cancelPromptRadio.setSelection(cancelOnErrors.equals(MessageDialogWithToggle.PROMPT));

        // These values go through Spinner.setSelection, which moves any number outside 0 to 15 to
        // the nearest bound.
        propertiesPrecisionSpinner.setSelection(
            store.getInt("MireMex.PropertiesNumericPrecision"));
        coordinatesPrecisionSpinner.setSelection(
            store.getInt("MireMex.GraphicalCoordinatesNumericPrecision"));
        anglePrecisionSpinner.setSelection(
            store.getInt("MireMex.GraphicalAnglePrecision"));
    }
}
