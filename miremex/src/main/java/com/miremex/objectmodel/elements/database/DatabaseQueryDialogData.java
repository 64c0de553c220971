package com.miremex.objectmodel.elements.database;

/**
 * The query edited in the database query dialog, with the language its preview is written in.
 */
public class DatabaseQueryDialogData extends DatabaseQueryCodeValue {

	private LanguageForm languageForm = LanguageForm.QUERY_DSL;

	public DatabaseQueryDialogData() {
		super();
	}

	public LanguageForm getLanguageForm() {
		return languageForm;
	}

	public void setLanguageForm(LanguageForm languageForm) {
		LanguageForm old = this.languageForm;
		this.languageForm = languageForm;
		firePropertyChange("Language Form", old, languageForm);
	}
}
