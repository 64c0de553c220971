package com.miremex.engine;

import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An agent that goes through flowcharts ({@link ExtEntity}): the time it entered the flowchart,
 * the block it is in and since when, what it does there, the agents it contains, its size, color and default animation. Its movement is that of its space's
 * extension, which it reaches through the agent. Loading the class registers its factories.
 */
final class EntityExtension extends ExtAgentWithSpatialMetricsDelegate<ExtAgentWithSpatialMetrics> implements ExtEntity {

	private static final long serialVersionUID = -2048116637145082379L;

	static {
		AgentExtensionFactory<EntityExtension> factory = new AgentExtensionFactory<EntityExtension>() {
			@Override
			public EntityExtension create(Agent agent) {
				return new EntityExtension(agent);
			}
		};
		AgentExtensionFactory.register(ExtEntity.class, factory);
		AgentExtensionFactory.register(ExtDefaultAnimationProvider.class, factory);
	}

	private final double flowchartEntryTime;
	private FlowchartBlock currentBlock;
	private double blockEnterTime = Double.NaN;
	private FlowchartActivityType activityType = FlowchartActivityType.NONE;
	private final List<Agent> contents = new ArrayList<>();
	/** Length, width and height, in meters. */
	private double length = 1;
	private double width = 1;
	private double height = 1;
	private Color color;
	private transient ShapeTopLevelPresentationGroup defaultAnimation;

	EntityExtension(Agent agent) {
		super(agent);
		flowchartEntryTime = agent.time();
	}

	@Override
	public Class<ExtAgentWithSpatialMetrics> extClass() {
		return ExtAgentWithSpatialMetrics.class;
	}

	/**
	 * Below the library's entity delegates (P_ENTITY_DELEGATE), which forward to this extension and
	 * so must stand in front of it, whichever is attached first.
	 */
	@Override
	public int priority() {
		return P_AGENT_WITH_SPATIAL_METRICS_DELEGATE;
	}

	@Override
	public double getFlowchartEntryTime() {
		return flowchartEntryTime;
	}

	/**
	 * Entering a block records the block, the time and what the entity does there.
	 */
	@Override
	public void setFlowchartActivityType(FlowchartActivityType activityType, FlowchartBlock activityBlock) {
		this.activityType = activityType;
		if (activityBlock != currentBlock) {
			currentBlock = activityBlock;
			blockEnterTime = agent.time();
		}
	}

	@Override
	public FlowchartBlock currentBlock() {
		return currentBlock;
	}

	@Override
	public double getBlockEnterTime() {
		return blockEnterTime;
	}

	@Override
	public void addAgentToContents(Agent a) {
		contents.add(a);
	}

	@Override
	public boolean removeAgentFromContents(Agent a) {
		return contents.remove(a);
	}

	@Override
	public List<Agent> contents() {
		return contents;
	}

	/**
	 * No block of this program records the units it seizes on the entity: the lists are empty.
	 */
	@Override
	public List<Agent> resourceUnits() {
		return List.of();
	}

	@Override
	public List<Agent> resourceUnitsOfSeize(Agent activity) {
		return List.of();
	}

	@Override
	public List<Agent> resourceUnitsOfPool(Agent pool) {
		return List.of();
	}

	@Override
	public Agent resourceUnitOfPool(Agent pool) {
		return null;
	}

	@Override
	public double getLength() {
		return length;
	}

	@Override
	public double getLength(LengthUnits units) {
		return LengthUnits.METER.convertTo(length, units);
	}

	@Override
	public void setLength(double newLength) {
		length = newLength;
	}

	@Override
	public void setLength(double newLength, LengthUnits units) {
		length = units.convertTo(newLength, LengthUnits.METER);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getWidth(LengthUnits units) {
		return LengthUnits.METER.convertTo(width, units);
	}

	@Override
	public void setWidth(double newWidth) {
		width = newWidth;
	}

	@Override
	public void setWidth(double newWidth, LengthUnits units) {
		width = units.convertTo(newWidth, LengthUnits.METER);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public double getHeight(LengthUnits units) {
		return LengthUnits.METER.convertTo(height, units);
	}

	@Override
	public void setHeight(double newHeight) {
		height = newHeight;
	}

	@Override
	public void setHeight(double newHeight, LengthUnits units) {
		height = units.convertTo(newHeight, LengthUnits.METER);
	}

	@Override
	public void setColor(Color newColor) {
		color = newColor;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public int getId() {
		return agent.getId();
	}

	/**
	 * The entity leaves its block and its contents.
	 */
	@Override
	public void destroyEntity() {
		currentBlock = null;
		contents.clear();
	}

	/**
	 * Built once, by the agent's animation provider of the highest priority.
	 */
	@Override
	public ShapeTopLevelPresentationGroup getDefaultAnimation() {
		if (defaultAnimation == null) {
			defaultAnimation = agent.ext(ExtDefaultAnimationProvider.class).createDefaultAnimation();
		}
		return defaultAnimation;
	}

	/**
	 * An oval of the entity's length and width, in its color.
	 */
	@Override
	public ShapeTopLevelPresentationGroup createDefaultAnimation() {
		double rx = agent.toPixels(length, LengthUnits.METER) / 2;
		double ry = agent.toPixels(width, LengthUnits.METER) / 2;
		Color fill = color != null ? color : Color.gray;
		return new ShapeTopLevelPresentationGroup(agent, true, 0, 0, 0, 0,
				new ShapeOval(false, 0, 0, 0, fill.darker(), fill, rx, ry, 1, LineStyle.LINE_STYLE_SOLID));
	}

	@Override
	public boolean onClick() {
		return false;
	}
}
