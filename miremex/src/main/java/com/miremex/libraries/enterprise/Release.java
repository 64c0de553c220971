/*
 * Routes each arriving entity through a resource release step and pushes it on. The condition
 * event inMonitor is true while the in port has an entity ready. When it fires, executeActionOf
 * takes the entity, calls onEnter, and releases units according to releaseMode using
 * resourcePool(), quantity() and the access port's pool. It then calls onExit, hands the entity to
 * out and restarts the monitor for the next arrival. The rest supplies the parameter plumbing, the
 * icon shapes and lifecycle hooks: doStart arms the monitor, onStartup registers the ports and
 * onDestroy tears both down.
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
import java.util.Map;

/**
 * The <b>Release</b> block defines the resource unit release logic.
 *
 */
public class Release<T extends Entity> extends Agent {

	/**
	 * The resource unit release policy:
	 * <ul>
	 * <li>all the resource units seized by the entity;
	 * <li>all resource units from a specified pool;
	 * <li>specified quantity (only units from a specified pool).
	 * </ul>
	 */
	public int releaseMode;		// This is parameter
	/**
	 * The default of 2 equals SPECIFIED, so an unconfigured block releases by quantity from a
	 * pool.
	 */
	@MireMexInternalCodegenAPI
	public int _releaseMode_DefaultValue_xjal() { return 2; }
	/**
	 * Called after agent's parameter value was changed
	 */
	protected void onChange_releaseMode() {
		// Forwards the current field value as the hook's old-value argument; the hook here has an
		// empty body.
		onChange_releaseMode_xjal(this.releaseMode);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_releaseMode_xjal(int _oldValue) {	}
	/**
	 * An equal value returns at once, so neither the hook nor onChange runs. A new value is stored
	 * before the hook sees the previous one, and onChange then re-checks inMonitor.
	 */
	public void set_releaseMode(int releaseMode) {
		if (releaseMode == this.releaseMode) return;
		int _oldValue_xjal = this.releaseMode;
		this.releaseMode = releaseMode;
		onChange_releaseMode_xjal( _oldValue_xjal);
		onChange();
	}

	/**
	 * Returns the number of resource items to release.<p>
	 * This function is called only when the resource units are released by quantity; that is, the values of 'Type' and 'Quantity' for the release policy are set to 'specified'. But when 'Type' is set to 'all', this function is never called.
	 */
	public int quantity(T entity) { return -1; }
	/**
	 * Returns a reference to the resource pool containing the resource units to be released.<p>
	 * This function is never called, if you have set 'Source that seized' for the release policy.
	 */
	public ResourcePool resourcePool(T entity) { return null; }
	/**
	 * Add any custom code here to be executed when an entity enters the block.
	 */
	public void onEnter(T entity) {}
	/**
	 * Add any custom code here to be executed when an entity exits the block.
	 */
	public void onExit(T entity) {}

	/**
	 * This event occurs every time when an agent arrives to the 'in' port.
	 */
	public InPort in = new InPort(this);
	/**
	 * This event occurs every time when an agent leaves the 'out' port.
	 */
	public OutPortPush out = new OutPortPush(this);
	/**
	 * Release block access to the resource pools. Its pool is used when resourcePool() returns null.
	 */
	public ResourceAccessPort access = new ResourceAccessPort(this);

	/**
	 * Runs the superclass defaults first, then assigns releaseMode from its default supplier.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		releaseMode = _releaseMode_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch(_name_xjal) {
		// Any Number is accepted and narrowed with intValue, so 1L or 1.0 both store 1; a
		// non-Number value fails the cast. Only the callOnChange path goes through set_releaseMode
		// and fires the change hooks.
		case "releaseMode": if( _callOnChange_xjal )	set_releaseMode( ((Number)_value_xjal).intValue() );
								else	this.releaseMode = ((Number)_value_xjal).intValue();
							return true;
		}
		// Names other than releaseMode fall through to the superclass, which decides whether they
		// are known.
		return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String _name_xjal) {
		switch(_name_xjal) {
		// The int is boxed to Integer and cast to the caller's requested type, so asking for a
		// non-Integer type fails when the caller uses the result.
		case "releaseMode": return (T)(java.lang.Object) releaseMode;
		}
		return super.getParameter( _name_xjal);
	}

	/**
	 * Static, so the name array is built once and shared by every Release instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal = null;
	@Override
	public String[] getParameterNames() {
		// Lazy fill: the superclass names are copied and releaseMode is appended, so the first
		// call fixes the order for later calls.
		if(_parameterNames_xjal == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add( "releaseMode");
			_parameterNames_xjal = list.toArray(new String[list.size()]);
		}
		return _parameterNames_xjal;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built on the first call and cached in a static field, so later calls on any instance
		// return the same map.
		if( elementDesciptors_xjal == null )
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Release.class);
		return elementDesciptors_xjal;
	}

	public com.miremex.engine.EventCondition inMonitor = new com.miremex.engine.EventCondition(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition _e) {
		if( _e == inMonitor)	return "inMonitor";
		return super.getNameOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition _e) {
		// The monitor is true exactly while the in port reports an entity ready, which is what
		// drives executeActionOf.
		if( _e == inMonitor)	return in.isEntityReady();
		return super.testConditionOf(_e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition _e) {
		if( _e == inMonitor) {
EventCondition self = _e;
{
// A null entity skips all processing, but the monitor is still restarted below.
final T entity = (T) in.getEntity();
if( entity != null ) {
// onEnter runs before any release, so user code sees the entity still holding its units.
onEnter(entity);
switch (releaseMode) {
case ALL:
	{
		// Walks the entity's own list of seized units, and each unit tells which pool to release
		// to. The loop ends only if each release call removes units from this list; it handles
		// units from several pools one pool at a time.
		LinkedList<ResourceUnit> seizedunits = entity.resourceUnits;
		if( seizedunits != null ) {
			while( !seizedunits.isEmpty() ) {
				ResourcePool pool = (ResourcePool)seizedunits.getFirst().getResourcePool();
				// Passes -1 rather than a count, the same value used by the pool-based mode below.
				pool.release( entity, -1 );
			}
		}
	}
	break;
case ALL_OF_POOL:
	{
		// A pool from resourcePool() wins; the access port's pool is the fallback. With neither,
		// an error is raised before release.
		ResourcePool pool = resourcePool(entity);
		if( pool == null )	pool = access.getResourcePool();
		if( pool == null )	error(Messages.format(Messages.ERROR_RELEASE_NO_RESOURCE_POOL));
		pool.release(entity, -1);
	}
break;
case SPECIFIED:
	{
		// The default quantity() returns -1, so an unoverridden SPECIFIED block passes -1 to
		// release, the same value ALL_OF_POOL uses.
		int qty = quantity(entity);
		// A zero quantity leaves the switch before any pool lookup, so no pool is needed and no
		// error is raised. The entity still reaches onExit and out.
		if( qty == 0) break;
		ResourcePool pool = resourcePool(entity);
		if( pool == null )	pool = access.getResourcePool();
		if( pool == null )	error(Messages.format(Messages.ERROR_RELEASE_NO_RESOURCE_POOL));
		pool.release(entity, qty);
	}
break;
default:
	// Any value other than 0, 1 or 2 is reported as an invalid mode along with that value.
	error(Messages.format(Messages.ERROR_RELEASE_INVALID_MODE, releaseMode));
break;
}
// onExit runs after the release and before the push, so user code sees the released state while
// the entity is still in this block.
onExit(entity);
out.take(entity);
}
}
// Re-arms the condition so the next entity ready at the in port triggers another pass.
inMonitor.restart();
		} else super.executeActionOf(_e);
	}

	public @java.lang.Override String toString() {
		// Builds a multi-line text of the full name, the default pool from the access port ("null"
		// when unset) and the two port descriptions.
		String s = "" + getFullName() + ": Release\n";
		// Only the access port's pool is shown; pools returned by resourcePool() depend on an
		// entity and are not listed.
		ResourcePool defaultPool = access.getResourcePool();
		s += Messages.get(Messages.TOSTR_DEFAULT_RESOURCE_POOL) + (defaultPool != null ? defaultPool.getFullName() : "null") + "\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		s += Messages.get(Messages.TOSTR_STD_OUT) + out;
		return s;
	}

	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font = new Font( "SansSerif", Font.PLAIN, 8 );
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font = _textOutCount_Font;

	/**
	 * Shape ids 1 to 7 are the icon parts; they must stay distinct from the group ids icon (-1)
	 * and presentation (0).
	 */
	protected static final int line = 1, textOutCount = 2, textInCount = 3, oval = 4, poly = 5, clickSensitiveArea = 6, cannotExitIndicator = 7;
	/**
	 * One past the highest shape id above.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 8;

	/**
	 * The presentation group is empty, so only the icon group has drawable content.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = {  };
											protected static final int presentation = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) { return super.isEmbeddedAgentPresentationVisible(_a); }

	/**
	 * Lists every icon shape. Drawing each one depends on the per-shape switches below returning
	 * matching type, position and style.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = { line, textOutCount, textInCount, oval, poly, clickSensitiveArea, cannotExitIndicator };
	protected static final int icon = -1;

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() { return new double[] { .0, 0.0-4.0, 0.0-8.0 };	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() { return new double[] { .0, 5.0, 0.0 };	}


	

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch( _shape ) {
		// Clicks on this rounded rectangle are consumed here; other shapes go to the superclass.
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(_shape, index, clickx, clicky);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int _shape) {
		switch(_shape) {
		case icon:
			return _icon_content;
		case presentation:
			return _presentation_content;
		default:
			return super.getShapeGroupContent(_shape);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape) {
		switch(_shape) {
		case line:
			return "line";
		case textOutCount:
			return "textOutCount";
		case textInCount:
			return "textInCount";
		case oval:
			return "oval";
		case poly:
			return "poly";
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
		switch(_shape) {
		case icon:
			return SHAPE_GROUP;
		case presentation:
			return SHAPE_GROUP;
		case line:
			return SHAPE_LINE;
		case textOutCount:
			return SHAPE_TEXT;
		case textInCount:
			return SHAPE_TEXT;
		case oval:
			return SHAPE_OVAL;
		case poly:
			return SHAPE_POLYLINE;
		case clickSensitiveArea:
			return SHAPE_ROUNDED_RECTANGLE;
		case cannotExitIndicator:
			return SHAPE_OVAL;
		default:
			return super.getShapeType(_shape);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape) {
		switch(_shape) {
		case cannotExitIndicator:
			// The red ring appears only while the out port reports a time violation.
			return out.timeViolation();
		default:
			return super.isShapeVisible(_shape);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int index) {
		switch(_shape) {
		case line:
			// The line starts at x 55 and, with dx 30, ends at 85, spanning the in port at 50 to
			// the out port at 90.
			return 55.0;
		case textOutCount:
			// The out count sits right of the oval and is left-aligned. The in count at x 60 is
			// right-aligned, so the two texts grow away from the centre.
			return 80.0;
		case textInCount:
			return 60.0;
		case oval:
			return 70.0;
		case poly:
			return 74.0;
		case clickSensitiveArea:
			return 55.0;
		case cannotExitIndicator:
			return 90.0;
		default:
			return super.getShapeX(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int index) {
		switch(_shape) {
		case line:
			return 50.0;
		case textOutCount:
			return 56.0;
		case textInCount:
			return 56.0;
		case oval:
			return 50.0;
		case poly:
			return 57.0;
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 50.0;
		default:
			return super.getShapeY(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int index) {
		switch(_shape) {
		case line:
			return UtilitiesColor.black;
		case oval:
			return UtilitiesColor.black;
		case poly:
			return null;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red;
		default:
			return super.getShapeLineColor(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int index) {
		switch(_shape) {
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case textInCount:
			return UtilitiesColor.royalBlue;
		case oval:
			return UtilitiesColor.white;
		case poly:
			return UtilitiesColor.limeGreen;
		default:
			return super.getShapeFillColor(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int index) {
		switch(_shape) {
		case line:
			return LINE_STYLE_SOLID;
		case oval:
			return LINE_STYLE_SOLID;
		case poly:
			return LINE_STYLE_SOLID;
		case clickSensitiveArea:
			return LINE_STYLE_SOLID;
		case cannotExitIndicator:
			return LINE_STYLE_SOLID;
		default:
			return super.getShapeLineStyle(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int index) {
		switch(_shape) {
		case cannotExitIndicator:
			return 3.0;
		default:
			return super.getShapeLineWidth(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int index) {
		switch(_shape) {
		case line:
			return 30.0;
		default:
			return super.getShapeLineDx(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int index) {
		switch(_shape) {
		case line:
			return 0.0;
		default:
			return super.getShapeLineDy(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int index) {
		switch(_shape) {
		case oval:
			return 6.0;
		case clickSensitiveArea:
			return 30.0;
		case cannotExitIndicator:
			return 20.0;
		default:
			return super.getShapeWidth(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int index) {
		switch(_shape) {
		case oval:
			return 6.0;
		case clickSensitiveArea:
			return 20.0;
		case cannotExitIndicator:
			return 20.0;
		default:
			return super.getShapeHeight(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int index) {
		switch(_shape) {
		case oval:
			return 3.0;
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return 10.0;
		default:
			return super.getShapeRadiusX(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int index) {
		switch(_shape) {
		case oval:
			// Reuses the X radius, giving a circle of radius 3 for the oval and 10 for the
			// indicator.
			return getShapeRadiusX(_shape, index);
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return getShapeRadiusX(_shape, index);
		default:
			return super.getShapeRadiusY(_shape, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int index) {
		switch(_shape) {
		case poly:
			// Must match the length of the point arrays, which hold three entries.
			return 3;
		default:
			return super.getShapeNPoints(_shape, index);
		}
	}

	/**
	 * Built once from the supplier methods and returned by reference from getShapePointsDx/Dy, so
	 * callers share one array.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDx(int _shape, int index) {
		switch(_shape) {
		case poly:
			return _poly_pointsDX;
		default:
			return super.getShapePointsDx(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double[] getShapePointsDy(int _shape, int index) {
		switch(_shape) {
		case poly:
			return _poly_pointsDY;
		default:
			return super.getShapePointsDy(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int _shape, int index) {
		switch(_shape) {
		case textOutCount:
			// Shows how many entities have passed each port, formatted as text.
			return format(out.count);
		case textInCount:
			return format(in.count);
		default:
			return super.getShapeText(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(int _shape, int index) {
		switch(_shape) {
		case textOutCount:
			return _textOutCount_Font;
		case textInCount:
			return _textInCount_Font;
		default:
			return super.getShapeFont(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public  TextAlignment getShapeTextAlignment(int _shape, int index) {
		switch(_shape) {
		case textOutCount:
			return ALIGNMENT_LEFT;
		case textInCount:
			return ALIGNMENT_RIGHT;
		default:
			return super.getShapeTextAlignment(_shape, index);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int _shape) {
		switch(_shape) {
		case presentation:
			return null;
		default:
			return super.getPersistentShape(_shape);
		}
	}

	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// When drawing as a superclass in public-only mode, ports are skipped entirely.
		if( _isSuperClass && _publicOnly )	return;
		// Port positions here must match the hit tests in onClickModelAt_Ports_xjal, or clicks
		// will miss the drawn ports.
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
		drawPort(_panel, _g, 90, 50, -10, -20, null, out);
		drawPort(_panel, _g, 70, 70, 5, 10, null, access);
	}

	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// All parameter entries are drawn only outside public-only mode; only releaseMode carries
		// a value, and the function entries pass null.
		if( !_publicOnly )
			drawParameter(_panel, _g, 350, 50, 10, 0, "releaseMode", releaseMode, 0);
		if( !_publicOnly )
			drawParameter(_panel, _g, 350, 100, 10, 0, "quantity", null, 4096);
		if( !_publicOnly )
			drawParameter(_panel, _g, 350, 150, 10, 0, "resourcePool", null, 4096);
		if( !_publicOnly )
			drawParameter(_panel, _g, 350, 200, 10, 0, "onEnter", null, 4096);
		if( !_publicOnly )
			drawParameter(_panel, _g, 350, 250, 10, 0, "onExit", null, 4096);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// The superclass is always drawn as a superclass, then this block adds its own ports and
		// parameters on top.
		super.drawModelElements( _panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Only the releaseMode entry at (350,50) opens an inspect window; the function entries
		// drawn below it are not clickable.
		if( !_publicOnly && modelElementContains(_x, _y, 350, 50) ) {
			_panel.addInspect(350, 50, this, "releaseMode");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if( _isSuperClass && _publicOnly )	return false;
		if( modelElementContains(_x, _y, 50, 50) ) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		if( modelElementContains(_x, _y, 90, 50) ) {
			_panel.addInspect(90, 50, this, "out");
			return true;
		}
		if( modelElementContains(_x, _y, 70, 70) ) {
			_panel.addInspect(70, 70, this, "access");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		// Parameters are tested first, then ports, then the superclass, so an overlap resolves in
		// that order.
		if( onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass) )
			return true;
		if( onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass) )
			return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}

 	/**
 	 * These values select the branch in executeActionOf; any other releaseMode value is reported
 	 * as an error.
 	 */
 	public static final int ALL = 0;
	public static final int ALL_OF_POOL = 1;
	public static final int SPECIFIED = 2;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8599470594230305053L;

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(Port<?,?> _p) {
		if( _p == in)	return "in";
		if( _p == out)	return "out";
		if( _p == access)	return "access";
		return super.getNameOf(_p);
	}

	/**
	 * Engine-based construction wires the structure at once; the no-argument constructor leaves
	 * that to instantiateBaseStructure_xjal.
	 */
	public Release(Engine engine, Agent owner, AgentList<? extends Release> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		// References are re-established whenever the owner changes; the setup method currently has
		// an empty body.
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal	() {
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

	public Release() { }

		public Release(int releaseMode) {
		// Parameters are marked as set before releaseMode is assigned from the argument.
		markParametersAreSet();
		this.releaseMode = releaseMode;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// The superclass is created first, then local variables and initial conditions are applied
		// for this class.
		super.doCreate();
		setupPlainVariables_Release_xjal();
		setupInitialConditions_xjal(Release.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		// Applies only when the extension has both spatial metrics and a space type.
		if( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType ) {
			// Converts 10 pixels per minute into metres per second. With 10 pixels per metre: 10 /
			// 10 / 60 ≈ 0.0167 m/s.
			double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// The monitor is started only after the superclass start, so it begins testing once the
		// agent is running.
		inMonitor.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		// The ports are registered at startup and unregistered in onDestroy.
		in.register();
		out.register();
		access.register();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Release_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Release_xjal() {
	}

	/** @return Service */
	public Service get_Service () {
		final Agent owner = getOwner();
		// Returns null when there is no owner or the owner is not a Service.
		return (owner instanceof Service) ? (Service)owner : null;
	}

	/** @return Assembler */
	public Assembler get_Assembler () {
		// Yields an Assembler only through a Service owner; any missing link returns null.
		Service ownerAccessor = get_Service();
		if( ownerAccessor != null ) {
			Assembler owner = ownerAccessor.get_Assembler();
			if( owner != null )
				return owner;
		}
		return null;
	}

	@Override
	public AgentList<? extends Release> getPopulation() {
		 return (AgentList<? extends Release>)super.getPopulation();
	}

	@Override
	public List<? extends Release> agentsInRange(double distance) {
		 return super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator _e) {
		// The monitor's firings are never logged to the database.
		if( _e == inMonitor)	return false;
		return super.isLoggingToDB(_e);
	}

	@Override
	public void onChange() {
		super.onChange();
		// Any change to the agent makes the monitor re-test the port condition.
		inMonitor.onChange();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor and ports are destroyed and then unregistered before the superclass destroy
		// runs last.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		access.onDestroy();
		in.unregister();
		out.unregister();
		access.unregister();
		super.onDestroy();
	}

}
