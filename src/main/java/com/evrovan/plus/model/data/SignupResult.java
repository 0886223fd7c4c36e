package com.evrovan.plus.model.data;

/**
 * The data of a signup or signin reply.
 */
public class SignupResult {
    private String udId;
    private String token;

    public String getUdId() {
        return udId;
    }

    public String getToken() {
        return token;
    }
}
