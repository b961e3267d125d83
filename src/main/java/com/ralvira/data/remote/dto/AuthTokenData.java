package com.ralvira.data.remote.dto;

/** A session: the bearer token and its user. */
public final class AuthTokenData {
    public static final AuthTokenData$Companion Companion = new AuthTokenData$Companion();
    public String token;
    public UserDto user;
}
