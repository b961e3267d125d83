/*
 * Returns the shared SubmitPointsRequestSerializer instance used to encode and decode
 * SubmitPointsRequest.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.SubmitPointsRequestSerializer;

public final class SubmitPointsRequest$Companion {
    public final KSerializer serializer() {
        return SubmitPointsRequestSerializer.INSTANCE;
    }
}
