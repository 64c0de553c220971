/*
 * Carries one input file reference as three public strings (resource name, file name and hash),
 * which can be set directly or through the three-argument constructor.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.project.data;

public class InputFileDto {

    // FIXME this class should be final immutable

    public String resourceName;
    public String fileName;
    public String hash;

    public InputFileDto() {
    }

    public InputFileDto(String resourceName, String fileName, String hash) {
        this.fileName = fileName;
        this.hash = hash;
        this.resourceName = resourceName;
    }
}
