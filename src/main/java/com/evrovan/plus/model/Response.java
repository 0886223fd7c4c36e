package com.evrovan.plus.model;

/**
 * An analytics server reply: the HTTP status code, the body's "error" and "data", and the
 * sender's own result status (4 sent, 1 retry, 0 failed).
 */
public class Response<T> {
    private transient int code;
    private transient int status;
    private String error;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isFail() {
        return code < 200 || code >= 300;
    }

    public boolean isUnauthorized() {
        return code == 401;
    }

    public boolean isForbidden() {
        return code == 403;
    }

    public boolean isNotFound() {
        return code == 404;
    }

    public String getError() {
        return error != null ? error : "HTTP " + code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
