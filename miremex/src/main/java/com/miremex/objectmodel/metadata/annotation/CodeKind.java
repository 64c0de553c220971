package com.miremex.objectmodel.metadata.annotation;

/**
 * What kind of Java code a code property holds, so it can be checked and formatted as such.
 */
public enum CodeKind {
	EXPRESSION, STATEMENTS, TYPE, IMPLEMENTS, IMPORTS, CLASS_MEMBERS, CONSTRUCTOR_CODE, ADDITIONAL_CLASS_CODE,
	ADDITIONAL_EO_CLASS_CODE, UNKNOWN
}
