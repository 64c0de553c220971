/*
 * Lists the probability distribution kinds a model setting can use.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

public enum ProbabilityDistributionTypeDto {
    RANDOM_TRUE,
    RANDOM_FALSE,
    UNIFORM,
    UNIFORM_DISCRETE
}
