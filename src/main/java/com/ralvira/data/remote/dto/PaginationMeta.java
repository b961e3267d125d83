package com.ralvira.data.remote.dto;

/** Where a page stands: its number, its size and the total count. */
public final class PaginationMeta {
    public static final PaginationMeta$Companion Companion = new PaginationMeta$Companion();
    public int page;
    public int perPage;
    public int total;
}
