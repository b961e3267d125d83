/*
 * Returns the shared UserDtoSerializer instance used to encode and decode UserDto.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.UserDtoSerializer;

public final class UserDto$Companion {
    public final KSerializer serializer() {
        return UserDtoSerializer.INSTANCE;
    }
}
