/*
 * Removes trains from the flow. A condition event watches the in port, and when a train is waiting
 * it runs the onEnter hook, rebuilds the train's car chain and pushes the train out through the
 * out port. Before the rebuild, the car order and each car's coupling side are recorded; every car
 * is then decoupled and disposed, and the same cars are coupled logically again in the recorded
 * order. The remaining methods describe the block's icon by shape index: counters read from both
 * ports, a gate rectangle coloured by the in count, and a red indicator shown while the out port
 * reports a time violation. Lifecycle calls start the monitor, register the ports at startup and
 * unregister them on destroy.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * Generic over the train subtype, so onEnter receives the caller's own Train type; all routing of
 * trains happens in executeActionOf.
 */
public class TrainExit<T extends Train> extends FlowchartBlock {
   /**
    * Condition event whose test is in.isEntityReady(). It is started in doStart and restarted
    * after each handled train, so the next waiting train is picked up.
    */
   public EventCondition inMonitor;
   @MireMexInternalCodegenAPI
   private static short unusedShortFlag;
   @MireMexInternalCodegenAPI
   private static Font textInFont;
   @MireMexInternalCodegenAPI
   private static Font textOutFont;
   /**
    * Shape index constants set in the static block. Each value matches a case label in the
    * getShape switches: 1 to 6 and 9 to 16 are drawn per index, and 7 and 8 are the persistent
    * polyline and rectangle.
    */
   private static int textInCountId;
   private static int clickSensitiveAreaId;
   private static int cannotExitIndicatorId;
   private static int line3Id;
   private static int poly1Id;
   private static int textOutCountId;
   @MireMexInternalCodegenAPI
   private static int polylineId;
   @MireMexInternalCodegenAPI
   private static int rectangleId;
   private static int line11Id;
   private static int line12Id;
   private static int line13Id;
   private static int line14Id;
   private static int line15Id;
   private static int line9Id;
   private static int line10Id;
   private static int line16Id;
   @MireMexInternalCodegenAPI
   private static int spareShapeId;
   @MireMexInternalCodegenAPI
   private static int[] emptyGroupContent;
   /**
    * 0 and -1 are the group indices: getShapeGroupContent returns the empty array for 0 and the
    * list of indices 1 to 16 for -1.
    */
   private static int defaultShapeIndex;
   @MireMexInternalCodegenAPI
   private static int[] allShapesGroupContent;
   private static int noShapeIndex;
   /**
    * Point offsets for the three-vertex polyline at index 5, namely (0,0), (0,8) and (5,4). They
    * are built once in the static block and returned to every instance.
    */
   @MireMexInternalCodegenAPI
   private static double[] polyDxPoints;
   @MireMexInternalCodegenAPI
   private static double[] polyDyPoints;
   /**
    * Per-instance object shapes created in createShapes and returned by getPersistentShape for
    * indices 7 and 8.
    */
   private ShapePolyLine polylineShape;
   private ShapeRectangle gateRectangle;
   /**
    * Trains arrive on in and leave on out. Both ports are created in each constructor, registered
    * in onStartup and unregistered in onDestroy.
    */
   public OutPortPush out;
   public InPort in;
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDescriptors;
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = -6734947378171222580L;

   /**
    * Hook for subclasses, called with the arriving train before its cars are taken apart; it does
    * nothing here.
    */
   public void onEnter(T train) {
   }

   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
   }

   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      // Built on the first call from the parent's descriptors and kept in the static field, so
      // later calls on any instance return the same map.
      if (elementDescriptors == null) {
         elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TrainExit.class);
      }

      return elementDescriptors;
   }

   @MireMexInternalCodegenAPI
   public String getNameOf(EventCondition eventCondition) {
      // Only inMonitor is named here; any other condition is passed to the parent.
      return this.inMonitor == eventCondition ? "inMonitor" : super.getNameOf(eventCondition);
   }

   @MireMexInternalCodegenAPI
   public boolean testConditionOf(EventCondition eventCondition) {
      // The monitor's condition holds while the in port has an entity ready; other conditions use
      // the parent's test.
      return this.inMonitor == eventCondition ? this.in.isEntityReady() : super.testConditionOf(eventCondition);
   }

   @MireMexInternalCodegenAPI
   public void executeActionOf(EventCondition eventCondition) {
      if (this.inMonitor == eventCondition) {
         // A null entity skips the rebuild, but the monitor is still restarted below.
         Train monitoredValue = (Train)this.in.getEntity();
         if (monitoredValue != null) {
            // A train that is still moving is highlighted and reported through error.
            if (monitoredValue.isMoving()) {
               monitoredValue.highlight(true);
               this.error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
            }

            this.onEnter((T)monitoredValue);
            // The car order and each car's coupling side are captured first, because the next loop
            // decouples every car and that information would otherwise be lost.
            int trainSize = monitoredValue.size();
            RailCar[] cars = new RailCar[trainSize];
            boolean[] orientationGapFlags = new boolean[trainSize];

            for(int i = 0; i < trainSize; ++i) {
               RailCar car = monitoredValue.get(i);
               cars[i] = car;
               // For the head car, the flag is isOrientedAsItsOnlyCar when the train has one car;
               // otherwise it is whether the car's true-side coupling is free. For each later car,
               // the flag is whether its true side is coupled to the car before it. Example: cars
               // A, B and C, where A's true side is free, B's true side faces A and C's false side
               // faces B, give the flags true, true, false.
               if (i == 0) {
                  orientationGapFlags[i] = trainSize == 1 ? monitoredValue.isOrientedAsItsOnlyCar() : car.getCoupledCar(true) == null;
               } else {
                  orientationGapFlags[i] = car.getCoupledCar(true) == monitoredValue.get(i - 1);
               }
            }

            RailCar c;
            // The update clause calls dispose on each removed car after the body runs. Every car
            // is therefore detached at both ends and disposed before isEmpty is tested again.
            for(; !monitoredValue.isEmpty(); c.dispose()) {
               c = monitoredValue.removeFirstCar();
               if (c.getCoupledCar(true) != null) {
                  c.decoupleAt(true);
               }

               if (c.getCoupledCar(false) != null) {
                  c.decoupleAt(false);
               }
            }

            // The same car objects are coupled again in their recorded order and appended to the
            // now empty train. With the flags above, B calls coupleLogically(true, A, false) and C
            // calls coupleLogically(false, B, false).
            for(int i = 0; i < trainSize; ++i) {
               RailCar car = cars[i];
               if (i > 0) {
                  car.coupleLogically(orientationGapFlags[i], cars[i - 1], !orientationGapFlags[i - 1]);
               }

               monitoredValue.addLastCar(car);
            }

            // Pushing the rebuilt train into out completes the handoff from in to out.
            this.out.take(monitoredValue);
         }

         // Restarting re-arms the monitor for the next train, whether or not this entity was null.
         this.inMonitor.restart();
      } else {
         super.executeActionOf(eventCondition);
      }
   }

   public String toString() {
      // The in port's own string form is appended after the label.
      String s = this.getFullName() + ": TrainExit\n";
      s = s + "Trains exited: " + this.in;
      return s;
   }

   /**
    * Counts trains that arrived through in, the same number that the left counter text shows.
    */
   public int count() {
      return this.in.count();
   }

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }

   @MireMexInternalCodegenAPI
   private static double[] createPolyDxPoints() {
      return new double[]{0.0D, 0.0D, 5.0D};
   }

   @MireMexInternalCodegenAPI
   private static double[] createPolyDyPoints() {
      return new double[]{0.0D, 8.0D, 4.0D};
   }

   @MireMexInternalCodegenAPI
   private static double[] createPolylineDxPoints() {
      return new double[]{0.0D, 4.0D, 4.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   private static double[] createPolylineDyPoints() {
      return new double[]{0.0D, 0.0D, 14.0D, 14.0D};
   }

   /**
    * Zero offsets passed as the third coordinate array of the polyline built in createShapes.
    */
   @MireMexInternalCodegenAPI
   private static double[] createPolylineZeroPoints() {
      return new double[]{0.0D, 0.0D, 0.0D, 0.0D};
   }

   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shapeIndex, int subShapeIndex, double x, double y) {
      // Index 2 is the click-sensitive area. Returning true marks the click as handled instead of
      // passing it to the parent.
      switch (shapeIndex) {
         case 2:
            return true;
         default:
            return super.onShapeClick(shapeIndex, subShapeIndex, x, y);
      }
   }

   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int shapeIndex) {
      // Group -1 holds every drawn index, including the object shapes 7 and 8; group 0 holds
      // nothing.
      switch (shapeIndex) {
         case -1:
            return allShapesGroupContent;
         case 0:
            return emptyGroupContent;
         default:
            return super.getShapeGroupContent(shapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public String getNameOfShape(int shapeIndex) {
      // Names for the indices drawn through these switches. Indices 7 and 8 are named by
      // getNameOfShape_xjal, which matches shape objects instead.
      switch (shapeIndex) {
         case 1:
            return "textInCount";
         case 2:
            return "clickSensitiveArea";
         case 3:
            return "cannotExitIndicator";
         case 4:
            return "line3";
         case 5:
            return "poly1";
         case 6:
            return "textOutCount";
         case 9:
            return "line11";
         case 10:
            return "line12";
         case 11:
            return "line13";
         case 12:
            return "line14";
         case 13:
            return "line15";
         case 14:
            return "line9";
         case 15:
            return "line10";
         case 16:
            return "line16";
         default:
            return super.getNameOfShape(shapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public ShapeType getShapeType(int shapeIndex) {
      // Shape kinds by index: two texts (1 and 6), a rounded rectangle (2), an oval (3), a
      // polyline (5), and lines (4 and 9 to 16).
      switch (shapeIndex) {
         case -1:
            return SHAPE_GROUP;
         case 0:
            return SHAPE_GROUP;
         case 1:
            return SHAPE_TEXT;
         case 2:
            return SHAPE_ROUNDED_RECTANGLE;
         case 3:
            return SHAPE_OVAL;
         case 4:
            return SHAPE_LINE;
         case 5:
            return SHAPE_POLYLINE;
         case 6:
            return SHAPE_TEXT;
         case 9:
            return SHAPE_LINE;
         case 10:
            return SHAPE_LINE;
         case 11:
            return SHAPE_LINE;
         case 12:
            return SHAPE_LINE;
         case 13:
            return SHAPE_LINE;
         case 14:
            return SHAPE_LINE;
         case 15:
            return SHAPE_LINE;
         case 16:
            return SHAPE_LINE;
         default:
            return super.getShapeType(shapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public boolean isShapeVisible(int shapeIndex) {
      // The red indicator oval at index 3 is visible only while out.timeViolation() is true; every
      // other index follows the parent's rule.
      switch (shapeIndex) {
         case 3:
            return this.out.timeViolation();
         default:
            return super.isShapeVisible(shapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeX(int shapeIndex, int subShapeIndex) {
      // The in and out counters sit at y 56 on either side of the icon, at x 60 and 80, and the
      // indicator sits at x 90, the same x as the out port.
      switch (shapeIndex) {
         case 1:
            return 60.0D;
         case 2:
            return 55.0D;
         case 3:
            return 90.0D;
         case 4:
            return 76.0D;
         case 5:
            return 81.0D;
         case 6:
            return 80.0D;
         case 9:
            return 56.0D;
         case 10:
            return 59.0D;
         case 11:
            return 62.0D;
         case 12:
            return 65.0D;
         case 13:
            return 68.0D;
         case 14:
            return 55.0D;
         case 15:
            return 55.0D;
         case 16:
            return 71.0D;
         default:
            return super.getShapeX(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeY(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 1:
            return 56.0D;
         case 2:
            return 40.0D;
         case 3:
            return 50.0D;
         case 4:
            return 50.0D;
         case 5:
            return 46.0D;
         case 6:
            return 56.0D;
         case 9:
            return 47.0D;
         case 10:
            return 47.0D;
         case 11:
            return 47.0D;
         case 12:
            return 47.0D;
         case 13:
            return 47.0D;
         case 14:
            return 48.0D;
         case 15:
            return 52.0D;
         case 16:
            return 47.0D;
         default:
            return super.getShapeY(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public Color getShapeLineColor(int shapeIndex, int subShapeIndex) {
      // A null line colour gives the click area and the triangle no outline; the short strokes 9
      // to 16 are drawn in maroon.
      switch (shapeIndex) {
         case 2:
            return null;
         case 3:
            return UtilitiesColor.red;
         case 4:
            return UtilitiesColor.black;
         case 5:
            return null;
         case 9:
            return UtilitiesColor.maroon;
         case 10:
            return UtilitiesColor.maroon;
         case 11:
            return UtilitiesColor.maroon;
         case 12:
            return UtilitiesColor.maroon;
         case 13:
            return UtilitiesColor.maroon;
         case 14:
            return UtilitiesColor.maroon;
         case 15:
            return UtilitiesColor.maroon;
         case 16:
            return UtilitiesColor.maroon;
         default:
            return super.getShapeLineColor(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public Color getShapeFillColor(int shapeIndex, int subShapeIndex) {
      // Both counters use royal blue text, and the triangle at index 5 is filled black.
      switch (shapeIndex) {
         case 1:
            return UtilitiesColor.royalBlue;
         case 5:
            return UtilitiesColor.black;
         case 6:
            return UtilitiesColor.royalBlue;
         default:
            return super.getShapeFillColor(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 2:
            return LINE_STYLE_SOLID;
         case 3:
            return LINE_STYLE_SOLID;
         case 4:
            return LINE_STYLE_SOLID;
         case 5:
            return LINE_STYLE_SOLID;
         case 9:
            return LINE_STYLE_SOLID;
         case 10:
            return LINE_STYLE_SOLID;
         case 11:
            return LINE_STYLE_SOLID;
         case 12:
            return LINE_STYLE_SOLID;
         case 13:
            return LINE_STYLE_SOLID;
         case 14:
            return LINE_STYLE_SOLID;
         case 15:
            return LINE_STYLE_SOLID;
         case 16:
            return LINE_STYLE_SOLID;
         default:
            return super.getShapeLineStyle(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeLineWidth(int shapeIndex, int subShapeIndex) {
      // The indicator ring is drawn three units wide, thicker than the parent's default for other
      // shapes.
      switch (shapeIndex) {
         case 3:
            return 3.0D;
         default:
            return super.getShapeLineWidth(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeLineDx(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 4:
            return 6.0D;
         case 9:
            return 0.0D;
         case 10:
            return 0.0D;
         case 11:
            return 0.0D;
         case 12:
            return 0.0D;
         case 13:
            return 0.0D;
         case 14:
            return 17.0D;
         case 15:
            return 17.0D;
         case 16:
            return 0.0D;
         default:
            return super.getShapeLineDx(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeLineDy(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 4:
            return 0.0D;
         case 9:
            return 6.0D;
         case 10:
            return 6.0D;
         case 11:
            return 6.0D;
         case 12:
            return 6.0D;
         case 13:
            return 6.0D;
         case 14:
            return 0.0D;
         case 15:
            return 0.0D;
         case 16:
            return 6.0D;
         default:
            return super.getShapeLineDy(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeWidth(int shapeIndex, int subShapeIndex) {
      // The click area is 40 by 20 with a corner radius of 5; the indicator is 20 by 20.
      switch (shapeIndex) {
         case 2:
            return 40.0D;
         case 3:
            return 20.0D;
         default:
            return super.getShapeWidth(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeHeight(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 2:
            return 20.0D;
         case 3:
            return 20.0D;
         default:
            return super.getShapeHeight(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeRadiusX(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 2:
            return 5.0D;
         case 3:
            return 10.0D;
         default:
            return super.getShapeRadiusX(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double getShapeRadiusY(int shapeIndex, int subShapeIndex) {
      // Case 3 reuses the x radius of 10, so the indicator's two radii always match its 20 by 20
      // box and it draws as a circle.
      switch (shapeIndex) {
         case 2:
            return 5.0D;
         case 3:
            return this.getShapeRadiusX(shapeIndex, subShapeIndex);
         default:
            return super.getShapeRadiusY(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public int getShapeNPoints(int shapeIndex, int subShapeIndex) {
      // Index 5 has three points, which matches the length of polyDxPoints and polyDyPoints.
      switch (shapeIndex) {
         case 5:
            return 3;
         default:
            return super.getShapeNPoints(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double[] getShapePointsDx(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 5:
            return polyDxPoints;
         default:
            return super.getShapePointsDx(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public double[] getShapePointsDy(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 5:
            return polyDyPoints;
         default:
            return super.getShapePointsDy(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public Object getShapeText(int shapeIndex, int subShapeIndex) {
      // The counters show live counts read on each call: index 1 from the in port and index 6 from
      // the out port.
      switch (shapeIndex) {
         case 1:
            return this.in.count();
         case 6:
            return this.out.count();
         default:
            return super.getShapeText(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public Font getShapeFont(int shapeIndex, int subShapeIndex) {
      switch (shapeIndex) {
         case 1:
            return textInFont;
         case 6:
            return textOutFont;
         default:
            return super.getShapeFont(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shapeIndex, int subShapeIndex) {
      // The in count is right-aligned at x 60 and the out count left-aligned at x 80, so longer
      // numbers grow away from each other.
      switch (shapeIndex) {
         case 1:
            return ALIGNMENT_RIGHT;
         case 6:
            return ALIGNMENT_LEFT;
         default:
            return super.getShapeTextAlignment(shapeIndex, subShapeIndex);
      }
   }

   @MireMexInternalCodegenAPI
   final void updateRectangleColor(ShapeRectangle shape) {
      Color rectangle$fillColor;
      if (this.in.count() == 0) {
         rectangle$fillColor = UtilitiesColor.white;
      } else {
         rectangle$fillColor = UtilitiesColor.gold;
      }

      shape.setFillColor(rectangle$fillColor);
   }

   @MireMexInternalCodegenAPI
   private void createShapes() {
      // The gate rectangle's updateDynamicProperties recolours it from the current in count before
      // the parent applies the other properties. Its gold starting fill turns white on the first
      // update if no train has entered yet.
      this.polylineShape = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0D, 43.0D, 0.0D, UtilitiesColor.black, (Color)null, 4, createPolylineDxPoints(), createPolylineDyPoints(), createPolylineZeroPoints(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
      this.gateRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 56.0D, 48.0D, 0.0D, 0.0D, null, UtilitiesColor.gold, 15.0D, 4.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
         public final void updateDynamicProperties(boolean layoutChanged) {
            TrainExit.this.updateRectangleColor(this);
            super.updateDynamicProperties(layoutChanged);
         }
      };
   }

   @MireMexInternalCodegenAPI
   private static void emptyStaticInit() {
   }

   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int index) {
      // Indices 7 and 8 map to the object shapes; index 0 is the empty group and has no object.
      switch (index) {
         case 0:
            return null;
         case 7:
            return this.polylineShape;
         case 8:
            return this.gateRectangle;
         default:
            return super.getPersistentShape(index);
      }
   }

   @MireMexInternalCodegenAPI
   public String getNameOfShape_xjal(Object shape) {
      // Each persistent shape is checked in turn. Any exception during matching yields null
      // instead of falling through to the parent.
      if (shape == null) {
         return null;
      } else {
         try {
            String name = this.checkNameOfShape_xjal(shape, this.polylineShape, "polyline");
            if (name != null) {
               return name;
            }

            name = this.checkNameOfShape_xjal(shape, this.gateRectangle, "rectangle1");
            if (name != null) {
               return name;
            }
         } catch (Exception ex) {
            return null;
         }

         return super.getNameOfShape_xjal(shape);
      }
   }

   @MireMexInternalCodegenAPI
   private void drawPorts(Panel p, Graphics2D g, boolean isPublicPresentationDefined, boolean p_public) {
      // Ports are drawn unless both p_public and isPublicPresentationDefined are true: out at
      // (90,50) and in at (50,50).
      if (!p_public || !isPublicPresentationDefined) {
         this.drawPort(p, g, 90, 50, 0, -10, null, this.out);
         this.drawPort(p, g, 50, 50, -20, -10, null, this.in);
      }

   }

   @MireMexInternalCodegenAPI
   private void drawOnEnterParameter(Panel p, Graphics2D g, boolean isHidden) {
      if (!isHidden) {
         this.drawParameter(p, g, 350, 50, 15, 0, "onEnter", null, 4096);
      }

   }

   @MireMexInternalCodegenAPI
   private void drawCountFunction(Panel p, Graphics2D g, boolean isHidden) {
      if (!isHidden) {
         this.drawFunction(p, g, 500, 50, 10, 0, "count");
      }

   }

   @MireMexInternalCodegenAPI
   public void drawModelElements(Panel p, Graphics2D g, boolean isPublicPresentationDefined, boolean p_public) {
      // The parent is always called with p_public set to true. The last two calls pass
      // isPublicPresentationDefined as their hidden flag, so the onEnter parameter and the count
      // function appear only when that argument is false.
      super.drawModelElements(p, g, isPublicPresentationDefined, true);
      this.drawPorts(p, g, isPublicPresentationDefined, p_public);
      this.drawOnEnterParameter(p, g, isPublicPresentationDefined);
      this.drawCountFunction(p, g, isPublicPresentationDefined);
   }

   @MireMexInternalCodegenAPI
   private boolean inspectPortAt(Panel p, double x, double y, boolean isPublicPresentationDefined, boolean p_public) {
      // Follows the same visibility rule as drawPorts. Out is hit-tested before in, so a point
      // inside both areas inspects out.
      if (p_public && isPublicPresentationDefined) {
         return false;
      } else if (this.modelElementContains(x, y, 90.0D, 50.0D)) {
         p.addInspect(90.0D, 50.0D, this, "out");
         return true;
      } else if (this.modelElementContains(x, y, 50.0D, 50.0D)) {
         p.addInspect(50.0D, 50.0D, this, "in");
         return true;
      } else {
         return false;
      }
   }

   @MireMexInternalCodegenAPI
   public boolean onClickModelAt(Panel p, double pixelX, double pixelY, int multiplicity, boolean isPublicPresentationDefined, boolean p_public) {
      // A port hit ends the click handling; otherwise the parent handles the click, again with
      // p_public forced to true.
      return this.inspectPortAt(p, pixelX, pixelY, isPublicPresentationDefined, p_public) ? true : super.onClickModelAt(p, pixelX, pixelY, multiplicity, isPublicPresentationDefined, true);
   }

   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> port) {
      if (this.out == port) {
         return "out";
      } else if (this.in == port) {
         return "in";
      } else {
         return super.getNameOf(port);
      }
   }

   /**
    * Both constructors build the monitor, the shapes and the ports in the same order; the monitor
    * is not started until doStart.
    */
   public TrainExit(Engine engine, Agent owner, AgentList<? extends TrainExit> pop) {
      super(engine, owner, pop);
      this.inMonitor = new EventCondition(this);
      this.createShapes();
      this.out = new OutPortPush(this);
      this.in = new InPort(this);
   }

   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
   }

   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
   }

   @MireMexInternalCodegenAPI
   private void emptyInit() {
   }

   @MireMexInternalCodegenAPI
   private static void emptyStaticHook() {
   }

   public TrainExit() {
      this.inMonitor = new EventCondition(this);
      this.createShapes();
      this.out = new OutPortPush(this);
      this.in = new InPort(this);
   }

   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      this.setupInitialConditions_xjal(TrainExit.class);
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension ext) {
      // Sets a speed for extensions that have both spatial metrics and a space type: 10 pixels
      // converted to meters, covered in 60 seconds. At a scale of 10 pixels per meter that is 1 m
      // in 60 s, about 0.0167 m/s.
      if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
         double dxMeters = (double)10.0F / this.getScale().pixelsPerUnit(METER);
         double speedMeterPerSecond = dxMeters / 60.0D;
         ((ExtAgentWithSpatialMetrics)ext).setSpeed(speedMeterPerSecond, MPS);
      }

   }

   @MireMexInternalCodegenAPI
   public void doStart() {
      // The monitor starts only after the parent's start; from then on its condition is tested
      // against the in port.
      super.doStart();
      this.inMonitor.start();
   }

   @MireMexInternalCodegenAPI
   public void onStartup() {
      super.onStartup();
      // Ports are registered here after the parent's startup and unregistered in onDestroy.
      this.in.register();
      this.out.register();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
   }

   @MireMexInternalCodegenAPI
   private static void emptyStaticSetup() {
   }

   public AgentList<? extends TrainExit> getPopulation() {
      return super.getPopulation();
   }

   public List<? extends TrainExit> agentsInRange(double range) {
      return super.agentsInRange(range);
   }

   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(EventOriginator element) {
      // The inMonitor event is excluded from database logging; all other originators follow the
      // parent's rule.
      if (element == this.inMonitor) {
         return false;
      } else {
         return super.isLoggingToDB(element);
      }
   }

   public void onChange() {
      super.onChange();
      // Forwarding onChange lets the monitor test in.isEntityReady again after any change to this
      // block.
      this.inMonitor.onChange();
   }

   @MireMexInternalCodegenAPI
   public void onDestroy() {
      // The monitor and both ports are shut down and unregistered before the parent's onDestroy
      // runs.
      this.inMonitor.onDestroy();
      this.out.onDestroy();
      this.in.onDestroy();
      this.in.unregister();
      this.out.unregister();
      super.onDestroy();
   }

   static {
      // Both counters share one plain 8-point SansSerif font object.
      textOutFont = textInFont = new Font("SansSerif", 0, 8);
      textInCountId = 1;
      clickSensitiveAreaId = 2;
      cannotExitIndicatorId = 3;
      line3Id = 4;
      poly1Id = 5;
      textOutCountId = 6;
      polylineId = 7;
      rectangleId = 8;
      line11Id = 9;
      line12Id = 10;
      line13Id = 11;
      line14Id = 12;
      line15Id = 13;
      line9Id = 14;
      line10Id = 15;
      line16Id = 16;
      spareShapeId = 17;
      // Index 17 lies beyond the drawn range and appears in no switch; the -1 group lists indices
      // 1 to 16.
      emptyGroupContent = new int[0];
      defaultShapeIndex = 0;
      allShapesGroupContent = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
      noShapeIndex = -1;
      polyDxPoints = createPolyDxPoints();
      polyDyPoints = createPolyDyPoints();
   }
}
