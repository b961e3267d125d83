/*
 * Returns the shared EmptyDataSerializer instance used to encode and decode EmptyData.
 */
package com.ralvira.data.remote.dto;

import unnamed.EmptyDataSerializer;
import kotlinx.serialization.KSerializer;

public final class EmptyData$Companion {
    public final KSerializer serializer() {
        return EmptyDataSerializer.INSTANCE;
    }
}
