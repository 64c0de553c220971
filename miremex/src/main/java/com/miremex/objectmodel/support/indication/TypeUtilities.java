/*
 * Thin wrappers over Eclipse JDT. They find the Java element at an offset in a compilation unit
 * through code select, collect all superinterfaces of a type from its supertype hierarchy, and
 * test whether a name is one of eight primitive type keywords. A JavaModelException is logged and
 * turned into null or an empty array instead of being thrown.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICodeAssist;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.Position;

public class TypeUtilities {

	private static final boolean DEBUG = false;
	
	private static final List<String> PRIMITIVE_TYPES = new ArrayList<String>();
	
	static {
		Collections.addAll(PRIMITIVE_TYPES, "byte", "short", "int", "long", "float", "double", "boolean", "char");
	}
	
	@SuppressWarnings("nls")
	public static IJavaElement getJavaElement(ICompilationUnit cu,
											  Position position, int offset) {
		try {
			// The select point is the end of position moved back by 2 and then by offset. For
			// example, position offset 100, length 10 and offset 3 give 105. Only the first
			// selected element is returned, or null when there is none.
			IJavaElement[] elements = ((ICodeAssist) cu).codeSelect(position.offset + position.length - 2 - offset, 0);
			if (elements.length > 0)
				return elements[0];
			return null;
		} catch (JavaModelException e) {
			Logger.log(e);
			return null;
		}
	}

	@SuppressWarnings("nls")
	public static IJavaElement getJavaElement(ICompilationUnit cu, int offset) {
		try {
			IJavaElement[] elements = ((ICodeAssist) cu).codeSelect(offset, 0);
			if (elements.length > 0)
				return elements[0];
			return null;
		} catch (JavaModelException ex) {
			Logger.log(ex);
		}
		return null;
	}

	@SuppressWarnings("nls")
	public static IType[] getAllSuperInterfaces(IType t) {
		IType[] allSuperInterfaces = null;
		try {
			// Only the supertype hierarchy is built, which is enough to list the superinterfaces;
			// the null monitor means no progress is reported.
			ITypeHierarchy hierarchy = t.newSupertypeHierarchy(new NullProgressMonitor());
			allSuperInterfaces = hierarchy.getAllSuperInterfaces(t);
		} catch (JavaModelException ex) {
			Logger.log(ex);
			return new IType[0];
		}
		return allSuperInterfaces;
	}

	public static boolean isPrimitiveJavaType(String typeName) {
		// Whitespace is trimmed, so " int " matches. void is not in the list, and a null name
		// throws NullPointerException.
		return PRIMITIVE_TYPES.contains(typeName.trim());
	}
}
