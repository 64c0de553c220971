/*
 * Keeps the environment settings of an agent type as plain fields with defaults: a continuous
 * space of width and height "500" and depth "0", a 50 by 50 grid with Moore neighborhood, a
 * user-defined layout and network, and steps off with a duration of 1 second. The annotations put
 * every field in the general section of a property editor, pick its widget and label, and chain
 * the fields through TopAdjacent so that each one names the property shown just above it. Getters
 * and setters only read and assign, and none of them fires a property change.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;

/**
 * The space the agents of an agent type live in (its kind and size, the layout and the network
 * that connects them) and the steps it runs.
 */
public class EnvironmentProperties implements OMEnvironmentProperties {

	/**
	 * Sits below "On Before Step Environment", which sits below the step duration, so the two step
	 * hooks follow the duration in the editor.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Before Step Environment")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_AFTER_STEP_ENVIRONMENT)
	@Property("On After Step Environment")
	private String afterStepCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Step Duration Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_BEFORE_STEP_ENVIRONMENT)
	@Property("On Before Step Environment")
	private String beforeStepCode = "";

	/**
	 * Columns come after the z height and rows after columns. TopAdjacent matches Property strings
	 * such as "Row Count Code", not field names, so renaming a Property breaks the chain.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("z Height Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.COLUMNS)
	@Property("Columns Count Code")
	private String columnsCountCode = "50";

	/**
	 * Hidden when the network type is user-defined, distance-based or scale-free. Of the kinds
	 * named in these conditions, that leaves it visible for random, ring lattice and small world
	 * networks.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Network Type")
	@Hide(conditions = @Condition(propertyName = "Network Type", values = { HideDisableValue.NETWORK_USER_DEF, HideDisableValue.NETWORK_DISTANCE_BASED, HideDisableValue.NETWORK_SCALE_FREE }))
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.CONNECTIONS_PER_AGENT)
	@Property("Connections Per Agent Code")
	private String connectionsPerAgentCode = "2";

	/**
	 * Hidden for every network kind named in the conditions except distance-based, so only a
	 * distance-based network shows the range.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Connections Per Agent Code")
	@Hide(conditions = @Condition(propertyName = "Network Type", values = { HideDisableValue.NETWORK_USER_DEF, HideDisableValue.NETWORK_RANDOM, HideDisableValue.NETWORK_RING_LATTICE, HideDisableValue.NETWORK_SMALL_WORLD, HideDisableValue.NETWORK_SCALE_FREE }))
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.CONNECTIONS_RANGE)
	@Property("Connections Range Code")
	private String connectionsRangeCode = "50";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Width Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.HEIGHT)
	@Property("Height Code")
	private String heightCode = "500";

	/**
	 * The layout follows the neighborhood type and the network follows the layout, so these combos
	 * sit between the grid sizes and the network parameters.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Neigborhood Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LAYOUT_TYPE)
	@Property("Layout Type")
	private LayoutTypeEnum layoutType = LayoutTypeEnum.USER_DEF;

	/**
	 * Shown only for a scale-free network, the one kind missing from its hide list. It sits last
	 * in the chain, under the neighbor link fraction.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Neighbor Link Fraction Code")
	@Hide(conditions = @Condition(propertyName = "Network Type", values = { HideDisableValue.NETWORK_USER_DEF, HideDisableValue.NETWORK_RANDOM, HideDisableValue.NETWORK_DISTANCE_BASED, HideDisableValue.NETWORK_RING_LATTICE, HideDisableValue.NETWORK_SMALL_WORLD }))
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.M)
	@Property("M Code")
	private String mCode = "1";

	/**
	 * Hidden for continuous, continuous 3D and GIS spaces. "Neigborhood Type" is the exact
	 * Property string that the layout type's TopAdjacent refers to, so both must keep the same
	 * spelling.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Row Count Code")
	@Hide(conditions = @Condition(propertyName = "Space Type", values = { HideDisableValue.SPACE_CONTINUOUS, HideDisableValue.SPACE_CONTINUOUS_3D, HideDisableValue.SPACE_GIS }))
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.NEIGHBORHOOD_TYPE)
	@Property("Neigborhood Type")
	private NeigborhoodTypeEnum neigborhoodType = NeigborhoodTypeEnum.MOORE;

	/**
	 * Shown only for a small-world network, the one kind missing from its hide list. The default
	 * fraction is the text "0.95".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Connections Range Code")
	@Hide(conditions = @Condition(propertyName = "Network Type", values = { HideDisableValue.NETWORK_USER_DEF, HideDisableValue.NETWORK_RANDOM, HideDisableValue.NETWORK_DISTANCE_BASED, HideDisableValue.NETWORK_RING_LATTICE, HideDisableValue.NETWORK_SCALE_FREE }))
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.NEIGHBOR_LINK_FRACTION)
	@Property("Neighbor Link Fraction Code")
	private String neighborLinkFractionCode = "0.95";

	/**
	 * Starts as user-defined, which appears in the hide list of all four network parameters, so
	 * none of them shows by default.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Layout Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.NETWORK_TYPE)
	@Property("Network Type")
	private NetworkTypeEnum networkType = NetworkTypeEnum.USER_DEF;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Columns Count Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.ROWS)
	@Property("Row Count Code")
	private String rowsCountCode = "50";

	/**
	 * Has no TopAdjacent and heads the chain: Space Type, Width, Height, z Height, Columns, Rows,
	 * Neighborhood, Layout, Network, Connections Per Agent, Connections Range, Neighbor Link
	 * Fraction, M.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SPACE_TYPE)
	@Property("Space Type")
	private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Space Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.WIDTH)
	@Property("Width Code")
	private String widthCode = "500";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Height Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.Z_HEIGHT)
	@Property("z Height Code")
	private String zHeightCode = "0";

	/**
	 * Anchored under "Environment Defines Init Location", which no field here declares. The step
	 * duration and both step hooks hang below it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Environment Defines Init Location")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENABLE_STEPS)
	@Property("Enable Steps")
	private boolean enableSteps;

	/**
	 * Typed by its interface with a wildcard code part, so any code-unit value in TimeUnits is
	 * accepted. The default is the code "1" with unit SECOND.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enable Steps")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Label(LabelsRepo.STEP_DURATION)
	@Property("Step Duration Code")
	private ICodeUnitValue<?, TimeUnits> stepDurationCode = new CodeUnitValue<>("1", TimeUnits.SECOND);

	@Override
	public String getAfterStepCode() {
		return afterStepCode;
	}

	@Override
	public void setAfterStepCode(String afterStepCode) {
		// Stores the argument as given, null included, and fires no event.
		this.afterStepCode = afterStepCode;
	}

	@Override
	public String getBeforeStepCode() {
		return beforeStepCode;
	}

	@Override
	public void setBeforeStepCode(String beforeStepCode) {
		this.beforeStepCode = beforeStepCode;
	}

	@Override
	public String getColumnsCountCode() {
		return columnsCountCode;
	}

	@Override
	public void setColumnsCountCode(String columnsCountCode) {
		this.columnsCountCode = columnsCountCode;
	}

	@Override
	public String getConnectionsPerAgentCode() {
		return connectionsPerAgentCode;
	}

	@Override
	public void setConnectionsPerAgentCode(String connectionsPerAgentCode) {
		this.connectionsPerAgentCode = connectionsPerAgentCode;
	}

	@Override
	public String getConnectionsRangeCode() {
		return connectionsRangeCode;
	}

	@Override
	public void setConnectionsRangeCode(String connectionsRangeCode) {
		this.connectionsRangeCode = connectionsRangeCode;
	}

	@Override
	public String getHeightCode() {
		return heightCode;
	}

	@Override
	public void setHeightCode(String heightCode) {
		this.heightCode = heightCode;
	}

	@Override
	public LayoutTypeEnum getLayoutType() {
		return layoutType;
	}

	@Override
	public void setLayoutType(LayoutTypeEnum layoutType) {
		this.layoutType = layoutType;
	}

	@Override
	public String getMCode() {
		return mCode;
	}

	@Override
	public void setMCode(String mCode) {
		this.mCode = mCode;
	}

	@Override
	public NeigborhoodTypeEnum getNeigborhoodType() {
		return neigborhoodType;
	}

	@Override
	public void setNeigborhoodType(NeigborhoodTypeEnum neigborhoodType) {
		this.neigborhoodType = neigborhoodType;
	}

	@Override
	public String getNeighborLinkFractionCode() {
		return neighborLinkFractionCode;
	}

	@Override
	public void setNeighborLinkFractionCode(String neighborLinkFractionCode) {
		this.neighborLinkFractionCode = neighborLinkFractionCode;
	}

	@Override
	public NetworkTypeEnum getNetworkType() {
		return networkType;
	}

	@Override
	public void setNetworkType(NetworkTypeEnum networkType) {
		// Only the network type changes here. The parameters of the other network kinds keep their
		// values and are merely hidden.
		this.networkType = networkType;
	}

	@Override
	public String getRowsCountCode() {
		return rowsCountCode;
	}

	@Override
	public void setRowsCountCode(String rowsCountCode) {
		this.rowsCountCode = rowsCountCode;
	}

	@Override
	public SpaceTypeEnum getSpaceType() {
		return spaceType;
	}

	@Override
	public void setSpaceType(SpaceTypeEnum spaceType) {
		// No other field is touched, so the grid sizes and the neighborhood type keep their values
		// when the space kind changes.
		this.spaceType = spaceType;
	}

	@Override
	public String getWidthCode() {
		return widthCode;
	}

	@Override
	public void setWidthCode(String widthCode) {
		this.widthCode = widthCode;
	}

	@Override
	public String getZHeightCode() {
		return zHeightCode;
	}

	@Override
	public void setZHeightCode(String zHeightCode) {
		this.zHeightCode = zHeightCode;
	}

	@Override
	public boolean isEnableSteps() {
		return enableSteps;
	}

	@Override
	public void setEnableSteps(boolean enableSteps) {
		this.enableSteps = enableSteps;
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getStepDurationCode() {
		return stepDurationCode;
	}

	@Override
	public void setStepDurationCode(ICodeUnitValue<?, TimeUnits> stepDurationCode) {
		// Replaces the whole value object. The default CodeUnitValue is immutable, so its code or
		// unit changes only by setting a new value like this.
		this.stepDurationCode = stepDurationCode;
	}

	// the settings that environments of old model files hold besides those above

	private String gisMapCode = "";

	/**
	 * Unlike the fields above, these carry no Property or editor annotations, and they default to
	 * false.
	 */
	private boolean layoutTypeApplyOnStartup;

	private boolean networkTypeApplyOnStartup;

	public String getGisMapCode() {
		return gisMapCode;
	}

	public void setGisMapCode(String gisMapCode) {
		this.gisMapCode = gisMapCode;
	}

	public boolean isLayoutTypeApplyOnStartup() {
		return layoutTypeApplyOnStartup;
	}

	public void setLayoutTypeApplyOnStartup(boolean layoutTypeApplyOnStartup) {
		this.layoutTypeApplyOnStartup = layoutTypeApplyOnStartup;
	}

	public boolean isNetworkTypeApplyOnStartup() {
		return networkTypeApplyOnStartup;
	}

	public void setNetworkTypeApplyOnStartup(boolean networkTypeApplyOnStartup) {
		this.networkTypeApplyOnStartup = networkTypeApplyOnStartup;
	}
}
