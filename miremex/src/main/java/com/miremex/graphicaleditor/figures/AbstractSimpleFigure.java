/*
 * Base for figures that keep a typed model element of their own and react only to the x and y
 * properties. Its ignored check adds that element's ignored status to the ancestor check done by
 * the superclass.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public abstract class AbstractSimpleFigure<T extends OMAbstractModelElement> extends AbstractFigure {
    /**
     * The no-argument super constructor leaves the inherited element null, so this field is what
     * isIgnored checks.
     */
    private final T modelElement;
    /**
     * One set shared by every instance, so it must not be modified.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y"});

    public AbstractSimpleFigure(T modelElement) {
        super();
        this.modelElement = modelElement;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public boolean isIgnored() {
        if (super.isIgnored())
            return true;
        return ModelUtilities.isIgnored(modelElement);
    }

    public T getElement() {
        return modelElement;
    }
}
