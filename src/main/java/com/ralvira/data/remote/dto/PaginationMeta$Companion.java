/*
 * Returns the shared PaginationMetaSerializer instance used to encode and decode PaginationMeta.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.PaginationMetaSerializer;

public final class PaginationMeta$Companion {
    public final KSerializer serializer() {
        return PaginationMetaSerializer.INSTANCE;
    }
}
