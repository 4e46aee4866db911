/*
 * On the task's worker thread, asks the API for page 1 of category 0 and hands doRequest's result
 * straight to handleResult, so the answer reaches the listener inside this task. The listener
 * parses the JSON with Gson, downloads each item whose type is not 1, and then sets the
 * "downloaded" preference that isDownloaded reads. Each download writes the archive to one fixed
 * cache file, unzips it into the frames folder with HasStatic's password and deletes it.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import unnamed.MediaItem;
import unnamed.ResponseWrapper;

/**
 * Downloads the starter frames (the frames of the first page) into the frames folder and marks
 * them downloaded.
 */
public class FrameDownloader extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public FrameDownloader(Context context) {
        this.context = context;
    }

    public static File getFramesDir(Context context) {
        return context.getDir("frames", Context.MODE_PRIVATE);
    }

    public static boolean isDownloaded(Context context) {
        return context.getSharedPreferences("framedownloader", Context.MODE_PRIVATE).getBoolean("downloaded", false);
    }

    /**
     * Asks the API on this worker thread through APIcallUtill's own request and answer steps.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        APIcallUtill request = APIcallUtill.getInstance(context, new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String data) {
                ResponseWrapper response = new Gson().fromJson(data, ResponseWrapper.class);
                try {
                    for (MediaItem item : response.data.items) {
                        // The download URL is built from the item together with the response's
                        // fileUrl.
                        if (item.type != 1) download(item.buildFileUrl(response.data.fileUrl));
                    }
                    // Reached only when every download succeeded; an exception stops the loop,
                    // leaves the flag false and keeps the frames already extracted.
                    context.getSharedPreferences("framedownloader", Context.MODE_PRIVATE).edit().putBoolean("downloaded", true).commit();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        request.handleResult(request.doRequest(ApiUrlBuilder.getInstance(context).buildUrl(1, 0)));
        return null;
    }

    private void download(String url) throws Exception {
        // The same cache name is reused for every item; downloads run one after another in the
        // loop, so they do not overwrite each other's archive.
        File zip = new File(context.getCacheDir(), "frame.zip");
        InputStream input = new URL(url).openStream();
        OutputStream output = new FileOutputStream(zip);
        IoUtils.copyStream(input, output, null);
        output.close();
        input.close();
        // Extracts over what is already in the frames folder, so files from earlier runs with the
        // same names are replaced.
        new ZipExtractor().extract(zip, getFramesDir(context).toString(), HasStatic.getPassword(context));
        zip.delete();
    }
}
