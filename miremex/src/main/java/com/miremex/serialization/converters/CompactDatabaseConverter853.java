/*
 * For models at version 851 or older, turns on compaction at shutdown for the model's database
 * when the database logs or has log tables; otherwise the setting is left as it was. The database
 * must be a MireMexDatabase for the cast to succeed.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class CompactDatabaseConverter853 implements IOldModelConverter {
    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings,
                        List<ImportLogEntry> log) {
        if(oldVersion.compareTo(ALPVersion.ALP_VERSION_851) > 0) {
            return;
        }
        MireMexDatabase database = (MireMexDatabase) model.getDatabase();
        if(database.isLogging() || !database.getLogTables().isEmpty()) {
            database.setShutdownCompact(true);
        }
    }
}
