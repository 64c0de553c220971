package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeRectangle;
import java.awt.Color;

/**
 * The default look of a car: a rectangle of the car's length and width, its front at the agent's
 * position, in the agent's color.
 */
class CarShapeAnimation extends ShapeRectangle {
    private final Agent car;
    private static final long serialVersionUID = 1L;

    CarShapeAnimation(Agent car) {
        super(false, 0, 0, 0, Color.darkGray, Color.gray, 1, 1, 1, LineStyle.LINE_STYLE_SOLID);
        this.car = car;
    }

    @Override
    public void updateDynamicProperties() {
        CarExtension ext = CarExtensionLookup.getExtension(car);
        if (ext.getCar() != null) {
            double length = car.toPixels(ext.getLength(), LengthUnits.METER), width = car.toPixels(ext.getWidth(), LengthUnits.METER);
            setX(-length);
            setY(-width / 2);
            setWidth(length);
            setHeight(width);
        }
        Color color = ext.getColor();
        if (color != null) {
            setFillColor(color);
        }
    }
}
