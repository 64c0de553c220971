package com.miremex.python;

import com.miremex.ui.Messages;

/**
 * Exception is thrown when the type of a property value does not match
 */
public class InvalidPropertyTypeException extends Exception {
    /**
     * setProperty throws this in place of any ClassCastException raised while converting or
     * applying a value.
     */
    public InvalidPropertyTypeException() {
        super(Messages.invalidPropertyType);
    }
}
