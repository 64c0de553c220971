/*
 * Names the modificators a parameter takes through OMParameter.setModificator.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public enum ModificatorEnum { STATIC, DYNAMIC, ACTION }
