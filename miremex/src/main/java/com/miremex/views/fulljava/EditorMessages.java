/*
 * Looks up UI strings in one resource bundle that is loaded once, when the class initializes.
 */
package com.miremex.views.fulljava;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class EditorMessages {
    

	private static final String BUNDLE_NAME = "com.miremex.views.fulljava.JavaEditorMessages";//$NON-NLS-1$

	private static ResourceBundle bundle;

	static {
		bundle =ResourceBundle.getBundle(BUNDLE_NAME);
	}

	private EditorMessages() {
		// prevent instantiation of class
	}

	public static String getMessage(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks: "title" gives "!title!".
			return '!' + key + '!';
		}
	}
	
	
}
