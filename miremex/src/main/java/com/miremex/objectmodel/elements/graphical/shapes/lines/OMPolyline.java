package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel3D;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IZHeightCode;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3DHeight;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * Base class for all polyline shapes.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMPolyline extends IClosed, IFillable, IPolylineModel3D, IScaled3DCode, IZHeightCode, IFillMaterialEnabled, IShape3DHeight, OMBaseLine {

    /**
     * Indicates whether the polyline is closed. Declared by IClosed and redeclared here next to
     * the other polyline properties.
     */
    @Override
    public boolean isClosed();

    /**
     * @see #isClosed()
     */
    @Override
    public void setClosed(boolean value);


    /**
     * Returns the code of the x-increment of the primitive.
     */
    public String getDXCode();

    /**
     * Sets the code of the x-increment of the primitive.
     */
    public void setDXCode(String value);


/**
     * Returns the code of the y-increment of the primitive.
     */
    public String getDYCode();

    /**
     * Sets the code of the y-increment of the primitive.
     */
    public void setDYCode(String value);

    /**
     * Returns the code of the z-increment of the primitive.
     */
    public String getDZCode();

    /**
     * Sets the code of the z-increment of the primitive.
     */
    public void setDZCode(String value);

/**
     * The fill color of the object.
     */
    @Override
    public Integer getFillColor();
    /**@see #getFillColor()*/
    @Override
    public void setFillColor(Integer value);


    /**
     * @see #getFillColor()
     */
    @Override
    public String getFillColorCode();

    /**
     * @see #getFillColor()
     */
    @Override
    public void setFillColorCode(String value);


/**
     * Replacement for {@link #getFillColor()} in the case of 3D animation.
     */
    @Override
    public MaterialEnum getFillMaterial();
    /**@see #getFillMaterial()*/
    @Override
    public void setFillMaterial(MaterialEnum value);


/**
     * Returns the point list of this polyline.
     */
    @Override
    public OMPointList<OMPoint3D> getPointList();
    /**@see #getPointList()*/
    @Override
    public void setPointList(OMPointList<OMPoint3D> value);


/**
     * Code of all the points in the point list.
     */
    public String getPointsCode();
    /**@see #getPointsCode()*/
    public void setPointsCode(String value);


/**
     * Returns the number of points in the polyline.
     */
    public int getPointsCount();


    /**
     * Code of the expression for calculating the value to scale on z-axis.
     */
    @Override
    public String getScaleZCode();

    /**
     * Sets the code returned by getScaleZCode(). Both methods come from IScaled3DCode, and OMLine
     * redeclares the same pair, so a change to their contract affects both shapes.
     */
    @Override
    public void setScaleZCode(String value);

/**
     * The z-coordinate of the object with respect to the z coordinate of it's parent.
     */
    @Override
    public double getZ();
    /** @see #getZ() */
    @Override
    public void setZ(double value);


    /**
     * Code of the expression for the z-coordinate, the code counterpart of getZ(). It overrides a
     * supertype declaration, as the same method in OMLine does.
     */
    @Override
    public String getZCode();

    /** @see #getZCode() */
    @Override
    public void setZCode(String value);

/**
     * The height on z-axis.
     */
    @Override
    public double getZHeight();
    /** @see #getZHeight() */
    @Override
    public void setZHeight(double value);


    /**
     * Code of the expression for the z-axis height, the code counterpart of getZHeight(). Like
     * getZ() and getScaleZCode(), it is shared with OMLine through the supertypes both of them
     * extend.
     */
    @Override
    public String getZHeightCode();

    /** @see #getZHeightCode() */
    @Override
    public void setZHeightCode(String value);
}
