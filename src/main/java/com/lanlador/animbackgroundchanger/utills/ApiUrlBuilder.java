package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the API's request strings and the outer JSON that carries them.
 */
public class ApiUrlBuilder {
    private final Context context;

    private ApiUrlBuilder(Context context) {
        this.context = context;
    }

    public static ApiUrlBuilder getInstance(Context context) {
        return new ApiUrlBuilder(context);
    }

    /**
     * The outer request: package, device and OS; with details, also the model.
     */
    public static JSONObject createRequestJson(Context context, boolean details) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkg", context.getPackageName());
        json.put("did", HasStatic.getDeviceIdHash(context));
        json.put("os", Build.VERSION.SDK_INT);
        if (details) json.put("model", Build.MODEL);
        return json;
    }

    /** The app config request. */
    public String buildRequest() {
        return "{\"act\":\"config\"}";
    }

    /** One page of frames of a category. */
    public String buildUrl(int page, int categoryId) {
        return "{\"act\":\"frames\",\"page\":" + page + ",\"cat\":" + categoryId + "}";
    }
}
