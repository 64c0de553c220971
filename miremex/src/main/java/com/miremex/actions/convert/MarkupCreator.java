/*
 * Narrows the shapes to those convertible for a ShapeType, optionally hides the CAD layers being
 * converted, and creates elements of a chosen ElementKind. make gathers both steps into one
 * CompoundCommand, with the layer change first, and looks up the classes to create through
 * NewElement.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.ui.CadConversionHelper;
import com.miremex.ui.ElementKind;
import com.miremex.ui.ShapeType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MarkupCreator extends BaseMarkupCreator  {

    private ShapeType shapeFilter;
    private ElementKind markupType;
    private CADData cadData;
    
    // shouldn't use it
    private MarkupCreator() {
    }

    public MarkupCreator(CADData cadData, ShapeType shapeFilter, ElementKind markupType) {
        this.cadData = cadData;
        this.shapeFilter = shapeFilter;
        this.markupType = markupType;
    }
    
    @Override
    public CompoundCommand make() {
        
        // Narrows shapes in place to the elements that some CadConversionHelper reports as
        // convertible, so the element creation below sees only those.
        shapes.retainAll(shapes.stream().map(src -> new CadConversionHelper(src, shapeFilter)).filter(CadConversionHelper::isConvertible).map(CadConversionHelper::getElement).collect(Collectors.toList()));
        // hide layers
        CompoundCommand command = new CompoundCommand();
        if (cadData.hideLayer()) {            
            OMCADDrawing drawing = cadData.getCad();
            List<OMCADLayer> layers = drawing.getLayers();
            List<OMCADLayer> filter = cadData.layers();
            List<CADLayer> newLayers = new ArrayList<>();
            for (OMCADLayer layer : layers) {
                // A layer stays visible only if it is not among the converted layers and was
                // already visible. For example, a visible layer in cadData.layers() becomes
                // hidden, and a hidden layer outside it stays hidden.
                boolean isVisible = !filter.contains(layer) && layer.isVisible();
                newLayers.add(new CADLayer(layer.getName(), isVisible, layer.getColor()));
            }
            // The whole layer list is replaced with fresh CADLayer values through a single
            // property change.
            command.addCommand(PropertyChangeCommandFactory.createCommand(drawing, "CAD layers", newLayers));
        }
        command.addCommand(createElementsCommand(new NewElement(markupType)));
        return command;
    }

    @Override
    public boolean filter(OMCADLayer layer) {
        return cadData.layers().contains(layer);
    }

}
