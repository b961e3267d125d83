/*
 * Returns the shared PointDtoSerializer instance used to encode and decode PointDto.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.PointDtoSerializer;

public final class PointDto$Companion {
    public final KSerializer serializer() {
        return PointDtoSerializer.INSTANCE;
    }
}
