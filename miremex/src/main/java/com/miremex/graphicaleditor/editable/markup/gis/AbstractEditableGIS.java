/*
 * Holds the shared state of geo-located markup: the origin element, an optional map projection and
 * an optional temporary GIS map. The constructor builds the projection from the model's map when
 * there is one. Subclasses convert coordinates through that projection, or fall back to plain XY
 * while it stays null. getGISMap prefers the temporary map, and updateProjection re-reads centre
 * and scale from whichever map it returns.
 */
package com.miremex.graphicaleditor.editable.markup.gis;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.bbn.openmap.proj.Proj;
import com.bbn.openmap.proj.Projection;

import java.util.Set;

/**
 * Base class for a markup element that located by means of geographical coordinates
 * (latitude/longitude).
 *
 * @param <T> origin/model type
 */
public abstract class AbstractEditableGIS<T extends AbstractGISMarkup> extends AbstractGraphicalEditable<T>
        implements IOriginable {

    private Projection projection;
    private T          origin;

    protected GISMap   tempGisMap;

    public AbstractEditableGIS(T model) {
        super(model);

        // The model is its own origin until setOrigin replaces it.
        setOrigin(model);

        GISMap gisMap = model.getGISMap();
        if (gisMap != null) {
            setProjection(GISUtils.createProjection(gisMap));
        }
    }

    @Override
    public T getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(OMAbstractModelElement origin) {
        // The cast is checked only against AbstractGISMarkup, the erasure of T, so any other
        // markup subtype passes here.
        this.origin = (T) origin;
    }

    public Projection getProjection() {
        return projection;
    }

    public void updateProjection() {
        // Only Proj projections are re-centred and re-scaled; other Projection types are left as
        // built.
        if (projection instanceof Proj) {
            GISMap gisMap = getGISMap();
            Proj proj = (Proj) projection;
            proj.setCenter(gisMap.getLatitude(), getGISMap().getLongitude());
            proj.setScale(getGISMap().getScale());
        }
    }

    /*
     * does not destroy old projection.
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public boolean isReadOnly() {
        return model.isReadOnly();
    }

    @Override
    public Set<String> getAffectedProperties() {
        return null;
    }

    public GISMap getGISMap() {
        return tempGisMap != null ? tempGisMap : model.getGISMap();
    }

    public void setTempGisMap(GISMap tempGisMap) {
        this.tempGisMap = tempGisMap;
    }
}
