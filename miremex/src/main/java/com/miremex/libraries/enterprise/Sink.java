/*
 * Removes entities from the model. An event condition watches the input port, and whenever the
 * port reports an entity ready, it takes the entity, runs the onEnter hook and calls the entity's
 * checkDisposal with this agent. The condition is started in doStart and the port is registered in
 * onStartup. onChange forwards changes to the condition so it is retested, and onDestroy tears
 * both down before the base agent. The rest builds the agent's icon from numbered shapes whose
 * geometry, colors and text come from switch tables keyed by shape ID, with the oval and counter
 * reflecting the port's entity count.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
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
 * Elements for sinking entities.
 */
@SuppressWarnings("cast")
public class Sink <T extends Entity> extends com.miremex.engine.Agent
{

	/**
	 * Per-entity hook called from executeActionOf before checkDisposal. Its body has no effect, so
	 * each entity goes straight on to disposal checking.
	 */
	public void onEnter(T entity)
	{
		Sink self = this;
		
		
		
	}
	
	
	/*
	 ** MireMex-generated portion of the Sink.java class:
	 **
	 */
	
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
	}
	
	/**
	 * Static, so one descriptor map is shared by every Sink instance; it stays null until the
	 * first getElementDesciptors call.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI 
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	@com.miremex.engine.MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Lazy build on first use: the map is derived from the superclass descriptors plus those
		// of Sink.class, and every later call returns the cached map.
		if (elementDesciptors_xjal == null)
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Sink.class);
		return elementDesciptors_xjal;
	}

	
	/**
	 * Condition bound to this agent; its test and action are dispatched by identity in
	 * testConditionOf and executeActionOf below.
	 */
	public com.miremex.engine.EventCondition inMonitor = new com.miremex.engine.EventCondition(this);
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public String getNameOf(EventCondition _e)
	{
		// Identity comparison, so only this agent's own inMonitor gets the name; any other
		// condition falls through to the superclass.
		if (_e == inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition _e) 
	{
		// The condition holds exactly when the input port has an entity ready to be taken.
		if (_e == inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);	
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition _e) 
	{
		if (_e == inMonitor)
		{
			com.miremex.engine.EventCondition self = _e;
			
			// Unchecked cast of whatever the port hands over; it may be null, which the next check
			// guards against.
			T entity = (T) in.getEntity();
			
			
			if (entity != null) {
				
				this.onEnter(entity);
				
				// Disposal check runs after onEnter, so the hook always sees the entity before
				// this agent passes itself to checkDisposal.
				entity.checkDisposal(this);
				
			}
			
			
			// Restarted after every firing, including when the port gave back null, so the monitor
			// keeps watching for the next ready entity.
			inMonitor.restart();
			
			
			// Returning here keeps the superclass from also handling inMonitor.
			return;
		}
		super.executeActionOf(_e);
	}
	
	
	@Override
	public String toString()
	{
		// Result is the agent's full name, then ": Sink" and a newline, then a localized label
		// followed by the port's own string form.
		String s = getFullName() + ": Sink\n"; 
		
		s += Messages.get(Messages.TOSTR_STD_IN) +  in; 
		return s;
	}
	
	
	public int count()
	{
		// Delegates to the input port's count, the same value the icon's oval color and counter
		// text read.
		return in.count();
	}
	
	
	/**
	 * Plain (style 0) SansSerif at size 8, used only for the counter text.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI 
	protected static final Font _textInCount_Font = new Font("SansSerif",0,8);
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent _a)
	{
		return super.isEmbeddedAgentPresentationVisible(_a);
	}
	
	
	/**
	 * Shape IDs: icon (-1) and presentation (0) are groups, 1 to 6 are the icon's drawn shapes,
	 * and _SHAPE_NEXT_ID_xjal is one past the last used ID.
	 */
	protected static final int icon = -1;
	protected static final int presentation = 0;
	protected static final int oval = 1;
	protected static final int line = 2;
	protected static final int textInCount = 3;
	protected static final int line1 = 4;
	protected static final int line2 = 5;
	protected static final int clickSensitiveArea = 6;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 7;
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = new int[] {
	};
	/**
	 * The icon group holds all six drawn shapes; the presentation group above is empty.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int[] _icon_content = new int[] {
			oval, 
			line, 
			textInCount, 
			line1, 
			line2, 
			clickSensitiveArea
	};
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double x, double y)
	{
		switch (_shape)
		{
		// Clicks on the click-sensitive rectangle are reported as handled here; clicks on any
		// other shape go to the superclass.
		case clickSensitiveArea: return true;
		}
		return super.onShapeClick(_shape, index, x, y);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int _shape)
	{
		switch (_shape)
		{
		case icon: return _icon_content;
		case presentation: return _presentation_content;
		}
		return super.getShapeGroupContent(_shape);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape)
	{
		switch (_shape)
		{
		case oval: return "oval";
		case line: return "line";
		case textInCount: return "textInCount";
		case line1: return "line1";
		case line2: return "line2";
		case clickSensitiveArea: return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape)
	{
		switch (_shape)
		{
		case icon: return SHAPE_GROUP;
		case presentation: return SHAPE_GROUP;
		case oval: return SHAPE_OVAL;
		case line: return SHAPE_LINE;
		case textInCount: return SHAPE_TEXT;
		case line1: return SHAPE_LINE;
		case line2: return SHAPE_LINE;
		case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
		}
		return super.getShapeType(_shape);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeX(int _shape, int index)
	{
		switch (_shape)
		{
		// The horizontal line runs from x=55 to 55+12=67. line1 spans (72,47)-(78,53) and line2
		// spans (72,53)-(78,47), so the two cross at (75,50), the oval's position.
		case oval: return 75.000;
		case line: return 55.000;
		case textInCount: return 86.000;
		case line1: return 72.000;
		case line2: return 72.000;
		case clickSensitiveArea: return 55.000;
		}
		return super.getShapeX(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeY(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return 50.000;
		case line: return 50.000;
		case textInCount: return 46.000;
		case line1: return 47.000;
		case line2: return 53.000;
		case clickSensitiveArea: return 40.000;
		}
		return super.getShapeY(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public Color getShapeLineColor(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return black;
		case line: return black;
		case line1: return black;
		case line2: return black;
		case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public Color getShapeFillColor(int _shape, int index)
	{
		switch (_shape)
		{
		// The oval stays white until the port has counted at least one entity; from a count of 1
		// upward it is khaki.
		case oval: return in.count > 0 ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE;
		// Text color of the counter.
		case textInCount: return royalBlue;
		}
		return super.getShapeFillColor(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public LineStyle getShapeLineStyle(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return LINE_STYLE_SOLID;
		case line: return LINE_STYLE_SOLID;
		case line1: return LINE_STYLE_SOLID;
		case line2: return LINE_STYLE_SOLID;
		case clickSensitiveArea: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeLineDx(int _shape, int index)
	{
		switch (_shape)
		{
		// Offsets from each line's start: line is flat (dy 0), while line1 and line2 use opposite
		// dy of +6 and -6 to form the cross.
		case line: return 12.000;
		case line1: return 6.000;
		case line2: return 6.000;
		}
		return super.getShapeLineDx(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeLineDy(int _shape, int index)
	{
		switch (_shape)
		{
		case line: return 0.000;
		case line1: return 6.000;
		case line2: return -6.000;
		}
		return super.getShapeLineDy(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeWidth(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return 16.000;
		case clickSensitiveArea: return 30.000;
		}
		return super.getShapeWidth(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeHeight(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return 16.000;
		case clickSensitiveArea: return 20.000;
		}
		return super.getShapeHeight(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeRadiusX(int _shape, int index)
	{
		switch (_shape)
		{
		case oval: return 8.000;
		case clickSensitiveArea: return 5.000;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public double getShapeRadiusY(int _shape, int index)
	{
		switch (_shape)
		{
		// The oval reuses its X radius of 8, so it is a circle 16 wide and 16 high, matching
		// getShapeWidth and getShapeHeight.
		case oval: return getShapeRadiusX(_shape, index);
		case clickSensitiveArea: return 5.000;
		}
		return super.getShapeRadiusY(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public Object getShapeText(int _shape, int index)
	{
		switch (_shape)
		{
		// Counter text is the port's count, formatted on each call, so it follows the count as
		// entities arrive.
		case textInCount: return format(in.count);
		}
		return super.getShapeText(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public Font getShapeFont(int _shape, int index)
	{
		switch (_shape)
		{
		case textInCount: return _textInCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI 
	public TextAlignment getShapeTextAlignment(int _shape, int index)
	{
		switch (_shape)
		{
		case textInCount: return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape)
	{
		switch (_shape)
		{
		case presentation: return null;
		}
		return super.getPersistentShape(_shape);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// When drawing on behalf of a subclass in public-only mode, the port is not drawn.
		if (_isSuperClass && _publicOnly) return;
		drawPort(_panel, _g, 50, 50, -10, -20, null, in);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// Parameter and function markers appear only when private elements are drawn as well.
		if (!_publicOnly) drawParameter(_panel, _g, 350, 50, 15, 0, "onEnter", null, 0x1000);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		if (!_publicOnly) drawFunction(_panel, _g, 500, 100, 10, 0, "count");
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass)
	{
		// Inherited elements are drawn first, flagged as superclass, and this class's port,
		// parameter and function are drawn after them.
		super.drawModelElements(_panel, _g, _publicOnly, true);drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
	{
		if (_isSuperClass && _publicOnly) return false;
		// A hit near the port's spot at (50,50) opens an inspect of "in" there and consumes the
		// click.
		if (modelElementContains(_x, _y, 50.000, 50.000)) {
			_panel.addInspect(50.000, 50.000, this, "in");
			return true;
		}
		
		return false;
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass)
	{
		// This class's port is tested before the superclass, so a click on it never reaches
		// inherited handlers.
		if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}
	/*
	 ** End of the MireMex-generated portion of the Sink.java class
	 */
	
	public InPort in = new InPort(this);
	
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8455495454792699410L;
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> _p)
	{
		// Identity match on this agent's own port; other ports are named by the superclass.
		if (_p == in) return "in";
		return super.getNameOf(_p);
	}
	
	public Sink(Engine _context, Agent _owner, AgentList<? extends Sink> _ownerPopulation)
	{
		super(_context, _owner, _ownerPopulation);
		// Called after the super constructor; it only runs setupReferences_xjal, whose body is
		// empty.
		instantiateBaseStructureThis_xjal();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		// References are set up again whenever the owner changes.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal()
	{
		setupReferences_xjal();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void setupReferences_xjal()
	{
	}
	
	//Default empty constructor
	public Sink()
	{
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doCreate()
	{
		// Base creation runs first, then this class's plain variables, then initial conditions
		// registered for Sink.class.
		super.doCreate();
		setupPlainVariables_Sink_xjal();
		setupInitialConditions_xjal(Sink.class);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext)
	{
		// Speed is set only when the extension implements both spatial-metrics and space-type
		// interfaces. The value is 10 divided by the scale's pixels per meter, then by 60, given
		// in meters per second.
		if ((_ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics) && (_ext instanceof com.miremex.engine.ExtWithSpaceType)) {
			double _value = 10 / getScale().pixelsPerUnit(METER) / 60;
			((com.miremex.engine.ExtAgentWithSpatialMetrics) _ext).setSpeed(_value, MPS);
			
		}
	}
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		// Monitor starts only after the base agent has started, so it begins testing the port from
		// the first run.
		inMonitor.start();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onStartup()
	{
		super.onStartup();
		// Port registration happens at startup, separate from the monitor start in doStart.
		in.register();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		setupPlainVariables_Sink_xjal();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void setupPlainVariables_Sink_xjal()
	{
	}
	
	public AgentList<? extends Sink> getPopulation()
	{
		// Narrows the base population to a Sink population with an unchecked cast.
		return (AgentList<? extends Sink>) super.getPopulation();
	}
	
	public List<? extends Sink> agentsInRange(double _distance)
	{
		return super.agentsInRange(_distance);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator _e)
	{
		// Firings of inMonitor are never logged to the database; other originators defer to the
		// superclass.
		if (_e == inMonitor) return false;
		return super.isLoggingToDB(_e);
	}
	
	public void onChange()
	{
		super.onChange();
		// After the base reacts to a change, the monitor is told too so it can retest whether an
		// entity is ready.
		inMonitor.onChange();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Teardown order: the monitor that reads the port goes first, then the port is destroyed
		// and unregistered, and the base agent is destroyed last.
		inMonitor.onDestroy();
		in.onDestroy();
		in.unregister();
		super.onDestroy();
	}
}
