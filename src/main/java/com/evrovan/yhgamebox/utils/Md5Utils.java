/*
 * Computes MD5 digests of strings, files and whole directories, reporting failure with null or ""
 * instead of throwing. toHex renders uppercase through the HEX_DIGITS table, while fileMd5Hex
 * renders lowercase through BigInteger formatting, so fileMd5 and fileMd5Hex give differently
 * cased text for the same file. getDirectoryMd5s builds a path-to-digest map by calling fileMd5Hex
 * on each entry.
 */
package com.evrovan.yhgamebox.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Md5Utils {

    private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Streams the file in 100 KB chunks into one digest and returns uppercase hex. A missing file,
     * a read error or a missing algorithm is printed and yields null; the stream is closed in
     * finally on every path.
     */
    public static String fileMd5(File file) {
        String value = null;
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buff = new byte[102400];
            int len;
            while ((len = in.read(buff)) != -1) {
                digest.update(buff, 0, len);
            }
            byte[] mbytes = digest.digest();
            if (mbytes == null) {
                return value;
            }
            value = toHex(mbytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static byte[] md5Bytes(String str) {
        return md5Bytes(str, "utf-8");
    }

    public static String md5Hex(String str) {
        return md5Hex(str, "utf-8");
    }

    /**
     * Returns "" when str is null or the charset is not supported, because md5Bytes then gives
     * null.
     */
    public static String md5Hex(String str, String charset) {
        byte[] bytes = md5Bytes(str, charset);
        if (bytes != null) {
            return Md5Utils.toHex(bytes);
        } else {
            return "";
        }
    }

    /**
     * An unknown charset name throws inside the try, so the result is null rather than an
     * exception.
     */
    public static byte[] md5Bytes(String str, String charset) {
        if (str == null) {
            return null;
        }
        try {
            byte[] data = str.getBytes(charset);
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uppercase, two characters per byte: byte 0x0A becomes "0A". The >>> binds tighter than &, so
     * the high nibble is masked after the shift.
     */
    public static String toHex(byte[] md5) {
        if (md5 == null)
            return "";
        char str[] = new char[md5.length * 2];
        for (int i = 0; i < md5.length; i++) {
            byte byte0 = md5[i];
            str[2 * i] = HEX_DIGITS[byte0 >>> 4 & 0xf];
            str[2 * i + 1] = HEX_DIGITS[byte0 & 0xf];
        }
        return new String(str);
    }

    /**
     * The file's MD5 as 32 hex digits; null when it isn't a file or can't be read.
     */
    public static String fileMd5Hex(File file) {
        // isFile is false both for missing paths and for directories.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            // Closes the stream here on failure; the success path closed it at the end of the
            // loop.
            e.printStackTrace();
            FileUtils.close(in);
            return null;
        }
        // Signum 1 keeps the value non-negative. %032x left-pads with zeros, so a digest whose
        // first byte is 0x00 still gives 32 lowercase digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Returns null if dir is not a directory; keys are file.getPath() values. With recurse set,
     * subdirectory maps are merged in. Without it, subdirectories reach fileMd5Hex, get null, and
     * are left out, as are unreadable files.
     */
    public static Map<String, String> getDirectoryMd5s(File dir,
            boolean recurse) {
        if (!dir.isDirectory()) {
            return null;
        }
        Map<String, String> md5s = new HashMap<String, String>();
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return md5s;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String md5 = null;
            if (file.isDirectory() && recurse) {
                md5s.putAll(getDirectoryMd5s(file, recurse));
            } else {
                md5 = fileMd5Hex(file);
                if (md5 != null) {
                    md5s.put(file.getPath(), md5);
                }
            }
        }
        return md5s;
    }

}
