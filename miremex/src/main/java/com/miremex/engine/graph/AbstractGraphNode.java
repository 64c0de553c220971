package com.miremex.engine.graph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds at most one info object per type string. The map is serialized with the node, unlike the
 * transient links in subclasses.
 */
public abstract class AbstractGraphNode<T extends IGraphNodeInfo> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Map<String, T> infos = new HashMap<String, T>();

    protected AbstractGraphNode() {
    }

    /**
     * Checks an information object with specified type exists
     *
     * @param type type of the information object to check
     * @return true if the information object for the specified type exists, otherwise false
     */
    public boolean isSupportedInfo(String type) {
        return infos.containsKey(type);
    }

    /**
     * Finds information object of specified type
     *
     * @param type type of the information object to find
     * @return found instance of the information object
     */
    @SuppressWarnings("unchecked")
    public <V extends T> V getInfo(String type) {
        // Returns null for an unknown type. The cast is unchecked, so a wrong V fails at the
        // caller's assignment, not here.
        return (V) infos.get(type);
    }

    /**
     * Adds information object of the specified type
     *
     * @param type type of the information object to add
     * @return replaced instance of the information object
     */
    @SuppressWarnings("unchecked")
    public <V extends T> V addInfo(String type, T info) {
        // A previous info of the same type is replaced and returned, null if none. It is not
        // disposed.
        return (V) infos.put(type, info);
    }

    /**
     * Removes information object of the specified type
     *
     * @param type type of the information object to remove
     * @return removed instance of the information object
     */
    @SuppressWarnings("unchecked")
    public <V extends T> V removeInfo(String type) {
        return (V) infos.remove(type);
    }

    public void dispose() {
        // Only infos still in the map are disposed. Those taken out through removeInfo are left to
        // the caller.
        for (T info : infos.values()) {
            info.dispose();
        }
        infos.clear();
    }
}
