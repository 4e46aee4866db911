// Stand-in for the Crashlytics kit (crash reporting is not rebuilt).
package com.crashlytics.android;

public class a {
}
