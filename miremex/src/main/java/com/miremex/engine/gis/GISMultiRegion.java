/*
 * Groups GIS regions under one title, forwards style and visibility setters to each member, and
 * sums their areas lazily. The cached sum is reset by add, by addAll of a non-empty collection, by
 * successful removes and by removal through the iterator, so the next area() call recomputes it.
 * randomRegionInside picks a member with probability proportional to its area; the variant without
 * arguments uses the default generator of the engine that owns the first region's space.
 */
package com.miremex.engine.gis;

import com.miremex.engine.AreaUnits;
import com.miremex.engine.UtilitiesRandom;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.LineStyle;

import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GISMultiRegion implements IGeographicSearchEntry, Serializable, Iterable<GISRegion> {

    private static final long serialVersionUID = 4225187817261873757L;
    
    /**
     * Callers only get an unmodifiable view of this list, so every change goes through the methods
     * that reset the cached area.
     */
    private final List<GISRegion> regions = new ArrayList<>();
    private String title;
    /**
     * A negative value means the sum must be recomputed on the next area() call.
     */
    private double cachedArea = -1;

    public GISMultiRegion() {}
    
    public GISMultiRegion(String title, GISRegion... regions) {
        this.title = title;
        // A null varargs array leaves the group empty instead of failing.
        if (regions != null) {
            addAll(Arrays.asList(regions));
        }
    }
    
    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GISRegion> getRegions() {
        return Collections.unmodifiableList(regions);
    }
    
    public boolean add(GISRegion o) {
        boolean result = regions.add(o);
        invalidateArea();
        return result;
    }

    public boolean addAll(Collection<GISRegion> o) {
        boolean result = regions.addAll(o);
        // An empty collection changes nothing, so the cached sum is kept.
        if (!o.isEmpty()) {
            invalidateArea();
        }
        return result;
    }

    public boolean remove(GISRegion o) {
        boolean result = regions.remove(o);
        if (result) {
            invalidateArea();
        }
        return result;
    }

    public boolean removeAll(Collection<GISRegion> o) {
        boolean result = regions.removeAll(o);
        if (result) {
            invalidateArea();
        }
        return result;
    }

    public void setVisible(boolean b) {
        for (GISRegion region : regions) {
            region.setVisible(b);
        }
    }
    
    public void setFillColor(Paint p) {
        for (GISRegion region : regions) {
            region.setFillColor(p);
        }
    }

    public void setLineColor(Paint p) {
        for (GISRegion region : regions) {
            region.setLineColor(p);
        }
    }

    public void setLineWidth(double d) {
        for (GISRegion region : regions) {
            region.setLineWidth(d);
        }
    }

    public void setLineStyle(LineStyle s) {
        for (GISRegion region : regions) {
            region.setLineStyle(s);
        }        
    }
    
    @Override
    public Iterator<GISRegion> iterator() {
        final Iterator<GISRegion> it = regions.iterator();
        // The list's own iterator is wrapped so that removal through it also resets the cached
        // area; without the wrapper, area() would return a stale sum.
        return new Iterator<GISRegion>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public GISRegion next() {
                return it.next();
            }

            @Override
            public void remove() {
                it.remove();
                invalidateArea();
            }
        };
    }

    /**
     * Returns a randomly selected region, using the default random generator of the engine
     * of the first region's space.
     * @return A random region inside, or null if there are no regions
     */
    public GISRegion randomRegionInside() {
        return regions == null || regions.size() == 0 ?
                null : randomRegionInside(regions.get(0).getSpace().getEngine().getDefaultRandomGenerator());
    }

    /**
     * Returns a random region, chosen with probability proportional to its area,
     * using the random generator provided.
     */
    public GISRegion randomRegionInside(Random generator) {
        if (regions == null || regions.size() == 0) {
            return null;
        }        
        else {
            // Example: with member areas 2 and 3, the total is 5; r = 1.5 stops at the first
            // member (running sum 2 > 1.5), while r = 4 passes it and stops at the second (running
            // sum 5 > 4).
            double r = UtilitiesRandom.uniform(0, area(), generator);

            double sum =0;
            for (GISRegion region : regions) {
                sum += region.area();
                if (sum > r) {
                    return region;
                }
            }          
        }
        
        // Reached only when the running sum never exceeds r, for example when r equals the cached
        // total or the members' areas changed after the sum was cached; the last region is then
        // returned.
        return regions.get(regions.size() - 1);
    }

    /**
     * Returns the geometric area of the entire region (sum of areas) in square meters.
     * Caches its result.
     */
    public double area() {
        // The sum reflects region areas as they were when it was computed. Only add, remove and
        // removal through the iterator reset it.
        if (cachedArea < 0) {
            cachedArea = 0;
            for (GISRegion region : regions) {
                cachedArea += region.area();
            }
        }
        
        return cachedArea;
    }
    
    public double area(AreaUnits units) {
        // The cached sum is in square meters and is converted to the requested units.
        return AreaUnits.SQ_METER.convertTo(area(), units);
    }

    private void invalidateArea() {
        cachedArea = -1;
    }
}
