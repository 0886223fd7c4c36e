/*
 * Converts strings to and from an encrypted Base64 form through two native routines. encrypt turns
 * the text into platform-default bytes, passes them to native code and Base64-encodes the result,
 * and decrypt reverses those steps. Empty input or a null native result yields null. The static
 * block must load the native library before either native method can run; if the normal load
 * fails, it tries a copy kept under the app's files directory.
 */
package com.evrovan.passportsdk.codec;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.util.Base64;
import com.evrovan.passportsdk.util.ContextUtil;
import com.evrovan.plus.SogouPlus;

public class EncryptTool {

    private native static byte[] encryptAES(byte[] data);

    private native static byte[] decryptAES(byte[] data);

    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // getBytes() uses the platform default charset, and decrypt rebuilds the string with new
        // String(data) in that same charset, so the two calls pair up.
        byte[] data = value.getBytes();
        data = encryptAES(data);
        if (data == null) {
            return null;
        }
        return Base64.encode(data);
    }

    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        byte[] data = Base64.decode(value);
        data = decryptAES(data);
        if (data == null) {
            return null;
        }
        return new String(data);
    }

    static {
        //jni调用
        try {
            // If both this load and the fallback below fail, the class still initialises, but
            // calling either native method then throws UnsatisfiedLinkError.
            System.loadLibrary("sogouupdcore");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            SogouPlus.onException(e);
            Context context = ContextUtil.getAppContext();
            if (context != null) {
                // not available before API 24; falls back to the normal context
                try {
                    context = context.createDeviceProtectedStorageContext();
                } catch (NoSuchMethodError ae) {
                }
                // The path is built from the files directory of whichever context is left after
                // the step above, plus a fixed hidden subfolder.
                String path = context.getFilesDir().getAbsolutePath() + "/.dict/libsogouupdcore.so";
                try {
                    System.load(path);
                } catch (Throwable te) {
                    te.printStackTrace();
                    SogouPlus.onException(te);
                }
            }
        }
    }


}
