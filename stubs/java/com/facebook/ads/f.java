// Stand-in for the Facebook Audience Network AdSettings: remembers test device hashes.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class f {
    static final List<String> testDevices = new ArrayList<>();

    public static synchronized void a(String testDeviceHash) {
        if (!testDevices.contains(testDeviceHash)) testDevices.add(testDeviceHash);
    }
}
