/*
 * Base agent extension that holds its agent and a next link, so extensions form a chain through
 * next_xjal and setNext_xjal. Error creation is delegated to the agent. The set of supported
 * interfaces is computed once per concrete class and kept in a static map shared by all instances.
 * The destroy and removal hooks do nothing by default, and priority defaults to P_USER_EXT.
 */
package com.miremex.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@MireMexInternalAPI
public abstract class AgentExtensionImpl implements AgentExtension, Serializable {
    private static final long serialVersionUID = -8968321929398744951L;

    /**
     * The agent is transient and is skipped by default serialization, while next is written with
     * the extension.
     */
    transient com.miremex.engine.Agent agent;
    AgentExtension next;

    private static final Map<Class<? extends AgentExtension>, Set<Class<?>>> supportedInterfaceCache = new HashMap<Class<? extends AgentExtension>, Set<Class<?>>>();

    public AgentExtensionImpl(com.miremex.engine.Agent agent) {
        this.agent = agent;
    }

    @Override
    public com.miremex.engine.Agent getAgent() { return agent; }

    @Override
    @MireMexInternalAPI
    public boolean supportsInterface_xjal(Class<?> intfc) {
        // This lookup fills the cache on the first query for a concrete class; later queries are
        // map and set lookups only.
        Set<Class<?>> iset = supportedInterfaceCache.get(this.getClass());
        if (iset == null) {
            iset = AgentExtensionImpl.getSupportedInterfaces_xjal(this.getClass());
            supportedInterfaceCache.put(getClass(), iset);
        }
        return iset.contains(intfc);
    }

    @MireMexInternalAPI
    public static Set<Class<?>> getSupportedInterfaces_xjal(final Class<? extends AgentExtension> extClass) {
        final Set<Class<?>> supportedInterfaces = new HashSet<Class<?>>();
        collectInterfaces(supportedInterfaces, extClass);
        return supportedInterfaces;
    }

    // collects the class, its superclasses and interfaces that are agent extensions
    private static void collectInterfaces(Set<Class<?>> set, Class<?> cls) {
        // Recursion stops at any type that is not an AgentExtension. For a subclass of this class,
        // the set holds the subclass, AgentExtensionImpl and AgentExtension, but never Object or
        // Serializable.
        if (!(AgentExtension.class.isAssignableFrom(cls))) return;
        set.add(cls);
        Class<?> s = cls.getSuperclass();
        if (s != null) {
            collectInterfaces(set, s);
        }
        for (Class<?> intfc : cls.getInterfaces()) {
            collectInterfaces(set, intfc);
        }
    }

    public RuntimeException error(String fmt) {
        return agent.error(fmt);
    }

    public RuntimeException error(final String fmt, final Object... params) {
        return agent.error(fmt, params);
    }

    @Override
    @MireMexInternalAPI
    public void onDestroy() {
    }

    @Override
    @MireMexInternalAPI public final AgentExtension next_xjal() { return next; }

    @Override
    @MireMexInternalAPI public final void setNext_xjal(AgentExtension next) { this.next = next; }

    @Override
    @MireMexInternalAPI public int priority() {
        return AgentExtension.P_USER_EXT;
    }

    @Override
    @MireMexInternalAPI
    public void onExtensionRemoved(AgentExtension extension) {
    }
}
