/*
 * Builds a new GenericResponseSerializer on each call, wrapping the given serializer for the type
 * argument.
 */
package com.ralvira.data.remote.dto;

import unnamed.GenericResponseSerializer;
import kotlinx.serialization.KSerializer;

public final class ApiResponse$Companion {
    public final <T> KSerializer serializer(KSerializer typeSerial0) {
        return new GenericResponseSerializer(typeSerial0);
    }
}
