package com.miremex.objectmodel.support.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Is shown each property value of the elements a search walks through.
 */
public interface ISearchVisitor {
	/**
	 * @param element      the element holding the value
	 * @param propertyName the property the value is in
	 * @param index        the index of the value in a list property, -100 if it is none
	 * @param recordIndex  the index of the value in a record of a list, -100 if it is none
	 * @param value        the value as text
	 */
	void visit(OMAbstractModelElement element, String propertyName, int index, int recordIndex, String value);
}
