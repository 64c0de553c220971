package com.miremex.engine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation is used to set custom serialization behavior for fields.
 */
@MireMexInternalAPI
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MireMexCustomSerialization {

    /**
     * @return mode for serialization of object with set annotation
     */
    MireMexCustomSerializationMode value() default MireMexCustomSerializationMode.REFERENCE;
}
