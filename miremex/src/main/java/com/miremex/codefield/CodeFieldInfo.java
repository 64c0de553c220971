package com.miremex.codefield;

import com.miremex.objectmodel.metadata.annotation.CodeKind;

/**
 * What is known of one code field of a kind of model element: the kind of Java code it holds.
 */
public class CodeFieldInfo {

	private final CodeKind codeKind;

	public CodeFieldInfo(CodeKind codeKind) {
		this.codeKind = codeKind;
	}

	public CodeKind getCodeKind() {
		return codeKind;
	}
}
