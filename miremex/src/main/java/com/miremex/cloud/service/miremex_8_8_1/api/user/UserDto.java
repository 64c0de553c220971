/*
 * Identifies a user by a UUID string together with first and last name.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.user;

public class UserDto {
    public String uuid;
    public String firstName;
    public String lastName;
}
