/*
 * Source kinds; with DATABASE_TABLE, PopulationDatabasePage requires a table unless an existing
 * class is used.
 */
package com.miremex.ui;

public enum SourceType2 {
	SIMPLE_AGENT, DATABASE_TABLE, TEMPLATE, PROCESS
}
