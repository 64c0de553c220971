/*
 * Log entries for model import. Each entry is tied to a model and a severity, and optionally to an
 * element; the copying constructor attaches an existing entry's severity, element and message to
 * another model.
 */
package com.miremex.serialization.imports;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.LogSeverity;
import com.miremex.ui.ModelLogEntry;

public class ImportLogEntry extends ModelLogEntry {
    public ImportLogEntry(Model model, LogSeverity severity, AbstractModelElement object, String message) {
        super(model, severity, object, message);
    }

    public ImportLogEntry(Model model, LogSeverity severity,  String message) {
        super(model, severity, null, message);
    }

    public ImportLogEntry(Model model, ImportLogEntry logEntry) {
        super(model, logEntry.severity, logEntry.element, logEntry.message);
    }
}
