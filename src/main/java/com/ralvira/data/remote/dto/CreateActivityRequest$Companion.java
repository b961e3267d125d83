/*
 * Returns the shared CreateActivityRequestSerializer instance used to encode and decode
 * CreateActivityRequest.
 */
package com.ralvira.data.remote.dto;

import unnamed.CreateActivityRequestSerializer;
import kotlinx.serialization.KSerializer;

public final class CreateActivityRequest$Companion {
    public final KSerializer serializer() {
        return CreateActivityRequestSerializer.INSTANCE;
    }
}
