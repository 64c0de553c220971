package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

/**
 * type is a free-form string, not a ModelDataTypeDto constant.
 */
public class ModelTagDto {

    // TODO this class should be final immutable

    public String name;

    /**
     * "int", "string", "double", etc.
     */
    public String type;
}
