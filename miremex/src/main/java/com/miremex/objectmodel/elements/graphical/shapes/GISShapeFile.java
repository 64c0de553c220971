/*
 * Holds one shapefile entry of a GIS map: references to the shape file and the dbf file, fill and
 * line colours, a name column index, a visibility flag and stored bounds. File names and resources
 * are derived from the two references on each call and are null when a reference is unset. Every
 * setter fires a property event with the old and new value.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * A shapefile of a GIS map and the database file of its attributes.
 */
public class GISShapeFile extends AbstractModelElement implements OMGISShapeFile {

	/**
	 * Null until set. It is stored and returned as the same array with no copy, so changing its
	 * elements fires no Bounds event.
	 */
	private double[] bounds;



	private OMResourceReference dbfResourceRef;

	private Integer fillColor;

	private Integer lineColor;

	/**
	 * Starts at 0 and takes any int; no range check against the dbf file is made.
	 */
	private int nameColumnIndex;



	private OMResourceReference shapeResourceRef;

	/**
	 * Starts false, and only setVisible changes it.
	 */
	private boolean visible;

	public GISShapeFile() {
		super();
	}

	@Override
	public double[] getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(double[] bounds) {
		double[] old = this.bounds;
		this.bounds = bounds;
		firePropertyChange("Bounds", old, bounds);
	}

	@Override
	public String getDbfFileName() {
		// Null both when no reference is set and when the reference itself gives null.
		return dbfResourceRef == null ? null : dbfResourceRef.getFileName();
	}

	@Override
	public OMResource getDbfResource() {
		return dbfResourceRef == null ? null : dbfResourceRef.getElement();
	}

	@Override
	public OMResourceReference getDbfResourceRef() {
		return dbfResourceRef;
	}

	@Override
	public void setDbfResourceRef(OMResourceReference dbfResourceRef) {
		OMResourceReference old = this.dbfResourceRef;
		this.dbfResourceRef = dbfResourceRef;
		firePropertyChange("Dbf Resource Ref", old, dbfResourceRef);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public int getNameColumnIndex() {
		return nameColumnIndex;
	}

	@Override
	public void setNameColumnIndex(int nameColumnIndex) {
		int old = this.nameColumnIndex;
		this.nameColumnIndex = nameColumnIndex;
		firePropertyChange("Name Column Index", old, nameColumnIndex);
	}

	@Override
	public String getShapeFileName() {
		// Derived like the dbf file name, from shapeResourceRef on each call.
		return shapeResourceRef == null ? null : shapeResourceRef.getFileName();
	}

	@Override
	public OMResource getShapeResource() {
		return shapeResourceRef == null ? null : shapeResourceRef.getElement();
	}

	@Override
	public OMResourceReference getShapeResourceRef() {
		return shapeResourceRef;
	}

	@Override
	public void setShapeResourceRef(OMResourceReference shapeResourceRef) {
		OMResourceReference old = this.shapeResourceRef;
		this.shapeResourceRef = shapeResourceRef;
		firePropertyChange("Shape Resource Ref", old, shapeResourceRef);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		firePropertyChange("Visible", old, visible);
	}
}
