/*
 * Robolectric tests of app start against the test server set up by ServerSupport. They cover the
 * splash screen copying assets, downloading starter frames and opening the home screen; the config
 * fetch and its parsed defaults; the connectivity-driven resync that sets the ad switch; and the
 * error text that APIcallUtill hands to onError and shows as a toast. Tests that repoint the
 * api.url system property restore the server endpoint in a finally block, so later tests see the
 * normal URL.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.ApiUrlBuilder;
import com.lanlador.animbackgroundchanger.utills.AssetCopier;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;
import com.lanlador.animbackgroundchanger.utills.HasStatic;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AdConfig;
import unnamed.TopicSubscriber;

public class AppStartTest extends ServerSupport {

    @Test
    public void launchCopiesAssetsDownloadsStarterFramesAndOpensHome() throws Exception {
        // Counts init requests before launch, so the check below expects exactly one more rather
        // than an absolute number.
        int inits = server.count("init");
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits for both background jobs, then advances 2500 ms of scheduled time before checking
        // which activity was started.
        idleUntil(() -> FrameDownloader.isDownloaded(app()) && AssetCopier.isCopied(app()));
        idleFor(2500);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Exactly two downloaded frame files are expected in the frames directory.
        assertEquals(2, FrameDownloader.getFramesDir(app()).listFiles().length);
        assertTrue(new File(AssetCopier.getFontsDir(app()), "Montserrat-Regular.ttf").isFile());
        assertEquals(inits + 1, server.count("init"));
        assertNotNull(app().getSharedPreferences("topicsubscriber", 0).getString("token", null));
        // The hidden config values don't decrypt under this key and stay at their default.
        assertEquals("test", MyApp.configValueF);
        assertEquals(width(Typeface.createFromAsset(app().getAssets(), "fonts/Montserrat-Regular.ttf")), width(Typeface.SERIF), 0);
    }

    @Test
    public void launchOpensHomeWhenTheStarterFramesCannotBeHad() throws Exception {
        // Points the API at a path the server does not answer, so the starter frames cannot be
        // fetched.
        System.setProperty("api.url", server.base() + "/missing");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            idleFor(3000);
        } finally {
            System.setProperty("api.url", server.endpoint());
        }
        // Home still opens, and the frames stay marked as not downloaded.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(FrameDownloader.isDownloaded(app()));
    }

    /**
     * Measures a fixed sample string at text size 40, so two typefaces can be compared by the
     * width they give the same text.
     */
    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(40);
        paint.setTypeface(typeface);
        return paint.measureText("Wide text iii");
    }

    @Test
    public void configIsFetchedAtStartAndHandedOutParsed() throws Exception {
        // Waits for the startup fetch before reading the stored config.
        awaitConfig();
        AdConfig config = TopicSubscriber.getInstance().getConfig();
        assertEquals(2, config.data.moreApps.size());
        assertEquals(server.base() + "/page/update.html", config.data.specialHtml);
        assertEquals(0.5f, config.data.specialHtmlRatio, 0.001f);
        assertTrue(config.data.enabled);

        // Clearing the prefs removes the saved response, so getConfig falls back to a new AdConfig
        // with its defaults.
        app().getSharedPreferences("topicsubscriber", 0).edit().clear().commit();
        AdConfig defaults = TopicSubscriber.getInstance().getConfig();
        assertTrue(defaults.data.moreApps.isEmpty());
        assertEquals(1, (int) defaults.data.popupType);
        assertEquals("test", defaults.data.facebookNativeId);

        // A response with only uid set keeps the other fields at their AdConfig defaults after
        // Gson parsing: popupType stays 1 and enabled stays true.
        TopicSubscriber.getInstance().saveResponse("{\"sts\":true,\"data\":{\"uid\":7}}", 1);
        AdConfig partial = TopicSubscriber.getInstance().getConfig();
        assertEquals(7, (int) partial.data.userId);
        assertEquals(1, (int) partial.data.popupType);
        assertTrue(partial.data.enabled);
    }

    @Test
    public void connectivityChangeSyncsTheConfigAndSetsTheAdSwitch() throws Exception {
        awaitConfig();
        // The served config now turns ads off; finally puts enabled back so other tests see ads
        // on.
        server.config.addProperty("enabled", false);
        try {
            int configs = server.count("config");
            // subscribe marks a sync as required; the connectivity broadcast then starts the
            // fetch, and the loop waits until the stored ad switch reads false.
            TopicSubscriber.getInstance().subscribe();
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idleUntil(() -> !TopicSubscriber.getInstance().isAdsEnabled());
            // One config request came from the broadcast, and afterwards neither the syncing flag
            // nor the sync-required flag is set.
            assertEquals(configs + 1, server.count("config"));
            assertFalse(TopicSubscriber.getInstance().isSyncing());
            assertFalse(TopicSubscriber.getInstance().isSyncRequired());
        } finally {
            server.config.addProperty("enabled", true);
        }
    }

    @Test
    public void apiErrorsEndInTheirMessageAndOnError() throws Exception {
        // Each case sends a request to a given URL and expects onError followed by a toast with
        // the given text.
        String config = ApiUrlBuilder.getInstance(app()).buildRequest();
        assertError("{\"act\":\"none\"}", server.endpoint(), "Unknown request");
        assertError(config, server.base() + "/missing", "App server is updaing waite for 1 hour");
        assertError(config, server.base() + "/fail", "Internal Server Error Be patient");
        // Without an android_id the request can't be built, and the error says why.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // The expected text is the toString of the NullPointerException that getDeviceIdHash
        // throws once the id is gone.
        String why = "";
        try {
            HasStatic.getDeviceIdHash(app());
        } catch (NullPointerException e) {
            why = "" + e;
        }
        assertError(config, server.endpoint(), why);
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the offline message is expected, even though the URL also points
        // at the missing path.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertError(config, server.base() + "/missing", "Start Your Internet");
    }

    /**
     * Sets api.url for one request, waits until onError has fired, then waits for a toast with the
     * message; onResponse fails the test, and the endpoint is restored in finally.
     */
    private void assertError(String request, String url, String message) throws Exception {
        // A one-element array lets the anonymous callback hand the error back to this method.
        final String[] error = {null};
        System.setProperty("api.url", url);
        try {
            APIcallUtill.getInstance(app(), new APIcallUtill.APIResponse() {
                @Override
                public void onError(String str) {
                    error[0] = str;
                }

                @Override
                public void onResponse(String str) {
                    fail(str);
                }
            }).execute(new String[]{request});
            idleUntil(() -> error[0] != null);
            awaitToast(message);
        } finally {
            System.setProperty("api.url", server.endpoint());
        }
    }
}
