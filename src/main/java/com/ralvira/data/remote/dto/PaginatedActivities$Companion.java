/*
 * Returns the shared PaginatedActivitiesSerializer instance used to encode and decode
 * PaginatedActivities.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.PaginatedActivitiesSerializer;

public final class PaginatedActivities$Companion {
    public final KSerializer serializer() {
        return PaginatedActivitiesSerializer.INSTANCE;
    }
}
