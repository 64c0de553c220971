package com.miremex.cloud.service.miremex_8_8_1.api.user;

/**
 * order is a primitive int, so it is 0 when never set.
 */
public class SocialLoginDto {

    // FIXME this class should be final immutable

    public String name;

    public String endpointSubpath;

    public String postData;

    public String[] headers;

    public String imageUrl;

    public int order;
}
