/*
 * Carries a model's identifiers and flags. No field is validated, and published stays false when
 * it is absent from the input.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "ModelDto881")
public class ModelDto {
    public String uuid;
    public String name;
    public String imageHash;
    public String maintenanceExpirationDate;
    public boolean published;

}
