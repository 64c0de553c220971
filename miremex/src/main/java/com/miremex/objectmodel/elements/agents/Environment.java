/*
 * Keeps each setting of the old environment element in its own field, reached through a getter and
 * a setter that reports the change. Sizes, counts, fractions and the step hooks are held as code
 * strings with text defaults, the kinds of space, layout, neighborhood and network as enum values,
 * and the start-up and step switches as booleans. Each setter first takes the previous value, then
 * stores the new one, and only then calls firePropertyChange with a property name, so a listener
 * gets both values while the field already holds the new one. No setter checks, parses or rejects
 * its argument.
 */
package com.miremex.objectmodel.elements.agents;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An environment element of a model file of an old version: the space, layout, network and steps of
 * the agents, placed on an agent type's diagram. Reading such a model moves its properties to the
 * agent type's environment properties and removes the element.
 */
public class Environment extends AbstractGraphicalElement {

	/**
	 * Both step hooks start as empty strings; like every code field here, the text is stored
	 * exactly as given.
	 */
	@Property("AfterStepCode")
	private String afterStepCode = "";

	@Property("BeforeStepCode")
	private String beforeStepCode = "";

	/**
	 * The grid defaults are text, "50" columns by "50" rows, not numbers, so nothing in this class
	 * keeps them numeric or positive.
	 */
	@Property("ColumnsCountCode")
	private String columnsCountCode = "50";

	@Property("ConnectionsPerAgentCode")
	private String connectionsPerAgentCode = "2";

	@Property("ConnectionsRangeCode")
	private String connectionsRangeCode = "50";

	@Property("GisMapCode")
	private String gisMapCode = "";

	/**
	 * Height and width both default to "500" and zHeightCode to "0"; all three stay text.
	 */
	@Property("HeightCode")
	private String heightCode = "500";

	private LayoutTypeEnum layoutType = LayoutTypeEnum.USER_DEF;

	/**
	 * Starts false, as do networkTypeApplyOnStartup and enableSteps.
	 */
	private boolean layoutTypeApplyOnStartup;

	@Property("MCode")
	private String mCode = "1";

	/**
	 * Defaults to MOORE; the event name keeps this field's spelling, "NeigborhoodType".
	 */
	private NeigborhoodTypeEnum neigborhoodType = NeigborhoodTypeEnum.MOORE;

	/**
	 * Defaults to the text "0.95", held as a string like the other code fields.
	 */
	@Property("NeighborLinkFractionCode")
	private String neighborLinkFractionCode = "0.95";

	private NetworkTypeEnum networkType = NetworkTypeEnum.USER_DEF;

	private boolean networkTypeApplyOnStartup;

	@Property("RowsCountCode")
	private String rowsCountCode = "50";

	/**
	 * Defaults to CONTINUOUS.
	 */
	private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;

	@Property("WidthCode")
	private String widthCode = "500";

	@Property("ZHeightCode")
	private String zHeightCode = "0";

	private boolean enableSteps;

	/**
	 * Each environment gets its own default, a code of "1" in TimeUnits.SECOND; the getter returns
	 * this held object itself and the setter swaps in whatever object it is given.
	 */
	private ICodeUnitValue<?, TimeUnits> stepDurationCode = new CodeUnitValue<>("1", TimeUnits.SECOND);

	public String getAfterStepCode() {
		return afterStepCode;
	}

	public void setAfterStepCode(String afterStepCode) {
		// The old value is read before the assignment; read after it, the event would carry the
		// new value as both old and new. Every setter below keeps the same order.
		String old = this.afterStepCode;
		this.afterStepCode = afterStepCode;
		firePropertyChange("AfterStepCode", old, afterStepCode);
	}

	public String getBeforeStepCode() {
		return beforeStepCode;
	}

	public void setBeforeStepCode(String beforeStepCode) {
		String old = this.beforeStepCode;
		this.beforeStepCode = beforeStepCode;
		firePropertyChange("BeforeStepCode", old, beforeStepCode);
	}

	public String getColumnsCountCode() {
		return columnsCountCode;
	}

	public void setColumnsCountCode(String columnsCountCode) {
		String old = this.columnsCountCode;
		this.columnsCountCode = columnsCountCode;
		firePropertyChange("ColumnsCountCode", old, columnsCountCode);
	}

	public String getConnectionsPerAgentCode() {
		return connectionsPerAgentCode;
	}

	public void setConnectionsPerAgentCode(String connectionsPerAgentCode) {
		String old = this.connectionsPerAgentCode;
		this.connectionsPerAgentCode = connectionsPerAgentCode;
		firePropertyChange("ConnectionsPerAgentCode", old, connectionsPerAgentCode);
	}

	public String getConnectionsRangeCode() {
		return connectionsRangeCode;
	}

	public void setConnectionsRangeCode(String connectionsRangeCode) {
		String old = this.connectionsRangeCode;
		this.connectionsRangeCode = connectionsRangeCode;
		firePropertyChange("ConnectionsRangeCode", old, connectionsRangeCode);
	}

	public String getGisMapCode() {
		return gisMapCode;
	}

	public void setGisMapCode(String gisMapCode) {
		String old = this.gisMapCode;
		this.gisMapCode = gisMapCode;
		firePropertyChange("GisMapCode", old, gisMapCode);
	}

	public String getHeightCode() {
		return heightCode;
	}

	public void setHeightCode(String heightCode) {
		String old = this.heightCode;
		this.heightCode = heightCode;
		firePropertyChange("HeightCode", old, heightCode);
	}

	public LayoutTypeEnum getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(LayoutTypeEnum layoutType) {
		LayoutTypeEnum old = this.layoutType;
		this.layoutType = layoutType;
		firePropertyChange("LayoutType", old, layoutType);
	}

	public boolean isLayoutTypeApplyOnStartup() {
		return layoutTypeApplyOnStartup;
	}

	public void setLayoutTypeApplyOnStartup(boolean layoutTypeApplyOnStartup) {
		boolean old = this.layoutTypeApplyOnStartup;
		this.layoutTypeApplyOnStartup = layoutTypeApplyOnStartup;
		firePropertyChange("LayoutTypeApplyOnStartup", old, layoutTypeApplyOnStartup);
	}

	public String getMCode() {
		return mCode;
	}

	public void setMCode(String mCode) {
		String old = this.mCode;
		this.mCode = mCode;
		firePropertyChange("MCode", old, mCode);
	}

	public NeigborhoodTypeEnum getNeigborhoodType() {
		return neigborhoodType;
	}

	public void setNeigborhoodType(NeigborhoodTypeEnum neigborhoodType) {
		NeigborhoodTypeEnum old = this.neigborhoodType;
		this.neigborhoodType = neigborhoodType;
		firePropertyChange("NeigborhoodType", old, neigborhoodType);
	}

	public String getNeighborLinkFractionCode() {
		return neighborLinkFractionCode;
	}

	public void setNeighborLinkFractionCode(String neighborLinkFractionCode) {
		String old = this.neighborLinkFractionCode;
		this.neighborLinkFractionCode = neighborLinkFractionCode;
		firePropertyChange("NeighborLinkFractionCode", old, neighborLinkFractionCode);
	}

	public NetworkTypeEnum getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkTypeEnum networkType) {
		NetworkTypeEnum old = this.networkType;
		this.networkType = networkType;
		firePropertyChange("NetworkType", old, networkType);
	}

	public boolean isNetworkTypeApplyOnStartup() {
		return networkTypeApplyOnStartup;
	}

	public void setNetworkTypeApplyOnStartup(boolean networkTypeApplyOnStartup) {
		boolean old = this.networkTypeApplyOnStartup;
		this.networkTypeApplyOnStartup = networkTypeApplyOnStartup;
		firePropertyChange("NetworkTypeApplyOnStartup", old, networkTypeApplyOnStartup);
	}

	public String getRowsCountCode() {
		return rowsCountCode;
	}

	public void setRowsCountCode(String rowsCountCode) {
		String old = this.rowsCountCode;
		this.rowsCountCode = rowsCountCode;
		firePropertyChange("RowsCountCode", old, rowsCountCode);
	}

	public SpaceTypeEnum getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(SpaceTypeEnum spaceType) {
		SpaceTypeEnum old = this.spaceType;
		this.spaceType = spaceType;
		firePropertyChange("SpaceType", old, spaceType);
	}

	public String getWidthCode() {
		return widthCode;
	}

	public void setWidthCode(String widthCode) {
		String old = this.widthCode;
		this.widthCode = widthCode;
		firePropertyChange("WidthCode", old, widthCode);
	}

	public String getZHeightCode() {
		return zHeightCode;
	}

	public void setZHeightCode(String zHeightCode) {
		String old = this.zHeightCode;
		this.zHeightCode = zHeightCode;
		firePropertyChange("ZHeightCode", old, zHeightCode);
	}

	public boolean isEnableSteps() {
		return enableSteps;
	}

	public void setEnableSteps(boolean enableSteps) {
		boolean old = this.enableSteps;
		this.enableSteps = enableSteps;
		firePropertyChange("EnableSteps", old, enableSteps);
	}

	public ICodeUnitValue<?, TimeUnits> getStepDurationCode() {
		return stepDurationCode;
	}

	/**
	 * Stores the given value as is, null included, and reports it as "StepDurationCode".
	 */
	public void setStepDurationCode(ICodeUnitValue<?, TimeUnits> stepDurationCode) {
		ICodeUnitValue<?, TimeUnits> old = this.stepDurationCode;
		this.stepDurationCode = stepDurationCode;
		firePropertyChange("StepDurationCode", old, stepDurationCode);
	}
}
