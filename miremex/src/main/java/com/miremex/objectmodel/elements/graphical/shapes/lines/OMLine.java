package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IZHeightCode;
import com.miremex.objectmodel.elements.graphical.shapes.IShape3DHeight;

/** Base class for a line. */
public interface OMLine extends IDifference, IScaled3DCode, IZHeightCode, IShape3DHeight, OMBaseLine {

    /**
     * X coordinate increment; getDY() and getDZ() give the y and z increments.
     */
    @Override
    public double getDX();

    @Override
    public void setDX(double dx);

    /**
     * Code of the expression for the x increment, the code counterpart of getDX().
     */
    public String getDXCode();

    public void setDXCode(String dxCode);

/**
     * {@inheritDoc}
     */
    @Override
    public double getDY();

    /** @see #getDY() */
    @Override
    public void setDY(double value);


    /**
     * Code of the expression for the y increment, paired with getDY().
     */
    public String getDYCode();

    /** @see #getDYCode() */
    public void setDYCode(String value);

/**
     * Z coordinate increment.
     */
    public double getDZ();

    /** @see #getDZ() */
    public void setDZ(double value);


    /**
     * Code of the expression for the z increment, paired with getDZ().
     */
    public String getDZCode();

    /** @see #getDZCode() */
    public void setDZCode(String value);

/**
     * Code of the expression for calculating the value to scale on z-axis.
     */
    @Override
    public String getScaleZCode();

    /**
     * Sets the code returned by getScaleZCode().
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
     * Code of the expression for the z-coordinate, paired with getZ().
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
     * Code of the expression for the z-axis height, paired with getZHeight().
     */
    @Override
    public String getZHeightCode();

    /** @see #getZHeightCode() */
    @Override
    public void setZHeightCode(String value);
}
