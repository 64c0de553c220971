/*
 * Loads one fixed resource bundle once into a static key-to-text map and serves lookups from it.
 * getMessage creates the single instance on first use, whose constructor fills the map, and throws
 * for absent keys.
 */
package com.miremex.ui;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundle {

    private static MessageBundle instance;
    private static final String bundleName = "com.miremex.internal.ui.resources.dynamic_content";
    /**
     * Static map, filled by loadMessages when the first instance is created.
     */
    private static Map<String, String> messages;

    private MessageBundle() {
        loadBundle(bundleName);
    }

    private void loadBundle(final String name) {
        // Under a security manager, loading runs inside doPrivileged so it uses this class's
        // permissions.
        if (System.getSecurityManager() == null) {
            loadMessages(name);
        }
        else {
            AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    loadMessages(name);
                    return null;
                }
            });
        }
    }

    private void loadMessages(String name) {
        Locale currentLocale = Locale.getDefault();
        Locale rootLocale = Locale.ROOT;
        messages = new HashMap<>();
        ResourceBundle local = ResourceBundle.getBundle(name, currentLocale);
        ResourceBundle root = ResourceBundle.getBundle(name, rootLocale);
        // Keys come from the root bundle only, so a key that exists only in a localized bundle is
        // never loaded. Each key takes the default-locale value and falls back to the root value
        // when getString throws.
        for (String key : root.keySet()) {
            String value;
            try {
                value = local.getString(key);
            }
            catch (MissingResourceException e) {
                value = root.getString(key);
            }
            messages.put(key, value);
        }
    }

    public static String getMessage(String key) {
        // Lazy creation on the first call. The constructor loads the messages, so the map is ready
        // before the lookup below.
        if (instance == null) {
            instance = new MessageBundle();
        }
        String result = messages.get(key);
        // A missing key throws instead of returning null.
        if (result == null) {
            throw new RuntimeException("Missing message value for <" + key + ">");
        }
        return result;
    }
}
