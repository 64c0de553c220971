/*
 * Ties a named connectivity object to a Database. The constructor rejects a null database and can
 * register the accessor with it, and onDestroy unregisters it. checkAccess allows use only through
 * the license reached via the database owner's engine.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.internal.RuntimeLicense;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

@Deprecated
public abstract class DatabaseAccessor extends ConnectivityBase {

    private static final long serialVersionUID = -2426685699463608661L;

    /**
     * Reference to actual database connection
     */
    protected transient Database database;

    protected DatabaseAccessor(String name, Database database, boolean registerInTheDatabase) {
        super(name);
        // Checked after super(name) so the error message can include the accessor's name.
        if (database == null) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.nullDatabase, name));
        }
        this.database = database;
        if (registerInTheDatabase) {
            database.registerAccessor(this);
        }
    }

    final Database getDatabase() {
        return database;
    }

    final void setDatabase(Database db) {
        this.database = db;
    }

    protected void onDetach() { }

    @Override
    protected void onDestroy() {
        // Unregisters on every destroy, even when the constructor was told not to register.
        database.unregisterAccessor(this);
    }

    protected void checkAccess() {
        // A null database, null owner or null license leaves rl null, which always ends in the
        // exception below.
        final RuntimeLicense rl = this.database == null || this.database.owner == null ? null : (RuntimeLicense) this.database.owner.getEngine().getVMethods();
        if ( rl != null && (
                rl.getEditionLevel() != 0 || (rl.getFeatureFlags() & 0x8000) != 0
                )
           ) {
            return;
        }
        final RuntimeException ex = new RuntimeException(SharedUtils.formatSafe(ErrorMessages.databaseAccessNotAllowed, describeState()));
        // keep only the outermost frame in the reported stack trace
        final StackTraceElement[] st = ex.getStackTrace();
        ex.setStackTrace(st.length > 0 ? new StackTraceElement[]{ st[st.length - 1] } : st);
        throw ex;
    }
}
