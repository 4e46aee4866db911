/*
 * Shows the image files of one saved folder as a two-column grid sorted newest first, and offers
 * edit, share or delete for each file from a popup menu. The folder is chosen by a ListType extra.
 * start puts the type in the intent, and onCreate uses it to resolve the title and folder.
 * initViews then builds the adapter, which copies the folder listing into the shared files list.
 * The view holders read and remove entries in that same list, so a deletion changes the list and
 * then tells the adapter which index went away. Sharing copies the file on a background task into
 * a share folder and passes a FileProvider URI to AppStorage.shareImage.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.lanlador.animbackgroundchanger.utills.BitmapSaver;
import unnamed.AdBannerController;

public class SavedListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView titleView;
    private SavedFileAdapter fileAdapter;
    private File listDirectory;
    private String listTitle;
    /**
     * Holds the sorted listing. The adapter constructor replaces it, and the view holders index
     * into it and remove from it, so a position in this list is an adapter position.
     */
    private ArrayList<File> files= new ArrayList<>();
    private AdBannerController adHelper;


    /**
     * The type travels as a Serializable extra under "arglist". Both resolveListType and
     * showPopupMenu read it back from this intent.
     */
    public static void start(Activity activity, ListType type) {
        Intent intent = new Intent(activity, SavedListActivity.class);
        intent.putExtra("arglist", type);
        activity.startActivity(intent);
    }

    /**
     * Maps the list type to the header title and to the folder to list. The text type uses an
     * app-private folder from AppStorage.getPrivateFolder; album and sticker use
     * AppStorage.getFolder.
     */
    private void resolveListType() {
        ListType listType = (ListType) getIntent().getSerializableExtra("arglist");

        if (listType.equals(ListType.ALBUM)) {
            listTitle = "Album";
            listDirectory = AppStorage.getFolder(AppStorage.ALBUM_FOLDER);
        } else if (listType.equals(ListType.TEXT)) {
            listTitle = "Text Sticker";
            listDirectory = AppStorage.getPrivateFolder(getContext(), AppStorage.TEXT_FOLDER);
        } else if (listType.equals(ListType.STICKER)) {
            listTitle = "SI Sticker";
            listDirectory = AppStorage.getFolder(AppStorage.STICKER_FOLDER);
        }
    }

    @Override
    protected void onCreate(Bundle savedIns) {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_saved_list);

        // Must run before initViews, which reads listTitle and listDirectory set here.
        resolveListType();
        initAdBanner();
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findView(R.id.txt_list_name);
        titleView.setText(listTitle);
        recyclerView = (RecyclerView) findView(R.id.stk_list);
        findView(R.id.control_back).setOnClickListener(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter copies and sorts this one listing. After that, the grid changes only through
        // deletions made in this screen, not through later changes on disk.
        fileAdapter = new SavedFileAdapter(listDirectory.listFiles());
        recyclerView.setAdapter(fileAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.control_back) {
            onBackPressed();
        }
    }

    /**
     * Asks the media scanner to rescan the deleted file so gallery apps see the deletion.
     * API 14 and up use MediaScannerConnection; older devices get an ACTION_MEDIA_MOUNTED
     * broadcast instead.
     */
    public void scanMedia(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }

            });
        } else {

            final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        }
    }

    private void initAdBanner() {
        adHelper = new AdBannerController(getContext());
        adHelper.loadBanner((RelativeLayout) findViewById(R.id.ad_parent));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    /**
     * Returns at once if the file is gone. The BitmapSaver is used here for its target path:
     * saveToExternal and configure choose the share folder and a new name, getFile returns that
     * path, and the task fills it with a byte copy of the source.
     */
    private void shareFile(File file) {
        if (!file.exists()) return;
        bitmapSaver = BitmapSaver.createEmpty(getContext());
        bitmapSaver.saveToExternal(AppStorage.DIR_SHARE);
        bitmapSaver.configure(AppStorage.newFileName(), Bitmap.CompressFormat.PNG, 90);
        new ShareFileTask(getContext(), file, bitmapSaver.getFile()).execute();
    }

    /**
     * Copies the file off the main thread while a blocking progress dialog is shown, then shares
     * from the main thread. sharedUri is written in doInBackground and read only in onPostExecute.
     */
    private class ShareFileTask extends AsyncTask<Void, Void, Boolean> {
        private File sourceFile, targetFile;
        private Uri sharedUri;
        private Context context;


        public ShareFileTask(Context context, File src, File dest) {
            sourceFile = src;
            targetFile = dest;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back and outside touches cannot close the dialog, so it stays until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.showLayout(R.layout.dialog_bottom_sheet);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                     FileChannel dst = new FileOutputStream(targetFile).getChannel()) {
                    // Transfers src.size() bytes into the target starting at position 0.
                    // Try-with-resources closes both channels even if the transfer throws.
                    dst.transferFrom(src, 0, src.size());
                }
                // getUriForFile throws if the target folder is outside the paths this FileProvider
                // authority covers; the catch below turns that into false.
                sharedUri = FileProvider.getUriForFile(context, "com.lanlador.animbackgroundchanger.fileprovider", targetFile);
                return true;
            } catch (Exception e) {
                log("Share Log", "" + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            progressDialog.dismiss();
            if (success) {
                AppStorage.shareImage(context, sharedUri);
            } else {
                showToast(context, "Unable to Share", Toast.LENGTH_LONG);
            }
        }
    }


    public enum ListType {
        ALBUM,
        STICKER,
        TEXT
    }

    /**
     * Copies the folder listing into the activity's files list and sorts it with fileComparator,
     * newest first. That list is shared with the view holders, which remove from it on delete.
     */
    protected class SavedFileAdapter  extends RecyclerView.Adapter<FileViewHolder> {
        protected SavedFileAdapter(File[] listArray) {
            List<File> filesArray = Arrays.asList(listArray);
            files = new ArrayList<>(filesArray);
            Collections.sort(files, fileComparator);
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
            FileViewHolder fileViewHolder = new FileViewHolder(view);
            return fileViewHolder;
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            final File file = files.get(position);
            if (file != null) {
                // Picasso loads the file asynchronously and scales it to the thumbnail's current
                // width through widthTransformation.
                Picasso.get().load(file).transform(widthTransformation(holder.thumbnail)).into(holder.thumbnail);
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Builds a Picasso transformation that scales to the target view's width and keeps the
         * aspect ratio. For a 400 by 600 source in a view 200 pixels wide, the ratio is 1.5 and
         * the result is 200 by 300.
         */
        public Transformation widthTransformation(final ImageView target) {
            return new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    int targetWidth = target.getWidth();

                    double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                    int targetHeight = (int) (targetWidth * aspectRatio);

                    // Before the view is laid out its width is 0, which makes the computed height
                    // 0 as well, so the source is returned unscaled.
                    if (targetWidth <= 0 && targetHeight <= 0)
                        return source;

                    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                    // Picasso expects the input bitmap to be recycled whenever a different bitmap
                    // is returned.
                    if (result != source) {
                        // Same bitmap is returned if sizes are the same
                        source.recycle();
                    }
                    return result;
                }

                @Override
                public String key() {
                    // The key is one constant string, so every instance of this transformation
                    // counts as the same one in Picasso's cache keys, whatever the target width.
                    return "transformation" + " desiredWidth";
                }
            };
        }
    }

    /**
     * Each grid cell shows the menu area and hides the download area. A tap anywhere on the item
     * opens the popup menu anchored on the menu button.
     */
    protected class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        protected ImageView thumbnail, popMenuButton;
        protected ViewGroup menuContainer, downloadContainer;

        public FileViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.frame_image);
            menuContainer = itemView.findViewById(R.id.parent_menu);
            downloadContainer = itemView.findViewById(R.id.parent_download);
            menuContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.GONE);
            popMenuButton = itemView.findViewById(R.id.pop_menu);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {//Popup menu
            showPopupMenu(popMenuButton);
        }

        /**
         * Starts with edit, share and delete visible, then hides edit for the album and text
         * lists, so only sticker files offer editing.
         */
        public void showPopupMenu(View view) {
            PopupMenu menu = new PopupMenu(view.getContext(), view);
            menu.setOnMenuItemClickListener(this);
            menu.inflate(R.menu.menu_album);

            ListType listType = (ListType) getIntent().getSerializableExtra("arglist");
            menu.getMenu().findItem(R.id.edit).setVisible(true);
            menu.getMenu().findItem(R.id.share).setVisible(true);
            menu.getMenu().findItem(R.id.delete).setVisible(true);

            if (listType.equals(ListType.ALBUM)) {
                menu.getMenu().findItem(R.id.edit).setVisible(false);
            } else if (listType.equals(ListType.TEXT)) {
                menu.getMenu().findItem(R.id.edit).setVisible(false);
            } else if (listType.equals(ListType.STICKER)) {

            }
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each action first checks the holder's adapter position against files.size(). Handled
            // items return true; any other item falls through and returns false.
            switch (menuItem.getItemId()) {
                case (R.id.edit):
                    if (getAdapterPosition() < files.size())
                        BackgroundEditActivity.start(getContext(), files.get(getAdapterPosition()).toString());
                    return true;
                case (R.id.share):
                    if (getAdapterPosition() < files.size())
                        shareFile(files.get(getAdapterPosition()));
                    return true;
                case (R.id.delete):
                    if (getAdapterPosition() < files.size()) {
                        // The entry leaves the list before the file is deleted, and the media
                        // scanner is then asked to rescan the path. Exceptions from the scan are
                        // ignored so the grid still updates.
                        File filename=   files.remove(getAdapterPosition());
                        filename.delete();
                        try {
                            scanMedia(filename);
                        }catch (Exception ex){

                        }

                        // The holder still reports its old index here, so the adapter is told
                        // which row disappeared and animates only that row out.
                        fileAdapter.notifyItemRemoved(getAdapterPosition());
                     }
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
    /**
     * Set on each share to the saver that names the share copy; the next share overwrites it.
     */
    private BitmapSaver bitmapSaver;
    /**
     * Orders files by last-modified time, newest first. For x modified at 2000 and y at 1000,
     * y.compareTo(x) is negative, so x comes first.
     */
    private Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File file1, File file2) {
            return compareByModified(file1, file2);
        }

        public int compareByModified(File x, File y) {
            long xLastModifiedTime = x.lastModified();
            Long yLastModifiedTime = y.lastModified();
            return yLastModifiedTime.compareTo(xLastModifiedTime);
        }

    };
}
