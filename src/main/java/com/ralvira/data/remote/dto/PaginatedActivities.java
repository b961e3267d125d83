package com.ralvira.data.remote.dto;

import java.util.List;

/** One page of the user's activities. */
public final class PaginatedActivities {
    public static final PaginatedActivities$Companion Companion = new PaginatedActivities$Companion();
    public List<ActivityDto> items;
    public PaginationMeta meta;
}
