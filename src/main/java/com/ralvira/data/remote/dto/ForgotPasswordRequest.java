package com.ralvira.data.remote.dto;

/** Asks for a one-time reset code for the account with this username or email. */
public final class ForgotPasswordRequest {
    public static final ForgotPasswordRequest$Companion Companion = new ForgotPasswordRequest$Companion();
    public String identifier;

    public ForgotPasswordRequest() {
    }

    public ForgotPasswordRequest(String identifier) {
        this.identifier = identifier;
    }
}
