package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * Gives the Java code that a code value stands for.
 */
public interface ICodeValueGenerator {
	String getCode(ICodeValue value);
}
