/*
 * Passes entities from an input port to an output port and tells a paired start block each time
 * one leaves. The condition event inMonitor tests whether the in port has an entity ready. When it
 * fires, executeActionOf takes the entity, runs onEnter, calls entityExited on the start block,
 * pushes the entity to out and re-arms the monitor. The rest of the class draws the block: a
 * clickable icon with arrows and the in, out and inside counts, plus port and parameter markers in
 * the editor view. Lifecycle hooks start the monitor, register and unregister the ports, and tear
 * everything down.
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

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * Generic in the entity type T, so both ports and onEnter carry the same subtype of Entity.
 */
public class RestrictedAreaEnd<T extends Entity > extends Agent
{
	/**
	 * Accessor for the paired start block. Each caller in this class checks it for null: toString
	 * and the textSize shape show "?" in that case.
	 */
	public RestrictedAreaStart restrictedAreaStart() {
		RestrictedAreaEnd self = this;
		return null; }
	
	/**
	 * Hook run on each entity right after it is taken from in, before the start block is told and
	 * before the entity is pushed out; the body here does nothing.
	 */
	public void onEnter( T entity )
	{
		RestrictedAreaEnd self = this;
	}

	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// The first call merges the superclass descriptors with this class's own; later calls
		// return the cached map.
		if (elementDesciptors_xjal == null)
			elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), RestrictedAreaEnd.class );
		return elementDesciptors_xjal;
	}
	
	/**
	 * Condition-triggered event whose test and action are the inMonitor branches of
	 * testConditionOf and executeActionOf.
	 */
	public EventCondition	inMonitor	= new EventCondition( this );
	
	@MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	@MireMexInternalCodegenAPI
	public String getNameOf( EventCondition _e )
	{
		// Events are matched by identity, so only this exact object gets the name; any other event
		// goes to the superclass.
		if (_e == inMonitor) return "inMonitor";
		return super.getNameOf( _e );
	}
	
	@MireMexInternalCodegenAPI
	public boolean testConditionOf( EventCondition _e )
	{
		if (_e == inMonitor)
		{
			// The event fires when the in port reports an entity ready to be taken.
			return in.isEntityReady();
		}
		
		return super.testConditionOf( _e );
	}
	
	@MireMexInternalCodegenAPI
	public void executeActionOf( EventCondition _e )
	{
		if (_e == inMonitor)
		{
			EventCondition self = _e;
			{
				// The null check skips onEnter, the start notice and the push when the port yields
				// no entity; the monitor is still restarted below.
				T	entity	= in.getEntity();
				if (entity != null)
				{
					// Steps run in a fixed order: user hook, then start-block notice, then
					// hand-off to out.
					onEnter( entity );
					{
						// With no start block linked, error is raised with a localized message
						// before the exit call.
						if( restrictedAreaStart() == null )
						{
						error( Messages.get(Messages.ERROR_RESTRICTEDAREAEND_NO_START) );
						}
						restrictedAreaStart().entityExited();
					}
					out.take( entity );
				}
			}
			// Re-arms inMonitor after each firing so it keeps watching the in port for the next
			// entity.
			inMonitor.restart();
			// Returning here keeps the inMonitor action from also reaching the superclass.
			return;
		}
		super.executeActionOf( _e );
	}
	
	/**
	 * Builds a multi-line summary; capacity, blocked state and entities inside all come from the
	 * start block, so each shows "?" when there is none.
	 */
	public String toString()
	{
		RestrictedAreaStart	start	= restrictedAreaStart();
		String	s	= getFullName();
		s	+= ": RestrictedAreaEnd\n";
		s	+= Messages.get(Messages.TOSTR_CAPACITY) + (start == null ? "?" : format( start.capacity )) + "\n";
		s	+= Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		s	+= Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
		s	+= Messages.get(Messages.TOSTR_STATE) + (start == null ? "?" : (start.isBlocked() ? Messages.get(Messages.TOSTR_BLOCKED) : Messages.get(Messages.TOSTR_NOT_BLOCKED))) + "\n";
		s	+= Messages.get(Messages.RESTRICTEDAREA_TOSTR_ENTITIES_INSIDE) + (start == null ? "?" : format( start.entitiesInside() ));
		return s;
	}
	public int entitiesPassedThrough() {
		// Count of entities pushed through out, which is also the figure shown by textOutCount.
		return out.count();
	}
	
	@MireMexInternalCodegenAPI
	protected static final Font _textOutCount_Font	= new Font( "SansSerif", Font.PLAIN, 8 );
	@MireMexInternalCodegenAPI
	protected static final Font _textInCount_Font	= _textOutCount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font	= _textOutCount_Font;
	/**
	 * Shape ids run from 1 to 9; _SHAPE_NEXT_ID_xjal holds the next unused id, 10.
	 */
	protected static final int textOutCount = 1;
	protected static final int textInCount = 2;
	protected static final int poly = 3;
	protected static final int poly1 = 4;
	protected static final int line = 5;
	protected static final int line1 = 6;
	protected static final int textSize = 7;
	protected static final int poly2 = 8;
	protected static final int clickSensitiveArea = 9;
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 10;
	
	/**
	 * The presentation group has no shapes; everything visible sits in the icon group below.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content	= new int[] {};
	protected static final int presentation	= 0;
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
	return false;
	}
	
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent _a )
	{
	return super.isEmbeddedAgentPresentationVisible( _a );
	}
	
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content	= new int[] { textOutCount ,textInCount ,poly ,poly1 ,line ,line1 ,textSize ,poly2 ,clickSensitiveArea  };
	/**
	 * Group ids -1 and 0 sit outside the 1 to 9 range of the shape ids, so the switches below can
	 * tell groups from shapes.
	 */
	protected static final int icon	= -1;
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal() { return new double[] { 0.0, 5.0, 5.0 }; };
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal() { return new double[] { 0.0, 0.0, 6.0 }; };
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal() { return new double[] { 0.0, 5.0, 5.0 }; };
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal() { return new double[] { 0.0, 0.0, -6.0 }; };
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDX_xjal() { return new double[] { 0.0, 0.0, 6.0 }; };
	/**
	 * poly2 at (64,45) gives the triangle (64,45), (64,55), (70,50), a right-pointing head filled
	 * royal blue.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDY_xjal() { return new double[] { 0.0, 10.0, 5.0 }; };
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int _index, double _x, double _y)
	{
	switch(_shape)
	{
	// A click on the 20 by 20 area is consumed here; other shapes go to the superclass.
	case clickSensitiveArea:
	 return true;
	default:
	return super.onShapeClick(_shape, _index, _x, _y);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int _shape)
	{
	switch(_shape)
	{
	// Maps each group id to its member list; icon returns all nine shapes.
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
	public String getNameOfShape(int _shape)
	{
	switch(_shape)
	{
	case textOutCount:
	 return "textOutCount";
	case textInCount:
	 return "textInCount";
	case poly:
	 return "poly";
	case poly1:
	 return "poly1";
	case line:
	 return "line";
	case line1:
	 return "line1";
	case textSize:
	 return "textSize";
	case poly2:
	 return "poly2";
	case clickSensitiveArea:
	 return "clickSensitiveArea";
	default:
	return super.getNameOfShape(_shape);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape)
	{
	switch(_shape)
	{
	// Both groups report SHAPE_GROUP; each of the nine shapes gets its own primitive type.
	case icon:
	 return SHAPE_GROUP;
	case presentation:
	 return SHAPE_GROUP;
	case textOutCount:
	 return SHAPE_TEXT;
	case textInCount:
	 return SHAPE_TEXT;
	case poly:
	 return SHAPE_POLYLINE;
	case poly1:
	 return SHAPE_POLYLINE;
	case line:
	 return SHAPE_LINE;
	case line1:
	 return SHAPE_LINE;
	case textSize:
	 return SHAPE_TEXT;
	case poly2:
	 return SHAPE_POLYLINE;
	case clickSensitiveArea:
	 return SHAPE_ROUNDED_RECTANGLE;
	default:
	return super.getShapeType(_shape);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int _index)
	{
	switch(_shape)
	{
	// textInCount (right-aligned) and textSize both sit at x 51, and textOutCount (left-aligned)
	// at x 70, so the in and out counts flank the icon.
	case textOutCount:
	 return 70.0;
	case textInCount:
	 return 51.0;
	case poly:
	 return 55.0;
	case poly1:
	 return 55.0;
	case line:
	 return 55.0;
	case line1:
	 return 71.0;
	case textSize:
	 return 51.0;
	case poly2:
	 return 64.0;
	case clickSensitiveArea:
	 return 55.0;
	default:
	return super.getShapeX(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int _index)
	{
	switch(_shape)
	{
	// The two count texts share y 56, under the line at y 50; textSize sits above at y 35.
	case textOutCount:
	 return 56.0;
	case textInCount:
	 return 56.0;
	case poly:
	 return 40.0;
	case poly1:
	 return 60.0;
	case line:
	 return 50.0;
	case line1:
	 return 50.0;
	case textSize:
	 return 35.0;
	case poly2:
	 return 45.0;
	case clickSensitiveArea:
	 return 40.0;
	default:
	return super.getShapeY(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int _index)
	{
	switch(_shape)
	{
	// poly2 and clickSensitiveArea return null line colors, unlike the black used by the other
	// outlined shapes.
	case poly:
	 return black;
	case poly1:
	 return black;
	case line:
	 return black;
	case line1:
	 return black;
	case poly2:
	 return null;
	case clickSensitiveArea:
	 return null;
	default:
	return super.getShapeLineColor(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int _index)
	{
	switch(_shape)
	{
	// Count texts are royal blue and the inside count green; clickSensitiveArea gets no fill color
	// here and falls through to the superclass.
	case textOutCount:
	 return royalBlue;
	case textInCount:
	 return royalBlue;
	case textSize:
	 return green;
	case poly2:
	 return royalBlue;
	default:
	return super.getShapeFillColor(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int _index)
	{
	switch(_shape)
	{
	case poly:
	 return LINE_STYLE_SOLID;
	case poly1:
	 return LINE_STYLE_SOLID;
	case line:
	 return LINE_STYLE_SOLID;
	case line1:
	 return LINE_STYLE_SOLID;
	case poly2:
	 return LINE_STYLE_SOLID;
	case clickSensitiveArea:
	 return LINE_STYLE_SOLID;
	default:
	return super.getShapeLineStyle(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int _index)
	{
	switch(_shape)
	{
	// Only the two bracket polylines are drawn 2 wide; every other shape keeps the superclass
	// width.
	case poly:
	 return 2.0;
	case poly1:
	 return 2.0;
	default:
	return super.getShapeLineWidth(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int _index)
	{
	switch(_shape)
	{
	// Line ends are start plus (dx, dy): line runs (55,50) to (65,50), and line1 runs (71,50) to
	// (75,50).
	case line:
	 return 10.0;
	case line1:
	 return 4.0;
	default:
	return super.getShapeLineDx(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int _index)
	{
	switch(_shape)
	{
	case line:
	 return 0.0;
	case line1:
	 return 0.0;
	default:
	return super.getShapeLineDy(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int _index)
	{
	switch(_shape)
	{
	// The click area is a 20 by 20 square at (55,40) with 5-unit corner radii, covering the icon.
	case clickSensitiveArea:
	 return 20.0;
	default:
	return super.getShapeWidth(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int _index)
	{
	switch(_shape)
	{
	case clickSensitiveArea:
	 return 20.0;
	default:
	return super.getShapeHeight(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int _index)
	{
	switch(_shape)
	{
	case clickSensitiveArea:
	 return 5.0;
	default:
	return super.getShapeRadiusX(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int _index)
	{
	switch(_shape)
	{
	case clickSensitiveArea:
	 return 5.0;
	default:
	return super.getShapeRadiusY(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int _index)
	{
	switch(_shape)
	{
	// Each count of 3 must match the length of that shape's point arrays.
	case poly:
	 return 3;
	case poly1:
	 return 3;
	case poly2:
	 return 3;
	default:
	return super.getShapeNPoints(_shape, _index);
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
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int _index)
	{
	switch(_shape)
	{
	case poly:
	 return _poly_pointsDX;
	case poly1:
	 return _poly1_pointsDX;
	case poly2:
	 return _poly2_pointsDX;
	default:
	return super.getShapePointsDx(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int _index)
	{
	switch(_shape)
	{
	case poly:
	 return _poly_pointsDY;
	case poly1:
	 return _poly1_pointsDY;
	case poly2:
	 return _poly2_pointsDY;
	default:
	return super.getShapePointsDy(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int _index)
	{
	switch(_shape)
	{
	case textOutCount:
	 // Labels are computed at each request: port counts for in and out, and the start block's
	 // inside count for textSize.
	 return format(out.count);
	case textInCount:
	 return format(in.count);
	case textSize:
	 // The start block is fetched twice here, once for the null test and once for the count.
	 return (restrictedAreaStart() == null ? "?" : format(restrictedAreaStart().entitiesInside()));
	default:
	return super.getShapeText(_shape, _index);
	}
	}
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int _shape, int _index)
	{
	switch(_shape)
	{
	case textOutCount:
	 return _textOutCount_Font;
	case textInCount:
	 return _textInCount_Font;
	case textSize:
	 return _textSize_Font;
	default:
	return super.getShapeFont(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int _index)
	{
	switch(_shape)
	{
	case textOutCount:
	 return ALIGNMENT_LEFT;
	case textInCount:
	 return ALIGNMENT_RIGHT;
	case textSize:
	 return ALIGNMENT_RIGHT;
	default:
	return super.getShapeTextAlignment(_shape, _index);
	}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape)
	{
	switch(_shape)
	{
	// The presentation group has no persistent shape object.
	case presentation:
	 return null;
	default:
	return super.getPersistentShape(_shape);
	}
	}
	
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		// When drawn as a superclass in public-only mode, the ports are skipped.
		if( _isSuperClass && _publicOnly )
			return;
	
		// Ports are drawn at (50,50) and (80,50); onClickModelAt_Ports_xjal tests the same points,
		// so moving one means moving the other.
		drawPort( _panel, _g, 50, 50, -10, -20, null, in );	
	
		drawPort( _panel, _g, 80, 50, -10, -20, null, out );	
	
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
	
		// Parameter and function markers appear only when not restricted to public elements.
		if( !_publicOnly )
			drawParameter( _panel, _g, 350, 50, 10, 0, "restrictedAreaStart", null, 4096  );
	
		if( !_publicOnly )
			drawParameter( _panel, _g, 350, 100, 10, 0, "onEnter", null, 4096  );
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		if( !_publicOnly )
			drawFunction( _panel, _g,
				500, 100,
				10, 0,
				"entitiesPassedThrough" );
	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements( Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass )
	{
		// The superclass draws first, with _isSuperClass forced to true, before this class adds
		// its own ports, parameters and functions.
		super.drawModelElements( _panel, _g, _publicOnly, true );
		drawModelElements_Ports_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_Parameters_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_Functions_xjal( _panel, _g, _publicOnly, _isSuperClass );
	}
	
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if( _isSuperClass && _publicOnly )
			return false;
	
		// Hit test on the in port position; a hit opens an inspect window for "in" and stops
		// further handling.
		if( modelElementContains( _x, _y, 50, 50 ) )
		{
			_panel.addInspect( 50, 50, this, "in" );
			return true;
		}
	
		if( modelElementContains( _x, _y, 80, 50 ) )
		{
			_panel.addInspect( 80, 50, this, "out" );
			return true;
		}
	
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt( Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass )
	{
		if( onClickModelAt_Ports_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass ) )
			return true;
	
		// When no port is hit, the click goes to the superclass, again flagged as superclass.
		return super.onClickModelAt( _panel, _x, _y, _clickCount, _publicOnly, true );
	}
	
	/**
	 * Entities arrive here and are picked up by inMonitor; out pushes them onward.
	 */
	public InPort<T, RestrictedAreaEnd<T>>	in	= new InPort<T, RestrictedAreaEnd<T>>( this );
	
	public OutPortPush<T, RestrictedAreaEnd<T>>	out	= new OutPortPush<T, RestrictedAreaEnd<T>>( this );
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID	= 2921151363840489129L;
	
	@MireMexInternalCodegenAPI
	public String getNameOf( Port<?,?> _p )
	{
		// Ports are matched by identity, with the superclass handling any other port.
		if (_p == in)
			return "in";
	
		if (_p == out)
			return "out";
	
		return super.getNameOf( _p );
	}
	
	/**
	 * Engine-bound constructor, which builds this class's structure right after the superclass's.
	 */
	public RestrictedAreaEnd( com.miremex.engine.Engine _e, Agent _owner, AgentList<? extends RestrictedAreaEnd> _population )
	{
		super( _e, _owner, _population );
	
		instantiateBaseStructureThis_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		// References are set up again whenever the owner changes.
		setupReferences_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
	
		instantiateBaseStructureThis_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal()
	{
	
		setupReferences_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {}
	
	/**
	 * The no-argument constructor does not call instantiateBaseStructureThis_xjal.
	 */
	public RestrictedAreaEnd()
	{
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		// Superclass creation runs first, then this class's plain variables, then initial
		// conditions for this class.
		super.doCreate();
	
		setupPlainVariables_RestrictedAreaEnd_xjal();
	
		setupInitialConditions_xjal( RestrictedAreaEnd.class );
	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension _ext )
	{
		if( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType )
		{
			// Sets a speed of 10 pixels per minute converted to meters per second: at 10 pixels
			// per meter, 10 / 10 = 1 m per minute, / 60 ≈ 0.0167 m/s.
			double	_value	= (10.0 / getScale().pixelsPerUnit( METER )) / 60.0;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed( _value, MPS );
		}
	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
	
		// The monitor starts only after the superclass start, so it fires only once the agent is
		// running.
		inMonitor.start();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup()
	{
		super.onStartup();
	
		// Ports are registered at startup and unregistered in onDestroy.
		in.register();
		out.register();
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_RestrictedAreaEnd_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_RestrictedAreaEnd_xjal()
	{
	}
	
	public AgentList<? extends RestrictedAreaEnd> getPopulation()
	{
	 	// Narrows the superclass population to lists of this type with an unchecked cast.
	 	return (AgentList<? extends RestrictedAreaEnd>)super.getPopulation();
	}
	
	public List<? extends RestrictedAreaEnd> agentsInRange( double _range )
	{
		return (List<? extends RestrictedAreaEnd>)super.agentsInRange( _range );
	}
	
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( EventOriginator _e )
	{
	    // inMonitor firings are excluded from database logging; other events use the superclass
	    // rule.
	    if (_e == inMonitor)
		    return false;
		return super.isLoggingToDB( _e );
	}
	
	public void onChange()
	{
		super.onChange();
	
		// Passes the change notice on to inMonitor, which fires on its condition rather than at a
		// set time.
		inMonitor.onChange();
	}
	
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Teardown runs the monitor first, then the port cleanup and unregistration, and the
		// superclass last.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		in.unregister();
		out.unregister();
	
		super.onDestroy();
	}
	

}
