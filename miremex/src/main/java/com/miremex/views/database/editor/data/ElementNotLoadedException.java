/*
 * A checked exception with no message or fields, used to signal that an element is not loaded.
 */
package com.miremex.views.database.editor.data;

public class ElementNotLoadedException extends Exception {
	private static final long serialVersionUID = 6416083301072330671L;
}
