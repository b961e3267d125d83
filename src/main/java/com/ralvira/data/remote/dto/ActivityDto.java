package com.ralvira.data.remote.dto;

/** An activity as the backend reports it, with its validation and decision. */
public final class ActivityDto {
    public static final ActivityDto$Companion Companion = new ActivityDto$Companion();
    public long id;
    public String clientActivityId;
    public String type;
    public String startedAt;
    public String endedAt;
    public String validationStatus;
    public Double validationScore;
    public Double distanceMeters;
    public Integer rewardPoints;
    public String decisionStatus;
    public String decisionReason;
}
