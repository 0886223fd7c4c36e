// Stand-in for Crosswalk org.xwalk.core (not served by Maven Central): process-wide web view settings,
// read by each XWalkView when it is made.
package org.xwalk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class XWalkPreferences {

    private static final Map<String, Boolean> VALUES = new ConcurrentHashMap<>();

    private XWalkPreferences() {
    }

    public static void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static boolean getValue(String key, boolean defaultValue) {
        Boolean value = VALUES.get(key);
        return value != null ? value : defaultValue;
    }
}
