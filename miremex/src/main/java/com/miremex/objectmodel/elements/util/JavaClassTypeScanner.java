package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.util.StringUtilitiesEx;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Tells the kind of the Java type that a model's Java class text declares.
 */
public class JavaClassTypeScanner {

	private JavaClassTypeScanner() {
	}

	/**
	 * @return the kind of the first type that the text declares, or null when it declares none
	 */
	public static JavaTypeEnum getType(String text) {
		CompilationUnit unit = StringUtilitiesEx.parseJavaCompilationUnit(text);
		for (Object type : unit.types()) {
			if (type instanceof TypeDeclaration declaration) {
				return declaration.isInterface() ? JavaTypeEnum.JAVA_INTERFACE : JavaTypeEnum.JAVA_CLASS;
			}
			if (type instanceof EnumDeclaration) {
				return JavaTypeEnum.JAVA_ENUM;
			}
			if (type instanceof AnnotationTypeDeclaration) {
				return JavaTypeEnum.JAVA_ANNOTATION;
			}
		}
		return null;
	}
}
