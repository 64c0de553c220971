/*
 * Adds no members; OMAuxVariable takes all of them from OMAbstractFormulaVariable.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public interface OMAuxVariable extends OMAbstractFormulaVariable {
}
