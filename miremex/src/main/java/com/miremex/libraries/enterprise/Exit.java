/*
 * An agent that takes entities off its input port and forwards them through outExternal. The
 * inMonitor condition is true whenever any OutPort connected to `in` is ready. When it fires, the
 * action pulls one entity, passes it to the onExit hook, sends it on, and restarts the monitor.
 * InPort.entityIsReady calls the owner's onChange, which here calls inMonitor.onChange, so the
 * condition is re-evaluated when a source gets an entity. doStart starts the monitor, onStartup
 * registers the port, and onDestroy tears both down; the remaining members describe the icon
 * shapes and their positions.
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

public class Exit<T extends Entity> extends Agent {

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // The cache is static, so it is built once from the superclass descriptors and then shared by
    // every Exit instance.
    if (elementDesciptors_xjal == null)
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Exit.class);
    return elementDesciptors_xjal;
  }

  public EventCondition inMonitor = new EventCondition(this);

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @MireMexInternalCodegenAPI
  public String getNameOf(EventCondition _e) {
    if (_e == inMonitor)
      return "inMonitor";
    return super.getNameOf(_e);
  }

  @MireMexInternalCodegenAPI
  public boolean testConditionOf(EventCondition _e) {
    // This only asks whether some connected OutPort is ready; it takes nothing and leaves the
    // port's count unchanged.
    if (_e == inMonitor)
      return this.in.isEntityReady();
    return super.testConditionOf(_e);
  }

  @MireMexInternalCodegenAPI
  public void executeActionOf(EventCondition _e) {
    if (_e == inMonitor) {
      EventCondition self = _e;
      // getEntity can still return null even after the condition held, for example when no ready
      // port hands over an entity, so the null check below is needed.
      T entity = (T) this.in.getEntity();
      if (entity != null) {
        // onExit runs before send, so the hook sees the entity while it is still inside this
        // block.
        onExit(entity);
        outExternal.send(entity);
      }
      // The restart runs even when no entity was obtained, so the monitor keeps watching for the
      // next arrival.
      inMonitor.restart();
      return;
    }
    super.executeActionOf(_e);
  }

  public Port<Object, T> outExternal = new Port<Object, T>(this);

  public InPort in = new InPort(this);

  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> _p) {
    if (_p == outExternal)
      return "outExternal";
    if (_p == in)
      return "in";
    return super.getNameOf(_p);
  }

  /**
   * Default hook that does nothing; subclasses override it to act on each entity just before it is
   * sent out.
   */
  public void onExit(T entity) {
    Exit<T> self = this;
  };

  @Override
  public String toString() {
    String s = getFullName() + ": Exit\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + in;
    return s;
  }

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2308702998941737211L;

  @MireMexInternalCodegenAPI
  protected static final Font _textInCount_Font = new Font("SansSerif", 0, 8);

  /**
   * Shape ids 1 to 5 name the icon parts; _SHAPE_NEXT_ID_xjal is the next free id, and the group
   * ids are 0 for presentation and -1 for icon.
   */
  protected static final int textInCount = 1;

  protected static final int poly = 2;

  protected static final int line = 3;

  protected static final int oval = 4;

  protected static final int clickSensitiveArea = 5;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 6;

  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = {};

  protected static final int presentation = 0;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
    return super.isEmbeddedAgentPresentationVisible(_a);
  }

  /**
   * The icon group holds all five icon shapes, while the presentation group is empty.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content = { textInCount, poly, line, oval, clickSensitiveArea };

  protected static final int icon = -1;

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal() {
    // These offsets are relative to the polyline origin (111, 46) and give points (111,46),
    // (111,54) and (117,50): a triangle pointing right along y = 50.
    return new double[] { 0, 0, 6 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal() {
    return new double[] { 0, 8, 4 };
  }

  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int _shape, int _index, double _x, double _y) {
    switch (_shape) {
    // Returning true marks the click as handled, so the base class never sees clicks on this area.
    case clickSensitiveArea:
      return true;
    }
    return super.onShapeClick(_shape, _index, _x, _y);
  }

  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int _shape) {
    switch (_shape) {
    case icon:
      return _icon_content;
    case presentation:
      return _presentation_content;
    }
    return super.getShapeGroupContent(_shape);
  }

  @MireMexInternalCodegenAPI
  public String getNameOfShape(int _shape) {
    switch (_shape) {
    case textInCount:
      return "textInCount";
    case poly:
      return "poly";
    case line:
      return "line";
    case oval:
      return "oval";
    case clickSensitiveArea:
      return "clickSensitiveArea";
    }
    return super.getNameOfShape(_shape);
  }

  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int _shape) {
    switch (_shape) {
    case icon:
    case presentation:
      return SHAPE_GROUP;
    case textInCount:
      return SHAPE_TEXT;
    case poly:
      return SHAPE_POLYLINE;
    case line:
      return SHAPE_LINE;
    case oval:
      return SHAPE_OVAL;
    case clickSensitiveArea:
      return SHAPE_ROUNDED_RECTANGLE;
    }
    return super.getShapeType(_shape);
  }

  @MireMexInternalCodegenAPI
  public double getShapeX(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      return 110;
    case poly:
      return 111;
    case line:
      return 105;
    case oval:
      return 120;
    case clickSensitiveArea:
      return 105;
    }
    return super.getShapeX(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeY(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      return 55;
    case poly:
      return 46;
    case line:
      return 50;
    case oval:
      return 50;
    case clickSensitiveArea:
      // The 20 by 20 clickable area at (105, 40) covers x 105 to 125 and y 40 to 60. That encloses
      // the line, the triangle, the oval at (120, 50) with radius 3, and the text at (110, 55).
      return 40;
    }
    return super.getShapeY(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int _shape, int _index) {
    switch (_shape) {
    case poly:
      return null;
    case line:
      return UtilitiesColor.black;
    case oval:
      return null;
    case clickSensitiveArea:
      return null;
    }
    return super.getShapeLineColor(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      return UtilitiesColor.royalBlue;
    case poly:
      return UtilitiesColor.black;
    case oval:
      return UtilitiesColor.royalBlue;
    }
    return super.getShapeFillColor(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int _shape, int _index) {
    switch (_shape) {
    case poly:
      return LINE_STYLE_SOLID;
    case line:
      return LINE_STYLE_SOLID;
    case oval:
      return LINE_STYLE_SOLID;
    case clickSensitiveArea:
      return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int _shape, int _index) {
    switch (_shape) {
    case line:
      // With Dy 0, the line runs horizontally from (105, 50) to (112, 50) and meets the triangle
      // at x 111.
      return 7;
    }
    return super.getShapeLineDx(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int _shape, int _index) {
    switch (_shape) {
    case line:
      return 0;
    }
    return super.getShapeLineDy(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeWidth(int _shape, int _index) {
    switch (_shape) {
    case oval:
      return 6;
    case clickSensitiveArea:
      return 20;
    }
    return super.getShapeWidth(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeHeight(int _shape, int _index) {
    switch (_shape) {
    case oval:
      return 6;
    case clickSensitiveArea:
      return 20;
    }
    return super.getShapeHeight(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int _shape, int _index) {
    switch (_shape) {
    case oval:
      return 3;
    case clickSensitiveArea:
      return 5;
    }
    return super.getShapeRadiusX(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int _shape, int _index) {
    switch (_shape) {
    case oval:
      // The Y radius is taken from the X radius, so the oval stays a circle of radius 3.
      return getShapeRadiusX(_shape, _index);
    case clickSensitiveArea:
      return 5;
    }
    return super.getShapeRadiusY(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int _shape, int _index) {
    switch (_shape) {
    case poly:
      return 3;
    }
    return super.getShapeNPoints(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int _shape, int _index) {
    switch (_shape) {
    case poly:
      return _poly_pointsDX;
    }
    return super.getShapePointsDx(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int _shape, int _index) {
    switch (_shape) {
    case poly:
      return _poly_pointsDY;
    }
    return super.getShapePointsDy(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public Object getShapeText(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      // Shows how many entities InPort.getEntity has delivered, not how many are waiting.
      return format(in.count);
    }
    return super.getShapeText(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public Font getShapeFont(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      return _textInCount_Font;
    }
    return super.getShapeFont(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int _shape, int _index) {
    switch (_shape) {
    case textInCount:
      return ALIGNMENT_RIGHT;
    }
    return super.getShapeTextAlignment(_shape, _index);
  }

  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int _shape) {
    switch (_shape) {
    case presentation:
      return null;
    }
    return super.getPersistentShape(_shape);
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(Panel p, Graphics2D g, boolean onlyPublic, boolean embedded) {
    // Ports are not drawn when only public elements of an embedded agent are requested.
    if (embedded && onlyPublic)
      return;
    // These coordinates must match the hit tests in onClickModelAt_Ports_xjal, or clicks will miss
    // the drawn ports.
    drawPort(p, g, 120, 40, 15, 0, null, outExternal);
    drawPort(p, g, 100, 50, -10, -20, null, in);
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(Panel p, Graphics2D g, boolean onlyPublic, boolean embedded) {
    if (onlyPublic)
      return;
    // The onExit parameter is drawn only when non-public elements are requested.
    drawParameter(p, g, 350, 50, 15, 0, "onExit", null, 4096);
  }

  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel p, Graphics2D g, boolean onlyPublic, boolean embedded) {
    super.drawModelElements(p, g, onlyPublic, true);
    drawModelElements_Ports_xjal(p, g, onlyPublic, embedded);
    drawModelElements_Parameters_xjal(p, g, onlyPublic, embedded);
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(Panel p, double x, double y, int clickCount, boolean onlyPublic,
      boolean embedded) {
    if (embedded && onlyPublic)
      return false;
    // The port hit tests mirror the drawPort positions: (120, 40) for outExternal and (100, 50)
    // for in.
    if (modelElementContains(x, y, 120, 40)) {
      p.addInspect(120, 40, this, "outExternal");
      return true;
    }
    if (modelElementContains(x, y, 100, 50)) {
      p.addInspect(100, 50, this, "in");
      return true;
    }
    return false;
  }

  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel p, double x, double y, int clickCount, boolean onlyPublic, boolean embedded) {
    // Port hits are checked first; only when neither port was clicked does the base class handle
    // the click.
    if (onClickModelAt_Ports_xjal(p, x, y, clickCount, onlyPublic, embedded))
      return true;
    return super.onClickModelAt(p, x, y, clickCount, onlyPublic, true);
  }

  public Exit(Engine _engine, Agent _owner, AgentList<? extends Exit> _ownerPopulation) {
    super(_engine, _owner, _ownerPopulation);
    // This only calls setupReferences_xjal, which is empty, so the constructor sets up no
    // references of its own.
    instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }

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

  public Exit() {
  }

  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    setupPlainVariables_Exit_xjal();
    setupInitialConditions_xjal(Exit.class);
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension _ext) {
    if (_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType) {
      // The value is 10 pixels per 60 seconds, turned into meters. Example: at 10 pixels per
      // meter, 10 / 10 / 60 ≈ 0.0167 meters per second, which is 1 meter per minute.
      double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
      ((ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The monitor starts only here, so no entity is pulled before doStart.
    inMonitor.start();
  }

  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // The port is registered at startup and unregistered in onDestroy, so the two calls stay
    // paired.
    in.register();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    setupPlainVariables_Exit_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Exit_xjal() {
  }

  @Override
  public AgentList<? extends Exit> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends Exit> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator _e) {
    // Firings of inMonitor are kept out of database logging.
    if (_e == inMonitor)
      return false;
    return super.isLoggingToDB(_e);
  }

  public void onChange() {
    super.onChange();
    // This forwarding lets InPort.entityIsReady wake the monitor when an upstream port becomes
    // ready.
    inMonitor.onChange();
  }

  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // The monitor and ports are destroyed and the input port unregistered before the superclass
    // teardown runs last.
    inMonitor.onDestroy();
    outExternal.onDestroy();
    in.onDestroy();
    in.unregister();
    super.onDestroy();
  }

}
