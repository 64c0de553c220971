/*
 * Edits a StorageTank as a circle whose single diameter stands for both width and height, so every
 * size accessor reads or writes that one model value.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableFluidTank extends AbstractOriginableEditable<StorageTank> implements IResizable {
    public EditableFluidTank(StorageTank model) {
        super(model);
    }

    public double getDiameter() {
        return model.getDiameter();
    }

    public void setDiameter(double diameter) {
        model.setDiameter(diameter);
    }

    /**
     * Returns a fresh square dimension on each call, so changing it does not resize the tank.
     */
    @Override
    public Dimension getSize() {
        return new PrecisionDimension(getDiameter(), getDiameter());
    }

    @Override
    public void setSize(Dimension dimension) {
        setSize(dimension.preciseWidth(), dimension.preciseHeight());
    }

    /**
     * Keeps the larger side so the circle covers the requested box; for example, 30 by 50 gives
     * diameter 50.
     */
    @Override
    public void setSize(double width, double height) {
        setDiameter(Math.max(width, height));
    }

    @Override
    public double getHeight() {
        return getDiameter();
    }

    /**
     * Setting the height alone also changes the width, since both map to the diameter.
     */
    @Override
    public void setHeight(double height) {
        setDiameter(height);
    }

    @Override
    public double getWidth() {
        return getDiameter();
    }

    @Override
    public void setWidth(double width) {
        setDiameter(width);
    }

    @Override
    public double[] getCenterDelta() {
        // location is already at the center
        return Utilities.ZERO_DELTA;
    }
}
