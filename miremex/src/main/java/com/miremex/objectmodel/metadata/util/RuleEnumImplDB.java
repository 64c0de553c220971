/*
 * Holds database model rules as enum constants, each pairing a Boolean predicate over a model
 * element with a list of RuleEnumConstants tags. Predicates read the element's model or its
 * database and delegate to DatabaseGUIUtils or DatabaseUtils; callers fetch them through getRule,
 * which casts the stored predicate to the element type they ask for, and read the tags through
 * tags().
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;
import java.util.function.Function;

public enum RuleEnumImplDB implements IRuleHolder {

	DATABASE_EXISTS(
			element -> DatabaseGUIUtils.isDatabaseExists(element.getModel()),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.MODEL, RuleEnumConstants.DATABASE)
	),
	/**
	 * True only when neither the time-out indicator nor the script-error indicator is set on the
	 * model's database.
	 */
	DATABASE_VALID_CONNECTION(
			element -> !DatabaseUtils.hasConnectionTimedOutIndicator(element.getModel().getDatabase()) &&
					   	!DatabaseUtils.hasErrorInDatabaseScriptIndicator(element.getModel().getDatabase()),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.MODEL, RuleEnumConstants.PROPERTY_LINK, RuleEnumConstants.DATABASE, RuleEnumConstants.NOT)
	),
	/**
	 * Checks only the time-out indicator, so a database with just a script error is not reported
	 * by this constant.
	 */
	DATABASE_INVALID_CONNECTION(
			element -> DatabaseUtils.hasConnectionTimedOutIndicator(element.getModel().getDatabase()),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.MODEL, RuleEnumConstants.PROPERTY_LINK, RuleEnumConstants.DATABASE, RuleEnumConstants.NOT)
	),
	DATABASE_SCRIPT_IS_CORRECT(
			element -> !DatabaseUtils.hasErrorInDatabaseScriptIndicator(element.getModel().getDatabase()),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.OBSOLETE, RuleEnumConstants.MODEL, RuleEnumConstants.PROPERTY_LINK, RuleEnumConstants.DATABASE,
					RuleEnumConstants.NOT)
	),
	/**
	 * Evaluates true when the database has at least one table or view, and false when that list is
	 * empty.
	 */
	DATABASE_DOES_NOT_CONTAINS_TABLES_OR_VIEWS(
			element -> !element.getModel().getDatabase().getAbstractDatabaseTables().isEmpty(),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.MODEL, RuleEnumConstants.DATABASE, RuleEnumConstants.EMPTY, RuleEnumConstants.NOT)
	),
	DATABASE_EXPORT_SETTINGS_ARE_VALID(
			element -> DatabaseUtils.isExportAllowed(element.getModel()),
			List.of(RuleEnumConstants.SKIP, RuleEnumConstants.MODEL, RuleEnumConstants.DATABASE, RuleEnumConstants.TODO)
	),
	;

	private final Function<? extends OMAbstractModelElement, Boolean> rule;
	private final List<RuleEnumConstants> tags;

	RuleEnumImplDB(Function<? extends OMAbstractModelElement, Boolean> rule, List<RuleEnumConstants> tags) {
		this.rule = rule;
		this.tags = tags;
	}

	/**
	 * The cast is unchecked and does nothing at runtime; the stored lambdas take
	 * OMAbstractModelElement, so any subtype the caller picks works.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends OMAbstractModelElement> Function<T, Boolean> getRule() {
		return (Function<T, Boolean>) rule;
	}

	@Override
	public List<RuleEnumConstants> tags() {
		return tags;
	}
}
