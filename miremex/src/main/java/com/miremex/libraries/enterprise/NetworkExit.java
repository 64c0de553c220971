/*
 * Takes entities that arrive at the in port out of their network and pushes them on through the
 * out port, and also supplies a fixed icon drawn from lines, ovals, a triangle, a polyline and two
 * counters. The condition event inMonitor tests whether the in port has an entity ready. Its
 * action detaches that entity from its network, calls onExit, hands the entity to out, and then
 * restarts the monitor. Each shape lookup switches on a constant shape index and sends any index
 * it does not handle to the superclass. The lifecycle runs in this order: the constructor wires
 * references, doCreate sets up variables, onStartup registers both ports, doStart starts the
 * monitor, and onDestroy tears the monitor and ports down before calling super.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * The bound T extends Entity is what lets executeActionOf call getNetwork and setNetwork on
 * whatever arrives at the in port.
 */
@SuppressWarnings("all")
public class NetworkExit<T extends Entity> extends Agent {
  /**
   * Callback on the entity exit from the network.
   */
  public void onExit(T entity) {
  }

  /**
   * Adds no defaults of its own beyond those of the superclass.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
  static private Map<String,IElementDescriptor> elementDesciptors_xjal = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors() {
    // The map is built once, from the superclass descriptors plus those found on
    // NetworkExit.class. Every later call returns that same map.
    if( elementDesciptors_xjal == null )
      elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), NetworkExit.class );
    return elementDesciptors_xjal;
  }

  /**
   * The test and the action of this condition event are supplied by testConditionOf and
   * executeActionOf below, which recognise it by reference identity.
   */
  public EventCondition inMonitor = new EventCondition(this);
  @MireMexInternalCodegenAPI
  static final protected short _STATECHART_ELEMENT_NEXT_ID_xjal;

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf( EventCondition _e ) {
    // Compares by identity. Any other condition event goes to the superclass.
    if( _e == inMonitor )
      return "inMonitor";
    return super.getNameOf( _e );
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean testConditionOf( EventCondition _e ) {
    // The condition is exactly the in port's readiness, and nothing else is consulted.
    if( _e == inMonitor )
      return in.isEntityReady();
    return super.testConditionOf( _e );
  }

  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf( EventCondition _e ) {
    if( _e == inMonitor ) {
      EventCondition self = _e;
      // The entity is cast to T without a check. A null result skips all of the handling and goes
      // straight to restart.
      T entity = (T) in.getEntity();
      if (entity != null) {
          // An entity with no network is reported through error, using a localized message.
          Network network = entity.getNetwork();
          if(network == null)
              error(Messages.get(Messages.ERROR_NETEXIT_ENTITY_NOT_IN_NETWORK));
          // The entity is hidden first and then removed from the network. After that its own link
          // is cleared with setNetwork(null, null), so both onExit and the downstream block see it
          // fully detached.
          network.setItemVisible(entity, false);
          network.removeItem(entity);
          entity.setNetwork(null,null);
          onExit(entity);
          // The entity is handed on only as the last step, after every network cleanup step and
          // the callback.
          out.take(entity);
      }
      // The restart runs whether or not an entity was handled, so the monitor keeps watching the
      // in port for the next arrival.
      inMonitor.restart();
    }
    else
      super.executeActionOf( _e );
  }

  @Override
  public String toString() {
    // Builds three lines: the full name followed by the type, then the in port's description and
    // the out port's description, each after a label taken from Messages.
    String s = getFullName() + ": NetworkExit\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
    s += Messages.get(Messages.TOSTR_STD_OUT) + out;
    return s;
  }

  @MireMexInternalCodegenAPI
  static final protected Font _textInCount_Font;
  @MireMexInternalCodegenAPI
  static final protected Font _textOutCount_Font;
  @MireMexInternalCodegenAPI
  static final protected Color _oval_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _oval1_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _oval2_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _oval3_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _oval4_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _oval5_Fill_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _polyline_Line_Color;
  @MireMexInternalCodegenAPI
  static final protected Color _line3_Line_Color;

  // shape indices
  static final protected int line = 1;
  /**
   * Shape indices run from 1 to 15. The icon group is -1 and presentation is 0, so no index
   * collides with a group.
   */
  static final protected int textInCount = 2;
  static final protected int textOutCount = 3;
  static final protected int line2 = 4;
  static final protected int clickSensitiveArea = 5;
  static final protected int cannotExitIndicator = 6;
  static final protected int poly = 7;
  static final protected int oval = 8;
  static final protected int oval1 = 9;
  static final protected int oval2 = 10;
  static final protected int oval3 = 11;
  static final protected int oval4 = 12;
  static final protected int oval5 = 13;
  static final protected int polyline = 14;
  static final protected int line3 = 15;
  /**
   * Set to 16 in the static block, one past the highest index used here (line3 = 15).
   */
  @MireMexInternalCodegenAPI
  static final protected int _SHAPE_NEXT_ID_xjal;

  @MireMexInternalCodegenAPI
  static final protected int[] _presentation_content;
  @MireMexInternalCodegenAPI
  static final protected int presentation = 0;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible( Agent _a ) {
    return super.isEmbeddedAgentPresentationVisible( _a );
  }

  @MireMexInternalCodegenAPI
  static final protected int[] _icon_content;
  @MireMexInternalCodegenAPI
  static final protected int icon = -1;

  @MireMexInternalCodegenAPI
  static final protected double[] _poly_pointsDX_xjal() {
    // These offsets are relative to poly's position (88,46). They give the triangle (88,46),
    // (88,54), (94,50), whose point faces right toward the out port at x 100.
    return new double[] { 0, 0, 6 };
  }

  @MireMexInternalCodegenAPI
  static final protected double[] _poly_pointsDY_xjal() {
    return new double[] { 0, 8, 4 };
  }

  @MireMexInternalCodegenAPI
  static final protected double[] _polyline_pointsDX_xjal() {
    // These offsets are relative to polyline's position (70,57). Its nine points are (70,57),
    // (75,50), (80,57), (70,57), (65,50), (70,43), (80,43), (75,50), (70,43). The six ovals sit on
    // exactly these distinct vertices.
    return new double[] { 0, 5, 10, 0, -5, 0, 10, 5, 0 };
  }

  @MireMexInternalCodegenAPI
  static final protected double[] _polyline_pointsDY_xjal() {
    return new double[] { 0, -7, 0, 0, -7, -14, -14, -7, -14 };
  }

  @MireMexInternalCodegenAPI
  static final protected double[] _poly_pointsDX;
  @MireMexInternalCodegenAPI
  static final protected double[] _poly_pointsDY;
  @MireMexInternalCodegenAPI
  static final protected double[] _polyline_pointsDX;
  @MireMexInternalCodegenAPI
  static final protected double[] _polyline_pointsDY;

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick( int _shape, int index, double clickx, double clicky ) {
    // A click on clickSensitiveArea returns true and does nothing else, so the click is consumed.
    // Any other shape is passed to the superclass, and its answer is returned.
    switch( _shape ) {
      case clickSensitiveArea:
        break;
      default: {
        if( super.onShapeClick( _shape, index, clickx, clicky ) )
          return true;
        return false; // the highest handler
      }
    }
    return true;
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent( int _shape ) {
    // icon (-1) maps to all fifteen shapes and presentation (0) maps to the empty array. Other
    // groups come from the superclass.
    switch( _shape ) {
    case icon:
      return _icon_content;
    case presentation:
      return _presentation_content;
    }
    return super.getShapeGroupContent( _shape );
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape( int _shape ) {
    // Maps each index back to the name of its constant. Unknown indices go to the superclass.
    switch( _shape ) {
    case line:
      return "line";
    case textInCount:
      return "textInCount";
    case textOutCount:
      return "textOutCount";
    case line2:
      return "line2";
    case clickSensitiveArea:
      return "clickSensitiveArea";
    case cannotExitIndicator:
      return "cannotExitIndicator";
    case poly:
      return "poly";
    case oval:
      return "oval";
    case oval1:
      return "oval1";
    case oval2:
      return "oval2";
    case oval3:
      return "oval3";
    case oval4:
      return "oval4";
    case oval5:
      return "oval5";
    case polyline:
      return "polyline";
    case line3:
      return "line3";
    }
    return super.getNameOfShape( _shape );
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType( int _shape ) {
    // Both groups report SHAPE_GROUP, and each drawn shape reports its primitive type. That type
    // decides which of the geometry getters below apply to it.
    switch( _shape ) {
    case icon:
      return SHAPE_GROUP;
    case presentation:
      return SHAPE_GROUP;
    case line:
      return SHAPE_LINE;
    case textInCount:
      return SHAPE_TEXT;
    case textOutCount:
      return SHAPE_TEXT;
    case line2:
      return SHAPE_LINE;
    case clickSensitiveArea:
      return SHAPE_ROUNDED_RECTANGLE;
    case cannotExitIndicator:
      return SHAPE_OVAL;
    case poly:
      return SHAPE_POLYLINE;
    case oval:
      return SHAPE_OVAL;
    case oval1:
      return SHAPE_OVAL;
    case oval2:
      return SHAPE_OVAL;
    case oval3:
      return SHAPE_OVAL;
    case oval4:
      return SHAPE_OVAL;
    case oval5:
      return SHAPE_OVAL;
    case polyline:
      return SHAPE_POLYLINE;
    case line3:
      return SHAPE_LINE;
    }
    return super.getShapeType( _shape );
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible( int _shape ) {
    switch( _shape ) {
    case cannotExitIndicator:
      // The red ring is visible only while out.timeViolation() returns true. It is centred at
      // (100,50), the same point where the out port is drawn.
      return out.timeViolation();
    }
    return super.isShapeVisible( _shape );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX( int _shape, int index ) {
    // clickSensitiveArea starts at (55,40) and is 40 wide and 20 high, so it covers x 55–95 and y
    // 40–60. That lies between the in port at x 50 and the out port at x 100.
    switch( _shape ) {
    case line:
      return 80;
    case textInCount:
      return 60;
    case textOutCount:
      return 90;
    case line2:
      return 54;
    case clickSensitiveArea:
      return 55;
    case cannotExitIndicator:
      return 100;
    case poly:
      return 88;
    case oval:
      return 70;
    case oval1:
      return 75;
    case oval2:
      return 70;
    case oval3:
      return 65;
    case oval4:
      return 80;
    case oval5:
      return 80;
    case polyline:
      return 70;
    case line3:
      return 65;
    }
    return super.getShapeX( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY( int _shape, int index ) {
    // The Y values for the six ovals pair with their X values to give (70,43), (75,50), (70,57),
    // (65,50), (80,57), (80,43). Each of these is a polyline vertex.
    switch( _shape ) {
    case line:
      return 50;
    case textInCount:
      return 56;
    case textOutCount:
      return 56;
    case line2:
      return 50;
    case clickSensitiveArea:
      return 40;
    case cannotExitIndicator:
      return 50;
    case poly:
      return 46;
    case oval:
      return 43;
    case oval1:
      return 50;
    case oval2:
      return 57;
    case oval3:
      return 50;
    case oval4:
      return 57;
    case oval5:
      return 43;
    case polyline:
      return 57;
    case line3:
      return 50;
    }
    return super.getShapeY( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor( int _shape, int index ) {
    // Outline-free filled shapes return null. Text shapes break to the superclass default.
    // polyline and line3 use the shared static color.
    switch( _shape ) {
    case line:
      return UtilitiesColor.black;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      return UtilitiesColor.black;
    case clickSensitiveArea:
      return null;
    case cannotExitIndicator:
      return UtilitiesColor.red;
    case poly:
      return null;
    case oval:
      return null;
    case oval1:
      return null;
    case oval2:
      return null;
    case oval3:
      return null;
    case oval4:
      return null;
    case oval5:
      return null;
    case polyline:
      return _polyline_Line_Color;
    case line3:
      return _line3_Line_Color;
    }
    return super.getShapeLineColor( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor( int _shape, int index ) {
    // The counter texts are filled royal blue and poly black. Shapes whose case breaks take the
    // superclass fill.
    switch( _shape ) {
    case textInCount:
      return UtilitiesColor.royalBlue;
    case textOutCount:
      return UtilitiesColor.royalBlue;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      return UtilitiesColor.black;
    case oval:
      return _oval_Fill_Color;
    case oval1:
      return _oval1_Fill_Color;
    case oval2:
      return _oval2_Fill_Color;
    case oval3:
      return _oval3_Fill_Color;
    case oval4:
      return _oval4_Fill_Color;
    case oval5:
      return _oval5_Fill_Color;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeFillColor( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle( int _shape, int index ) {
    // Every shape except the two texts is solid. The texts break to the superclass default.
    switch( _shape ) {
    case line:
      return LINE_STYLE_SOLID;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      return LINE_STYLE_SOLID;
    case clickSensitiveArea:
      return LINE_STYLE_SOLID;
    case cannotExitIndicator:
      return LINE_STYLE_SOLID;
    case poly:
      return LINE_STYLE_SOLID;
    case oval:
      return LINE_STYLE_SOLID;
    case oval1:
      return LINE_STYLE_SOLID;
    case oval2:
      return LINE_STYLE_SOLID;
    case oval3:
      return LINE_STYLE_SOLID;
    case oval4:
      return LINE_STYLE_SOLID;
    case oval5:
      return LINE_STYLE_SOLID;
    case polyline:
      return LINE_STYLE_SOLID;
    case line3:
      return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth( int _shape, int index ) {
    // Only cannotExitIndicator gets its own width, 3, which makes the warning ring thick. All
    // other shapes use the superclass width.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      return 3;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeLineWidth( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx( int _shape, int index ) {
    // Each line is horizontal at y 50 with Dy 0. line runs from x 80 to 91, line2 from 54 to 61,
    // and line3 from 65 to 75.
    switch( _shape ) {
    case line:
      return 11;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      return 7;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      return 10;
    }
    return super.getShapeLineDx( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy( int _shape, int index ) {
    switch( _shape ) {
    case line:
      return 0;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      return 0;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      return 0;
    }
    return super.getShapeLineDy( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth( int _shape, int index ) {
    // Together with getShapeHeight, this gives a 40×20 click area, a 20×20 indicator and 4×4
    // ovals.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      return 40;
    case cannotExitIndicator:
      return 20;
    case poly:
      break;
    case oval:
      return 4;
    case oval1:
      return 4;
    case oval2:
      return 4;
    case oval3:
      return 4;
    case oval4:
      return 4;
    case oval5:
      return 4;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeWidth( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight( int _shape, int index ) {
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      return 20;
    case cannotExitIndicator:
      return 20;
    case poly:
      break;
    case oval:
      return 4;
    case oval1:
      return 4;
    case oval2:
      return 4;
    case oval3:
      return 4;
    case oval4:
      return 4;
    case oval5:
      return 4;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeHeight( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX( int _shape, int index ) {
    // Each radius is half the box size. The indicator's 20×20 box gives radius 10, and each 4×4
    // oval gives radius 2.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      return 5;
    case cannotExitIndicator:
      return 10;
    case poly:
      break;
    case oval:
      return 2;
    case oval1:
      return 2;
    case oval2:
      return 2;
    case oval3:
      return 2;
    case oval4:
      return 2;
    case oval5:
      return 2;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeRadiusX( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY( int _shape, int index ) {
    // For the indicator and the ovals, RadiusY defers to getShapeRadiusX, so they stay circular.
    // Editing only the RadiusX values changes both axes. clickSensitiveArea uses a fixed corner
    // radius of 5.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      return 5;
    case cannotExitIndicator:
      return getShapeRadiusX( _shape, index );
    case poly:
      break;
    case oval:
      return getShapeRadiusX( _shape, index );
    case oval1:
      return getShapeRadiusX( _shape, index );
    case oval2:
      return getShapeRadiusX( _shape, index );
    case oval3:
      return getShapeRadiusX( _shape, index );
    case oval4:
      return getShapeRadiusX( _shape, index );
    case oval5:
      return getShapeRadiusX( _shape, index );
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeRadiusY( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints( int _shape, int index ) {
    // These counts must match the lengths of the point arrays: 3 for poly and 9 for polyline.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      return 3;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      return 9;
    case line3:
      break;
    }
    return super.getShapeNPoints( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx( int _shape, int index ) {
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      return _poly_pointsDX;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      return _polyline_pointsDX;
    case line3:
      break;
    }
    return super.getShapePointsDx( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy( int _shape, int index ) {
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      break;
    case textOutCount:
      break;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      return _poly_pointsDY;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      return _polyline_pointsDY;
    case line3:
      break;
    }
    return super.getShapePointsDy( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText( int _shape, int index ) {
    // Shows the running counts of the in and out ports, formatted afresh on every request.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      return format( in.count );
    case textOutCount:
      return format( out.count );
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeText( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont( int _shape, int index ) {
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      return _textInCount_Font;
    case textOutCount:
      return _textOutCount_Font;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeFont( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment( int _shape, int index ) {
    // The in count is right-aligned at x 60, so it grows leftward. The out count is left-aligned
    // at x 90, so it grows rightward. Both stay clear of the icon's middle.
    switch( _shape ) {
    case line:
      break;
    case textInCount:
      return ALIGNMENT_RIGHT;
    case textOutCount:
      return ALIGNMENT_LEFT;
    case line2:
      break;
    case clickSensitiveArea:
      break;
    case cannotExitIndicator:
      break;
    case poly:
      break;
    case oval:
      break;
    case oval1:
      break;
    case oval2:
      break;
    case oval3:
      break;
    case oval4:
      break;
    case oval5:
      break;
    case polyline:
      break;
    case line3:
      break;
    }
    return super.getShapeTextAlignment( _shape, index );
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape( int _shape ) {
    // The presentation group has no persistent shape object.
    switch( _shape ) {
    case presentation:
      return null;
    }
    return super.getPersistentShape( _shape );
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass ) {
    // Ports are skipped only when drawing a superclass view in public-only mode. Parameters are
    // skipped whenever _publicOnly is set.
    if( _isSuperClass && _publicOnly )
      return;
    // These positions, out at (100,50) and in at (50,50), must stay in step with the hit tests in
    // onClickModelAt_Ports_xjal.
    drawPort( _panel, _g, 100, 50, -10, -20, null, out );
    drawPort( _panel, _g, 50, 50, -10, -20, null, in );
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass ) {
    if( _publicOnly )
      return;
    // Draws onExit as a parameter entry at (350,50).
    drawParameter( _panel, _g, 350, 50, 10, 0, "onExit", null, 0x1000 );
  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass ) {
    // The superclass is always drawn with _isSuperClass set to true. This class's own ports and
    // parameters then use the caller's flags.
    super.drawModelElements( _panel, _g, _publicOnly, true );
    drawModelElements_Ports_xjal( _panel, _g, _publicOnly, _isSuperClass );
    drawModelElements_Parameters_xjal( _panel, _g, _publicOnly, _isSuperClass );
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass ) {
    if( _isSuperClass && _publicOnly )
      return false;
    // out is tested before in. A hit opens an inspection of that port at its drawn point.
    if( modelElementContains( _x, _y, 100, 50 ) ) {
      _panel.addInspect( 100, 50, this, "out" );
      return true;
    }
    if( modelElementContains( _x, _y, 50, 50 ) ) {
      _panel.addInspect( 50, 50, this, "in" );
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass ) {
    if( onClickModelAt_Ports_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
      return true;
    // If no port was hit, the click falls back to the superclass, which again is told it is a
    // superclass.
    if( super.onClickModelAt( _panel, _x, _y, _clickCount, _publicOnly, true ) )
      return true;
    return false;
  }

  /**
   * The out port pushes entities onward. It is the target of out.take in executeActionOf.
   */
  public OutPortPush out = new OutPortPush(this);
  public InPort in = new InPort(this);

  @MireMexInternalCodegenAPI
  static final private long serialVersionUID = -9078648160104621584L;

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf( @SuppressWarnings( "rawtypes" ) Port<?,?> _p ) {
    // Port names are resolved by identity, matching the names passed to addInspect.
    if( _p == out )
      return "out";
    if( _p == in )
      return "in";
    return super.getNameOf( _p );
  }

  /**
   * The no-argument constructor does nothing. Reference setup happens only through the engine
   * constructor or instantiateBaseStructure_xjal.
   */
  public NetworkExit() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Superclass creation runs first, then this class's plain variables, then the initial
    // conditions registered for NetworkExit.class.
    super.doCreate();
    setupPlainVariables_NetworkExit_xjal();
    setupInitialConditions_xjal( NetworkExit.class );
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal( AgentExtension _ext ) {
    // Speed is set only when the extension implements both interfaces. Any other extension is left
    // untouched.
    if( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType ) {
      ExtAgentWithSpatialMetrics ext = (ExtAgentWithSpatialMetrics) _ext;

      // nominal speed: 10 pixels per minute, converted to meters per second
      double speed = 10 /* pixels */ / getScale().pixelsPerUnit( METER ) / 60 /* min */;
      ext.setSpeed( speed, MPS );
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();

    // The monitor starts only after the superclass has started, so the in port is already in place
    // when the condition is first tested.
    inMonitor.start();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();

    // Both ports are registered at startup. onDestroy unregisters them in the same in/out pairing.
    in.register();
    out.register();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Delegates to the class-specific method, which is empty here.
    setupPlainVariables_NetworkExit_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables_NetworkExit_xjal() {
  }

  @Override
  public AgentList<? extends NetworkExit> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends NetworkExit> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB( EventOriginator _e ) {
    // Events from inMonitor are never logged to the database. Other originators defer to the
    // superclass.
    if( _e == inMonitor )
      return false;
    return super.isLoggingToDB( _e );
  }

  @Override
  public void onChange() {
    super.onChange();
    // Passes the change notice on to inMonitor, whose condition depends on the in port's state.
    inMonitor.onChange();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The monitor and both ports are destroyed and unregistered before super.onDestroy runs, so
    // the superclass teardown happens last.
    inMonitor.onDestroy();
    out.onDestroy();
    in.onDestroy();

    in.unregister();
    out.unregister();
    super.onDestroy();
  }

  public NetworkExit( Engine engine, Agent owner, AgentList<? extends NetworkExit> ownerPopulation ) {
    // The population is passed to the superclass as a raw AgentList. References are then set up
    // through instantiateBaseStructureThis_xjal.
    super( engine, owner, (AgentList) ownerPopulation );
    instantiateBaseStructureThis_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // References are rebuilt whenever the owner changes. setupReferences_xjal is currently empty.
    setupReferences_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Runs the superclass structure first and then this class's references, the same step the
    // engine constructor performs.
    instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal() {
    setupReferences_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupReferences_xjal() {
  }

  /**
   * Assigns each blank static final field exactly once, as Java requires. The shape index
   * constants are compile-time values, so the icon array can use them here.
   */
  static
  {
    // initialize array constant shapes
    {
      _presentation_content = new int[] { };

      // Lists all fifteen shape indices, 1 through 15.
      _icon_content = new int[] { line,textInCount,textOutCount,line2,clickSensitiveArea,
        cannotExitIndicator,poly,oval,oval1,oval2,
        oval3,oval4,oval5,polyline,line3 };

      _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

      _textInCount_Font = new Font( "SansSerif",0,8 );

      // The out counter reuses the in counter's Font object rather than creating a second one.
      _textOutCount_Font = _textInCount_Font;

      _oval_Fill_Color = new Color( 0xFF1B42AA,true );

      _oval1_Fill_Color = new Color( 0xFF1B42AA,true );

      _oval2_Fill_Color = new Color( 0xFF1B42AA,true );

      _oval3_Fill_Color = new Color( 0xFF1B42AA,true );

      _oval4_Fill_Color = new Color( 0xFF1B42AA,true );

      _oval5_Fill_Color = new Color( 0xFF1B42AA,true );

      _polyline_Line_Color = new Color( 0xFF1B42AA,true );

      _line3_Line_Color = new Color( 0xFF1B42AA,true );

      // Each point array is computed once from its generator method and then shared.
      _poly_pointsDX = _poly_pointsDX_xjal();
      _poly_pointsDY = _poly_pointsDY_xjal();
      _polyline_pointsDX = _polyline_pointsDX_xjal();
      _polyline_pointsDY = _polyline_pointsDY_xjal();

      // 16 is one past the highest shape index, line3.
      _SHAPE_NEXT_ID_xjal = 16;
    }
  }
}
