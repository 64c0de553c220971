/*
 * Table editor type for database views, adding nothing to DatabaseTableEditor.
 */
package com.miremex.views.database.editor;

public class DatabaseViewEditor extends DatabaseTableEditor {


}
