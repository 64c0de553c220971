/*
 * Contract for a migration step applied to a loaded model, given the version it was saved with and
 * a list that collects import log entries.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public interface IOldModelConverter {
    void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries);
}
