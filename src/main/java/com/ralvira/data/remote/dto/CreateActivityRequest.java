/*
 * Request body that starts an activity on the backend, holding the client's own activity id, the
 * type and the start time, all as strings.
 */
package com.ralvira.data.remote.dto;

/** Creates an activity on the backend for a local one. */
public final class CreateActivityRequest {
    public static final CreateActivityRequest$Companion Companion = new CreateActivityRequest$Companion();
    public String clientActivityId;
    public String type;
    public String startedAt;

    /**
     * The empty constructor leaves all three fields null.
     */
    public CreateActivityRequest() {
    }

    public CreateActivityRequest(String clientActivityId, String type, String startedAt) {
        this.clientActivityId = clientActivityId;
        this.type = type;
        this.startedAt = startedAt;
    }
}
