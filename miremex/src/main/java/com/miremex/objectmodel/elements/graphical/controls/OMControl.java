/*
 * Declares the base model of every control placed on a level element. It combines grouping,
 * resizing, size and position codes, visibility code and replication from its parent interfaces.
 * Action code, enable expression and state, and fill color are added on top. Width and height
 * exist both as numbers and as code strings, each pair with its own getter and setter.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.ISizeCode;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.IXYCode;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * The interface describes MireMex Control class
 */
public interface OMControl extends IEngineClassPresenter, IGroupable, IResizable, ISizeCode, IVisibleCode, IXYCode,
        IReplicatable, OMAbstractLevelElement {
    String getActionCode();

    void setActionCode(String actionCode);

    /**
     * The enable expression is a string held apart from the boolean enabled flag below; both are
     * set independently.
     */
    String getEnableExpression();

    void setEnableExpression(String enableExpression);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * The fill color is an Integer, not int, so it can be null when no color is set.
     */
    Integer getFillColor();

    void setFillColor(Integer fillColor);

    /**
     * The deprecated string form of the fill color remains alongside the Integer getFillColor.
     */
    @Deprecated
    String getFillColorCode();

    @Deprecated
    void setFillColorCode(String fillColorCode);

    @Override
    OMGroup getGroup();

    /**
     * Width and height each come as a double and as a separate code string, and setting one does
     * not touch the other through this interface.
     */
    @Override
    double getHeight();

    @Override
    void setHeight(double height);

    @Override
    String getHeightCode();

    @Override
    void setHeightCode(String heightCode);

    /**
     * Replication code is an ICodeValue, unlike the other code properties here, which are plain
     * strings.
     */
    @Override
    ICodeValue getReplicationCode();

    @Override
    void setReplicationCode(ICodeValue replicationCode);

    @Override
    String getVisibleCode();

    @Override
    void setVisibleCode(String visibleCode);

    @Override
    double getWidth();

    @Override
    void setWidth(double width);

    @Override
    String getWidthCode();

    @Override
    void setWidthCode(String widthCode);

    @Override
    String getXCode();

    @Override
    void setXCode(String xCode);

    @Override
    String getYCode();

    @Override
    void setYCode(String yCode);

}
