/*
 * Returns the shared AntiCheatDisplayDtoSerializer instance used to encode and decode
 * AntiCheatDisplayDto.
 */
package com.ralvira.data.remote.dto;

import unnamed.AntiCheatDisplayDtoSerializer;
import kotlinx.serialization.KSerializer;

public final class AntiCheatDisplayDto$Companion {
    public final KSerializer serializer() {
        return AntiCheatDisplayDtoSerializer.INSTANCE;
    }
}
