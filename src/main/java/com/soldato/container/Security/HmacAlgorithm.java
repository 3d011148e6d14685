package com.soldato.container.Security;

/**
 * This enum is a list of hash algorithms supported by the Container.
 */
public enum HmacAlgorithm {
    /**
     * Order is part of the native interface: ordinal() is sent as the algorithm id.
     */
    HmacSHA1,   // int value 0
    HmacSHA256, // int value 1
    HmacSHA512  // int value 2
}
