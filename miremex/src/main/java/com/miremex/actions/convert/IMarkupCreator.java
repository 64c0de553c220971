/*
 * Contract for objects that turn level elements into markup. The setters supply the source
 * element, target container and shapes; make returns a CompoundCommand that builds the markup;
 * layers and filter expose which CAD layers take part.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;

import java.util.List;

public interface IMarkupCreator {
    void setSourceElement(OMAbstractLevelElement sourceElement);
    void setContainer(IContainer contrainer);
    void setShapes(List<AbstractLevelElement> shapes);
    CompoundCommand make();
    
    List<OMCADLayer> layers();
    boolean filter(OMCADLayer layer);
}
