/*
 * Lets a wizard page pick where a model component's data is stored: no database table, an existing
 * table from the model's database, or a table imported through a TableImportPanel. The radio
 * buttons, the table combo and the import panel all write to the host's databaseTable and
 * storageMode values, and each change asks the wizard container to re-check its buttons.
 * createControls builds the widgets but sets no layout data. refresh() must run afterwards to
 * decide which options are visible, lay them out and move the selection off an option that is no
 * longer offered.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.combo.TableComboViewer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DatabaseTableSelectionPanel extends Composite {
    private ModelComponent model;
    private final List<OMDatabaseTable> tables;

    private NumberedWizardPage<ModelComponent> wizardPage;

    private TableImportPanel tableSelector;
    private Button useExistingTableButton;
    private TableComboViewer tableCombo;

    private Button doNotUseTableButton;
    private Button importTableButton;


    public DatabaseTableSelectionPanel(Composite parent, NumberedWizardPage<ModelComponent> page) {
        super(parent, SWT.NONE);
        this.wizardPage = page;
        this.model = page.getHost();
        tables = model.getModel().getDatabase().getTables();
        createControls();
    }

    private void createControls() {
        FormLayout layout = new FormLayout();
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.marginTop = 10;
        layout.marginBottom = 10;
        this.setLayout(layout);

        // The import panel reports its choice as a map entry whose key is the table; a null entry
        // clears databaseTable. updateButtons lets the wizard re-evaluate whether it can finish or
        // move on with the new value.
        tableSelector = new TableImportPanel(this, model.getController(), e1 -> {
            model.databaseTable.setValue(e1 == null ? null : e1.getKey());
            wizardPage.getWizard().getContainer().updateButtons();
        });

        // With no tables, the existing-table radio and combo are never created and their fields
        // stay null, so later code checks useExistingTableButton before touching either one.
        boolean hasTables = tables != null && !tables.isEmpty();

        // create user interface elements
        // do not use table
        doNotUseTableButton = new Button(this, SWT.RADIO);
        doNotUseTableButton.setText(Messages.doNotUseTable);
        // use existing table
        if (hasTables) {
            useExistingTableButton = new Button(this, SWT.RADIO);
            useExistingTableButton.setText(Messages.useExistingTable);

            // The image is created for this panel alone and disposed together with the combo
            // control on the next line, so each panel releases its own copy.
            final Image image = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
            tableCombo = new TableComboViewer(this, SWT.READ_ONLY | SWT.BORDER);
            tableCombo.getControl().addDisposeListener(e -> image.dispose());
            tableCombo.setContentProvider(ArrayContentProvider.getInstance());
            tableCombo.setLabelProvider(new LabelProvider() {
                @Override public Image getImage(Object element) {
                    return image;
                }
                public String getText(Object element) {
                    return ((OMAbstractModelElement) element).getName();
                }
            });
            tableCombo.setInput(tables);
            // The first table is preselected, so reading the combo's first selected element in
            // applySelection gives a table rather than null whenever tables exist.
            tableCombo.setSelection(new StructuredSelection(tables.get(0)));
            tableCombo.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(SelectionChangedEvent event) {
                    // Only databaseTable is written here; storageMode is switched to
                    // USE_EXISTING_TABLE by applySelection when the radio is chosen.
                    model.databaseTable.setValue((OMDatabaseTable) ((StructuredSelection) tableCombo.getSelection()).getFirstElement());
                }
            });
        }

        // import table
        importTableButton = new Button(this, SWT.RADIO);
        importTableButton.setText(Messages.importTable);

        final SelectionAdapter listener = createSelectionListener();

        // Starting state: "do not use" is selected, storageMode matches it and the import panel is
        // disabled until the import radio is chosen.
        doNotUseTableButton.setSelection(true);
        model.storageMode.setValue(TableSourceOption.DO_NOT_USE_DATABASE_TABLE);
        ComponentUtils.setEnabled(tableSelector, false);

        // add selection listeners
        doNotUseTableButton.addSelectionListener(listener);
        if (useExistingTableButton != null)
            useExistingTableButton.addSelectionListener(listener);
        importTableButton.addSelectionListener(listener);
    }

    public void refresh() {
        // Pages whose host is not a database source leave the panel untouched.
        if (!(wizardPage.getHost().isDatabaseSource())) return;
        // The "do not use" option is offered only when the component reuses an existing class.
        boolean toDoNotUseStorage = model.useExistingClass.getValue();
        boolean hasTables = tables != null && !tables.isEmpty();
        // The import radio is hidden only when there are no tables and no "do not use" option.
        // Importing is then the only choice, and the selector stays enabled without a radio.
        boolean toImportTableVisible = hasTables || toDoNotUseStorage;
        doNotUseTableButton.setVisible(toDoNotUseStorage);
        // import table
        importTableButton.setVisible(toImportTableVisible);

        // If "do not use" is selected but no longer offered, the selection moves to the existing
        // table when there is one, otherwise to import. Example: no tables and useExistingClass
        // false gives applySelection(false, false, true), which sets storageMode to
        // USE_IMPORTED_TABLE.
        if (doNotUseTableButton.getSelection() && !toDoNotUseStorage) {
            doNotUseTableButton.setSelection(false);
            if (hasTables) {
                applySelection(false, true, false);
            } else {
                applySelection(false, false, true);
            }
        }

        // Each visible control is attached 10 pixels below the previous one; layoutAnchor holds
        // the lowest control placed so far, and null means the top of the panel.
        Control layoutAnchor = null;

        // do not use table
        if (toDoNotUseStorage) {
            doNotUseTableButton.setVisible(true);
            FormData data = new FormData();
            data.left = new FormAttachment(0);
            data.top = new FormAttachment(0);
            doNotUseTableButton.setLayoutData(data);
            layoutAnchor = doNotUseTableButton;
        } else {
            doNotUseTableButton.setVisible(false);
        }
        // existing table
        if (hasTables) {
            FormData data = new FormData();
            data.left = new FormAttachment(0);
            // The existing-table radio is centred vertically on the combo beside it, so the two
            // read as one row.
            data.top = new FormAttachment(tableCombo.getControl(), 0, SWT.CENTER);
            useExistingTableButton.setLayoutData(data);

            FormData data2 = new FormData();
            data2.left = new FormAttachment(useExistingTableButton, 10);
            data2.top = layoutAnchor == null ? new FormAttachment(0) : new FormAttachment(layoutAnchor, 10);
            tableCombo.getControl().setLayoutData(data2);
            layoutAnchor = tableCombo.getControl();
        }
        // import table
        if (toImportTableVisible) {
            FormData data = new FormData();
            data.left = new FormAttachment(0);
            data.top = new FormAttachment(layoutAnchor, 10);
            importTableButton.setLayoutData(data);
            layoutAnchor = importTableButton;
        }

        // table selector
        FormData data = new FormData();
        // The selector is indented 10 pixels under a visible import radio and fills the rest of
        // the panel to the right and bottom edges.
        data.left = new FormAttachment(0, toImportTableVisible ? 10 : 0);
        data.right = new FormAttachment(100);
        data.top = new FormAttachment(layoutAnchor, 10);
        data.bottom = new FormAttachment(100);
        tableSelector.setLayoutData(data);
        // Both arguments true flush cached sizes for all descendants, so the new attachments and
        // visibility take effect.
        layout(true, true);
    }


    @Override public void dispose() {
        super.dispose();
        tableSelector.dispose();
    }

    private SelectionAdapter createSelectionListener() {
        return new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e) {
                // One listener is shared by all three radios; which flag is true follows from the
                // widget that fired the event, not from its selection state.
                boolean toDoNotUseStorage = e.widget == doNotUseTableButton;
                boolean toEnableImport = e.widget == useExistingTableButton;
                boolean toEnableImportFromDatabaseTables = e.widget == importTableButton;
                applySelection(toDoNotUseStorage, toEnableImport, toEnableImportFromDatabaseTables);
            }
        };
    }

    /**
     * Sets the radio states by hand, enables the combo only for the existing-table option, and
     * then writes the storage mode and table for whichever flag is set. Choosing "do not use"
     * changes only storageMode and leaves databaseTable as it was.
     */
    private void applySelection(boolean toDoNotUseStorage, boolean toEnableImport, boolean toEnableImportFromDatabaseTables) {
        doNotUseTableButton.setSelection(toDoNotUseStorage);
        importTableButton.setSelection(toEnableImportFromDatabaseTables);

        if (useExistingTableButton != null) {
            useExistingTableButton.setSelection(toEnableImport);
            tableCombo.getControl().setEnabled(toEnableImport);
        }

        // The selector is also enabled when the import radio is hidden, because it is then the
        // only source of a table.
        ComponentUtils.setEnabled(tableSelector, toEnableImportFromDatabaseTables || !importTableButton.getVisible());
        if (toEnableImportFromDatabaseTables) {
            // updateStatusLabel returns the panel's current choice as an entry whose key is the
            // table, or null when nothing is chosen.
            final Map.Entry tablePair = tableSelector.updateStatusLabel();
            model.databaseTable.setValue(tablePair == null ? null : (OMAbstractDatabaseTable) tablePair.getKey());
            model.storageMode.setValue(TableSourceOption.USE_IMPORTED_TABLE);
        }

        if (toEnableImport) {
            model.databaseTable.setValue((OMDatabaseTable) ((StructuredSelection) tableCombo.getSelection()).getFirstElement());
            model.storageMode.setValue(TableSourceOption.USE_EXISTING_TABLE);
        }

        if (toDoNotUseStorage) {
            model.storageMode.setValue(TableSourceOption.DO_NOT_USE_DATABASE_TABLE);
        }

        wizardPage.getWizard().getContainer().updateButtons();
    }
}
