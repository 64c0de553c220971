/*
 * Limits how many entities can be inside an area at once by putting an embedded Hold in front of
 * it and blocking or unblocking that Hold as a counter changes. The outer ports in and out are
 * mapped onto the Hold's ports in doCreate, so entities pass straight through the Hold. Each time
 * the Hold reports an entry, the counter rises. Each call to entityExited lowers it, and check()
 * compares it with capacity to switch the Hold's blocked state. The order of setup is: the engine
 * constructor builds the Hold, doCreate resets the counter, sets the Hold's parameters, creates it
 * and maps the ports, and then doStart starts it. The remaining methods answer shape queries by
 * numeric shape id for an icon whose visible parts follow the Hold's blocked state.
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
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RestrictedAreaStart<T extends Entity> extends Agent {

  /**
   * Capacity
   */
  public int capacity;

  /**
   * Hook for each entity the Hold admits. It runs before count is incremented, so entitiesInside()
   * called from here does not yet include this entity.
   */
  public void onEnter(T entity) {
  }

  /**
   * Entities currently inside. It goes up in _hold_onEnter_xjal and down in entityExited, and it
   * is reset to 0 in doCreate.
   */
  private int count;

  /**
   * Gate at the area's entrance. Only the engine constructor and instantiateBaseStructure_xjal
   * create it, so it stays null after the other two constructors until the latter runs.
   */
  public Hold<T> hold;

  @Override
  public void onStartup(){
    // A negative capacity is reported as an error at startup; a capacity of zero is accepted and
    // keeps the Hold blocked.
    super.onStartup();
    if (capacity < 0) {
      error(Messages.get(Messages.ERROR_CAPACITY_NEGATIVE));
    }
  }

  public void set_capacity(int capacity) {
    // Setting the same value returns early, so neither change handler runs.
    if (capacity == this.capacity) {
      return;
    }
    int _oldValue_xjal = this.capacity;
    this.capacity = capacity;
    onChange_capacity_xjal(_oldValue_xjal);
    onChange();
  }

  protected void onChange_capacity() {
    // Reruns the capacity validation and block recheck for the current value without changing it.
    onChange_capacity_xjal(capacity);
  }
  
  private void check(){
    // Switches the Hold only when its state disagrees with the count. For example, with capacity
    // 3, an entry that takes count from 2 to 3 blocks it, and an exit from 3 back to 2 unblocks
    // it. When the state already matches, nothing is called.
    if(hold.isBlocked() && count < capacity){
      hold.setBlocked(false);
    } else  if(!hold.isBlocked() && count >= capacity){
      hold.setBlocked(true);
    }
  }
  
  public boolean isBlocked() {
    return hold.isBlocked();
  }
  
  public RestrictedAreaStart(){
  }
  
  public RestrictedAreaStart(int capacity){
    // Marks the parameters as set so that defaults are not applied over the given capacity. This
    // constructor does not create the Hold.
    markParametersAreSet();
    this.capacity = capacity;
  }

  @Override
  public String toString(){
    // Builds a multi-line description of the capacity, the two Hold ports, the blocked state and
    // the current count. It reads hold, so the Hold must already exist.
    String s = getFullName() + ": RestrictedAreaStart\n";
    s += Messages.get(Messages.TOSTR_CAPACITY) + format(capacity) + "\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + hold.in + "\n";
    s += Messages.get(Messages.TOSTR_STD_OUT) + hold.out + "\n";
    s += Messages.get(Messages.TOSTR_STATE) + (isBlocked() ? 
            Messages.get(Messages.TOSTR_BLOCKED) : 
            Messages.get(Messages.TOSTR_NOT_BLOCKED)) + "\n";
    s += Messages.get(Messages.RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE) + format(count);
    return s;
  }
  
  public int entitiesInside(){
    return count;
  }
  
  /**
   * Package-private exit notice. Each call lowers the count by one and may unblock the Hold, so it
   * must be called once per entity leaving.
   */
  void entityExited(){
    count--;
    check();
  }
  
  public int entitiesPassedThrough() {
    // Reports the count kept by the Hold's out port rather than a counter of this class.
    return hold.out.count();
  }
  
  /**
   * Shape id of the text that shows the current count. The same constant is also listed in the
   * icon group.
   */
  protected static final int textSize = 3;
  
  @MireMexInternalCodegenAPI
  protected static final Font _textSize_Font = new Font(Font.SANS_SERIF, Font.PLAIN,8);
  
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = new int[0];


  
  @MireMexInternalCodegenAPI
  public Object getShapeText(int _shape,int index){
  	  switch(_shape){
        // The count text shows the live value of count; the two other texts ask the Hold for its
        // own shape texts 2 and 1.
        case textSize: return format(count);
        case textInCount: return hold.getShapeText(2);
        case textInCount1: return hold.getShapeText(1);
  	  }
  	  return super.getShapeText(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int _shape, int index){
   	  switch(_shape){
        case textSize: return _textSize_Font;
        case textInCount: return _textInCount_Font;
        case textInCount1: return _textInCount1_Font;
   	  }
   	  return super.getShapeFont(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int _shape, int index){
   	  switch(_shape){
        case textSize: return ALIGNMENT_LEFT;
        case textInCount: return ALIGNMENT_RIGHT;
        case textInCount1: return ALIGNMENT_LEFT;
   	  }
   	  return super.getShapeTextAlignment(_shape, index);
  }
      
  protected static final int presentation = 0;
  

  protected static final int oval = 9;
      
  protected static final int rect = 10;
      
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content = new int[] {
	RestrictedAreaStart.line,
	RestrictedAreaStart.poly,
	textSize,
	RestrictedAreaStart.textInCount,
	RestrictedAreaStart.textInCount1,
	RestrictedAreaStart.poly1,
	RestrictedAreaStart.poly2,
	RestrictedAreaStart.poly3,
	oval,
	rect,
	RestrictedAreaStart.clickSensitiveArea
    };


  
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int _shape,int index){
  	  switch(_shape){
        case textSize: return UtilitiesColor.green;
        case textInCount: return UtilitiesColor.royalBlue;
        case textInCount1: return UtilitiesColor.royalBlue;
        // Of the polylines, only poly3 gets a fill colour here. The oval and rect fills come with
        // them and show only while the Hold is blocked.
        case poly3: return UtilitiesColor.royalBlue;
        case oval: return UtilitiesColor.red;
        case rect: return UtilitiesColor.white;
  	  }
  	  return super.getShapeFillColor(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int _shape, int index){
   	  switch(_shape){
        case oval: return 8;
        case rect: return 4;
        case clickSensitiveArea: return 20;
   	  }
   	  return super.getShapeWidth(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int _shape, int index){
   	  switch(_shape){
        case oval: return 8;
        case rect: return 2;
        case clickSensitiveArea: return 20;
   	  }
   	  return super.getShapeHeight(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int _shape, int index){
   	  switch(_shape){
        case oval: return 4;
        case clickSensitiveArea: return 5;
   	  }
   	  return super.getShapeRadiusX(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int _shape, int index){
   	  switch(_shape){
        // Returns the oval's X radius, so both radii are 4, matching its 8 by 8 width and height.
        case oval: return getShapeRadiusX(_shape, index);
        case clickSensitiveArea: return 5;
   	  }
   	  return super.getShapeRadiusY(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined(){
  	  return true;
  }
      
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent _a){
  	  return super.isEmbeddedAgentPresentationVisible(_a);
  }
  
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int _shape){
    switch(_shape){
      case presentation: return _presentation_content;
      // Group ids map to their member arrays: presentation is empty, and icon holds the eleven
      // shapes listed above.
      case icon: return _icon_content;
      default: return super.getShapeGroupContent(_shape);
    }
  }

  protected static final int icon = -1;

  protected static final int line = 1;
  
  protected static final int poly = 2;
  
  protected static final int textInCount = 4;
  
  protected static final int textInCount1 = 5;
  
  protected static final int poly1 = 6;
  
  protected static final int poly2 = 7;
  
  protected static final int poly3 = 8;
  
  protected static final int clickSensitiveArea = 11;

  /**
   * One more than the highest shape id used here, which is clickSensitiveArea at 11.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 12;
  
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int _shape){
  	  switch(_shape){
        case line: return "line";
        case poly: return "poly";
        case textSize: return "textSize";
        case textInCount: return "textInCount";
        case textInCount1: return "textInCount1";
        case poly1: return "poly1";
        case poly2: return "poly2";
        case poly3: return "poly3";
        case oval: return "oval";
        case rect: return "rect";
        case clickSensitiveArea: return "clickSensitiveArea";
  	  }
  	  return super.getNameOfShape(_shape);
  }
      
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int _shape){
   	  switch(_shape){
        case line: return ShapeType.SHAPE_LINE;
        case poly: return ShapeType.SHAPE_POLYLINE;
        case textSize: return ShapeType.SHAPE_TEXT;
        case textInCount: return ShapeType.SHAPE_TEXT;
        case textInCount1: return ShapeType.SHAPE_TEXT;
        case poly1: return ShapeType.SHAPE_POLYLINE;
        case poly2: return ShapeType.SHAPE_POLYLINE;
        case poly3: return ShapeType.SHAPE_POLYLINE;
        case oval: return ShapeType.SHAPE_OVAL;
        case rect: return ShapeType.SHAPE_RECTANGLE;
        case clickSensitiveArea: return ShapeType.SHAPE_ROUNDED_RECTANGLE;
 	    case icon: return ShapeType.SHAPE_GROUP;
        case presentation: return ShapeType.SHAPE_GROUP;
  	  }
  	  return super.getShapeType(_shape);
  }
      
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int _shape, int index, double clickx, double clicky){
   	  switch(_shape){
        // A click on the sensitive area is reported as handled; other shapes fall back to the
        // superclass.
        case clickSensitiveArea: return true;
   	  }
   	  return super.onShapeClick(_shape, index, clickx, clicky);
  }
      
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int _shape){
 
  	  // The icon shows two variants that are never visible together: while blocked, poly, oval and
  	  // rect are shown; while open, poly1, poly2 and poly3 are shown. Shapes not listed here use
  	  // the superclass answer.
  	  switch(_shape){
        case poly: return hold.isBlocked();
        case poly1: return !hold.isBlocked();
        case poly2: return !hold.isBlocked();
        case poly3: return !hold.isBlocked();
        case oval: return hold.isBlocked();
        case rect: return hold.isBlocked();
  	  }
  	  return super.isShapeVisible(_shape);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeX(int _shape, int index){
   	  switch(_shape){
        // X positions are in icon coordinates. Polylines start here and add the point offsets from
        // getShapePointsDx.
        case line: return 55;
        case poly: return 75;
        case textSize: return 77;
        case textInCount: return 60;
        case textInCount1: return 77;
        case poly1: return 75;
        case poly2: return 75;
        case poly3: return 64;
        case oval: return 64;
        case rect: return 62;
        case clickSensitiveArea: return 55;
   	  }
   	  return super.getShapeX(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeY(int _shape, int index){
   	  switch(_shape){
        // Together with getShapeLineDx and getShapeLineDy, the line runs from (55,50) to (65,50).
        case line: return 50;
        case poly: return 40;
        case textSize: return 35;
        case textInCount: return 56;
        case textInCount1: return 56;
        case poly1: return 40;
        case poly2: return 60;
        case poly3: return 45;
        case oval: return 50;
        case rect: return 49;
        case clickSensitiveArea: return 40;
   	  }
   	  return super.getShapeY(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int _shape, int index){
   	  switch(_shape){
        case line: return UtilitiesColor.black;
        case poly: return UtilitiesColor.black;
        case poly1: return UtilitiesColor.black;
        case poly2: return UtilitiesColor.black;
        // The filled shapes return null here instead of a line colour.
        case poly3: return null;
        case oval: return null;
        case rect: return null;
        case clickSensitiveArea: return null;
   	  }
   	  return super.getShapeLineColor(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int _shape, int index){
   	  switch(_shape){
        case line: return LINE_STYLE_SOLID;
        case poly: return LINE_STYLE_SOLID;
        case poly1: return LINE_STYLE_SOLID;
        case poly2: return LINE_STYLE_SOLID;
        case poly3: return LINE_STYLE_SOLID;
        case oval: return LINE_STYLE_SOLID;
        case rect: return LINE_STYLE_SOLID;
        case clickSensitiveArea: return LINE_STYLE_SOLID;
   	  }
   	  return super.getShapeLineStyle(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int _shape, int index){
   	  switch(_shape){
        case poly: return 2;
        case poly1: return 2;
        case poly2: return 2;
   	  }
   	  return super.getShapeLineWidth(_shape, index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int _shape, int index){
   	  switch(_shape){
        case line: return 10;
   	  }
   	  return super.getShapeLineDx(_shape, index);
  }

  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int _shape, int index){
   	  switch(_shape){
        case line: return 0;
   	  }
   	  return super.getShapeLineDy(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  protected static final Font _textInCount_Font = _textSize_Font;
  
  @MireMexInternalCodegenAPI
  protected static final Font _textInCount1_Font = _textSize_Font;
  
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int _shape, int index){
   	  switch(_shape){
        // Each count must equal the length of the matching offset arrays below: poly has 4 points
        // and the others have 3.
        case poly: return 4;
        case poly1: return 3;
        case poly2: return 3;
        case poly3: return 3;
   	  }
   	  return super.getShapeNPoints(_shape, index);
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal() {
    // With its origin at (75,40), these offsets give corners (75,40), (70,40), (70,60) and
    // (75,60), which is the bar drawn while blocked.
    return new double[] { 0, -5, -5, 0 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal() {
    return new double[] { 0, 0, 20, 20 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX_xjal() {
    // From (75,40), these offsets give the points (75,40), (70,40) and (70,46).
    return new double[] { 0, -5, -5 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY_xjal() {
    return new double[] { 0, 0, 6 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX_xjal() {
    // From (75,60), these offsets give the points (75,60), (70,60) and (70,54), which mirrors
    // poly1.
    return new double[] { 0, -5, -5 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY_xjal() {
    return new double[] { 0, 0, -6 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX_xjal() {
    // From (64,45), these offsets give a filled triangle with points (64,45), (64,55) and (70,50).
    return new double[] { 0, 0, 6 };
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY_xjal() {
    return new double[] { 0, 10, 5 };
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
  
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int _shape, int index){
   	  switch(_shape){
        case poly: return _poly_pointsDX;
        case poly1: return _poly1_pointsDX;
        case poly2: return _poly2_pointsDX;
        case poly3: return _poly3_pointsDX;
   	  }
   	  return super.getShapePointsDx(_shape, index);
  }
      
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int _shape, int index){
   	  switch(_shape){
        case poly: return _poly_pointsDY;
        case poly1: return _poly1_pointsDY;
        case poly2: return _poly2_pointsDY;
        case poly3: return _poly3_pointsDY;
   	  }
   	  return super.getShapePointsDy(_shape, index);
  }

  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int _shape){
   	  switch(_shape){
        case presentation: return null;
   	  }
   	  return super.getPersistentShape(_shape);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(Agent ao){
  	  // Compares by identity, so only this instance's own Hold is named "hold".
  	  if (ao == hold) {
  	    return "hold";
  	  }
  	  return super.getNameOf(ao);
  }
      
  @MireMexInternalCodegenAPI
  private static final AgentAnimationSettings _hold_animationSettings_xjal = new AgentAnimationSettings(1000, 1000000000);

  @MireMexInternalCodegenAPI
  public AgentAnimationSettings getAnimationSettingsOf(Agent ao){
  	  if (ao == hold) {
  	    return _hold_animationSettings_xjal;
  	  }
  	  return super.getAnimationSettingsOf(ao);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(AgentList<?> aolist){
  	  return super.getNameOf(aolist);
  }

  @MireMexInternalCodegenAPI
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist){
  	  return super.getAnimationSettingsOf(aolist);
  }
  
  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
    // Ports are left out only when drawing as a superclass in public-only mode.
    if(!(_isSuperClass && _publicOnly)){
      drawPort(_panel, _g, 50, 50, 10, 0, null, in);
      drawPort(_panel, _g, 80, 50, 10, 0, null, out);
    }
  }
  

  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
    if(!(_publicOnly)){
      // Parameters appear only outside public-only mode. Unlike capacity, onEnter is drawn with a
      // null value.
      drawParameter(_panel, _g, 350, 50, 10, 0, "capacity", capacity, 0x0000);
    }
    if(!(_publicOnly)){
      drawParameter(_panel, _g, 350, 100, 10, 0, "onEnter", null, 0x1000);
    }
  }
  

  @MireMexInternalCodegenAPI
  private void drawModelElements_Functions(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
    if(!(_publicOnly)){
      drawFunction(_panel, _g, 500, 50, 10, 0, "isBlocked");
    }
    if(!(_publicOnly)){
      drawFunction(_panel, _g, 500, 100, 10, 0, "entitiesInside");
    }
    if(!(_publicOnly)){
      drawFunction(_panel, _g, 500, 200, 10, 0, "entitiesPassedThrough");
    }
  }
  

  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass){
    // The superclass draws its own elements as a superclass first; this class then adds ports,
    // parameters and functions.
    super.drawModelElements(_panel, _g, _publicOnly, true);
    drawModelElements_Ports(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Parameters(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Functions(_panel, _g, _publicOnly, _isSuperClass);
  }
      
  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
    // Only the capacity parameter opens an inspector on click; onEnter and the functions do not.
    if(!_publicOnly && modelElementContains(_x, _y, 350, 50)){
      _panel.addInspect(350, 50, this, "capacity");
      return true;
    }
    return false;
  }
  

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
    if((_isSuperClass && _publicOnly)) return false;
    if(modelElementContains(_x, _y, 50, 50)){
      _panel.addInspect(50, 50, this, "in");
      return true;
    }
    if(modelElementContains(_x, _y, 80, 50)){
      _panel.addInspect(80, 50, this, "out");
      return true;
    }
    return false;
  }
  

  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass){
    // The first handler that claims the click wins, in the order parameters, ports, superclass.
    if (onClickModelAt_Parameters(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
    if (onClickModelAt_Ports(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
    return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
  }

	/**
	 * Outer entry port. doCreate maps it onto the Hold's in port, so entities arriving here go
	 * straight into the Hold.
	 */
	public Port<Object,Object> in = new Port(this);
  
	public Port<Object,Object> out = new Port(this);
  
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> _p){
  	// Compares by identity with this instance's two ports.
  	if (_p == in) {
  		return "in";
  	}
  	if (_p == out) {
  		return "out";
  	}
  	return super.getNameOf(_p);
  }

  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = -6727670194178199400L;

  /**
   * Builds the Hold right away, which is the precondition for every method that reads hold.
   */
  public RestrictedAreaStart(Engine engine, Agent owner, AgentList<? extends RestrictedAreaStart> ownerPopulation) {
    super(engine, owner, ownerPopulation);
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
    // The Hold has to exist before setupReferences_xjal and before doCreate configures it.
    this.hold = instantiate_hold_xjal();
    setupReferences_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupReferences_xjal() {
  }

  /** embedded objects */
  protected Hold<T> instantiate_hold_xjal() {
    // Owned by this agent and given no population. DB logging is turned off for every logging
    // type, and each entry is passed back to the outer _hold_onEnter_xjal so the count stays in
    // step with what the Hold admits.
    Hold<T> _result_xjal = new Hold<T>(this.getEngine(),this,null){
      @MireMexInternalCodegenAPI
      private static final long serialVersionUID = -6727670195252153908L;
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
         return false;
      }
      @Override
      public void onEnter(T entity) {
        RestrictedAreaStart.this._hold_onEnter_xjal(this, entity);
      }
    };
    return _result_xjal;
  }

  private void setupParameters_hold_xjal(Hold<T> self) {
    setupParameters_hold_xjal(self, null);
  }

  @MireMexInternalCodegenAPI
  private void create_hold_xjal(Hold<T> self) {
    create_hold_xjal(self, null);
  }

  private void setupParameters_hold_xjal(Hold<T> self, TableInput _t) {
    // Mode and self-block count use the Hold's own defaults.
    self.mode = self._mode_DefaultValue_xjal();
    self.nEntitiesForSelfBlock = self._nEntitiesForSelfBlock_DefaultValue_xjal();
    // The start state depends on the counter and capacity. In doCreate, count is already 0, so the
    // Hold starts blocked only when capacity is 0 or less.
    self.initiallyBlocked = count >= capacity;
  }

  @MireMexInternalCodegenAPI
  private void create_hold_xjal(Hold<T> self, TableInput _t) {
    self.create();
  }

  private void _hold_onEnter_xjal(Hold<T> self, T entity) {
    // The user hook runs first, then the count rises and the block is rechecked. With capacity 10,
    // the tenth entry takes count to 10 and blocks the Hold.
    this.onEnter(entity);
    count++;
    check();
  }

  @MireMexInternalCodegenAPI
  protected void onChange_capacity_xjal(int oldValue) {
    // The error is raised before any state changes when the new capacity is negative.
    if (capacity < 0) {
      error(Messages.get(Messages.ERROR_CAPACITY_NEGATIVE));
    }
    // Rechecks against the current count. For example, with 5 inside, lowering capacity from 10 to
    // 5 blocks the Hold, and raising it to 6 unblocks it. initiallyBlocked is then kept in line
    // for a later restart.
    check();
    hold.set_initiallyBlocked(count >= capacity);
  }

  @MireMexInternalCodegenAPI
  public int _capacity_DefaultValue_xjal() {
    return 10;
  }

  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    instantiatePopulations_xjal();
    // Resets count to 0 before the Hold's parameters are set, because initiallyBlocked is derived
    // from count.
    setupPlainVariables_RestrictedAreaStart_xjal();
    instantiatePopulations_xjal();
    setupParameters_hold_xjal(hold);
    create_hold_xjal(hold);
    // The ports can only be mapped after the Hold has been created.
    in.map(hold.in);
    out.map(hold.out);
    setupInitialConditions_xjal(RestrictedAreaStart.class);
  }

  @MireMexInternalCodegenAPI
  private void instantiatePopulations_xjal() {
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension _ext) {
    if (_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType) {
      // default speed: 10 pixels per minute at the current scale
      double _value = 10 / getScale().pixelsPerUnit(METER) / 60;
      ((ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
    }
  }

  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // The Hold is started after the agent itself, so entities can only move once both are running.
    hold.start();
  }

  @MireMexInternalCodegenAPI
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    this.capacity = _capacity_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
    switch (_name_xjal) {
      case "capacity": 
        // With callOnChange the value goes through set_capacity, with validation and a block
        // recheck. Without it, the field is only assigned and the Hold's state is left as it was.
        // The value must be a Number; anything else fails the cast.
        if (_callOnChange_xjal) {
          this.set_capacity(((Number)_value_xjal).intValue());
        } else {
          this.capacity = ((Number)_value_xjal).intValue();
        }
        return true;
    }
    return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
  }

  @MireMexInternalCodegenAPI
  public <T> T getParameter(String _name_xjal) {
    Object _result_xjal;
    switch (_name_xjal) {
      case "capacity": 
        _result_xjal = this.capacity;
        return (T)_result_xjal;
    }
    _result_xjal = super.getParameter(_name_xjal);
    return (T)_result_xjal;
  }

  @MireMexInternalCodegenAPI
  private static String[] _parameterNames_xjal;

  @MireMexInternalCodegenAPI
  public String[] getParameterNames() {
    // Computed on first call and kept in a static field shared by all instances. The superclass
    // names come first and "capacity" is appended.
    String[] result = _parameterNames_xjal;
    if (result == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("capacity");
      result = list.toArray(new String[list.size()]);
      _parameterNames_xjal = result;
    }
    return result;
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    setupPlainVariables_RestrictedAreaStart_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables_RestrictedAreaStart_xjal() {
    // Clears the entity count. doCreate runs this before the Hold is configured.
    this.count = 0;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal =  null;

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // Built once per class from the superclass descriptors and then reused.
    if (elementDesciptors_xjal == null) {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), RestrictedAreaStart.class);
    }
    return elementDesciptors_xjal;
  }

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> list = super.getEmbeddedObjects();
    // The superclass may return null, in which case a new list is started so the Hold can still be
    // added.
    if (list == null) {
      list = new LinkedList<Object>();
    }
    list.add(hold);
    return list;
  }

  @Override
  public AgentList<? extends RestrictedAreaStart> getPopulation() {
    return super.getPopulation();
  }
  @Override
  public List<? extends RestrictedAreaStart> agentsInRange(double distance) {
    return super.agentsInRange(distance);
  }
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Both outer ports and the Hold are torn down before the superclass.
    in.onDestroy();
    out.onDestroy();
    hold.onDestroy();
    super.onDestroy();
  }
}
