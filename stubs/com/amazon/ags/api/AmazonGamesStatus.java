package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle's service states. */
public enum AmazonGamesStatus {
    INITIALIZING, SERVICE_CONNECTED, SERVICE_DISCONNECTED, CANNOT_INITIALIZE, NOT_AUTHORIZED, NOT_AUTHENTICATED
}
