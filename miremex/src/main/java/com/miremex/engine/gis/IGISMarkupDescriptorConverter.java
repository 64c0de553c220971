/*
 * Converts GIS markup descriptors into a caller's own point, region and multi-region types, where
 * points and regions share the base type T. extractRegionDescriptors flattens a descriptor into
 * its regions for such converters.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Collections;
import java.util.List;

@MireMexInternalAPI
public interface IGISMarkupDescriptorConverter<T, P extends T, R extends T, MR> {
    P getPoint(GISPointDescriptor pointDescriptor);
    R getRegion(GISRegionDescriptor regionDescriptor);
    MR getMultiRegion(GISMarkupDescriptor multiRegionDescriptor);
    void addMultiRegion(List<T> multiRegion, GISMultiRegionDescriptor regionDescriptor);

    /**
     * A region yields a one-element immutable list and a multi-region its own list as returned.
     * Anything else, null included, yields an empty list.
     */
    static List<GISRegionDescriptor> extractRegionDescriptors(GISMarkupDescriptor markupDescriptor) {
        if (markupDescriptor instanceof GISRegionDescriptor) {
            return List.of((GISRegionDescriptor) markupDescriptor);
        } else if (markupDescriptor instanceof GISMultiRegionDescriptor) {
            return ((GISMultiRegionDescriptor) markupDescriptor).getRegionDescriptors();
        }
        return Collections.emptyList();
    }
}
