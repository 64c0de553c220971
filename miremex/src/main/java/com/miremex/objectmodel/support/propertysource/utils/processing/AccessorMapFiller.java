package com.miremex.objectmodel.support.propertysource.utils.processing;

import com.miremex.objectmodel.elements.util.StringUtilities.JavaBeanPrefix;

import java.lang.reflect.Field;

/**
 * Fills the map of the getters of the properties: "isX" for a boolean field, else "getX".
 */
public class AccessorMapFiller extends AbstractMapFiller {
    @Override
    protected JavaBeanPrefix getJavaBeanPrefix(Field field) {
        return field.getType() == boolean.class ? JavaBeanPrefix.IS : JavaBeanPrefix.GET;
    }
}
