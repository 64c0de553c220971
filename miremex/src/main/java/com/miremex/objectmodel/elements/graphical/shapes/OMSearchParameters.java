/*
 * Data object for a map search: a query string and a bounding area given by its bottom and top
 * latitudes and its left and right longitudes. It also holds flags for locking the search bounds,
 * for region and for searching only the visible area.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMSearchParameters extends OMDataObject {

    public double getAreaBottomLatitude();

    public void setAreaBottomLatitude(double areaBottomLatitude);

    public double getAreaLeftLongitude();

    public void setAreaLeftLongitude(double areaLeftLongitude);

    public double getAreaRightLongitude();

    public void setAreaRightLongitude(double areaRightLongitude);

    public double getAreaTopLatitude();

    public void setAreaTopLatitude(double areaTopLatitude);

    public boolean isLockSearchBounds();

    public void setLockSearchBounds(boolean lockSearchBounds);

    public boolean isRegion();

    /**
     * Takes a boxed Boolean, so a caller can pass null, while isRegion returns a primitive
     * boolean.
     */
    public void setRegion(Boolean region);

    public String getSearchQuery();

    public void setSearchQuery(String searchQuery);

    public boolean isVisibleAreaOnly();

    /**
     * Has the same boxed-argument and primitive-getter split as setRegion.
     */
    public void setVisibleAreaOnly(Boolean visibleAreaOnly);

}
