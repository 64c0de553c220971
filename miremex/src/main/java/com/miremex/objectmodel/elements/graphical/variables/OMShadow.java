/*
 * Adds no members; OMShadow is the variable type that IShadowable elements hold.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public interface OMShadow extends OMVariable {
}
