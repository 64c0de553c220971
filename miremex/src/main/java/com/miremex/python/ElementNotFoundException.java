package com.miremex.python;

import com.miremex.ui.Messages;

/**
 * Exception is thrown when an expected element is missing in the workspace
 */
public class ElementNotFoundException extends Exception {
    /**
     * The name is substituted into the localized elementNotFound message template.
     */
    public ElementNotFoundException(String name) {
        super(String.format(Messages.elementNotFound, name));
    }
}
