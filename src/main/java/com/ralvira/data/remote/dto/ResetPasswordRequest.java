/*
 * Password reset body: the username, the new password typed twice and the one-time code; unlike
 * the forgot-password request, it names the account by username rather than by identifier.
 */
package com.ralvira.data.remote.dto;

/** Sets a new password with the one-time code. */
public final class ResetPasswordRequest {
    public static final ResetPasswordRequest$Companion Companion = new ResetPasswordRequest$Companion();
    public String username;
    public String password;
    public String confirmPassword;
    /**
     * The one-time code is kept as a string, so any leading zeros are preserved.
     */
    public String totpCode;

    public ResetPasswordRequest() {
    }

    public ResetPasswordRequest(String username, String password, String confirmPassword, String totpCode) {
        this.username = username;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.totpCode = totpCode;
    }
}
