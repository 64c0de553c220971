/*
 * Builds a wizard area with a name field and an editable single-column table of names, reporting
 * every validation result through the page's message and error state, which isValid then reads.
 * Clicking a row or pressing Up, Down or Enter opens a Text editor over a row through a
 * TableEditor. The editor's modify listener checks Java field-name rules and duplicates and
 * records the cell's outcome under the table's "cellError" data key; its focus-loss handler then
 * stores or reverts the text and disposes the editor. The shared cellEditor field lets the key and
 * remove handlers force the open editor to save before they change rows.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Name field plus a one-column table of item names edited in place. The table always keeps at
 * least one row, and a blank row is appended once the last row gets text. A cell's own error
 * blocks saving it and moving between rows; any error on the page blocks isValid.
 */
class NameTableComposite extends Composite {
    /**
     * Pixel margins around the whole form; the table's fixed 415-pixel column width is set
     * separately in setupTable.
     */
    private final int marginHeight = 15;
    private final int marginWidth = 15;

    private DatabaseImportWizard wizard;
    private OMOptionsList options;
    private OMModel model;
    private TableOptionsPage page;
    private String initialName;

    private Table table;

    private Text nameField;

    private Button removeButton;

    /**
     * Most recently opened cell editor. It is disposed after its focus-loss handler runs, so each
     * user checks isDisposed before sending it a FocusOut to force a save.
     */
    private Text cellEditor;

    /**
     * Label containing hint under the name field
     */
    private Label hintLabel;

    /**
     * createLayout runs last because it reads initialName and adds listeners that use model, page
     * and wizard.
     */
    public NameTableComposite(Composite parent, int style, OMModel model, DatabaseImportWizard wizard,
                              TableOptionsPage page, OMOptionsList options, String initialName) {
        super(parent, style);
        this.model = model;
        this.wizard = wizard;
        this.page = page;
        this.options = options;
        this.initialName = initialName;
        createLayout();
    }

    public String getName() {
        return nameField.getText();
    }

    /**
     * Only column 0 is tested, so blank rows such as the trailing empty row are skipped; for rows
     * "a", "", "b" the result holds the live items for "a" and "b" in table order.
     */
    public List<TableItem> getNonEmptyItems() {
        TableItem[] items = table.getItems();
        List<TableItem> nonEmptyItems = new LinkedList<>();
        for (int i = 0; i < items.length; i++) {
            TableItem tableItem = items[i];
            if (!tableItem.getText(0).equals("")) {
                nonEmptyItems.add(tableItem);
            }
        }
        return nonEmptyItems;
    }

    /**
     * Any error message on the page counts, including a cell error, so a valid name still gives
     * false while a table cell is invalid.
     */
    public boolean isValid() {
        if (nameField.getText().equals("") ||
                page.getErrorMessage() != null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates layout for the composite.
     */
    private void createLayout() {
        FormLayout layout = new FormLayout();
        layout.marginHeight = marginHeight;
        layout.marginWidth = marginWidth;
        setLayout(layout);

        Label nameLabel = new Label(this, SWT.RIGHT);
        nameLabel.setText(DatabaseLabels.dimensionNameLabel);
        nameField = new Text(this, SWT.BORDER);
        nameField.setText(initialName);
        nameField.setFocus();
        nameField.selectAll();
        // A warning is shown as a plain message and keeps the page completable, an error blocks
        // completion, and a null or OK status clears both. The cell editor re-fires this listener
        // to bring back the name field's own status after clearing the page error.
        nameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                IStatus status = ElementNameValidation.elementNameValidation(Dimension.class, nameField.getText(), model);
                if (status != null && !status.isOK()) {
                    if (status.getSeverity() == IStatus.WARNING) {
                        page.setErrorMessage(null);
                        page.setMessage(status.getMessage(), IStatus.WARNING);
                    } else {
                        page.setMessage(null);
                        page.setErrorMessage(status.getMessage());
                    }
                    page.setPageComplete(status.getSeverity() == IStatus.WARNING);
                    return;
                }
                page.setMessage(null);
                page.setErrorMessage(null);
                page.setPageComplete(true);
            }
        });

        hintLabel = new Label(this, SWT.LEFT);
        hintLabel.setText(DatabaseLabels.itemsHint);

        // FULL_SELECTION lets a click anywhere on a row select it, and the mouse handler then maps
        // the click point to a cell.
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        setupTable(table);

        removeButton = new Button(this, SWT.PUSH | SWT.FLAT);
        setupRemoveButton(removeButton);

        // The empty FormData leaves the label at the top-left corner. The field is centred
        // vertically on the label, 10 pixels to its right. The table reaches the bottom edge, and
        // its right side stops 5 pixels left of the remove button.
        FormData nameLabelData = new FormData();
        nameLabel.setLayoutData(nameLabelData);

        FormData nameFieldData = new FormData();
        nameFieldData.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
        nameFieldData.left = new FormAttachment(nameLabel, 10);
        nameFieldData.right = new FormAttachment(100);
        nameField.setLayoutData(nameFieldData);

        FormData hintLabelData = new FormData();
        hintLabelData.top = new FormAttachment(nameField, 10);
        hintLabel.setLayoutData(hintLabelData);

        FormData tableData = new FormData();
        tableData.top = new FormAttachment(hintLabel, 2);
        tableData.left = new FormAttachment(0);
        tableData.right = new FormAttachment(removeButton, -5);
        tableData.bottom = new FormAttachment(100);
        table.setLayoutData(tableData);

        FormData removeButtonData = new FormData();
        removeButtonData.top = new FormAttachment(hintLabel, 2);
        removeButtonData.right = new FormAttachment(100);
        removeButton.setLayoutData(removeButtonData);
    }

    /**
     * Sets the given table to all parameters necessary for current task.
     *
     * @param table to be set up
     */
    private void setupTable(Table table) {
        table.setHeaderVisible(true);  // show column headers
        table.setLinesVisible(true);   // show lines in table
        TableColumn columnName = new TableColumn(table, SWT.NONE);
        columnName.setWidth(415);
        columnName.setText(DatabaseLabels.itemsColumnTitle);
        // This first blank row is what the user types into at the start, and the remove handler
        // recreates it whenever the table becomes empty.
        TableItem tableItem = new TableItem(table, SWT.NONE);
        tableItem.setText(new String[]{"", ""});

        // activate remove button when table item is selected
        table.addMouseListener(new MouseAdapter() {
            // With no selection the remove button is disabled and no editor opens. Otherwise each
            // column's cell bounds are tested against the click point; with one column only cell 0
            // can match.
            public void mouseDown(MouseEvent e) {
                Table t = (Table) e.widget;
                int selected = t.getSelectionIndex();
                if (selected < 0) {
                    removeButton.setEnabled(false);
                    return;
                } else {
                    removeButton.setEnabled(true);
                }
                TableItem item = t.getItem(selected);
                Point tablePoint = new Point(e.x, e.y); // get mouse coordinates relative to the table
                for (int i = 0; i < t.getColumnCount(); i++) {
                    Rectangle cellRect = item.getBounds(i);
                    if (cellRect.contains(tablePoint)) {
                        // The field is repointed at the new editor so the key and remove handlers
                        // commit this one.
                        cellEditor = createCellEditor(t, item, cellRect, i);
                    }
                }
            }
        });

        // keys navigation in the table
        table.addKeyListener(tableKeyListener = new KeyListener() {
            public void keyReleased(KeyEvent e) {
            }

            // The same listener is later attached to every cell editor, so these keys navigate
            // whether the table or the editor has focus; all other keys are ignored.
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                    case SWT.ARROW_DOWN:
                    case SWT.CR:
                        moveToNextRow(table);
                        break;
                    case SWT.ARROW_UP:
                        moveToPreviousRow(table);
                        break;
                }
            }

            // Commits the open editor first, then moves down only if the current row has text and
            // no cell error is left. On the last row a new row is appended, so Enter keeps growing
            // the list.
            private void moveToNextRow(Table table) {
                int currentSelection = table.getSelectionIndex();
                if (currentSelection < 0) {
                    return;
                }
                if (cellEditor != null && !cellEditor.isDisposed()) {
                    // cause cell editor to be saved
                    cellEditor.notifyListeners(SWT.FocusOut, null);
                }
                // Read after the forced save, so the text is the stored value or the value it
                // reverted to.
                TableItem previousItem = table.getItem(currentSelection);
                String text = previousItem.getText();
                // When an editor was open, its focus-loss handler leaves cellError null either
                // way, so a blank current row is then what stops the move.
                if (text.length() != 0 && table.getData("cellError") == null) {
                    TableItem itemToBeActivated;
                    // The forced save may already have appended a row. With 3 rows and "c" typed
                    // in row 2, focusLost sees 3 - 2 <= 1 and adds row 3, so the selection is no
                    // longer last and row 3 is reused. The append here only happens when no editor
                    // was open.
                    if (table.getSelectionIndex() == table.getItems().length - 1) {
                        itemToBeActivated = new TableItem(table, SWT.NONE);
                    } else {
                        itemToBeActivated = table.getItem(table.getSelectionIndex() + 1);
                    }
                    table.setSelection(itemToBeActivated);
                    cellEditor = createCellEditor(table, itemToBeActivated, itemToBeActivated.getBounds(), 0);
                }
            }

            // Unlike moving down, the error check comes before the save, so while a cell is
            // invalid Up does nothing and the editor stays open. Blank rows are not checked and
            // can be left behind.
            private void moveToPreviousRow(Table table) {
                if (table.getSelectionIndex() > 0 && table.getData("cellError") == null) {
                    if (cellEditor != null && !cellEditor.isDisposed()) {
                        // cause cell editor to be saved
                        cellEditor.notifyListeners(SWT.FocusOut, null);
                    }
                    TableItem previousItem = table.getItem(table.getSelectionIndex() - 1);
                    table.setSelection(previousItem);
                    cellEditor = createCellEditor(table, previousItem, previousItem.getBounds(), 0);
                }
            }
        });
    }

    /**
     * Creates a cell editor in proper place.
     */
    private Text createCellEditor(final Table table, final TableItem rowItem, Rectangle bounds, final int column) {
        // The editor starts with the row's stored text fully selected and takes focus, so typing
        // replaces the old value.
        final Text editor = new Text(table, SWT.READ_ONLY);
        editor.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        editor.setBounds(bounds);
        editor.setText(rowItem.getText(column));
        editor.setEditable(true);
        editor.selectAll();
        editor.setFocus();

        // The TableEditor keeps the Text over the cell as the table lays out, and grabHorizontal
        // stretches it to the cell width.
        final TableEditor tableEditor = new TableEditor(table);
        tableEditor.grabHorizontal = true;
        tableEditor.horizontalAlignment = SWT.LEFT;
        tableEditor.setEditor(editor, rowItem, column);

        // validate the edited name
        editor.addModifyListener(new ModifyListener() {
            // The page error is cleared first so that the message reflects only this check. A
            // duplicate message overwrites an identifier message when both apply. Each outcome is
            // also kept as a flag on the editor's data.
            public void modifyText(ModifyEvent e) {
                page.setErrorMessage(null);

                // Names are checked against Java field-name rules at the 1.5 source and compliance
                // levels.
                IStatus javaId = JavaConventions.validateFieldName(editor.getText(), JavaCore.VERSION_1_5,
                        JavaCore.VERSION_1_5);
                if (javaId != null && !javaId.isOK()) {
                    String message = javaId.getMessage();
                    page.setErrorMessage(message);
                    editor.setData("badJavaIdentificator", true);
                } else {
                    editor.setData("badJavaIdentificator", false);
                }

                // Other rows are compared by their column-0 text. With rows "a" and "b", editing b
                // to "a" marks a duplicate. Clearing a cell while another blank row exists also
                // counts as a duplicate.
                boolean alreadyInUse = false;
                for (TableItem it : table.getItems()) {
                    if (!it.equals(rowItem) && it.getText().equals(editor.getText())) {
                        alreadyInUse = true;
                    }
                }
                if (alreadyInUse) {
                    page.setErrorMessage(ErrorMessages2.nameAlreadyInUse);
                    editor.setData("nameAlreadyInUse", true);
                } else {
                    editor.setData("nameAlreadyInUse", false);
                }

                // The cell's own outcome, kept on the table, decides storing it and moving between
                // rows; while the cell is fine the name field's own error is shown again.
                table.setData("cellError", page.getErrorMessage());
                // With the cell fine, the name field's listener runs again, so any name warning or
                // error cleared at the start is shown once more.
                if (page.getErrorMessage() == null) {
                    nameField.notifyListeners(SWT.Modify, null);
                }

                // Refreshes the wizard's Next and Finish buttons, which read the page completion
                // and isValid state set above.
                wizard.getContainer().updateButtons();
            }
        });

        editor.addFocusListener(new FocusAdapter() {
            // The row count and selection are read before any row is appended below.
            public void focusLost(FocusEvent e) {
                int itemCount = table.getItemCount();
                int selectedIndex = table.getSelectionIndex();
                // With no cell error the text is stored. With one the editor reverts to the stored
                // text and the error goes back to the name field's own, so invalid input is dropped
                // on focus loss.
                if (table.getData("cellError") == null) {
                    rowItem.setText(column, editor.getText());
                } else {
                    editor.setText(rowItem.getText(column));
                    table.setData("cellError", null);
                    nameField.notifyListeners(SWT.Modify, null);
                }

                // A blank row is appended when the stored text is non-empty and the selected row
                // is the last one. With 3 rows and index 2 selected, 3 - 2 = 1 adds a row; with
                // index 0 selected, 3 - 0 = 3 adds none.
                if (rowItem.getText(column) != null && !rowItem.getText(column).isEmpty() &&
                        itemCount - selectedIndex <= 1) {
                    new TableItem(table, SWT.NONE);
                }

                rowItem.setText(column, editor.getText());
                // Disposing the Text ends the edit; cellEditor still refers to it, which is why
                // other handlers check isDisposed.
                Control control = tableEditor.getEditor();
                if (control != null) control.dispose();
            }
        });

        // Up, Down and Enter typed in the editor run the same row navigation as on the table.
        editor.addKeyListener(tableKeyListener);

        return editor;
    }

    /**
     * tableKeyListener is assigned in setupTable. The two images are created in setupRemoveButton
     * and released in dispose.
     */
    private KeyListener tableKeyListener;
    private Image removeImage;
    private Image removeHoverImage;

    /**
     * The widgets, including the button that shows the images, are disposed first, and then the
     * images this composite created.
     */
    @Override
    public void dispose() {
        super.dispose();
        removeImage.dispose();
        removeHoverImage.dispose();
    }

    /**
     * Sets up a button ("Remove item") allows users to remove selected item from the table.
     *
     * @param button to be set up
     */
    private void setupRemoveButton(Button button) {
        // Both button images are looked up by name as toolbar images in the components bundle.
        ImageManager imageManager = new ImageManager("com.miremex.components");
        removeImage = loadImage(imageManager, "RemoveItem2");
        removeHoverImage = loadImage(imageManager, "RemoveItem2Over");
        button.setImage(removeImage);

        button.setToolTipText(DatabaseLabels.removeItemTooltip);
        button.setEnabled(false);
        // The hover image appears only while a row is selected, and leaving the button always
        // restores the normal image.
        button.addMouseTrackListener(new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
            }

            public void mouseExit(MouseEvent e) {
                removeButton.setImage(removeImage);
            }

            public void mouseEnter(MouseEvent e) {
                if (table.getSelectionIndex() != -1) {
                    removeButton.setImage(removeHoverImage);
                }
            }
        });
        button.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Removing a row can change whether the page is valid, so the wizard buttons are
                // refreshed once the click completes.
                removeButton.setImage(removeImage);
                wizard.getContainer().updateButtons();
            }

            @Override
            public void mouseDown(MouseEvent e) {
                // The selection and count are captured before the forced save and the removal,
                // since either may change the rows.
                int selected = table.getSelectionIndex();
                int itemCount = table.getItemCount();
                if (selected != -1) {
                    removeButton.setImage(removeImage);
                    if (cellEditor != null && !cellEditor.isDisposed()) {
                        // cause cell editor to be saved
                        cellEditor.notifyListeners(SWT.FocusOut, null);
                    }
                    TableItem removed = table.getItem(selected);
                    // If the removed row's text also appears in another row, the page error is
                    // cleared and the buttons refreshed. For rows "a" and "a", removing one leaves
                    // a unique name.
                    boolean alreadyInUse = false;
                    for (TableItem it : table.getItems()) {
                        if (!it.equals(removed) && it.getText().equals(removed.getText())) {
                            alreadyInUse = true;
                        }
                    }
                    if (alreadyInUse) {
                        page.setErrorMessage(null);
                        wizard.getContainer().updateButtons();
                    }
                    table.remove(selected);
                    // When one row remains, selected is re-read after the removal, and the button
                    // is disabled if that remaining selected row is blank.
                    if (itemCount == 2) {
                        selected = table.getSelectionIndex();
                        if (selected != -1 && table.getItem(selected).getText().equals("")) {
                            removeButton.setEnabled(false);
                        }
                    }
                    // Selects the row above the removed one, so removing index 2 of 4 selects
                    // index 1; removing row 0 selects the new first row.
                    if (selected > 0) {
                        table.select(selected - 1);
                    } else if (table.getItems().length > 0) {
                        table.select(0);
                    } else {
                        removeButton.setEnabled(false);
                    }
                }

                // Keeps the table from staying empty. Removing the only row "a" leaves 0 items, so
                // a fresh blank row is added and selected.
                if (table.getItemCount() == 0) {
                    TableItem item = new TableItem(table, SWT.NONE);
                    item.setText(new String[] { "", "" });
                    table.setSelection(item);
                }
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });
    }

    /**
     * Loads image from the given {@link ImageManager} by given name.
     *
     * @param imageManager image manager to load from
     * @param name image name
     * @return image loaded or null if not found
     */
    private Image loadImage(ImageManager imageManager, String name) {
        // The caller owns any created image and must dispose it; a missing descriptor yields null.
        Image image = null;
        ImageDescriptor desc = imageManager.findImage(name, ImageManager.ImageType.TOOLBAR);
        if (desc != null) {
            image = desc.createImage();
        }
        return image;
    }
}
