/*
 * Runs once per process start: it initialises TopicSubscriber, subscribes and starts the config
 * fetch, registers a connectivity receiver, overrides the SERIF font, then replaces the six static
 * configValue strings with decrypted values. Other classes read those statics, as MainActivity
 * does with configValueF for its ad. If decryption fails, values assigned before the failure keep
 * their new content and the rest keep "test".
 */
package com.lanlador.animbackgroundchanger;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.google.android.gms.ads.i;
import com.google.firebase.FirebaseApp;
import com.lanlador.animbackgroundchanger.servicenreciver.ConnectivityChangeReceiver;
import com.lanlador.animbackgroundchanger.utills.CipherUtils;
import com.lanlador.animbackgroundchanger.utills.FontLoader;
import com.lanlador.animbackgroundchanger.utills.HasStatic;

import java.security.GeneralSecurityException;

import unnamed.TopicSubscriber;

public class MyApp extends Application {


    /**
     * Set once per process: Math.random() is below 1, so times 1E06 and cast to int it falls
     * between 0 and 999999.
     */
    public static int randomId;
    public static String configValueB = "test", configValueD = "test", configValueF = "test";
    public static String configValueA = "test", configValueC = "test", configValueE = "test";


    @Override
    public void onCreate() {
        super.onCreate();
        // init comes before any getInstance call here, and the later calls all use that instance.
        TopicSubscriber.init(this);
        TopicSubscriber.getInstance().subscribe();
        randomId = (int)(Math.random()*(1E06));
        FirebaseApp.a(this);
        io.fabric.sdk.android.c.a(this, new com.crashlytics.android.a());
        TopicSubscriber.getInstance().setDebug(false);
        TopicSubscriber.getInstance().fetchConfig();
        i.a(this, getString(R.string.appid));
        registerConnectivityReceiver();
        FontLoader.overrideFont(getApplicationContext(), "SERIF", "fonts/Montserrat-Regular.ttf");

        // A decryption failure is swallowed so startup continues with whatever values were set.
        try{
            decryptConfig();
        }catch(Exception ex){
        }
    }

    private void decryptConfig()throws GeneralSecurityException {
        // Uri.decode undoes the percent-escapes before each text reaches CipherUtils.decrypt with
        // the key from HasStatic.getKey.
        String key = HasStatic.getKey(this);
        configValueB = CipherUtils.decrypt(key,Uri.decode("6%2F5xW6Z6jHzJK7GGNtIKvmQT8haLudQP1K%2Fiux%2Fo9jc%3D"));
        configValueD = CipherUtils.decrypt(key,Uri.decode("6%2F5xW6Z6jHzJK7GGNtIKvvwD13YR5nkMxPIqAbuSqeo%3D"));
        configValueF = CipherUtils.decrypt(key,Uri.decode("6%2F5xW6Z6jHzJK7GGNtIKvtp%2FpsymvsE03EmDJhJI9p8%3D"));
        configValueA = CipherUtils.decrypt(key,Uri.decode("oEG4CqjBM%2B6qZFE%2BDHXnTz8Gud7hr6T2GbclFkzuc6KTRQs9n61tZboPGTCSaS63"));
        configValueC = CipherUtils.decrypt(key,Uri.decode("oEG4CqjBM%2B6qZFE%2BDHXnT6tec93Ho2I0AVwOAVfj8RGcp3x36fPdSzN3eiMrzCs4"));
        configValueE = CipherUtils.decrypt(key,Uri.decode("oEG4CqjBM%2B6qZFE%2BDHXnT%2FV8FAhamkpB72Qj33QzxowmUhqJDijkXXAFeArrLtUI"));
    }

    private void registerConnectivityReceiver(){
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the Application, so the receiver lives as long as the process.
        registerReceiver(new ConnectivityChangeReceiver(), filter);
    }
}
