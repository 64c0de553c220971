/*
 * Two-way choice of whether a method returns nothing or returns a value.
 */
package com.miremex.objectmodel.elements.graphical;

public enum ReturnModificatorEnum
{
	VOID,
	RETURNS_VALUE;
}
