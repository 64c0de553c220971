/*
 * Lets an object supply an IEditor through createEditor.
 */
package com.miremex.graphicaleditor.edit;

public interface ICreateEditor {
	IEditor createEditor();
}
