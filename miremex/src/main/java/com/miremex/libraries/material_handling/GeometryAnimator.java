/*
 * Draws a JTS geometry as presentation shapes. show builds a polyline for each polygon and a line
 * for each line string, styled with the current settings, and adds them to the assigned group.
 * hide takes them out again and drops the list. setGroup moves shapes that already exist from the
 * old group to the new one, so group assignment and show can happen in either order. The style
 * setters return this for chaining and only affect shapes built by a later show.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.libraries.modules.core.Animator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

class GeometryAnimator implements Animator {

  private static final long serialVersionUID = 1L;

  // =====================================
  //   Model Data
  // =====================================

  // constants
  @MireMexCustomSerialization
  private final transient Geometry geometry;

  // variables

  private Color lineColor = ColorConstants.CORNFLOWER_BLUE;
  private LineStyle lineStyle = LineStyle.LINE_STYLE_SOLID;
  private double lineWidth = 0.5;
  private Color fillColor = new Color(100, 149, 237, 50);


  // elements
  @MireMexCustomSerialization
  private transient ShapeGroup group;

  @MireMexCustomSerialization
  private transient List<Shape> shapes;


  /**
   * Only the geometry is stored here; no shapes exist until show is called.
   */
  GeometryAnimator(Geometry geometry) {
    this.geometry = geometry;
  }

  GeometryAnimator setLineColor(Color lineColor) {
    this.lineColor = lineColor;
    return this;
  }

  GeometryAnimator setLineStyle(LineStyle lineStyle) {
    this.lineStyle = lineStyle;
    return this;
  }

  GeometryAnimator setLineWidth(double lineWidth) {
    this.lineWidth = lineWidth;
    return this;
  }

  GeometryAnimator setFillColor(Color fillColor) {
    this.fillColor = fillColor;
    return this;
  }

  @Override
  public void setGroup(ShapeGroup group) {
    // Animators need to implement this method in order to be added to the 3D canvas
    if (this.group == group) {
      return;
    }

    // The shapes leave the old group before the switch; otherwise they would stay drawn there
    // after being added to the new group.
    if (this.group != null && shapes != null) {
      this.shapes.forEach((s) -> this.group.remove(s));
    }
    this.group = group;
    if (this.group != null && shapes != null) {
      this.shapes.forEach((s) -> group.add(s));
    }
  }

  @Override
  public void update() {
    // Animators need to implement this method
  }

  void show() {
    // Repeated calls do nothing while shapes exist, so nothing is duplicated; a style change needs
    // hide then show to take effect.
    if (shapes != null) {
      return;
    }

    shapes = new ArrayList<>();
    createShapes(geometry);

    if (group != null) {
      shapes.forEach((shape) -> {
        group.add(shape);
      });
    }
  }

  void hide() {
    if (shapes == null) {
      return;
    }

    if (group != null) {
      shapes.forEach((shape) -> {
        group.remove(shape);
      });
    }
    // Clearing the list lets the next show rebuild the shapes from the geometry with the current
    // style.
    shapes = null;
  }

  private void createShapes(Geometry geometry) {
    // Dispatch uses the JTS type name. Multi types and collections recurse through each member, so
    // nested collections end up in one flat shapes list. Other types, such as points, are only
    // traced and add no shape.
    switch (geometry.getGeometryType()) {
      case "Polygon":
        addPolygonShape((Polygon) geometry);
        break;
      case "LineString":
        addLineShape((LineString) geometry);
        break;
      case "GeometryCollection":
      case "MultiPolygon":
      case "MultiLineString":
        createCollectionShapes((GeometryCollection) geometry);
        break;
      default:
        Utilities.traceln("Unsupported geometry type: " + geometry.getGeometryType());
        break;
    }

  }

  private void createCollectionShapes(GeometryCollection multiPolygon) {
    for (int i = 0; i < multiPolygon.getNumGeometries(); ++i) {
      var geometry = multiPolygon.getGeometryN(i);
      createShapes(geometry);
    }
  }


  private void addPolygonShape(Polygon polygon) {
    ShapePolyLine shape = PolygonUtil.createPolyLine(polygon);
    // Polygons get a fill and an outline style, while line strings below get only a line color,
    // width and style.
    shape.setFillColor(fillColor);
    shape.setLineColor(lineColor);
    shape.setLineStyle(lineStyle);
    shape.setLineWidth(lineWidth);
    shapes.add(shape);
  }

  private void addLineShape(LineString line) {
    ShapeLine shape = PolygonUtil.createLine(line);
    shape.setColor(lineColor);
    shape.setLineStyle(lineStyle);
    shape.setLineWidth(lineWidth);
    shapes.add(shape);
  }
}
