package com.quadalor.common;

/**
 * Shared holder of the TV's address; the service and the TV executor read the same object, so a
 * changed setting reaches both.
 */
public final class TvConfig {
    /**
     * Null until a setting writes it; there is no default address.
     */
    public String ipAddress;
}
