/*
 * Valid when every argument's type is non-null and non-empty; an empty list passes, and a non-list
 * or a wrongly typed element raises IllegalStateException.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.MethodArgument;

import java.util.List;

public class ParametersListChecker implements ValueChecker {

	
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean isValid(Object data) {
		try {
			return ((List<MethodArgument>)data).stream()
					.map(MethodArgument::getType)
					.allMatch(t->t!=null && ! t.equals(""));
		}
		catch (ClassCastException ex) {
			throw new IllegalStateException("ParametersListChecker expects list of MethodArgument as an input data container.");
		}
	}

}
