/*
 * Connects the online search to the generic markup search: the constructor builds the caching
 * search chain, and DescriptorConverter turns the descriptors it returns into markup on the given
 * map. Points take the descriptor's name as their title. Regions get the default fill and line
 * colors, a dashed line of width 2.0, and an area computed from their coordinates. Multi-regions
 * either group the converted regions under the descriptor's name or, through addMultiRegion, add
 * each region as a separate node.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.GISNode;
import com.miremex.engine.markup.GISPoint;
import com.miremex.engine.markup.GISRegion;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.List;

/**
 * GIS markup search backed by the MireMex online search service, with caching.
 */
@MireMexInternalAPI
public class MireMexOnlineGISMarkupSearch
        extends GISMarkupSearchImpl<GISNode, GISPoint, GISRegion, GISMultiRegion> {

    /**
     * The chain is the online search, then ServerCaringGISSearch with a 60000 ms timeout, then a
     * cache under "MireMexSearch". The cache key gets '|' and maxResults appended, so different
     * result limits keep separate entries.
     */
    public MireMexOnlineGISMarkupSearch(ShapeGISMap map, int maxResults) {
        super(
                new CachedGISSearch(
                        new ServerCaringGISSearch(
                                new MireMexOnlineGISSearch(maxResults),
                                60000L),
                        MireMexMapDB::instance,
                        "MireMexSearch",
                        sb -> sb.append('|').append(maxResults)),
                new DescriptorConverter(map));
    }

    private static class DescriptorConverter
            implements IGISMarkupDescriptorConverter<GISNode, GISPoint, GISRegion, GISMultiRegion> {

        private final ShapeGISMap map;

        public DescriptorConverter(ShapeGISMap map) {
            this.map = map;
        }

        public GISPoint toPoint(GISPointDescriptor pointDescriptor) {
            GISPoint pt = new GISPoint(
                    map,
                    false,
                    pointDescriptor.getLatitude(),
                    pointDescriptor.getLongitude());
            pt.setTitle(pointDescriptor.getName());
            return pt;
        }

        public GISRegion toRegion(GISRegionDescriptor regionDescriptor) {
            // The area is computed once from the descriptor's coordinates and passed to the
            // region, not computed later.
            return new GISRegion(
                    map,
                    false,
                    regionDescriptor.getCoords(),
                    ColorConstants.defaultGisFillColor,
                    ColorConstants.defaultGisLineColor,
                    2.0,
                    LineStyle.LINE_STYLE_DASHED,
                    regionDescriptor.getName(),
                    SharedUtils.getGISRegionArea(regionDescriptor.getCoords()));
        }

        public GISMultiRegion toMultiRegion(GISMarkupDescriptor multiRegionDescriptor) {
            List<GISRegionDescriptor> regionDescriptors = IGISMarkupDescriptorConverter.extractRegionDescriptors(
                    multiRegionDescriptor);
            // A descriptor without region descriptors yields null rather than an empty group, so
            // callers must handle null.
            if (regionDescriptors.isEmpty()) {
                return null;
            }
            GISMultiRegion multiRegion = new GISMultiRegion();
            multiRegion.setTitle(multiRegionDescriptor.getName());
            for (GISRegionDescriptor regionDescriptor : regionDescriptors) {
                multiRegion.add(toRegion(regionDescriptor));
            }
            return multiRegion;
        }

        /**
         * Unlike toMultiRegion, this adds each region directly to the result with no
         * GISMultiRegion wrapper and no title.
         */
        public final void addMultiRegion(List<GISNode> result, GISMultiRegionDescriptor multiRegionDescriptor) {
            // The double cast retypes the descriptor list without any check, so each element is
            // cast to GISRegionDescriptor only as the loop reads it.
            for (GISRegionDescriptor regionDescriptor
                    : (List<GISRegionDescriptor>) (List) multiRegionDescriptor.getRegionDescriptors()) {
                result.add(toRegion(regionDescriptor));
            }
        }

        /**
         * The interface methods delegate to the converters above.
         */
        public GISRegion getRegion(GISRegionDescriptor regionDescriptor) {
            return toRegion(regionDescriptor);
        }

        public GISPoint getPoint(GISPointDescriptor pointDescriptor) {
            return toPoint(pointDescriptor);
        }

        public GISMultiRegion getMultiRegion(GISMarkupDescriptor markupDescriptor) {
            return toMultiRegion(markupDescriptor);
        }
    }
}
