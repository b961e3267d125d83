/*
 * Returns the shared ConfigDtoSerializer instance used to encode and decode ConfigDto.
 */
package com.ralvira.data.remote.dto;

import unnamed.ConfigDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class ConfigDto$Companion {
    public final KSerializer serializer() {
        return ConfigDtoSerializer.INSTANCE;
    }
}
