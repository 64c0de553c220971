/*
 * Checks that generic parameters form a legal Java type parameter list by parsing them inside a
 * dummy class declaration with the JDT parser; non-List data fails.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.StringUtilitiesEx;

import java.util.List;

import org.eclipse.jdt.core.dom.CompilationUnit;

public class GenericParametersChecker implements ValueChecker {

	@SuppressWarnings("unchecked")
	@Override
	public boolean isValid(Object data) {
		if (!(data instanceof List<?>))
			return false;
		List<OMGenericParameter> cData = (List<OMGenericParameter>) data;
		String genParams = StringUtilities.join(cData, genericParameter -> genericParameter.getValue().getCode(), ", ");
		// A join yielding an empty string is rejected before parsing.
		if("".equals(genParams)){
			return false;
		}
		// Example: parameters T and U extends Number give public class MyClass<T, U extends
		// Number> {}, which parses with no problems and is valid.
		org.eclipse.jdt.core.dom.CompilationUnit result = StringUtilitiesEx.parseJavaCompilationUnit("public class MyClass<" + genParams + "> {}");
		if (result.getProblems().length == 1)
		{
			// a single problem with this id is tolerated
			if (result.getProblems()[0].getID() == 1610613326) {
				return true;
			} else {
				return false;
			}
		} else if (result.getProblems().length == 0) {
			return true;
		} else
			return false;
	}

}
