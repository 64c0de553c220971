/*
 * Source kinds a text file element holds through getType and setType: a file or a URL.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum TextFileTypeEnum {
    FILE,
    URL
    ;
}
