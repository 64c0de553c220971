/*
 * Annotation carrying a priority value and a type tag for proposals; it is kept in class files but
 * not at run time, and offers shared priority constants for several API groups.
 */
package com.miremex.engine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Custom proposal labels/priorities
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.CLASS)
@MireMexInternalAPI
public @interface MireMexCustomProposalPriority {
	// Built from the class names, so the text "MireMexCustomProposalPriority.Type.STATIC_ELEMENT"
	// follows any rename.
	String FULLY_QUALIFIED_STATIC_ELEMENT = MireMexCustomProposalPriority.class.getSimpleName() + "." + Type.class.getSimpleName() + "." +  Type.STATIC_ELEMENT; 
	
	// Four groups share -100; the port group alone uses -90.
	static final int P_DRAW_CONTAINS_API = -100;
	static final int P_DRAW_API = -100;
	static final int P_CODEGEN_API = -100;
	static final int P_LIBRARY_DEVELOPER_API = -100;
	static final int P_PORT_API = -90;
	
	int value() default -1;
	Type type() default Type.UNDEFINED;
	
	// STATIC_ELEMENT is the tag whose qualified name FULLY_QUALIFIED_STATIC_ELEMENT spells out.
	enum Type {
		UNDEFINED, 
		STATIC_ELEMENT
	}
	
}
