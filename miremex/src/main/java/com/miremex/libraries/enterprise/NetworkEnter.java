/*
 * Moves entities arriving on the in port into a Network and hands them on through the out port. An
 * EventCondition, inMonitor, is started in doStart, re-checked on every onChange and tested as
 * in.isEntityReady(). When it fires, executeActionOf takes the entity and checks that the network,
 * its group and the entry node fit together and that the entity has no network yet. It then places
 * the entity at the entry node with the speed from speed(agent), calls onEnter, pushes it out and
 * restarts the monitor. The rest of the class describes the block's icon as int-keyed shapes
 * answered by switch-based getters, and draws and hit-tests the ports and parameters in the model
 * view.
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
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A block that introduces agents into a given <code>Network</code> object.
 */
public class NetworkEnter<T extends Entity> extends Agent {

	/**
	 * Watches for an entity waiting at the in port. testConditionOf and executeActionOf recognise
	 * it by identity, it starts in doStart, is re-checked in onChange, restarts after each action
	 * and is destroyed in onDestroy, so this field must keep the same instance.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	 * Initialize a block element of class NetworkEnter.
	 *
	 * @param _engine engine object of the model
	 * @param _owner  owner agent of this agent
	 */
	// constructor
	public NetworkEnter(Engine _engine, Agent _owner, AgentList<? extends NetworkEnter> ownerPopulation) {
		// The ports and inMonitor are field initializers, so they already exist when the base
		// structure is set up on the next line.
		super(_engine, _owner, ownerPopulation);
		instantiateBaseStructureThis();
	}

	/**
	 * Re-runs setupReferences after the superclass has reacted to a new owner; setupReferences is
	 * empty here.
	 */
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences();
	}

	/**
	 * The superclass part of the base structure is built first, then this class's part, in the
	 * same order the engine constructor uses.
	 */
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis() {
		setupReferences();
	}

	/**
	 * Empty; it is reached both from owner changes and from base-structure setup.
	 */
	@MireMexInternalCodegenAPI
	private void setupReferences() {

	}

	/**
	 * Initialize a block element of class NetworkEnter.
	 */
	// constructor
	public NetworkEnter() {
	}

	/**
	 * Initialize a block element of class NetworkEnter. Constructor with inlined
	 * parameters fast assignment.
	 * 
	 * @param _network the <code>Network</code> object to add entities to
	 */
	// constructor
	public NetworkEnter(Network _network) {
		// Marks the parameters as supplied and writes network directly, so neither
		// onChange_network_xjal nor onChange runs for this first value.
		markParametersAreSet();
		network = _network;
	}

	/**
	 * Superclass creation runs first, then this class's plain variables (none) and the initial
	 * conditions looked up for NetworkEnter.class.
	 */
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		setupPlainVariablesNetworkEnter();
		setupInitialConditions_xjal(NetworkEnter.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Speed is set only when the extension implements both interfaces. Ten pixels per minute
		// divided by pixels per meter gives meters per minute, and dividing by 60 gives meters per
		// second, which is passed with MPS; at 10 pixels per meter that is 10 / 10 / 60 ≈ 0.0167
		// m/s.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			// By default speed is 10 pixels per minute
			double speedPixPerSec = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
			((ExtAgentWithSpatialMetrics) ext).setSpeed(speedPixPerSec, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	public void doStart() {
		// inMonitor starts watching only after the superclass start has run.
		super.doStart();
		inMonitor.start();
	}

	@MireMexInternalCodegenAPI
	public void onStartup() {
		// Both ports are registered here and unregistered in onDestroy.
		super.onStartup();
		in.register();
		out.register();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariablesNetworkEnter();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariablesNetworkEnter() {

	}

	/**
	 * Overrides the <code>Agent</code> method to return <code>NetworkEnter</code>
	 * population (instead of a generic <code>Agent</code>).
	 * 
	 * @see com.miremex.engine.Agent#getPopulation()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends NetworkEnter> getPopulation() {
		// Only the raw AgentList type is checked at run time; the element type in the wildcard is
		// not.
		return (AgentList<? extends NetworkEnter>) super.getPopulation();
	}

	/**
	 * Overrides the <code>Agent</code> method to return a list of
	 * <code>NetworkEnter</code> agents.
	 * 
	 * @see com.miremex.engine.Agent#agentsInRange(double)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<? extends NetworkEnter> agentsInRange(double r) {
		// As with getPopulation, the list's element type is not checked at run time.
		return (List<? extends NetworkEnter>) super.agentsInRange(r);
	}

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator _e) {
		// Firings of inMonitor are kept out of database logging; every other originator is left to
		// the superclass.
		if (_e == inMonitor)
			return false;

		return super.isLoggingToDB(_e);
	}

	@MireMexInternalCodegenAPI
	public void onChange() {
		// After the superclass, inMonitor is told of the change so it can test in.isEntityReady()
		// again.
		super.onChange();

		inMonitor.onChange();
	}

	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor is destroyed before the ports its action uses, then each port is destroyed
		// and unregistered, and the superclass goes last.
		inMonitor.onDestroy();

		out.onDestroy();
		in.onDestroy();
		in.unregister();
		out.unregister();
		super.onDestroy();
	}

	/**
	 * Defines the network agents will be entering
	 */
	public Network network;
	/**
	 * Static, so it is filled once by getParameterNames and shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * The default for network is null, which setParametersToDefaultValues applies. An entity
	 * arriving while it is null makes executeActionOf report ERROR_NETWORK_NOT_DEFINED.
	 */
	@MireMexInternalCodegenAPI
	public Network _network_DefaultValue_xjal() {
		NetworkEnter self = this;
		return null;
	}

	public void set_network(Network _network) {
		// Assigning the same reference returns early, so the hooks run only on a real change. The
		// old value goes to onChange_network_xjal before the general onChange.
		if (_network == network)
			return;

		Network oldValue = network;
		network = _network;
		onChange_network_xjal(oldValue);
		onChange();
	}

	/**
	 * Passes the current value, not an earlier one, as the oldValue argument.
	 */
	protected void onChange_network() {
		onChange_network_xjal(network);
	}

	/**
	 * Empty here; it is called from set_network and onChange_network.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_network_xjal(Network oldValue) {
		// to be overridden
	}

	/**
	 * Returns null unless overridden, and executeActionOf rejects a null result. The rectangle
	 * given must belong to network.networkGroup, or it is highlighted and reported.
	 */
	public ShapeRectangle entryNode(T agent) {
		NetworkEnter self = this;
		return null;
	}

	/**
	 * Runs after the entity is placed in the network and given its speed, and before out.take
	 * passes it on; it does nothing by default.
	 */
	public void onEnter(T agent) {
		NetworkEnter self = this;
	}

	/**
	 * Gives 10 for every agent unless overridden. The value goes straight to agent.setNetworkSpeed
	 * with no unit conversion in this class.
	 */
	public double speed(T agent) {
		NetworkEnter self = this;
		return 10.;
	}

	/**
	 * Restores default values of the parameters of this object. Overrides the
	 * corresponding Agent method in order to set custom default values for
	 * parameters of this object.
	 */
	@Override
	public void setParametersToDefaultValues() {
		// network is reset after the superclass defaults, so the value from
		// _network_DefaultValue_xjal wins.
		super.setParametersToDefaultValues();

		network = _network_DefaultValue_xjal();
	}

	/**
	 * Sets parameter of this object with a given name to the given value. If there
	 * is no such parameter, attempts to call the parent's setParameter.
	 */
	@Override
	public boolean setParameter(String field, Object value, boolean callOnChange) {
		// Only "network" is handled here; any other name goes to the superclass, and its result is
		// returned.
		switch (field) {

		case "network": {
			// With callOnChange, set_network runs the change hooks, skipping them for the same
			// reference; without it the field is written silently. A value of another type fails
			// the cast with ClassCastException.
			if (callOnChange)
				set_network((Network) value);
			else
				network = (Network) value;
			return true;
		}

		default: {
			return super.setParameter(field, value, callOnChange);
		}

		}
	}

	/**
	 * Returns the value of parameter with a given name. If there is no such
	 * parameter, attempts to call the parent's getParameter.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T2 extends Object> T2 getParameter(String field) {
		// The caller chooses T2. Because the cast is unchecked, a wrong T2 fails only where the
		// result is used.
		switch (field) {

		case "network": {
			return (T2) network;
		}

		default: {
			return super.<T2>getParameter(field);
		}

		}
	}

	/**
	 * Returns an array of Strings consisting of names of the parameters of this
	 * object.
	 */
	@Override
	public String[] getParameterNames() {
		// Built once from the superclass names with "network" appended, so ["a","b"] becomes
		// ["a","b","network"]; later calls return that same array.
		if (parameterNames == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("network");

			parameterNames = list.toArray(new String[list.size()]);
		}

		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	/**
	 * Gets general information about code elements (variables, functions, agent
	 * references) of this agent in the form of map from element name to element
	 * descriptor.
	 * 
	 * @return map with element descriptors
	 */
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once from the superclass descriptors for NetworkEnter.class and cached in the
		// static field for every instance.
		if (elementDescriptors == null)
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), NetworkEnter.class);
		return elementDescriptors;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventCondition e) {
		if (e == inMonitor) {
			return "inMonitor";
		}
		return super.getNameOf(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf(EventCondition e) {
		if (e == inMonitor) {
			// The condition holds while the in port has an entity ready.
			return in.isEntityReady();
		}
		return super.testConditionOf(e);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventCondition e) {
		if (e == inMonitor) {
			EventCondition self = e;
			// The unchecked cast to T only succeeds in practice if the in port delivers T
			// entities. A null entity skips placement but still restarts the monitor.
			@SuppressWarnings("unchecked")
			T agent = (T) in.getEntity();
			if (agent != null) {
				// The checks run in this order: network set, entry node present, network has a
				// group, entry node in that group, entity not yet in a network. All of them come
				// before the entity's network state is touched.
				if (network == null)
					error(Messages.get(Messages.ERROR_NETWORK_NOT_DEFINED));

				ShapeRectangle entrynode = entryNode(agent);

				if (entrynode == null)
					error(Messages.get(Messages.ERROR_NETENTER_NO_ENTRY_NODE));

				if (network.networkGroup == null)
					error(Messages.format(Messages.ERROR_NETENTER_NO_NETGROUP, network.getName()));

				// The rectangle is highlighted in the network before the error is raised, so the
				// wrong node can be seen.
				if (entrynode.getGroup() != network.networkGroup) {
					network.highLightErrorRectangle(entrynode);

					error(Messages.format(Messages.ERROR_NETENTER_ENTRY_NOT_IN_GROUP, entrynode.getName(),
							network.networkGroup.getName()));
				}

				if (agent.getNetwork() != null)
					error(Messages.get(Messages.ERROR_NETENTER_REENTER));

				// The entity is bound to the network at the entry node, added to its items and
				// made visible, and only then given its speed.
				agent.setNetwork(network, entrynode);
				network.addItem(agent);
				network.setItemVisible(agent, true);

				agent.setNetworkSpeed(speed(agent));

				onEnter(agent);

				// The entity leaves through out only after onEnter has run.
				out.take(agent);
			}
			// The restart happens whether or not an entity was taken, so the monitor keeps
			// watching the in port.
			inMonitor.restart();
			return;
		}
		super.executeActionOf(e);
	}

	@Override
	public String toString() {
		// Builds three lines: the full name with the block type, then the in port, then the out
		// port, with labels from Messages.
		String s = getFullName() + ": NetworkEnter\n";
		// Ports
		s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		s += Messages.get(Messages.TOSTR_STD_OUT) + out;

		return s;
	}

	/**
	 * Both count texts share this one 8-point SansSerif font object.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font textInCountFont = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected static final Font textOutCountFont = textInCountFont;
	/**
	 * All eight colors use the same ARGB value with the alpha flag set.
	 */
	protected static final Color ovalFillColor = new Color(-14990678, true);
	protected static final Color oval1FillColor = new Color(-14990678, true);
	protected static final Color oval2FillColor = new Color(-14990678, true);
	protected static final Color oval3FillColor = new Color(-14990678, true);
	protected static final Color oval4FillColor = new Color(-14990678, true);
	protected static final Color oval5FillColor = new Color(-14990678, true);
	protected static final Color polylineLineColor = new Color(-14990678, true);
	protected static final Color line3LineColor = new Color(-14990678, true);

	/**
	 * The icon shapes use ids 1 to 15, _SHAPE_NEXT_ID_xjal is the next free id (16), icon uses -1
	 * and presentation uses 0.
	 */
	protected static final int line = 1;
	protected static final int textInCount = 2;
	protected static final int textOutCount = 3;
	protected static final int line2 = 4;
	protected static final int clickSensitiveArea = 5;
	protected static final int cannotExitIndicator = 6;
	protected static final int poly = 7;
	protected static final int oval = 8;
	protected static final int oval1 = 9;
	protected static final int oval2 = 10;
	protected static final int oval3 = 11;
	protected static final int oval4 = 12;
	protected static final int oval5 = 13;
	protected static final int polyline = 14;
	protected static final int line3 = 15;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 16;
	/**
	 * The presentation group has no shapes: isPublicPresentationDefined returns false and
	 * getPersistentShape gives null for it.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] presentationContent = {};
	protected static final int presentation = 0;

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}

	/**
	 * The icon group lists all fifteen shape ids.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] iconContent = { line, textInCount, textOutCount, line2, clickSensitiveArea,
			cannotExitIndicator, poly, oval, oval1, oval2, oval3, oval4, oval5, polyline, line3 };
	protected static final int icon = -1;

	@MireMexInternalCodegenAPI
	protected static final double[] polyPointsDX() {
		// Three offsets from the shape position (63, 46): (0,0), (0,8) and (6,4), a triangle whose
		// tip points right.
		return new double[] { 0., 0., 6. };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polyPointsDY() {
		return new double[] { 0., 8., 4. };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polylinePointsDX() {
		// Nine offsets, matching getShapeNPoints. Each dx pairs with the dy at the same index, so
		// the second point is (5,7) from the position (80, 43).
		return new double[] { 0., 5., 0., -11., -5., -10., 0., -5., 0. };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] polylinePointsDY() {
		return new double[] { 0., 7., 14., 14., 7., 0., 0., 7., 14. };
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int _i_, double _x, double _y) {
		switch (id) {
		// A click on clickSensitiveArea is consumed here; other ids go to the superclass.
		case clickSensitiveArea: {
			return true;
		}
		default: {
			return super.onShapeClick(id, _i_, _x, _y);
		}
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int[] getShapeGroupContent(int id) {
		switch (id) {
		case icon:
			return iconContent;
		case presentation:
			return presentationContent;
		default:
			return super.getShapeGroupContent(id);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int id) {
		switch (id) {
		case clickSensitiveArea:
			return "clickSensitiveArea";
		case cannotExitIndicator:
			return "cannotExitIndicator";
		case textInCount:
			return "textInCount";
		case textOutCount:
			return "textOutCount";
		case line:
			return "line";
		case line2:
			return "line2";
		case poly:
			return "poly";
		case polyline:
			return "polyline";
		case line3:
			return "line3";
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
		case oval:
			return "oval";
		default:
			return super.getNameOfShape(id);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int id) {
		switch (id) {
		case icon:
			return SHAPE_GROUP;
		case line:
			return SHAPE_LINE;
		case textInCount:
			return SHAPE_TEXT;
		case textOutCount:
			return SHAPE_TEXT;
		case line2:
			return SHAPE_LINE;
		case clickSensitiveArea:
			return SHAPE_ROUNDED_RECTANGLE;
		case cannotExitIndicator:
			return SHAPE_OVAL;
		case poly:
			return SHAPE_POLYLINE;
		case polyline:
			return SHAPE_POLYLINE;
		case line3:
			return SHAPE_LINE;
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
		case oval:
			return SHAPE_OVAL;
		case presentation:
			return SHAPE_GROUP;

		default:
			return super.getShapeType(id);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean isShapeVisible(int id) {
		switch (id) {
		case cannotExitIndicator:
			// The red indicator shows only while out reports a time violation.
			return out.timeViolation();
		default:
			return super.isShapeVisible(id);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int id, int _i_) {
		switch (id) {
		case textInCount:
			return 60.0;
		case textOutCount:
			return 90.0;
		case line:
			return 89.0;
		case line2:
			return 54.0;
		case clickSensitiveArea:
			return 55.0;
		case cannotExitIndicator:
			return 100.;
		case poly:
			return 63.0;
		case polyline:
			return 80.0;
		case line3:
			return 75.0;
		case oval1:
			return 75.0;
		case oval2:
			return 70.0;
		case oval3:
			return 85.0;
		case oval4:
			return 80.0;
		case oval5:
			return 80.0;
		case oval:
			return 70.0;

		default:
			return super.getShapeX(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int id, int _i_) {
		switch (id) {
		case textInCount:
			return 56.0;
		case textOutCount:
			return 56.0;
		case line:
			return 50.0;
		case line2:
			return 50.0;
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 50.;
		case poly:
			return 46.0;
		case polyline:
			return 43.0;
		case line3:
			return 50.0;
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
		case oval:
			return 43.0;

		default:
			return super.getShapeY(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int id, int _i_) {
		switch (id) {
		case line:
			return UtilitiesColor.black;
		case line2:
			return UtilitiesColor.black;
		case clickSensitiveArea:
			return null;
		case cannotExitIndicator:
			return UtilitiesColor.red;
		case poly:
			return null;
		case polyline:
			return polylineLineColor;
		case line3:
			return line3LineColor;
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
		case oval:
			return null;

		default:
			return super.getShapeLineColor(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int id, int _i_) {
		switch (id) {
		case textInCount:
			return UtilitiesColor.royalBlue;
		case textOutCount:
			return UtilitiesColor.royalBlue;
		case poly:
			return UtilitiesColor.black;
		case oval1:
			return oval1FillColor;
		case oval2:
			return oval2FillColor;
		case oval3:
			return oval3FillColor;
		case oval4:
			return oval4FillColor;
		case oval5:
			return oval5FillColor;
		case oval:
			return ovalFillColor;

		default:
			return super.getShapeFillColor(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int id, int _i_) {
		switch (id) {
		case line:
			return LINE_STYLE_SOLID;
		case line2:
			return LINE_STYLE_SOLID;
		case clickSensitiveArea:
			return LINE_STYLE_SOLID;
		case cannotExitIndicator:
			return LINE_STYLE_SOLID;
		case poly:
			return LINE_STYLE_SOLID;
		case polyline:
			return LINE_STYLE_SOLID;
		case line3:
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
		case oval:
			return LINE_STYLE_SOLID;

		default:
			return super.getShapeLineStyle(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineWidth(int id, int _i_) {
		switch (id) {
		case cannotExitIndicator:
			return 3.;

		default:
			return super.getShapeLineWidth(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(int id, int _i_) {
		switch (id) {
		case line:
			return 7.0;
		case line2:
			return 10.0;
		case line3:
			return 10.0;

		default:
			return super.getShapeLineDx(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(int id, int _i_) {
		switch (id) {
		case line:
			return 0.0;
		case line2:
			return 0.0;
		case line3:
			return 0.0;

		default:
			return super.getShapeLineDy(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int id, int _i_) {
		switch (id) {
		case clickSensitiveArea:
			return 40.0;
		case cannotExitIndicator:
			return 20.0;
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
		case oval:
			// 2. * 2 is 4, the same size as the other ovals, and the radius 1. * 2 = 2 is half of
			// it.
			return 2. * 2;

		default:
			return super.getShapeWidth(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int id, int _i_) {
		switch (id) {
		case clickSensitiveArea:
			return 20.0;
		case cannotExitIndicator:
			return 20.0;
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
		case oval:
			return 2. * 2;

		default:
			return super.getShapeHeight(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int id, int _i_) {
		switch (id) {
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			return 10.0;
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
		case oval:
			return 1. * 2;

		default:
			return super.getShapeRadiusX(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int id, int _i_) {
		switch (id) {
		case clickSensitiveArea:
			return 5.0;
		case cannotExitIndicator:
			// For these shapes the Y radius copies the X radius, so cannotExitIndicator (radius
			// 10, 20×20) and the ovals (radius 2, 4×4) come out round.
			return getShapeRadiusX(id, _i_);
		case oval1:
			return getShapeRadiusX(id, _i_);
		case oval2:
			return getShapeRadiusX(id, _i_);
		case oval3:
			return getShapeRadiusX(id, _i_);
		case oval4:
			return getShapeRadiusX(id, _i_);
		case oval5:
			return getShapeRadiusX(id, _i_);
		case oval:
			return getShapeRadiusX(id, _i_);

		default:
			return super.getShapeRadiusY(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public int getShapeNPoints(int id, int _i_) {
		switch (id) {
		case poly:
			// Each count must equal the length of that shape's DX and DY arrays: 3 for poly, 9 for
			// polyline.
			return 3;
		case polyline:
			return 9;

		default:
			return super.getShapeNPoints(id, _i_);
		}
	}

	/**
	 * Computed once at class load. getShapePointsDx and getShapePointsDy return these same arrays
	 * on every call, so changing one changes the icon for every instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] polyPointsDXValues = polyPointsDX();
	@MireMexInternalCodegenAPI
	protected static final double[] polyPointsDYValues = polyPointsDY();
	@MireMexInternalCodegenAPI
	protected static final double[] polylinePointsDXValues = polylinePointsDX();
	@MireMexInternalCodegenAPI
	protected static final double[] polylinePointsDYValues = polylinePointsDY();

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int _i_) {
		switch (id) {
		case poly:
			return polyPointsDXValues;
		case polyline:
			return polylinePointsDXValues;

		default:
			return super.getShapePointsDx(id, _i_);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int _i_) {
		switch (id) {
		case poly:
			return polyPointsDYValues;
		case polyline:
			return polylinePointsDYValues;

		default:
			return super.getShapePointsDy(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int id, int _i_) {
		switch (id) {
		case textInCount:
			// Shows the port counts, with in right-aligned and out left-aligned.
			return format(in.count);
		case textOutCount:
			return format(out.count);
		default:
			return super.getShapeText(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(int id, int _i_) {
		switch (id) {
		case textInCount:
			return textInCountFont;
		case textOutCount:
			return textOutCountFont;
		default:
			return super.getShapeFont(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int id, int _i_) {
		switch (id) {
		case textInCount:
			return ALIGNMENT_RIGHT;
		case textOutCount:
			return ALIGNMENT_LEFT;
		default:
			return super.getShapeTextAlignment(id, _i_);
		}
	}

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int id) {
		switch (id) {
		case presentation:
			return null;
		default:
			return super.getPersistentShape(id);
		}
	}

	@MireMexInternalCodegenAPI
	private void drawModelElementsPorts(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// Ports are skipped only for a public-only view drawn as a superclass. Otherwise out is
		// drawn at (100,50) and in at (50,50), the same spots onClickModelAtPorts hit-tests.
		if (isSuperClass && publicOnly) {
			return;
		}
		// 'out' port
		drawPort(panel, g, 100, 50, -10, -20, null, out);
		// 'in' port
		drawPort(panel, g, 50, 50, -10, -20, null, in);
		return;
	}

	@MireMexInternalCodegenAPI
	private void drawModelElementsParameters(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// parameter "network"
		if (!publicOnly) {
			// All four parameters are drawn only when publicOnly is false. entryNode, onEnter and
			// speed pass null and 0x1000 instead of a field value.
			drawParameter(panel, g, 350, 50, 10, 0, "network", network, 0);
		}
		// parameter "entryNode"
		if (!publicOnly) {
			drawParameter(panel, g, 350, 100, 10, 0, "entryNode", null, 0x1000);
		}
		// parameter "onEnter"
		if (!publicOnly) {
			drawParameter(panel, g, 350, 150, 10, 0, "onEnter", null, 0x1000);
		}
		// parameter "speed"
		if (!publicOnly) {
			drawParameter(panel, g, 350, 200, 10, 0, "speed", null, 0x1000);
		}
		return;
	}

	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
		// Superclass elements are drawn first with isSuperClass forced to true, then this class's
		// ports and parameters.
		super.drawModelElements(panel, g, publicOnly, true);
		drawModelElementsPorts(panel, g, publicOnly, isSuperClass);
		drawModelElementsParameters(panel, g, publicOnly, isSuperClass);
	}

	/**
	 * Only network is clickable, at the same (350,50) where it is drawn; the other three drawn
	 * parameters have no click handling here.
	 */
	@MireMexInternalCodegenAPI
	private boolean onClickModelAtParameters(Panel panel, double x, double y, int clickCount, boolean publicOnly,
			boolean isSuperClass) {
		// parameter "network"
		if (!publicOnly && modelElementContains(x, y, 350., 50.)) {
			panel.addInspect(350., 50., this, "network");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAtPorts(Panel panel, double x, double y, int clickCount, boolean publicOnly,
			boolean isSuperClass) {
		if (isSuperClass && publicOnly) {
			return false;
		}
		if (modelElementContains(x, y, 100., 50.)) {
			panel.addInspect(100., 50., this, "out");
			return true;
		}
		if (modelElementContains(x, y, 50., 50.)) {
			panel.addInspect(50., 50., this, "in");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly,
			boolean isSuperClass) {
		// Parameters are tried before ports, and the superclass only if neither handled the click;
		// the first true result ends the search.
		if (onClickModelAtParameters(panel, x, y, clickCount, publicOnly, isSuperClass))
			return true;
		if (onClickModelAtPorts(panel, x, y, clickCount, publicOnly, isSuperClass))
			return true;
		return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
	}
	// Ports

	public OutPortPush out = new OutPortPush(this);
	/**
	 * Both ports are created with each instance, and getNameOf and the shape getters compare
	 * against these exact objects.
	 */
	public InPort in = new InPort(this);

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8601264394531947037L;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> p) {
		// These names match the ones passed to panel.addInspect in onClickModelAtPorts.
		if (p == out)
			return "out";
		if (p == in)
			return "in";
		return super.getNameOf(p);
	}

}
