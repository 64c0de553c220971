package com.miremex.database;

/**
 * The entry to the model database of a workspace: {@link #om} keeps the object model of the
 * database and the database schema in step, {@link #data} reads and writes the rows of its tables.
 */
public final class ALDB {

	private ALDB() {
	}

	public static DatabaseOMProcessor om(IDatabaseManager databaseManager) {
		return new DatabaseOMProcessor(databaseManager);
	}

	public static DatabaseDataAccessor data(IDatabaseManager databaseManager) {
		return new DatabaseDataAccessor(databaseManager);
	}
}
