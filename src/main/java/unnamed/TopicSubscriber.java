package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.MyApp;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.ApiUrlBuilder;

/**
 * Keeps the app config fetched from the API, the ad switch and the push token.
 */
public class TopicSubscriber {
    private static TopicSubscriber instance;
    private final Context context;
    private final SharedPreferences prefs;
    private boolean debug;
    private boolean syncRequired;
    private boolean syncing;

    private TopicSubscriber(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("topicsubscriber", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new TopicSubscriber(context.getApplicationContext());
    }

    public static TopicSubscriber getInstance() {
        return instance;
    }

    /**
     * From now on a config is wanted: the next connectivity change fetches one until a fetch
     * succeeds.
     */
    public void subscribe() {
        syncRequired = true;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void fetchConfig() {
        APIcallUtill.getInstance(context, new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String response) {
                saveResponse(response, MyApp.randomId);
            }

            @Override
            public void onError(String error) {
            }
        }).execute(new String[]{ApiUrlBuilder.getInstance(context).buildRequest()});
    }

    public void updateToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    /**
     * Keeps a config answer with the id of the process that fetched it.
     */
    public void saveResponse(String response, int id) {
        if (debug) BaseActivity.log("Config", id + " " + response);
        prefs.edit().putString("response", response).putInt("responseid", id).commit();
        syncRequired = false;
    }

    /**
     * The saved config, or the defaults while none has been saved.
     */
    public AdConfig getConfig() {
        String response = prefs.getString("response", null);
        return response == null ? new AdConfig() : new Gson().fromJson(response, AdConfig.class);
    }

    public boolean isAdsEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
