package com.evrovan.yhgamebox.pojo;

import java.io.Serializable;

/**
 * Envelope of every API answer: code (10000 means success), message and the payload in datas.
 */
public class DataInfo<T> implements Serializable {
    private int code;
    private String message;
    private T datas;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getDatas() {
        return datas;
    }
}
