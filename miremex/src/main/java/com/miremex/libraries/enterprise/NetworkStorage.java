package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Access to storage elements placed on a network.
 * <p>
 * This type of storage should be used whenever storage elements are supposed to be laid out along a 
 * path in a line or in a group, and movement of forklifts, AGVs or any other {@link NetworkMover}
 * agents is simulated in order to add or retrieve items from storage elements.
 * <p>
 * <img border="0" src="../../../networkstoragelooks.gif">
 * <br><br>
 * This agent has to be placed on a {@link Network}, which represents the path the forklifts or other
 * mobile agents follow. In addition, the demarcated {@link #aisleShape aisle}, which represents the
 * location of storage positions, must be within the Network's area. Otherwise an error will be 
 * reported during initialization.
 * <p>
 * Each position on each level of each side of the NetworkStorage is a possible location to store an entity. 
 * You can think about the storage as an array of cells. <code>get(row,position,level)</code> or <code>getByIndex(int)</code> 
 * will return one of the entities stored in the storage. 
 * <code>put</code> and <code>removeFromCell</code> methods are provided to change the content of the storage. 
 * Each entity is provided with offsets to appear in the position that corresponds to the cell it is 
 * assigned to. <code>getRandom</code> method can be invoked to obtain a random entity stored in this storage.
 * <p>
 * <code>reserve/release</code> mechanism allows to reserve a cell for future use, in case it is currently 
 * free. When the object having reserved the cell is ready to actually place an entity to the cell,
 * <code>put</code>-method call is expected to be done (i.e. in the {@link NetworkMover#onArrival} 
 * event callback). The cell can also be {@link #release}d instead.
 * <p>
 * <code>isReserved</code> allows to check if the cell is currently free or reserved to be used later.
 * 
 */
public class NetworkStorage<T extends Entity> extends Agent implements StorageAccess<T> {

	/**
	 * 
	 * Network describing the moving patterns for entities 
	 * around this storage element.
	 * 
	 */
	public Network network;

	@MireMexInternalCodegenAPI
	public Network _network_DefaultValue_xjal() { return null; }

	/**
	 * Sets parameter
	 * 
	 * Network describing the moving patterns for entities 
	 * around this storage element.
	 * 
	 */
	public void set_network(Network network) {
		// Setting the same value returns early, so no hooks run. Every set_ method here follows
		// this pattern.
		if (network == this.network) return;
		Network oldValue = this.network;
		this.network = network;

		// The hook runs after the field holds the new value and receives the old one. onChange()
		// follows it.
		onChange_network_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Network describing the moving patterns for entities 
	 * around this storage element.
	 * 
	 */
	protected void onChange_network() {
		onChange_network_xjal(this.network);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Network describing the moving patterns for entities 
	 * around this storage element.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_network_xjal(Network oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Sets Network condition checking whether the underlying network should be 
	 * refreshed on startup of the model.
	 * 
	 */
	public boolean refreshNetwork;

	@MireMexInternalCodegenAPI
	public boolean _refreshNetwork_DefaultValue_xjal() { return true; }

	/**
	 * Sets parameter
	 * 
	 * Sets Network condition checking whether the underlying network should be 
	 * refreshed on startup of the model.
	 * 
	 */
	public void set_refreshNetwork(boolean refreshNetwork) {
		if (refreshNetwork == this.refreshNetwork) return;
		boolean oldValue = this.refreshNetwork;
		this.refreshNetwork = refreshNetwork;

		onChange_refreshNetwork_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Sets Network condition checking whether the underlying network should be 
	 * refreshed on startup of the model.
	 * 
	 */
	protected void onChange_refreshNetwork() {
		onChange_refreshNetwork_xjal(this.refreshNetwork);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Sets Network condition checking whether the underlying network should be 
	 * refreshed on startup of the model.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_refreshNetwork_xjal(boolean oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Number of storage positions in a single level on a single side of the storage. Positions
	 * are numbered {0,npositions} from entry to exit (as seen from entry).
	 * 
	 */
	public int npositions;

	@MireMexInternalCodegenAPI
	public int _npositions_DefaultValue_xjal() { return 10; }

	/**
	 * Sets parameter
	 * 
	 * Number of storage positions in a single level on a single side of the storage. Positions
	 * are numbered {0,npositions} from entry to exit (as seen from entry).
	 * 
	 */
	public void set_npositions(int npositions) {
		if (npositions == this.npositions) return;
		int oldValue = this.npositions;
		this.npositions = npositions;

		onChange_npositions_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Number of storage positions in a single level on a single side of the storage. Positions
	 * are numbered {0,npositions} from entry to exit (as seen from entry).
	 * 
	 */
	protected void onChange_npositions() {
		onChange_npositions_xjal(this.npositions);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Number of storage positions in a single level on a single side of the storage. Positions
	 * are numbered {0,npositions} from entry to exit (as seen from entry).
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_npositions_xjal(int oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Number of storage levels in the storage. Levels are counted from zero.
	 * 
	 */
	public int nlevels;

	@MireMexInternalCodegenAPI
	public int _nlevels_DefaultValue_xjal() { return 1; }

	/**
	 * Sets parameter
	 * 
	 * Number of storage levels in the storage. Levels are counted from zero.
	 * 
	 */
	public void set_nlevels(int nlevels) {
		if (nlevels == this.nlevels) return;
		int oldValue = this.nlevels;
		this.nlevels = nlevels;

		onChange_nlevels_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Number of storage levels in the storage. Levels are counted from zero.
	 * 
	 */
	protected void onChange_nlevels() {
		onChange_nlevels_xjal(this.nlevels);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Number of storage levels in the storage. Levels are counted from zero.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_nlevels_xjal(int oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Height of every storage level.
	 * 
	 */
	public int levelZHeight;

	@MireMexInternalCodegenAPI
	public int _levelZHeight_DefaultValue_xjal() { return 50; }

	/**
	 * Sets parameter
	 * 
	 * Height of every storage level.
	 * 
	 */
	public void set_levelZHeight(int levelZHeight) {
		if (levelZHeight == this.levelZHeight) return;
		int oldValue = this.levelZHeight;
		this.levelZHeight = levelZHeight;

		onChange_levelZHeight_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Height of every storage level.
	 * 
	 */
	protected void onChange_levelZHeight() {
		onChange_levelZHeight_xjal(this.levelZHeight);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Height of every storage level.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_levelZHeight_xjal(int oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Rectangular area of a storage (aisle). The entities will be drawn on the sides of this
	 * rectangle. The aisle shape must be in the same group as the network group, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public ShapeRectangle aisleShape;

	@MireMexInternalCodegenAPI
	public ShapeRectangle _aisleShape_DefaultValue_xjal() { return null; }

	/**
	 * Sets parameter
	 * 
	 * Rectangular area of a storage (aisle). The entities will be drawn on the sides of this
	 * rectangle. The aisle shape must be in the same group as the network group, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public void set_aisleShape(ShapeRectangle aisleShape) {
		if (aisleShape == this.aisleShape) return;
		ShapeRectangle oldValue = this.aisleShape;
		this.aisleShape = aisleShape;

		onChange_aisleShape_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Rectangular area of a storage (aisle). The entities will be drawn on the sides of this
	 * rectangle. The aisle shape must be in the same group as the network group, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	protected void onChange_aisleShape() {
		onChange_aisleShape_xjal(this.aisleShape);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Rectangular area of a storage (aisle). The entities will be drawn on the sides of this
	 * rectangle. The aisle shape must be in the same group as the network group, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_aisleShape_xjal(ShapeRectangle oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * If enable, the shape specified for {@link #aisleShape} will be invisible in the model window, so 
	 * it will not be shown during model runtime.
	 * 
	 */
	public boolean hideAisleShape;

	@MireMexInternalCodegenAPI
	public boolean _hideAisleShape_DefaultValue_xjal() { return true; }

	/**
	 * Sets parameter
	 * 
	 * If enable, the shape specified for {@link #aisleShape} will be invisible in the model window, so 
	 * it will not be shown during model runtime.
	 * 
	 */
	public void set_hideAisleShape(boolean hideAisleShape) {
		if (hideAisleShape == this.hideAisleShape) return;
		boolean oldValue = this.hideAisleShape;
		this.hideAisleShape = hideAisleShape;

		onChange_hideAisleShape_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * If enable, the shape specified for {@link #aisleShape} will be invisible in the model window, so 
	 * it will not be shown during model runtime.
	 * 
	 */
	protected void onChange_hideAisleShape() {
		onChange_hideAisleShape_xjal(this.hideAisleShape);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * If enable, the shape specified for {@link #aisleShape} will be invisible in the model window, so 
	 * it will not be shown during model runtime.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_hideAisleShape_xjal(boolean oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Distance between the aisle and the sides of the places for entities.
	 * 
	 */
	public double positionDepth;

	@MireMexInternalCodegenAPI
	public double _positionDepth_DefaultValue_xjal() { return 5; }

	/**
	 * Sets parameter
	 * 
	 * Distance between the aisle and the sides of the places for entities.
	 * 
	 */
	public void set_positionDepth(double positionDepth) {
		if (positionDepth == this.positionDepth) return;
		double oldValue = this.positionDepth;
		this.positionDepth = positionDepth;

		onChange_positionDepth_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Distance between the aisle and the sides of the places for entities.
	 * 
	 */
	protected void onChange_positionDepth() {
		onChange_positionDepth_xjal(this.positionDepth);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Distance between the aisle and the sides of the places for entities.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_positionDepth_xjal(double oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Front entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public ShapeRectangle entryFront;

	@MireMexInternalCodegenAPI
	public ShapeRectangle _entryFront_DefaultValue_xjal() { return null; }

	/**
	 * Sets parameter
	 * 
	 * Front entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public void set_entryFront(ShapeRectangle entryFront) {
		if (entryFront == this.entryFront) return;
		ShapeRectangle oldValue = this.entryFront;
		this.entryFront = entryFront;

		onChange_entryFront_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Front entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	protected void onChange_entryFront() {
		onChange_entryFront_xjal(this.entryFront);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Front entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_entryFront_xjal(ShapeRectangle oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Back entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public ShapeRectangle entryBack;

	@MireMexInternalCodegenAPI
	public ShapeRectangle _entryBack_DefaultValue_xjal() { return null; }

	/**
	 * Sets parameter
	 * 
	 * Back entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	public void set_entryBack(ShapeRectangle entryBack) {
		if (entryBack == this.entryBack) return;
		ShapeRectangle oldValue = this.entryBack;
		this.entryBack = entryBack;

		onChange_entryBack_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Back entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	protected void onChange_entryBack() {
		onChange_entryBack_xjal(this.entryBack);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Back entry to the storage. The entry interval must belong to the specified 
	 * {@link #network} and must not intersect the {@link #aisleShape}, 
	 * otherwise an error will be reported during initialization.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_entryBack_xjal(ShapeRectangle oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * 
	 * Drawing mode of the elements placed on the storage.
	 * If set to {@link #DRAW_TOPLEFT} or {@link #DRAW_CENTER}, entity offsets are automatically set with 
	 * respect to the corresponding storage cell, according to the selected mode.
	 * Only modify x,y offsets of entities if the drawing mode is {@link #DRAW_DEFAULT}.
	 * 
	 */
	public int drawMode;

	/**
	 * 0 is DRAW_DEFAULT, so user offsets are kept unless another mode is chosen.
	 */
	@MireMexInternalCodegenAPI
	public int _drawMode_DefaultValue_xjal() { return 0; }

	/**
	 * Sets parameter
	 * 
	 * Drawing mode of the elements placed on the storage.
	 * If set to {@link #DRAW_TOPLEFT} or {@link #DRAW_CENTER}, entity offsets are automatically set with 
	 * respect to the corresponding storage cell, according to the selected mode.
	 * Only modify x,y offsets of entities if the drawing mode is {@link #DRAW_DEFAULT}.
	 * 
	 */
	public void set_drawMode(int drawMode) {
		if (drawMode == this.drawMode) return;
		int oldValue = this.drawMode;
		this.drawMode = drawMode;

		onChange_drawMode_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Drawing mode of the elements placed on the storage.
	 * If set to {@link #DRAW_TOPLEFT} or {@link #DRAW_CENTER}, entity offsets are automatically set with 
	 * respect to the corresponding storage cell, according to the selected mode.
	 * Only modify x,y offsets of entities if the drawing mode is {@link #DRAW_DEFAULT}.
	 * 
	 */
	protected void onChange_drawMode() {
		onChange_drawMode_xjal(this.drawMode);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Drawing mode of the elements placed on the storage.
	 * If set to {@link #DRAW_TOPLEFT} or {@link #DRAW_CENTER}, entity offsets are automatically set with 
	 * respect to the corresponding storage cell, according to the selected mode.
	 * Only modify x,y offsets of entities if the drawing mode is {@link #DRAW_DEFAULT}.
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_drawMode_xjal(int oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * Called whenever a new entity is added to this storage.
	 * 
	 * @param entity 
	 * entity added
	 * @param row
	 * zero-based row
	 * @param position 
	 * zero-based position
	 * @param level 
	 * zero-based level
	 * @param location 
	 * location rectangle of the current position
	 */
	public void onPut(T entity, int row, int position, int level, ShapeRectangle location) {
		//user code here
	}

	/**
	 * Called whenever an entity is removed from this storage.
	 * 
	 * @param entity 
	 * entity removed
	 * @param row
	 * zero-based row
	 * @param position 
	 * zero-based position
	 * @param level 
	 * zero-based level
	 * @param location 
	 * location rectangle of the current position
	 */
	public void onRemove(T entity, int row, int position, int level, ShapeRectangle location) {
		//user code here
	}

	/**
	 * Called whenever a cell is reserved in this storage.
	 * 
	 * @param row
	 * zero-based row
	 * @param position 
	 * zero-based position
	 * @param level 
	 * zero-based level
	 * @param location 
	 * location rectangle of the current position
	 */
	public void onReserve(int row, int position, int level, ShapeRectangle location) {
		//user code here
	}

	/**
	 * Called whenever a cell is released in this storage.
	 * 
	 * @param row
	 * zero-based row
	 * @param position 
	 * zero-based position
	 * @param level 
	 * zero-based level
	 * @param location 
	 * location rectangle of the current position
	 */
	public void onRelease(int row, int position, int level, ShapeRectangle location) {
		//user code here
	}

	/**
	 * 
	 * Enables collection of statistics (utilization)
	 * 
	 */
	public boolean enableStats;

	@MireMexInternalCodegenAPI
	public boolean _enableStats_DefaultValue_xjal() { return false; }

	/**
	 * Sets parameter
	 * 
	 * Enables collection of statistics (utilization)
	 * 
	 */
	public void set_enableStats(boolean enableStats) {
		if (enableStats == this.enableStats) return;
		boolean oldValue = this.enableStats;
		this.enableStats = enableStats;

		onChange_enableStats_xjal(oldValue);
		onChange();
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Enables collection of statistics (utilization)
	 * 
	 */
	protected void onChange_enableStats() {
		onChange_enableStats_xjal(this.enableStats);
	}

	/**
	 * Custom callback on parameter change
	 * 
	 * Enables collection of statistics (utilization)
	 * 
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_enableStats_xjal(boolean oldValue) {
		//user code here
		//by default, do nothing
	}

	/**
	 * See {@link Agent#setParametersToDefaultValues()}
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		network = _network_DefaultValue_xjal();
		refreshNetwork = _refreshNetwork_DefaultValue_xjal();
		npositions = _npositions_DefaultValue_xjal();
		nlevels = _nlevels_DefaultValue_xjal();
		levelZHeight = _levelZHeight_DefaultValue_xjal();
		aisleShape = _aisleShape_DefaultValue_xjal();
		hideAisleShape = _hideAisleShape_DefaultValue_xjal();
		positionDepth = _positionDepth_DefaultValue_xjal();
		entryFront = _entryFront_DefaultValue_xjal();
		entryBack = _entryBack_DefaultValue_xjal();
		drawMode = _drawMode_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	/**
	 * See {@link Agent#setParameter(String, Object, boolean)}
	 */
	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		// With callOnChange false the field is assigned directly and the hooks are skipped.
		// Numeric parameters accept any Number, so 12.7 given for npositions becomes 12. Boolean
		// parameters need a Boolean.
		switch (name) {
			case "network": if (callOnChange) set_network((Network)value); else network = (Network)value; return true;
			case "refreshNetwork": if (callOnChange) set_refreshNetwork((Boolean)value); else refreshNetwork = (Boolean)value; return true;
			case "npositions": if (callOnChange) set_npositions(((Number)value).intValue()); else npositions = ((Number)value).intValue(); return true;
			case "nlevels": if (callOnChange) set_nlevels(((Number)value).intValue()); else nlevels = ((Number)value).intValue(); return true;
			case "levelZHeight": if (callOnChange) set_levelZHeight(((Number)value).intValue()); else levelZHeight = ((Number)value).intValue(); return true;
			case "aisleShape": if (callOnChange) set_aisleShape((ShapeRectangle)value); else aisleShape = (ShapeRectangle)value; return true;
			case "hideAisleShape": if (callOnChange) set_hideAisleShape((Boolean)value); else hideAisleShape = (Boolean)value; return true;
			case "positionDepth": if (callOnChange) set_positionDepth(((Number)value).doubleValue()); else positionDepth = ((Number)value).doubleValue(); return true;
			case "entryFront": if (callOnChange) set_entryFront((ShapeRectangle)value); else entryFront = (ShapeRectangle)value; return true;
			case "entryBack": if (callOnChange) set_entryBack((ShapeRectangle)value); else entryBack = (ShapeRectangle)value; return true;
			case "drawMode": if (callOnChange) set_drawMode(((Number)value).intValue()); else drawMode = ((Number)value).intValue(); return true;
			case "enableStats": if (callOnChange) set_enableStats((Boolean)value); else enableStats = (Boolean)value; return true;
		}
		return super.setParameter(name, value, callOnChange);
	}

	/**
	 * See {@link Agent#getParameter(String)}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String name) {
		// Primitive values are boxed. The caller picks T, so a wrong type fails with
		// ClassCastException where the result is used.
		switch (name) {
			case "network": return (T)network;
			case "refreshNetwork": return (T)((Boolean)refreshNetwork);
			case "npositions": return (T)((Integer)npositions);
			case "nlevels": return (T)((Integer)nlevels);
			case "levelZHeight": return (T)((Integer)levelZHeight);
			case "aisleShape": return (T)aisleShape;
			case "hideAisleShape": return (T)((Boolean)hideAisleShape);
			case "positionDepth": return (T)((Double)positionDepth);
			case "entryFront": return (T)entryFront;
			case "entryBack": return (T)entryBack;
			case "drawMode": return (T)((Integer)drawMode);
			case "enableStats": return (T)((Boolean)enableStats);
		}
		return super.getParameter(name);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * See {@link Agent#getParameterNames()}
	 */
	@Override
	public String[] getParameterNames() {
		// The name list is built once and cached in a static field shared by all instances.
		// Inherited names come first.
		String[] result = parameterNames;
		if (result == null) {
			List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			list.add("network");
			list.add("refreshNetwork");
			list.add("npositions");
			list.add("nlevels");
			list.add("levelZHeight");
			list.add("aisleShape");
			list.add("hideAisleShape");
			list.add("positionDepth");
			list.add("entryFront");
			list.add("entryBack");
			list.add("drawMode");
			list.add("enableStats");
			result = list.toArray(new String[list.size()]);
			parameterNames = result;
		}
		return result;
	}

	/**
	 * 
	 * Currently reserved cells ({@link #put} operation postponed).
	 * 
	 */
	public int nreserved;

	/**
	 * 
	 * Utilization statistics
	 * 
	 */
	public StatisticsContinuous statsUtilization;


	/**
	 * The contents of the storage cells
	 */
	private Entity[][][] contents;

	/**
	 * 
	 * Internal reserved marker. Do not mistake for a regular entity.
	 * 
	 */
	private final Entity reservedMarker = new Entity();

	/**
	 * 
	 * Rectangles of the individual cells: [0] corresponds to the front side,
	 * [1] to the aisle and [2] to the back side.
	 * 
	 */
	private ShapeRectangle [][] locations;

	/**
	 * 
	 * entityToCellMap.get(entity) is an int[3] with {row,position,level} info
	 * if the entity is present in this storage.
	 * 
	 */
	private HashMap<Entity,int[]> entityToCellMap;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

	/**
	 * returns element descriptors map { @code Map<String, IElementDescriptor> } <i>(do not modify!)</i>.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Built on the first call and cached in a static field shared by all instances.
		if (elementDescriptors == null)
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), NetworkStorage.class);
		}
		return elementDescriptors;
	}

	/**
	 * Retrieves the element at the specified cell of the storage.
	 * Returns null if nothing is stored there.
	 * <p>
	 * See {@link StorageAccess#get(int,int,int)}
	 * 
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#get(int,int,int)
	 * @return 
	 * entity stored in the specified cell or null if the cell is free 
	 */
	@SuppressWarnings("unchecked")
	public T get(int row, int position, int level) {
		// The reservation marker is internal, so a reserved cell reads as null just like an empty
		// one. isReserved tells them apart.
		Entity e = contents[row][position][level];
		if (e == reservedMarker)
			return null;
		return (T)e;
	}  

	/**
	 * Puts the element to the specified cell of the storage.
	 * An error is reported if the cell is occupied. In order
	 * to check if the cell is free call {@link #isFree(int,int,int)}
	 * method.
	 * <p>
	 * See {@link StorageAccess#put(int, int, int, Entity)}
	 * 
	 * @param entity 
	 * entity to be put in the specified cell
	 * 
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#put(int, int, int, Entity)
	 * @see StorageAccess#isFree(int, int, int)
	 */
	public void put(int row, int position, int level, T entity) {

		// A cell may be filled when it is empty or holds the reservation marker. A cell that holds
		// a real entity is an error.
		if (contents[row][position][level] != null && contents[row][position][level] != reservedMarker)
			error(Messages.format(Messages.ERROR_NETSTORAGE_PUT_OCCUPIED, row, position, level));

		// Filling a reserved cell consumes the reservation, which keeps nreserved equal to the
		// number of marker cells.
		if (contents[row][position][level] == reservedMarker)
			nreserved--;

		contents[row][position][level] = entity;
		// Height of the level. Example: level 2 with levelZHeight 50 gives an offset of 100, and
		// level 0 always sits at 0.
		double offsetZ = level*levelZHeight;
		entityToCellMap.put(entity, new int[]{row, position, level});

		// The angle offsets are read and written back unchanged, so only the position offsets
		// move.
		double da = entity.getOffsetAngle();
		double dav = entity.getOffsetAngleVertical();
		if (drawMode != DRAW_DEFAULT) {
			ShapeRectangle node = getLocationOfCell(row, position);
			double whalf = node.getWidth()/2;
			double hhalf = node.getHeight()/2;
			double netdx = 0, netdy = 0;
			// Mode 2 centres the entity on the node. Any other mode leaves netdx and netdy at 0.
			switch (network.staticDrawMode) {
				case 0:
					// The identity hash does not change while the entity lives, so the same entity
					// lands on the same spot in any cell of the same size.
					int hash = System.identityHashCode(entity);
					// For staticDrawMode 0 each entity gets a scatter offset inside the cell,
					// taken from its identity hash. The upper 16 bits modulo the width give x, and
					// the lower 16 bits modulo the height give y. Example: hash 0x00030005 in a 10
					// by 8 cell gives netdx 3 and netdy 5.
					netdx = Math.abs(hash >> 16) % node.getWidth();
					// Shifting left and then arithmetically right by 16 sign-extends the low 16
					// bits, so the value lies in -32768..32767. Math.abs keeps it non-negative
					// before the modulo.
					netdy = Math.abs((hash << 16) >> 16) % node.getHeight();
					break;
				case 2: netdx = whalf; netdy = hhalf; break;
			}
			// DRAW_TOPLEFT shifts only by the negated network offset, and DRAW_CENTER also adds
			// half the cell on each axis. Example for a 10 by 8 cell with network mode 2: TOPLEFT
			// gives (-5,-4) and CENTER gives (0,0).
			if (drawMode == DRAW_TOPLEFT)
				entity.setOffsets(-netdx, -netdy, offsetZ, da, dav);
			else
				entity.setOffsets(-netdx+whalf, -netdy+hhalf, offsetZ, da, dav);
		} else {
			// In DRAW_DEFAULT the x and y offsets set by the user are kept, and only the height is
			// replaced.
			entity.setOffsets(entity.getOffsetX(), entity.getOffsetY(), offsetZ, da, dav);
		}

	// Statistics are sampled after the cell and the map have changed, so the recorded utilization
	// already includes this entity.
	updateStats();
	// onPut runs last, once the entity, its map entry and its offsets are all in place. The
	// location passed is the side rectangle of the cell, not the aisle one.
	onPut(entity, row, position, level, getLocationOfCell(row, position));
	}  

	/**
	 * Removes an element from specified cell 
	 * and returns it to the caller.
	 * If nothing is stored in the cell, an error is reported.
	 * <p>
	 * See {@link StorageAccess#removeFromCell(int, int, int)}
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#removeFromCell(int,int,int)
	 * @return 
	 * entity removed from the specified cell
	 */
	@SuppressWarnings("unchecked")
	public T removeFromCell(int row, int position, int level) {

		// The cast does no run-time check, so the marker passes through it and is caught by the
		// next test.
		T e = (T)contents[row][position][level];
		if (e == null || e == reservedMarker)
			error(Messages.format(Messages.ERROR_NETSTORAGE_REMOVE, row, position, level, e == reservedMarker? "empty and reserved": "empty"));

		// The cell and the map entry are cleared before the stats update, so size() already
		// excludes the removed entity.
		contents[row][position][level] = null;	
		entityToCellMap.remove(e);

		double da = e.getOffsetAngle();
		double dav = e.getOffsetAngleVertical();
		// The position offsets go back to zero, and the angle offsets are kept.
		e.setOffsets(0, 0, 0, da, dav);

		updateStats();
		// onRemove runs after the entity has left the cell, so get() on that cell returns null
		// inside the callback.
		onRemove(e, row, position, level, getLocationOfCell(row, position));	  
		return e;
	}

	/**
	 * Reserves the specified cell ({@link #put} operation pending).
	 * The method fails if the cell is occupied.
	 * <p>
	 * See {@link StorageAccess#reserve(int, int, int)}
	 * @param row
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#reserve(int,int,int)
	 */

	public void reserve(int row, int position, int level) {
		Entity e = contents[row][position][level];
		// Only an empty cell can be reserved. A cell that is occupied or already reserved is an
		// error.
		if (e != null)
			error(Messages.format(Messages.ERROR_NETSTORAGE_RESERVE, row, position, level, e == reservedMarker? "already reserved": "occupied"));

		contents[row][position][level] = reservedMarker;
		// onReserve runs before nreserved is incremented, so reserved() inside the callback does
		// not yet count this cell.
		onReserve(row, position, level, getLocationOfCell(row, position));
		nreserved++;	  
	}

	/**
	 * Returns true if the specified cell is reserved ({@link #put} 
	 * operation pending).
	 * <p>
	 * See {@link StorageAccess#isReserved(int, int, int)}
	 * 
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#isReserved(int,int,int)
	 * @return 
	 * cell reserved state
	 */
	public boolean isReserved(int row, int position, int level) {
		// Compared by identity, so only this instance's marker counts.
		if (contents[row][position][level] == reservedMarker)
			return true;
		else return false;
	}

	/**
	 * Returns the {@link ShapeRectangle} location of the 
	 * specified cell in the storage.
	 * 
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @see StorageAccess#getLocationOfCell(int,int)
	 * @return 
	 * shape rectangle of the corresponding cell
	 */
	public ShapeRectangle getLocationOfCell(int row, int position) {
		// Row 0 maps to the front side rectangles at index 0, and every other row value maps to
		// the back side at index 2. The aisle rectangles at index 1 are reached only through
		// getLocationInAisle.
		return locations[row == 0 ? 0 : 2][position];
	}

	/**
	 * Returns the coordinates of the first free storage cell or null 
	 * if no free cells available.
	 * <p>
	 * See {@link StorageAccess#getFreeCell(boolean)}
	 *
	 * @param infront 
	 * Signals whether the position should be taken closest from
	 * the entry to the storage or farthest.
	 * 
	 * @see StorageAccess#getFreeCell(boolean)
	 * @return 
	 * free cell in the storage
	 */
	public int[] getFreeCell(boolean infront) {
		// The scan goes by position first, then row, then level. At each position both sides and
		// all levels are tried before moving on. Only null cells qualify, so reserved cells are
		// skipped.
		if (infront) {
			for (int position=0; position<npositions; position++) {
				for (int row = 0; row < 2; row++) {
					for (int level=0; level<nlevels; level++) {
						if (contents[row][position][level] == null) {
							return new int[] { row, position, level };
						}
					}
				}
			}
		} else {
			// Same scan, from the last position back towards position 0.
			for (int position=npositions-1; position>=0; position--) {
				for (int row = 0; row < 2; row++) {
					for (int level=0; level<nlevels; level++) {
						if (contents[row][position][level] == null) {
							return new int[] { row, position, level };
						}	
					}
				}
			}
		}
		// null when every cell is occupied or reserved.
		return null;
	}

	/**
	 * Returns the number of entities currently in the storage.
	 * 
	 * @return 
	 * number of entities in storage
	 */
	public int size() {
		// Only entities in the map are counted, not reserved cells.
		return entityToCellMap.size();
	}

	/**
	 * Returns the maximum number of entities the storage can hold.
	 * 
	 * @return 
	 * storage capacity
	 */
	public int capacity() {
		// There are two sides per position. Example: 10 positions and 1 level give 20 cells.
		return 2*npositions*nlevels;
	}

	/**
	 * Releases the specified cell if it was reserved.
	 * If the cell was not reserved this method will fail.
	 * <p>
	 * See {@link StorageAccess#release(int, int, int)}
	 *
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#release(int,int,int)
	 * @see StorageAccess#reserve(int,int,int)
	 */
	public void release(int row, int position, int level) {

		Entity e = contents[row][position][level];
		// Only a reserved cell can be released. An empty or occupied cell is an error.
		if (e != reservedMarker)
			error(Messages.format(Messages.ERROR_NETSTORAGE_RELEASE, row, position, level, e == null? "not reserved": "occupied"));

		contents[row][position][level] = null;
		// onRelease runs before nreserved is decremented, so reserved() inside the callback still
		// counts this cell.
		onRelease(row, position, level, getLocationOfCell(row, position));
		nreserved--;
	}

	/**
	 * Returns the number of reserved cells in this storage.
	 * 
	 * @return 
	 * number of reserved cells
	 */
	public int reserved() {
		return nreserved;
	}

	/**
	 * Returns true if the specified entity is stored in this storage.
	 * <p>
	 * See {@link StorageAccess#contains(Entity)}
	 * @param entity 
	 * entity instance
	 * 
	 * @see StorageAccess#contains(Entity)
	 * @return 
	 * presence status of entity in storage
	 */
	public boolean contains(T entity) {
		return entityToCellMap.containsKey(entity);
	}

	/**
	 * Returns the coordinates of the cell the specified entity is stored in or
	 * null if the entity is not stored in this storage.
	 * <p>
	 * See {@link StorageAccess#getCellOf(Entity)}
	 * @param entity 
	 * entity instance
	 * 
	 * @see StorageAccess#getCellOf(Entity)
	 * @return 
	 * int[3] with cell coordinates or null if the specified cell is not found
	 */
	public int[] getCellOf(T entity) {
		int[] cell = entityToCellMap.get(entity);
		if (cell == null) return null;	  
		// A copy is returned, so the caller cannot alter the stored cell entry.
		return new int[] {cell[0],cell[1],cell[2]};
	}

	/**
	 * Returns true if the storage has free space, 
	 * that is, if reserved + occupied < capacity.
	 * <p>
	 * See {@link StorageAccess#hasSpace()}
	 * 
	 * @see StorageAccess#hasSpace()
	 * @return 
	 * true if this storage has space
	 */
	public boolean hasSpace() {
		// Reserved cells count as taken. Example: with capacity 20, 15 stored and 5 reserved leave
		// no space.
		if (size()+reserved() < capacity()) 
			return true;
		else
			return false;
	}

	/**
	 * Removes the specified entity from the storage and returns it to the
	 * caller. If the specified entity is not present in the storage, nothing happens.
	 * <p>
	 * See {@link StorageAccess#remove(Entity)}
	 *
	 * @param entity 
	 * Entity instance to be removed from storage.
	 * 
	 * @see StorageAccess#remove(Entity)
	 * @return 
	 * Entity instance previously stored
	 */
	public T remove(T entity) {
		int[] cell = entityToCellMap.get(entity);
		// An entity that is not stored gives null, with no error and no onRemove call.
		if (cell == null) 
			return null;	  
		return removeFromCell(cell[0],cell[1],cell[2]);
	}

	/**
	 * Returns a random entity from this storage, or null if no entities are stored.
	 * <p>
	 * See {@link StorageAccess#getRandom()}
	 * 
	 * @see StorageAccess#getRandom()
	 * @return 
	 * random entity from storage
	 */
	public T getRandom() {
		if (size()==0) return null;
		// size()-1 is the largest index that getByIndex accepts.
		return getByIndex(uniform_discr(size()-1));
	}

	/**
	 * Returns a detailed string representation of the storage with all
	 * entities contained in it. 
	 * 
	 * @return 
	 * String based storage representation
	 */
	public String toString() {
		String s = getFullName()+": NetworkStorage\n";
		s += Messages.get(Messages.NETSTORAGE_TOSTR_POSITIONS_ROW) + npositions + "\n";
		s += Messages.get(Messages.NETSTORAGE_TOSTR_LEVELS) + nlevels + "\n";
		s += Messages.get(Messages.TOSTR_CAPACITY) + capacity() + "\n";
		if (enableStats && statsUtilization != null) {
			// statsUtilization is created in onStartup, and only when enableStats is set at that
			// point.
			s += Messages.get(Messages.TOSTR_UTILIZATION) + format(statsUtilization.mean()) + "\n";
		}
		s += Messages.get(Messages.NETSTORAGE_TOSTR_RESERVED_CELLS) + reserved() + "\n";

		s += Messages.get(Messages.TOSTR_CONTAINS) + size() + Messages.get(Messages.NETSTORAGE_TOSTR_ENTITIES);
		// At most 100 entities are listed, in map iteration order, and "  ..." marks that more are
		// stored.
		if (size()>0) {
			Set<Entity> set = entityToCellMap.keySet();
			int count = 0;
			for (Entity e: set) {
				s+= "  " + e + "\n" ;
				count++;
				if (count >= 100) break;
			}
			if (size() > 100)
				s+= "  ...";
			return s;
		}
		return s;
	}

	/**
	 * Resets the utilization statistics, if collected.
	 */
	public void resetStats() {
		if (statsUtilization != null)
			statsUtilization.reset();
	}

	private void updateStats() {
		if (statsUtilization != null) {
			double cap = capacity();
			// Utilization counts stored entities only, not reservations. Example: 5 of 20 cells
			// gives 0.25. A capacity of 0 gives 0 instead of a division by zero.
			double utilization = cap == 0 ? 0 : size()/cap;
			// Each sample is added with the current model time.
			statsUtilization.add(utilization, time());
		}
	}

	/**
	 * Returns i'th entity in this storage. Arbitrary order is used.
	 * <p>
	 * See {@link StorageAccess#getByIndex(int)}
	 * 
	 * @param index 
	 * index of the corresponding entity in the storage.
	 * 
	 * @see StorageAccess#getByIndex(int)
	 * @return element from storage cell
	 */
	@SuppressWarnings("unchecked")
	public T getByIndex(int index) {
		// A negative index passes this test, never matches in the loop, and also ends with null.
		if (index >= size()) return null;

		// The walk follows the hash map's iteration order, which can change after any put or
		// remove, so an index does not keep naming the same entity. The cost grows linearly with
		// the index.
		Set<Entity> set = entityToCellMap.keySet();
		int i=0;
		for (Entity e: set) {
			if (i==index) return (T)e;
			i++;
		}
		return null;
	}

	/**
	 * Returns true if the specified cell is completely free.
	 * The method returns false for reserved cells.
	 * <p>
	 * See {@link StorageAccess#isFree(int, int, int)}
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @param level 
	 * storage level. Must be void of out of bounds {@literal nlevels-1}.
	 * 
	 * @see StorageAccess#isFree(int,int,int)
	 * @return 
	 * free state of the specified cell
	 */
	public boolean isFree(int row, int position, int level) {
		// A reserved cell holds the marker, so it is not free here.
		if (contents[row][position][level] == null) return true;
		else return false;
	}

	/**
	 * Returns the {@link ShapeRectangle} location of the  
	 * specified cell in the storage's aisle.
	 * @param row 
	 * identifier of the row. 0 from is front side, 1 is for the back side.
	 * 
	 * @param position 
	 * position in the row. Must be void of out of bounds {@literal npositions-1}.
	 * 
	 * @see StorageAccess#getLocationInAisle(int, int)
	 * @return 
	 * aisle location of the corresponding cell
	 */
	public ShapeRectangle getLocationInAisle(int row, int position) {
		// Both rows share the same aisle rectangle, so row is not used.
		return locations[1][position];
	}

	/**
	 * 
	 * Variable used for network drawing calculations
	 * 
	 */
	private AffineTransform xform = new AffineTransform();

	/**
	 * 
	 * Variable used for network drawing calculations
	 * 
	 */
	private Point2D.Double ptRotated = new Point2D.Double();


	private void createInternalNetwork() {
		// Both rectangles are highlighted before the error, so the overlap is visible.
		if (Network.rectanglesIntersect(aisleShape, entryFront)) {
			network.highLightErrorRectangle(aisleShape);
			network.highLightErrorRectangle(entryFront);
			error(Messages.get(Messages.ERROR_NETSTORAGE_AISLE_INTERSECTS_ENTRY_NODE));
		}
		if (Network.rectanglesIntersect(aisleShape, entryBack)) {
			network.highLightErrorRectangle(aisleShape);
			network.highLightErrorRectangle(entryBack);
			error(Messages.get(Messages.ERROR_NETSTORAGE_AISLE_INTERSECTS_ENTRY_NODE));
		}

		//Calculate rotated nodes of the entries
		rotate(entryFront.getRotation(),
				entryFront.getX(),entryFront.getY(),
				entryFront.getX() + entryFront.getWidth() / 2, 
				entryFront.getY() + entryFront.getHeight() / 2);
		// ptRotated now holds the centre of entryFront, turned around the rectangle's top-left
		// corner by its rotation. Example: an unrotated entry at (100,50) sized 10 by 4 gives
		// (105,52). It must be read before the next rotate call overwrites it.
		double xentryfront = ptRotated.getX();
		double yentryfront = ptRotated.getY();
		rotate(entryBack.getRotation(),
				entryBack.getX(),entryBack.getY(),
				entryBack.getX() + entryBack.getWidth() / 2,
				entryBack.getY() + entryBack.getHeight() / 2);
		// Same centre computation for entryBack.
		double xentryback = ptRotated.getX();
		double yentryback = ptRotated.getY();

		
		// Calculate the line defining the aisle
		double  w = aisleShape.getWidth();
		double h = aisleShape.getHeight();
		// The aisle runs along the longer side of the rectangle, and a square counts as wide.
		boolean wide = w >= h;

		// End points of the aisle centre line before rotation. Example: an aisle at (0,0) sized
		// 100 by 20 gives (0,10) and (100,10).
		double xaisle1 = wide ? aisleShape.getX() : aisleShape.getX()+w/2;
		double yaisle1 = wide ? aisleShape.getY()+h/2 : aisleShape.getY();
		double xaisle2 = wide ? aisleShape.getX()+w : aisleShape.getX()+w/2;
		double yaisle2 = wide ? aisleShape.getY()+h/2 : aisleShape.getY()+h;
		double zaisle = Utils3D.getTopZ(aisleShape);
		
		ShapeGroup group = network.networkGroup;
		// In 3D mode the rectangles and polylines are created at the aisle's top height zaisle.
		boolean is3D = group.getDrawMode().has3D();
		double gx = group.getX();
		double gy = group.getY();
		Utils3D.getTopZ(group);

		double rotation = aisleShape.getRotation();

		// The end points are turned around the aisle's top-left corner, then moved into the
		// network group's coordinates by subtracting the group position. This matches the rule in
		// onStartup that the aisle sits in the group's parent, while the entries sit in the group
		// itself and are used as they are.
		rotate(rotation, aisleShape.getX(), aisleShape.getY(), xaisle1, yaisle1);
		xaisle1 = ptRotated.getX() - gx;
		yaisle1 = ptRotated.getY() - gy;

		rotate(rotation, aisleShape.getX(), aisleShape.getY(), xaisle2, yaisle2);
		xaisle2 = ptRotated.getX() - gx;
		yaisle2 = ptRotated.getY() - gy;

		// Calculate the coordinates of the network nodes
		// distance between positions
		double dx = (xaisle2 - xaisle1) / npositions;
		// Step between position centres. Example: a 100-unit aisle with npositions 10 gives a step
		// of 10 along the line. onStartup rejects npositions below 1 before this runs.
		double dy = (yaisle2 - yaisle1) / npositions;
		// Cells are 0.1% shorter than the step, 9.99 for a step of 10, so neighbouring cell
		// rectangles do not touch.
		double cellwidth = 0.999*Math.sqrt(dx * dx + dy * dy);
		// The aisle node square is at most 2 units wide and shrinks for narrow cells.
		double centralnodesize = Math.min(cellwidth,2);

		// Determine which entry is closer to which aisle end
		// and quickly make adjustments
		double d1fx = xaisle1 - xentryfront;
		double d1fy = yaisle1 - yentryfront;
		double d2fx = xaisle2 - xentryfront;
		double d2fy = yaisle2 - yentryfront;
		// Squared distances are compared. The entry nearer to aisle end 1 becomes entry1, the
		// start of the main polyline. When both distances are equal, the back entry becomes
		// entry1.
		boolean frontcloserto1 = d1fx * d1fx + d1fy * d1fy < d2fx * d2fx + d2fy * d2fy;
		double xentry1 = frontcloserto1 ? xentryfront : xentryback;
		double yentry1 = frontcloserto1 ? yentryfront : yentryback;
		double xentry2 = frontcloserto1 ? xentryback : xentryfront;
		double yentry2 = frontcloserto1 ? yentryback : yentryfront;
		
		// The line has npositions + 2 points: entry1, one centre per position, then entry2.
		// Element 0 stays 0, so the line starts on entry1 itself.
		double[] mainDx = new double[npositions + 2];
		double[] mainDy = new double[npositions + 2];
		// mainDz stays null in 2D. In 3D it stays all zeros, keeping the line flat at zaisle.
		double[] mainDz = null;
		
		if (is3D)
			mainDz = new double[npositions + 2];

		// The first centre lies half a step in from aisle end 1. Example: step 10 gives centres at
		// 5, 15, ..., 95.
		double x = xaisle1 + dx / 2.0;
		double y = yaisle1 + dy / 2.0;
		
		//First and last points of the aisle polyline are the entries
		for (int i = 1; i < npositions + 2 - 1; i++) {
			// Points are stored relative to entry1, the polyline origin.
			mainDx[i] = x - xentry1;
			mainDy[i] = y - yentry1;
			
			ShapeRectangle rectcenter = is3D ? Utils3D.create3DRectangle(zaisle, 0.0) : new ShapeRectangle();
			rectcenter.setSize(centralnodesize, centralnodesize);
			// The square's top-left corner is turned about the square's own centre, so the rotated
			// square stays centred on the line.
			rotate(rotation, x, y, x - centralnodesize / 2, y - centralnodesize / 2);
			rectcenter.setPos(ptRotated.getX(), ptRotated.getY());
			rectcenter.setRotation(rotation);
			group.add(rectcenter);

			ShapeRectangle rectleft = is3D ? Utils3D.create3DRectangle(zaisle, 0.0) : new ShapeRectangle();
			ShapeRectangle rectright = is3D ? Utils3D.create3DRectangle(zaisle, 0.0) : new ShapeRectangle();
			
			// Position 0 is always the cell nearest entryFront. When the front entry is near end 1
			// the index counts up from 0. Otherwise it counts down from npositions-1 (i = 1 fills
			// index npositions-1), and the left and right rectangles swap rows so row 0 stays on
			// the same side as seen when moving in from entryFront.
			if (frontcloserto1) {
				locations[0][i - 1] = rectleft;
				locations[1][i - 1] = rectcenter;
				locations[2][i - 1] = rectright;
			} else {
				locations[0][npositions - i] = rectright;
				locations[1][npositions - i] = rectcenter;
				locations[2][npositions - i] = rectleft;
			}
						
			double p0x, p0y, p1x, p1y, p2x, p2y;
			double[] crossDx = new double[3];
			double[] crossDy = new double[3];
			
			// For a wide aisle the cells lie above and below it, cellwidth long along the aisle
			// and positionDepth deep. For a tall aisle they lie to its right and left.
			if (wide) {
				rectleft.setSize(cellwidth, positionDepth);
				rectright.setSize(cellwidth, positionDepth);
				rotate(rotation, x, y, x - cellwidth / 2, y - positionDepth - h/2 );
				rectleft.setPos(ptRotated.getX(),ptRotated.getY());
				rotate(rotation, x, y, x - cellwidth / 2, y + h/2 );
				rectright.setPos(ptRotated.getX(),ptRotated.getY());
				// The cross marker runs across the aisle through the centre and sticks out 2 units
				// past each edge. Example: h = 20 puts the three points 12 above, at, and 12 below
				// the centre.
				p0x = x; 		 p0y = y - h/2 - 2.0;
				p1x = p0x + 0.0; p1y = p0y + h/2 + 2.0;
				p2x = p0x + 0.0; p2y = p0y + h + 4.0;
			}else{
				rectleft.setSize(positionDepth, cellwidth);
				rectright.setSize(positionDepth, cellwidth);
				rotate(rotation, x, y, x + w/2, y - cellwidth / 2);
				rectleft.setPos(ptRotated.getX(),ptRotated.getY());
				rotate(rotation, x, y, x - positionDepth - w/2, y - cellwidth / 2);
				rectright.setPos(ptRotated.getX(),ptRotated.getY());
				// Same marker laid horizontally for a tall aisle, from 2 units right of the aisle
				// to 2 units left of it.
				p0x = x + w/2 + 2.0; p0y = y;
				p1x = p0x - w/2 - 2.0; p1y = p0y + 0.0;
				p2x = p0x - w - 4.0; p2y = p0y + 0.0;
			}
			
			rectleft.setRotation(rotation);
			rectright.setRotation(rotation);
			
			//Save the starting point of the line
			rotate(rotation, x, y, p0x, p0y);
			// crossDx[0] and crossDy[0] stay 0 because the first point is the polyline origin.
			double crossX = ptRotated.getX();
			double crossY = ptRotated.getY();

			rotate(rotation, x, y, p1x, p1y);
			crossDx[1] = ptRotated.getX()-crossX;
			crossDy[1] = ptRotated.getY()-crossY;
			rotate(rotation, x, y, p2x, p2y);
			crossDx[2] = ptRotated.getX()-crossX;
			crossDy[2] = ptRotated.getY()-crossY;

			group.add(rectleft);
			group.add(rectright);

			// CROSS_POLY_DZ keeps the 3D cross flat at zaisle.
			ShapePolyLine crossLine = is3D ? Utils3D.create3DPolyLine(true, crossX, crossY, zaisle,
					UtilitiesColor.black, null, 3, crossDx, crossDy, CROSS_POLY_DZ, false, 0.0, 1.0,
					LINE_STYLE_SOLID) : new ShapePolyLine(true, crossX, crossY, UtilitiesColor.black, null, 3, crossDx, crossDy, false,
					1.0, LINE_STYLE_SOLID);
			
			group.add(crossLine);
			
			x = x + dx;
			y = y + dy;
		}
		
		//The last visual element of the network storage 
		//is a polyline representing the aisle
		mainDx[npositions + 2 - 1] = xentry2 - xentry1;
		// The last point is entry2, so the line enters at one entry, passes every position centre
		// and leaves at the other.
		mainDy[npositions + 2 - 1] = yentry2 - yentry1;
	
		ShapePolyLine mainLine = is3D ? Utils3D.create3DPolyLine(true, xentry1, yentry1, zaisle,
				UtilitiesColor.black, null, npositions + 2, mainDx, mainDy, mainDz, false, 
				0.0, 1.0, LINE_STYLE_SOLID) : 
				new ShapePolyLine(true,xentry1,yentry1,UtilitiesColor.black,null,npositions+2, mainDx, mainDy, false, 
						1.0,LINE_STYLE_SOLID);
		// These shapes are added before onStartup calls network.refreshNetwork, so they are
		// already in the group when the refresh runs.
		group.add(mainLine);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	/**
	 * See {@link Agent#isEmbeddedAgentPresentationVisible(Agent)}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
		return super.isEmbeddedAgentPresentationVisible(embedded);
	}

	@MireMexInternalCodegenAPI
	protected static final Font _textSize_Font = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
	protected static final Font _textSlash_Font = _textSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _textCapacity_Font = _textSize_Font;
	protected static final Color _line_Line_Color = new Color(-14990678, true);
	protected static final Color _line1_Line_Color = new Color(-14990678, true);
	protected static final Color _line2_Line_Color = new Color(-14990678, true);
	protected static final Color _line3_Line_Color = new Color(-14990678, true);
	protected static final Color _line4_Line_Color = new Color(-14990678, true);
	
	protected static final Color _rectangle_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle1_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle2_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle3_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle4_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle5_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle6_Line_Color = new Color(-14990678, true);
	protected static final Color _rectangle7_Line_Color = new Color(-14990678, true);
	/**
	 * Shape ids run from 1 to 17, and _SHAPE_NEXT_ID_xjal is the next free id.
	 */
	protected static final int line = 1;
	protected static final int line1 = 2;
	protected static final int line2 = 3;
	protected static final int line3 = 4;
	protected static final int line4 = 5;
	protected static final int rectangle = 6;
	protected static final int rectangle1 = 7;
	protected static final int rectangle2 = 8;
	protected static final int rectangle3 = 9;
	protected static final int rectangle4 = 10;
	protected static final int rectangle5 = 11;
	protected static final int rectangle6 = 12;
	protected static final int rectangle7 = 13;
	protected static final int textSize = 14;
	protected static final int textSlash = 15;
	protected static final int textCapacity = 16;
	protected static final int clickSensitiveArea = 17;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 18;
	@MireMexInternalCodegenAPI
	protected static final int _presentation = 0;
	/**
	 * _icon (-1) and _presentation (0) are the keys handled by getPersistentShape.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _icon = -1;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeGroup icon;

	// Drawing modes for drawMode
	public static final int DRAW_DEFAULT = 0;
	public static final int DRAW_TOPLEFT = 1;
	public static final int DRAW_CENTER = 2;

	/**
	 * See {@link Entity#onShapeClick(int, int, double, double)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public boolean onShapeClick(int uid, int additional, double clickx, double clicky) {
		switch (uid) {
			// A click on the click-sensitive area is consumed here and not passed on.
			case clickSensitiveArea: return true;
		}
		return super.onShapeClick(uid, additional, clickx, clicky);
	}
	/**
	 * See {@link Entity#getNameOfShape(int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape(int uid) {
		switch (uid) {
			case line: return "line";
			case line1: return "line1";
			case line2: return "line2";
			case line3: return "line3";
			case line4: return "line4";
			case rectangle: return "rectangle";
			case rectangle1: return "rectangle1";
			case rectangle2: return "rectangle2";
			case rectangle3: return "rectangle3";
			case rectangle4: return "rectangle4";
			case rectangle5: return "rectangle5";
			case rectangle6: return "rectangle6";
			case rectangle7: return "rectangle7";
			case textSize: return "textSize";
			case textSlash: return "textSlash";
			case textCapacity: return "textCapacity";
			case clickSensitiveArea: return "clickSensitiveArea";
		}
		return super.getNameOfShape(uid);
	}
	/**
	 * See {@link Entity#getShapeType(int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public ShapeType getShapeType(int uid) {
		switch (uid) {
			case line: return SHAPE_LINE;
			case line1: return SHAPE_LINE;
			case line2: return SHAPE_LINE;
			case line3: return SHAPE_LINE;
			case line4: return SHAPE_LINE;
			case rectangle: return SHAPE_RECTANGLE;
			case rectangle1: return SHAPE_RECTANGLE;
			case rectangle2: return SHAPE_RECTANGLE;
			case rectangle3: return SHAPE_RECTANGLE;
			case rectangle4: return SHAPE_RECTANGLE;
			case rectangle5: return SHAPE_RECTANGLE;
			case rectangle6: return SHAPE_RECTANGLE;
			case rectangle7: return SHAPE_RECTANGLE;
			case textSize: return SHAPE_TEXT;
			case textSlash: return SHAPE_TEXT;
			case textCapacity: return SHAPE_TEXT;
			case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
		}
		return super.getShapeType(uid);
	}
	/**
	 * See {@link Entity#getShapeX(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeX(int uid, int additional) {
		switch (uid) {
			case line: return 50;
			case line1: return 56;
			case line2: return 62;
			case line3: return 68;
			case line4: return 74;
			case rectangle: return 54;
			case rectangle1: return 60;
			case rectangle2: return 66;
			case rectangle3: return 72;
			case rectangle4: return 66;
			case rectangle5: return 72;
			case rectangle6: return 60;
			case rectangle7: return 54;
			case textSize: return 62;
			case textSlash: return 65;
			case textCapacity: return 68;
			case clickSensitiveArea: return 50;
		}
		return super.getShapeX(uid, additional);
	}
	/**
	 * See {@link Entity#getShapeY(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeY(int uid, int additional) {
		switch (uid) {
			case line: return 50;
			case line1: return 47;
			case line2: return 47;
			case line3: return 47;
			case line4: return 47;
			case rectangle: return 53;
			case rectangle1: return 53;
			case rectangle2: return 53;
			case rectangle3: return 53;
			case rectangle4: return 43;
			case rectangle5: return 43;
			case rectangle6: return 43;
			case rectangle7: return 43;
			case textSize: return 33;
			case textSlash: return 33;
			case textCapacity: return 33;
			case clickSensitiveArea: return 42;
		}
		return super.getShapeY(uid, additional);
	}
	/**
	 * See {@link Entity#getShapeLineColor(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeLineColor(int uid, int additional) {
		switch (uid) {
			case line: return _line_Line_Color;
			case line1: return _line1_Line_Color;
			case line2: return _line2_Line_Color;
			case line3: return _line3_Line_Color;
			case line4: return _line4_Line_Color;
			case rectangle: return _rectangle_Line_Color;
			case rectangle1: return _rectangle1_Line_Color;
			case rectangle2: return _rectangle2_Line_Color;
			case rectangle3: return _rectangle3_Line_Color;
			case rectangle4: return _rectangle4_Line_Color;
			case rectangle5: return _rectangle5_Line_Color;
			case rectangle6: return _rectangle6_Line_Color;
			case rectangle7: return _rectangle7_Line_Color;
			case clickSensitiveArea: return null;
		}
		return super.getShapeLineColor(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeFillColor(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public Color getShapeFillColor(int uid, int additional) {
		switch (uid) {
			case rectangle: return UtilitiesColor.lightSkyBlue;
			case rectangle1: return UtilitiesColor.lightSkyBlue;
			case rectangle2: return UtilitiesColor.lightSkyBlue;
			case rectangle3: return UtilitiesColor.lightSkyBlue;
			case rectangle4: return UtilitiesColor.lightSkyBlue;
			case rectangle5: return UtilitiesColor.lightSkyBlue;
			case rectangle6: return UtilitiesColor.lightSkyBlue;
			case rectangle7: return UtilitiesColor.lightSkyBlue;
			case textSize: return UtilitiesColor.green;
			case textSlash: return UtilitiesColor.black;
			case textCapacity: return UtilitiesColor.saddleBrown;
		}
		return super.getShapeFillColor(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeLineStyle(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public LineStyle getShapeLineStyle(int uid, int additional) {
		switch (uid) {
			case line: return LINE_STYLE_SOLID;
			case line1: return LINE_STYLE_SOLID;
			case line2: return LINE_STYLE_SOLID;
			case line3: return LINE_STYLE_SOLID;
			case line4: return LINE_STYLE_SOLID;
			case rectangle: return LINE_STYLE_SOLID;
			case rectangle1: return LINE_STYLE_SOLID;
			case rectangle2: return LINE_STYLE_SOLID;
			case rectangle3: return LINE_STYLE_SOLID;
			case rectangle4: return LINE_STYLE_SOLID;
			case rectangle5: return LINE_STYLE_SOLID;
			case rectangle6: return LINE_STYLE_SOLID;
			case rectangle7: return LINE_STYLE_SOLID;
			case clickSensitiveArea: return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeLineDx(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDx(int uid, int additional) {
		switch (uid) {
			case line: return 30;
			case line1: return 0;
			case line2: return 0;
			case line3: return 0;
			case line4: return 0;
		}
		return super.getShapeLineDx(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeLineDy(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeLineDy(int uid, int additional) {
		switch (uid) {
			case line: return 0;
			case line1: return 6;
			case line2: return 6;
			case line3: return 6;
			case line4: return 6;
		}
		return super.getShapeLineDy(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeWidth(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeWidth(int uid, int additional) {
		switch (uid) {
			case rectangle: return 4;
			case rectangle1: return 4;
			case rectangle2: return 4;
			case rectangle3: return 4;
			case rectangle4: return 4;
			case rectangle5: return 4;
			case rectangle6: return 4;
			case rectangle7: return 4;
			case clickSensitiveArea: return 30;
		}
		return super.getShapeWidth(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeHeight(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeHeight(int uid, int additional) {
		switch (uid) {
			case rectangle: return 4;
			case rectangle1: return 4;
			case rectangle2: return 4;
			case rectangle3: return 4;
			case rectangle4: return 4;
			case rectangle5: return 4;
			case rectangle6: return 4;
			case rectangle7: return 4;
			case clickSensitiveArea: return 16;
		}
		return super.getShapeHeight(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeRadiusX(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusX(int uid, int additional) {
		switch (uid) {
			case clickSensitiveArea: return 5;
		}
		return super.getShapeRadiusX(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeRadiusY(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public double getShapeRadiusY(int uid, int additional) {
		switch (uid) {
			case clickSensitiveArea: return 5;
		}
		return super.getShapeRadiusY(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeText(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public Object getShapeText(int uid, int additional) {
		switch (uid) {
			// Shows the stored count, followed by the reserved count in brackets when any cells
			// are reserved, for example "7 [2]".
			case textSize: return nreserved>0 ? size()+" ["+nreserved+"]" : size();
			case textSlash: return "/";
			case textCapacity: return capacity();
		}
		return super.getShapeText(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeFont(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public Font getShapeFont(int uid, int additional) {
		switch (uid) {
			case textSize: return _textSize_Font;
			case textSlash: return _textSlash_Font;
			case textCapacity: return _textCapacity_Font;
		}
		return super.getShapeFont(uid,additional);
	}
	/**
	 * See {@link Entity#getShapeTextAlignment(int,int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public TextAlignment getShapeTextAlignment(int uid, int additional) {
		switch (uid) {
			case textSize: return ALIGNMENT_RIGHT;
			case textSlash: return ALIGNMENT_CENTER;
			case textCapacity: return ALIGNMENT_LEFT;
		}
		return super.getShapeTextAlignment(uid,additional);
	}
	/**
	 * See {@link Entity#getPersistentShape(int)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public Object getPersistentShape(int sd) {
		switch (sd) {
			case _icon: return icon;
			case _presentation: return presentation;
		}
		return super.getPersistentShape(sd);
	}
	/**
	 * See {@link Entity#getNameOfShape_xjal(Object)}
	 */

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOfShape_xjal(Object shape) {
		try {
			if ( shape == null ) return null;
			String name = checkNameOfShape_xjal(shape, presentation, "presentation"); // test Shape group 0
			if ( name != null ) return name;

			name = checkNameOfShape_xjal(shape, icon, "icon"); // test Shape group -1
			if ( name != null ) return name;
		} catch (Exception e) {
			// Any failure during the lookup gives null.
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElementsParameters(Panel panel, Graphics2D g2d, boolean onlyPublic, boolean drawDynamicOnly ) {
		// Each x,y pair here must match the one in onClickModelAtParameters, otherwise a click
		// opens the wrong inspect window.
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 50, 10, 0, "network", network, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 750, 10, 0, "refreshNetwork", refreshNetwork, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 100, 10, 0, "npositions", npositions, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 150, 10, 0, "nlevels", nlevels, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 200, 10, 0, "levelZHeight", levelZHeight, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 250, 10, 0, "aisleShape", aisleShape, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 300, 10, 0, "hideAisleShape", hideAisleShape, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 350, 10, 0, "positionDepth", positionDepth, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 400, 10, 0, "entryFront", entryFront, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 450, 10, 0, "entryBack", entryBack, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 500, 10, 0, "drawMode", drawMode, 0);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 550, 10, 0, "onPut", null, 4096);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 600, 10, 0, "onRemove", null, 4096);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 650, 10, 0, "onReserve", null, 4096);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 700, 10, 0, "onRelease", null, 4096);
		if ( !onlyPublic)
			drawParameter(panel, g2d, 350, 800, 10, 0, "enableStats", enableStats, 0);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElementsPlainVariables(Panel panel, Graphics2D g2d, boolean onlyPublic, boolean drawDynamicOnly ) {
		if ( !onlyPublic)
			drawPlainVariable(panel, g2d, 200, 250, 10, 0, "nreserved", nreserved, false);
		if ( !onlyPublic)
			drawPlainVariable(panel, g2d, 500, 1000, 10, 0, "statsUtilization", statsUtilization, false);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElementsFunctions(Panel panel, Graphics2D g2d, boolean onlyPublic, boolean drawDynamicOnly ) {
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 300, 10, 0, "get");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 450, 10, 0, "put");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 750, 10, 0, "removeFromCell");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 850, 10, 0, "reserve");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 950, 10, 0, "isReserved");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 650, 10, 0, "getLocationOfCell");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 600, 10, 0, "getFreeCell");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 100, 10, 0, "size");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 50, 10, 0, "capacity");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 900, 10, 0, "release");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 200, 10, 0, "reserved");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 250, 10, 0, "contains");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 500, 10, 0, "getCellOf");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 150, 10, 0, "hasSpace");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 800, 10, 0, "remove");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 400, 10, 0, "getRandom");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 1050, 10, 0, "resetStats");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 350, 10, 0, "getByIndex");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 550, 10, 0, "isFree");
		if ( !onlyPublic)
			drawFunction(panel, g2d, 500, 700, 10, 0, "getLocationInAisle");
	}
	@MireMexInternalCodegenAPI
	public void drawModelElements(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g2d, boolean onlyPublic, boolean drawDynamicOnly ) {
		super.drawModelElements(panel, g2d, onlyPublic, true);
		drawModelElementsParameters(panel, g2d, onlyPublic, drawDynamicOnly);
		drawModelElementsPlainVariables(panel, g2d, onlyPublic, drawDynamicOnly);
		drawModelElementsFunctions(panel, g2d, onlyPublic, drawDynamicOnly);
	}

	@MireMexInternalCodegenAPI
	private boolean onClickModelAtParameters(com.miremex.engine.presentation.Panel panel, double x, double y, int modifiers,  boolean onlyPublic, boolean drawDynamicOnly) {
		// Coordinates mirror those in drawModelElementsParameters.
		if ( !onlyPublic && modelElementContains(x, y, 350, 50))
		{
			panel.addInspect(350, 50, this, "network");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 750))
		{
			panel.addInspect(350, 750, this, "refreshNetwork");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 100))
		{
			panel.addInspect(350, 100, this, "npositions");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 150))
		{
			panel.addInspect(350, 150, this, "nlevels");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 200))
		{
			panel.addInspect(350, 200, this, "levelZHeight");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 250))
		{
			panel.addInspect(350, 250, this, "aisleShape");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 300))
		{
			panel.addInspect(350, 300, this, "hideAisleShape");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 350))
		{
			panel.addInspect(350, 350, this, "positionDepth");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 400))
		{
			panel.addInspect(350, 400, this, "entryFront");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 450))
		{
			panel.addInspect(350, 450, this, "entryBack");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 500))
		{
			panel.addInspect(350, 500, this, "drawMode");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 350, 800))
		{
			panel.addInspect(350, 800, this, "enableStats");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAtPlainVariables(com.miremex.engine.presentation.Panel panel, double x, double y, int modifiers,  boolean onlyPublic, boolean drawDynamicOnly) {
		// Coordinates mirror those in drawModelElementsPlainVariables.
		if ( !onlyPublic && modelElementContains(x, y, 200, 250))
		{
			panel.addInspect(200, 250, this, "nreserved");
			return true;
		}
		if ( !onlyPublic && modelElementContains(x, y, 500, 1000))
		{
			panel.addInspect(500, 1000, this, "statsUtilization");
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double x, double y, int modifiers,  boolean onlyPublic, boolean drawDynamicOnly) {
		if ( onClickModelAtParameters(panel, x, y, modifiers,  onlyPublic, drawDynamicOnly)) return true;
		if ( onClickModelAtPlainVariables(panel, x, y, modifiers,  onlyPublic, drawDynamicOnly)) return true;
		if ( super.onClickModelAt(panel, x, y, modifiers, onlyPublic, true) ) return true;
		return false;
	}

	/**
	 * Constructor for agents that are to be embedded into parent
	 * 
	 * See {@link Agent#Agent(Engine, Agent, AgentList)}
	 */
	public NetworkStorage(Engine engine, Agent _owner, AgentList<? extends NetworkStorage> _population) {
		super(engine, _owner, _population);
		instantiateBaseStructureThis();
	}

	/**
	 * See {@link Agent#onOwnerChanged_xjal()}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences(); 
	}
	/**
	 * See {@link Agent#instantiateBaseStructure_xjal()}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis();
	}

	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis() {
		setupReferences();
	}
	@MireMexInternalCodegenAPI
	private void setupReferences() {
	}

	public NetworkStorage() {
		super();
	}

	public NetworkStorage(Network network, boolean refreshNetwork, int npositions, int nlevels, int levelZHeight, ShapeRectangle aisleShape, boolean hideAisleShape, double positionDepth, ShapeRectangle entryFront, ShapeRectangle entryBack, int drawMode, boolean enableStats) {
		super();
		// The fields are assigned directly, so no onChange hooks run here.
		markParametersAreSet();
		this.network = network;
		this.refreshNetwork = refreshNetwork;
		this.npositions = npositions;
		this.nlevels = nlevels;
		this.levelZHeight = levelZHeight;
		this.aisleShape = aisleShape;
		this.hideAisleShape = hideAisleShape;
		this.positionDepth = positionDepth;
		this.entryFront = entryFront;
		this.entryBack = entryBack;
		this.drawMode = drawMode;
		this.enableStats = enableStats;
	}

	/**
	 * See {@link Agent#doCreate()}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		setupPlainVariablesNetworkStorage();

		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0, new Object[] { });
		
		// The icon holds shapes 1 to 17, the ids from line through clickSensitiveArea.
		icon = new ShapeGroup(this, true, 0, 0, 0, new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 });
		setupInitialConditions_xjal(NetworkStorage.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ex) {
		if (ex instanceof ExtAgentWithSpatialMetrics && ex instanceof ExtWithSpaceType) {
			// Example: with 10 pixels per meter the speed is 10/10/60 ≈ 0.0167, set in meters per
			// second.
			double value = 10/getScale().pixelsPerUnit(METER)/60;
			((ExtAgentWithSpatialMetrics) ex).setSpeed(value,MPS);
		}
	}

	/**
	 * See {@link Agent#doStart()}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();		
	}

	/**
	 * See {@link Agent#onStartup()}
	 */
	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();
		
		// The aisle must exist before the next line can hide it.
		if (aisleShape == null) error(Messages.get(Messages.ERROR_NETSTORAGE_NO_AISLE));
		if (hideAisleShape) aisleShape.setVisible(false);
		
		if (network == null) error(Messages.get(Messages.ERROR_NETWORK_NOT_DEFINED));
		// The network and its group are needed by the entry and aisle checks below and by
		// createInternalNetwork.
		ShapeGroup group = network.networkGroup;
		if (group == null) error(Messages.format(Messages.ERROR_NETENTER_NO_NETGROUP, network.getName()));	
		
		// Entries must be direct members of the network group. The aisle, checked below, must
		// instead be in the group that holds the network group.
		if (entryFront == null) error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED, "entryFront"));
			else if (entryFront.getGroup() != group) error(Messages.format(Messages.ERROR_NETSTORAGE_ENTRY1_NOT_IN_GROUP, entryFront.getName()));
		if (entryBack == null) error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED, "entryBack"));
			else if (entryBack.getGroup() != group) error(Messages.format(Messages.ERROR_NETSTORAGE_ENTRY2_NOT_IN_GROUP, entryBack.getName()));

		if (aisleShape == null) error(Messages.format(Messages.ERROR_PARAMETER_IS_NOT_SPECIFIED, "aisleShape"));
			else if (aisleShape.getGroup() != group.getGroup()) error(Messages.format(Messages.ERROR_NETSTORAGE_AISLE_NOT_IN_GROUP, aisleShape.getName()));
		
		// At least one position is required, because createInternalNetwork divides the aisle
		// length by npositions.
		if (npositions < 1) error(Messages.get(Messages.ERROR_NETSTORAGE_NO_POSITIONS));
		
		// Runs after every check above, since it reads all the shapes and the network group.
		createInternalNetwork();
		
		if (refreshNetwork)
			network.refreshNetwork();
		
		// Statistics exist only when enableStats is true at startup. The first sample records the
		// starting utilization.
		if (enableStats) {
			statsUtilization = new StatisticsContinuous();
			updateStats();
		}
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariablesNetworkStorage();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariablesNetworkStorage() {
		// The arrays are sized from npositions and nlevels as they are when this runs. The setters
		// only assign the fields, so later changes leave the arrays at this size. Cells start as
		// null, meaning empty.
		contents = new Entity[2][npositions][nlevels];
		// Three rectangle rows: front side, aisle, back side. They stay null until
		// createInternalNetwork fills them in onStartup, so getLocationOfCell returns null before
		// that.
		locations = new ShapeRectangle[3][npositions];
		entityToCellMap = new HashMap<Entity,int[]>();
	}

	/**
	 * See {@link Agent#getPopulation()}
	 */
	@Override
	public AgentList<? extends NetworkStorage> getPopulation() {
		return super.getPopulation();
	}

	/**
	 * See {@link Agent#agentsInRange(double)}
	 */
	@Override
	public List<? extends NetworkStorage> agentsInRange(double r) {
		return super.agentsInRange(r);
	}
	private static final double[] CROSS_POLY_DZ =
		new double[] {0, 0, 0};
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2306407683160213553L;
	/**
	 * Rotates the (x,y) point around the specified center (xcenter,ycenter)
	 * by the given angle. The result is stored in and returned as {@link #ptRotated}.
	 */
	private Point2D.Double rotate(double angle, double xcenter, double ycenter, double x, double y)
	{
	    // Setting the point coordinates 
		ptRotated.setLocation(x, y);
        // Rotate the point
		xform.rotate(angle, xcenter, ycenter);
	    // The transform is rotated about the centre and applied in place to ptRotated. With y
	    // pointing down on screen, a positive angle turns clockwise.
	    xform.transform(ptRotated, ptRotated);
	    // Undoing the rotation lets the next call start from the same transform. ptRotated is
	    // shared, so every call overwrites the previous result.
	    xform.rotate(-angle, xcenter, ycenter);
	
		// Return result
		return ptRotated;
	}

}
