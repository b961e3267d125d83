/*
 * Returns the shared ResetPasswordRequestSerializer instance used to encode and decode
 * ResetPasswordRequest.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.ResetPasswordRequestSerializer;

public final class ResetPasswordRequest$Companion {
    public final KSerializer serializer() {
        return ResetPasswordRequestSerializer.INSTANCE;
    }
}
