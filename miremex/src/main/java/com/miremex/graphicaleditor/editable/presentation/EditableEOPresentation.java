/*
 * Lets the editor move an embedded object presentation either by plain x/y or, when it sits on a
 * GIS map, by latitude and longitude. The constructor looks for a map in the parent active object
 * class and builds a projection from it. Whether the projection is null then decides the path.
 * With a projection, getX, getY and setPosition convert between the model's latitude/longitude and
 * editor coordinates. Without one, they fall back to the superclass and the model's x/y. The
 * center delta is always zero.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableEOPresentation extends AbstractGroupableRotatableEditable<EmbeddedObjectPresentation> implements ICenterable,
		INotClonable, IOriginable, IRotatable {

	/**
	 * Null unless the constructor found a GIS map or setProjection was called; getX, getY and
	 * setPosition branch on this null check.
	 */
	private Projection projection;
	private GISMap gisMap;
	/**
	 * Kept apart from the inherited model: setOrigin replaces only this reference, while position
	 * reads and writes still go to model.
	 */
	private EmbeddedObjectPresentation origin;

	public EditableEOPresentation(EmbeddedObjectPresentation origin) {
		super(origin);

		this.origin = origin;

		// The projection is built only when the parent is an active object class and findGISMap
		// returns a map; otherwise both fields stay null and plain coordinates are used.
		OMAbstractModelElement parent = ObjModelUtils.getParentContainer(this.origin);
		if (parent instanceof OMActiveObjectClass) {
			GISMap map = (GISMap) ObjModelUtils.findGISMap((OMActiveObjectClass) parent);
			if (map != null) {
				gisMap = map;
				projection = GISUtils.createProjection(gisMap);
			}
		}
	}

	@Override
	public EmbeddedObjectPresentation getOrigin() {
		return origin;
	}

	public GISMap getGISMap() {
		return gisMap;
	}

	@Override
	public void setOrigin(OMAbstractModelElement element) {
		this.origin = (EmbeddedObjectPresentation) element;
	}

	@Override
	public double[] getCenterDelta() {
		// Returns the shared zero delta, so no offset is added between this presentation's
		// position and its center.
		return Utilities.ZERO_DELTA;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * Acts only when the projection is a Proj. It copies the map's current latitude, longitude and
	 * scale into the projection, so later conversions follow the map's present view.
	 */
	public void updateProjection() {
		if (projection instanceof Proj) {
			GISMap gisMap = getGISMap();
			Proj proj = (Proj) projection;
			proj.setCenter(gisMap.getLatitude(), getGISMap().getLongitude());
			proj.setScale(getGISMap().getScale());
		}
	}

	@Override
	public double getX() {
		if (getProjection() != null) {
			double latitude = model.getLatitude();
			double longitude = model.getLongitude();
			// Index 0 holds latitude and index 1 longitude; convertToXY rewrites the array in
			// place with projected x and y, and convertToAbsolute then adjusts those values using
			// the map.
			double[] ds = { latitude, longitude };
			Utilities.convertToXY(ds, getProjection());
			Utilities.convertToAbsolute(ds, getGISMap());
			return ds[0];
		} else {
			return super.getX();
		}
	}

	@Override
	public double getY() {
		if (getProjection() != null) {
			double latitude = model.getLatitude();
			double longitude = model.getLongitude();
			// Repeats the full conversion done in getX and returns the second component, so
			// getPosition projects twice.
			double[] ds = { latitude, longitude };
			Utilities.convertToXY(ds, getProjection());
			Utilities.convertToAbsolute(ds, getGISMap());
			return ds[1];
		} else {
			return super.getY();
		}
	}

	@Override
	public void setX(double x) {
		// Reads the current y through getY; with a map, this y comes from a projection round trip
		// before setPosition converts both values back.
		setPosition(x, getY());
	}

	@Override
	public void setY(double y) {
		setPosition(getX(), y);
	}

	@Override
	public Point getPosition() {
		return new PrecisionPoint(getX(), getY());
	}

	@Override
	public void setPosition(double x, double y) {
		if (getProjection() != null) {
			// Runs the getX steps in reverse: relative to the map first, then back to latitude in
			// index 0 and longitude in index 1.
			double[] ds = { x, y };
			Utilities.convertToRelative(ds, getGISMap());
			Utilities.convertToLatLon(ds, getProjection());
			model.setLatitude(ds[0]);
			model.setLongitude(ds[1]);
		} else {
			// With no projection the model keeps plain editor coordinates.
			model.setX(x);
			model.setY(y);
		}
	}

}
