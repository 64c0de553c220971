/*
 * Measures how long each entity takes to pass from a start object to this block, using the start
 * times that TimeMeasureStart objects keep in their map. Entities arrive on in, whose readiness
 * signal is passed straight on to out. When downstream pulls from out, getEntity takes the entity
 * from in, finds and removes its start time in one of startObjects, and records the elapsed time
 * in a histogram and a time-series dataset. It then runs onEnter and hands the entity on. The
 * start objects' maps are shared state: this block deletes entries that they write. Startup
 * requires a non-empty startObjects array, and destroy logs both statistics; the remaining members
 * draw the icon and give access to parameters by name.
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
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.HistogramSmartData;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An object that measures the time spent by an entity in the system through which it passed.
 * 
 * <p><b>While an entity is in the system</b>, it is stored in an internal variable.
 * When an entity passes the object, the time it spent in the system is measured, stored in history and displayed on a plot in the presentation view.</p>
 */

@SuppressWarnings("all")
public class TimeMeasureEnd<T extends Entity> extends Agent {
  /**
   * Objects of Time Measure Start type that the entity passes from the moment of entrance
   * into the measured system to the moment of exit.
   * At least one start object must be specified.
   * An entity that did not pass any of these objects causes an error.
   */
  public TimeMeasureStart[] startObjects;
  /**
   * Number of (exit time, duration) points the dataset keeps; the dataset is built with capacity
   * 100 and resized to this value in onStartup.
   */
  public int datasetCapacity;
  /**
   * Cache for getParameterNames; being static, it is filled on the first call and shared by every
   * instance.
   */
  @MireMexInternalCodegenAPI private static String[]  _parameterNames_xjal;

  /**
   * The default for startObjects is null, so a block left with defaults fails the check in
   * onStartup.
   */
  @MireMexInternalCodegenAPI public TimeMeasureStart[] _startObjects_DefaultValue_xjal() { return null; }
  /**
   * Compares by reference: passing the same array object returns at once, even if its contents
   * were changed. Otherwise the hook receives the previous array, and onChange() runs afterwards.
   */
  public void set_startObjects(TimeMeasureStart[] startObjects) {
    if (startObjects == this.startObjects) return;
    TimeMeasureStart[] _oldValue_xjal = this.startObjects;
    this.startObjects = startObjects;
    onChange_startObjects_xjal(_oldValue_xjal);

    onChange();
  }
  /**
   * Re-fires the change hook with the current array in the old-value slot, because no earlier
   * array is kept.
   */
  protected void onChange_startObjects()
  {
    onChange_startObjects_xjal(startObjects);
  }
  /**
   * Change hook for startObjects; it is empty here, so a change only reaches onChange().
   */
  @MireMexInternalCodegenAPI protected void onChange_startObjects_xjal(TimeMeasureStart[] oldValue) {}
  /**
   * The action that immediately happens when an entity leaves the system.
   * 
   * In this field you can write Java code or call your custom Java functions;
   * this will be done whenever an agent of this type executes the "leave the system" action.
   * 
   * The entity and its type are available through the "entity" (T) variable.
   */

  public void onEnter(T entity) {
  }
  /**
   * The default capacity of 100 equals the size that the dataset field is built with.
   */
  @MireMexInternalCodegenAPI public int _datasetCapacity_DefaultValue_xjal() { return 100; }
  /**
   * Works like set_startObjects: an equal value returns early; otherwise the old value goes to the
   * hook, then onChange() runs.
   */
  public void set_datasetCapacity(int datasetCapacity) {
    if (datasetCapacity == this.datasetCapacity) return;
    int _oldValue_xjal = this.datasetCapacity;
    this.datasetCapacity = datasetCapacity;
    onChange_datasetCapacity_xjal(_oldValue_xjal);

    onChange();
  }
  protected void onChange_datasetCapacity()
  {
    onChange_datasetCapacity_xjal(datasetCapacity);
  }
  @MireMexInternalCodegenAPI protected void onChange_datasetCapacity_xjal(int oldValue) {}
  /**
   * The superclass resets its parameters first; after that startObjects is null and
   * datasetCapacity is 100.
   */
  @Override public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();

    startObjects = _startObjects_DefaultValue_xjal();
    datasetCapacity = _datasetCapacity_DefaultValue_xjal();
  }
  /**
   * The hashCode switch narrows the name and equals confirms it. A hash match with a different
   * name falls through to the next case's equals check, and then to the superclass. With
   * _callOnChange_xjal true the setter runs, with its early return and hooks; otherwise the field
   * is assigned directly.
   */
  @Override public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) { 
    switch (_name_xjal.hashCode()) {
    case -1794095534: if(_name_xjal.equals("startObjects")) { if (_callOnChange_xjal) set_startObjects((TimeMeasureStart[])_value_xjal); else startObjects = (TimeMeasureStart[])_value_xjal; return true; }
    // Any Number is accepted and truncated by intValue, so 150.9 becomes 150; a non-Number value
    // throws ClassCastException.
    case 519386450: if(_name_xjal.equals("datasetCapacity")) { if (_callOnChange_xjal) set_datasetCapacity(((Number)_value_xjal).intValue()); else datasetCapacity = ((Number)_value_xjal).intValue(); return true; }
     }
    return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal); 
  }
  /**
   * Uses the same hash-then-equals lookup; the int capacity is boxed, and the unchecked cast to
   * the caller's T fails only where the result is used.
   */
  @SuppressWarnings("unchecked")
  @Override public <T> T getParameter(String _name_xjal) { 
    switch (_name_xjal.hashCode()) {
    case -1794095534: if(_name_xjal.equals("startObjects")) return (T)(Object)startObjects;
    case 519386450: if(_name_xjal.equals("datasetCapacity")) return (T)(Object)datasetCapacity;
     }
    return super.getParameter(_name_xjal); 
  }
  /**
   * Appends the two names to the superclass list on the first call; later calls return the same
   * cached array instance.
   */
  @Override public String[] getParameterNames() {
    String[] result = _parameterNames_xjal;
    if (result == null) {
      List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      list.add("startObjects");
      list.add("datasetCapacity");
      result = list.toArray(new String[list.size()]);
      _parameterNames_xjal = result;
    }
    return result;
  }
  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
  @MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
  /**
   * Built once per class from the superclass descriptors and kept in the static field.
   */
  @MireMexInternalCodegenAPI @Override public  Map<String, IElementDescriptor> getElementDesciptors() {
    if (elementDesciptors_xjal == null) {
      elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), TimeMeasureEnd.class);
    }
    return elementDesciptors_xjal;
  }

  /**
   * Builds a multi-line summary: full name, the in and out port texts, then a label followed by
   * the distribution's text.
   */
  @Override public String toString()
  {
    String str = getFullName() + ": TimeMeasureEnd" + "\n";
    str += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
    str += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
  
    str += Messages.get(Messages.TIMEMEASURESTART_TOSTR_TIME_DISTR);
    str += distribution.toString();
    
    return str;
  }
  
  /**
   * Clears only the histogram and the dataset; port counters and the start objects' maps are left
   * as they are.
   */
  public void resetStats()
  {
    distribution.reset();
    dataset.reset();
  }

  /**
   * Histogram of every measured duration, fed by out's getEntity together with dataset.
   */
  public HistogramSmartData distribution = new HistogramSmartData(20, 0.1, true, false, 0.1, 0.1);
  /**
   * Time series of (exit time, duration) pairs; onStartup replaces its capacity with
   * datasetCapacity.
   */
  public DataSet dataset = new DataSet(100);
  @MireMexInternalCodegenAPI protected static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);
  /**
   * Both counter texts share one plain 8-point SansSerif font instance.
   */
  @MireMexInternalCodegenAPI protected static final Font _textInCount_Font = _textOutCount_Font;
  /**
   * Shape ids used by the lookup switches below: shapes 1 to 6, with _SHAPE_NEXT_ID_xjal one past
   * the last. The presentation group (0) and the icon group (-1) are identified separately.
   */
  protected static final int textOutCount = 1;
  protected static final int textInCount = 2;
  protected static final int oval = 3;
  protected static final int clickSensitiveArea = 4;
  @MireMexInternalCodegenAPI protected static final int _polyline =  5;
  @MireMexInternalCodegenAPI protected static final int _polyline1 =  6;
  @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal =  7;
  /**
   * The presentation group has no members, which matches isPublicPresentationDefined returning
   * false.
   */
  @MireMexInternalCodegenAPI protected static final int[] _presentation_content = new int[] {
    };
  protected static final int presentation = 0;
  @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {
    return false;
  }
  @MireMexInternalCodegenAPI @Override public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
    return super.isEmbeddedAgentPresentationVisible(_a);
  }
  /**
   * The icon group lists all six shape ids, so each of them is drawn as part of the icon.
   */
  @MireMexInternalCodegenAPI protected static final int[] _icon_content = new int[] {
    textOutCount, 
    textInCount, 
    oval, 
    clickSensitiveArea, 
    _polyline, 
    _polyline1};
  protected static final int icon = -1;
  /**
   * Created in _createPersistentElementsBP0_xjal before the ports, and returned by
   * getPersistentShape.
   */
  protected ShapePolyLine polyline;
  protected ShapePolyLine polyline1;
  /**
   * Input port; in every constructor its readiness is forwarded to out.
   */
  public InPort in;
  /**
   * Output port whose getEntity does the measuring.
   */
  public OutPort out;
  
  @MireMexInternalCodegenAPI private static final long serialVersionUID = -8635474559654700079L;
  /**
   * Each offset method returns a new three-element array, matching the point count of 3 passed to
   * ShapePolyLine; all Z offsets are zero.
   */
  @MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX_xjal() { return new double[]{0.0, -8.0, 0.0}; }
  @MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY_xjal() { return new double[]{0.0, 3.0, 6.0}; }
  @MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal() { return new double[]{0.0, 0.0, 2.0}; }
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal() { return new double[]{0.0, 4.0, 5.0}; }
  @MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
  /**
   * A click on clickSensitiveArea is consumed by returning true; clicks on other shapes go to the
   * superclass.
   */
  @Override
  @MireMexInternalCodegenAPI public boolean onShapeClick(int _shape, int index, double clickx, double clicky) { 
    switch ((_shape)) {
    case   clickSensitiveArea: return true;
    default:return super.onShapeClick(_shape, index, clickx, clicky);
    }
  }
  /**
   * Maps the two group ids to their member arrays; presentation returns the empty array.
   */
  @MireMexInternalCodegenAPI @Override public int[] getShapeGroupContent(int _shape) {
    switch (_shape) {
    case presentation: return _presentation_content; 
    case icon: return _icon_content; 
    default:return super.getShapeGroupContent(_shape);
    }
  }
  @MireMexInternalCodegenAPI @Override public String getNameOfShape(int _shape) {
    switch (_shape) {
    case textOutCount: return "textOutCount";
    case textInCount: return "textInCount";
    case oval: return "oval";
    case clickSensitiveArea: return "clickSensitiveArea";
    default:return super.getNameOfShape(_shape);
    }
  }
  @MireMexInternalCodegenAPI @Override public ShapeType getShapeType(int _shape) {
    switch (_shape) {
    case presentation: return SHAPE_GROUP;
    case icon: return SHAPE_GROUP;
    case textOutCount: return SHAPE_TEXT;
    case textInCount: return SHAPE_TEXT;
    case oval: return SHAPE_OVAL;
    case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
    default:return super.getShapeType(_shape);
    }
  }
  /**
   * textInCount sits at x 50, right-aligned, and textOutCount at x 60, left-aligned, both at y 56.
   * So the in count ends at the in port's x (50), the out count starts at the out port's x (60),
   * and both lie just below the ports at y 50.
   */
  @MireMexInternalCodegenAPI @Override public double getShapeX(int _shape, int index) {
    switch (_shape) {
    case textOutCount: return 60.0;
    case textInCount: return 50.0;
    case oval: return 55.0;
    case clickSensitiveArea: return 48.0;
    default:return super.getShapeX(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public double getShapeY(int _shape, int index) {
    switch (_shape) {
    case textOutCount: return 56.0;
    case textInCount: return 56.0;
    case oval: return 39.0;
    case clickSensitiveArea: return 43.0;
    default:return super.getShapeY(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public Color getShapeLineColor(int _shape, int index) {
    switch (_shape) {
    case oval: return UtilitiesColor.black;
    // clickSensitiveArea has no outline colour, even though a solid line style is given for it.
    case clickSensitiveArea: return null;
    default:return super.getShapeLineColor(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public Color getShapeFillColor(int _shape, int index) {
    switch (_shape) {
    case textOutCount: return UtilitiesColor.royalBlue;
    case textInCount: return UtilitiesColor.royalBlue;
    default:return super.getShapeFillColor(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public LineStyle getShapeLineStyle(int _shape, int index) {
    switch (_shape) {
    case oval: return LINE_STYLE_SOLID;
    case clickSensitiveArea: return LINE_STYLE_SOLID;
    default:return super.getShapeLineStyle(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public double getShapeWidth(int _shape, int index) {
    switch (_shape) {
    // The oval is 10 by 10 with 5 radii, and the click area is 14 by 14 with rounded corners of
    // radius 5.
    case oval: return 10.0;
    case clickSensitiveArea: return 14.0;
    default:return super.getShapeWidth(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public double getShapeHeight(int _shape, int index) {
    switch (_shape) {
    case oval: return 10.0;
    case clickSensitiveArea: return 14.0;
    default:return super.getShapeHeight(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public double getShapeRadiusX(int _shape, int index) {
    switch (_shape) {
    case oval: return 5.0;
    case clickSensitiveArea: return 5.0;
    default:return super.getShapeRadiusX(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public double getShapeRadiusY(int _shape, int index) {
    switch (_shape) {
    // The oval's vertical radius is read from its horizontal one, so both are 5.
    case oval: return getShapeRadiusX(_shape, index);
    case clickSensitiveArea: return 5.0;
    default:return super.getShapeRadiusY(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public Object getShapeText(int _shape, int index) {
    switch (_shape) {
    // Each redraw formats the current count of the port, so the icon shows how many entities in
    // has received and out has passed on.
    case textOutCount: return format(out.count());
    case textInCount: return format(in.count());
    default:return super.getShapeText(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public Font getShapeFont(int _shape, int index) {
    switch (_shape) {
    case textOutCount: return _textOutCount_Font;
    case textInCount: return _textInCount_Font;
    default:return super.getShapeFont(_shape, index);
    }
  }
  @MireMexInternalCodegenAPI @Override public TextAlignment getShapeTextAlignment(int _shape, int index) {
    switch (_shape) {
    case textOutCount: return ALIGNMENT_LEFT;
    case textInCount: return ALIGNMENT_RIGHT;
    default:return super.getShapeTextAlignment(_shape, index);
    }
  }
  /**
   * Red polyline anchored at (48,36) and black one at (55,35), three points each. Every
   * constructor calls this before the ports exist.
   */
  @MireMexInternalCodegenAPI private void _createPersistentElementsBP0_xjal() {
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, 48.0, 36.0, 0.0, null, UtilitiesColor.red, 3, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 0.0, 1.0, LINE_STYLE_SOLID);
    polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, 55.0, 35.0, 0.0, UtilitiesColor.black, null, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false, 0.0, 1.0, LINE_STYLE_SOLID);
  }
  /**
   * Empty; doCreate calls it after the plain variables are set up.
   */
  @MireMexInternalCodegenAPI private void _createPersistentElementsAP0_xjal() {
  }
  /**
   * The presentation group has no persistent object, so it returns null.
   */
  @MireMexInternalCodegenAPI @Override public Object getPersistentShape(int _shape) {
    switch (_shape) {
    case _polyline: return polyline;
    case _polyline1: return polyline1;
    case presentation: return null;
    default:return super.getPersistentShape(_shape);
    }
  }
  /**
   * Matches the shape object by reference against the two polylines. A null shape returns null,
   * and any exception also yields null instead of reaching the superclass.
   */
  @MireMexInternalCodegenAPI @Override public String getNameOfShape_xjal(Object _shape) {
    try {
      if (_shape == null) return null;
      String _name_xjal;
      _name_xjal = checkNameOfShape_xjal(_shape, polyline, "polyline"); if (_name_xjal != null) return _name_xjal;
      _name_xjal = checkNameOfShape_xjal(_shape, polyline1, "polyline1"); if (_name_xjal != null) return _name_xjal;
    }catch (Exception _ignored_xjal) { return null; }
    return super.getNameOfShape_xjal(_shape);
  }
  /**
   * Draws in at (50,50) and out at (60,50); nothing is drawn for a superclass in public-only mode.
   */
  @MireMexInternalCodegenAPI private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
    if (_isSuperClass && _publicOnly) return;
    {
      drawPort(_panel, _g, 50, 50, -10, -20, null, in);
    }
    {
      drawPort(_panel, _g, 60, 50, -10, -20, null, out);
    }
  }
  /**
   * Every block returns when _publicOnly is set, so in that mode no parameter marker is drawn.
   * Otherwise the markers stack at x 350 and y 50, 100 and 150.
   */
  @MireMexInternalCodegenAPI private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
    {
      if (_publicOnly) return;
      drawParameter(_panel, _g, 350, 50, 10, 0, "startObjects", startObjects, 0);
    }
    {
      if (_publicOnly) return;
      drawParameter(_panel, _g, 350, 100, 10, 0, "onEnter", null, 4096);
    }
    {
      if (_publicOnly) return;
      drawParameter(_panel, _g, 350, 150, 10, 0, "datasetCapacity", datasetCapacity, 0);
    }
  }
  /**
   * Marker for resetStats at (500,50), hidden in public-only mode.
   */
  @MireMexInternalCodegenAPI private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
    {
      if (_publicOnly) return;
      drawFunction(_panel, _g, 500, 50, 10, 0, "resetStats");
    }
  }
  /**
   * Draws the superclass first with _isSuperClass forced to true, then this class's ports,
   * parameters and functions.
   */
  @Override
  @MireMexInternalCodegenAPI public  void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
    super.drawModelElements(_panel, _g, _publicOnly, true);
    drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
    drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
  }
  /**
   * Only the startObjects and datasetCapacity markers open an inspector; the onEnter marker drawn
   * at (350,100) has no hit area here.
   */
  @MireMexInternalCodegenAPI private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
    {
      if ((!_publicOnly) && modelElementContains(_x, _y, 350.0, 50.0)) {
        _panel.addInspect(350.0, 50.0, this, "startObjects");
        return true;
      }
    }
    {
      if ((!_publicOnly) && modelElementContains(_x, _y, 350.0, 150.0)) {
        _panel.addInspect(350.0, 150.0, this, "datasetCapacity");
        return true;
      }
    }
    return false;
  }
  /**
   * Hit areas at (50,50) and (60,50) open inspectors for in and out.
   */
  @MireMexInternalCodegenAPI private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
    if (_isSuperClass && _publicOnly) return false;
    {
      if (modelElementContains(_x, _y, 50.0, 50.0)) {
        _panel.addInspect(50.0, 50.0, this, "in");
        return true;
      }
    }
    {
      if (modelElementContains(_x, _y, 60.0, 50.0)) {
        _panel.addInspect(60.0, 50.0, this, "out");
        return true;
      }
    }
    return false;
  }
  /**
   * Parameters are tried before ports and the first hit wins; the superclass is tried last with
   * _isSuperClass true.
   */
  @MireMexInternalCodegenAPI @Override public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
    if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
    if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
    return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
  }
  /**
   * Compares by reference, so only these two port objects map to their names.
   */
  @MireMexInternalCodegenAPI @Override public String getNameOf(Port<?,?> _p) {
    if (_p == in) return "in";
    if (_p == out) return "out";
    return super.getNameOf(_p);
  }
  /**
   * Order matters: shapes first, then in and out, then base structure setup, so references are set
   * up only once both ports exist.
   */
  public TimeMeasureEnd(Engine engine, Agent owner, AgentList<? extends TimeMeasureEnd> ownerPopulation) {
    super(engine, owner, (AgentList)ownerPopulation);
    //Create collections and persistent elements
    _createPersistentElementsBP0_xjal();
    
    in = new InPort(this) {
        private static final long serialVersionUID = 3899672731155574296L;

        // This block holds nothing itself. An entity waiting at in is only announced through out,
        // and it is taken from in when downstream calls out's getEntity.
        @Override protected void entityIsReady() { 
          TimeMeasureEnd.this.out.entityIsReady(); 
        }
    };
    
    out = new OutPort(this) {
        private static final long serialVersionUID = -5008371165038850606L;

        // Pulls the entity from in and searches startObjects in order. The first start time found
        // gives dt = time() - tstart: entering at 12.5 and leaving at 20.0 gives 7.5. That value
        // goes into distribution, and dataset gets the point (20.0, 7.5). Then onEnter runs and
        // count goes up by one.
        @SuppressWarnings("unchecked")
        @Override protected Entity getEntity() {
            final T entity = (T)TimeMeasureEnd.this.in.getEntity();
            
            if ( entity != null ) {
                for(final TimeMeasureStart tms : TimeMeasureEnd.this.startObjects)
                {
                    // remove both reads and deletes the start time, so each entry is used once.
                    // Once a match is found the loop returns, so later start objects keep any
                    // entry they hold for this entity.
                    final Double tstart = (Double) tms.map.remove( entity );
                    if ( tstart != null )
                    {
                        double dt = TimeMeasureEnd.this.time() - tstart;
                        TimeMeasureEnd.this.distribution.add( dt );
                        TimeMeasureEnd.this.dataset.add(TimeMeasureEnd.this.time(), dt);
                        TimeMeasureEnd.this.onEnter( entity );
                        count++;
                        
                        // ready reflects whether in already has another entity waiting, so
                        // downstream can keep pulling.
                        ready = TimeMeasureEnd.this.in.isEntityReady();
                        return entity;
                    }
                }
                // Reached only when no start object holds a start time for this entity.
                error(Messages.get(Messages.ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT));
            }
            
            // Covers a null entity from in and the error path: readiness is cleared and nothing is
            // passed on.
            ready = false;
            return null;
        }
        
        // If an entity is already waiting when a new downstream port connects, the readiness
        // signal is repeated so that the new connection sees it.
        @Override
        protected void addConnectedPort( EnterpriseLibraryPort connectedport ){
            super.addConnectedPort( connectedport );
            if ( ready )
                entityIsReady();
        }
        
    };
    //Instantiate objects ...
    instantiateBaseStructureThis_xjal();
  }
  /**
   * Re-runs setupReferences_xjal after the owner changes.
   */
  @MireMexInternalCodegenAPI @Override public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }
  /**
   * Superclass structure first, then this class's references.
   */
  @MireMexInternalCodegenAPI @Override public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    instantiateBaseStructureThis_xjal();
  }
  @MireMexInternalCodegenAPI private void instantiateBaseStructureThis_xjal() {
    //Set references ...
    setupReferences_xjal();
  }
  /**
   * Empty; called after construction with an engine, on owner change and during base structure
   * setup.
   */
  @MireMexInternalCodegenAPI private void setupReferences_xjal() {
  }
  /**
  Plain constructor for autostartup populations or microAgents.
  */
  public TimeMeasureEnd() {
    // Creates the same shapes and ports as the engine constructor but does not call
    // instantiateBaseStructureThis_xjal. startObjects stays null and datasetCapacity stays 0 until
    // the parameters are set.
    super();
  
    //Create collections and persistent elements, if any
    _createPersistentElementsBP0_xjal();
    
    in = new InPort(this) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override protected void entityIsReady() { 
          TimeMeasureEnd.this.out.entityIsReady(); 
        }
    };
    
    out = new OutPort(this) {
        private static final long serialVersionUID = -5008371165038850606L;

        @SuppressWarnings("unchecked")
        @Override protected Entity getEntity() {
            final T entity = (T)TimeMeasureEnd.this.in.getEntity();
            
            if ( entity != null ) {
                for(final TimeMeasureStart tms : TimeMeasureEnd.this.startObjects)
                {
                    final Double tstart = (Double) tms.map.remove( entity );
                    if ( tstart != null )
                    {
                        double dt = TimeMeasureEnd.this.time() - tstart;
                        TimeMeasureEnd.this.distribution.add( dt );
                        TimeMeasureEnd.this.dataset.add(TimeMeasureEnd.this.time(), dt);
                        TimeMeasureEnd.this.onEnter( entity );
                        count++;
                        
                        ready = TimeMeasureEnd.this.in.isEntityReady();
                        return entity;
                    }
                }
                error(Messages.get(Messages.ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT));
            }
            
            ready = false;
            return null;
        }
        
        @Override
        protected void addConnectedPort( EnterpriseLibraryPort connectedport ){
            super.addConnectedPort( connectedport );
            if ( ready )
                entityIsReady();
        }
        
    };
  }
  /**
  Constructor for agents with parameter not set in EDF.
  */
  public TimeMeasureEnd(TimeMeasureStart[] startObjects, int datasetCapacity) {
    // Builds the same shapes and ports, then takes both parameter values from the arguments.
    super();
  
    //Create collections and persistent elements, if any
    _createPersistentElementsBP0_xjal();
    
    in = new InPort(this) {
        private static final long serialVersionUID = 3899672731155574296L;

        @Override protected void entityIsReady() { 
          TimeMeasureEnd.this.out.entityIsReady(); 
        }
    };
    
    out = new OutPort(this) {
        private static final long serialVersionUID = -5008371165038850606L;

        @SuppressWarnings("unchecked")
        @Override protected Entity getEntity() {
            final T entity = (T)TimeMeasureEnd.this.in.getEntity();
            
            if ( entity != null ) {
                for(final TimeMeasureStart tms : TimeMeasureEnd.this.startObjects)
                {
                    final Double tstart = (Double) tms.map.remove( entity );
                    if ( tstart != null )
                    {
                        double dt = TimeMeasureEnd.this.time() - tstart;
                        TimeMeasureEnd.this.distribution.add( dt );
                        TimeMeasureEnd.this.dataset.add(TimeMeasureEnd.this.time(), dt);
                        TimeMeasureEnd.this.onEnter( entity );
                        count++;
                        
                        ready = TimeMeasureEnd.this.in.isEntityReady();
                        return entity;
                    }
                }
                error(Messages.get(Messages.ERROR_TIME_MEASURE_ENTITY_NOT_FROM_START_OBJECT));
            }
            
            ready = false;
            return null;
        }
        
        @Override
        protected void addConnectedPort( EnterpriseLibraryPort connectedport ){
            super.addConnectedPort( connectedport );
            if ( ready )
                entityIsReady();
        }
        
    };
    // Parameters are marked as set before the fields are written directly, so neither change hook
    // nor onChange() runs.
    markParametersAreSet();
    //Assign constructor parameters ...
    this.startObjects = startObjects;
    this.datasetCapacity = datasetCapacity;
  }
  /**
   * Runs the superclass first, then the empty variable setup, the empty post-parameter shapes and
   * this class's initial conditions.
   */
  @Override
  @MireMexInternalCodegenAPI public  void doCreate() {
    super.doCreate();
    setupPlainVariables_TimeMeasureEnd_xjal();
    // Creating animation elements which are persistent and parameter-agnostic ...
    _createPersistentElementsAP0_xjal();
    setupInitialConditions_xjal(TimeMeasureEnd.class);
  }
  /**
   * Only for an extension that has both interfaces. Speed is 10 / pixelsPerUnit(METER) / 60 metres
   * per second: at 10 pixels per metre, 10 / 10 / 60 ≈ 0.0167.
   */
  @MireMexInternalCodegenAPI public void setupExt_xjal(AgentExtension _ext) {
    if (_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType) {
      double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60;
      ((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
    }
  }
  @Override
  @MireMexInternalCodegenAPI public  void doStart() {
    super.doStart();
  }
  /**
   * Registers both ports, then reports an error if startObjects is null or empty, since getEntity
   * iterates that array for every entity.
   */
  @Override
  @MireMexInternalCodegenAPI public  void onStartup() {
    super.onStartup();
    
    in.register();
    out.register();
    if (startObjects == null || startObjects.length == 0) {
      error(Messages.get(Messages.ERROR_TIME_MEASURE_NO_START));
    }
    // Until this point the dataset keeps the capacity of 100 from its initialiser.
    dataset.setCapacity(datasetCapacity);
  }
  @MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
    setupPlainVariables_TimeMeasureEnd_xjal();
  }
  @MireMexInternalCodegenAPI private void setupPlainVariables_TimeMeasureEnd_xjal() {
  }
  /**
   * Narrows the superclass result by a cast; the agentsInRange override below does the same.
   */
  @Override
  public AgentList<? extends TimeMeasureEnd> getPopulation() {
    return (AgentList<? extends TimeMeasureEnd>)super.getPopulation();
  }
  @Override
  public List<? extends TimeMeasureEnd> agentsInRange(double distance) {
    return (List<? extends TimeMeasureEnd>)super.agentsInRange(distance);
  }
  /**
   * Tears down in order: ports are destroyed and unregistered, updaters stop so no further values
   * arrive, both statistics are logged, and the superclass runs last.
   */
  @Override
  @MireMexInternalCodegenAPI public  void onDestroy() {
    //Destroy ports...
    in.onDestroy();
    out.onDestroy();
    //Stop timers and dynamic connectivity...
    in.unregister();
    out.unregister();
    // Stop dynamics updaters of dataset values.
     distribution.destroyUpdater_xjal();
     dataset.destroyUpdater_xjal();
     logToDB(distribution, "distribution");
     logToDB(dataset, "dataset");
     super.onDestroy();
  }
}
