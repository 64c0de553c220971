package com.miremex.engine.presentation;

import java.awt.Color;

/**
 * Ambient 3D light
 */
public class Light3DAmbient extends Light3D {

    private static final long serialVersionUID = -634412677447178062L;

    /**
     * Constructs an ambient 3D light and sets the light properties.
     *
     * @param interactive whether the light is interactive.
     * @param diffuseColor the diffuse {@link Color} of the light.
     * @param specularColor the specular {@link Color} of the light.
     * @param ambientColor the ambient {@link Color} of the light.
     * @param global whether the light is global.
     */
    public Light3DAmbient(boolean interactive, Color diffuseColor, Color specularColor, Color ambientColor, boolean global) {
        super(interactive, diffuseColor, specularColor, ambientColor, global);
    }

    /**
     * Narrows the return type. Being final, subclasses cannot override it, and the copy is made
     * through Light3D.clone.
     */
    @Override
    public final Light3DAmbient clone() {
        return (Light3DAmbient)super.clone();
    }

}
