// Stand-in for Firebase Crashlytics (Google's crash-report service; not available here):
// com.google.firebase.crashlytics.FirebaseCrashlytics. Sends nothing; keeps what it is given in
// memory, where tests can read it (getLogs, getRecordedExceptions, getUserId, getCustomKeys).
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    /** Never null; works before FirebaseApp.initializeApp. */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            exceptions.add(throwable);
        }
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /** Stand-in helper. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Stand-in helper. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /** Stand-in helper. */
    public synchronized String getUserId() {
        return userId;
    }

    /** Stand-in helper. */
    public synchronized Map<String, String> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }
}
