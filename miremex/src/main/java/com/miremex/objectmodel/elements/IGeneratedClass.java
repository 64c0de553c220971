/*
 * Getter and setter pairs for two text properties: additional code and import text.
 */
package com.miremex.objectmodel.elements;

public interface IGeneratedClass {

	public String getAdditionalCode();

	public void setAdditionalCode(String additionalCode);

	public String getImportText();

	public void setImportText(String importText);
}
