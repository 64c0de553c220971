/*
 * Marker interface with no methods; EditableFrame implements it to mark itself as not rotatable.
 */
package com.miremex.graphicaleditor.editable;

public interface INotRotatable
{
	;
}
