/*
 * Returns the shared InstallationDtoSerializer instance used to encode and decode InstallationDto.
 */
package com.ralvira.data.remote.dto;

import unnamed.InstallationDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class InstallationDto$Companion {
    public final KSerializer serializer() {
        return InstallationDtoSerializer.INSTANCE;
    }
}
