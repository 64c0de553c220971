/*
 * Enter is an agent block that takes entities arriving on its inExternal port, runs the onEnter
 * hook on each, and pushes it straight on through the out port, so an entity enters a flow without
 * waiting here. Its icon is described by shape ids 1 to 6, grouped under icon (-1), and each
 * switch-based getter returns one property for a given id, deferring unknown ids to Agent. The out
 * port is registered in onStartup and unregistered in onDestroy. A further group of getters walks
 * the owner chain to find the NetworkSeize, Assembler, NetworkStoragePick or NetworkStoragePut
 * agent that contains this block.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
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

public class Enter<T extends Entity> extends Agent {
  
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }
  
  /**
   * Static, so the descriptor map is shared by every Enter instance; it stays null until
   * getElementDesciptors first needs it.
   */
  @MireMexInternalCodegenAPI
  private static Map<String,IElementDescriptor> elementDesciptors_xjal = null;

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors() {
    // Lazy initialisation: the first call builds the map from the superclass descriptors plus
    // those of Enter.class, and later calls, from any instance, return the cached map.
    if (elementDesciptors_xjal == null) {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(),Enter.class);
    }
    return elementDesciptors_xjal;
  }

  /** This function is called when an entity arrives to the enter block and
    enables its functionality of sending messages to the agent taken out by Exit block
   */
   public void onEnter(T entity) {
	/*@MireMex.Inline*/

  }

  /** arrival of inbound message via port inExternal
   */
   public void take(T entity) {
    // The hook runs before out.take, so any change onEnter makes to the entity is already in place
    // when it is pushed downstream.
    onEnter(entity);
    out.take(entity);
  }
  
  @Override
  public String toString() {
    // The result has two lines: the full agent name with ": Enter", then a label fetched through
    // Messages.get followed by the text form of the out port.
    String s = getFullName() + ": Enter\n";
    s += Messages.get(Messages.TOSTR_STD_OUT)+out;
    return s;
  }

  /**
   * The shape ids below start at 1 because presentation uses 0 and icon uses -1;
   * _SHAPE_NEXT_ID_xjal marks 7 as the next unused id.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
  protected static final int textOutCount = 1;
  protected static final int poly1 = 2;
  protected static final int line = 3;
  protected static final int oval = 4;
  protected static final int clickSensitiveArea = 5;
  protected static final int cannotExitIndicator = 6;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 7;

  /**
   * The presentation group is empty, so this block draws nothing in its own presentation and shows
   * only its icon.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = new int[] {
  };

  protected static final int presentation = 0;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
	return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
    return super.isEmbeddedAgentPresentationVisible(_a);
  }
  /**
   * Members of the icon group; every id listed here needs matching cases in the shape getters
   * below, or it falls through to the Agent defaults.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content = new int[] {
    textOutCount,
    poly1,
    line,
    oval,
    clickSensitiveArea,
    cannotExitIndicator,
  };

  protected static final int icon = -1;
  /**
   * The relative vertices (0,0), (0,8) and (6,4), placed at poly1's origin (90,46), make a black
   * triangle spanning x 90..96 and y 46..54.
   */
  @MireMexInternalCodegenAPI
  protected static final double [] _poly1_pointsDX_xjal() {
    return new double [] {0,0,6};
  }
  @MireMexInternalCodegenAPI
  protected static final double [] _poly1_pointsDY_xjal() {
    return new double [] {0,8,4};
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
    // Returning true for clickSensitiveArea reports the click as handled for that 20x20 rounded
    // square; any other shape goes to the Agent handling.
    switch (_shape) {
  	case clickSensitiveArea: 	    /*@MireMex.Inline*/ 
 return true;
      default:
        return super.onShapeClick(_shape,index,clickx,clicky);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public int [] getShapeGroupContent(int _shape) {
    switch (_shape) {
      case presentation:
        return _presentation_content;
      case icon:
        return _icon_content;
      default:
        return super.getShapeGroupContent(_shape);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int _shape) {
    switch (_shape) {
      case textOutCount:
        return "textOutCount";
      case poly1:
        return "poly1";
      case line:
        return "line";
      case oval:
        return "oval";
      case clickSensitiveArea:
        return "clickSensitiveArea";
      case cannotExitIndicator:
        return "cannotExitIndicator";
      default:
        return super.getNameOfShape(_shape);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int _shape) {
    switch (_shape) {
      case textOutCount:
        return SHAPE_TEXT;
      case poly1:
        return SHAPE_POLYLINE;
      case line:
        return SHAPE_LINE;
      case oval:
        return SHAPE_OVAL;
      case clickSensitiveArea:
        return SHAPE_ROUNDED_RECTANGLE;
      case cannotExitIndicator:
        return SHAPE_OVAL;
      case presentation:
        return SHAPE_GROUP;
      case icon:
        return SHAPE_GROUP;
      default:
        return super.getShapeType(_shape);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int _shape) {
    switch (_shape) {
  	// The red ring at (100,50), over the out port, is shown only while out.timeViolation() returns
  	// true, so it is re-evaluated every time visibility is queried.
  	case cannotExitIndicator: 	    /*@MireMex.Inline*/ 
 return out.timeViolation();
      default:
        return super.isShapeVisible(_shape);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        // Together with getShapeY these give each shape's origin. For example, line starts at
        // (80,50) and, with dx 11 and dy 0 from the getters below, ends at (91,50), meeting the
        // triangle's tip.
        return 90.0;
      case poly1:
        return 90.0;
      case line:
        return 80.0;
      case oval:
        return 80.0;
      case clickSensitiveArea:
        return 75.0;
      case cannotExitIndicator:
        return 100.0;
      default:
        return super.getShapeX(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return 55.0;
      case poly1:
        return 46.0;
      case line:
        return 50.0;
      case oval:
        return 50.0;
      case clickSensitiveArea:
        return 40.0;
      case cannotExitIndicator:
        return 50.0;
      default:
        return super.getShapeY(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int _shape, int index) {
    switch (_shape) {
      case poly1:
        // A null line color here means poly1, oval and clickSensitiveArea are drawn with no
        // outline, so only their fill, or nothing at all, shows.
        return null;
      case line:
        return UtilitiesColor.black;
      case oval:
        return null;
      case clickSensitiveArea:
        return null;
      case cannotExitIndicator:
        return UtilitiesColor.red;
      default:
        return super.getShapeLineColor(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return UtilitiesColor.royalBlue;
      case poly1:
        return UtilitiesColor.black;
      case oval:
        return UtilitiesColor.royalBlue;
      default:
        return super.getShapeFillColor(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int _shape, int index) {
    switch (_shape) {
      case poly1:
        return LINE_STYLE_SOLID;
      case line:
        return LINE_STYLE_SOLID;
      case oval:
        return LINE_STYLE_SOLID;
      case clickSensitiveArea:
        return LINE_STYLE_SOLID;
      case cannotExitIndicator:
        return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int _shape, int index) {
    switch (_shape) {
      case cannotExitIndicator:
        return 3.0;
      default:
        return super.getShapeLineWidth(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int _shape, int index) {
    switch (_shape) {
      case line:
        return 11.0;
      default:
        return super.getShapeLineDx(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int _shape, int index) {
    switch (_shape) {
      case line:
        return 0.0;
      default:
        return super.getShapeLineDy(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int _shape, int index) {
    switch (_shape) {
      case oval:
        return 6.0;
      case clickSensitiveArea:
        return 20.0;
      case cannotExitIndicator:
        return 20.0;
      default:
        return super.getShapeWidth(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int _shape, int index) {
    switch (_shape) {
      case oval:
        return 6.0;
      case clickSensitiveArea:
        return 20.0;
      case cannotExitIndicator:
        return 20.0;
      default:
        return super.getShapeHeight(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int _shape, int index) {
    switch (_shape) {
      case oval:
        return 3.0;
      case clickSensitiveArea:
        return 5.0;
      case cannotExitIndicator:
        return 10.0;
      default:
        return super.getShapeRadiusX(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int _shape, int index) {
    switch (_shape) {
      case oval:
        // Y radius is taken from the X radius, so the oval and the indicator stay circles if only
        // the X value is changed.
        return getShapeRadiusX(_shape,index);
      case clickSensitiveArea:
        return 5.0;
      case cannotExitIndicator:
        return getShapeRadiusX(_shape,index);
      default:
        return super.getShapeRadiusY(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int _shape, int index) {
    switch (_shape) {
      case poly1:
        return 3;
      default:
        return super.getShapeNPoints(_shape,index);
    }
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int _shape, int index) {
    switch (_shape) {
      case poly1:
        return _poly1_pointsDX;
      default:
        return super.getShapePointsDx(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int _shape, int index) {
    switch (_shape) {
      case poly1:
        return _poly1_pointsDY;
      default:
        return super.getShapePointsDy(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int _shape, int index) {
    switch (_shape) {
  	case textOutCount: 	    /*@MireMex.Inline*/ 
 // The label shows out.count, formatted by the agent's format method, in 8-point SansSerif and
 // left-aligned from (90,55), just right of the triangle.
 return format(out.count);
      default:
        return super.getShapeText(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return _textOutCount_Font;
      default:
        return super.getShapeFont(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int _shape, int index) {
    switch (_shape) {
      case textOutCount:
        return ALIGNMENT_LEFT;
      default:
        return super.getShapeTextAlignment(_shape,index);
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int _shape) {
    switch (_shape) {
      case presentation:
        return null;
      default:
        return super.getPersistentShape(_shape);
    }
  }
  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly,boolean _isSuperClass) {
    // When drawing for a subclass's public view the ports are skipped; otherwise out is drawn at
    // (100,50) and inExternal at (80,40).
    if (_isSuperClass && _publicOnly) return;
    drawPort(_panel, _g, 100, 50, -10, -20 , null, out);
    drawPort(_panel, _g, 80, 40, 15, 0 , null, inExternal);
  }
  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly,boolean _isSuperClass) {
    // Parameters and functions appear only in the full, non-public view, at x 350 and 500
    // respectively.
    if (!_publicOnly) {
      drawParameter(_panel, _g, 350, 50, 10, 0, "onEnter",null, 0x1000);
    }
  }
  @MireMexInternalCodegenAPI
  private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly,boolean _isSuperClass) {
    if (!_publicOnly) {
      drawFunction(_panel, _g, 500, 50, 10, 0, "take");
    }
  }
  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel _panel, Graphics2D _g,boolean _publicOnly,boolean _isSuperClass) {
    // The Agent elements are drawn first with _isSuperClass forced to true, then this class's
    // ports, parameters and functions on top.
    super.drawModelElements(_panel, _g,_publicOnly,true);
    drawModelElements_Ports_xjal(_panel, _g,_publicOnly,_isSuperClass);
    drawModelElements_Parameters_xjal(_panel, _g,_publicOnly,_isSuperClass);
    drawModelElements_Functions_xjal(_panel, _g,_publicOnly,_isSuperClass);
  }
  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount,boolean _publicOnly,boolean _isSuperClass) {
    if (_isSuperClass && _publicOnly) return false;
    // The hit tests use the same anchor points as drawPort, and out is tested before inExternal,
    // so a point inside both opens the inspect window for out.
    if (modelElementContains(_x, _y, 100, 50)) {
      _panel.addInspect(100, 50, this, "out");
      return true;
    }
    if (modelElementContains(_x, _y, 80, 40)) {
      _panel.addInspect(80, 40, this, "inExternal");
      return true;
    }
    return false;
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount,boolean _publicOnly,boolean _isSuperClass) {
    // A click on one of this block's ports stops here; otherwise the Agent handler runs with
    // _isSuperClass forced to true, mirroring drawModelElements.
    if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount,_publicOnly,_isSuperClass)) return true;
    return super.onClickModelAt(_panel,_x,_y, _clickCount,_publicOnly,true);
  }

  
  /////////////////////////////////////////////////
  // PORTS

  /** Entities taken by this block leave through this port.*/
  
   public OutPortPush out = new OutPortPush(this);
  /** Entities arriving to this port are passed to take().*/
  
   public Port<T,Object> inExternal = new Port<T,Object>(this);
  
   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = 2486562235106111723L;

  @Override @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> _p) {
    // Ports are matched by reference identity, so only these exact two field instances get the
    // names; any other port is named by Agent.
    if(_p==out) return "out";
    if(_p==inExternal) return "inExternal";
    return super.getNameOf(_p);
  }

  @Override @MireMexInternalCodegenAPI
  public boolean executeOnReceiveActionOf(Port<?,?> _p, Object _msg) {
    // Unchecked cast: a message on inExternal that is not a T fails with ClassCastException inside
    // take. The superclass action still runs after take for every port.
    if(_p==inExternal) take((T) _msg);
    return super.executeOnReceiveActionOf(_p, _msg);
  }
  /**
   * This constructor builds the base structure at once; the no-argument constructor below does
   * not, and relies on instantiateBaseStructure_xjal being called later.
   */
  public Enter(Engine engine, Agent owner, AgentList<? extends Enter> ownerPopulation) {
    super(engine, owner, ownerPopulation);
    instantiateBaseStructureThis_xjal();
  }
@Override @MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
  super.onOwnerChanged_xjal();
  setupReferences_xjal();
}

  @MireMexInternalCodegenAPI
  @Override public void instantiateBaseStructure_xjal() {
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

  public Enter() {
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Order matters: Agent creation first, then plain variables, then initial conditions for
    // Enter.class.
    super.doCreate();
    setupPlainVariables_Enter_xjal();
    setupInitialConditions_xjal(Enter.class);
  }
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension _ext) {
    // Speed is set only on an extension that is both ExtAgentWithSpatialMetrics and
    // ExtWithSpaceType; any other extension is left unchanged.
    if (!(_ext instanceof ExtAgentWithSpatialMetrics)) return;
    if (!(_ext instanceof ExtWithSpaceType)) return;
    double _value;
    _value = 10;
    // The constant 10 is divided by the scale's pixels per meter and then by 60. For example, at
    // 10 pixels per meter this gives 10 / 10 / 60 ≈ 0.0167, passed in MPS.
    _value /= getScale().pixelsPerUnit(METER); // convert to meters per second
    _value /= 60;
    ((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value,MPS);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }


  @Override
  @MireMexInternalCodegenAPI
  public void onStartup() {
    super.onStartup();
    // The out port is registered only once the agent starts up, after super.onStartup, and is
    // undone in onDestroy.
    out.register();
  }
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    setupPlainVariables_Enter_xjal();
  }
  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Enter_xjal() {
  }
    
  
  /** Getter for the context agent of type NetworkSeize
   */
  public NetworkSeize get_NetworkSeize() {
    Agent owner = getOwner();
    // Returns null unless the direct owner is a NetworkSeize; no further levels of ownership are
    // searched.
    return owner instanceof NetworkSeize ? (NetworkSeize)owner : null;
  }

  /** Getter for the context agent of type Assembler
   */
  public Assembler get_Assembler() {
    Agent owner = getOwner();
    return owner instanceof Assembler ? (Assembler)owner : null;
  }

  /** Getter for the context agent of type NetworkStoragePick
   */
  public NetworkStoragePick get_NetworkStoragePick() {
    // A NetworkStoragePick is found only through a NetworkSeize owner; if that owner is absent or
    // has no NetworkStoragePick, the result is null.
    NetworkSeize ownerAccessor = get_NetworkSeize();
    if (ownerAccessor != null) {
      NetworkStoragePick owner = ownerAccessor.get_NetworkStoragePick();
      if (owner != null) return owner;
    }
    return null;
  }

  /** Getter for the context agent of type NetworkStoragePut
   */
  public NetworkStoragePut get_NetworkStoragePut() {
    NetworkSeize ownerAccessor = get_NetworkSeize();
    if (ownerAccessor != null) {
      NetworkStoragePut owner = ownerAccessor.get_NetworkStoragePut();
      if (owner != null) return owner;
    }
    return null;
  }

  @Override
  public AgentList<? extends Enter> getPopulation() {
    // Narrowing casts so callers get Enter-typed results; they rely on the population and
    // neighbours actually holding Enter agents.
    return (AgentList<? extends Enter>) super.getPopulation();
  }

  @Override
  public List<? extends Enter> agentsInRange(double distance) {
    return (List<? extends Enter>) super.agentsInRange(distance);
  }

  /**
   * Releases the ports and unregisters the output port.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Both ports are destroyed and out is unregistered before Agent.onDestroy runs, so the block's
    // connections are dropped while the agent is still intact.
    out.onDestroy();
    inExternal.onDestroy();
    out.unregister();
    super.onDestroy();
  }

}
