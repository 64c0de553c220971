/*
 * Declares adding and removing ISelectModelElementListener callbacks for model element selections.
 */
package com.miremex.views;

public interface IModelElementsView {
	
	void addSelectModelElementListener(
			ISelectModelElementListener listener);

	void removeSelectModelElementListener(
			ISelectModelElementListener listener);

}
