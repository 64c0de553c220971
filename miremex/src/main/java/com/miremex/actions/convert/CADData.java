/*
 * Holds a CAD drawing together with those of its layers whose names appear in a given name list,
 * plus a flag telling callers whether to hide them. The accessors return these as stored, and
 * empty() reports when no layer name matched.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;

import java.util.List;
import java.util.stream.Collectors;

public class CADData {
    private OMCADDrawing cad;
    private List<OMCADLayer> layers;
    private boolean hideLayerFlag;

    private CADData() {}

    public CADData(OMCADDrawing cad, List<String> layerNames, boolean hideLayer) {
        this.cad = cad;
        this.hideLayerFlag = hideLayer;
        // Matched layers keep the drawing's own order, not the order of layerNames, and a name
        // repeated in layerNames adds its layer only once.
        this.layers = cad.getLayers()
                .stream()
                .filter(l -> layerNames.contains(l.getName()))
                .collect(Collectors.toList());
    }

    public boolean empty() {
        return this.layers.isEmpty();
    }

    public List<OMCADLayer> layers() {
        return this.layers;
    }

    public boolean hideLayer() {
        return hideLayerFlag;
    }

    public OMCADDrawing getCad() {
        return cad;
    }
}
