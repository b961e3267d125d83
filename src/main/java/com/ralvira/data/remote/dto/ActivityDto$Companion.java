/*
 * Returns the shared ActivityDtoSerializer instance that kotlinx.serialization uses for
 * ActivityDto.
 */
package com.ralvira.data.remote.dto;

import unnamed.ActivityDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class ActivityDto$Companion {
    public final KSerializer serializer() {
        return ActivityDtoSerializer.INSTANCE;
    }
}
