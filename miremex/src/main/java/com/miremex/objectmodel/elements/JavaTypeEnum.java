package com.miremex.objectmodel.elements;

/**
 * The kind of a Java class kept in the model.
 */
public enum JavaTypeEnum {
	JAVA_CLASS, JAVA_INTERFACE, JAVA_ANNOTATION, JAVA_ENUM
}
