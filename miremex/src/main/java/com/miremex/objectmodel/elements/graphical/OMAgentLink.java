/*
 * Declares a link element that connects agents of a given OMActiveObjectClass. The link is either
 * a single link or a collection of links, and either one-way or bidirectional with a peer link. It
 * carries message handling settings (a message type, on-receive code and statechart entry-point
 * references) and line drawing settings.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.references.OMItemReference;

import java.util.List;

public interface OMAgentLink extends IEngineClassPresenter,
		OMAbstractGraphicalElement {

	OMActiveObjectClass getAgentType();

	void setAgentType(OMActiveObjectClass agentType);

	boolean isBidirectional();

	void setBidirectional(boolean bidirectional);

	/**
	 * The peer is another OMAgentLink, and the bidirectional flag and the peer each have their own
	 * setter.
	 */
	OMAgentLink getBidirectionalPeer();

	void setBidirectionalPeer(OMAgentLink bidirectionalPeer);

	boolean isDrawLine();

	void setDrawLine(boolean drawLine);

	boolean isHandleReceiveInConnections();

	void setHandleReceiveInConnections(boolean handleReceiveInConnections);

	LineArrowEnum getLineArrow();

	void setLineArrow(LineArrowEnum lineArrow);

	LineArrowPositionEnum getLineArrowPosition();

	void setLineArrowPosition(LineArrowPositionEnum lineArrowPosition);

	/**
	 * The color is a boxed Integer, so unlike the primitive line width it can hold null.
	 */
	Integer getLineColor();

	void setLineColor(Integer color);

	EnumLineStyle getLineStyle();

	void setLineStyle(EnumLineStyle lineStyle);

	double getLineWidth();

	void setLineWidth(double lineWidth);

	LineZOrderEnum getLineZOrder();

	void setLineZOrder(LineZOrderEnum lineZOrder);

	String getMessageType();

	void setMessageType(String messageType);

	String getOnReceive();

	void setOnReceive(String onReceive);

	/**
	 * Holds item references to statechart entry points rather than the entry points themselves.
	 */
	List<OMItemReference<OMEntryPoint>> getStatechartRefs();

	void setStatechartRefs(List<OMItemReference<OMEntryPoint>> statechartRefs);

	AgentLinkTypeEnum getType();

	void setType(AgentLinkTypeEnum agentLinkType);

}
