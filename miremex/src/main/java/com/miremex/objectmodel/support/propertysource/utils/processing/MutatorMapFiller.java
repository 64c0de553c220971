package com.miremex.objectmodel.support.propertysource.utils.processing;

import com.miremex.objectmodel.elements.util.StringUtilities.JavaBeanPrefix;

import java.lang.reflect.Field;

/**
 * Fills the map of the setters of the properties.
 */
public class MutatorMapFiller extends AbstractMapFiller {
    @Override
    protected JavaBeanPrefix getJavaBeanPrefix(Field field) {
        return JavaBeanPrefix.SET;
    }
}
