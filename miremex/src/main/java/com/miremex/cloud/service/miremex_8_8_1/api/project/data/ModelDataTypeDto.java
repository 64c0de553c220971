/*
 * Lists the kinds of model data a ModelDataDto can declare, from plain scalars through random,
 * ranged and statistical types to reserved names for system entries such as stop settings and
 * memory limits.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

public enum ModelDataTypeDto {

    // base data types

    STRING,
    DOUBLE,
    INTEGER,
    LONG,
    DATE_TIME,
    BOOLEAN,

    // random types

    RANDOM_DOUBLE,
    RANDOM_INTEGER,
    RANDOM_BOOLEAN,

    // specialized types

    FIXED_RANGE_DOUBLE,
    FIXED_RANGE_INTEGER,
    FIXED_RANGE_LONG,

    DATA_SET,

    HISTOGRAM_DATA,
    HISTOGRAM_2D_DATA,
    STATISTICS_DISCRETE,
    STATISTICS_CONTINUOUS,

    // system-reserved types

    MODEL_OUTPUT_NAME,

    INPUT_FILE,
    OUTPUT_FILE,

    STOP_MODE,

    START_TIME,
    STOP_TIME,

    START_DATE,
    STOP_DATE,

    MAX_MEMORY
}
