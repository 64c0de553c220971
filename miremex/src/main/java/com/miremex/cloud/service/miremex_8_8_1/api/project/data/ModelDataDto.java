/*
 * Holds one named, typed model data item whose value travels as a serialized string.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

public class ModelDataDto {
    public String name;

    public ModelDataTypeDto type;

    /**
     * Optional (for dates)
     */
    public String units;

    /**
     * Serialized data
     */
    public String value;
}
