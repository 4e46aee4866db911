/*
 * Shows a preview of one saved image, a horizontal row of share targets and a button that opens
 * the full system chooser. The row is limited to the packages named in knownPackages. onCreate
 * turns the image file into a MediaStore content URI and finishes the screen if none can be found
 * or made. It then lists every activity that accepts shared images and keeps at most one intent
 * for each package on that list. The adapter and the tap handler both index the filtered
 * shareIntents list, so its order and contents must stay fixed once the adapter is set.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.AdBannerController;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView shareList;
    private ImageView previewImage;
    private Uri imageUri;
    private AdBannerController adHelper;
    /**
     * Filtered share intents, one for each allowed package; adapter positions index into this
     * list.
     */
    private List<Intent> shareIntents = new ArrayList<>();
    /**
     * Package names not yet matched. consumePackage removes each name on its first match, which is
     * what drops further intents for the same package.
     */
    private List<String> packageNames = new ArrayList<>();
    private final String[] knownPackages = {"com.whatsapp", "com.whatsapp.w4b", "com.facebook.katana", "com.facebook.lite", "com.instagram.android", "com.snapchat.android", "com.bsb.hike"};

    /**
     * The file goes as a Serializable extra and is read back by getImageFile.
     */
    public static void start(Activity activity, File file) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("argimgfile", file);
        activity.startActivity(intent);
    }

    private File getImageFile() {
        return (File) getIntent().getSerializableExtra("argimgfile");
    }

    @Override
    protected void onCreate(Bundle savedIns) {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_share);

        packageNames = new ArrayList<>(Arrays.asList(knownPackages));

        // The share intents pass this URI as EXTRA_STREAM. Without one there is nothing to share,
        // so the screen closes.
        imageUri = findMediaUri(getContext(), getImageFile());
        if (imageUri == null) {
            showToast(getContext(), "Saved Imaged not load", Toast.LENGTH_LONG);
            finish();
            return;
        }

        previewImage = (ImageView) findView(R.id.img_share);
        shareList = (RecyclerView) findView(R.id.share_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        shareList.setLayoutManager(layoutManager);

        // The preview reloads on every layout change using the laid-out width and a height of 0,
        // which Picasso treats as keep the aspect ratio. This way the load never runs before the
        // width is known.
        previewImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Picasso.get().load(imageUri).resize(right - left, 0).into(previewImage);
            }
        });

        shareIntents = queryShareIntents(imageUri, true);

        // Keeps an intent only if its package is still in packageNames. A package with two
        // image-sharing activities therefore keeps only the first one in query order.
        for (Iterator<Intent> iterator = shareIntents.iterator(); iterator.hasNext(); ) {
            String packageName = iterator.next().getPackage();
            if (!consumePackage(packageName)) {
                iterator.remove();
            }
        }

        shareList.setAdapter(new AppAdapter());
        findView(R.id.control_back).setOnClickListener(this);
        findView(R.id.txt_more).setOnClickListener(this);

        initAdBanner();
    }

    private void initAdBanner() {
        adHelper = new AdBannerController(getContext());
        adHelper.loadBanner((RelativeLayout) findViewById(R.id.ad_parent));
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
     * Tapping a row starts the intent at the same position in shareIntents, which is pinned to
     * that app's package.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView shareIcon;

        public AppViewHolder(View itemView) {
            super(itemView);

            shareIcon = itemView.findViewById(R.id.frame_image);
            shareIcon.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_transparent));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            startActivity(shareIntents.get(this.getAdapterPosition()));
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppViewHolder> {

        @Override
        public ShareActivity.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_share_adapter, parent, false);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            Intent info = shareIntents.get(position);
            // The default icon is set first because holders are recycled. If the package lookup
            // fails, the default stays instead of the previous row's icon.
            holder.shareIcon.setImageResource(R.drawable.icon);
            try {
                Drawable drawable =
                        getPackageManager().getPackageInfo(info.getPackage(), 0).applicationInfo
                                .loadIcon(getPackageManager());
                holder.shareIcon.setImageDrawable(drawable);
            } catch (PackageManager.NameNotFoundException ife) {
            }
        }

        @Override
        public int getItemCount() {
            return shareIntents.size();
        }
    }

    /**
     * Returns true only the first time a listed name is passed, and removes that name, so a second
     * call with the same name returns false. A null name returns false.
     */
    private boolean consumePackage(String packageName) {
        if (packageNames.contains(packageName)) {
            try {
                packageNames.remove(packageName);
                packageNames.notify();
            } catch (Exception ex) {
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one ACTION_SEND image intent per activity that accepts images, pins each one to its
     * package and skips this app. A package with several such activities appears more than once.
     * With listOnly it returns the list; otherwise it opens a chooser and returns null.
     */
    private List<Intent> queryShareIntents(Uri imageUri, boolean listOnly) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);

        List<Intent> intents = new ArrayList<>();

        /* Iterate over all available share intents and pick targets */
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;

            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("image/*");
            targetedShare.putExtra(Intent.EXTRA_STREAM, imageUri);
            targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Awesome App");

            // The message is the share_text string resource formatted with this app's store
            // listing link, which is built from the package name.
            String body = String.format(getString(R.string.share_text), "https://play.google.com/store/apps/details?id=" + getPackageName());

            targetedShare.putExtra(Intent.EXTRA_TEXT, body);
            targetedShare.setPackage(packageName);

            // Trimmed and compared without case, so this app never appears as its own share
            // target.
            if (!packageName.trim().equalsIgnoreCase(getPackageName().trim())) {
                intents.add(targetedShare);
            }
        }

        if (listOnly) {
            return intents;
        }

        /* Open share dialog with default intent actions */
        Intent chooserIntent = Intent.createChooser(intents.isEmpty() ? intent : intents.remove(0), "Select any app");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
        startActivity(chooserIntent);
        return null;
    }

    /**
     * Looks up the image's MediaStore row by file path through the DATA column and returns the
     * content URI for that row's id. If no row matches but the file exists, it inserts a row
     * holding just the path and returns the URI from insert. A missing file gives null. The cursor
     * is closed on both branches.
     */
    private Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the full chooser; queryShareIntents returns null in this mode and the result is
        // ignored.
        if (view.getId() == R.id.txt_more) {
            queryShareIntents(imageUri, false);
        } else if (view.getId() == R.id.control_back) {
            onBackPressed();
        }
    }
}
