/*
 * Static lookup of strings from one resource bundle loaded at class initialization. A missing key
 * returns the key wrapped in exclamation marks, so "title" gives "!title!".
 */
package com.miremex.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages2 {

    private static final String BUNDLE_NAME = "com.miremex.internal.wizards.support.messages"; //$NON-NLS-1$

    private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages2() {
    }

    public static String getMessage(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
