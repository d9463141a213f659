package com.callelia.cycliqsdk.utilities;

/**
 * Failure reasons reported to callers; ERROR is the generic catch-all.
 */
public enum ErrorType {
    BLUETOOTH_DISABLED,
    FINE_LOCATION_DISABLED,
    ERROR;//always keep it last
}
