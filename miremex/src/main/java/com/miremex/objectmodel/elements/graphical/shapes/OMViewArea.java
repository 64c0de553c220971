/*
 * Graphical element describing a titled view area with width and height. It also extends
 * IEngineClassPresenter from the codegen package, plus IResizable.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

@SuppressWarnings("unused")
public interface OMViewArea extends IEngineClassPresenter, IResizable, OMAbstractGraphicalElement {
    public double getHeight();

    public void setHeight(double height);

    public String getTitle();

    public void setTitle(String title);

    public double getWidth();

    public void setWidth(double width);

}
