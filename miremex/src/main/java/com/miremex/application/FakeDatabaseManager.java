/*
 * Supplies a database manager that does no work. The connection lookup returns null, the existence
 * and usage checks return false, and shutdown, backup, initialize and file copy do nothing. Both
 * applications here register it by constructor reference as the DATABASE workspace manager.
 */
package com.miremex.application;

import com.miremex.database.IDatabaseManager;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

import java.sql.Connection;

public class FakeDatabaseManager extends AbstractWorkspaceManager implements IDatabaseManager {

    public FakeDatabaseManager(WorkspaceContext context) {
        super(context);
    }

    public Connection getConnection(OMModel model, boolean generateDatabaseLocked) {
        return null;
    }

    public boolean isDatabaseExists(String databaseId) {
        return false;
    }

    @Override
    public void shutdownIfExists(OMModel model, boolean z) {
    }

    @Override
    public void backupDatabase(OMModel model, String str) {

    }

    @Override
    public void initializeDatabaseIfExists(OMModel model) {

    }

    public void copyDatabaseFiles(OMModel model, String str) {

    }

    @Override
    public boolean isDatabaseUsed(OMModel model) {
        return false;
    }
}
