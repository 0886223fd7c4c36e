package com.evrovan.passportsdk;

import android.text.TextUtils;

/**
 * Joins the user-info field names asked for into the comma-separated "fields" parameter.
 */
public class FieldsHelper {

    public static String join(String[] fields) {
        if (fields == null) {
            return "";
        }
        return TextUtils.join(",", fields);
    }
}
