/*
 * Agent block that takes each entity arriving at its in port as a container, removes some or all
 * of the entities in that container's contents list, pushes each removed entity through outDropoff
 * and then pushes the container itself through out. The condition event inMonitor tests
 * in.isEntityReady(); executeActionOf runs the drop-off for the ready container and re-arms the
 * monitor. The dropoffType parameter picks how entities are chosen and can be read or written by
 * name; changing it through the setter fires change hooks and onChange, which also notifies
 * inMonitor. Most of the rest draws the block's icon with three live port counters and two red
 * indicators for port time violations, plus the editor view of ports and parameters. Ports are
 * registered in onStartup, the monitor starts in doStart, and onDestroy tears both down.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Takes entities out of the contents of an arriving container and sends them
 * through {@link #outDropoff}; the container itself then leaves through {@link #out}.
 */
public class Dropoff<TContainer extends Entity, T extends Entity> extends Agent {
  //
  // Parameters
  //

  /**
   * Drop-off type: {@link #BY_CONDITION}, {@link #QUANTITY} or {@link #ALL}.
   */
  public int dropoffType;

  /**
   * Returns the default value of the {@link #dropoffType} parameter.
   */
  @MireMexInternalCodegenAPI
  public int _dropoffType_DefaultValue_xjal() {
    final Dropoff self = this;

    // Zero equals BY_CONDITION, so a new block drops off by condition, and with the default
    // condition() that means every entity in the container.
    return 0;
  }

  /**
   * Setter for dropoffType that does nothing when the value is unchanged. Otherwise it stores the
   * new value first, then calls onChange_dropoffType_xjal with the previous value, then
   * onChange(), which also lets inMonitor re-test its condition.
   */
  public void set_dropoffType(int _value) {
    if (_value == dropoffType) {
      return;
    }
    final int _oldValue_xjal = dropoffType;
    this.dropoffType = _value;
    onChange_dropoffType_xjal(_oldValue_xjal);
    onChange();
  }

  /**
   * Fires the change notification of the {@link #dropoffType} parameter,
   * passing its current value.
   */
  protected void onChange_dropoffType() {
    onChange_dropoffType_xjal(dropoffType);
  }

  /**
   * Action that is fired when the value of {@link #dropoffType} parameter is changed.
   * <br>
   * User can override this function to add a custom functionality.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_dropoffType_xjal(int _oldValue) {
    // User-defined action
  }

  /**
   * Should return true if the entity is to be dropped off from the container.
   * Used when the drop-off type is {@link #BY_CONDITION}.
   *
   * <p>By default returns true.</p>
   */
  public boolean condition(TContainer container, T entity) {
    final Dropoff self = this;

    // With the default, BY_CONDITION drops off every entity, the same result as ALL.
    return true;
  }

  /**
   * Should return the quantity of the entities to be dropped off from the container.
   * Used when the drop-off type is {@link #QUANTITY}.
   *
   * <p>By default returns 1.</p>
   */
  public int quantity(TContainer container) {
    final Dropoff self = this;

    // With the default, QUANTITY removes only the first entity of each container's contents.
    return 1;
  }

  /**
   * Called when a container arrives, before any entity is dropped off.
   */
  public void onEnter(TContainer container) {
    final Dropoff self = this;

  }

  /**
   * Called for each entity that is dropped off, before it is sent out.
   */
  public void onDropoff(TContainer container, T entity) {
    final Dropoff self = this;

  }

  /**
   * Called when the drop-off ends, just before the container is released.
   */
  public void onExit(TContainer container) {
    final Dropoff self = this;

  }

  /**
   * Additions to {@link com.miremex.engine.Agent#setParametersToDefaultValues Agent.setParametersToDefaultValues} method, initializes the default value of
   * {@link #dropoffType} parameter.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    // The default comes from _dropoffType_DefaultValue_xjal, so overriding that method changes the
    // starting type for every new block.
    dropoffType = _dropoffType_DefaultValue_xjal();
  }

  /**
   * Sets dropoffType by name. With _callOnChange_xjal true the value goes through set_dropoffType,
   * so hooks fire only if it differs; otherwise it is stored directly with no hooks. The value
   * must be a Number, or the cast throws ClassCastException. Any other name is handed to the
   * superclass.
   */
  @Override
  public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
    switch (_name_xjal) {
      case "dropoffType": {
        if (_callOnChange_xjal) {
          set_dropoffType(((Number) _value_xjal).intValue());
        } else {
          dropoffType = ((Number) _value_xjal).intValue();
        }
        return true;
      }
    }
    return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
  }

  /**
   * Returns dropoffType boxed as an Integer under an unchecked cast to T, so a caller that expects
   * another type gets a ClassCastException where it uses the result. Other names go to the
   * superclass.
   */
  @Override
  public <T> T getParameter(String _name_xjal) {
    switch (_name_xjal) {
      case "dropoffType": {
        @SuppressWarnings("unchecked")
        final T _result_xjal = (T) (Object) dropoffType;
        return _result_xjal;
      }
      default: {
        return super.getParameter(_name_xjal);
      }
    }
  }

  @MireMexInternalCodegenAPI
  private static String[] _parameterNames_xjal = null;

  /**
   * Builds the name list once, as the superclass names followed by "dropoffType", and caches it in
   * a static field that all instances then share.
   */
  @Override
  public String[] getParameterNames() {
    String[] result = _parameterNames_xjal;
    if (result == null) {
      final List<String> list = new ArrayList<String>(Arrays.<String>asList(super.getParameterNames()));
      list.add("dropoffType");
      result = (String[]) list.toArray(new String[list.size()]);
      _parameterNames_xjal = result;
    }
    return result;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built lazily on first call and then cached in a static field shared by all instances.
    if (elementDesciptors_xjal == null) {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Dropoff.class);
    }
    return elementDesciptors_xjal;
  }

  /**
   * Fires when an entity is ready at the {@link #in} port and handles it.
   */
  public EventCondition inMonitor = new EventCondition(this);

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventCondition _e) {
    if (_e == inMonitor) {
      return "inMonitor";
    }
    return super.getNameOf(_e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean testConditionOf(EventCondition _e) {
    if (_e == inMonitor) {
      // The monitor's condition is simply that the in port holds an entity ready to be taken.
      return in.isEntityReady();
    }
    return super.testConditionOf(_e);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventCondition _e) {
    if (_e == inMonitor) {
      {EventCondition self = _e;
// The ready entity is taken from the in port and treated as the container. When it is null nothing
// is done, but the monitor is still restarted below.
TContainer container = (TContainer) in.getEntity();
if (container != null) {
  {
    // onEnter runs before the quantity is computed and before any entity leaves, so it sees the
    // full contents.
    onEnter(container);
    // Calculate quantity of entities needed before start of iteration
    // for quantity drop-offs.

    int qneeded = 0;
    // The quantity is read once per container before the loop, because the loop counts it down.
    // For example, quantity 2 with five entities removes the first two, and on the third entity
    // qneeded is 0, so the loop breaks and three stay inside. A quantity of 0 or less removes
    // none, and one larger than the list removes all.
    if (dropoffType == 1) {
      qneeded = quantity(container);
    }
    // Move those entities for which dropping off conditions are met.
    boolean yes = true;
    // A container with null contents has nothing dropped off but still runs onExit and is released
    // through out.
    if (container.contents != null) {
      // Entities are removed through the iterator so the list can shrink while it is walked, and
      // the ones left keep their order.
      ListIterator<Entity> li = container.contents.listIterator();
      for (; li.hasNext(); ) {
        T entity = (T) li.next();

        // BY_CONDITION asks condition() for each entity in list order. Any type other than 0 or 1,
        // such as ALL, leaves yes at its initial true, so every entity is removed.
        if (dropoffType == 0) {
          yes = condition(container, entity);
        } else if (dropoffType == 1) {
          // The countdown is checked before it is decremented, so exactly min(quantity, size)
          // entities from the front of the list are taken.
          yes = (qneeded > 0);
          if (!yes) {
            break;
          }
          qneeded--;
        }
        if (yes) {
          // The entity is removed from the contents before onDropoff runs and before it is pushed
          // out, so neither the hook nor the next block sees it still inside the container.
          li.remove();
          onDropoff(container, entity);
          // Send the dropped-off entity out through outDropoff.
          outDropoff.take(entity);
        }
      }
    }
    // Release the container.
    onExit(container);
    // The container leaves only after all of its drop-offs have been pushed and onExit has run.
    out.take(container);
  }
}
}
      // Restarting re-arms the condition, so the next ready container is handled by a fresh check
      // rather than the event staying spent.
      inMonitor.restart();
      return;
    }
    super.executeActionOf(_e);
  }

  /**
   * Agent's function: toString.
   */
  @Override
  public String toString() {
    // Produces four lines: the full name and block kind, then the in, outDropoff and out ports,
    // each after a label looked up through Messages.
    String s = getFullName() + ": Dropoff\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + in + '\n';
    s += Messages.get(Messages.DROPOFF_TOSTR_OUTDROPOFF) + outDropoff + '\n';
    s += Messages.get(Messages.TOSTR_STD_OUT) + out;
    return s;
  }

  // GENERATED VARIABLES FOR SHAPES
  @MireMexInternalCodegenAPI
  protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
  /**
   * The three counter texts share one Font instance, so they always render the same.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _textInCount_Font = _textOutCount_Font;
  @MireMexInternalCodegenAPI
  protected static final Font _textInCount1_Font = _textOutCount_Font;

  // SHAPES
  protected static final int textOutCount = 1;
  /**
   * Shape ids run from 1 to 14; 0 is the presentation group and -1 the icon group. Every shape
   * switch below keys on these values, so they must stay distinct, and _SHAPE_NEXT_ID_xjal stays
   * one past the last.
   */
  protected static final int textInCount = 2;
  protected static final int poly = 3;
  protected static final int line = 4;
  protected static final int line1 = 5;
  protected static final int rect = 6;
  protected static final int rect1 = 7;
  protected static final int poly1 = 8;
  protected static final int poly2 = 9;
  protected static final int poly3 = 10;
  protected static final int textInCount1 = 11;
  protected static final int clickSensitiveArea = 12;
  protected static final int cannotExitIndicator = 13;
  protected static final int cannotExitDropoffIndicator = 14;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 15;

  // GROUPS
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = new int[]{
  };
  /**
   * The presentation group has no members, and getPersistentShape returns null for it.
   */
  protected static final int presentation = 0;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
    return super.isEmbeddedAgentPresentationVisible(_a);
  }

  /**
   * Every drawable shape belongs to the icon group, and none belongs to the presentation group.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content = new int[]{
    textOutCount, textInCount, poly, line, line1, rect, rect1, poly1, poly2, poly3, textInCount1, clickSensitiveArea, cannotExitIndicator, cannotExitDropoffIndicator
  };
  protected static final int icon = -1;

  // VARIABLES FOR POINTS COORDINATES FOR POLYGONS

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal() {
    // Point offsets are relative to the shape's x and y. Each DX array must have the same length
    // as its DY array and as the count that getShapeNPoints gives for that shape: 16 here, 3 for
    // poly1 and poly2, 4 for poly3.
    return new double[] {0.0, 1.0, 5.0, 6.0, 9.0, 10.0, 17.0, 18.0, 21.0, 22.0, 25.0, 26.0, 26.0, 20.0, 1.0, 0.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal() {
    return new double[] {0.0, 2.0, 2.0, 1.0, 1.0, 2.0, 2.0, 1.0, 1.0, 2.0, 2.0, 0.0, - 5.0, - 9.0, - 9.0, - 6.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX_xjal() {
    return new double[] {0.0, 0.0, 6.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY_xjal() {
    return new double[] {0.0, 10.0, 5.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX_xjal() {
    return new double[] {0.0, - 6.0, - 6.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY_xjal() {
    return new double[] {0.0, 0.0, - 14.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX_xjal() {
    return new double[] {0.0, 6.0, 3.0, 0.0
    };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY_xjal() {
    return new double[] {0.0, 0.0, - 3.0, - 3.0
    };
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
    switch (_shape) {
      // A click on this area is reported as handled and does nothing else, so it is not passed to
      // the superclass.
      case clickSensitiveArea: {
        return true;
      }
      default:
        return super.onShapeClick(_shape, index, clickx, clicky);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int _shape) {
    switch (_shape) {
      // Only these two group ids resolve here. Other ids fall back to the superclass.
      case Dropoff.icon:
        return _icon_content;
      case presentation:
        return _presentation_content;
      default:
        return super.getShapeGroupContent(_shape);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int _shape) {
    switch (_shape) {
      case textOutCount: {
        return "textOutCount";
      }
      case textInCount: {
        return "textInCount";
      }
      case poly: {
        return "poly";
      }
      case line: {
        return "line";
      }
      case line1: {
        return "line1";
      }
      case rect: {
        return "rect";
      }
      case rect1: {
        return "rect1";
      }
      case poly1: {
        return "poly1";
      }
      case poly2: {
        return "poly2";
      }
      case poly3: {
        return "poly3";
      }
      case textInCount1: {
        return "textInCount1";
      }
      case clickSensitiveArea: {
        return "clickSensitiveArea";
      }
      case cannotExitIndicator: {
        return "cannotExitIndicator";
      }
      case cannotExitDropoffIndicator: {
        return "cannotExitDropoffIndicator";
      }
      default:
        return super.getNameOfShape(_shape);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int _shape) {
    switch (_shape) {
      case Dropoff.icon: {
        return SHAPE_GROUP;
      }
      case textOutCount: {
        return SHAPE_TEXT;
      }
      case textInCount: {
        return SHAPE_TEXT;
      }
      case poly: {
        return SHAPE_POLYLINE;
      }
      case line: {
        return SHAPE_LINE;
      }
      case line1: {
        return SHAPE_LINE;
      }
      case rect: {
        return SHAPE_RECTANGLE;
      }
      case rect1: {
        return SHAPE_RECTANGLE;
      }
      case poly1: {
        return SHAPE_POLYLINE;
      }
      case poly2: {
        return SHAPE_POLYLINE;
      }
      case poly3: {
        return SHAPE_POLYLINE;
      }
      case textInCount1: {
        return SHAPE_TEXT;
      }
      case clickSensitiveArea: {
        return SHAPE_ROUNDED_RECTANGLE;
      }
      case cannotExitIndicator: {
        return SHAPE_OVAL;
      }
      case cannotExitDropoffIndicator: {
        return SHAPE_OVAL;
      }
      case presentation: {
        return SHAPE_GROUP;
      }
      default:
        return super.getShapeType(_shape);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(final int _shape) {
    // Each red oval appears only while its port's timeViolation() is true: cannotExitIndicator for
    // out and cannotExitDropoffIndicator for outDropoff.
    switch (_shape) {
      case cannotExitIndicator: {
        return out.timeViolation();
      }
      case cannotExitDropoffIndicator: {
        return outDropoff.timeViolation();
      }
      default:
        return super.isShapeVisible(_shape);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(final int _shape, int index) {
    // Icon coordinates share one frame with the ports drawn in drawModelElements_Ports_xjal. The
    // two indicators sit at (100, 50) and (90, 70), the same points as the out and outDropoff
    // ports they report on.
    switch (_shape) {
      case textOutCount: {
        return 90.0;
      }
      case textInCount: {
        return 60.0;
      }
      case poly: {
        return 62.0;
      }
      case line: {
        return 55.0;
      }
      case line1: {
        return 89.0;
      }
      case rect: {
        return 65.0;
      }
      case rect1: {
        return 72.0;
      }
      case poly1: {
        return 80.0;
      }
      case poly2: {
        return 81.0;
      }
      case poly3: {
        return 79.0;
      }
      case textInCount1: {
        return 78.0;
      }
      case clickSensitiveArea: {
        return 55.0;
      }
      case cannotExitIndicator: {
        return 100.0;
      }
      case cannotExitDropoffIndicator: {
        return 90.0;
      }
      default:
        return super.getShapeX(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(final int _shape, int index) {
    switch (_shape) {
      case textOutCount: {
        return 56.0;
      }
      case textInCount: {
        return 56.0;
      }
      case poly: {
        return 52.0;
      }
      case line: {
        return 50.0;
      }
      case line1: {
        return 50.0;
      }
      case rect: {
        return 46.0;
      }
      case rect1: {
        return 46.0;
      }
      case poly1: {
        return 65.0;
      }
      case poly2: {
        return 70.0;
      }
      case poly3: {
        return 49.0;
      }
      case textInCount1: {
        return 72.0;
      }
      case clickSensitiveArea: {
        return 40.0;
      }
      case cannotExitIndicator: {
        return 50.0;
      }
      case cannotExitDropoffIndicator: {
        return 70.0;
      }
      default:
        return super.getShapeY(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return UtilitiesColor.black;
      }
      case line: {
        return UtilitiesColor.black;
      }
      case line1: {
        return UtilitiesColor.black;
      }
      case rect: {
        return UtilitiesColor.black;
      }
      case rect1: {
        return UtilitiesColor.black;
      }
      case poly1: {
        // poly1 and clickSensitiveArea return null instead of a line color, unlike the other
        // outlined shapes.
        return null;
      }
      case poly2: {
        return UtilitiesColor.black;
      }
      case poly3: {
        return UtilitiesColor.black;
      }
      case clickSensitiveArea: {
        return null;
      }
      case cannotExitIndicator: {
        return UtilitiesColor.red;
      }
      case cannotExitDropoffIndicator: {
        return UtilitiesColor.red;
      }
      default:
        return super.getShapeLineColor(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(final int _shape, int index) {
    switch (_shape) {
      case textOutCount: {
        return UtilitiesColor.royalBlue;
      }
      case textInCount: {
        return UtilitiesColor.royalBlue;
      }
      case poly: {
        return UtilitiesColor.khaki;
      }
      case rect: {
        return UtilitiesColor.white;
      }
      case rect1: {
        return UtilitiesColor.white;
      }
      case poly1: {
        return UtilitiesColor.black;
      }
      case poly3: {
        return UtilitiesColor.white;
      }
      case textInCount1: {
        return UtilitiesColor.royalBlue;
      }
      default:
        return super.getShapeFillColor(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return LINE_STYLE_SOLID;
      }
      case line: {
        return LINE_STYLE_SOLID;
      }
      case line1: {
        return LINE_STYLE_SOLID;
      }
      case rect: {
        return LINE_STYLE_SOLID;
      }
      case rect1: {
        return LINE_STYLE_SOLID;
      }
      case poly1: {
        return LINE_STYLE_SOLID;
      }
      case poly2: {
        return LINE_STYLE_SOLID;
      }
      case poly3: {
        return LINE_STYLE_SOLID;
      }
      case clickSensitiveArea: {
        return LINE_STYLE_SOLID;
      }
      case cannotExitIndicator: {
        return LINE_STYLE_SOLID;
      }
      case cannotExitDropoffIndicator: {
        return LINE_STYLE_SOLID;
      }
      default:
        return super.getShapeLineStyle(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(final int _shape, int index) {
    // The indicators draw a 3-unit outline. rect, rect1 and poly3 return a width of 0.
    switch (_shape) {
      case rect: {
        return 0.0;
      }
      case rect1: {
        return 0.0;
      }
      case poly3: {
        return 0.0;
      }
      case cannotExitIndicator: {
        return 3.0;
      }
      case cannotExitDropoffIndicator: {
        return 3.0;
      }
      default:
        return super.getShapeLineWidth(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(final int _shape, int index) {
    switch (_shape) {
      // Each line is drawn from its x and y with a 6-unit horizontal offset and no vertical one.
      case line: {
        return 6.0;
      }
      case line1: {
        return 6.0;
      }
      default:
        return super.getShapeLineDx(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(final int _shape, int index) {
    switch (_shape) {
      case line: {
        return 0.0;
      }
      case line1: {
        return 0.0;
      }
      default:
        return super.getShapeLineDy(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(final int _shape, int index) {
    // Width and height work together with the radii: each indicator is 20 by 20 with radius 10, so
    // it draws as a circle.
    switch (_shape) {
      case rect: {
        return 5.0;
      }
      case rect1: {
        return 5.0;
      }
      case clickSensitiveArea: {
        return 40.0;
      }
      case cannotExitIndicator: {
        return 20.0;
      }
      case cannotExitDropoffIndicator: {
        return 20.0;
      }
      default:
        return super.getShapeWidth(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(final int _shape, int index) {
    switch (_shape) {
      case rect: {
        return 3.0;
      }
      case rect1: {
        return 3.0;
      }
      case clickSensitiveArea: {
        return 20.0;
      }
      case cannotExitIndicator: {
        return 20.0;
      }
      case cannotExitDropoffIndicator: {
        return 20.0;
      }
      default:
        return super.getShapeHeight(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(final int _shape, int index) {
    switch (_shape) {
      case clickSensitiveArea: {
        return 5.0;
      }
      case cannotExitIndicator: {
        return 10.0;
      }
      case cannotExitDropoffIndicator: {
        return 10.0;
      }
      default:
        return super.getShapeRadiusX(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(final int _shape, int index) {
    switch (_shape) {
      case clickSensitiveArea: {
        return 5.0;
      }
      case cannotExitIndicator: {
        // The indicators reuse their X radius, so both radii stay equal if the X value changes.
        return getShapeRadiusX(_shape, index);
      }
      case cannotExitDropoffIndicator: {
        return getShapeRadiusX(_shape, index);
      }
      default:
        return super.getShapeRadiusY(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return 16;
      }
      case poly1: {
        return 3;
      }
      case poly2: {
        return 3;
      }
      case poly3: {
        return 4;
      }
      default:
        return super.getShapeNPoints(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeClosed(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return true;
      }
      case poly3: {
        return true;
      }
      default:
        return super.isShapeClosed(_shape, index);
    }
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX = _poly2_pointsDX_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY = _poly2_pointsDY_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX = _poly3_pointsDX_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY = _poly3_pointsDY_xjal();

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return _poly_pointsDX;
      }
      case poly1: {
        return _poly1_pointsDX;
      }
      case poly2: {
        return _poly2_pointsDX;
      }
      case poly3: {
        return _poly3_pointsDX;
      }
      default:
        return super.getShapePointsDx(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(final int _shape, int index) {
    switch (_shape) {
      case poly: {
        return _poly_pointsDY;
      }
      case poly1: {
        return _poly1_pointsDY;
      }
      case poly2: {
        return _poly2_pointsDY;
      }
      case poly3: {
        return _poly3_pointsDY;
      }
      default:
        return super.getShapePointsDy(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int _shape, int index) {
    switch (_shape) {
      case textOutCount: {
        // The counters show, in order, how many containers left through out, how many entities
        // entered through in, and how many dropped-off entities left through outDropoff.
        return format(out.count);
      }
      case textInCount: {
        return format(in.count);
      }
      case textInCount1: {
        return format(outDropoff.count);
      }
      default:
        return super.getShapeText(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int _shape, int index) {
    switch (_shape) {
      case textOutCount: {
        return _textOutCount_Font;
      }
      case textInCount: {
        return _textInCount_Font;
      }
      case textInCount1: {
        return _textInCount1_Font;
      }
      default:
        return super.getShapeFont(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int _shape, int index) {
    switch (_shape) {
      // The out counter is left-aligned. The in and outDropoff counters are right-aligned.
      case textOutCount: {
        return ALIGNMENT_LEFT;
      }
      case textInCount: {
        return ALIGNMENT_RIGHT;
      }
      case textInCount1: {
        return ALIGNMENT_RIGHT;
      }
      default:
        return super.getShapeTextAlignment(_shape, index);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int id) {
    switch (id) {
      case presentation:
        return null;
      default:
        return super.getPersistentShape(id);
    }
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
    // Ports are skipped only when this class is drawn as a superclass in public-only mode. Their
    // positions must match those tested in onClickModelAt_Ports_xjal.
    if (_isSuperClass && _publicOnly) {return;}
    drawPort(_panel, _g, 50, 50, -10, -20, null, in);
    drawPort(_panel, _g, 100, 50, -10, -20, null, out);
    drawPort(_panel, _g, 90, 70, -10, 20, null, outDropoff);
  }

  /**@exclude*/
  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
    // Parameter rows are drawn only outside public-only mode, 50 units apart. Only dropoffType
    // shows a value; the five function entries are drawn with none.
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 50, 10, 0, "dropoffType", dropoffType, 0);
    }
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 100, 10, 0, "condition", null, 4096);
    }
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 150, 10, 0, "quantity", null, 4096);
    }
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 200, 10, 0, "onEnter", null, 4096);
    }
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 250, 10, 0, "onDropoff", null, 4096);
    }
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 300, 10, 0, "onExit", null, 4096);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(final Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
    // The superclass draws first, always told it is a superclass, and then this class adds its
    // ports and parameter rows on top.
    super.drawModelElements(_panel, _g, _publicOnly, true);
    drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters_xjal(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
    // Only the dropoffType row opens an inspector. Clicks on the function rows fall through.
    if (!_publicOnly) {
      if (modelElementContains(_x, _y, 350, 50)) {
        _panel.addInspect(350, 50, this, "dropoffType");
        return true;
      }
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
    if (_isSuperClass && _publicOnly) {return false;}
    if (modelElementContains(_x, _y, 50.0, 50.0)) {
      _panel.addInspect(50.0, 50.0, this, "in");
      return true;
    }
    if (modelElementContains(_x, _y, 100.0, 50.0)) {
      _panel.addInspect(100.0, 50.0, this, "out");
      return true;
    }
    if (modelElementContains(_x, _y, 90.0, 70.0)) {
      _panel.addInspect(90.0, 70.0, this, "outDropoff");
      return true;
    }
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(final Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
    // Parameters are tested before ports, and the superclass is asked only when neither matched.
    if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) {
      return true;
    }
    if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) {
      return true;
    }
    return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
  }

  // Ports
  public InPort in = new InPort(this);
  /**
   * The container leaves through out and each dropped-off entity through outDropoff; both are push
   * ports.
   */
  public OutPortPush out = new OutPortPush(this);
  public OutPortPush outDropoff = new OutPortPush(this);

  // Drop-off types
  public static final int BY_CONDITION = 0;
  /**
   * executeActionOf compares dropoffType with the literals 0 and 1 rather than these constants, so
   * the constants and those literals must stay in step.
   */
  public static final int QUANTITY = 1;
  public static final int ALL = 2;

  // Internal variables and objects

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -9076992842247096792L;

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> _p) {
    // Maps each of the three port instances to its field name by identity. Other ports go to the
    // superclass.
    if (_p == in) {
      return "in";
    }
    if (_p == out) {
      return "out";
    }
    if (_p == outDropoff) {
      return "outDropoff";
    }
    return super.getNameOf(_p);
  }

  /**
   * See {@link com.miremex.engine.Agent Agent}
   */
  public Dropoff(Engine engine, Agent owner, AgentList<? extends Dropoff> ownerPopulation) {
    // Runs the superclass setup and then this class's structure setup, which currently only calls
    // an empty reference setup.
    super(engine, owner, ownerPopulation);
    instantiateBaseStructureThis_xjal();
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    // References are set up again whenever the owner changes.
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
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
   * See {@link com.miremex.engine.Agent Agent}
   */
  public Dropoff() {
  }

  /**@exclude*/
  public Dropoff(int dropoffType) {
    // Marks the parameters as set before storing the type, and stores it directly, so no change
    // hooks fire.
    markParametersAreSet();
    this.dropoffType = dropoffType;
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Plain variables are set up after the superclass creation and before the initial conditions
    // are applied.
    super.doCreate();
    setupPlainVariables_Dropoff_xjal();
    setupInitialConditions_xjal(Dropoff.class);
  }

  /**@exclude*/
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(final AgentExtension _ext) {
    if ((_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType)) {
      // Converts a speed of 10 pixels per minute to meters per second. At 10 pixels per meter, for
      // example, this is 10 / 10 / 60, about 0.0167 m/s. It is applied only when the extension
      // implements both interfaces.
      double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
      ((ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
    }
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // Without starting the monitor, no container would ever be taken from the in port.
    inMonitor.start();
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // All three ports are registered at startup. onDestroy unregisters the same three.
    in.register();
    outDropoff.register();
    out.register();
  }

  /**@exclude*/
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    setupPlainVariables_Dropoff_xjal();
  }

  // plain variables
  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Dropoff_xjal() {
  }

  /**@exclude*/
  @Override
  public com.miremex.engine.AgentList<? extends Dropoff> getPopulation() {
    return (com.miremex.engine.AgentList<? extends Dropoff>) super.getPopulation();
  }

  /**@exclude*/
  @Override
  public java.util.List<? extends Dropoff> agentsInRange(final double distance) {
    return (java.util.List<? extends Dropoff>) super.agentsInRange(distance);
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator _e) {
    // The monitor's firings are kept out of database logging.
    if (_e == inMonitor) {
      return false;
    }
    return super.isLoggingToDB(_e);
  }

  /**@exclude*/
  @Override
  public void onChange() {
    // Every change notification, including those from set_dropoffType, also reaches inMonitor so
    // it can test the in port again.
    super.onChange();
    inMonitor.onChange();
  }

  /**@exclude*/
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The monitor is destroyed first so it cannot fire during teardown. The ports are then
    // destroyed and unregistered, and the superclass teardown runs last.
    inMonitor.onDestroy();
    in.onDestroy();
    out.onDestroy();
    outDropoff.onDestroy();
    // unregister ports
    in.unregister();
    outDropoff.unregister();
    out.unregister();

    super.onDestroy();
  }


}
