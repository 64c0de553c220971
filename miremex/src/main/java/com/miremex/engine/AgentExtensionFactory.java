package com.miremex.engine;

import com.miremex.engine.internal.ExceptionFactory;

import java.util.HashMap;
import java.util.Map;

public abstract class AgentExtensionFactory<T extends AgentExtension> {

    private static final Map<Class<? extends AgentExtension>, AgentExtensionFactory<?>> factories =
            new HashMap<Class<? extends AgentExtension>, AgentExtensionFactory<?>>();

    /**
     * Maps each base class to exactly one factory. A second registration replaces the first and
     * only logs a warning. A null class or factory throws NullPointerException.
     */
    public static synchronized <T extends AgentExtension> void register(Class<T> baseClass, AgentExtensionFactory<? extends T> ff) {
        if (baseClass != null && ff != null) {
            AgentExtensionFactory<?> prev = factories.put(baseClass, ff);
            if (prev != null) {
                ExceptionFactory.warning("Duplicate agent extension factory registration for class: %s, existing factory: %s (instance of %s)",
                        new Object[]{baseClass, prev, prev.getClass()});
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Returns null when no factory was registered for exactly baseClass; registrations for
     * superclasses or subclasses are not consulted.
     */
    @MireMexInternalAPI
    public static <T extends AgentExtension> AgentExtensionFactory<? extends T> get(Class<T> baseClass) {
        // An extension class registers its factory when it is initialized, which naming the class
        // alone does not do: it is initialized here first.
        try {
            Class.forName(baseClass.getName(), true, baseClass.getClassLoader());
        } catch (ClassNotFoundException e) {
            // the class is loaded already, as baseClass names it
        }
        return (AgentExtensionFactory<? extends T>) factories.get(baseClass);
    }

    public abstract T create(com.miremex.engine.Agent agent);
}
