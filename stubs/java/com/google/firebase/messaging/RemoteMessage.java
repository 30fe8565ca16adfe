// Stand-in for Firebase Cloud Messaging (Google's push service; not available here):
// com.google.firebase.messaging.RemoteMessage. Made from the message's extras Bundle like the SDK's
// (sender in "from", data in the other plain keys), or from (from, data) for tests.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    /** Stand-in helper: a message from sender `from` carrying `data`. */
    public RemoteMessage(String from, Map<String, String> data) {
        this(toBundle(from, data));
    }

    private static Bundle toBundle(String from, Map<String, String> data) {
        Bundle b = new Bundle();
        if (from != null) {
            b.putString("from", from);
        }
        if (data != null) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                b.putString(e.getKey(), e.getValue());
            }
        }
        return b;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id != null ? id : bundle.getString("message_id");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    /** The data payload: every String extra except "from", "collapse_key", "message_type" and google./gcm. keys. */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }
}
