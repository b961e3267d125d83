/*
 * Returns the shared FinishActivityResponseDtoSerializer instance used to encode and decode
 * FinishActivityResponseDto values.
 */
package com.ralvira.data.remote.dto;

import unnamed.FinishActivityResponseDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class FinishActivityResponseDto$Companion {
    public final KSerializer serializer() {
        return FinishActivityResponseDtoSerializer.INSTANCE;
    }
}
