package com.evrovan.plus.dns;

import android.content.Context;
import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host lookups for the app while enabled (through the system resolver: no HTTP DNS service is
 * named in the tree). Disabled or unresolved, lookups give null and URLs stay as they are.
 */
public class DnsHelper {
    private static volatile boolean enabled;

    public static void init(Context context) {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static String[] getAddrByName(String domain) {
        if (!enabled || domain == null) {
            return null;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            String[] result = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                result[i] = addresses[i].getHostAddress();
            }
            return result;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * The URL with its host replaced by each of the host's addresses, or only the URL itself.
     */
    public static String[] translateURL(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String[] addresses = getAddrByName(host);
        if (addresses == null || addresses.length == 0) {
            return new String[]{url};
        }
        String[] result = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            String address = addresses[i].indexOf(':') >= 0 ? "[" + addresses[i] + "]" : addresses[i];
            String authority = uri.getPort() == -1 ? address : address + ":" + uri.getPort();
            result[i] = uri.buildUpon().encodedAuthority(authority).build().toString();
        }
        return result;
    }
}
