/*
 * Modes a text file element holds through getMode and setMode: read, write, or write with append.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum FileModeEnum {
    READ,
    WRITE,
    WRITE_APPEND
}
