/*
 * Describes one file resource by its hash and local path, both annotated @NotBlank.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.resources;

import jakarta.validation.constraints.NotBlank;

public class FileResourceDto {

    @NotBlank
    public String hash;

    @NotBlank
    public String localPath;
}
