package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

/**
 * A function-like element: arguments, a return type and how the result is returned.
 */
public interface IMethod {
	List<OMMethodArgument> getArguments();

	void setArguments(List<OMMethodArgument> arguments);

	String getReturnType();

	void setReturnType(String returnType);

	ReturnModificatorEnum getReturnModificator();

	void setReturnModificator(ReturnModificatorEnum returnModificator);
}
