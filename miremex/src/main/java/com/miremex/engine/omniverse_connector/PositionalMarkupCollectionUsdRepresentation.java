/*
 * Represents a collection of positional markups in USD. Each markup is keyed by a path resolved
 * from the markup and the agent that holds it. Positions come from the nested PositionWatcher and
 * visibility comes from isVisible. The constructor chooses a world basis when geoCoord is given
 * and a local one when it is null, then registers the watcher and the visibility updater.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.internal.presentation.ObjectCache;
import com.miremex.engine.markup.AbstractPositionalMarkup;

import java.util.List;

@MireMexInternalAPI
public class PositionalMarkupCollectionUsdRepresentation<C extends AbstractPositionalMarkup> extends CollectionUsdRepresentation<C> {

    public static class PositionWatcher extends AbstractPositionWatcher<AbstractPositionalMarkup> {
        public PositionWatcher(ObjectCache presentationCache) {
            super(presentationCache);
        }

        @Override
        public PositionAndScale getPosition(AbstractPositionalMarkup abstractPositionalMarkup) {
            // The position is first built from the markup itself, then scaled relative to the
            // agent returned by getSpace.
            PositionAndScale posAndScale = new PositionAndScale(abstractPositionalMarkup);
            return getAgentPositionScaled(abstractPositionalMarkup.getSpace(), posAndScale);
        }
    }

    public PositionalMarkupCollectionUsdRepresentation(UsdContext usdContext, Iterable<C> instances, List<String> usdParts, String changingIdName, String genericMarkupName, String geoCoord) {
        super(usdContext, instances, usdParts, changingIdName, markup -> getMarkupKey(markup, genericMarkupName, geoCoord));
        PositionWatcher positionWatcher = new PositionWatcher(usdContext.getCache());
        positionWatcher.setBasis(geoCoord == null ? AbstractPositionWatcher.BasisType.LOCAL : AbstractPositionWatcher.BasisType.WORLD);
        // The double cast retypes the watcher, declared for AbstractPositionalMarkup, as a
        // provider for C; this holds because C extends that type.
        addAttrProvider((FieldProvider<C>) (FieldProvider) positionWatcher);
        addAttrUpdater("visibility", (markup) -> AbstractUsdRepresentation.visibilityLabel(isVisible(markup)));
    }

    private static String getMarkupKey(AbstractPositionalMarkup markup, String genericMarkupName, String geoCoord) {
        return resolvePath(markup, markup.getSpace(), genericMarkupName, geoCoord);
    }

    @MireMexInternalAPI
    public static boolean isVisible(AbstractPositionalMarkup markup) {
        // A markup is visible only if its own flag is set.
        if (!markup.isVisible())
            return false;
        // When the markup belongs to an agent, that agent's presentation shape and its parent
        // groups must also be visible. A markup without an agent depends only on its own flag.
        Agent agent = markup.getSpace();
        if (agent != null)
            return ShapeUsdRepresentation.isVisible(agent.getPresentationShape());
        return true;
    }

}
