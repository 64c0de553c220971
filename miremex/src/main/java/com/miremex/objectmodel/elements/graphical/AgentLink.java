/*
 * Holds the settings of a link from one agent class to others: agentType at the far end, the link
 * type, whether it is bidirectional and its peer link, how its line and arrow are drawn, and the
 * message handling given by a message type, on-receive code and statechart entry-point references.
 * Every setter stores the value and fires a property change with old and new values. For annotated
 * fields the event name equals the @Property value, which @Section, @Widget, @Label and
 * @TopAdjacent tie to a section and widget.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A link of an agent type to other agents: its type (one-to-one, one-to-many ...) and the agent class at
 * its other end, with the code run when a link is made or broken.
 */
public class AgentLink extends AbstractGraphicalElement implements OMAgentLink {

	/**
	 * The properties of the line that a bidirectional link and its peer draw as one: a change of
	 * one is made at the peer too.
	 */
	public static final Set<String> COMMON_BIDIRECTIONAL_PROPERTIES = Set.of("Draw Line", "Line Color", "Line Style", "Line Width",
			"Line ZOrder");

	private OMActiveObjectClass agentType;

	/**
	 * Null until setBidirectionalPeer is called.
	 */
	private OMAgentLink bidirectionalPeer;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LINE_ARROW)
	@Property("Line Arrow")
	private LineArrowEnum lineArrow = LineArrowEnum.NONE;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Line Arrow")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LINE_ARROW_POSITION)
	@Property("Line Arrow Position")
	private LineArrowPositionEnum lineArrowPosition = LineArrowPositionEnum.CENTER;

	/**
	 * An Integer, so it is null until a color is set.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	/**
	 * Line Color, Line Style and Line Width chain the same way in the line-color section; the
	 * width starts at 0.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LINE_STYLE)
	@Property("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Style")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth;

	/**
	 * Unlike the other line fields it has none of the metadata annotations; it starts as
	 * UNDER_AGENTS.
	 */
	private LineZOrderEnum lineZOrder = LineZOrderEnum.UNDER_AGENTS;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Line Arrow Position")
	@Widget(WidgetType.TEXT_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.MESSAGE_TYPE)
	@Property("Message Type")
	private String messageType;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Message Type")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.ON_RECEIVE)
	@Property("On Receive")
	private String onReceive;

	/**
	 * Starts as an empty ArrayList, so the getter gives a list, not null, until a setter passes
	 * null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("On Receive")
	@Widget(WidgetType.TABLE)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.STATECHARTS)
	@Property("Statechart Refs")
	private List<OMItemReference<OMEntryPoint>> statechartRefs = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Statechart Refs")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.TYPE)
	@Property("Agent Link Type")
	private AgentLinkTypeEnum type = AgentLinkTypeEnum.COLLECTION_OF_LINKS;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Agent Link Type")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.BIDIRECTIONAL)
	@Property("AgentLink Bidirectional")
	private boolean bidirectional;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("AgentLink Bidirectional")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.DRAW_LINE)
	@Property("Draw Line")
	private boolean drawLine;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Draw Line")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.HANDLE_RECEIVE_IN_CONNECTIONS)
	@Property("Handle Receive In Connections")
	private boolean handleReceiveInConnections;

	public AgentLink() {
		super();
	}

	@Override
	public OMActiveObjectClass getAgentType() {
		return agentType;
	}

	@Override
	public void setAgentType(OMActiveObjectClass agentType) {
		OMActiveObjectClass old = this.agentType;
		this.agentType = agentType;
		// The old value is kept before the new one is stored so that the event carries both.
		firePropertyChange("Agent Type", old, agentType);
	}

	@Override
	public OMAgentLink getBidirectionalPeer() {
		return bidirectionalPeer;
	}

	@Override
	public void setBidirectionalPeer(OMAgentLink bidirectionalPeer) {
		OMAgentLink old = this.bidirectionalPeer;
		this.bidirectionalPeer = bidirectionalPeer;
		// Only this side is set: the peer's own bidirectionalPeer is not changed here, so each of
		// the two links needs its own call.
		firePropertyChange("Bidirectional Peer", old, bidirectionalPeer);
	}

	@Override
	public LineArrowEnum getLineArrow() {
		return lineArrow;
	}

	@Override
	public void setLineArrow(LineArrowEnum lineArrow) {
		LineArrowEnum old = this.lineArrow;
		this.lineArrow = lineArrow;
		firePropertyChange("Line Arrow", old, lineArrow);
	}

	@Override
	public LineArrowPositionEnum getLineArrowPosition() {
		return lineArrowPosition;
	}

	@Override
	public void setLineArrowPosition(LineArrowPositionEnum lineArrowPosition) {
		LineArrowPositionEnum old = this.lineArrowPosition;
		this.lineArrowPosition = lineArrowPosition;
		firePropertyChange("Line Arrow Position", old, lineArrowPosition);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		// The name fired here, as for Line Style, Line Width, Line ZOrder and Draw Line, is an
		// entry of COMMON_BIDIRECTIONAL_PROPERTIES.
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public EnumLineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public void setLineStyle(EnumLineStyle lineStyle) {
		EnumLineStyle old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange("Line Style", old, lineStyle);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public LineZOrderEnum getLineZOrder() {
		return lineZOrder;
	}

	@Override
	public void setLineZOrder(LineZOrderEnum lineZOrder) {
		LineZOrderEnum old = this.lineZOrder;
		this.lineZOrder = lineZOrder;
		firePropertyChange("Line ZOrder", old, lineZOrder);
	}

	@Override
	public String getMessageType() {
		return messageType;
	}

	@Override
	public void setMessageType(String messageType) {
		String old = this.messageType;
		this.messageType = messageType;
		// messageType starts as null, as onReceive does; null is stored and fired like any other
		// value.
		firePropertyChange("Message Type", old, messageType);
	}

	@Override
	public String getOnReceive() {
		return onReceive;
	}

	@Override
	public void setOnReceive(String onReceive) {
		String old = this.onReceive;
		this.onReceive = onReceive;
		firePropertyChange("On Receive", old, onReceive);
	}

	@Override
	public List<OMItemReference<OMEntryPoint>> getStatechartRefs() {
		// Gives the list itself, not a copy: changing it changes this link without a property
		// change.
		return statechartRefs;
	}

	@Override
	public void setStatechartRefs(List<OMItemReference<OMEntryPoint>> statechartRefs) {
		List<OMItemReference<OMEntryPoint>> old = this.statechartRefs;
		// The given list is stored as it is, and the event carries the replaced list as its old
		// value.
		this.statechartRefs = statechartRefs;
		firePropertyChange("Statechart Refs", old, statechartRefs);
	}

	@Override
	public AgentLinkTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(AgentLinkTypeEnum type) {
		AgentLinkTypeEnum old = this.type;
		this.type = type;
		// The event name is the @Property name "Agent Link Type", not "Type".
		firePropertyChange("Agent Link Type", old, type);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		// Clearing the flag leaves bidirectionalPeer as it is.
		firePropertyChange("AgentLink Bidirectional", old, bidirectional);
	}

	@Override
	public boolean isDrawLine() {
		return drawLine;
	}

	@Override
	public void setDrawLine(boolean drawLine) {
		boolean old = this.drawLine;
		this.drawLine = drawLine;
		firePropertyChange("Draw Line", old, drawLine);
	}

	@Override
	public boolean isHandleReceiveInConnections() {
		return handleReceiveInConnections;
	}

	@Override
	public void setHandleReceiveInConnections(boolean handleReceiveInConnections) {
		boolean old = this.handleReceiveInConnections;
		this.handleReceiveInConnections = handleReceiveInConnections;
		// The event name matches the @Property name, as in every setter here whose field is
		// annotated.
		firePropertyChange("Handle Receive In Connections", old, handleReceiveInConnections);
	}
}
