/*
 * Returns the shared WalletDtoSerializer instance used to encode and decode WalletDto.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.WalletDtoSerializer;

public final class WalletDto$Companion {
    public final KSerializer serializer() {
        return WalletDtoSerializer.INSTANCE;
    }
}
