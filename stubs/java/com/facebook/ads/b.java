// Stand-in for the Facebook Audience Network ad interface (no ads are served).
package com.facebook.ads;

public interface b {
}
