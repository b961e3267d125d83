/*
 * Returns the shared LoginRequestSerializer instance used to encode and decode LoginRequest.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.LoginRequestSerializer;

public final class LoginRequest$Companion {
    public final KSerializer serializer() {
        return LoginRequestSerializer.INSTANCE;
    }
}
