package com.ralvira.data.remote.dto;

import java.util.List;

/** The backend's anti-cheat verdict on a finished activity, for display. */
public final class AntiCheatDisplayDto {
    public static final AntiCheatDisplayDto$Companion Companion = new AntiCheatDisplayDto$Companion();
    public String validationStatus;
    public Double score;
    public List<String> reasons;
}
