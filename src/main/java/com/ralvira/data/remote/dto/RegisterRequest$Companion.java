/*
 * Returns the shared RegisterRequestSerializer instance used to encode and decode RegisterRequest.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.RegisterRequestSerializer;

public final class RegisterRequest$Companion {
    public final KSerializer serializer() {
        return RegisterRequestSerializer.INSTANCE;
    }
}
