/*
 * One wallet ledger entry, linked to its wallet and user by id; type and meta are plain strings,
 * and the wallet screen shows only type and amount.
 */
package com.ralvira.data.remote.dto;

/** One ledger entry of a wallet. */
public final class WalletTransactionDto {
    public static final WalletTransactionDto$Companion Companion = new WalletTransactionDto$Companion();
    public long id;
    public long walletId;
    public long userId;
    public String type;
    public long amount;
    public String meta;
}
