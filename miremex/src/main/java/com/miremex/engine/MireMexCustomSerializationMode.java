package com.miremex.engine;

/**
 * Type for customs types of serializations
 */
@MireMexInternalAPI
public enum MireMexCustomSerializationMode {
    /**
     * The only mode, and the default of MireMexCustomSerialization.value().
     */
    REFERENCE,
}
