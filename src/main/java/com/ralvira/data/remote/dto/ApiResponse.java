package com.ralvira.data.remote.dto;

/** The backend's envelope: success, a message and an error code on failure, the payload. */
public final class ApiResponse<T> {
    public static final ApiResponse$Companion Companion = new ApiResponse$Companion();
    public boolean success;
    public String message;
    public String error;
    public T data;
}
