/*
 * A NatTable cell editor for a filter row cell that shows an ALFilterNatCombo dropdown of column
 * values and passes a new filter on to the table only when the dropdown's OK button is pressed.
 * createEditorControl builds the combo from the filter model's batched values for the column, and
 * addComboListeners wires up Escape, mouse, shell-close and OK handling. In inline mode,
 * activateCell opens the dropdown once the text control is first moved or resized. The editor
 * value is a FilterData held in the combo's filter data holder, so the combo must exist before any
 * value method or commit is called. commit compares that FilterData with the model's stored filter
 * for the column before handing off to the base class.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.configuration.ALImagePainter;
import com.miremex.views.database.editor.data.IBatchedList;

import org.eclipse.draw2d.Cursors;
import org.eclipse.nebula.widgets.nattable.data.convert.ConversionFailedException;
import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.widget.EditModeEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FilterRowComboBoxCellEditor<E, F> extends AbstractCellEditor {

    /**
     * Created anew by createEditorControl on each activation and stays null until then, so
     * getCanonicalValue, getEditorValue and setEditorValue cannot be used before activation.
     */
    private ALFilterNatCombo filterCombo;
    protected  int maxVisibleItems;

    private IFilterModel<E, F> filterModel;

    protected boolean multiselect = false;
    protected boolean useCheckbox = false;

    protected String multiselectValueSeparator = null;
    protected String multiselectTextPrefix = null;
    protected String multiselectTextSuffix = null;
    private SortHeaderLayer sortHeaderLayer;
    private ALImagePainter imagePainter;
    private IBatchedList<E> batchedValues;
    /**
     * True only while the OK listener's commit call runs, which lets commit tell an OK-triggered
     * commit apart from every other caller.
     */
    private boolean okPressed = false;

    /**
     * Multiselect and checkbox mode are both forced on here, overriding the false field
     * initializers.
     */
    public FilterRowComboBoxCellEditor(IFilterModel<E, F> filterModel, int maxVisibleItems,
                                       SortHeaderLayer<E> sortHeaderLayer, ALImagePainter imagePainter) {
        this.filterModel = filterModel;
        this.maxVisibleItems = maxVisibleItems;
        this.sortHeaderLayer = sortHeaderLayer;
        this.imagePainter = imagePainter;
        this.multiselect = true;
        this.useCheckbox = true;
    }


    /**
     * Canonical and editor value are the same FilterData object from the combo's holder, with no
     * display conversion in between.
     */
    @Override
    public FilterData getCanonicalValue() {
        return (FilterData) filterCombo.getFilterDataHolder().get();
    }

    @Override
    public FilterData getEditorValue() {
        return (FilterData) filterCombo.getFilterDataHolder().get();
    }

    @Override
    public void setEditorValue(Object value) {
        filterCombo.getFilterDataHolder().set((FilterData) value);
    }


    private void addComboListeners(final ALFilterNatCombo combo) {
        combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                    // Keypad Enter is caught and does nothing, so it cannot commit; only the OK
                    // button leads to a commit that changes the filter.
                    case SWT.KEYPAD_CR:
                        // Typing Enter should not commit
                        break;
                    case SWT.ESC:
                        close();
                        break;
                    default:
                        break;
                }
            }
        });
        combo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Only a single-select combo in dialog mode closes its dropdown on mouse up; in
                // multiselect mode the dropdown stays open so several values can be ticked.
                if (!multiselect && FilterRowComboBoxCellEditor.this.editMode == EditModeEnum.DIALOG) {
                    combo.hideDropdownControl();
                }
            }
        });
        // Closing the combo's shell closes the editor, but this is wired only in inline mode.
        if (this.editMode == EditModeEnum.INLINE) {
            combo.addShellListener(new ShellAdapter() {
                @Override
                public void shellClosed(ShellEvent e) {
                    close();
                }
            });
        }

        combo.addOkButtonPressedListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The flag is set before commit and reset right after it, so only this call sees
                // okPressed as true; the dropdown is hidden first.
                okPressed = true;
                combo.hideDropdownControl();
                commit(SelectionLayer.MoveDirectionEnum.NONE, true);
                okPressed = false;
            }
        });
    }

    public boolean isMultiselect() {
        return this.multiselect;
    }

    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
    }

    public boolean isUseCheckbox() {
        return this.useCheckbox;
    }

    public void setUseCheckbox(boolean useCheckbox) {
        this.useCheckbox = useCheckbox;
    }

    /**
     * An OK press is passed on to super.commit only if its FilterData differs from the model's
     * entry for the column. Example: OK with type ALL while the column has no entry, or OK with
     * data equal to the stored entry, just closes (if asked) and returns true. Any commit not made
     * by OK takes the same shortcut. Returns false when already closed, when super.commit returns
     * false, on ConversionFailedException, or on any other exception, which is logged.
     */
    @Override
    public boolean commit(SelectionLayer.MoveDirectionEnum direction, boolean closeAfterCommit) {
        if (!isClosed()) {
            try {
                FilterData newData = this.getCanonicalValue();
                Object oldData = filterModel.getFilterDataMap().get(layerCell.getColumnIndex());
                // only an OK press with a changed filter is passed on to the table
                if (!this.okPressed || newData == null || newData.getType() == FilterTypeEnum.ALL && oldData == null || newData.equals(oldData)) {
                    if (closeAfterCommit) {
                        close();
                    }
                    return true;
                }
                if (super.commit(direction, closeAfterCommit)) {
                    return true;
                }
            } catch (ConversionFailedException e) {
                return false;
            } catch (Exception e) {
                ErrorHandlingUtils.log("Error on updating cell value: " + e.getLocalizedMessage(), e);
                return false;
            }
        }
        return false;
    }


    @Override
    public ALFilterNatCombo createEditorControl(Composite parent) {
        int rows = 42;
        // Loads the column's values starting at index 0 and keeps them in a field so that the
        // anonymous subclass's getBatchedList can return this same list.
        this.batchedValues = filterModel.getValues(layerCell.getColumnIndex(), 0);
        this.filterCombo = new ALFilterNatCombo(parent, this.cellStyle, this.maxVisibleItems,
                rows, () -> imagePainter.getImage(layerCell, null), sortHeaderLayer, layerCell) {
            @Override
            IBatchedList<E> getBatchedList() {
                return batchedValues;
            }
        };
        this.filterCombo.setCursor(Cursors.IBEAM);
        this.addComboListeners(this.filterCombo);
        return this.filterCombo;
    }

    @Override
    protected Control activateCell(final Composite parent, final Object originalCanonicalValue) {
        this.createEditorControl(parent);

        // In inline mode the dropdown opens on the first move or resize of the text control, and
        // the listener then removes itself so this happens only once per activation.
        if (this.editMode == EditModeEnum.INLINE) {
            this.filterCombo.addTextControlListener(new ControlAdapter() {
                @Override
                public void controlMoved(ControlEvent e) {
                    // Passes whether editing was started by a typed character, that is, whether
                    // the original value is a Character.
                    FilterRowComboBoxCellEditor.this.filterCombo.showDropdownControl(originalCanonicalValue instanceof java.lang.Character);
                    FilterRowComboBoxCellEditor.this.filterCombo.removeTextControlListener(this);
                }

                @Override
                public void controlResized(ControlEvent e) {
                    FilterRowComboBoxCellEditor.this.filterCombo.showDropdownControl(originalCanonicalValue instanceof java.lang.Character);
                    FilterRowComboBoxCellEditor.this.filterCombo.removeTextControlListener(this);
                    // Only the resize path also refreshes the combo's filter viewer after opening
                    // the dropdown.
                    FilterRowComboBoxCellEditor.this.filterCombo.filterViewer.refresh();
                }
            });
        }

        return this.filterCombo;
    }

    @Override
    public Control getEditorControl() {
        return this.filterCombo;
    }


}
