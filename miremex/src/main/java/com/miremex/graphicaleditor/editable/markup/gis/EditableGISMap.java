/*
 * Edits a GIS map element: a rectangle whose width, height and position live on the model, plus a
 * centre latitude, longitude and scale that drive a projection. The projection exists only after
 * setFigure builds it from the model. From then on, moving the map pans it: the screen offset
 * becomes a new centre, and centre and scale are pushed into the projection. The size and geo
 * accessors pass straight through to the model.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableGISMap extends AbstractGroupableEditable<GISMap> implements IOriginable, IResizable, IRotatable {

    /**
     * Property names shared by all instances and returned by getAffectedProperties.
     */
    private static final Set<String> affectedProperties = Utilities.createHashSet(new String[]{"x",
                                                                      "y",
                                                                      "Width",
                                                                      "Height"});

    private GISMapFigure            figure;
    private Projection              projection;

    private GISMap                  origin;

    /**
     * Kept as one instance: setZoomLocation copies into it, and getZoomLocation returns it live.
     */
    PrecisionPoint zoomLocation = new PrecisionPoint();

    public EditableGISMap(GISMap model) {
        super(model);

        setOrigin(model);
    }

    @Override
    public Dimension getSize() {
        return new PrecisionDimension(model.getWidth(), model.getHeight());
    }

    @Override
    public void setSize(Dimension dimension) {
        setSize(dimension.preciseWidth(), dimension.preciseHeight());
    }

    @Override
    public void setSize(double width, double height) {
        model.setWidth(width);
        model.setHeight(height);
    }

    @Override
    public double getHeight() {
        return model.getHeight();
    }

    @Override
    public void setHeight(double height) {
        model.setHeight(height);
    }

    @Override
    public double getWidth() {
        return model.getWidth();
    }

    @Override
    public void setWidth(double width) {
        model.setWidth(width);
    }

    public double getLatitude() {
        return model.getLatitude();
    }

    public void setLatitude(double latitude) {
        model.setLatitude(latitude);
    }

    public double getLongitude() {
        return model.getLongitude();
    }

    public void setLongitude(double longitude) {
        model.setLongitude(longitude);
    }

    public long getScale() {
        return model.getScale();
    }

    public void setScale(long scale) {
        model.setScale(scale);
    }

    @Override
    public void setX(double x) {
        // Routed through setPosition, so a move along a single axis also pans the map.
        setPosition(x, getY());
    }

    @Override
    public void setY(double y) {
        setPosition(getX(), y);
    }

    @Override
    public void setPosition(double x, double y) {
        // The pan runs before the superclass move because it measures the offset against the old
        // getX and getY; moving first would make both deltas zero.
        if (projection != null) {
            pan(x - getX(), y - getY());
        }

        super.setPosition(x, y);
    }

    public void pan(double dx, double dy) {
        // The new centre is the old screen centre shifted against the drag; for example, width
        // 200, height 100 and dx 10 give (90, 50), which is then converted to lat/lon in place.
        double[] center = {getWidth() / 2 - dx, getHeight() / 2 - dy};

        Utilities.convertToLatLon(center, projection);

        // keep latitude within +/-90 degrees and longitude within +/-180 degrees
        double lat = Math.max(-90, Math.min(90, center[0]));
        // Wraps the longitude into -180..180: 190 gives (370 % 360 + 360) % 360 - 180 = -170, and
        // -190 gives 170.
        double lon = ((center[1] + 180) % 360 + 360) % 360 - 180;

        model.setLatitude(lat);
        model.setLongitude(lon);

        updateProjection();
    }

    public void updateProjection() {
        // Only Proj projections can be re-centred and re-scaled here; other projections keep their
        // built state.
        if (projection instanceof Proj) {
            Proj proj = (Proj) projection;
            proj.setCenter(getLatitude(), getLongitude());
            proj.setScale(getScale());
        }
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    public Set<String> getAffectedProperties() {
        return affectedProperties;
    }

    /**
     * One array is reused by every getCenterDelta call, so callers that keep it must copy it
     * before the next call.
     */
    private double[] centerDelta = {0, 0};

    @Override
    public double[] getCenterDelta() {
        // Half the width and half the height; for example, 200 by 100 gives (100, 50).
        centerDelta[0] = model.getWidth()/2;
        centerDelta[1] = model.getHeight()/2;
        return centerDelta;
    }
    
    public GISMapFigure getFigure() {
        return figure;
    }

    public void setFigure(GISMapFigure figure) {
        this.figure = figure;
        // Each new figure rebuilds the projection from the current model, replacing any earlier
        // one.
        projection = GISUtils.createProjection(model);
    }

    @Override
    public GISMap getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(OMAbstractModelElement origin) {
        this.origin = (GISMap) origin;
    }

    public PrecisionPoint getZoomLocation() {
        return zoomLocation;
    }

    public void setZoomLocation(PrecisionPoint zoomLocation) {
        this.zoomLocation.setLocation(zoomLocation);
    }

}
