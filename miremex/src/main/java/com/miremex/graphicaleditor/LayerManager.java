package com.miremex.graphicaleditor;

import org.eclipse.draw2d.IFigure;

public interface LayerManager {
    /**
     * Shared identity key; a plain Object equals only itself.
     */
    static final Object ID =  new Object();


	/**
	 * Returns the layer registered under the given key.
	 * @param key The key identifying the layer.
	 */
	IFigure getLayer(Object key);
}
