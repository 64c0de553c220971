/*
 * Keeps one JDBC connection per model, opened on demand through the database server and reused
 * while it stays open. getConnection refuses to connect when the model's database carries a
 * timed-out or script-error indicator, unless told to ignore them. openConnection records failures
 * as those indicators and offers a retry dialog for failures other than script errors. It creates
 * initial content when the properties file was absent before connecting. When listening is
 * enabled, init registers a listener that copies database contents back into the object model
 * after an experiment stops. Shutdown closes the connection and drops it from the cache.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;
import com.miremex.ui.bd;
import com.miremex.ui.ExperimentListener;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class DatabaseManager extends AbstractWorkspaceManager implements IDatabaseManager {

	private static final String SQL_STATE_SCRIPT_ERROR = "S1000";
	private static final String SCRIPT_ERROR_MESSAGE = "error in script file";

	/**
	 * Returns the manager held by the global workspace context, which need not be this instance.
	 */
	public static IDatabaseManager global() {
		return MireMexWorkspace.getGlobalContext().getDatabaseManager();
	}

	private final MireMexDatabaseServer databaseServer = new MireMexDatabaseServer();
	/**
	 * Cache of connections keyed by model. Shutdown removes an entry, and getConnection replaces
	 * an entry whose connection has been closed.
	 */
	private final Map<OMModel, Connection> connections = new HashMap<>();
	/**
	 * When false, init registers no experiment listener.
	 */
	private final boolean listenToExecution;

	public DatabaseManager(WorkspaceContext context) {
		this(context, true);
	}

	protected DatabaseManager(WorkspaceContext context, boolean listenToExecution) {
		super(context);
		this.listenToExecution = listenToExecution;
	}

	public void init() {
		if (listenToExecution) {
			// after an experiment stops, pull the database contents back into the object model
			ExperimentListener listener = new ExperimentListener() {

				public void stop(IExperiment experiment) {
					// The sync runs later on the SWT display thread, so stop returns before the
					// database is read.
					Display.getDefault().asyncExec(() -> {
						OMModel model = experiment.getModel();
						if (isDatabaseExists(model)) {
							try {
								ALDB.om(DatabaseManager.this).syncDatabaseToOM(model);
							} catch (SQLException e) {
								Logger.log(e);
							}
						}
					});
				}
			};
			context.getModelExecutor().addListener(listener);
		}
	}

	/**
	 * Compaction is requested when either the argument or the model's own setting asks for it. The
	 * finally block drops the cache entry and closes the connection even if the statement fails.
	 */
	private void shutdown(OMModel model, boolean compact) throws SQLException {
		Connection conn = getConnection(model);
		try (Statement stmt = conn.createStatement()) {
			stmt.execute(DatabaseSQLBuilder.buildShutdownQuery(compact || model.getDatabase().isShutdownCompact()));
		} finally {
			connections.remove(model);
			conn.close();
		}
	}

	@Override
	public Connection getConnection(OMModel model, boolean ignoreIndicators) throws SQLException {
		// These checks stop a database already marked as broken from causing another connection
		// attempt and dialog. Passing true skips them.
		if (!ignoreIndicators) {
			OMMireMexDatabase database = model.getDatabase();
			if (DatabaseUtils.hasConnectionTimedOutIndicator(database)) {
				throw new SQLException(bd.bg);
			}
			if (DatabaseUtils.hasErrorInDatabaseScriptIndicator(database)) {
				throw new SQLException(bd.cc);
			}
		}
		Connection connection = connections.get(model);
		// A cached connection that was closed elsewhere is not reused; openConnection replaces it.
		if (connection != null && !connection.isClosed()) {
			return connection;
		} else {
			return openConnection(model);
		}
	}

	private Connection openConnection(OMModel model) throws SQLException {
		// Captured before connecting, so the check near the end reflects the state before this
		// attempt.
		boolean databaseExists = isDatabaseExists(model);
		Connection connection;
		// The script-error indicator is cleared for each attempt and is added again below if the
		// same error recurs.
		IndicatorsUtils.removeIndicators(model.getDatabase(), IndicatorReasonEnum.ERROR_IN_DATABASE_SCRIPT_FILE);
		try {
			connection = this.databaseServer.getConnection(model.getJavaPackageName(), model.getModelFolder());
			connections.put(model, connection);
			// When a timed-out indicator was present and removed, the model is reloaded from the
			// existing database.
			if (IndicatorsUtils.removeIndicators(model.getDatabase(), IndicatorReasonEnum.CONNECTION_TIMED_OUT)) {
				initializeDatabaseIfExists(model);
			}
		} catch (SQLException e) {
			// A script error is recognised by its SQL state together with the message prefix. It
			// is rethrown without a retry dialog.
			if (SQL_STATE_SCRIPT_ERROR.equals(e.getSQLState()) && e.getMessage() != null
					&& e.getMessage().startsWith(SCRIPT_ERROR_MESSAGE)) {
				if (!DatabaseUtils.hasErrorInDatabaseScriptIndicator(model.getDatabase())) {
					// add indicator only once
					ModelUtilities.addIndicator(model.getDatabase(), new Indicator(model.getDatabase(), null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.ERROR_IN_DATABASE_SCRIPT_FILE, bd.cc));
				}
				throw e;
			}

			// Any other failure shows the dialog. A result of 0 retries recursively, with no limit
			// on the number of retries.
			int res = MireMexWorkspace.getGlobalContext().getUIManager().showConnectionTimedOutDialog(model);
			if (res == 0) {
				return openConnection(model);
			} else {
				// The guard keeps the indicator from being added twice.
				if (!DatabaseUtils.hasConnectionTimedOutIndicator(model.getDatabase())) {
					ModelUtilities.addIndicator(model.getDatabase(), new Indicator(model.getDatabase(), null, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.CONNECTION_TIMED_OUT, bd.bg));
				}
				throw e;
			}

		}
		// Reached only after a successful connect.
		if (!databaseExists) {
			DatabaseInitializer.createALContent(connection);
		}
		return connection;
	}

	public void initializeDatabaseIfExists(OMModel model) {
		if (isDatabaseExists(model)) {
			ALDB.om(this).reloadFromExistingDB(model);
		}
	}

	@Override
	public boolean isDatabaseExists(String path) {
		// Existence depends only on whether the properties file is in the given folder.
		return new File(path, DatabaseUtils.DATABASE_PROPERTIES_FILE).exists();
	}

	public void shutdownIfExists(OMModel model, boolean compact) throws SQLException {
		if (isDatabaseExists(model)) {
			shutdown(model, compact);
		}
	}

	public void backupDatabase(OMModel model, String path) throws SQLException {
		try (Statement stmt = getConnection(model).createStatement()) {
			stmt.execute(DatabaseSQLBuilder.buildBackupQuery(path));
		}
	}

	public void copyDatabaseFiles(OMModel model, String srcPath) {
		// Files are copied only when the model folder already contains a database directory.
		// Otherwise the call does nothing.
		File f = new File(model.getModelFolder() + "/" + "database");
		if (f.exists() && f.isDirectory()) {
			FileUtils.copyFolderToFolder(new File(srcPath), new File(model.getModelFolder()), "database");
		}
	}

	public boolean isDatabaseUsed(OMModel model) {
		OMMireMexDatabase database = model.getDatabase();
		// A database excluded from the build is never counted as used. Otherwise it is used when
		// its files exist or logging is on.
		if (database.isExcludeFromBuild()) {
			return false;
		}
		if (!isDatabaseExists(model) && !database.isLogging()) {
			return false;
		}
		return true;
	}

	protected void endExecutionImpl() {
	}

	public void updateAll() {
		// A failure in one model is logged, and the loop continues with the remaining models.
		for (OMModel m : MireMexWorkspace.getGlobalContext().getModels()) {
			try {
				if (this.isDatabaseExists(m)) {
					ALDB.om(this).deserialize(m, m.getDatabase());
				}
			} catch (SQLException e) {
				Logger.log(e);
			}
		}
	}

}
