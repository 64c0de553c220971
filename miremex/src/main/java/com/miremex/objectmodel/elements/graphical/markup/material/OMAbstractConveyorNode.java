/*
 * Groups the properties shared by conveyor nodes. Fill and line appearance each come as an Integer
 * color, a String color code and a material, and incoming and outgoing connections have getters
 * only. OMConveyorPointNode, OMConveyorSpur, OMCustomStation and OMAbstractControlledConveyorNode
 * all extend it, so a change here reaches each of them.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.util.Collection;

public interface OMAbstractConveyorNode extends IFillable, OMAbstractMarkup, IConnectableConveyorNode, IFillMaterialEnabled, ILineMaterialEnabled {

	/**
	 * Returns attached OMConveyor objects rather than generic IConnection values, and carries a
	 * PeerReference annotation of type CALCULATED_ALIEN that code inspecting this interface can
	 * read.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	Collection<OMConveyor> getConnections();

	Integer getFillColor();

	void setFillColor(Integer fillColor);

	String getFillColorCode();

	void setFillColorCode(String fillColorCode);

	MaterialEnum getFillMaterial();

	void setFillMaterial(MaterialEnum comparableValue);

	Collection<IConnection> getIncomingConnections();

	Integer getLineColor();

	void setLineColor(Integer lineColor);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum comparableValue);

	Collection<IConnection> getOutgoingConnections();

}
