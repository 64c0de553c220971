package com.miremex.database;

import com.miremex.objectmodel.elements.OMModel;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The workspace's manager of the models' own databases: it opens their connections, finds whether
 * a model folder holds a database, shuts, backs up and copies it.
 */
public interface IDatabaseManager {
	/**
	 * @param ignoreIndicators whether to connect even while the database is marked as timed out or
	 *            as holding a faulty script
	 */
	Connection getConnection(OMModel model, boolean ignoreIndicators) throws SQLException;

	default Connection getConnection(OMModel model) throws SQLException {
		return getConnection(model, false);
	}

	/**
	 * @param path the folder of a model
	 */
	boolean isDatabaseExists(String path);

	default boolean isDatabaseExists(OMModel model) {
		return isDatabaseExists(model.getModelFolder());
	}

	void shutdownIfExists(OMModel model, boolean compact) throws SQLException;

	/**
	 * Shuts the model's database down without compacting it.
	 */
	default void shutdownIfExists(OMModel model) throws SQLException {
		shutdownIfExists(model, false);
	}

	void backupDatabase(OMModel model, String path) throws SQLException;

	void initializeDatabaseIfExists(OMModel model) throws SQLException;

	void copyDatabaseFiles(OMModel model, String srcPath);

	boolean isDatabaseUsed(OMModel model);
}
