/*
 * Creates figures for model elements by looking up a creation function registered for the
 * element's class. Shadow creation does the same, except that flows become auxiliary figures
 * instead.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.graphicaleditor.figures.model.AuxFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;

import java.util.function.Function;

public class FigureFactory extends AbstractFactory {
    public static AbstractFigure createFigure(OMAbstractModelElement element) {
        // The lookup uses the exact runtime class, so an unregistered class, including a subclass
        // of a registered one, yields null.
        Function<AbstractModelElement, AbstractFigure> func = figures.get(element.getClass());
        return func == null ? null : func.apply((AbstractModelElement) element);
    }

    /**
     * Use this method for creating shadow elements
     *
     * @param element the model element
     * @return corresponding AbstractFigure
     */
    public static AbstractFigure createShadowFigure(OMAbstractModelElement element) {
        // Flow elements are shown with an AuxFigure instead of their registered figure, and every
        // other element falls through to createFigure.
        if (element instanceof OMFlow) {
            return new AuxFigure((AbstractFormulaVariable)element);
        } else {
            return createFigure(element);
        }
    }
}
