/*
 * Shows a checkable table of database tables offered for import and reports the user's choice
 * through a callback. refreshTable seeds a per-entry checked map from import settings already
 * stored for the same connection, links previously imported tables to their existing model table,
 * and flags name clashes for new ones. Each check change goes through setItemChecked and
 * updateStatusLabel. These recompute whether the overwrite controls and the error indicator show,
 * then pass the checked entries to the consumer, or an empty list while any checked entry has an
 * unresolved name clash. The column-0 header image mirrors whether all rows are checked, and
 * clicking it toggles them all.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.database.TableConflictPolicy;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ImportTablesList extends DatabaseImportComposite {

    /**
     * Check state per table entry, keyed by the entry object itself. It is cleared and rebuilt in
     * refreshTable and is the only source for selectedEntries.
     */
    private final Map<Map.Entry<OMDatabaseTable, TableImportSettings>, Boolean> checkedStates = new HashMap<>();

    /**
     * Receives the checked entries after each change, or an empty list while conflicts exist.
     */
    private final Consumer<List<Map.Entry<OMDatabaseTable, TableImportSettings>>> selectionConsumer;

    private Image checkedImage;
    private Image uncheckedImage;

    public ImportTablesList(Composite parent, DatabaseImportController controller, Consumer<List<Map.Entry<OMDatabaseTable, TableImportSettings>>> selectionConsumer) {
        super(parent, controller);
        this.selectionConsumer = selectionConsumer;
        // These two images back the header check indicator. They are created here and disposed in
        // dispose.
        ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
        checkedImage = imageManager.findImage("checked", ImageManager.ImageType.ROOT).createImage();
        uncheckedImage = imageManager.findImage("unchecked", ImageManager.ImageType.ROOT).createImage();
        getTable().getColumn(0).addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicking the header toggles all rows: if every row is checked they all become
                // unchecked, otherwise they all become checked. Only rows whose state differs are
                // updated, each through setItemChecked, so the status is recomputed once per
                // changed row.
                boolean newState = !UiUtils.allItemsChecked(getTable());
                for (TableItem item : getTable().getItems()) {
                    if (item.getChecked() != newState) {
                        item.setChecked(newState);
                        setItemChecked((Map.Entry<OMDatabaseTable, TableImportSettings>) item.getData(), newState);
                    }
                }
                updateHeaderCheck(newState);
            }
        });
    }

    @Override
    protected TableToolbarDecorator<Map.Entry<OMDatabaseTable, TableImportSettings>, Map.Entry<OMDatabaseTable, TableImportSettings>> createTableToolbar() {
        // Ties the decorator's check column to checkedStates. An entry with no recorded state
        // reads as checked, user toggles go through setItemChecked, and an edit only recomputes
        // the status.
        return super.createTableToolbar().setChecked(true)
                .setCheckValueGetter(entry -> {
                    Boolean isChecked = checkedStates.get(entry);
                    return isChecked == null ? true : isChecked;
                })
                .setCheckValueSetter((item, checked) -> setItemChecked(item, checked))
                .setEditAction((entry, result) -> {
                    updateStatusLabel();
                });
    }

    @Override
    protected void refreshTable(Table table, List<Map.Entry<OMDatabaseTable, TableImportSettings>> tables) {
        checkedStates.clear();
        // Existing import settings of this MireMex database whose connection properties equal the
        // current model database, keyed by external table name. When two settings share a name,
        // the first one wins.
        Map<String, OMImportSettings> existingImportSettingsName = getImportContext().getMireMexDatabase().getImportSettings().stream()
                .filter(importSettings -> ModelUtilities.checkPropertiesEquals(importSettings.getConnectionProperties(), getImportContext().getModelDatabase()))
                .collect(Collectors.toMap(OMImportSettings::getExternalTableName, Function.identity(), (o1, o2) -> o1));

        for (var entry : tables) {
            OMImportSettings importSettings = existingImportSettingsName.get(entry.getValue().getExternalTableName());

            // A row starts checked when no settings exist for this connection at all, or when this
            // table was imported before. Example: with settings only for orders and tables orders
            // and items, orders is checked and items unchecked; with no settings, both are
            // checked.
            checkedStates.put(entry, existingImportSettingsName.isEmpty() || importSettings != null);
            if (importSettings != null) {
                // A conflicting table already set on the entry is kept. Otherwise the entry is
                // pointed at the previously imported model table, set to overwrite it, and renamed
                // to that table's name.
                if (entry.getValue().getConflictingTable() == null) {
                    entry.getValue().setConflictingTable(importSettings.getTableReference().getElement());
                    entry.getValue().setConflictPolicy(TableConflictPolicy.OVERWRITE_TABLE);
                    entry.getKey().setName(importSettings.getTableReference().getElement().getName());
                }
                // The auto-import flag is copied from the stored setting even when a conflicting
                // table was already set.
                entry.getValue().setAutoImport(importSettings.isAutoImport());
            }
            else {
                // For a table not imported before, the name is validated against the MireMex
                // database. Any non-OK status marks the entry as having a name conflict.
                IStatus status = ElementNameValidation.elementNameValidation(entry.getKey().getName(), entry.getKey(), getImportContext().getMireMexDatabase(), true);
                entry.getValue().setConflictingTableName(!status.isOK());
            }
        }

        setOverwriteControlsVisible(hasUnresolvedTables(checkedStates));

        boolean hasConflicts = hasConflicts(checkedStates);
        setErrorVisible(hasConflicts);
        selectionConsumer.accept(hasConflicts ? List.of() : selectedEntries(checkedStates));
        // Here the header reflects checkedStates, whereas updateStatusLabel reads the table items.
        updateHeaderCheck(!checkedStates.containsValue(false));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Images made with createImage are owned here and must be disposed explicitly.
        checkedImage.dispose();
        uncheckedImage.dispose();
    }

    /**
     * Only a checked entry whose name clashes and has no conflicting table to overwrite counts as
     * a conflict. Unchecked entries are ignored.
     */
    private boolean hasConflicts(Map<Map.Entry<OMDatabaseTable, TableImportSettings>, Boolean> checkedStates) {
        for (var entry : checkedStates.entrySet()) {
            if (entry.getValue() && (entry.getKey().getValue().hasTableNameConflicts() && entry.getKey().getValue().getConflictingTable() == null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any checked entry targets an existing table, that is, has a conflicting table set.
     * This is what makes the overwrite controls visible.
     */
    private boolean hasUnresolvedTables(Map<Map.Entry<OMDatabaseTable, TableImportSettings>, Boolean> checkedStates) {
        for (var entry : checkedStates.entrySet()) {
            if (entry.getValue() && (entry.getKey().getValue().getConflictingTable() != null)) {
                return true;
            }
        }
        return false;
    }

    private void setItemChecked(Map.Entry<OMDatabaseTable, TableImportSettings> item, boolean checked) {
        checkedStates.put(item, checked);
            updateStatusLabel();
    }

    @Override
    protected void updateValidation() {
        updateStatusLabel();
    }

    private void updateStatusLabel() {
        boolean enabled = hasUnresolvedTables(checkedStates);
        setOverwriteControlsVisible(enabled);

        boolean hasConflicts = hasConflicts(checkedStates);
        setErrorVisible(hasConflicts);
        selectionConsumer.accept(hasConflicts ? List.of() : selectedEntries(checkedStates));
        updateHeaderCheck(UiUtils.allItemsChecked(getTable()));
    }

    private List<Map.Entry<OMDatabaseTable, TableImportSettings>> selectedEntries(Map<Map.Entry<OMDatabaseTable, TableImportSettings>, Boolean> source) {
        // The list follows HashMap iteration order, not the row order of the table.
        return source.keySet().stream().filter(o -> source.get(o)).collect(Collectors.toList());
    }

    private void updateHeaderCheck(boolean state) {
        // With no rows, the header shows no image at all rather than an unchecked box.
        if (getTable().getItemCount() != 0) {
            getTable().getColumn(0).setImage(state ? checkedImage : uncheckedImage);
        }
        else {
            getTable().getColumn(0).setImage(null);
        }
    }
}
