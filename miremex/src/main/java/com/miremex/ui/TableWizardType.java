/*
 * Lists the table wizard kinds, each with a title, a description, a help path and a validator that
 * maps a TableImportController to an error message, or to null when nothing is wrong.
 */
package com.miremex.ui;

import java.util.function.Function;

public enum TableWizardType {

	EMPTY_TABLE(DialogMessages.gcm, DialogMessages.kkb, "table_wizard/empty_table"),
	IMPORT_TABLES(DialogMessages.bak, DialogMessages.lim, "table_wizard/import"),
	/**
	 * This validator has a side effect: it loads the clipboard data, returns null when that
	 * succeeds and ErrorMessages2.kh when it fails.
	 */
	FROM_EXCEL_CLIPBOARD(DialogMessages.fnk, DialogMessages.ael, "table_wizard/from_excel", controller -> {
		if (controller.getImportService().loadClipboardData()) {
			return null;
		} else {
			return ErrorMessages2.kh;
		}
	});
	
	private String title;
	private String description;
	private String helpPath;
	private Function<TableImportController, String> validator;
	
	private TableWizardType(String title, String description, String helpPath,
			Function<TableImportController, String> validator) {
		this.title = title;
		this.description = description;
		this.helpPath = helpPath;
		this.validator = validator;
	}
	
	/**
	 * Kinds built with this constructor get a validator that always returns null, so EMPTY_TABLE
	 * and IMPORT_TABLES never report an error.
	 */
	private TableWizardType(String title, String description, String helpPath) {
		this(title, description, helpPath, controller -> null);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getHelpPath() {
		return helpPath;
	}

	public Function<TableImportController, String> getValidator() {
		return validator;
	}
	
	
}
