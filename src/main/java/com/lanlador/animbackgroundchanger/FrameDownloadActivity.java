/*
 * Shows a two-column grid of media items fetched from an API for one category, and downloads a
 * chosen item's zip file, extracts it and records the download time in SharedPreferences. onCreate
 * calls initViews, which calls loadFrames; the JSON reply is parsed with Gson into frameResponse,
 * its items are appended to frames, and the adapter rebinds. frameResponse also holds the base
 * thumbnail and file URLs that every row binding, click and download uses, so it must be set
 * before any row is bound. Tapping a type 1 item opens another instance of this screen for that
 * item's category, while other items build a DownloadTask whose button runs the download and
 * extraction on a background thread. When started for a result, the extracted file path returns
 * through setResult, and onActivityResult passes a nested screen's result on up the chain.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.ApiUrlBuilder;
import com.lanlador.animbackgroundchanger.utills.BitmapSaver;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.lanlador.animbackgroundchanger.utills.CreditTextFormatter;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;
import com.lanlador.animbackgroundchanger.utills.HasStatic;
import com.lanlador.animbackgroundchanger.utills.ZipExtractor;
import com.squareup.picasso.Picasso;

import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdBannerController;
import unnamed.MediaItem;
import unnamed.PageData;
import unnamed.ResponseWrapper;

/**
 * Implements OnClickListener so the reload button and the back control share one handler, onClick,
 * which tells them apart by view id.
 */
public class FrameDownloadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Records the current time under the key. A nonzero stored value is what marks a file as
     * downloaded. commit() writes synchronously, so the mark is in place before the list is
     * rebound.
     */
    private static void saveDownloadTime(String key, Context c) {
        SharedPreferences prefs = c.getSharedPreferences("framedownloadlib", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns 0 when nothing is stored under the key. Every caller treats 0 as "never downloaded".
     */
    public static long getDownloadTime(Context c, String key) {
        SharedPreferences preferences = c.getSharedPreferences("framedownloadlib", Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * Sets argwantresult to false, so wantsResult() is false and a finished download only
     * dismisses the sheet. The PageData travels as a Serializable extra that getFrameSet() reads
     * back.
     */
    public static void start(Context c, PageData list, int pos) {
        Intent intent = new Intent(c, FrameDownloadActivity.class);
        intent.putExtra("argdata", list);
        intent.putExtra("argposition", pos);
        intent.putExtra("argwantresult", false);
        c.startActivity(intent);
    }

    /**
     * Uses request code 903, the code onActivityResult checks before passing a nested screen's
     * result on to this screen's caller.
     */
    public static void startForResult(AppCompatActivity activity, PageData list, int pos) {
        Intent intent = new Intent(activity, FrameDownloadActivity.class);
        intent.putExtra("argdata", list);
        intent.putExtra("argposition", pos);
        intent.putExtra("argwantresult", true);
        activity.startActivityForResult(intent, 903);
    }

    private boolean wantsResult() {
        return getIntent().getBooleanExtra("argwantresult", false);
    }

    private PageData getFrameSet() {
        return (PageData) getIntent().getSerializableExtra("argdata");
    }

    private Integer getFramePosition() {
        // Yields -1 when the intent carries no position extra.
        return getIntent().getIntExtra("argposition", -1);
    }

    private TextView titleText;
    private RecyclerView frameList;
    private FrameAdapter adapter;
    private Button reloadButton;
    /**
     * Rows in the order the API returned them. loadFrames appends to this list and does not clear
     * it, and the adapter reads it directly.
     */
    private List<MediaItem> frames = new ArrayList<>();
    /**
     * Last parsed API reply, null until the first successful load. Supplies the current page, the
     * category id and the base thumbnail and file URLs.
     */
    private ResponseWrapper frameResponse;
    private AdBannerController adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_download);
        initViews();
        initAds();
    }

    private void initViews() {
        reloadButton = (Button) findView(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        titleText = (TextView) findView(R.id.txt_list_name);
        titleText.setText("Download");
        frameList = (RecyclerView) findView(R.id.list_frames);
        findView(R.id.control_back).setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivityContext(), 2, GridLayoutManager.VERTICAL, false);
        frameList.setLayoutManager(layoutManager);
        adapter = new FrameAdapter();
        frameList.setAdapter(adapter);
        // Runs after the adapter is attached, because onResponse calls adapter.refreshList().
        loadFrames();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reload) {
            loadFrames();
        } else if (view.getId() == R.id.control_back) {
            onBackPressed();
        }
    }

    private void loadFrames() {
        // The request shows its own progress indicator and reports through the two callbacks
        // below, which update frames, frameResponse and the reload button.
        APIcallUtill request = APIcallUtill.getInstance(getAppContext(), new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String data) {
                // TypeToken gives Gson the full ResponseWrapper type to map the JSON onto.
                Type type = new TypeToken<ResponseWrapper>() {
                }.getType();
                frameResponse = new Gson().fromJson(data, type);
                for (MediaItem f : frameResponse.data.items) {
                    // Each item's selected field gets the color AppStorage returns for the key
                    // "900". onBindViewHolder uses it as the card background for type 1 items and
                    // as the title color for the rest.
                    f.selected = AppStorage.getColor(getActivityContext(), "900");
                    frames.add(f);
                }
                adapter.refreshList();
            }

            @Override
            public void onError(String data) {
                // The reload button appears only when nothing has loaded yet, so a failed later
                // request leaves an already filled grid in place.
                reloadButton.setVisibility(frames.size() > 0 ? View.GONE : View.VISIBLE);
                logEvent("Download_error", data);
            }
        });
        request.setShowProgress(true);
        // Category stays 0 when the page data has no item list or the list has no entry at the
        // position. For example, three items and position 3 give category 0.
        int cat = 0;
        if (getFrameSet().items != null && getFrameSet().items.size() > getFramePosition())
            cat = getFrameSet().items.get(getFramePosition()).categoryId;
        // The first request asks for page 1, and later ones reuse the page from the last reply. If
        // the category differs from that reply's, page 1 is requested again. With a reply for
        // category 5 on page 2, category 5 asks for page 2, while category 7 asks for page 1.
        int page = frameResponse == null ? 1 : frameResponse.data.page;
        if (frameResponse != null && cat != frameResponse.data.categoryId) page = 1;
        request.execute(new String[]{ApiUrlBuilder.getInstance(getActivityContext()).buildUrl(page, cat)});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from a nested screen started with code 903 and carrying a "result" extra
        // is passed on. This screen then finishes with the same path, so a chain of nested screens
        // unwinds back to the first caller.
        if (requestCode == 903 && resultCode == RESULT_OK && data != null && data.hasExtra("result")) {
            Intent intent = new Intent();
            intent.putExtra("result", data.getStringExtra("result"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // Key under which the download time of a file URL is stored
    private String hashKey(String url) {
        // The key is the decimal form of String.hashCode, so it may begin with a minus sign.
        return String.format("%d", url.hashCode());
    }

    /**
     * Builds the bottom sheet for one item in its constructor. Its download button runs execute on
     * this same instance, and the result string goes to onPostExecute, where a path of an existing
     * file means success.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        private PowerManager.WakeLock wakeLock;
        private BitmapSaver imageDownloader;
        private MediaItem frameItem;
        private ProgressBar progressBar;
        private Button downloadButton;
        private ImageView previewImage;
        private TextView creditText;
        final BottomSheetDialog dialog;
        private View sheetView;

        public DownloadTask(Context context, MediaItem item) {
            this.context = context;
            this.frameItem = item;

            dialog = new BottomSheetDialog(context, R.style.MyDialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // doInBackground writes the download to imageDownloader.getFile(), and extractFrame
            // deletes that same file after a successful extraction.
            imageDownloader = BitmapSaver.createEmpty(context);
            imageDownloader.saveToExternal(AppStorage.storageDirectory);
            imageDownloader.configure("lib.file", Bitmap.CompressFormat.PNG, 90);
            sheetView = getLayoutInflater().inflate(R.layout.dialog_download_bottom_sheet, null);
            progressBar = (ProgressBar) sheetView.findViewById(R.id.progressbar);
            previewImage = (ImageView) sheetView.findViewById(R.id.imgpreview);

            creditText = (TextView) sheetView.findViewById(R.id.txt_credit);
            // A null credit is formatted as an empty string.
            creditText.setText(CreditTextFormatter.format(frameItem.credit != null ? frameItem.credit : "", getActivityContext()));

            downloadButton = (Button) sheetView.findViewById(R.id.btn_dwd);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file URL is built from the reply's base fileUrl. The adapter and the row
                    // click hash the same string, so the mark saved in extractFrame matches the
                    // key they look up.
                    execute(frameItem.buildFileUrl(frameResponse.data.fileUrl));
                }
            });
            sheetView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // cancel(true) is called only while the task runs. The read loop also checks
                    // isCancelled between reads and stops with a null result.
                    if (getStatus() == Status.RUNNING) {
                        cancel(true);
                    }
                }
            });

            sheetView.findViewById(R.id.extra_space).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (getStatus() == Status.RUNNING) {
                        cancel(true);
                    }
                }
            });

            // Before a download starts, the button is shown and the bar is hidden and
            // indeterminate, until a progress update with a known length arrives.
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            dialog.setSheetView(sheetView);
            // A target height of 0 lets Picasso scale the preview to the list's width and keep its
            // aspect ratio.
            Picasso.get().load(frameItem.buildThumbUrl(frameResponse.data.thumbUrl)).resize(frameList.getWidth(), 0).into(previewImage);
        }

        // Returns the path of the extracted file, an error message, or null
        @Override
        protected String doInBackground(String... sUrl) {
            OutputStream output = null;
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-200 status comes back as a message. It is not an existing file path, so
                // onPostExecute reports it as an error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the length is unknown. Then no progress is
                // published, and the bar stays indeterminate.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(imageDownloader.getFile());
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 does not overflow int. For example, 2048 of
                    // 8192 bytes gives 2048 * 100 / 8192 = 25 percent.
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Passes isZip as true, so the zip branch of extractFrame runs, still on the
                // background thread.
                return extractFrame(imageDownloader.getFile(), true, sUrl[0]);
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure, becomes its toString
                // text, which onPostExecute shows as the error.
                return e.toString();
            } finally {
                // Streams are closed and the connection is dropped on every path, including the
                // early returns for a bad status and for cancellation.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
        }

        /**
         * Returns the path of the first extracted entry, or the error as a message. An empty entry
         * list throws inside the try block and yields its message.
         */
        private String extractFrame(File file, boolean isZip, String fileUrl) {
            if (isZip) {
                // The frames directory is created if it does not exist yet, before extraction
                // writes into it.
                File storageDir = FrameDownloader.getFramesDir(getActivityContext());
                if (!storageDir.exists())
                    storageDir.mkdirs();
                try {
                    ZipExtractor extractor = new ZipExtractor();
                    // The archive is opened with the password from HasStatic and extracted into
                    // the frames directory.
                    List<FileHeader> files = extractor.extract(file, storageDir.toString(), HasStatic.getPassword(getActivityContext()));
                    // Only the first entry's name is returned. Any other entries remain in the
                    // directory.
                    File imageFile = new File(storageDir, files.get(0).getFileName());
                    imageFile.setLastModified(System.currentTimeMillis());
                    // The download mark is stored only after extraction succeeds, so a failed
                    // download can be retried from the list.
                    saveDownloadTime(hashKey(fileUrl), getActivityContext());
                    // The zip is deleted only on success. If extraction fails, the catch below
                    // returns the message and the file is left in place.
                    file.delete();
                    return imageFile.toString();
                } catch (Exception e) {
                    return e.toString();
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            // While downloading, touching outside or pressing back no longer closes the sheet. The
            // cancel and extra-space views still dismiss it and cancel the task.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off. It is released in
            // onPostExecute, or in onCancelled.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first update turns the bar from indeterminate into a 0 to 100 scale.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            wakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            // No result, or a string that is not an existing file, is an error. Paths from
            // extractFrame point to a file that exists.
            if (result == null || !new File(result).exists()) {
                dialog.dismiss();
                // A null result, from the non-zip branch of extractFrame, shows as "Download
                // error: null".
                showToast(context, "Download error: " + result, Toast.LENGTH_LONG);
            } else {
                showToast(context, "File downloaded", Toast.LENGTH_SHORT);
                // When this screen was started for a result, the extracted path goes back to the
                // caller and the screen closes. Otherwise only the sheet is closed.
                if (wantsResult()) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int frameViewType = 0;
        private final int placeholderViewType = 1;

        /**
         * Rebinds every row, then hides the reload button once the list holds any items.
         */
        private void refreshList() {
            notifyDataSetChanged();
            reloadButton.setVisibility(frames.size() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same item_frame layout. Any other type yields null.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
            if (viewType == frameViewType)
                return new FrameViewHolder(v);
            if (viewType == placeholderViewType)
                return new PlaceholderViewHolder(v);
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == frameViewType) {
                MediaItem f = frames.get(position);
                FrameViewHolder viewHolder = (FrameViewHolder) holder;
                // Type 1 rows get a card in the item's color with a white title. Other rows get a
                // white card with a title in the item's color.
                if (f.type == 1) {
                    ((CardView) viewHolder.itemView).setCardBackgroundColor(f.selected);
                    viewHolder.titleText.setTextColor(Color.WHITE);
                } else {
                    viewHolder.titleText.setTextColor(f.selected);
                    ((CardView) viewHolder.itemView).setCardBackgroundColor(Color.WHITE);
                }
                // The thumbnail URL joins the item with the reply's base thumbUrl, so
                // frameResponse must be non-null when a row is bound.
                Picasso.get().load(Uri.parse(f.buildThumbUrl(frameResponse.data.thumbUrl)))
                        .transform(AppStorage.createTransform(viewHolder.frameImage))
                        .into(viewHolder.frameImage);
                viewHolder.titleText.setText("" + f.title);
                // viewRed is shown when a nonzero download time is stored under the hash of the
                // item's file URL, and hidden when the stored value is 0.
                if (getDownloadTime(holder.itemView.getContext(), hashKey(frames.get(position).buildFileUrl(frameResponse.data.fileUrl))) == 0)
                    viewHolder.viewRed.setVisibility(View.GONE);
                else
                    viewHolder.viewRed.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public int getItemViewType(int position) {
            return frameViewType;
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView frameImage;
        protected TextView titleText;
        protected View viewBg, viewRed;
        protected ViewGroup parentMenu, parentDownload;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = (ImageView) itemView.findViewById(R.id.frame_image);
            parentMenu = (ViewGroup) itemView.findViewById(R.id.parent_menu);
            parentDownload = (ViewGroup) itemView.findViewById(R.id.parent_download);
            titleText = (TextView) itemView.findViewById(R.id.txt_item_title);
            // The title field gets plain text with the capitalise-words flag.
            titleText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            viewBg = itemView.findViewById(R.id.view_bg);
            viewRed = itemView.findViewById(R.id.view_red);
            // Every row hides the menu group and shows the download group.
            parentMenu.setVisibility(View.GONE);
            parentDownload.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Type 1 items open another FrameDownloadActivity with the current page data, for a
            // result when this screen was started for one. Other items start a download unless a
            // time is already stored for their file URL.
            if (frames.get(getAdapterPosition()).type == 1) {
                if (wantsResult())
                    FrameDownloadActivity.startForResult(FrameDownloadActivity.this, frameResponse.data, getAdapterPosition());
                else
                    FrameDownloadActivity.start(getAppContext(), frameResponse.data, getAdapterPosition());
            } else {
                // Builds a DownloadTask for the item, whose constructor prepares its sheet. An
                // item whose file URL already has a stored time only gets the snackbar.
                if (getDownloadTime(v.getContext(), hashKey(frames.get(getAdapterPosition()).buildFileUrl(frameResponse.data.fileUrl))) == 0)
                    new DownloadTask(getActivityContext(), frames.get(getAdapterPosition()));
                else
                    showSnackbar(frameList, "Already Downloaded", Snackbar.LENGTH_SHORT);
            }
        }
    }

    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void initAds() {
        // The banner is placed in the ad_parent layout. onPause, onResume and onDestroy forward to
        // it when it exists.
        adBanner = new AdBannerController(getActivityContext());
        adBanner.loadBanner((RelativeLayout) findViewById(R.id.ad_parent));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adBanner != null)
            adBanner.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adBanner != null)
            adBanner.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null)
            adBanner.destroy();
    }
}
