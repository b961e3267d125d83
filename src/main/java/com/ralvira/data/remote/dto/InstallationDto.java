package com.ralvira.data.remote.dto;

/** A registered installation, with the backend's settings. */
public final class InstallationDto {
    public static final InstallationDto$Companion Companion = new InstallationDto$Companion();
    public long id;
    public String installationId;
    public ConfigDto config;
}
