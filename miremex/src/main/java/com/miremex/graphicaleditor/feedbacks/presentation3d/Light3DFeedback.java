/*
 * Draws a light's feedback at its scaled position as a small inner circle and a larger outer
 * circle. The outer circle's size depends on the light's actual type from ModelUtilities. Both
 * radii shrink when zoomed out but are capped at full size, and the repaint area is a fixed
 * square.
 */
package com.miremex.graphicaleditor.feedbacks.presentation3d;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableLight3D;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class Light3DFeedback extends AbstractFeedback {
    private EditableLight3D light;

    public Light3DFeedback(EditableLight3D light) {
        this.light = light;
    }

    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.getScaled(light.getX(), scale), Utilities.getScaled(light.getY(), scale));
        // Capping the scale at 1 means the inner radius never exceeds 5 pixels and the outer one
        // never exceeds its base radius.
        double realScale = Math.min(1, scale);
        int r = (int)(5 * realScale);
        graphics.drawOval(-r, -r, 2 * r, 2 * r);
        LightTypeEnum type = ModelUtilities.getActualLightType(light.getModel());
        // Directional and spot lights get a 50-pixel outer circle, while every other type gets 14.
        // At scale 0.4 this gives radii of 20 and 5 respectively.
        int pr = type == LightTypeEnum.directional || type == LightTypeEnum.spot ? 50 : 14;
        r = (int)(pr * realScale);
        graphics.drawOval(-r, -r, 2 * r, 2 * r);
    }

    @Override
    public Rectangle getBounds() {
        // 51 is one pixel more than the largest outer radius of 50, so the square covers either
        // light type at any zoom.
        int r = 51;
        bounds.x = Utilities.getScaled(light.getX(), scale) - r;
        bounds.y = Utilities.getScaled(light.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
    }
}
