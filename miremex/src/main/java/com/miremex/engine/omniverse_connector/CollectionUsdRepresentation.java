/*
 * Builds per-frame population updates for a collection whose members become instances in the USD
 * scene. Attribute and variant updaters are registered first, each keyed by prim path and field
 * name. On each fillFrame, generate streams the instances in parallel and evaluates every updater
 * for every included instance. It sends only values that differ from those recorded for the same
 * id on the previous frame, unless a full frame is requested, and then the values computed this
 * frame replace that record.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.UsdElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Representation of a collection of objects, each of them being an instance in the USD scene
 *
 * @param <A> type of the object
 */
@MireMexInternalAPI
public class CollectionUsdRepresentation<A> extends AbstractInstancingUsdRepresentation<A> {

    /**
     * Kept sorted by prim path so updaters for the same prim sit next to each other; the sort is
     * stable, so registration order is kept within a path.
     */
    private final List<FieldUpdater<A>> attrUpdaters = new ArrayList<>();

    private final List<FieldUpdater<A>> variantUpdaters = new ArrayList<>();

    private final Function<A, String> idProvider;

    /**
     * Every field value computed on the previous frame, keyed by instance id; compared against to
     * skip unchanged values.
     */
    private Map<String, Set<OmniFrame.InstancedFieldInfo>> lastFrame = new HashMap<>();

    private final UsdContext context;

    /**
     * When true each collection element is a ReplicatedShape, and its copies, not the element
     * itself, are the instances.
     */
    private boolean useReplicatedShapes;

    public CollectionUsdRepresentation(
            UsdContext context,
            Iterable<A> population,
            List<String> assetPaths,
            String containingDirectory,
            Function<A, String> idProvider)
    {
        super(population, assetPaths, containingDirectory);
        this.idProvider = idProvider;
        this.context = context;
    }

    public CollectionUsdRepresentation(
            UsdContext context,
            A target, String assetPath,
            String primPath)
    {
        // Single-object form: primPath serves both as the containing directory and as the id of
        // the only instance.
        this(context, Collections.singletonList(target), Collections.singletonList(assetPath), primPath, a -> primPath);
    }

    public void addPositionUpdater(String path, Function<A, PositionAndScale> positionProvider) {
        // Passes a no-op transformator.
        addPositionUpdater(path, positionProvider, p -> { });
    }

    @MireMexInternalAPI
    public void addPositionUpdater(
            String primPath,
            Function<A, PositionAndScale> positionProvider,
            Consumer<PositionAndScale> transformator
    ) {
        var result = new AbstractPositionWatcher<A>(context.getCache()) {
            @Override
            public PositionAndScale getPosition(A a) {
                return positionProvider.apply(a);
            }

            @Override
            public String getFieldPath() {
                return primPath;
            }
        };
        // A null transformator is accepted and simply not added.
        if (transformator != null) {
            result.addTransformator(transformator);
        }
        // The watcher is registered as an ordinary attribute updater through its path, field name
        // and value.
        addAttrProvider(result);
    }

    @Override
    public void addAttrUpdater(String path, String fieldName, Function<A, Object> valueProvider) {
        registerAttrUpdater(new FieldUpdater<>(path, fieldName, valueProvider));
    }

    @Override
    public void addAttrUpdater(String fieldName, Function<A, Object> valueProvider) {
        // Root is considered as a prim with path ""
        registerAttrUpdater(new FieldUpdater<>(fieldName, valueProvider));
    }

    @MireMexInternalAPI
    void addAttrProvider(FieldProvider<A> provider) {
        registerAttrUpdater(new FieldUpdater<>(provider.getFieldPath(), provider.getFieldName(), provider::getFieldValue));
    }

    private void registerAttrUpdater(FieldUpdater<A> updater) {
        if (!attrUpdaters.add(updater)) {
            throw new RuntimeException(
                    String.format("Updater for attribute [%s:%s] already presented",
                            updater.getPath(),
                            updater.getFieldName()));
        }
        var sorter = Comparator.comparing((FieldUpdater<A> u) -> u.getPath());
        attrUpdaters.sort(sorter);
    }

    @Override
    public void addVariantUpdater(String path, String fieldName, Function<A, Object> valueProvider) {
        registerVariantUpdater(new FieldUpdater<>(path, fieldName, valueProvider));
    }

    @Override
    public void addVariantUpdater(String fieldName, Function<A, Object> valueProvider) {
        registerVariantUpdater(new FieldUpdater<>(fieldName, valueProvider));
    }

    @MireMexInternalAPI
    void addVariantProvider(FieldProvider<A> provider) {
        registerVariantUpdater(new FieldUpdater<>(
                provider.getFieldPath(), provider.getFieldName(), provider::getFieldValue));
    }

    private void registerVariantUpdater(FieldUpdater<A> updater) {
        if (!variantUpdaters.add(updater)) {
            throw new RuntimeException(
                    String.format("Updater for variant [%s:%s] already presented",
                            updater.getPath(),
                            updater.getFieldName()));
        }
        var sorter = Comparator.comparing((FieldUpdater<A> u) -> u.getPath());
        variantUpdaters.sort(sorter);
    }

    @SuppressWarnings("unchecked")
    protected Stream<A> streamInstances() {
        var collection = this.collection;
        if (!this.useReplicatedShapes) {
            return StreamSupport.stream(collection.spliterator(), true);
        }

        // each element is a replicated shape, its copies are the instances
        Iterator<A> iterator = collection.iterator();
        if (!iterator.hasNext()) {
            return Stream.empty();
        }
        List<ReplicatedShape> shapes = new ArrayList<>();
        shapes.add((ReplicatedShape)iterator.next());
        while (iterator.hasNext()) {
            shapes.add((ReplicatedShape)iterator.next());
        }
        // Flattens each shape into the stream of its copies; the result is cast to Stream<A>
        // unchecked and made parallel like the other branch.
        var stream = shapes.stream().flatMap(ReplicatedShape::stream);

        return ((Stream<A>)stream).parallel();
    }

    /**
     * Hook for subclasses; returning false skips an instance's field evaluation on frames that are
     * not full.
     */
    protected boolean isIncluded(A instance) {
        return true;
    }

    @MireMexInternalAPI
    public OmniFrame.FrameInfo generate(boolean fullFrame)
    {
        List<String> ids = new ArrayList<>();
        List<OmniFrame.InstancedFieldInfo> attributes = new ArrayList<>();
        List<OmniFrame.InstancedFieldInfo> variants = new ArrayList<>();
        Map<String, Set<OmniFrame.InstancedFieldInfo>> newFrame = new HashMap<>();
        // Each instance is turned into its own FrameGenerationResult on a parallel stream and the
        // concurrent queue gathers them, so workers only read lastFrame and the updater lists and
        // share no mutable state.
        for(var result : streamInstances().<ConcurrentLinkedQueue<FrameGenerationResult>>collect(

                ConcurrentLinkedQueue::new,
                (acum, v) -> {
                    FrameGenerationResult result = new FrameGenerationResult(idProvider.apply(v));
                    // An excluded instance still reports its id but with an empty newSet, so on
                    // the next frame none of its values are found in the cache and all of them are
                    // sent again.
                    if (fullFrame || isIncluded(v)) {
                        Set<OmniFrame.InstancedFieldInfo> cached = lastFrame.get(result.id);
                        attrUpdaters.forEach(updater -> {
                            var temp = new OmniFrame.InstancedFieldInfo(result.id, updater.getPath(),
                                    updater.getFieldName(), String.valueOf(updater.getFieldValue(v)));
                            result.newSet.add(temp);
                            // A value is sent when the frame is full, the id was not seen last
                            // frame, or the cached set has no equal entry; e.g. an attribute that
                            // went from "1.0" to "2.0" is sent, while one still "1.0" is dropped.
                            // Every value still goes into newSet for the next comparison.
                            if (fullFrame || cached == null || !cached.contains(temp)) {
                                result.attributes.add(temp);
                            }
                        });
                        // Variants follow the same rule as attributes and are checked against the
                        // same cached set.
                        variantUpdaters.forEach(updater -> {
                            var temp = new OmniFrame.InstancedFieldInfo(result.id, updater.getPath(),
                                    updater.getFieldName(), String.valueOf(updater.getFieldValue(v)));
                            result.newSet.add(temp);
                            if (fullFrame || cached == null || !cached.contains(temp)) {
                                result.variants.add(temp);
                            }
                        });
                    }
                    acum.add(result);
                },
                (acum1, acum2) -> acum1.addAll(acum2)))
        {
            // Every instance id is listed, changed or not; a repeated id overwrites the earlier
            // entry in newFrame.
            ids.add(result.id);
            attributes.addAll(result.attributes);
            variants.addAll(result.variants);
            newFrame.put(result.id, result.newSet);
        }
        // Replaces the cache wholesale, so ids absent from this frame are forgotten.
        lastFrame = newFrame;
        // The population is sent under the container path held by the superclass.
        return new OmniFrame.PopulationInfo(containerPath, ids, attributes, variants);
    }

    @Override
    @MireMexInternalAPI
    public void fillFrame(OmniFrame frame) {
        frame.addPopulationInfo(generate(frame.isFullFrame()));
    }

    public void useReplicatedShapes(boolean b) {
        this.useReplicatedShapes = b;
    }

    /**
     * Per-instance output: newSet holds all values computed this frame, while attributes and
     * variants hold only those to send.
     */
    private static record FrameGenerationResult(
            String id,
            Set<OmniFrame.InstancedFieldInfo> newSet,
            List<OmniFrame.InstancedFieldInfo> attributes,
            List<OmniFrame.InstancedFieldInfo> variants)
    {
        FrameGenerationResult(String id) {
            this(id, new HashSet<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * A path starting with /World is returned as is; otherwise it is combined under a per-agent
     * prim. For example, agent id 7 with path "Body" and no default name gives
     * combineUsdPaths("Agent7", "Body"), and a default name "Robot" uses "Robot7" instead. Without
     * an agent or a non-empty path, the element's USD id in decimal is returned.
     */
    protected static String resolvePath(UsdElement element, Agent agent, String agentPrimPath, String defaultPrimName) {
        if (agent != null && agentPrimPath != null && agentPrimPath.length() != 0) {
            if (agentPrimPath.startsWith("/World")) {
                return agentPrimPath;
            } else if (defaultPrimName == null) {
                return OmniverseHelper.combineUsdPaths("Agent"+agent.getId(), agentPrimPath);
            } else {
                return OmniverseHelper.combineUsdPaths(defaultPrimName+agent.getId(), agentPrimPath);
            }
        } else {
            return Long.toString(element.getOrGenerateUSDId());
        }
    }
}
