package com.ralvira.data.remote.dto;

/** Deletes the signed-in account; the identifier (username or email) confirms it. */
public final class DeleteAccountRequest {
    public static final DeleteAccountRequest$Companion Companion = new DeleteAccountRequest$Companion();
    public String identifier;

    public DeleteAccountRequest() {
    }

    public DeleteAccountRequest(String identifier) {
        this.identifier = identifier;
    }
}
