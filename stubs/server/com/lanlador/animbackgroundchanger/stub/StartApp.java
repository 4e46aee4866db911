// Start command (not a test): runs the app under Robolectric against the stand-in ApiServer, from the launcher screen to MainActivity.
package com.lanlador.animbackgroundchanger.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanlador.animbackgroundchanger.MainActivity;
import com.lanlador.animbackgroundchanger.SplashActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static ApiServer server;

    /** Started before the Application is created, so requests made from MyApp.onCreate already reach it. */
    @BeforeClass
    public static void startServer() {
        server = new ApiServer(0);
        System.setProperty("api.url", server.endpoint());
        System.out.println("Stand-in API server at " + server.endpoint());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    @Test
    public void start() throws Exception {
        if (server == null) startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(app, SplashActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        System.out.println("Reached SplashActivity");

        Intent next = null;
        long deadline = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < deadline) {
            idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) continue;
            String name = started.getComponent() == null ? String.valueOf(started) : started.getComponent().getClassName();
            if (name.equals(MainActivity.class.getName())) next = started;
            else System.out.println("Started " + name);
        }
        if (next == null) {
            System.out.println("MainActivity not reached within 30 s");
            return;
        }
        Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 10; i++) idle();
        System.out.println("Reached MainActivity");
        System.out.println("API requests: " + server.requests);
    }

    /** Runs the main looper 100 ms ahead, then lets background threads work. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50);
    }
}
