package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Plain stand-in for Firebase Analytics, which no registry here serves: it accepts events and
 * sends nothing anywhere.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Drops every event, unlike Firebase, which records it.
     */
    public void logEvent(String name, Bundle params) {
    }
}
