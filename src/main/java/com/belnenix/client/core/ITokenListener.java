package com.belnenix.client.core;

/**
 * Told the push token once a vendor has registered.
 */
public interface ITokenListener {
    void tokenListener(String vendorName, String token);
}
