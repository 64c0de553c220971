/*
 * Directions a file chooser control holds through getType: upload or download.
 */
package com.miremex.objectmodel.elements.graphical.controls;

public enum FileChooserTypeEnum {
    UPLOAD,
    DOWNLOAD
}
