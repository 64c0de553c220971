package com.miremex.actions.file;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Lets the user pick which models to save. Unchecked models are discarded when Save is pressed,
 * and Save is disabled while nothing is checked.
 */
class SaveModelsSelectionDialog extends MessageDialog implements ISaveModelsDialog {

    private static final String selectAllLabel = ActionsMessages.SaveModelsSelectionDialog_selectAll;
    private static final String deselectAllLabel = ActionsMessages.SaveModelsSelectionDialog_deselectAll;

    private static final String saveLabel = ActionsMessages.SaveModelsSelectionDialog_save;
    private static final String discardLabel = ActionsMessages.SaveModelsSelectionDialog_discard;
    private static final String cancelLabel = ActionsMessages.SaveModelsDialog_cancel;

    public static final String[] buttonLabelsWithCancel = new String[]{saveLabel, discardLabel, cancelLabel};
    public static final String[] buttonLabelsWithoutCancel = new String[]{saveLabel, discardLabel};

    private static final LabelProvider modelNameLabelProvider = LabelProvider.createTextProvider(model -> ((OMModel)model).getName() );

    private static final int TABLE_WIDTH = 520;
    private static final int MAX_TABLE_HEIGHT = 200;

    private final Collection<OMModel> models;
    private Collection<OMModel> modelsToSave;
    private Collection<OMModel> modelsToDiscard;

    private CheckboxTableViewer checkboxTable;
    private Button toggleButton;

    /**
     * models selection dialog constructor
     *
     * @param parent        shell of the application window
     * @param defaultButton the zero-relative index of the button which is to be established as the default button for this message dialog (0
     *                      is the first button, 1 is the second button, etc.)
     * @param modelsToSave  non empty collection of model to list in the dialog
     * @param requireCancel flag to show/hide cancel button in dialog
     */
    SaveModelsSelectionDialog(Shell parent, int defaultButton, Collection<OMModel> modelsToSave, boolean requireCancel) {
        super(parent, ErrorMessages2.SaveModelsDialog_title, null, ErrorMessages2.SaveModelsDialog_selectMessage, MessageDialog.WARNING,
                requireCancel ? buttonLabelsWithCancel : buttonLabelsWithoutCancel, defaultButton);
        this.models = new ArrayList<>(modelsToSave);
    }

    /**
     * Called to fill the dialog with the standard message dialog image controls, message
     * controls, check boxes, and buttons.
     *
     * @param parent parent composite
     * @return contents control
     */
    @Override
    protected Control createContents(Composite parent) {
        final Control contents = super.createContents(parent);

        // This must follow super.createContents. The table and the buttons exist only after it has
        // called createCustomArea and created the button bar. Every model starts checked.
        checkboxTable.setAllChecked(true);
        updateButtons();

        return contents;
    }

    /**
     * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(Composite)
     */
    @Override
    protected Control createCustomArea(Composite parent) {
        createTable(parent);
        createToggleButton(parent);
        return checkboxTable.getTable();
    }

    private void createToggleButton(Composite parent) {
        toggleButton = new Button(parent, SWT.PUSH);
        toggleButton.setText(selectAllLabel);
        toggleButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> toggleAllChecked()));
    }

    /**
     * Creates a checkbox table listing the given models.
     *
     * @param parent composite to create checkbox table in
     */
    private void createTable(Composite parent) {
        checkboxTable = new CheckboxTableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
        Table table = checkboxTable.getTable();
        table.setLinesVisible(true);
        GridData gridData = new GridData();
        gridData.widthHint = TABLE_WIDTH;

        int nModels = models.size();
        // The height covers nModels rows plus the grid lines between them plus the top and bottom
        // borders, capped at 200 px. For example, item height 20, grid line 1, border 1 and 5
        // models give 20*5 + 1*4 + 2 = 106.
        gridData.heightHint = Math.min(table.getItemHeight() * nModels + table.getGridLineWidth() * (nModels - 1) + table.getBorderWidth() * 2,
                MAX_TABLE_HEIGHT);

        table.setLayoutData(gridData);

        checkboxTable.setContentProvider(ArrayContentProvider.getInstance());
        checkboxTable.setLabelProvider(modelNameLabelProvider);
        checkboxTable.setInput(models);
        // Every check change re-evaluates the Save button and the toggle label.
        checkboxTable.addCheckStateListener(event -> updateButtons());
    }

    /**
     * Persists already made selection.
     *
     * @see org.eclipse.jface.window.Window#close()
     */
    @Override
    public boolean close() {
        // The selection is captured before super.close(), because the table widget is disposed
        // afterwards. The getters read these fields, not the table.
        modelsToSave = Arrays.stream(checkboxTable.getCheckedElements()) // Object array
                .map(OMModel.class::cast) //OMModel stream
                .collect(Collectors.toList());
        // Models left unchecked; each appears here exactly when it is not in modelsToSave.
        modelsToDiscard = models.stream()
                .filter(model -> !modelsToSave.contains(model))
                .collect(Collectors.toList());
        return super.close();
    }

    /**
     * Toggles all entries in checkbox table.
     */
    private void toggleAllChecked() {
        // The current label picks the direction: "select all" checks every row, and otherwise
        // every row is unchecked.
        checkboxTable.setAllChecked(toggleButton.getText().equals(selectAllLabel));
        updateButtons();
    }

    private void updateButtons() {
        boolean hasCheckedElements = hasCheckedElements();
        // Button 0 is Save. Disabling it while nothing is checked means Save never returns an
        // empty selection.
        getButton(0).setEnabled(hasCheckedElements);
        updateToggleText(hasCheckedElements);
    }

    /**
     * Updates text label of "toggle all entries" button
     */
    private void updateToggleText(boolean hasCheckedElements) {
        toggleButton.setText(hasCheckedElements ? deselectAllLabel : selectAllLabel);
        // The button is resized because the two labels can differ in length.
        toggleButton.pack();
    }

    private boolean hasCheckedElements() {
        return checkboxTable.getCheckedElements().length > 0;
    }

    /**
     * Get collection of models to save.
     */
    @Override
    public Collection<OMModel> getModelsToSave() {
        final int pressedButtonIndex = getReturnCode();
        return pressedButtonIndex == 0 ? modelsToSave : Collections.emptyList();
    }

    /**
     * Get collection of models to discard save changes in.
     */
    @Override
    public Collection<OMModel> getModelsToDiscard() {
        final int pressedButtonIndex = getReturnCode();
        // Save discards only the unchecked models, Discard discards every listed model, and
        // anything else discards none.
        return pressedButtonIndex == 0 ? modelsToDiscard // "Save" button pressed, discard from unchecked
                : (pressedButtonIndex == 1 ? models : Collections.emptyList()); //Discard all if "Discard" was pressed
    }
}
