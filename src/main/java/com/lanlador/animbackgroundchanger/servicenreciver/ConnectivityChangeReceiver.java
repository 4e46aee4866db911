/*
 * Starts a background config sync on a connectivity broadcast, but only when the device is online,
 * TopicSubscriber says a sync is required and none is already running. The syncing flag is set
 * before the request and cleared in both callbacks, so overlapping broadcasts do not start a
 * second request. On success, the response is saved under MyApp.randomId and the enabled state is
 * read from the stored config.
 */
package com.lanlador.animbackgroundchanger.servicenreciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlador.animbackgroundchanger.MyApp;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.ApiUrlBuilder;

import unnamed.TopicSubscriber;

public class ConnectivityChangeReceiver extends BroadcastReceiver
{
    private APIcallUtill apiCall;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (isOnline(context) && TopicSubscriber.getInstance().isSyncRequired() && !TopicSubscriber.getInstance().isSyncing()) {
            TopicSubscriber.getInstance().setSyncing(true);
            this.apiCall = APIcallUtill.getInstance(context, new APIcallUtill.APIResponse() {
                @Override
                public void onResponse(String response) {
                    TopicSubscriber.getInstance().saveResponse(response, MyApp.randomId);
                    TopicSubscriber.getInstance().setSyncing(false);
                    // The config is read after saveResponse, so the enabled flag comes from the
                    // response that was just saved.
                    TopicSubscriber.getInstance().setEnabled(TopicSubscriber.getInstance().getConfig().data.enabled);
                }

                @Override
                public void onError(String error) {
                    TopicSubscriber.getInstance().setSyncing(false);
                }
            });
            this.apiCall.setShowProgress(false);
            this.apiCall.execute(new String[]{ApiUrlBuilder.getInstance(context).buildRequest()});
        }
    }

    /**
     * True only when there is an active network that is both available and connected; no active
     * network at all gives false.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }
}
