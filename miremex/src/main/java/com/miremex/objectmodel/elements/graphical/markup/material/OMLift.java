/*
 * Describes a lift that is connectable and library-controlled, with width and depth as Double
 * values in LengthUnits, a float rotation and a platform drawing type of FLAT or ROLLER. Fill and
 * line appearance each come as an Integer color, a String code and a material. Connections are
 * offered as one combined collection plus incoming and outgoing collections, all without setters.
 * Unlike the conveyor and crane interfaces, its setLibraryController carries no Deprecated
 * annotation.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.Collection;

/**
 * Represents lift.
 */
public interface OMLift extends IFillable, ILineColorable, IConnectable, ILibraryControlledElement, OMAbstractMarkup, IFillMaterialEnabled, ILineMaterialEnabled {

	/**
	 * The conveyor node version of this getter returns OMConveyor elements, but this one returns
	 * generic IConnection values under the same CALCULATED_ALIEN peer reference.
	 */
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	Collection<IConnection> getConnections();

	IUnitValue<Double, LengthUnits> getDepth();

	void setDepth(IUnitValue<Double, LengthUnits> depth);

	Integer getFillColor();

	void setFillColor(Integer fillColor);

	String getFillColorCode();

	void setFillColorCode(String fillColorCode);

	MaterialEnum getFillMaterial();

	void setFillMaterial(MaterialEnum comparableValue);

	String getFullLibraryClassName();

	Collection<IConnection> getIncomingConnections();

	String getInputGenericParameterName();

	OMLibraryElementController getLibraryController();

	void setLibraryController(OMLibraryElementController library);

	Integer getLineColor();

	void setLineColor(Integer lineColor);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum comparableValue);

	Collection<IConnection> getOutgoingConnections();

	LiftPlatformDrawingTypeEnum getPlatformType();

	void setPlatformType(LiftPlatformDrawingTypeEnum platformType);

	/**
	 * Rotation is a float while the crane angles are doubles, so values set here are held only to
	 * float precision.
	 */
	float getRotation();

	void setRotation(float rotation);

	/**
	 * Width and depth are separate IUnitValue properties, so each carries its own length unit.
	 */
	IUnitValue<Double, LengthUnits> getWidth();

	void setWidth(IUnitValue<Double, LengthUnits> width);

}
