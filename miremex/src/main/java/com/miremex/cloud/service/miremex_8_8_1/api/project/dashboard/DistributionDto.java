/*
 * Value changer that adds a probability distribution type. Apart from that field, its JSON shape
 * matches EditBoxDto.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.dashboard;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ProbabilityDistributionTypeDto;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "DistributionDto881")
public class DistributionDto extends ValueChangerDto {
    public ProbabilityDistributionTypeDto distributionType;
}
