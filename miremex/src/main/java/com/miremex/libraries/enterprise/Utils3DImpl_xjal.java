/*
 * Creates presentation shapes that draw in the combined 2D/3D mode and decides whether a shape
 * counts as 3D, each by overriding a package-private hook of Utils3D. Polylines and ovals are
 * built in one constructor call that passes every caller value through unchanged, while rectangles
 * are created empty and then configured.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;

/**
 * A set of methods for creating 3D Presentation Shapes (polylines, ovals, and rectangles).
 */

public class Utils3DImpl_xjal extends Utils3D {


    @Override
    ShapePolyLine invokeCreate3DPolyLine(
            boolean ispublic,
            double x,
            double y,
            double z,
            Color lineColor,
            Color fillColor,
            int npoints,
            double[] dx,
            double[] dy,
            double[] dz,
            boolean closed,
            double zHeight,
            double lineWidth,
            LineStyle lineStyle) {

        // Arguments keep the caller's order, with only the draw mode added in front, so the dx, dy
        // and dz arrays are handed over as received alongside npoints.
        return new ShapePolyLine(
                ShapeDrawMode.SHAPE_DRAW_2D3D,
                ispublic,
                x,
                y,
                z,
                lineColor,
                fillColor,
                npoints,
                dx,
                dy,
                dz,
                closed,
                zHeight,
                lineWidth,
                lineStyle);
    }

    @Override
    ShapeOval invokeCreate3DOval(
            boolean ispublic,
            double x,
            double y,
            double z,
            double rotation,
            Color lineColor,
            Color fillColor,
            double radiusX,
            double radiusY,
            double zHeight,
            double lineWidth,
            LineStyle lineStyle) {

        return new ShapeOval(
                ShapeDrawMode.SHAPE_DRAW_2D3D,
                ispublic,
                x,
                y,
                z,
                rotation,
                lineColor,
                fillColor,
                radiusX,
                radiusY,
                zHeight,
                lineWidth,
                lineStyle);
    }

    @Override
    ShapeRectangle invokeCreate3DRectangle(double z, double zHeight) {

        // The no-argument constructor leaves position, size and colors at their defaults, so only
        // draw mode, z and z height are set here and the caller must supply the rest.
        ShapeRectangle r = new ShapeRectangle();

        r.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
        r.setZ(z);
        r.setZHeight(zHeight);

        return r;
    }

    @Override
    boolean invokeIs3DShape(Shape shape) {

        // A top-level presentation group is never reported as 3D, even when its draw mode has 3D.
        // A null shape throws NullPointerException at the getDrawMode call.
        if (shape.getDrawMode().has3D() && !(shape instanceof ShapeTopLevelPresentationGroup))
            return true;
        else
            return false;
    }


}
