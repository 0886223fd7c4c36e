package com.evrovan.plus.model;

/**
 * The analytics server refused the app (forbidden).
 */
public class InvalidAppException extends RuntimeException {
    public InvalidAppException(String message) {
        super(message);
    }
}
