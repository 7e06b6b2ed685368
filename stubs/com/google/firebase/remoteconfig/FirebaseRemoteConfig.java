// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves here: only the members the app calls. Nothing is fetched from a server: the values are
// the defaults the app sets, fetch() completes successfully at once and activateFetched() keeps
// them. Keys without a default read as 0, false and "", as in the real SDK.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Values are kept as strings, as the real SDK does, and read back by type. */
    public void setDefaults(Map<String, Object> defaults) {
        synchronized (this.defaults) {
            this.defaults.clear();
            if (defaults != null) {
                for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                    Object value = entry.getValue();
                    if (value != null) {
                        this.defaults.put(entry.getKey(), value.toString());
                    }
                }
            }
        }
    }

    /** There is no server to fetch from: a task that has already succeeded. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so the defaults stay in force. */
    public boolean activateFetched() {
        return false;
    }

    public long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
                return 0L;
            }
        }
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        if (value == null || FALSE.matcher(value).matches()) {
            return false;
        }
        return TRUE.matcher(value).matches();
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    private String value(String key) {
        synchronized (defaults) {
            return defaults.get(key);
        }
    }
}
