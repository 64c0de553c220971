/*
 * Provides the 3D variants of PedShapeBase's shape factories. Each one builds a polyline, oval,
 * line or rectangle in SHAPE_DRAW_2D3D mode with the given z position and z height. has3DGeometry
 * tells which shapes carry 3D geometry.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;

public class Utils3DImpl_xjal extends PedShapeBase {

  @Override
  final ShapePolyLine createPolyLine3D(boolean visible, double x, double y, double z, Color fillColor, Color fillColor2, int fillType, double[] xc, double[] yc, double[] zc, boolean closed, double lineDx, double lineDy, LineStyle style) {
    // Passes every argument straight to the ShapePolyLine constructor; only the draw mode is fixed
    // here.
    return new ShapePolyLine(ShapeDrawMode.SHAPE_DRAW_2D3D, visible, x, y, z, fillColor, fillColor2, fillType, xc, yc, zc, closed, lineDx, lineDy, style);
  }

  @Override
  final ShapeOval createOval3D(boolean visible, double x, double y, double z, double zHeight, Color fillColor, Color fillColor2, double width, double height, double radiusX, double radiusY, LineStyle style) {
    return new ShapeOval(ShapeDrawMode.SHAPE_DRAW_2D3D, visible, x, y, z, zHeight, fillColor, fillColor2, width, height, radiusX, radiusY, style);
  }

  /**
   * Unlike createOval3D, leaves position, size and colours at the ShapeOval defaults and sets only
   * the draw mode, z and z height.
   */
  @Override
  final ShapeOval createOvalShape3D(double z, double zHeight) {
    ShapeOval ovalShape = new ShapeOval();
    ovalShape.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
    ovalShape.setZ(z);
    ovalShape.setZHeight(zHeight);
    return ovalShape;
  }

  @Override
  final ShapeLine createLine3D(double z, double dz, double zHeight) {
    ShapeLine line = new ShapeLine();
    line.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
    line.setZ(z);
    line.setDz(dz);
    line.setZHeight(zHeight);
    return line;
  }


  @Override
  final ShapeRectangle createRectangle3D(double z, double zHeight) {
    ShapeRectangle line = new ShapeRectangle();
    line.setDrawMode(ShapeDrawMode.SHAPE_DRAW_2D3D);
    line.setZ(z);
    line.setZHeight(zHeight);
    return line;
  }

  @Override
  final boolean has3DGeometry(Shape shape) {
    // A shape counts as 3D only when its draw mode includes 3D and it is not a top-level
    // presentation group, so such a group reports false even in 3D mode.
    return shape.getDrawMode().has3D() && !(shape instanceof ShapeTopLevelPresentationGroup);
  }

}
