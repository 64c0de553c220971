/*
 * Lists the five kinds of model element that an editor input can refer to. Each kind pairs a model
 * element class with the collection of those elements that a model holds. A static map built after
 * the constants turns a class back into its kind. The kind names double as memento attribute keys.
 */
package com.miremex.views.fulljava;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.options.OptionsList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

enum ElementKind
{
    AOC
            {

                @Override
                Class<? extends AbstractModelElement> getElementClass()
                {
                    return ActiveObjectClass.class;
                }

                @Override
                Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model)
                {
                    return model.getActiveObjectClasses();
                }

            },

    JAVA_CLASS
            {
                @Override
                Class<? extends AbstractModelElement> getElementClass()
                    {
                        return JavaClass.class;
                    }

                @Override
                Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model)
                {
                    return model.getJavaClasses();
                }

            },

    OPTIONS_LIST
            {

                @Override
                Class<? extends AbstractModelElement> getElementClass()
                {
                    return OptionsList.class;
                }

                @Override
                Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model)
                {
                    return model.getOptionsLists();
                }
            },

    DIMENSION
            {

                @Override
                Class<? extends AbstractModelElement> getElementClass()
                {
                    return Dimension.class;
                }

                @Override
                Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model)
                {
                    return model.getDimensions();
                }
            },

    EXPERIMENT
            {

                @Override
                Class<? extends AbstractModelElement> getElementClass()
                {
                    return Experiment.class;
                }

                @Override
                Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model)
                {
                    return model.getExperiments();
                }
            };

    /**
     * The lookup is by exact class: a subclass of a mapped class gets null, because the map is
     * keyed only by the five classes that getElementClass returns.
     */
    static ElementKind fromClass(Class<?> clazz)
    {
        return kindByClass.get(clazz);
    }

    static Set<String> getNames()
    {
        // The set is built lazily on the first call and then cached.
        if (names == null)
        {
            names = new HashSet<String>(ElementKind.values().length);
            for (ElementKind kind : ElementKind.values())
            {
                names.add(kind.toString());
            }
        }
        // A fresh copy is returned each time, so callers can change it (as readKind does with
        // retainAll) without altering the cache.
        return new HashSet<String>(names);
    }

    // model element class this kind stands for
    abstract Class<? extends AbstractModelElement> getElementClass();

    /**
     * Each constant returns the model's own collection for its kind by delegating to a single
     * OMModel getter.
     */
    abstract Collection<? extends OMAbstractModelElement> getElementsIn(OMModel model);

    private static Map<Class<?>, ElementKind> kindByClass;
    private static Set<String> names;
    /**
     * This block runs after all constants exist, because enum constants are created before the
     * remaining static initializers in textual order, so values() is complete here. If two kinds
     * returned the same class, the later one would replace the earlier one in the map.
     */
    static
    {
        kindByClass = new HashMap<Class<?>, ElementKind>();
        for (ElementKind kind : ElementKind.values())
        {
            kindByClass.put(kind.getElementClass(), kind);
        }
    }
}
