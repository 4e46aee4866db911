// Stand-in for the Firebase RemoteMessage: just its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data != null ? data : new HashMap<String, String>();
    }

    /** getData. */
    public Map<String, String> a() {
        return data;
    }
}
