/*
 * Takes entities from the in port one at a time, releases some or all of the network resource
 * units each entity holds, and pushes the entity on through the out port. The inMonitor condition
 * event starts in doStart and fires whenever the in port has an entity ready. Each time it fires,
 * executeActionOf calls onEnter, chooses the units to release, detaches any attached units, hands
 * them to the entity's Network, calls onExit and passes the entity to out. The releaseAll and
 * movingGoHome flags steer that choice and are exposed through the name-based parameter methods.
 * The int shape ids drive switch-based lookups that describe the block's icon.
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
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Agent occurs in the Network object to release resource units from entities after they depart
 * the network object
 * 
 * template <T extends Entity> - type of entities that pass through the block
 * 
 */
@SuppressWarnings("serial")
public class NetworkRelease<T extends Entity> extends Agent {

  /**
   * Port to receive entities
   */
  public InPort in = new InPort(this);

  /**
   * Port to send entities
   */
  public OutPortPush out = new OutPortPush(this);


  /**
   * Indicates whether all seized resource units are released or resources from resources list
   */
  public boolean releaseAll;

  /**
   * Returns resource units to release
   * 
   * <b>override</b> this function to specify what units of what resources are released
   * 
   * <b>note</b> that this parameter is used only if releaseAll parameter is false
   * 
   * @param entity entity which requests resource units
   */
  public NetworkResourcePool[] resources(T entity) {
    // Returning null means that with releaseAll false nothing is released: neither selection
    // branch in executeActionOf runs, units stays null, and the entity goes out still holding its
    // units.
    return null;
  }

  /**
   * Indicates whether entity is moving to its origin node after the release
   */
  public boolean movingGoHome;

  /**
   * This callback come before the release of the resources
   * 
   * <b> note: </b> that it is also called if <code>movingGoHome</code> is true
   * 
   * @param entity the entity that is being processed
   */
  public void onEnter(T entity) {}


  /**
   * This callback come when entity enters to the output port
   * 
   * <b> note: </b> that it is also called if <code>movingGoHome</code> is true
   * 
   * @param entity the entity that is being processed
   */
  public void onExit(T entity) {}

  /**
   * testConditionOf makes this fire when in.isEntityReady() is true, and executeActionOf restarts
   * it after handling one entity, so entities are taken one per firing.
   */
  public EventCondition inMonitor = new EventCondition(this);

  @Override
  public String toString() {
    // The text has three lines: the full name with the block kind, then the in port and the out
    // port, each after its localized label.
    String s = getFullName() + ": NetworkRelease\n";
    s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
    s += Messages.get(Messages.TOSTR_STD_OUT) + out;
    return s;
  }

	/**
	 * Both counter texts share one 8-point font object, because _textInCount_Font refers to this
	 * same instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = _textOutCount_Font;
	protected static final Color _oval1_Fill_Color = new Color(-14990678, true);
	protected static final Color _oval2_Fill_Color = new Color(-14990678, true);
	protected static final Color _oval3_Fill_Color = new Color(-14990678, true);
	protected static final Color _polyline_Line_Color = new Color(-14990678, true);
	/**
	 * Shape ids 1 to 11 are the keys that every getShape* switch below matches on, and
	 * _SHAPE_NEXT_ID_xjal is the next free id after them. The group ids presentation (0) and icon
	 * (-1) sit outside that range.
	 */
	protected static final int line = 1;
	protected static final int textOutCount = 2;
	protected static final int textInCount = 3;
	protected static final int oval = 4;
	protected static final int poly = 5;
	protected static final int clickSensitiveArea = 6;
	protected static final int cannotExitIndicator = 7;
	protected static final int oval1 = 8;
	protected static final int oval2 = 9;
	protected static final int oval3 = 10;
	protected static final int polyline = 11;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 12;
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {};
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
	 * The icon group lists all eleven shape ids, and getShapeGroupContent returns this array for
	 * the icon id.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = {line, textOutCount, textInCount, oval, poly, clickSensitiveArea, cannotExitIndicator, oval1, oval2, oval3, polyline};
	protected static final int icon = -1;
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() {
		// Three x offsets for poly, which matches the 3 that getShapeNPoints reports for it.
		return new double[] {0,-4,-8};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() {
		return new double[] {0,5,0};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal() {
		// Three x offsets for polyline, spaced 5 apart so the span is 10, against 8 for poly.
		return new double[] {0,-5,-10};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal() {
		return new double[] {0,5,0};
	}
	
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch (_shape) {
			// A click on clickSensitiveArea is consumed by returning true, so the superclass never
			// sees it; clicks on any other shape fall through to super.
			case clickSensitiveArea: return true;
			default: return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}
	
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int _shape) {
		switch (_shape) {
			case icon: return _icon_content;
			case presentation: return _presentation_content;
			default: return super.getShapeGroupContent(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape) {
		switch (_shape) {
			case line: return "line";
			case textOutCount: return "textOutCount";
			case textInCount: return "textInCount";
			case oval: return "oval";
			case poly: return "poly";
			case clickSensitiveArea: return "clickSensitiveArea";
			case cannotExitIndicator: return "cannotExitIndicator";
			case oval1: return "oval1";
			case oval2: return "oval2";
			case oval3: return "oval3";
			case polyline: return "polyline";
			default: return super.getNameOfShape(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape) {
		switch (_shape) {
			// Both icon and presentation are reported as groups, and their members come from
			// getShapeGroupContent.
			case icon: return SHAPE_GROUP;
			case line: return SHAPE_LINE;
			case textOutCount: return SHAPE_TEXT;
			case textInCount: return SHAPE_TEXT;
			case oval: return SHAPE_OVAL;
			case poly: return SHAPE_POLYLINE;
			case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
			case cannotExitIndicator: return SHAPE_OVAL;
			case presentation: return SHAPE_GROUP;
			case oval1: return SHAPE_OVAL;
			case oval2: return SHAPE_OVAL;
			case oval3: return SHAPE_OVAL;
			case polyline: return SHAPE_POLYLINE;
			default: return super.getShapeType(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape) {
		switch (_shape) {
			// The red indicator shows only while out.timeViolation() is true. It is centred at
			// (90, 50), the same point where the out port is drawn.
			case cannotExitIndicator: return out.timeViolation();
			default: return super.isShapeVisible(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int index) {
		switch (_shape) {
			// The icon layout: a 30-wide line from x=55, a white oval at (70, 50) between the two
			// counters, and three small filled dots at (65, 65), (70, 70) and (75, 65).
			case line: return 55;
			case textOutCount: return 80;
			case textInCount: return 60;
			case oval: return 70;
			case poly: return 74;
			case clickSensitiveArea: return 55;
			case cannotExitIndicator: return 90;
			case oval1: return 65;
			case oval2: return 70;
			case oval3: return 75;
			case polyline: return 75;
			default: return super.getShapeX(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int index) {
		switch (_shape) {
			case line: return 50;
			case textOutCount: return 56;
			case textInCount: return 56;
			case oval: return 50;
			case poly: return 57;
			case clickSensitiveArea: return 40;
			case cannotExitIndicator: return 50;
			case oval1: return 65;
			case oval2: return 70;
			case oval3: return 65;
			case polyline: return 65;
			default: return super.getShapeY(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int index) {
		switch (_shape) {
			case line: return UtilitiesColor.black;
			case oval: return UtilitiesColor.black;
			case poly: return null;
			case clickSensitiveArea: return null;
			case cannotExitIndicator: return UtilitiesColor.red;
			case oval1: return null;
			case oval2: return null;
			case oval3: return null;
			case polyline: return _polyline_Line_Color;
			default: return super.getShapeLineColor(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return UtilitiesColor.royalBlue;
			case textInCount: return UtilitiesColor.royalBlue;
			case oval: return UtilitiesColor.white;
			case poly: return UtilitiesColor.limeGreen;
			case oval1: return _oval1_Fill_Color;
			case oval2: return _oval2_Fill_Color;
			case oval3: return _oval3_Fill_Color;
			default: return super.getShapeFillColor(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int index) {
		switch (_shape) {
			case line: return LINE_STYLE_SOLID;
			case oval: return LINE_STYLE_SOLID;
			case poly: return LINE_STYLE_SOLID;
			case clickSensitiveArea: return LINE_STYLE_SOLID;
			case cannotExitIndicator: return LINE_STYLE_SOLID;
			case oval1: return LINE_STYLE_SOLID;
			case oval2: return LINE_STYLE_SOLID;
			case oval3: return LINE_STYLE_SOLID;
			case polyline: return LINE_STYLE_SOLID;
			default: return super.getShapeLineStyle(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int index) {
		switch (_shape) {
			case cannotExitIndicator: return 3;
			default: return super.getShapeLineWidth(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int index) {
		switch (_shape) {
			case line: return 30;
			default: return super.getShapeLineDx(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int index) {
		switch (_shape) {
			case line: return 0;
			default: return super.getShapeLineDy(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int index) {
		switch (_shape) {
			case oval: return 6;
			case clickSensitiveArea: return 30;
			case cannotExitIndicator: return 20;
			case oval1: return 4;
			case oval2: return 4;
			case oval3: return 4;
			default: return super.getShapeWidth(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int index) {
		switch (_shape) {
			case oval: return 6;
			case clickSensitiveArea: return 20;
			case cannotExitIndicator: return 20;
			case oval1: return 4;
			case oval2: return 4;
			case oval3: return 4;
			default: return super.getShapeHeight(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int index) {
		switch (_shape) {
			case oval: return 3;
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return 10;
			case oval1: return 2;
			case oval2: return 2;
			case oval3: return 2;
			default: return super.getShapeRadiusX(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int index) {
		switch (_shape) {
			// For these circular shapes the y radius equals the x radius; for example oval gives 3
			// in both directions, half of its width and height of 6.
			case oval: return getShapeRadiusX(_shape, index);
			case clickSensitiveArea: return 5;
			case cannotExitIndicator: return getShapeRadiusX(_shape, index);
			case oval1: return getShapeRadiusX(_shape, index);
			case oval2: return getShapeRadiusX(_shape, index);
			case oval3: return getShapeRadiusX(_shape, index);
			default: return super.getShapeRadiusY(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int index) {
		switch (_shape) {
			case poly: return 3;
			case polyline: return 3;
			default: return super.getShapeNPoints(_shape, index);
		}
	}
	
		@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
		@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
		@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
		@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int index) {
		switch (_shape) {
			case poly: return _poly_pointsDX;
			case polyline: return _polyline_pointsDX;
			default: return super.getShapePointsDx(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int index) {
		switch (_shape) {
			case poly: return _poly_pointsDY;
			case polyline: return _polyline_pointsDY;
			default: return super.getShapePointsDy(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int index) {
		switch (_shape) {
			// The counters show out.count and in.count. The in count is right-aligned at x=60 and
			// the out count left-aligned at x=80, so they flank the oval at x=70.
			case textOutCount: return format(out.count);
			case textInCount: return format(in.count);
			default: return super.getShapeText(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return _textOutCount_Font;
			case textInCount: return _textInCount_Font;
			default: return super.getShapeFont(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int index) {
		switch (_shape) {
			case textOutCount: return ALIGNMENT_LEFT;
			case textInCount: return ALIGNMENT_RIGHT;
			default: return super.getShapeTextAlignment(_shape, index);
		}
	}
	
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape) {
		switch (_shape) {
			case presentation: return null;
			default: return super.getPersistentShape(_shape);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// Ports are skipped only when both flags hold. The in port is drawn at (50, 50) and the
		// out port at (90, 50), the same points the click handler tests.
		if (_isSuperClass && _publicOnly)
			return;
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 90, 50, -10, -20, null, out);
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// The five entries are drawn only when not public-only, at x=350 and 50 apart in y. The
		// three callable members carry no value and use flag 4096.
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 50, 10, 0, "releaseAll", releaseAll, 0);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 100, 10, 0, "resources", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 150, 10, 0, "movingGoHome", movingGoHome, 0);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 200, 10, 0, "onEnter", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 250, 10, 0, "onExit", null, 4096);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// The base class is always drawn with _isSuperClass set to true; this class's own elements
		// use the caller's flag.
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Only releaseAll and movingGoHome open an inspector; the resources, onEnter and onExit
		// entries drawn at y=100, 200 and 250 have no click handling here.
		if (!_publicOnly && modelElementContains(_x, _y, 350, 50)) {
			_panel.addInspect(350, 50, this, "releaseAll");
			return true;
		}
		if (!_publicOnly && modelElementContains(_x, _y, 350, 150)) {
			_panel.addInspect(350, 150, this, "movingGoHome");
			return true;
		}
		return false;
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (_isSuperClass && _publicOnly)
			return false;
		if (modelElementContains(_x, _y, 50, 50)) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		if (modelElementContains(_x, _y, 90, 50)) {
			_panel.addInspect(90, 50, this, "out");
			return true;
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Parameters are tested before ports and the first hit wins; a click that hits nothing
		// here goes to super as a superclass call.
		if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
			return true;
		if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))
			return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 623793877131161778L;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> _p) {
		// Ports are matched by identity against the two fields, not by name.
		if (_p == in)
			return "in";
		if (_p == out)
			return "out";
		return super.getNameOf(_p);
	}

	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal;
	@Override
	@MireMexInternalCodegenAPI
	public String[] getParameterNames() {
		// The list is built lazily once and cached in a static field for every instance. It holds
		// the superclass names followed by releaseAll and movingGoHome.
		String[] result = _parameterNames_xjal;
		if (result == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("releaseAll");
			list.add("movingGoHome");
			result = list.toArray(new String[list.size()]);
			_parameterNames_xjal = result;
		}
		return result;
	}
	
	@Override
	public <T> T getParameter(String _name_xjal) {
		switch (_name_xjal) {
			// The boolean is boxed to Boolean and then cast to the requested type. A caller asking
			// for a type that is not Boolean-compatible gets a ClassCastException where the result
			// is used.
			case "releaseAll": return (T)(Object)releaseAll;
			case "movingGoHome": return (T)(Object)movingGoHome;
		}
		return super.<T>getParameter(_name_xjal);
	}
	
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch (_name_xjal) {
			case "releaseAll":
				// When _callOnChange_xjal is true the setter runs and may fire hooks; otherwise
				// only the field is written, with no hooks and no onChange.
				if (_callOnChange_xjal)
					set_releaseAll((Boolean)_value_xjal);
				else
					this.releaseAll = (Boolean)_value_xjal;
				break;
			case "movingGoHome":
				if (_callOnChange_xjal)
					set_movingGoHome((Boolean)_value_xjal);
				else
					this.movingGoHome = (Boolean)_value_xjal;
				break;
			default:
				return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
		}
		return true;
	}
	
	@Override
	public void setParametersToDefaultValues() {
		// Defaults are releaseAll false and movingGoHome true, applied after the superclass
		// defaults.
		super.setParametersToDefaultValues();
		releaseAll = _releaseAll_DefaultValue_xjal();
		movingGoHome = _movingGoHome_DefaultValue_xjal();
	}
	
	@MireMexInternalCodegenAPI
	public boolean _releaseAll_DefaultValue_xjal() { NetworkRelease self = this; return false;
	}
	
	public void set_releaseAll(boolean releaseAll) {
		// Setting the current value again returns early, so no hook runs and onChange is not
		// called.
		if (releaseAll == this.releaseAll)
			return;
		boolean _oldValue_xjal = this.releaseAll;
		this.releaseAll = releaseAll;
		// The hook receives the old value after the field already holds the new one. Then
		// onChange, overridden below, makes inMonitor re-check its condition.
		onChange_releaseAll_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_releaseAll() {
		// Unlike the setter, this passes the current value, not a previous one, to the hook.
		onChange_releaseAll_xjal(releaseAll);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_releaseAll_xjal(boolean oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public boolean _movingGoHome_DefaultValue_xjal() { NetworkRelease self = this; return true;
	}
	
	public void set_movingGoHome(boolean movingGoHome) {
		if (movingGoHome == this.movingGoHome)
			return;
		boolean _oldValue_xjal = this.movingGoHome;
		this.movingGoHome = movingGoHome;
		onChange_movingGoHome_xjal(_oldValue_xjal);
		onChange();
	}
	
	protected void onChange_movingGoHome() {
		onChange_movingGoHome_xjal(movingGoHome);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_movingGoHome_xjal(boolean oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Descriptors are built once from the superclass map for NetworkRelease.class and cached
		// statically for all instances.
		if (elementDesciptors_xjal == null) {
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), NetworkRelease.class);
		}
		return elementDesciptors_xjal;
	}
	
	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition _e) {
		if (_e == inMonitor)
			return "inMonitor";
		return super.getNameOf(_e);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition _e) {
		// The monitor's condition is simply whether the in port has an entity ready to hand over.
		if (_e == inMonitor)
			return in.isEntityReady();
		return super.testConditionOf(_e);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition _e) {
		if (_e == inMonitor) {
			@SuppressWarnings("unchecked")
			T entity = (T) in.getEntity();
			if (entity != null) {
				// onEnter runs before the network lookup and any release, so it sees the entity
				// still holding all its units.
				onEnter(entity);

				// The entity's network is read once and reused for placing units and for the final
				// release call.
				Network network = entity.getNetwork();
				if (network == null) {
					error(Messages.get(Messages.ERROR_ENTITY_NOT_IN_NETWORK));
				}
				ResourceUnit[] units = null;
				// This is the entity's own list of held units, and both branches change it, so
				// released units stop being recorded on the entity.
				LinkedList<ResourceUnit> seizedunits = entity.getNetworkResourceUnits();
				// resources(entity) is called on every pass, even when releaseAll is true and its
				// result is unused.
				NetworkResourcePool[] resources = resources(entity);

				// With releaseAll true, every held unit is copied out in list order and the list
				// is emptied. A null or empty list leaves units null, so nothing is released.
				if (releaseAll && seizedunits != null && !seizedunits.isEmpty()) {
					units = new ResourceUnit[seizedunits.size()];
					seizedunits.toArray(units);
					seizedunits.clear(); // clear the list of units possessed
				}

				else if (!releaseAll && resources != null && resources.length > 0) {
					if (seizedunits == null) {
						error(Messages.get(Messages.ERROR_NETRELEASE_NOT_POSSESS));
					}
					units = new ResourceUnit[resources.length];
					int nfound = 0;
					ListIterator<ResourceUnit> li = seizedunits.listIterator();
					while (li.hasNext()) {
						ResourceUnit unit = li.next();
						for (int i = 0; i < resources.length; i++) {
							if (unit.getResourcePool() == resources[i] && units[i] == null) {
								// The break stops one unit from filling two slots, and the
								// units[i] == null test stops one slot from taking two units;
								// repeating a pool therefore asks for that many units.
								li.remove();
								units[i] = unit;
								nfound++;
								break;
							}
						}
					}
					// Any slot left empty means the entity lacks a requested unit; matched units
					// have already been removed from its list at this point.
					if (nfound < resources.length) {
						error(Messages.get(Messages.ERROR_NETRELEASE_NOT_POSSESS));
					}
				}
				if (units != null) {
					for (ResourceUnit unit : units) {
						// A unit attached to the network is detached and placed at the entity's
						// current network location. With 2D animation it is also shown again as a
						// static item.
						if (unit.isNetworkAttached()) { // if resource attached to the network in some way
							unit.setNetworkAttached(null);
							unit.setNetworkLocation(entity.getNetworkLocation());
							if (network.isAnimator2D()){
								network.setStaticItemVisible(unit, true);
							}
						}
					}
					// All chosen units go to the network in one call, together with movingGoHome.
					network.release(entity, units, movingGoHome);
				}
				// onExit runs before out.take, so the callback sees the entity after its release
				// but before it leaves.
				onExit(entity);
				out.take(entity);
			}
			// Restarting lets the monitor test the in port again for the next entity.
			inMonitor.restart();
			return;
		}
		super.executeActionOf(_e);
	}
	
	@Override
	public List<? extends NetworkRelease> agentsInRange(double distance) {
	  return super.agentsInRange(distance);
	}
	
	@Override
	public AgentList<? extends NetworkRelease> getPopulation() {
		return super.getPopulation();
	}
	
	public NetworkStoragePick get_NetworkStoragePick() {
		// Returns the owner only when it is a NetworkStoragePick, and null for any other owner or
		// none.
		Agent owner = getOwner();
		if (owner instanceof NetworkStoragePick)
			return (NetworkStoragePick) owner;
		else 
			return null;
	}
	
	public NetworkStoragePut get_NetworkStoragePut() {
		// Same owner check as above, for NetworkStoragePut.
		Agent owner = getOwner();
		if (owner instanceof NetworkStoragePut)
			return (NetworkStoragePut) owner;
		else 
			return null;
	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if (_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType<?>) {
			// The speed is 10 divided by the scale's pixels per meter, divided by 60, in meters
			// per second. For example, at 10 pixels per meter that gives 10 / 10 / 60, about
			// 0.0167.
			double _value = 
						10 / getScale().pixelsPerUnit(METER) /60;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}
	
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// Both ports are registered here and unregistered in onDestroy.
		in.register();
		out.register();
	}
	
	/**
	 * Creates this new object in the given engine
	 */
	public NetworkRelease(Engine engine, Agent owner, AgentList<? extends NetworkRelease> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		// Calls the class's own setup directly; setupReferences_xjal has an empty body, so nothing
		// more happens.
		instantiateBaseStructureThis_xjal();
	}
	
	@Override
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
	
	/**
	 * Fields keep Java defaults, both false, until setParametersToDefaultValues sets movingGoHome
	 * to true.
	 */
	public NetworkRelease() {
	}
	
  /**
   * @param movingGoHome is moving home
   * @param releaseAll should release all
   */

  public NetworkRelease(boolean releaseAll, boolean movingGoHome) {
    // Both flags are assigned directly rather than through the set_ methods, so no change hooks or
    // onChange run during construction.
    markParametersAreSet();
    this.releaseAll = releaseAll;
    this.movingGoHome = movingGoHome;
  }
  
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Runs the superclass creation first, then this class's plain-variable setup, whose body
		// is empty, then the initial conditions for NetworkRelease.class.
		super.doCreate();
		setupPlainVariables_NetworkRelease_xjal();
		setupInitialConditions_xjal(NetworkRelease.class);
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_NetworkRelease_xjal() {
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_NetworkRelease_xjal();
	}
	
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The monitor starts only after the superclass start, and from then on it reacts to
		// entities arriving at in.
		inMonitor.start();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator _e) {
		// Firings of the monitor are never logged to the database; other originators follow the
		// superclass rule.
		if (_e == inMonitor)
			return false;
		return super.isLoggingToDB(_e);
	}
	
	@Override
	public void onChange() {
		super.onChange();
		// Every change notification, including those from the two setters, also goes to inMonitor
		// so it can test its condition again.
		inMonitor.onChange();
	}
	
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor and ports are torn down and the ports unregistered before the superclass
		// destroy runs last.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		
		in.unregister();
		out.unregister();
		super.onDestroy();
	}
	
}
