/*
 * Parses Java class source and collects its field, method and initializer declarations plus the
 * superclass of the top-level type. All the work happens in the constructor, so the getters are
 * ready once it returns.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.util.StringUtilitiesEx;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class JavaClassDefinitionScanner extends ASTVisitor {
	List<FieldDeclaration> fields;
	List<MethodDeclaration> methods;
	List<Initializer> initializers = new ArrayList<>();
	Type superType;
	
	/**
	 * Each visit returns the superclass result, which for ASTVisitor is true, so traversal
	 * descends into nested and anonymous types. Their members are collected too, in source order.
	 */
	public JavaClassDefinitionScanner(String classCode) {
		methods = new ArrayList<>();
		fields = new ArrayList<>();
		superType = null;
		CompilationUnit parseJavaCompilationUnit = StringUtilitiesEx.parseJavaCompilationUnit(classCode);
		parseJavaCompilationUnit.accept(this);
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		fields.add(node);
		return super.visit(node);
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		methods.add(node);
		return super.visit(node);
	}

	@Override
	public boolean visit(TypeDeclaration node) {
		// Only top-level type declarations set this, so nested ones do not overwrite it.
		// It is null when that type has no extends clause.
		if (node.isPackageMemberTypeDeclaration()) {
			this.superType = node.getSuperclassType();
		}
		return super.visit(node);
	}
	
	@Override
	public boolean visit(Initializer node) {
		initializers.add(node);
		return super.visit(node);
	}


	public List<FieldDeclaration> getFields() {
		return fields;
	}

	public List<MethodDeclaration> getMethods() {
		return methods;
	}

	/**
	 * Returns the toString form of the superclass Type, or null when there is no extends clause.
	 */
	public String getSuperType() {
		return superType == null ? null : superType.toString();
	}
	
	/**
	 * These lists are returned directly rather than copied, so any change a caller makes shows up
	 * here.
	 */
	public List<Initializer> getInitializers() {
		return initializers;
	}
}
