/*
 * Dialog that lets the user pick database tables to import through an ImportTablesList. It reports
 * an error status until at least one table is selected. The list's callback stores the chosen
 * table entries and recomputes the status. getSelectedTables returns the last stored selection, or
 * null if the list has never reported one.
 */
package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TableImportDialog extends StatusFormDialog {

    private DatabaseImportController model;
    private List<Map.Entry<OMDatabaseTable, TableImportSettings>> selectedTables = null;

    public TableImportDialog(Shell parentShell, DatabaseImportController model) {
        super(parentShell);
        setTitle(TableImportMessages.dc);
        this.model = model;
    }

    @Override
    void createFields(Composite parent) {
        // The callback replaces the whole selection each time and refreshes the status, so the
        // status always reflects the latest list.
        final ImportTablesList tableList = new ImportTablesList(parent, model, c -> {
            selectedTables = c;
            updateStatus(computeStatus());
        });
        FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        tableList.setLayoutData(data);

        // Disposes the table list together with the dialog area.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                tableList.dispose();
            }
        });
    }

    @Override
    IStatus computeStatus() {
        // A null selection and an empty one are both errors. Both messages are empty, so only the
        // severity carries information.
        boolean noError = selectedTables != null && !selectedTables.isEmpty();
        return noError ?
                Status.info("") :
                Status.error("");
    }

    public List<Map.Entry<OMDatabaseTable, TableImportSettings>> getSelectedTables() {
        return selectedTables;
    }

    @Override
    protected Point getInitialSize() {
        Point initialSize = super.getInitialSize();
        // Fixed width and height replace whatever size the superclass computed.
        initialSize.x = 780;
        initialSize.y = 570;
        return initialSize;
    }

}
