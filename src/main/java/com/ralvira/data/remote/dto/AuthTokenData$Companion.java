/*
 * Returns the shared AuthTokenDataSerializer instance used to encode and decode AuthTokenData.
 */
package com.ralvira.data.remote.dto;

import unnamed.AuthTokenDataSerializer;
import kotlinx.serialization.KSerializer;

public final class AuthTokenData$Companion {
    public final KSerializer serializer() {
        return AuthTokenDataSerializer.INSTANCE;
    }
}
