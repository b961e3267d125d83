package com.ralvira.data.remote.dto;

/** The backend's validation settings, sent with an installation's registration. */
public final class ConfigDto {
    public static final ConfigDto$Companion Companion = new ConfigDto$Companion();
    public double maxWalkingSpeed;
    public double maxCyclingSpeed;
    public int minPoints;
}
