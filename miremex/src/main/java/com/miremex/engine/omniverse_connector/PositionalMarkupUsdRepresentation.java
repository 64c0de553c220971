/*
 * Represents one positional markup in USD, reusing the collection's PositionWatcher with a fixed
 * local basis and adding a visibility updater.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractPositionalMarkup;

@MireMexInternalAPI
public class PositionalMarkupUsdRepresentation<C extends AbstractPositionalMarkup> extends AbstractUsdRepresentation<C> {
    public PositionalMarkupUsdRepresentation(UsdContext usdContext, C markup, String usdName) {
        super(usdContext, markup, usdName);
        PositionalMarkupCollectionUsdRepresentation.PositionWatcher positionWatcher = new PositionalMarkupCollectionUsdRepresentation.PositionWatcher(usdContext.getCache());
        positionWatcher.setBasis(AbstractPositionWatcher.BasisType.LOCAL);
        addAttrUpdater((FieldProvider<C>) (FieldProvider) positionWatcher);
        // Reads the markup captured by the constructor, not the lambda argument. It checks only
        // the markup's own flag and not the agent around it, unlike the collection's isVisible.
        addAttrUpdater("visibility", (markup1) -> visibilityLabel(markup.isVisible()));
    }
}
