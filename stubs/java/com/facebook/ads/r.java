// Stand-in for the Facebook Audience Network native ad base: holds the media cache flag enum.
package com.facebook.ads;

public class r {
    public enum b { ALL }
}
