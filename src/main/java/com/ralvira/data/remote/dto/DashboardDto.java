/*
 * The user's totals as the backend sends them: distance in meters, duration in seconds, and counts
 * of pending and rejected activities.
 */
package com.ralvira.data.remote.dto;

/** The user's totals. */
public final class DashboardDto {
    public static final DashboardDto$Companion Companion = new DashboardDto$Companion();
    public int totalActivities;
    public double totalDistanceMeters;
    public long totalDurationSeconds;
    public int totalRewards;
    public int pendingActivities;
    public int rejectedActivities;
}
