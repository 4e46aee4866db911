// Stand-in for FirebaseApp: initialize just returns a per-process singleton.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** initializeApp. */
    public static synchronized FirebaseApp a(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
