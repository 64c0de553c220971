/*
 * Holds one JDT code formatter per processing run, created when the wrapper is built.
 */
package com.miremex.actions.refactor;

import com.miremex.objectmodel.elements.util.CodeFormattingUtils;

import org.eclipse.jdt.core.formatter.CodeFormatter;

@SuppressWarnings("restriction")
public class CodeFormatterWrapper {
    public final CodeFormatter formatter = CodeFormattingUtils.newCodeFormatter();
}
