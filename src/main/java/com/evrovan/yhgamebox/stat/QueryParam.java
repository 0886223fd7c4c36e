/*
 * Holds one query-string pair and formats it as name=value, URL-encoding the value in UTF-8: name
 * "q" with value "a b" gives "q=a+b", while a null or empty value, or an encoding failure, gives
 * "q=".
 */
package com.evrovan.yhgamebox.stat;

import android.text.TextUtils;

import java.net.URLEncoder;

public class QueryParam {

    public static final String ENCODING = "UTF-8";

    public String name;
    public String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        try {
            return !TextUtils.isEmpty(value) ? (name + "=" + URLEncoder.encode(value, ENCODING)) : (name + "=");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return name + "=";
    }
}
