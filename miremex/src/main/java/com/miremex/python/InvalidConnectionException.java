package com.miremex.python;

import com.miremex.ui.Messages;

/**
 * Exception is thrown when a connection cannot be created
 */
public class InvalidConnectionException extends Exception {
    /**
     * Carries only the fixed localized message, with no connection details.
     */
    public InvalidConnectionException() {
        super(Messages.invalidConnection);
    }
}
