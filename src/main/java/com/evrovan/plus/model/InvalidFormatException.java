package com.evrovan.plus.model;

/**
 * A malformed appId, channel or event id.
 */
public class InvalidFormatException extends RuntimeException {
    public InvalidFormatException(String message) {
        super(message);
    }
}
