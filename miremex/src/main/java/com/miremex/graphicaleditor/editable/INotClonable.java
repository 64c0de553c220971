/*
 * Marker interface with no methods that tags an editable as not clonable.
 */
package com.miremex.graphicaleditor.editable;

public interface INotClonable
{
	;
}
