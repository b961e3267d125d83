/*
 * Wraps one batch of location samples as a points list, which is the body for an activity's
 * points.
 */
package com.ralvira.data.remote.dto;

import java.util.List;

/** One batch of points for an activity. */
public final class SubmitPointsRequest {
    public static final SubmitPointsRequest$Companion Companion = new SubmitPointsRequest$Companion();
    public List<PointDto> points;

    /**
     * The empty constructor leaves points null.
     */
    public SubmitPointsRequest() {
    }

    public SubmitPointsRequest(List<PointDto> points) {
        this.points = points;
    }
}
