/*
 * A user account as the backend returns it: numeric id, username and email.
 */
package com.ralvira.data.remote.dto;

/** A user account. */
public final class UserDto {
    public static final UserDto$Companion Companion = new UserDto$Companion();
    public long id;
    public String username;
    public String email;
}
