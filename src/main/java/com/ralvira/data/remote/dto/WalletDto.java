package com.ralvira.data.remote.dto;

/** The user's reward balance; locked points wait for a review. */
public final class WalletDto {
    public static final WalletDto$Companion Companion = new WalletDto$Companion();
    public long balance;
    public long lockedBalance;
}
