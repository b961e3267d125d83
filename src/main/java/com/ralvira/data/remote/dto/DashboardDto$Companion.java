/*
 * Returns the shared DashboardDtoSerializer instance used to encode and decode DashboardDto.
 */
package com.ralvira.data.remote.dto;

import unnamed.DashboardDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class DashboardDto$Companion {
    public final KSerializer serializer() {
        return DashboardDtoSerializer.INSTANCE;
    }
}
