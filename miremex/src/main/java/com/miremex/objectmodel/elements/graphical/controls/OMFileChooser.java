/*
 * Declares a file chooser control with static fill and text. It holds a file name, a filters
 * string, a title and an UPLOAD or DOWNLOAD type.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;

/**
 * Describes MireMex File Chooser control
 */
public interface OMFileChooser extends IFillableStatic, OMControlWithText {
    /**
     * Read-only, with no setter declared here.
     */
    String getEngineDestroyMethodName();

    String getFileName();

    void setFileName(String fileName);

    String getFilters();

    void setFilters(String filters);

    String getTitle();

    void setTitle(String title);

    FileChooserTypeEnum getType();

    void setType(FileChooserTypeEnum type);
}
