/*
 * Static access point to a single pluggable rasterizer factory: a subclass is registered through
 * setupFactory, and each static createRasterizer overload forwards to the matching newRasterizer
 * on it.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

public abstract class OMRasterizerFactory {

    abstract public OMRasterizer newRasterizer(Collection<OMAbstractModelElement> elements);

    abstract public OMRasterizer newRasterizer(Collection<OMAbstractModelElement> elements, boolean transparentBG);

    abstract public OMRasterizer newRasterizer(Collection<OMAbstractModelElement> elements, OMAbstractContainerElement context, boolean isAutoScale);

    /**
     * Until setupFactory stores a factory, every create call throws NullPointerException.
     */
    public static OMRasterizer createRasterizer(Collection<OMAbstractModelElement> elements) {
        return factory.newRasterizer(elements);
    }

    public static OMRasterizer createRasterizer(Collection<OMAbstractModelElement> elements, boolean transparentBG) {
        return factory.newRasterizer(elements, transparentBG);
    }

    public static OMRasterizer createRasterizer(Collection<OMAbstractModelElement> elements, OMAbstractContainerElement context, boolean isAutoScale) {
        return factory.newRasterizer(elements, context, isAutoScale);
    }

    /**
     * Only the first non-null registration takes effect; later calls are ignored.
     */
    public static void setupFactory(OMRasterizerFactory factory) {
        if(OMRasterizerFactory.factory == null) {
            OMRasterizerFactory.factory = factory;
        }
    }

    /**
     * Being volatile, a factory stored by one thread is visible to create calls on other threads.
     */
    private static volatile OMRasterizerFactory factory = null;
}
