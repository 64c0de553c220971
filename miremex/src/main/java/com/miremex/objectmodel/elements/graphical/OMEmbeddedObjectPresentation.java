/*
 * Declares the shape that presents an embedded object, combining rotatable, 3D-shape and
 * abstract-shape roles with latitude, longitude and scaling. The scale type is either calculated
 * automatically or defined explicitly, next to a scale code and two long scale values for fixed
 * size and real size. The drawing-mode accessors are deprecated.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.IShape3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;

public interface OMEmbeddedObjectPresentation extends
		IRotatable, 
		IShape3D, 
		OMAbstractShape {

	@Deprecated
	EoPresentationDrawingModeEnum getDrawingMode();

	@Deprecated
	void setDrawingMode(EoPresentationDrawingModeEnum drawingMode);

	long getFixedSizeScaleValue();

	void setFixedSizeScaleValue(long fixedSizeScaleValue);

	double getLatitude();

	void setLatitude(double latitude);

	double getLongitude();

	void setLongitude(double longitude);

	/**
	 * Back-reference to the OMEmbeddedObject whose getPresentation returns this type; each end has
	 * its own setter.
	 */
	OMEmbeddedObject getOwner();

	void setOwner(OMEmbeddedObject owner);

	long getRealSizeScaleValue();

	void setRealSizeScaleValue(long realSizeScaleValue);

	@Override
	float getRotation();

	@Override
	void setRotation(float rotation);

    @Override
	String getRotationCode();

	@Override
	void setRotationCode(String rotationCode);


	EoPresentationScaleTypeEnum getScaleType();

	void setScaleType(EoPresentationScaleTypeEnum scaleType);

	String getScaleCode();

	void setScaleCode(String scaleCode);

    /**
     * Z and its String code are re-declared from a parent interface with unchanged types.
     */
    @Override
    double getZ();

    @Override
    void setZ(double z);

    @Override
    String getZCode();

    @Override
    void setZCode(String z);
}
