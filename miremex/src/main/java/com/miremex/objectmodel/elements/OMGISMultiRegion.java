/*
 * Searchable GIS element grouping several regions under one title and an OSM id; the region list
 * is an explicit peer reference and can be replaced whole through its setter.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.markup.gis.ISearchableGISElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;

import java.util.List;

public interface OMGISMultiRegion extends IEngineClassPresenter, OMAbstractModelElement, ISearchableGISElement
{
    /**
     * Long rather than long, so the id can be null.
     */
    @Override
    public Long getOsmId();
    @Override
    public void setOsmId(Long osmId);

    @PeerReference(PeerReference.Type.EXPLICIT)
    public List<OMGISRegion> getRegions();
    public void setRegions(List<OMGISRegion> regions);

    public String getTitle();
    public void setTitle(String title);
}
