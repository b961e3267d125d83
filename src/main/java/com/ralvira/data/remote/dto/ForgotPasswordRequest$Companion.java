/*
 * Returns the shared ForgotPasswordRequestSerializer instance used to encode and decode
 * ForgotPasswordRequest.
 */
package com.ralvira.data.remote.dto;

import unnamed.ForgotPasswordRequestSerializer;
import kotlinx.serialization.KSerializer;

public final class ForgotPasswordRequest$Companion {
    public final KSerializer serializer() {
        return ForgotPasswordRequestSerializer.INSTANCE;
    }
}
