/*
 * Login body: one identifier field takes either the username or the email, sent with the password.
 */
package com.ralvira.data.remote.dto;

/** Logs in by username or email. */
public final class LoginRequest {
    public static final LoginRequest$Companion Companion = new LoginRequest$Companion();
    public String identifier;
    public String password;

    /**
     * The empty constructor leaves both fields null.
     */
    public LoginRequest() {
    }

    public LoginRequest(String identifier, String password) {
        this.identifier = identifier;
        this.password = password;
    }
}
