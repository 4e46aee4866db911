/*
 * Sends an encrypted JSON request to the events API on a background thread and hands the decrypted
 * reply to an APIResponse callback. doRequest encrypts params[0] under appSignature into the
 * "data" field of a device JSON, and post sends it, keeping the reply or an error string in
 * responseBody. handleResult then decrypts the reply, checks "sts" and calls onResponse or
 * onError. While the task runs, a progress view or dialog is shown unless showProgress is false.
 * Errors go to errorView or to a toast.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.servicenreciver.ConnectivityChangeReceiver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class APIcallUtill extends AsyncTask {
    /**
     * Static, so every instance shares it and each init rewrites it; it is the key both for
     * encrypting the request and for decrypting the reply.
     */
    private static String appSignature;
    private  Context context;
    private  APIResponse callback;
    /**
     * Written on the background thread by post or doRequest and read afterwards by handleResult.
     * It holds the raw reply, or an error string, which has the form "code,:message" when an HTTP
     * status was available.
     */
    private  String responseBody;
    private boolean showProgress = true;
    private TextView errorView;
    private View progressView;

    @Keep
    public interface APIResponse {
        void onError(String error);

        void onResponse(String response);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // doRequest always returns a non-null Boolean, so this cast and the unboxing in
        // handleResult hold.
        handleResult((Boolean) result);
    }

    private APIcallUtill(Context context, APIResponse response, View view, TextView textView) {
        init(context, response, view, textView);
    }

    private APIcallUtill(Context context, APIResponse response) {
        init(context, response, null, null);
        // Overrides the true that init sets, so tasks created without views show no progress.
        this.showProgress = false;
    }

    /**
     * Sends the init request: the device details under "act" init.
     */
    public void requestInit(boolean details) {
        try {
            // This init JSON becomes params[0], which doRequest encrypts into the "data" field of
            // a second request JSON. If building the JSON or calling execute throws, onError
            // receives the exception text and no request is sent.
            execute(new String[]{ApiUrlBuilder.createRequestJson(this.context, details).put("act", "init").toString()});
        } catch (Exception e) {
            this.callback.onError("" + e);
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    private void init(Context context, APIResponse response, View view, TextView textView) {
        this.context = context;
        this.callback = response;
        this.progressView = view;
        this.errorView = textView;
        this.showProgress = true;
        appSignature = String.valueOf(HasStatic.getAppSignature(this.context));
    }

    @Keep
    public static APIcallUtill getInstance(Context context, APIResponse response, View view, TextView textView) {
        return new APIcallUtill(context, response, view, textView);
    }

    @Keep
    public static APIcallUtill getInstance(Context context, APIResponse response) {
        return new APIcallUtill(context, response);
    }

    private boolean post(String body) {
        HttpURLConnection httpURLConnection = null;
        try {
            // The "api.url" system property can override the endpoint; otherwise the built-in URL
            // is used.
            httpURLConnection = (HttpURLConnection) new URL(System.getProperty("api.url", "https://api.example/api/user/Events")).openConnection();
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Authorization", "YOUR_AUTH_TOKEN");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.connect();
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            // Reset before reading so no earlier text remains; each line gets "\n" appended, so
            // the stored body ends with a newline.
            this.responseBody = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                this.responseBody += readLine + "\n";
            }
            outputStream.close();
            bufferedReader.close();
            return true;
        } catch (Exception e) {
            // When the server answered with an error status, responseBody becomes for example
            // "404,:Not Found", which handleResult splits on ",:". When there is no status,
            // including when the connection was never opened, the exception message is used
            // instead.
            try {
                this.responseBody = httpURLConnection.getResponseCode() + ",:" + httpURLConnection.getResponseMessage();
            } catch (Exception unused) {
                this.responseBody = e.getMessage() != null ? e.getMessage() : "" + e;
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    protected Boolean doRequest(String... params) {
        try {
            JSONObject requestJson = ApiUrlBuilder.createRequestJson(this.context, false);
            // Only params[0] is sent. It is encrypted with appSignature and placed under "data" of
            // the device JSON, which is built with details false.
            requestJson.put("data", CipherUtils.encrypt(appSignature, params[0]));
            String requestBody = requestJson.toString();
            BaseActivity.log("REQ", params[0] + " " + requestBody);
            return post(requestBody);
        } catch (Exception e) {
            // Any failure, including one during encryption, counts as a failed request, with the
            // exception text as responseBody.
            Log.println(Log.ASSERT, "AES E", "" + e);
            this.responseBody = "" + e;
            return false;
        }
    }

    protected void handleResult(Boolean success) {
        super.onPostExecute(success);
        // If the hosting BaseActivity is already destroyed, or finishing on APIs below 17 where
        // isDestroyed is missing, all UI work and the callback are skipped. Other contexts always
        // go on.
        if (this.context instanceof BaseActivity) {
            Activity activity = (Activity) this.context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            } else if (activity.isFinishing()) {
                return;
            }
        }
        hideLoading();
        if (success) {
            try {
                // The reply must be JSON whose "data" is URL-encoded ciphertext, and the decrypted
                // text must be JSON with a boolean "sts". Any parse or decrypt failure calls
                // onError with the raw reply.
                JSONObject responseJson = new JSONObject(this.responseBody);
                String decrypted = CipherUtils.decrypt(appSignature, Uri.decode(responseJson.getString("data")));
                JSONObject result = new JSONObject(decrypted);
                if (result.getBoolean("sts")) {
                    BaseActivity.log("Download_response", decrypted);
                    this.callback.onResponse(result.toString());
                    return;
                }
                // When "sts" is false, its "data" string is shown to the user and onError receives
                // the whole decrypted text.
                showMessage(result.getString("data"));
                this.callback.onError(decrypted);
            } catch (Exception e) {
                this.callback.onError(this.responseBody);
                BaseActivity.log("Error_cryupt", "" + e);
            }
        } else {
            if (ConnectivityChangeReceiver.isOnline(this.context)) {
                // Only 404 and 500 get a message. For example, "500,:Internal Server Error" splits
                // to "500". Other codes show nothing but still reach onError.
                if (this.responseBody.contains(",:")) {
                    String statusCode = this.responseBody.split(",:")[0];
                    String statusMessage = this.responseBody.split(",:")[1];
                    if (statusCode.equalsIgnoreCase("404")) {
                        showMessage("App server is updaing waite for 1 hour");
                    } else if (statusCode.equalsIgnoreCase("500")) {
                        showMessage("Internal Server Error Be patient");
                    }
                } else {
                    showMessage(this.responseBody);
                }
            } else {
                showMessage("Start Your Internet");
            }
            // Every failed request that gets past the activity check ends here, so the callback
            // hears of it even when no message was shown.
            this.callback.onError(this.responseBody);
        }
    }

    /**
     * With no progress view and a BaseActivity context, the activity's bottom-sheet dialog is
     * shown and cannot be cancelled; otherwise the given progress view is made visible.
     */
    private void showLoading() {
        if (this.showProgress) {
            if (this.progressView == null && (this.context instanceof BaseActivity)) {
                BaseActivity baseActivity = (BaseActivity) this.context;
                baseActivity.progressDialog.setCancelable(false);
                baseActivity.progressDialog.setCanceledOnTouchOutside(false);
                baseActivity.progressDialog.showLayout(R.layout.dialog_bottom_sheet);
                return;
            }
            this.progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showLoading: hides the given progress view, or else dismisses the activity's dialog
     * if it is showing.
     */
    private void hideLoading() {
        if (this.showProgress) {
            if (this.progressView != null || !(this.context instanceof BaseActivity)) {
                this.progressView.setVisibility(View.GONE);
                return;
            }
            BaseActivity baseActivity = (BaseActivity) this.context;
            if (baseActivity.progressDialog != null && baseActivity.progressDialog.isShowing()) {
                baseActivity.progressDialog.dismiss();
            }
        }
    }

    /**
     * Messages go to errorView when one was passed to getInstance, otherwise to a short toast.
     */
    private void showMessage(String message) {
        if (this.errorView == null) {
            BaseActivity.showToast(this.context, message, Toast.LENGTH_SHORT);
        } else {
            this.errorView.setText(message);
        }
    }
}
