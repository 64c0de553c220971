/*
 * Creates palette elements by reflection: create instantiates the given class, casts it to
 * FakeAgent, gives it a new Label at x = 10 and returns it. elementTypeNameByClass reads the type
 * name from the class's annotation metadata.
 */
package com.miremex.views.palette;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.ui.ada;
import com.miremex.util.ErrorHandlingUtils;

public class FakeAgentFactory implements ada {

    public <T extends AbstractModelElement> T create(Class<T> c, IContainer parent) {
        try {
            @SuppressWarnings("unchecked")
            T result = (T)(c.newInstance());
            ((FakeAgent)result).setLabel(new Label());
            ((FakeAgent)result).getLabel().setX(10.0);
            return result;
        } catch (final Exception e) {
            // Any failure, including a class that is not a FakeAgent, is logged through the plugin
            // and yields null, so callers must handle null.
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
            return null;
        }
    }

    public String elementTypeNameByClass(Class<? extends AbstractModelElement> clazz) {
        return AnnotationAnalyser.getElementEntry(clazz).getNameInfo().getTypeName();
    }

}
