/*
 * Builds a USD collection representation of agents. Each agent is keyed through the superclass.
 * Each full constructor registers one AgentPositionWatcher as an attribute provider, and that
 * watcher supplies the position of every agent. After construction, setBasis and
 * addPositionTransformator adjust this same watcher. addVisibilityListener adds a "visibility"
 * updater that maps each agent to a shape and takes the label from that shape's visibility.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.Shape;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

public class PopulationUsdRepresentation<C extends Agent> extends CollectionUsdRepresentation<C> {
    /**
     * setBasis and addPositionTransformator both change this watcher, so their changes reach the
     * provider the constructor has already registered.
     */
    private final AgentPositionWatcher<C> positionWatcher;

    public PopulationUsdRepresentation(UsdContext usdContext, C initialInstance, String itemClassTag,
            String previousLevelTag) {
        super(usdContext, initialInstance, itemClassTag, previousLevelTag);
        positionWatcher = new AgentPositionWatcher<>(usdContext);
        super.addAttrProvider(positionWatcher);
    }

    public PopulationUsdRepresentation(UsdContext usdContext, Iterable<C> population, List<String> usdParts,
            String changingIdName) {
        // Each agent's key is its numeric id as a string; for example, id 42 gives "42".
        super(usdContext, population, usdParts, changingIdName, agent -> Integer.toString(agent.getId()));
        positionWatcher = new AgentPositionWatcher<>(usdContext);
        super.addAttrProvider(positionWatcher);
    }

    public PopulationUsdRepresentation(UsdContext contexts, Iterable<C> population, String genericUsdPath,
            String changingIdName) {
        // Wraps the single path in a one-element list and passes it to the list constructor.
        this(contexts, population, Collections.singletonList(genericUsdPath), changingIdName);
    }

    @MireMexInternalAPI
    public void setBasis(AbstractPositionWatcher.BasisType basis) {
        positionWatcher.setBasis(basis);
    }

    public void addVisibilityListener(Function<C, Shape> shapeBehind) {
        // An agent's visibility comes from the shape that shapeBehind returns for it, checked with
        // ShapeUsdRepresentation.isVisible, so a hidden parent group of that shape also hides the
        // agent.
        addAttrUpdater("visibility",
                agent -> AbstractUsdRepresentation.visibilityLabel(ShapeUsdRepresentation.isVisible(shapeBehind.apply(agent))));
    }

    public void addPositionTransformator(Consumer<PositionAndScale> transformator) {
        // A null transformator fails at once with a NullPointerException instead of when positions
        // are computed.
        positionWatcher.addTransformator(Objects.requireNonNull(transformator));
    }


}
