/*
 * Checked exception with only a message, thrown when a process has ended.
 */
package com.miremex.cloud.util;

public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }
}
