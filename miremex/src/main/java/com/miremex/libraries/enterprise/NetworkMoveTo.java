/*
 * Takes entities arriving at the input port, works out a destination location for each one, and
 * asks the entity's network to move it there. The condition inMonitor fires while the input port
 * reports an entity ready. Its action runs onEnter, resolves the destination, starts the move and
 * increments count. The destination is either the node returned by destinationNode or the location
 * of the entity's resource unit from the pool returned by destinationResource, depending on
 * destinationIsNode. moved finishes a passage: it runs onExit, pushes the entity through the
 * output port and decrements count. The remaining members handle parameter access by name, the
 * icon drawn from fixed shapes, and the lifecycle steps that register the ports and start the
 * monitor.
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
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * T is the entity type that the destination functions and the onEnter and onExit callbacks see.
 * Entities taken from the input port are cast to T without a check, so an entity of another type
 * only fails where T is actually used.
 */
public class NetworkMoveTo<T extends Entity> extends Agent {

	/**
	 * If true, the destination is given by destinationNode, otherwise by destinationResource.
	 */
	public boolean destinationIsNode;
		
	/**
	 * Supplies the initial value of destinationIsNode, which is true, so the node-based
	 * destination is chosen unless it is changed.
	 */
	@MireMexInternalCodegenAPI
	public boolean _destinationIsNode_DefaultValue_xjal() {
		NetworkMoveTo self = this;
		return true;
	}
		
	/**
	 * If the value is unchanged, the method returns before any hooks run. Otherwise it stores the
	 * new value and calls the per-parameter hook with the old value, then onChange, which in this
	 * class also notifies inMonitor.
	 */
	public void set_destinationIsNode(boolean destinationIsNode) {
		if (destinationIsNode == this.destinationIsNode)
			return;
				
		boolean _oldValue_xjal = this.destinationIsNode;
		this.destinationIsNode = destinationIsNode;
		onChange_destinationIsNode_xjal(_oldValue_xjal);
		onChange();
	}
		
	/**
	 * Forwards the current field value to the per-parameter hook, whose body is empty in this
	 * class.
	 */
	protected void onChange_destinationIsNode() {
		{
			this.onChange_destinationIsNode_xjal(this.destinationIsNode);
		}
	}
		
	@MireMexInternalCodegenAPI
	protected void onChange_destinationIsNode_xjal(boolean oldValue) {
	}
	
	/**
	 * The function must return a destination node (of type ShapeRectangle)
	 * for a particular entity, which will enter this MoveTo block.
	 * 
	 */
	public ShapeRectangle destinationNode(T entity) {
			// The default body returns null. When destinationIsNode is true, the entry action
			// treats a null result as a missing destination and reports an error, so this must be
			// overridden for node routing to work.
			NetworkMoveTo self = this;
			return null;
	}
	
	/**
	 * The function must return a destination resource pool (of type NetworkResourcePool)
	 * for a particular entity, which will enter this MoveTo block.
	 * 
	 */
	public NetworkResourcePool destinationResource(T entity) {
		// The default body returns null. The unit search in the entry action compares pools by
		// reference, so a null pool only matches a unit whose getResourcePool also returns null.
		NetworkMoveTo self = this;
		return null;
	}
	
	/**
	 *  This action is evaluated when an agent enters this move-to block.
	 */
	public void onEnter(T entity) { 
	}
	
	/**
	 *  This action is evaluated when an agent exits this moveTo block.
	 */
	
	public void onExit(T entity) { 
	}
	
	/**
	 * Assigns the default directly rather than through set_destinationIsNode, so no change hooks
	 * run while defaults are applied.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		destinationIsNode = _destinationIsNode_DefaultValue_xjal();
	}
	
	/**
	 * Matches the parameter by name. When _callOnChange_xjal is true the value goes through the
	 * setter, so change hooks fire; otherwise it is written raw. The value must be a Boolean: a
	 * null is unboxed and throws NullPointerException, and any other type throws
	 * ClassCastException. Names not handled here fall through to the superclass.
	 */
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
		switch(_name_xjal) {
			case "destinationIsNode":
				if (_callOnChange_xjal) {
					set_destinationIsNode((Boolean)_value_xjal);
				} else {
					destinationIsNode = (Boolean)_value_xjal;
				}
				return true;
		}
		return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}
	
	/**
	 * The boolean is boxed to Boolean and then cast unchecked to the caller's T. A caller that
	 * expects a different type gets a ClassCastException where it uses the result, not here.
	 */
	@Override
	public <T> T getParameter(String _name_xjal) {
		switch(_name_xjal) {
			case "destinationIsNode":
				return (T)(Object)destinationIsNode;
		}
		return super.getParameter(_name_xjal);
	}
	
	/**
	 * Shared by every instance; filled on the first call to getParameterNames and reused after
	 * that.
	 */
	@MireMexInternalCodegenAPI
	private static String[] _parameterNames_xjal = null;
	
	/**
	 * On the first call, builds the list from the superclass names with destinationIsNode appended
	 * at the end, then caches it. Later calls return the same array instance.
	 */
	@Override
	public String[] getParameterNames() {
		String[] _result_xjal = _parameterNames_xjal;
		if (_result_xjal == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("destinationIsNode");
			_result_xjal = list.toArray(new String[list.size()]);
			_parameterNames_xjal = _result_xjal;
		}
		return _result_xjal;
	}
	
	/**
	 * A static cache of element descriptors for this class, built lazily from the superclass map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
	
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		if (elementDesciptors_xjal == null)
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), NetworkMoveTo.class);
		return elementDesciptors_xjal;
	}

	/**
	 * The condition is evaluated by testConditionOf and true while the input port has an entity
	 * ready. Its action is executeActionOf.
	 */
	public EventCondition inMonitor = new EventCondition(this);
	
	@MireMexInternalCodegenAPI
	protected final static short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition _e) {
		if (_e == inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}
	
	/**
	 * For inMonitor, the result is simply in.isEntityReady(); any other condition is delegated to
	 * the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition _e) {
		if (_e == inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition _e) {
		if(_e == inMonitor) {

			EventCondition self = _e;

			{ 

				// The port may yield no entity even though the condition fired. In that case the
				// block skips straight to restarting the monitor.
				T entity = (T) in.getEntity();
				if (entity != null) 
				{
					
					// onEnter runs before the network and the destination are checked, so it sees
					// every entity taken from the port, including those that then cause an error.
					onEnter(entity);
					Network network = entity.getNetwork();
					// An entity that belongs to no network cannot be routed, and this is reported
					// as an error before any destination is looked up.
					if (network == null) {
						error(Messages.get(Messages.ERROR_NETMOVETO_ENTITY_NOT_IN_NETWORK_CANNOT_MOVE));
					}
					ShapeRectangle destination = null;
					// In pool mode, the entity's own resource units are scanned in iteration order
					// and the first unit whose pool is the same object as the returned pool gives
					// the location. For example, if the entity holds units from pools A and B and
					// destinationResource returns B, the destination is B's unit location. If no
					// unit matches, the destination stays null.
					if (!destinationIsNode) {
						NetworkResourcePool pool = destinationResource(entity);
						// the destination is the location of the entity's unit from the given pool
						for (Iterator iterator = entity.getNetworkResourceUnits().iterator(); iterator.hasNext();) {
							ResourceUnit unit = (ResourceUnit) iterator.next();
							if (unit.getResourcePool() == pool) {
								destination = unit.getNetworkLocation();
								break;
							}
						}
					} else {
						destination = destinationNode(entity);
					}
					// This check covers both modes: a null node from destinationNode, and a pool
					// for which the entity holds no unit.
					if (destination == null) {
						error(Messages.get(Messages.ERROR_NETMOVETO_NO_DEST) );	
					}
					// The block hands itself to the network along with the entity and destination.
					// count is raised only after the move has been requested.
					network.moveEntityTo(entity, destination, this);
					count ++;
				} 
				// The monitor is restarted after every firing, including when no entity was
				// obtained, so it goes on watching the input port.
				inMonitor.restart(); 
			}

		}
		else super.executeActionOf(_e);
	}
	
	/**
	 * Finishes an entity's passage through this block. onExit runs before out.take, so the
	 * callback sees the entity while it still belongs to this block. count is then lowered, which
	 * pairs with the increment made when the move was requested; this keeps count equal to the
	 * number of entities in transit only if the method is called exactly once per such entity.
	 */
	void moved(Entity entity) {
		T e = (T)entity;
		onExit(e);
		out.take(e);
		count--;
	}
	
	/**
	 * The number of entities whose move has been requested but that have not yet been released
	 * through moved.
	 */
	private int count;
	public int size() {
		return count;
	}
	
	/**
	 * Builds a multi-line summary: the full name, then the input and output ports on their own
	 * lines, then the in-transit count taken from size.
	 */
	@Override
	public String toString() {
		String s = getFullName() + ": NetworkMoveTo" + "\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + in+"\n";       
		s += Messages.get(Messages.TOSTR_STD_OUT) + out+"\n";
		
		s += Messages.get(Messages.TOSTR_CONTAINS)+format(size());
		return s;
	}
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}
	
	/**
	 * Shape identifiers used as switch keys by every getShape method below. The icon shapes are
	 * numbered 1 to 15, presentation is 0, icon is -1, and _SHAPE_NEXT_ID_xjal holds the next free
	 * number, 16.
	 */
	protected final static int line = 1;
	protected final static int textInCount = 2;
	protected final static int line2 = 3;
	protected final static int clickSensitiveArea = 4;
	/*
	 * This shape becomes visible when there is a time violation.
	 */
	protected final static int cannotExitIndicator = 5;
	protected final static int oval = 6;
	/**
	 * All six small ovals use the same ARGB fill value. The true flag makes the alpha come from
	 * the integer's top byte.
	 */
	protected final static Color _oval_Fill_Color = new Color((int)-14990678, true);
	protected final static int oval1 = 7;
	protected final static Color _oval1_Fill_Color = new Color((int)-14990678, true);
	protected final static int oval2 = 8;
	protected final static Color _oval2_Fill_Color = new Color((int)-14990678, true);
	protected final static int oval3 = 9;
	protected final static Color _oval3_Fill_Color = new Color((int)-14990678, true);
	protected final static int oval4 = 10;
	protected final static Color _oval4_Fill_Color = new Color((int)-14990678, true);
	protected final static int oval5 = 11;
	protected final static Color _oval5_Fill_Color = new Color((int)-14990678, true);
	protected final static int line3 = 12;
	protected final static int poly1 = 13;
	protected final static int textSize = 14;
	protected final static int textOutCount = 15;
	
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 16;
	
	@MireMexInternalCodegenAPI
	protected final static int[] _presentation_content = new int[]{};
	
	protected final static int presentation = 0;
	
	/**
	 * The icon group contains all 15 shapes, while the presentation group is empty.
	 */
	@MireMexInternalCodegenAPI
	protected final static int[] _icon_content = new int[]{line, textInCount, line2, clickSensitiveArea, cannotExitIndicator, oval, oval1, oval2, oval3, oval4, oval5, line3, poly1, textSize, textOutCount,};
	
	protected final static int icon = -1;
	
	/**
	 * These are offsets relative to poly1's position at (74,46). The three points (74,46), (74,54)
	 * and (80,50) form a right-pointing triangle, and getShapeNPoints returns 3 to match the array
	 * length.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal() {
		return new double[] { 0.0, 0.0, 6.0,};
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal() {
		return new double[] { 0.0, 8.0, 4.0,};
	}
	
	/**
	 * A click on clickSensitiveArea is consumed by returning true, with no further action. Any
	 * other shape goes to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
		switch(_shape) {
			case clickSensitiveArea:
				return true;
		}
		return super.onShapeClick(_shape, index, clickx, clicky);
	}
	
	@Override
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
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape) {
		switch(_shape) {
			case line:
				return "line";
			case textInCount:
				return "textInCount";
			case line2:
				return "line2";
			case clickSensitiveArea:
				return "clickSensitiveArea";
			case cannotExitIndicator:
				return "cannotExitIndicator";
			case oval:
				return "oval";
			case oval1:
				return "oval1";
			case oval2:
				return "oval2";
			case oval3:
				return "oval3";
			case oval4:
				return "oval4";
			case oval5:
				return "oval5";
			case line3:
				return "line3";
			case poly1:
				return "poly1";
			case textSize:
				return "textSize";
			case textOutCount:
				return "textOutCount";
		}
		return super.getNameOfShape(_shape);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape) {
		switch(_shape) {
			case line:
				return SHAPE_LINE;
			case textInCount:
				return SHAPE_TEXT;
			case line2:
				return SHAPE_LINE;
			case clickSensitiveArea:
				return SHAPE_ROUNDED_RECTANGLE;
			case cannotExitIndicator:
				return SHAPE_OVAL;
			case oval:
				return SHAPE_OVAL;
			case oval1:
				return SHAPE_OVAL;
			case oval2:
				return SHAPE_OVAL;
			case oval3:
				return SHAPE_OVAL;
			case oval4:
				return SHAPE_OVAL;
			case oval5:
				return SHAPE_OVAL;
			case line3:
				return SHAPE_LINE;
			case poly1:
				return SHAPE_POLYLINE;
			case textSize:
				return SHAPE_TEXT;
			case textOutCount:
				return SHAPE_TEXT;
			case icon:
				return SHAPE_GROUP;
			case presentation:
				return SHAPE_GROUP;
		}
		return super.getShapeType(_shape);
	}
	
	/**
	 * The red ring is visible only while out.timeViolation() returns true; otherwise it stays
	 * hidden.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape) {
		switch(_shape) {
			case cannotExitIndicator:
				return out.timeViolation();
		}
		return super.isShapeVisible(_shape);
	}
	
	/**
	 * The icon lies between the input port at (50,50) and the output port at (100,50). For
	 * example, clickSensitiveArea is placed at (55,40) with a size of 40 by 20, so it covers x 55
	 * to 95 and y 40 to 60.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int index) {
		switch(_shape) {
			case line:
				return 89.0;
			case textInCount:
				return 60.0;
			case line2:
				return 54.0;
			case clickSensitiveArea:
				return 55.0;
			case cannotExitIndicator:
				return 100.0;
			case oval:
				return 70.0;
			case oval1:
				return 65.0;
			case oval2:
				return 70.0;
			case oval3:
				return 85.0;
			case oval4:
				return 80.0;
			case oval5:
				return 80.0;
			case line3:
				return 69.0;
			case poly1:
				return 74.0;
			case textSize:
				return 75.0;
			case textOutCount:
				return 90.0;
		}
		return super.getShapeX(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int index) {
		switch(_shape) {
			case line:
				return 50.0;
			case textInCount:
				return 56.0;
			case line2:
				return 50.0;
			case clickSensitiveArea:
				return 40.0;
			case cannotExitIndicator:
				return 50.0;
			case oval:
				return 43.0;
			case oval1:
				return 50.0;
			case oval2:
				return 57.0;
			case oval3:
				return 50.0;
			case oval4:
				return 57.0;
			case oval5:
				return 43.0;
			case line3:
				return 50.0;
			case poly1:
				return 46.0;
			case textSize:
				return 30.0;
			case textOutCount:
				return 56.0;
		}
		return super.getShapeY(_shape, index);
	}
	
	/**
	 * A null line colour means the shape is drawn without an outline, as with the filled dots and
	 * the arrowhead.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int _shape, int index) {
		switch(_shape) {
			case line:
				return UtilitiesColor.black;
			case line2:
				return UtilitiesColor.black;
			case clickSensitiveArea:
				return null;
			case cannotExitIndicator:
				return UtilitiesColor.red;
			case oval:
				return null;
			case oval1:
				return null;
			case oval2:
				return null;
			case oval3:
				return null;
			case oval4:
				return null;
			case oval5:
				return null;
			case line3:
				return UtilitiesColor.dodgerBlue;
			case poly1:
				return null;
		}
		return super.getShapeLineColor(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int _shape, int index) {
		switch(_shape) {
			case textInCount:
				return UtilitiesColor.royalBlue;
			case oval:
				return _oval_Fill_Color;
			case oval1:
				return _oval1_Fill_Color;
			case oval2:
				return _oval2_Fill_Color;
			case oval3:
				return _oval3_Fill_Color;
			case oval4:
				return _oval4_Fill_Color;
			case oval5:
				return _oval5_Fill_Color;
			case poly1:
				return UtilitiesColor.dodgerBlue;
			case textSize:
				return UtilitiesColor.green;
			case textOutCount:
				return UtilitiesColor.royalBlue;
		}
		return super.getShapeFillColor(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int index) {
		switch(_shape) {
			case line:
				return LINE_STYLE_SOLID;
			case line2:
				return LINE_STYLE_SOLID;
			case clickSensitiveArea:
				return LINE_STYLE_SOLID;
			case cannotExitIndicator:
				return LINE_STYLE_SOLID;
			case oval:
				return LINE_STYLE_SOLID;
			case oval1:
				return LINE_STYLE_SOLID;
			case oval2:
				return LINE_STYLE_SOLID;
			case oval3:
				return LINE_STYLE_SOLID;
			case oval4:
				return LINE_STYLE_SOLID;
			case oval5:
				return LINE_STYLE_SOLID;
			case line3:
				return LINE_STYLE_SOLID;
			case poly1:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int index) {
		switch(_shape) {
			case cannotExitIndicator:
				return 3.0;
		}
		return super.getShapeLineWidth(_shape, index);
	}
	
	/**
	 * Each line starts at its position and runs horizontally by dx. For example, line goes from
	 * (89,50) to (96,50) and line3 from (69,50) to (78,50).
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int index) {
		switch(_shape) {
			case line:
				return 7.0;
			case line2:
				return 7.0;
			case line3:
				return 9.0;
		}
		return super.getShapeLineDx(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int index) {
		switch(_shape) {
			case line:
				return 0.0;
			case line2:
				return 0.0;
			case line3:
				return 0.0;
		}
		return super.getShapeLineDy(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 40.0;
			case cannotExitIndicator:
				return 20.0;
			case oval:
				return 4.0;
			case oval1:
				return 4.0;
			case oval2:
				return 4.0;
			case oval3:
				return 4.0;
			case oval4:
				return 4.0;
			case oval5:
				return 4.0;
		}
		return super.getShapeWidth(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 20.0;
			case cannotExitIndicator:
				return 20.0;
			case oval:
				return 4.0;
			case oval1:
				return 4.0;
			case oval2:
				return 4.0;
			case oval3:
				return 4.0;
			case oval4:
				return 4.0;
			case oval5:
				return 4.0;
		}
		return super.getShapeHeight(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 5.0;
			case cannotExitIndicator:
				return 10.0;
			case oval:
				return 2.0;
			case oval1:
				return 2.0;
			case oval2:
				return 2.0;
			case oval3:
				return 2.0;
			case oval4:
				return 2.0;
			case oval5:
				return 2.0;
		}
		return super.getShapeRadiusX(_shape, index);
	}
	
	/**
	 * Each oval takes its Y radius from its X radius, so all of them are circles.
	 * cannotExitIndicator has radius 10 at (100,50), which gives a 20-unit ring centred on the
	 * output port.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int index) {
		switch(_shape) {
			case clickSensitiveArea:
				return 5.0;
			case cannotExitIndicator:
				return getShapeRadiusX(_shape, index);
			case oval:
				return getShapeRadiusX(_shape, index);
			case oval1:
				return getShapeRadiusX(_shape, index);
			case oval2:
				return getShapeRadiusX(_shape, index);
			case oval3:
				return getShapeRadiusX(_shape, index);
			case oval4:
				return getShapeRadiusX(_shape, index);
			case oval5:
				return getShapeRadiusX(_shape, index);
		}
		return super.getShapeRadiusY(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int index) {
		switch(_shape) {
			case poly1:
				return 3;
		}
		return super.getShapeNPoints(_shape, index);
	}
	
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int index) {
		switch(_shape) {
			case poly1:
				return _poly1_pointsDX;
		}
		return super.getShapePointsDx(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int index) {
		switch(_shape) {
			case poly1:
				return _poly1_pointsDY;
		}
		return super.getShapePointsDy(_shape, index);
	}
	
	/**
	 * The labels show live counts: in.count right-aligned at x 60 to the left of the icon, this
	 * block's count centred above the icon at (75,30), and out.count left-aligned at x 90.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int index) {
		switch(_shape) {
			case textInCount:
				return format(in.count);
			case textSize:
				return format(count);
			case textOutCount:
				return format(out.count);
		}
		return super.getShapeText(_shape, index);
	}
	
	/**
	 * One 8-point SansSerif font object is shared by all three text shapes.
	 */
	@MireMexInternalCodegenAPI
	protected final static Font _textInCount_Font = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected final static Font _textSize_Font = _textInCount_Font;
	@MireMexInternalCodegenAPI
	protected final static Font _textOutCount_Font = _textInCount_Font;
	
	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int _shape, int index) {
		switch(_shape) {
			case textInCount:
				return _textInCount_Font;
			case textSize:
				return _textSize_Font;
			case textOutCount:
				return _textOutCount_Font;
		}
		return super.getShapeFont(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int index) {
		switch(_shape) {
			case textInCount:
				return ALIGNMENT_RIGHT;
			case textSize:
				return ALIGNMENT_CENTER;
			case textOutCount:
				return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(_shape, index);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape) {
		switch(_shape) {
			case presentation:
				return null;
		}
		return super.getPersistentShape(_shape);
	}
	
	/**
	 * The ports are drawn at the same points the icon's end lines reach. Drawing is skipped only
	 * when a superclass is drawn in public-only mode.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (_isSuperClass && _publicOnly) return;
		drawPort(_panel, _g, 100, 50, -10, -20, null, this.out);
		drawPort(_panel, _g, 50, 50, -10, -20, null, this.in);
	}
	/**
	 * The parameters are drawn only in the full, non-public view, stacked at x 350 in steps of 50
	 * along y.
	 */
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly) drawParameter(_panel, _g, 350, 50, 10, 0, "destinationIsNode", (Object)this.destinationIsNode, 0);
		if (!_publicOnly) drawParameter(_panel, _g, 350, 100, 10, 0, "destinationNode", null, 4096);
		if (!_publicOnly) drawParameter(_panel, _g, 350, 150, 10, 0, "destinationResource", null, 4096);
		if (!_publicOnly) drawParameter(_panel, _g, 350, 200, 10, 0, "onEnter", null, 4096);
		if (!_publicOnly) drawParameter(_panel, _g, 350, 250, 10, 0, "onExit", null, 4096);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly) drawFunction(_panel, _g, 500, 50, 10, 0, "size");
	}
	
	/**
	 * The superclass elements are drawn first, flagged as superclass, followed by this class's
	 * ports, parameters and functions in that order.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
		drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
	}
	
	/**
	 * Only destinationIsNode has a clickable inspect here. Its hit test uses the same point at
	 * which the parameter is drawn.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (!_publicOnly && modelElementContains(_x, _y, 350, 50)) {
			_panel.addInspect(350, 50, this, "destinationIsNode");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (_isSuperClass && _publicOnly) return false;
		if (modelElementContains(_x, _y, 100, 50)) {
			_panel.addInspect(100, 50, this, "out");
			return true;
		}
		if (modelElementContains(_x, _y, 50, 50)) {
			_panel.addInspect(50, 50, this, "in");
			return true;
		}
		return false;
	}
	
	/**
	 * Parameters are hit-tested before ports. The superclass is consulted only if neither matches,
	 * and it is always flagged as superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
		if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}
	
	public OutPortPush out = new OutPortPush(this);
	
	public InPort in = new InPort(this);
	
	@MireMexInternalCodegenAPI
	private final static long serialVersionUID = -6869668135163233005L;
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?,?> _p) {
		if (_p == out) return "out";
		if (_p == in) return "in";
		return super.getNameOf(_p);
	}
	
	/**
	 * instantiateBaseStructureThis_xjal currently only calls setupReferences_xjal, whose body is
	 * empty.
	 */
	public NetworkMoveTo(Engine engine, Agent owner, AgentList<? extends NetworkMoveTo> ownerPopulation) {
		super(engine, owner, (AgentList<? extends Agent>)ownerPopulation);
		instantiateBaseStructureThis_xjal();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}
	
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
	
	public NetworkMoveTo() {
	}
	
	/**
	 * The field is assigned directly, so unlike set_destinationIsNode, no change hooks run here.
	 */
	public NetworkMoveTo(boolean destinationIsNode) {
		markParametersAreSet();
		this.destinationIsNode = destinationIsNode;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupPlainVariables_NetworkMoveTo_xjal();
		setupInitialConditions_xjal(NetworkMoveTo.class);
	}
	
	/**
	 * The speed applies only to extensions that have both spatial metrics and a space type. For
	 * example, with a scale of 10 pixels per meter, the value is 10 / 10 / 60, about 0.0167, set
	 * in meters per second.
	 */
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension _ext) {
		if(_ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType) {
			double _value = 10 / getScale().pixelsPerUnit(METER) / 60;
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
		}
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// The monitor starts only after the superclass start, so it begins watching the input once
		// the block is running.
		super.doStart();
		inMonitor.start();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		// Both ports are registered at startup, and onDestroy unregisters them.
		super.onStartup();
		in.register();
		out.register();
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_NetworkMoveTo_xjal();
	}
	
	@MireMexInternalCodegenAPI
	private void setupPlainVariables_NetworkMoveTo_xjal() {
	}
	
	/**
	 * Returns the owner only if it is a NetworkStoragePick, and null otherwise. The same rule
	 * applies to the NetworkStoragePut accessor below.
	 */
	public NetworkStoragePick get_NetworkStoragePick() {
		Agent owner = getOwner();
		return owner instanceof NetworkStoragePick ? (NetworkStoragePick)owner : null;
	}
	
	public NetworkStoragePut get_NetworkStoragePut() {
		Agent owner = getOwner();
		return owner instanceof NetworkStoragePut ? (NetworkStoragePut)owner : null;
	}
	
	@Override
	public AgentList<? extends NetworkMoveTo> getPopulation() {
		return super.getPopulation();
	}
	
	@Override
	public List<? extends NetworkMoveTo> agentsInRange(double distance) {
		return super.agentsInRange(distance);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator _e) {
		// Events from inMonitor are never logged to the database.
		if (_e == inMonitor) return false;
		return super.isLoggingToDB(_e);
	}
	
	@Override
	public void onChange() {
		// Notifying inMonitor on every change lets it re-test its condition. set_destinationIsNode
		// reaches this method after each real value change.
		super.onChange();
		inMonitor.onChange();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor and both ports are destroyed first, then the ports are unregistered, and the
		// superclass teardown runs last.
		this.inMonitor.onDestroy();
		this.out.onDestroy();
		this.in.onDestroy();
		this.in.unregister();
		this.out.unregister();
		super.onDestroy();
	}
	
}
