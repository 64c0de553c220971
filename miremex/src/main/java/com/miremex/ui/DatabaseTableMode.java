/*
 * Three ways a database table can be used: none, an existing table, or an imported table.
 */
package com.miremex.ui;

public enum DatabaseTableMode {
	DO_NOT_USE_DATABASE_TABLE,
	USE_EXISTING_TABLE,
	USE_IMPORTED_TABLE
}
