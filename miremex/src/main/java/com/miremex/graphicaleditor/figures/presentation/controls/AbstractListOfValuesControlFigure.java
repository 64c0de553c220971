package com.miremex.graphicaleditor.figures.presentation.controls;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.controls.ListOfValuesControl;

import java.util.HashSet;
import java.util.Set;

/**
 * Represent abstract control with list of values.
 * 
 */
public abstract class AbstractListOfValuesControlFigure<T extends ListOfValuesControl> extends AbstractControlWithTextFigure<T> {

	/**
	 * Relevant properties of the figure. 
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractControlWithTextFigure.relevantProperties);
	static {
		// Adds to a copy, so the property set of controls with text is left unchanged.
		relevantProperties.add("String Values");
	};
	
	/**
	 * List of values of the control. 
	 */
	protected String[] values;
	
	/**
	 * Creates new control with list of values.
	 * @param control control
	 */
	public AbstractListOfValuesControlFigure(T control) {
		super(control);
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure
	 * #saveState()
	 */
	protected void saveState() {
		// The values are saved before the base state. They are the array the control returns.
		values = getControl().getValues();
		super.saveState();
	}
	
	/**
	 * @see com.miremex.graphicaleditor.figures.presentation.controls.AbstractControlWithTextFigure
	 * #equalsSavedState()
	 */
	protected boolean equalsSavedState() {		
		// The figure is re-rendered when the base state, the text state or the values list
		// changes.
		if(super.equalsSavedState() &&
			Utilities.equals(values, getControl().getValues())) {
			return true;
		}
		return false;
	}

	/**
	 * @return AbstractFigure#getRelevantProperties()
	 */
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
}
