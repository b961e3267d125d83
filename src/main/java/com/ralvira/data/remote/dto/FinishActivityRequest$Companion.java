/*
 * Returns the shared FinishActivityRequestSerializer instance used to encode and decode
 * FinishActivityRequest.
 */
package com.ralvira.data.remote.dto;

import unnamed.FinishActivityRequestSerializer;
import kotlinx.serialization.KSerializer;

public final class FinishActivityRequest$Companion {
    public final KSerializer serializer() {
        return FinishActivityRequestSerializer.INSTANCE;
    }
}
