package com.ralvira.data.remote.dto;

/** Finishes an activity: its end time and the number of points recorded. */
public final class FinishActivityRequest {
    public static final FinishActivityRequest$Companion Companion = new FinishActivityRequest$Companion();
    public String endedAt;
    public int pointsCount;

    public FinishActivityRequest() {
    }

    public FinishActivityRequest(String endedAt, int pointsCount) {
        this.endedAt = endedAt;
        this.pointsCount = pointsCount;
    }
}
