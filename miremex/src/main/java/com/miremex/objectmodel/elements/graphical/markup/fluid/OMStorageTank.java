/*
 * Fluid markup element sized only by its diameter and height accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

public interface OMStorageTank extends OMAbstractFluidMarkup {
    double getDiameter();

    void setDiameter(double value);

    double getHeight();

    void setHeight(double value);
}
