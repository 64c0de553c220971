/*
 * Callbacks for elements grouped under an aggregator: two initialization hooks that do nothing by
 * default, and a required handler for changes in the aggregator's visibility.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI public interface AggregatableAnimationElement {
    @MireMexInternalAPI default void initializeInternal() {
    }

    @MireMexInternalAPI default void postInitialize() {
    }

    @MireMexInternalAPI void onAggregatorVisibilityChanged();

}
