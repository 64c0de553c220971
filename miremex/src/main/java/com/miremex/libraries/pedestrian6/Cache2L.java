/*
 * Keeps a two-level cache that maps a domain key to a per-domain map from argument key to value,
 * wrapped as an engine agent with a small drawing that shows how many domains are cached. The map
 * is created by initCache during doCreate or setupPlainVariables_xjal, so lookup, put and clear
 * need one of those to have run first. The constructors build the shapes, and the shape-id
 * switches expose them to the engine as ids 1 to 6. The owner accessors reach the pedestrian
 * ground and configuration through an owning GraphPathLookup.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cache2L<L, M, N> extends Agent {

  /**
   * The outer key is the domain. Inner maps are created on the first put for a domain and are
   * dropped only by clear or by replacing the whole map.
   */
  private Map<L, Map<M, N>> cache;

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;

  @MireMexInternalCodegenAPI
  private static short reserved = 0;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Descriptors are built once and shared by all instances through the static field.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Cache2L.class);
    }

    return elementDescriptors;
  }

  /**
   * Returns null both when the domain has no map and when the argument is absent, so a stored null
   * value cannot be told apart from a miss.
   */
  final N lookup(L domain, M args) {
    Map<M, N> map = cache.get(domain);
    return map != null ? map.get(args) : null;
  }

  /**
   * Creates the inner map lazily, so a domain has no map until its first value; a repeated args
   * key overwrites the earlier value.
   */
  final void put(L domain, M args, N value) {
    Map<M, N> map = cache.get(domain);
    if (map == null) {
      map = new HashMap<M, N>();
      cache.put(domain, map);
    }
    map.put(args, value);
  }

  final void clear() {
    cache.clear();
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeGroupId) {
    // Group 0 is empty and group -1 lists every shape id from 1 to 6; other ids fall through to
    // the superclass.
    switch (shapeGroupId) {
      case 0:
        return emptyShapeGroup;
      case -1:
        return allShapeIds;
    }
    return super.getShapeGroupContent(shapeGroupId);
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shapeId) {
    switch (shapeId) {
      case 0:
        return SHAPE_GROUP;
      case -1:
        return SHAPE_GROUP;
    }
    return super.getShapeType(shapeId);
  }

  @MireMexInternalCodegenAPI
  final void updateLabel(ShapeText _this) {
    // Shows the number of domains, not the total number of cached entries across them.
    _this.setText(cache.size());
  }

  private ShapeRectangle outerBox;
  private ShapeRectangle middleBox;
  private ShapeRectangle innerBox;
  private ShapeRectangle coreBox;
  private ShapeOval dot;
  private ShapeText label;

  @MireMexInternalCodegenAPI
  private void createShapes() {
    // The four rectangles are offset from one another, with the dot and a label rotated by one and
    // a half pi placed beside them; ids 1 to 6 in getPersistentShape refer to these fields in this
    // order.
    outerBox = new ShapeRectangle(SHAPE_DRAW_2D, true,
            350.0, 50.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 20.0, 0.0, 1.0, LINE_STYLE_SOLID);
    middleBox = new ShapeRectangle(SHAPE_DRAW_2D, true,
            370.0, 50.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 18.0, 0.0, 1.0, LINE_STYLE_SOLID);
    innerBox = new ShapeRectangle(SHAPE_DRAW_2D, true,
            367.0, 53.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 18.0, 0.0, 1.0, LINE_STYLE_SOLID);
    coreBox = new ShapeRectangle(SHAPE_DRAW_2D, true,
            364.0, 56.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 10.0, 19.0, 0.0, 1.0, LINE_STYLE_SOLID);
    dot = new ShapeOval(SHAPE_DRAW_2D, true,
            390.0, 70.0, 0.0, 0.0, UtilitiesColor.black, UtilitiesColor.white, 5.0, 5.0, 0.0, 1.0, LINE_STYLE_SOLID);
    label = new ShapeText(SHAPE_DRAW_2D, true,
            350.0, 69.0, 0.0, Math.PI * 1.5, UtilitiesColor.blue, "text", labelFont, ALIGNMENT_LEFT) {
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = 2452820994843992824L;

      @Override
      public final void updateDynamicProperties(boolean draggingWithRotation) {
        // Refreshes the text from the cache before the superclass applies its dynamic properties,
        // so each redraw shows the current count.
        updateLabel(this);
        super.updateDynamicProperties(draggingWithRotation);
      }
    };
  }


  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shapeId) {
    switch (shapeId) {
      case 0:
        // Id 0 is the group shape and has no persistent object.
        return null;
      case 1:
        return outerBox;
      case 2:
        return middleBox;
      case 3:
        return innerBox;
      case 4:
        return coreBox;
      case 5:
        return dot;
      case 6:
        return label;
      default:
        return super.getPersistentShape(shapeId);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    if (shape == null) {
      return null;
    }

    // Any exception while matching yields null instead of falling back to the superclass lookup.
    try {
      String name = null;
      if ((name = checkNameOfShape_xjal(shape, outerBox, "rectangle")) != null) {
        return name;
      } else if ((name = checkNameOfShape_xjal(shape, middleBox, "rectangle1")) != null) {
        return name;
      } else if ((name = checkNameOfShape_xjal(shape, innerBox, "rectangle2")) != null) {
        return name;
      } else if ((name = checkNameOfShape_xjal(shape, coreBox, "rectangle3")) != null) {
        return name;
      } else if ((name = checkNameOfShape_xjal(shape, dot, "oval")) != null) {
        return name;
      } else if ((name = checkNameOfShape_xjal(shape, label, "text")) != null) {
        return name;
      }
    } catch (Exception e) {
      return null;
    }
    return super.getNameOfShape_xjal(shape);

  }

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel panel, Graphics2D graphics, boolean publicOnly, boolean embedded) {
    // Always draws as embedded, whatever the caller passes.
    super.drawModelElements(panel, graphics, publicOnly, true);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean embedded) {
    // Clicks are likewise always handled as embedded.
    return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
  }

  public Cache2L(Engine engine, Agent _owner, AgentList<? extends Cache2L> _population) {
    super(engine, _owner, _population);
    createShapes();
  }

  public Cache2L() {
    createShapes();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // Creates an empty cache map, replacing any earlier one, before initial conditions are
    // applied.
    initCache();
    setupInitialConditions_xjal(Cache2L.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    if (ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
      // Converts 10 pixels to meters at the current scale and divides by 60, e.g. 10 pixels per
      // meter gives 1 m and a speed of about 0.0167 m/s.
      double s = 10.0 / this.getScale().pixelsPerUnit(METER);
      double converted = s / 60.0;
      ((ExtAgentWithSpatialMetrics) ext).setSpeed(converted, MPS);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // This also replaces the map, so every cached entry is dropped.
    initCache();
  }

  @MireMexInternalCodegenAPI
  private void initCache() {
    cache = new HashMap<L, Map<M, N>>();
  }

  @MireMexInternalCodegenAPI
  private static void resetStatics() {
  }

  @MireMexInternalCodegenAPI
  private static Font labelFont = new Font("SansSerif", Font.PLAIN, 10);

  /**
   * These ids match the cases in getPersistentShape and the entries in allShapeIds.
   */
  @MireMexInternalCodegenAPI
  private static int idRectangle = 1;  // Rectangle
  @MireMexInternalCodegenAPI
  private static int idRectangle1 = 2;  // Rectangle 1
  @MireMexInternalCodegenAPI
  private static int idRectangle2 = 3;  // Rectangle 2
  @MireMexInternalCodegenAPI
  private static int idRectangle3 = 4;  // Rectangle 3
  @MireMexInternalCodegenAPI
  private static int idOval = 5;  // Oval
  @MireMexInternalCodegenAPI
  private static int idText = 6;  // Text
  @MireMexInternalCodegenAPI
  private static int idUnused = 7;
  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];
  private static int zero = 0;
  @MireMexInternalCodegenAPI
  private static int[] allShapeIds = new int[]{1, 2, 3, 4, 5, 6};
  private static int noShape = -1;

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2452820993766319084L;

  @MireMexInternalCodegenAPI
  private void initHook() {
  }

  @MireMexInternalCodegenAPI
  private static void clinitHook() {
  }

  public GraphPathLookup get_GraphPathLookup() {
    // Only a direct owner that is a GraphPathLookup counts; any other owner, or no owner, yields
    // null.
    Agent current = getOwner();
    if (current instanceof GraphPathLookup) {
      return (GraphPathLookup) current;
    }
    return null;
  }

  public PedGround get_PedGround() {
    // Yields null when the owner is not a GraphPathLookup or when it has no ground.
    GraphPathLookup l = get_GraphPathLookup();
    if (l != null) {
      PedGround ped = l.get_PedGround();
      if (ped != null) {
        return ped;
      }
    }
    return null;
  }

  public PedConfiguration get_PedConfiguration() {
    // Follows the same owner chain as get_PedGround, returning null at either missing link.
    GraphPathLookup l = get_GraphPathLookup();
    if (l != null) {
      PedConfiguration ped = l.get_PedConfiguration();
      if (ped != null) {
        return ped;
      }
    }
    return null;
  }

  @Override
  public AgentList<? extends Cache2L> getPopulation() {
    return super.getPopulation();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
  }

  @Override
  public List<? extends Cache2L> agentsInRange(double radius) {
    return super.agentsInRange(radius);
  }
}
