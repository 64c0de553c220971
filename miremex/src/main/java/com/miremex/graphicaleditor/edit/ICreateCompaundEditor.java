/*
 * Lets an object supply an IEditor through createCompaundEditor.
 */
package com.miremex.graphicaleditor.edit;

public interface ICreateCompaundEditor {
	IEditor createCompaundEditor();
}
