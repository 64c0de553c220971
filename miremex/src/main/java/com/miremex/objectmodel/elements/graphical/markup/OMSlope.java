package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

public interface OMSlope extends IEngineClassPresenter, IDifference, OMAbstractGraphicalElement, ILevelElement, IMarkupElement {
    double getAngleX();

    void setAngleX(double value);

    double getAngleZ();

    void setAngleZ(double value);

    OMAbstractAreaMarkup getArea();

    /**
     * Slopes are tangents, as setSlopeX states. A slope of 0.5 gives 0.5 units of height per unit
     * of length.
     */
    double getSlopeX();

    double getSlopeY();

    /**
     * Just like .. common setter. No calculations are performed. Prefer {@link #setAngleX(double)}
     *
     * @param value is a tangent (e.g. for 1 meter of x length we'll get x meters of height)
     */
    void setSlopeX(double value);

    void setSlopeY(double value);

    @Override
    double getDX();

    @Override
    void setDX(double value);

    @Override
    double getDY();

    @Override
    void setDY(double value);

    double getDZ();

    void setDZ(double value);

    @Override
    OMLevel getLevel();

    /**
     * Selects whether the slope is set by angle or by delta z.
     */
    SlopeTypeEnum getType();

    void setType(SlopeTypeEnum value);
}
