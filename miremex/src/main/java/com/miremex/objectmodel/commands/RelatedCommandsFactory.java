/*
 * Keeps a static registry of relation processors and, on first lookup, builds one
 * RelatedCommandsFactory per property name from it. The static block fills the registry with the
 * built-in processors plus one processor per property name listed for agent links, area slope and
 * scale. Other code may add more through registerProcessor until get is first called. That first
 * call loads FactoryHolder, which builds the map and then clears the registry, closing
 * registration.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.AgentLink;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelatedCommandsFactory extends AbstractCommandsFactory {

    private volatile static List<RelationsProcessor> processors = new CopyOnWriteArrayList<>();

    static {
        new RelatedCommandsFactoryProcessors().getProcessors().forEach(RelatedCommandsFactory::registerProcessor);

        for (String propName : (Set<String>) (Set) AgentLink.COMMON_BIDIRECTIONAL_PROPERTIES) {
            registerProcessor(new AgentLinkCommonBidirectionalPropertyProcessor(propName));
        }

        for (String propName : AreaSlopeProcessor.CHECK_RELATED_AREA_PROPERTIES) {
            registerProcessor(new AreaSlopeProcessor(propName));
        }

        for (String propName : ScaleProcessor.CHECK_RELATED_SCALE_PROPERTIES) {
            registerProcessor(new ScaleProcessor(propName));
        }
    }


    static public void registerProcessor(RelationsProcessor processor) {
        // Once FactoryHolder has run, processors is null and requireNonNull throws a
        // NullPointerException with this message instead of the processor being ignored.
        Objects.requireNonNull(processors, "It is too late to register a processor").add(processor);
    }

    /**
     * The parameter shadows the static field, so this reads the given list, and each entry still
     * goes through registerProcessor's closed-registry check.
     */
    static public void registerProcessors(RelationsProcessorsList processors) {
        processors.getProcessors().forEach(RelatedCommandsFactory::registerProcessor);
    }


    public RelatedCommandsFactory(List<RelationsProcessor> processors) {
        super(processors);
    }

    /**
     * Builds the factories on first use; registration is closed afterwards.
     */
    private static class FactoryHolder {
        static final Map<String, RelatedCommandsFactory> factories = RelatedCommandsFactory
                .createFactories(processors, RelatedCommandsFactory::new);

        static {
            // Runs after factories is built, because static initialisers execute in textual order.
            processors = null;
        }
    }

    /**
     * Returns null for a property name that has no factory in the map.
     */
    public static RelatedCommandsFactory get(String propertyName) {
        return FactoryHolder.factories.get(propertyName);
    }
}
