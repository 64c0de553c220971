/*
 * Supplies a read-only PREVIEW property for database query dialog data, rendering the element as
 * QueryDSL or SQL text through an IDatabaseCodeGenerationSupport obtained from DependencyInjector;
 * every other name goes to the base handlers.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.DependencyInjector;
import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

public class DatabaseQueryDialogDataPropertySource extends AbstractModelElementPropertySource<DatabaseQueryDialogData> {

	/**
	 * Holder idiom: the injector lookup runs on first use of codeGenerationSupport, and JVM class
	 * initialization makes it happen once across threads.
	 */
	private static class CodeGenerationSupportHolder {
		
		private static final IDatabaseCodeGenerationSupport codeGenerationSupport = DependencyInjector.getFor(IDatabaseCodeGenerationSupport.class);
		
	}

	private static String getSqlPreview(OMDatabaseQueryCodeValue codeValue) {
		return CodeGenerationSupportHolder.codeGenerationSupport.getSqlString(codeValue);
	}

	/**
	 * The QUERY_DSL language form selects QueryDSL output; any other form yields SQL.
	 */
	protected Object getPreview() {
		return element.getLanguageForm() == LanguageForm.QUERY_DSL ? 
				CodeGenerationSupportHolder.codeGenerationSupport.getQueryDSLString((OMDatabaseQueryCodeValue) element) 
				: CodeGenerationSupportHolder.codeGenerationSupport.getSqlString((OMDatabaseQueryCodeValue) element);
	}

	public DatabaseQueryDialogDataPropertySource(DatabaseQueryDialogData dialogData) {
		super(dialogData);
	}

	@Override
	protected Object getCustomPropertyValue(String propertyName) {
		if ("PREVIEW".equals(propertyName)) {
			return getPreview();
		}
		return super.getCustomPropertyValue(propertyName);
	}

	@Override
	protected boolean setCustomPropertyValue(String propertyName, Object value) {
		if ("PREVIEW".equals(propertyName)) {
			// Declining here means setPropertyValue next tries the registered setter and logs an
			// error if none exists.
			return false;
		}
		return super.setCustomPropertyValue(propertyName, value);
	}
}
