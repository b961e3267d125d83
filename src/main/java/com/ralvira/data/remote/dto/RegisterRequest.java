/*
 * Sign-up body with username, email and the password typed twice; this class only carries password
 * and confirmPassword and does not compare them.
 */
package com.ralvira.data.remote.dto;

/** Creates an account. */
public final class RegisterRequest {
    public static final RegisterRequest$Companion Companion = new RegisterRequest$Companion();
    public String username;
    public String email;
    public String password;
    public String confirmPassword;

    public RegisterRequest() {
    }

    public RegisterRequest(String username, String email, String password, String confirmPassword) {
        this.username = username;
        this.email = email;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
