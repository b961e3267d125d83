/*
 * Body that registers this app installation with the backend by its installation id and platform
 * name.
 */
package com.ralvira.data.remote.dto;

/** Registers this installation. */
public final class RegisterInstallationRequest {
    public static final RegisterInstallationRequest$Companion Companion = new RegisterInstallationRequest$Companion();
    public String installationId;
    public String platform;

    /**
     * The empty constructor leaves both fields null.
     */
    public RegisterInstallationRequest() {
    }

    public RegisterInstallationRequest(String installationId, String platform) {
        this.installationId = installationId;
        this.platform = platform;
    }
}
