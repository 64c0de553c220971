/*
 * Turns search descriptors from the cached search base class into map markup bound to this
 * instance's map. Points take the descriptor's name as their title. Regions get the default
 * colours, a dashed outline of width 2 and an area. Multi-region results are either flattened into
 * a node list or wrapped as GISMultiRegion objects. searchMultiRegion runs a bounding-box search
 * first and repeats it without the box when that finds nothing. Errors are only printed to
 * standard error.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.GISGeneralizationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;

import java.util.ArrayList;
import java.util.List;

@MireMexInternalAPI
public class NominatimSearch extends AbstractCachedNominatimSearch<GISNode, GISPoint, GISRegion> {
    private static final long VERSION_ID = 6823128966916504537L;
    
    /**
     * Zero keeps the descriptor's coordinates unchanged; any other value is passed to
     * getSimplifiedPointList as the tolerance inside getRegion.
     */
    private int precisionInMeters = 0;

    public NominatimSearch(final ShapeGISMap map, final String nominatimServerURL) {
        super(map, nominatimServerURL);
    }

    @Override
    public GISPoint getPoint(GISPointDescriptor descriptor) {
        final GISPoint point = new GISPoint(getMap(), false, descriptor.getLatitude(), descriptor.getLongitude());
        point.setTitle(descriptor.getName());
        return point;
    }

    @Override
    public GISRegion getRegion(GISRegionDescriptor descriptor) {
        double[] coords = this.precisionInMeters == 0 ? descriptor.getCoords() :
                GISGeneralizationUtils.getSimplifiedPointList(descriptor.getCoords(), this.precisionInMeters, null);
        // Fewer than 6 values means fewer than three lat/lon pairs, too few for a polygon; the
        // three-point region is built from the unsimplified descriptor coordinates, not from the
        // simplified ones.
        if (coords.length < 6) {
            // describe region via three points
            coords = GISGeneralizationUtils.get3PointBasedRegion(descriptor.getCoords());
        }
        // The area always comes from the descriptor's original coordinates, so
        // setPrecisionInMeters changes the outline but not the reported area.
        return new GISRegion(
                getMap(), false,
                coords,
                UtilitiesColor.defaultGisFillColor,
                UtilitiesColor.defaultGisLineColor,
                2,
                LineStyle.LINE_STYLE_DASHED,
                descriptor.getName(),
                SharedUtils.getGISRegionArea(descriptor.getCoords())
        );
    }

    @Override
    public final void addMultiRegion(List<GISNode> data, GISMultiRegionDescriptor multiRegionDescriptor) {
        for (GISRegionDescriptor regionDescriptor : multiRegionDescriptor.getRegionDescriptors()) {
            data.add(getRegion(regionDescriptor));
        }
    }

    public void setPrecisionInMeters(int precisionInMeters) {
        this.precisionInMeters = precisionInMeters;
    }

    public List<GISMultiRegion> searchMultiRegion(
            final String query,
            double lowerLongitude,
            double lowerLatitude,
            double upperLongitude,
            double upperLatitude,
            boolean preferScaled
    ) {
        List<GISMultiRegion> data = new ArrayList<>();
        List<GISMarkupDescriptor> descriptors = searchCachedDescriptors(
                query,
                true,
                true,
                lowerLongitude,
                lowerLatitude,
                upperLongitude,
                upperLatitude,
                preferScaled);

        // A null result from either search gives the empty list; descriptors that toMultiRegion
        // cannot convert are skipped.
        if (descriptors != null) {
            // if not found within a bounding box try any
            if (descriptors.size() == 0) {
                descriptors = searchCachedDescriptors(query, true, false, 0,0,0,0, preferScaled);
                if (descriptors == null) {
                    return data;
                }
            }
            for (GISMarkupDescriptor descriptor : descriptors) {
                GISMultiRegion multiRegion = toMultiRegion(descriptor);
                if (multiRegion != null) {
                    data.add(multiRegion);
                }
            }
            return data;
        }
        return data;
    }

    /**
     * Only region and multi-region descriptors convert, and both copy the descriptor's name as the
     * title; any other descriptor kind gives null.
     */
    private GISMultiRegion toMultiRegion(final GISMarkupDescriptor descriptor) {
        GISMultiRegion multiRegion = null;
        if (descriptor instanceof GISRegionDescriptor) {
            multiRegion = new GISMultiRegion();
            multiRegion.setTitle(descriptor.getName());
            multiRegion.add(getRegion((GISRegionDescriptor) descriptor));
        } else if (descriptor instanceof GISMultiRegionDescriptor) {
            multiRegion = new GISMultiRegion();
            multiRegion.setTitle(descriptor.getName());
            final GISMultiRegionDescriptor multiRegionDescriptor = (GISMultiRegionDescriptor) descriptor;
            for (GISRegionDescriptor regionDescriptor: multiRegionDescriptor.getRegionDescriptors()) {
                multiRegion.add(getRegion(regionDescriptor));
            }
        }
        return multiRegion;
    }

    @Override
    public void error(final String errMsg) {
        System.err.println(errMsg);
    }
}
