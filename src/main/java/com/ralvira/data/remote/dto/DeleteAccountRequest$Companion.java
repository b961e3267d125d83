/*
 * Returns the shared DeleteAccountRequestSerializer instance used to encode and decode
 * DeleteAccountRequest.
 */
package com.ralvira.data.remote.dto;

import unnamed.DeleteAccountRequestSerializer;
import kotlinx.serialization.KSerializer;

public final class DeleteAccountRequest$Companion {
    public final KSerializer serializer() {
        return DeleteAccountRequestSerializer.INSTANCE;
    }
}
