/*
 * Returns the shared WalletTransactionDtoSerializer instance used to encode and decode
 * WalletTransactionDto.
 */
package com.ralvira.data.remote.dto;

import kotlinx.serialization.KSerializer;
import unnamed.WalletTransactionDtoSerializer;

public final class WalletTransactionDto$Companion {
    public final KSerializer serializer() {
        return WalletTransactionDtoSerializer.INSTANCE;
    }
}
