/*
 * Maps status checks to enum constants, each holding a function that returns Status.OK or a
 * warning built by IStatusRuleHolder.warning. Most functions take an OMMireMexDatabase,
 * THERE_IS_NO_UNIQUE_KEY takes an OMDatabaseColumn, and the explicit cast on each lambda fixes
 * that parameter type. getRule hands the function back with an unchecked cast, so the caller must
 * apply it to the matching element type.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.ni;
import com.miremex.util.Status;

import java.util.function.Function;

public enum StatusEnumImplDB implements IStatusRuleHolder {

	LOGGING_IS_OFF(
			(Function<OMMireMexDatabase, Status>)
					element -> DatabaseUtils.isLoggingOff(element) ? IStatusRuleHolder.warning(ni.cf) : Status.OK
	),

	LOGGING_IS_ON_BUT_LOG_IS_NOT_CREATED_YET(
			(Function<OMMireMexDatabase, Status>)
					database -> {
				// Together the two checks warn for every database with logging on, giving ni.dj
				// when it has no log tables and ni.bd when it has some; the result is OK only when
				// logging is off.
				if (database.isLogging() && database.getLogTables().isEmpty()) {
					return IStatusRuleHolder.warning(ni.dj);
				}

				if (database.isLogging() && !database.getLogTables().isEmpty()) {
					return IStatusRuleHolder.warning(ni.bd);
				}

				return Status.OK;
			}
	),

	COMPACT_REQUIRED_WITH_LOGGER(
			(Function<OMMireMexDatabase, Status>)
					database -> {
				if (database.isLogging()) {
					return IStatusRuleHolder.warning(ni.jd);
				}

				return Status.OK;
			}
	),

	THERE_IS_NO_UNIQUE_KEY(
			(Function<OMDatabaseColumn, Status>)
					column -> {
				if (DatabaseUtils.getUniqueKeyColumns(column).isEmpty()) {
					return IStatusRuleHolder.warning(ni.fm);
				}

				return Status.OK;
			}
	),

	EXPORT_SETTINGS_ARE_INVALID(
			(Function<OMMireMexDatabase, Status>)
					database -> {
				if (!DatabaseUtils.isExportAllowed(database.getModel())) {
					return IStatusRuleHolder.warning(ni.aj);
				}

				return Status.OK;
			}
	),
	;

	private final Function<? extends OMAbstractModelElement, Status> rule;

	StatusEnumImplDB(Function<? extends OMAbstractModelElement, Status> rule) {
		this.rule = rule;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T extends OMAbstractModelElement> Function<T, Status> getRule() {
		// Applying the result to the wrong element type fails with ClassCastException inside
		// apply, not at this cast.
		return (Function<T, Status>) rule;
	}
}
