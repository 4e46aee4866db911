// Stand-in for the Facebook Audience Network ad error: just carries a message.
package com.facebook.ads;

public class d {
    private final String message;

    public d(String message) {
        this.message = message;
    }

    public String a() {
        return message;
    }
}
