/*
 * Returns the shared RegisterInstallationRequestSerializer instance used to encode and decode
 * RegisterInstallationRequest values.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.RegisterInstallationRequestSerializer;

public final class RegisterInstallationRequest$Companion {
    public final KSerializer serializer() {
        return RegisterInstallationRequestSerializer.INSTANCE;
    }
}
