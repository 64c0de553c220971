package com.miremex.cloud.service.miremex_8_8_1.api.resources;

/**
 * Both fields are plain strings and start out null.
 */
public class PresignedURLDto {

    // FIXME this class should be final immutable

    public String hash;
    public String url;

}
