package com.ralvira.data.remote.dto;

/** A response without payload. */
public final class EmptyData {
    public static final EmptyData$Companion Companion = new EmptyData$Companion();
}
