package com.ralvira.data.remote.dto;

/** The finished activity and the anti-cheat verdict on it. */
public final class FinishActivityResponseDto {
    public static final FinishActivityResponseDto$Companion Companion = new FinishActivityResponseDto$Companion();
    public ActivityDto activity;
    public AntiCheatDisplayDto antiCheat;
}
