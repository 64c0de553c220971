/*
 * A plain holder for how agents of one type behave: their code run on steps, arrival, flowchart
 * blocks and resources, their rotation flags, their speed and their initial placement. The
 * annotated fields carry the section, widget, label and @TopAdjacent neighbour the property
 * metadata uses; the placement fields at the end carry none. Getters return the field and setters
 * assign it, and nothing in this class fires a change event, so an owner that needs one, like the
 * space type setter of ActiveObjectClass, fires it itself.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.units.SpeedUnits;

/**
 * How the agents of an agent type move and what they run on their steps and when they arrive,
 * enter and leave flowchart blocks or seize and release resources.
 */
public class AgentProperties implements OMAgentProperties {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Release Resource")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_BEFORE_STEP)
	@Property("On Before Step")
	private String beforeStepCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotate Animation Vertically")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_ARRIVAL)
	@Property("On Arrival")
	private String onArrival = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Arrival")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_ENTER_FLOWCHART_BLOCK)
	@Property("On Enter Flowchart Block")
	private String onEnterFlowchartBlock = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Enter Flowchart Block")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_EXIT_FLOWCHART_BLOCK)
	@Property("On Exit Flowchart Block")
	private String onExitFlowchartBlock = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Seize Resource")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_RELEASE_RESOURCE)
	@Property("On Release Resource")
	private String onReleaseResource = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Exit Flowchart Block")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_SEIZE_RESOURCE)
	@Property("On Seize Resource")
	private String onSeizeResource = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Before Step")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ON_STEP)
	@Property("On Step")
	private String onStepCode = "";

	/**
	 * The only property marked custom = true in this class.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("M Code")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ENVIRONMENT_DEFINES_INITIAL_LOCATION)
	@Property(value = "Environment Defines Init Location", custom = true)
	private boolean environmentDefinesInitialLocation;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Velocity Code")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ROTATE_ANIMATION_TOWARDS_MOVEMENT)
	@Property("Rotate Animation Towards Movement")
	private boolean rotateAnimationTowardsMovement = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotate Animation Towards Movement")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ROTATE_ANIMATION_VERTICALLY)
	@Property("Rotate Animation Vertically")
	private boolean rotateAnimationVertically;

	/**
	 * Defaults to the text "10" in SpeedUnits.MPS; the value is kept as code text with a unit, not
	 * as a number.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On After Step Environment")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Label(LabelsRepo.SPEED)
	@Property("Velocity Code")
	private ICodeUnitValue<?, SpeedUnits> velocityCode = new CodeUnitValue<>("10", SpeedUnits.MPS);

	@Override
	public String getBeforeStepCode() {
		return beforeStepCode;
	}

	@Override
	public void setBeforeStepCode(String beforeStepCode) {
		// Stores the argument as given; every setter here does the same and fires no event.
		this.beforeStepCode = beforeStepCode;
	}

	@Override
	public String getOnArrival() {
		return onArrival;
	}

	@Override
	public void setOnArrival(String onArrival) {
		this.onArrival = onArrival;
	}

	@Override
	public String getOnEnterFlowchartBlock() {
		return onEnterFlowchartBlock;
	}

	@Override
	public void setOnEnterFlowchartBlock(String onEnterFlowchartBlock) {
		this.onEnterFlowchartBlock = onEnterFlowchartBlock;
	}

	@Override
	public String getOnExitFlowchartBlock() {
		return onExitFlowchartBlock;
	}

	@Override
	public void setOnExitFlowchartBlock(String onExitFlowchartBlock) {
		this.onExitFlowchartBlock = onExitFlowchartBlock;
	}

	@Override
	public String getOnReleaseResource() {
		return onReleaseResource;
	}

	@Override
	public void setOnReleaseResource(String onReleaseResource) {
		this.onReleaseResource = onReleaseResource;
	}

	@Override
	public String getOnSeizeResource() {
		return onSeizeResource;
	}

	@Override
	public void setOnSeizeResource(String onSeizeResource) {
		this.onSeizeResource = onSeizeResource;
	}

	@Override
	public String getOnStepCode() {
		return onStepCode;
	}

	@Override
	public void setOnStepCode(String onStepCode) {
		this.onStepCode = onStepCode;
	}

	@Override
	public boolean isEnvironmentDefinesInitialLocation() {
		return environmentDefinesInitialLocation;
	}

	@Override
	public void setEnvironmentDefinesInitialLocation(boolean environmentDefinesInitialLocation) {
		this.environmentDefinesInitialLocation = environmentDefinesInitialLocation;
	}

	@Override
	public boolean isRotateAnimationTowardsMovement() {
		return rotateAnimationTowardsMovement;
	}

	@Override
	public void setRotateAnimationTowardsMovement(boolean rotateAnimationTowardsMovement) {
		this.rotateAnimationTowardsMovement = rotateAnimationTowardsMovement;
	}

	@Override
	public boolean isRotateAnimationVertically() {
		return rotateAnimationVertically;
	}

	@Override
	public void setRotateAnimationVertically(boolean rotateAnimationVertically) {
		this.rotateAnimationVertically = rotateAnimationVertically;
	}

	@Override
	public ICodeUnitValue<?, SpeedUnits> getVelocityCode() {
		return velocityCode;
	}

	@Override
	public void setVelocityCode(ICodeUnitValue<?, SpeedUnits> velocityCode) {
		this.velocityCode = velocityCode;
	}

	// where the agents are placed initially, in the space their environment has

	private SpaceTypeEnum spaceType = SpaceTypeEnum.CONTINUOUS;

	/**
	 * Like the other placement fields, starts as an empty string and has no metadata annotations.
	 */
	private String xCode = "";

	private String yCode = "";

	private String zCode = "";

	private String columnCode = "";

	private String rowCode = "";

	private String latitudeCode = "";

	private String longitudeCode = "";

	public SpaceTypeEnum getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(SpaceTypeEnum spaceType) {
		this.spaceType = spaceType;
	}

	public String getXCode() {
		return xCode;
	}

	public void setXCode(String xCode) {
		this.xCode = xCode;
	}

	public String getYCode() {
		return yCode;
	}

	public void setYCode(String yCode) {
		this.yCode = yCode;
	}

	public String getZCode() {
		return zCode;
	}

	public void setZCode(String zCode) {
		this.zCode = zCode;
	}

	public String getColumnCode() {
		return columnCode;
	}

	public void setColumnCode(String columnCode) {
		this.columnCode = columnCode;
	}

	public String getRowCode() {
		return rowCode;
	}

	public void setRowCode(String rowCode) {
		this.rowCode = rowCode;
	}

	public String getLatitudeCode() {
		return latitudeCode;
	}

	public void setLatitudeCode(String latitudeCode) {
		this.latitudeCode = latitudeCode;
	}

	public String getLongitudeCode() {
		return longitudeCode;
	}

	public void setLongitudeCode(String longitudeCode) {
		this.longitudeCode = longitudeCode;
	}
}
