/*
 * Drives a photo-composition screen: a background is loaded, turned to portrait if needed and
 * fitted into a container, and then image, text and emoji stickers are layered on top. Pickers and
 * other activities send paths back through listeners and onActivityResult into loadBackground,
 * addStickerFromPath and replaceStickerImage, which all post their work to the sticker view.
 * Saving crops both layers to the fitted boundary, undoes the display rotation, can stamp a
 * watermark, and then opens the share screen. After recreation, the saved background path and each
 * sticker's JSON are replayed once the new background has loaded and the saved state has arrived,
 * whichever comes last.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.Snackbar;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.lanlador.animbackgroundchanger.utills.ExitConfirmDialog;
import com.lanlador.animbackgroundchanger.utills.BitmapSaver;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;
import com.lanlador.animbackgroundchanger.utills.SaveImageHelper;
import com.lanlador.animbackgroundchanger.views.TextAndImageButton;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.g;
import com.xiaopo.flying.sticker.i;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AssetLoader;
import unnamed.FilterSticker;
import unnamed.EmojiBottomSheet;
import unnamed.FrameAdapter;
import unnamed.FrameBottomSheet;
import unnamed.GalleryFrameBottomSheet;
import unnamed.GalleryPickerFragment;
import unnamed.TextStickerFragment;
import unnamed.PageData;

/**
 * One onClick serves the five tool buttons and the four sticker-control buttons, dispatched by
 * view id. The view fields are set in onCreate and are null before it runs.
 */
public class BackgroundEditActivity extends BaseActivity implements View.OnClickListener
{
    private TextAndImageButton btnBg;
    private TextAndImageButton btnImage;
    private TextAndImageButton btnText;
    private TextAndImageButton btnEmoji;
    private TextAndImageButton btnSave;

    private StickerView stickerView;
    private FrameLayout drawingParent;
    private ImageView drawingView;
    private FrameLayout canvasContainer;
    private View stickerControl;
    private ConstraintLayout rootView;
    /**
     * Cloned from rootView in onCreate and then edited in place by showStickerControls, so each
     * toggle changes only the sticker-control panel's constraints and keeps the rest of the
     * layout.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private SeekBar alphaSeekBar;
    private RecyclerView effectList;
    private ToggleButton lockToggle;
    private FrameBottomSheet bgPicker;

    private AssetLoader assetLoader;

    private TextStickerFragment textInputDialog;
    private GalleryPickerFragment textPicker;
    private EmojiBottomSheet emojiPicker;
    private GalleryFrameBottomSheet imagePicker;

    /**
     * Stays true until the first background finishes loading. That load adds the sticker passed in
     * the intent and opens the background picker; later loads skip both steps.
     */
    private boolean initialLoad = true;

    /**
     * Set as soon as a load is requested, before the image arrives, and written to the saved state
     * in onSaveInstanceState.
     */
    private String bgImagePath;
    /**
     * Either 0 or 90, chosen from the loaded background's shape. saveImage rotates by its negative
     * so the saved file matches the source orientation.
     */
    private int rotation = 0;
    /**
     * Holds the saved state until restoreIfReady can use it. RestoreTask clears its contents once
     * the stickers are rebuilt.
     */
    private Bundle restoreBundle;

    /**
     * The sticker path travels as the "argsticker" extra, which getStickerArg reads back. If it is
     * null or empty, no sticker is added when the first background loads.
     */
    public static void start( Context context, String sticker )
    {
        Intent intent = new Intent(context, BackgroundEditActivity.class);

        intent.putExtra("argsticker", sticker);

        context.startActivity(intent);
    }

    private FrameBottomSheet.FrameListener bgPickerListener = new FrameBottomSheet.FrameListener()
    {
        @Override
        public void onFrameSelected(FrameAdapter.FrameItem item, int position)
        {
            // The item's uri and file are joined with nothing between them, so the uri part must
            // carry any scheme prefix that the image loader needs.
            loadBackground(item.uri+item.file);
        }

        @Override
        public void onDownloadClicked()
        {
            // The download screen is started from inside the asset loader's callback, not directly
            // from the click.
            assetLoader.runAfter(new AssetLoader.AssetCallback()
            {
                @Override
                public void onFinished() {
                    FrameDownloadActivity.startForResult(BackgroundEditActivity.this, new PageData(), -1);
                }
            });

        }

        @Override
        public void onGalleryClicked()
        {

            openGallery();
        }
    };

    private GalleryPickerFragment.GalleryListener textPickerListener = new GalleryPickerFragment.GalleryListener()
    {
        @Override
        public void onItemSelected(FrameAdapter.FrameItem item, int position)
        {
            addStickerFromPath(item.file.toString());

            textPicker.dismiss();
        }

        // The text-input dialog is created once and then reused. The gallery sheet is dismissed
        // before the dialog shows, so the two sheets are never open together.
        @Override
        public void onAddClick()
        {
            if(textInputDialog == null)
            {
                textInputDialog = TextStickerFragment.newInstance();

                textInputDialog.setListener(new TextStickerFragment.StickerListener()
                {
                    @Override
                    public void onStickerSaved(String path)
                    {

                        addStickerFromPath(path);

                        textInputDialog.dismiss();
                    }
                });
            }

            if(textPicker != null)
            {
                textPicker.dismiss();
            }

            textInputDialog.show(getSupportFragmentManager(), TextStickerFragment.TAG);
        }
    };

    /**
     * Set by an edit result (request 902) and holds the index of the sticker to replace. A value
     * of -1, with a null path, means no edit is pending; both are reset after replaceStickerImage
     * or RestoreTask uses them.
     */
    private int pendingIndex = - 1;
    private String pendingUpdatePath;
    private GalleryFrameBottomSheet.OnFrameSelectedListener imagePickerListener = new GalleryFrameBottomSheet.OnFrameSelectedListener()
    {
        @Override
        public void onFrameSelected(FrameAdapter.FrameItem item, int posiiton)
        {
            addStickerFromPath(item.file.toString());

            imagePicker.dismiss();
        }
    };
    /**
     * Only three overrides do anything: the two that hide the sticker controls and the boolean one
     * that shows them. Every other override has an empty body.
     */
    private StickerView.b stickerListener = new StickerView.b()
    {
        @Override
        public void a(g sticker)
        {

        }

        @Override
        public void b(g sticker)
        {
            showStickerControls(false);
        }

        @Override
        public void a()
        {
            showStickerControls(false);
        }

        @Override
        public void a(boolean isBackground)
        {
            showStickerControls(true);
        }

        @Override
        public void c(g sticker)
        {

        }

        @Override
        public void d(g sticker)
        {

        }

        @Override
        public void e(g sticker)
        {

        }

        @Override
        public void f(g sticker)
        {

        }
    };
    /**
     * Lets onBackPressed close the panel first instead of asking to leave the screen.
     */
    private boolean controlsVisible = false;

    private SeekBar.OnSeekBarChangeListener alphaSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // The fromUser check stops the progress set in code by showStickerControls from
            // writing the same alpha back. The cast assumes every sticker in the view is a
            // FilterSticker.
            if(stickerView.getCurrentSticker() != null && fromUser)
            {
                ((FilterSticker)stickerView.getCurrentSticker()).setAlpha2(progress);
                stickerView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            // If a drag starts while no sticker is selected, the panel is hidden instead of
            // changing anything.
            if(stickerView.getCurrentSticker() == null)
            {
                showStickerControls(false);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

        }
    };
    private CompoundButton.OnCheckedChangeListener lockCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The setChecked call in showStickerControls also fires this listener, but it writes
            // back the value it just read, so the sticker does not change.
            if(stickerView.getCurrentSticker() != null)
            {
                ((FilterSticker)stickerView.getCurrentSticker()).setLocked(isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_edit);

        // The asset loader is created and started before any views are looked up, so the download
        // callback in bgPickerListener can wait on it.
        setupStickerManager();

        btnBg = findView(R.id.btn_bg);

        btnBg.setOnClickListener(this);

        btnImage = findView(R.id.btn_image);

        btnImage.setOnClickListener(this);

        btnText = findView(R.id.btn_text);

        btnText.setOnClickListener(this);

        btnEmoji = findView(R.id.btn_emoji);

        btnEmoji.setOnClickListener(this);

        btnSave = findView(R.id.btn_save);

        btnSave.setOnClickListener(this);

        stickerView = findView(R.id.sticker_view);

        stickerView.setOnStickerOperationListener(stickerListener);

        canvasContainer = findView(R.id.vg_canvas);

        drawingParent = findView(R.id.drawing_view_parent);

        drawingView = findView(R.id.drawing_view);

        stickerControl = findView(R.id.parent_sticker_control);

        rootView = findView(R.id.root_view);

        // The snapshot is taken after setContentView, so later constraint edits start from the
        // layout's own constraints.
        constraintSet.clone(rootView);

        alphaSeekBar = findView(R.id.sticker_alpha_seekbar);

        effectList = findView(R.id.list_effect);

        lockToggle = findView(R.id.btn_lock);

        findView(R.id.flipx).setOnClickListener(this);
        findView(R.id.flipy).setOnClickListener(this);
        findView(R.id.stk_delete).setOnClickListener(this);
        findView(R.id.stk_edit).setOnClickListener(this);

        setupEffectList();

        alphaSeekBar.setOnSeekBarChangeListener(alphaSeekListener);

        lockToggle.setOnCheckedChangeListener(lockCheckListener);

        // The first entry in the frames directory becomes the starting background. Its load
        // callback then adds the intent sticker and opens the background picker.
        File[] files = FrameDownloader.getFramesDir(getContext()).listFiles();

        loadBackground("file://" + files[0].toString());

        logEvent("CREATE", "AGAINE");
    }

    private void setupStickerManager()
    {
        assetLoader = new AssetLoader(getContext());

        assetLoader.load();
    }

    private String getStickerArg()
    {
        return getIntent().getStringExtra("argsticker");
    }

    /**
     * The path is recorded at once and the image is loaded asynchronously. The callback rotates
     * the image, fits it into drawingParent and sets the sticker view's boundary to the fitted
     * rectangle, and saveImage later crops to that same rectangle.
     */
    private void loadBackground(String path)
    {
        bgImagePath = path;

        imageLoader.loadImage(path,new SimpleImageLoadingListener()
        {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                super.onLoadingComplete(imageUri, view, loadedImage);

                if(loadedImage == null)
                    return;

                int width = loadedImage.getWidth();
                int height = loadedImage.getHeight();

                // Landscape images are shown rotated by 90 degrees
                rotation = width < height  ? 0 : 90;

                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotatedbitmap = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);

                float maximumWidth = drawingParent.getWidth();
                float maximumHeight = drawingParent.getHeight();
                int imageWidth = rotatedbitmap.getWidth();
                int imageHeight = rotatedbitmap.getHeight();

                // Example: a 1000x1600 container and a 2000x3000 bitmap give ratios 0.5 and about
                // 0.533. The smaller ratio, 0.5, is kept, so the image scales to 1000x1500 and
                // fits on both axes.
                float scaleXFactor = maximumWidth/imageWidth;
                float scaleYFactory = maximumHeight/imageHeight;

                float scaleFactor = scaleXFactor < scaleYFactory ? scaleXFactor : scaleYFactory;

                float scaledWidth = imageWidth*scaleFactor;
                float scaledHeight = imageHeight*scaleFactor;

                // This centres the scaled image in the container. With the numbers above, the
                // boundary is (0, 50, 1000, 1550).
                RectF boundard = new RectF
                        (
                                (maximumWidth-scaledWidth)/2,
                                (maximumHeight-scaledHeight)/2,
                                (maximumWidth+scaledWidth)/2,
                                (maximumHeight+scaledHeight)/2
                        );

                stickerView.setBoundary(boundard);
                drawingView.setImageBitmap(rotatedbitmap);

                // The sticker is added only after the boundary is set and the background bitmap is
                // shown, so it is placed over the fitted image.
                if(initialLoad)
                {
                    // Runs for the first background load only, with or without a sticker argument.
                    if(getStickerArg() != null && !TextUtils.isEmpty(getStickerArg()))
                    {
                        addStickerFromPath(getStickerArg());
                    }

                    initialLoad = false;

                    try
                    {
                        // performClick runs onClick for btn_bg, which shows the picker fragment.
                        // Any exception from that is logged, so the callback still goes on to set
                        // bgLoaded.
                        btnBg.performClick();
                    }
                    catch (IllegalStateException e)
                    {
                        logEvent("BackgroundIllegalStateExceptionEdit", ""+e);
                    }
                    catch (Exception e)
                    {
                        logEvent("BackgroundExceptionEdit", ""+e);
                    }

                }
                // Marks this load as done for restoreIfReady. onSaveInstanceState clears the flag,
                // so only a load that finishes after saving counts.
                bgLoaded = true;
                restoreIfReady();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Each picker is created on first use, given its listener once, and reused on later
        // clicks.
        if(id == R.id.btn_bg)
        {
            selectButton(btnBg);

            if(bgPicker == null)
            {
                bgPicker = FrameBottomSheet.newInstance();

                bgPicker.setListener(bgPickerListener);
            }

            bgPicker.show(getSupportFragmentManager(), FrameBottomSheet.TAG);
        }

        else if(id == R.id.btn_image)
        {
            selectButton(btnImage);

            if(imagePicker == null)
            {
                imagePicker = GalleryFrameBottomSheet.newInstance();

                imagePicker.setListener(imagePickerListener);
            }

            imagePicker.show(getSupportFragmentManager(), GalleryFrameBottomSheet.TAG);
        }

        else if(id == R.id.btn_text)
        {
            selectButton(btnText);

            if(textPicker == null)
            {
                textPicker = GalleryPickerFragment.newInstance();

                textPicker.setListener(textPickerListener);
            }

            textPicker.show(getSupportFragmentManager());
        }

        else if(id == R.id.btn_emoji)
        {
            selectButton(btnEmoji);
            
            if(emojiPicker == null)
            {
                emojiPicker = EmojiBottomSheet.newInstance();

            }

            emojiPicker.show(getSupportFragmentManager());

        }

        else if(id == R.id.btn_save)
        {
            selectButton(btnSave);

            // The boolean from the save dialog becomes saveImage's watermark flag.
            SaveImageHelper.show(getContext(), new SaveImageHelper.SaveImageCallback() {
                @Override
                public void onResult(boolean watermark) {
                    saveImage(watermark);
                }
            });
        }
        else if( id == R.id.flipx)
        {
            // Each sticker action here is ignored when no sticker is selected.
            if(stickerView.getCurrentSticker() != null)
                stickerView.b(0);
        }

        else if( id == R.id.flipy)
        {
            if(stickerView.getCurrentSticker() != null)
                stickerView.b(1);
        }
        else if( id == R.id.stk_delete)
        {
            if(stickerView.getCurrentSticker() != null)
                stickerView.b();
        }
        else if( id == R.id.stk_edit)
        {
            if(stickerView.getCurrentSticker() != null)
            {
                FilterSticker sticker = (FilterSticker) stickerView.getCurrentSticker();
                EditActivity.start(getActivity(), "file://"+sticker.getImagePath(), stickerView.getCurrentStickerIndex(), 902);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == 901 && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            String path = data.getData().toString();

            loadBackground(path);
        }

        else if ( requestCode == 903 && resultCode == RESULT_OK && data != null)
        {
            String path = data.getStringExtra("result");

            path = "file://" + path;

            loadBackground(path);
        }
        else if ( requestCode == 902 && resultCode == RESULT_OK && data != null)
        {
            // Both values are stored before the check below, so a restore that is still waiting
            // can apply them in restoreStickers.
            pendingUpdatePath = data.getStringExtra("argupdate");

            pendingIndex = data.getIntExtra("argindex", -1);

            // While recreated state has not yet been replayed, the replacement is left to
            // restoreStickers, which swaps in the new path at pendingIndex.
            if(!stateRestored)
                replaceStickerImage((FilterSticker) stickerView.a(pendingIndex), pendingUpdatePath);
        }
    }

    /**
     * The work is posted to the sticker view's queue so it runs on the main thread after the
     * current message. The image is read synchronously inside that runnable.
     */
    private void addStickerFromPath(final String path)
    {
        stickerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;

                // If the file is missing, or the load returns null, no sticker is added and
                // nothing is reported.
                if((new File(path)).exists())
                {
                    bitmap = imageLoader.loadImageSync("file://"+path);
                }

                if(bitmap != null)
                {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    float widthFactor =  stickerView.getWidth()/width;
                    float heightFactor = stickerView.getHeight()/height;

                    float factor = widthFactor < heightFactor ? widthFactor : heightFactor;

                    float scaledWidth = width*factor;
                    float scaledHeight = height*factor;

                    stickerView.c(createSticker((int) scaledWidth, (int) scaledHeight, new BitmapDrawable(getResources(), bitmap), path));
                }
            }
        });
    }


    /**
     * The sticker is built from the drawable and the path only.
     */
    public FilterSticker createSticker(int width, int height, Drawable res, String path)
    {
        return new FilterSticker(res, path);
    }

    /**
     * Passing true pins the panel's bottom to the parent's bottom so it sits on screen, and fills
     * the alpha bar and lock toggle from the selected sticker. Passing false pins the panel's top
     * to the parent's bottom, which moves it just below the visible area.
     */
    private void showStickerControls(boolean val)
    {
        if(val)
        {
            constraintSet.clear(stickerControl.getId(), ConstraintSet.TOP);

            constraintSet.connect(stickerControl.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            if(stickerView.getCurrentSticker() != null)
            {
                // The animated setProgress overload exists only from API 24
                // (Build.VERSION_CODES.N), so older devices set the value without animation.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    alphaSeekBar.setProgress(((FilterSticker)stickerView.getCurrentSticker()).getAlpha(), true);
                }
                else
                {
                    alphaSeekBar.setProgress(((FilterSticker)stickerView.getCurrentSticker()).getAlpha());
                }
                
                lockToggle.setChecked(((FilterSticker)stickerView.getCurrentSticker()).isLocked());
            }

        }
        else
        {
            constraintSet.clear(stickerControl.getId(), ConstraintSet.BOTTOM);
            constraintSet.connect(stickerControl.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        controlsVisible = val;

        ChangeBounds animation = new ChangeBounds();

        animation.setDuration(350L);

        animation.setInterpolator(new AnticipateOvershootInterpolator(1f));

        // beginDelayedTransition must be called before applyTo so that the constraint change
        // animates over 350 ms instead of jumping.
        TransitionManager.beginDelayedTransition(rootView, animation);

        constraintSet.applyTo(rootView);
    }

    private void setupEffectList()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // The effect thumbnails scroll horizontally, starting at the first item.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        layoutManager.scrollToPosition(0);

        effectList.setLayoutManager(layoutManager);

        effectList.setHasFixedSize(true);

        loadEffects();
    }

    private void loadEffects()
    {
        // The Handler is created on the main thread, so the adapter is built in a later
        // main-thread message rather than during onCreate itself.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<FrameAdapter.FrameItem> frames = AppStorage.getEffects(BackgroundEditActivity.this);

                FrameAdapter adapter = new FrameAdapter(getContext(), frames, new FrameAdapter.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(FrameAdapter.FrameItem item,int position)
                    {
                        // Tapping an effect does nothing unless a sticker is selected.
                        if(stickerView.getCurrentSticker() != null)
                        {
                            FilterSticker sticker = (FilterSticker) stickerView.getCurrentSticker();

                            applyEffect(sticker, item);
                        }
                    }
                });

                effectList.setAdapter(adapter);
            }
        });
    }

    /**
     * The sticker's image is reloaded from its file each time, so a new effect replaces the
     * previous one instead of being applied on top of it.
     */
    private void applyEffect(final FilterSticker sticker, final FrameAdapter.FrameItem effect)
    {
        stickerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;

                if((new File(sticker.getImagePath())).exists())
                {
                    bitmap = imageLoader.loadImageSync("file://"+sticker.getImagePath());
                }

                if(bitmap != null)
                {
                    Bitmap bitmap1 = null;

                    // The filter receives a mutable copy. The bitmap that was read is recycled
                    // only after that copy has been made.
                    if(effect.filter != null)
                        bitmap1 = effect.filter.a(bitmap.copy(bitmap.getConfig(), true));
                    else
                        bitmap1 = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());

                    bitmap.recycle();

                    // The new sticker keeps the old image path, alpha and lock state and records
                    // the new filter, so a saved state can rebuild it.
                    stickerView.a(new FilterSticker(
                            new BitmapDrawable(getResources(), bitmap1),
                            sticker.getImagePath(),
                            sticker.getAlpha(),
                            effect.filter,
                            sticker.isLocked()
                            ));
                }
            }
        });
    }

    /**
     * This mirrors applyEffect, but it takes the image from a new path and keeps the sticker's
     * existing filter.
     */
    private void replaceStickerImage(final FilterSticker sticker, final String path)
    {
        stickerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;

                if((new File(path)).exists())
                {
                    bitmap = imageLoader.loadImageSync("file://"+path);
                }

                if(bitmap != null)
                {
                    Bitmap bitmap1 = null;

                    if(sticker.getFilter() != null)
                        bitmap1 = sticker.getFilter().a(bitmap.copy(bitmap.getConfig(), true));
                    else
                        bitmap1 = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());

                    bitmap.recycle();

                    stickerView.a(new FilterSticker(
                            new BitmapDrawable(getResources(), bitmap1),
                            path,
                            sticker.getAlpha(),
                            sticker.getFilter(),
                            sticker.isLocked()
                    ));

                    // The pending edit is cleared only when the new image loads. If it fails, the
                    // index and path stay set.
                    pendingUpdatePath = null;

                    pendingIndex = -1;
                }
            }
        });
    }

    /**
     * These bundle keys are shared by onSaveInstanceState, restoreIfReady and restoreStickers.
     */
    private final String stickerListKey = "savestickerlist";
    private final String bgImageKey = "argbgimage";
    /**
     * Both flags must be true before restoreIfReady acts. They are set by separate events, a
     * finished background load and onRestoreInstanceState, which can arrive in either order.
     */
    private boolean bgLoaded = false;
    private boolean stateRestored = false;
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Resetting both flags makes any later restore wait for fresh events.
        stateRestored = false;
        bgLoaded = false;

        ArrayList<String> stringArrayList = new ArrayList<>();

        // Each sticker's toString must be JSON that restoreStickers can parse, with the keys
        // "imagemap", "filter", "hori" and "vert".
        for(int i = 0; i<stickerView.getStickerCount(); i++)
            stringArrayList.add(((FilterSticker)stickerView.a(i)).toString());

        outState.putStringArrayList(stickerListKey, stringArrayList);

        outState.putString(bgImageKey, bgImagePath);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This sets the second gate. If the background has already loaded, restoreIfReady starts
        // restoring at once.
        restoreBundle = savedInstanceState;
        stateRestored = true;

        restoreIfReady();
    }

    // Restores only once both the background has loaded and the saved state is available
    private void restoreIfReady()
    {
        if(restoreBundle != null && bgLoaded && stateRestored)
        {
            // The flags are cleared first because loadBackground below ends by calling
            // restoreIfReady again. With stateRestored now false, that call returns without
            // starting a second restore.
            stateRestored = false;
            bgLoaded = false;

            loadBackground(restoreBundle.getString(bgImageKey));

            Handler handler = new Handler(Looper.getMainLooper());

            // Posting to the main looper starts RestoreTask after the current message, rather than
            // inside a lifecycle or image-loader callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new RestoreTask().execute(restoreBundle);
                }
            });
        }
    }

    /**
     * Runs in RestoreTask's background thread. File reads and filtering happen there, and each
     * finished sticker is handed to the main thread.
     */
    private void restoreStickers(Bundle savedInstanceState)
    {
        ArrayList<String> stringArrayList = savedInstanceState.getStringArrayList(stickerListKey);
        if(stringArrayList != null)
        {
            for(int i = 0; i<stringArrayList.size(); i++)
            {
                String stickerJson = stringArrayList.get(i);

                try {
                    JSONObject jsobject = new JSONObject(stickerJson);

                    String imagePath;

                    // A pending edit result replaces the saved image path for the sticker at its
                    // index. The JSON is updated as well, so the rebuilt sticker records the new
                    // path.
                    if(i == pendingIndex && pendingUpdatePath != null && !TextUtils.isEmpty(pendingUpdatePath))
                    {
                        imagePath = pendingUpdatePath;

                        jsobject.put("imagemap", imagePath);
                    }
                    else
                    {
                        imagePath = jsobject.getString("imagemap");
                    }

                    String filterName = jsobject.getString("filter");

                    // getString and getBoolean throw if a key is missing. That one sticker is then
                    // skipped, and the catch below lets the loop continue.
                    Boolean isFlippedX = jsobject.getBoolean("hori");

                    Boolean isFlippedY = jsobject.getBoolean("vert");

                    com.zomato.photofilters.imageprocessors.a f = null;

                    // An empty filter name means no filter, so the image is only copied.
                    if(!TextUtils.isEmpty(filterName))
                    {
                        f = AppStorage.getFilter(getContext(), filterName);
                    }

                    Bitmap bitmap = null;

                    if((new File(imagePath)).exists())
                    {
                        bitmap = imageLoader.loadImageSync("file://"+imagePath);
                    }

                    if(bitmap != null)
                    {
                        Bitmap bitmap1 = null;

                        if(f != null)
                            bitmap1 = f.a(bitmap.copy(bitmap.getConfig(), true));
                        else
                            bitmap1 = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());

                        bitmap.recycle();

                        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap1);

                        final FilterSticker sticker = new FilterSticker(d, jsobject);

                        // The sticker list is drawn on the main thread, so it is changed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.a(sticker,
                                        sticker.k(),
                                        isFlippedX,
                                        isFlippedY);
                            }
                        });
                    }
                }
                catch (Exception w)
                {
                   // A failure logs and skips only the current sticker; the stickers already
                   // queued stay in place.
                   logEvent("ERROE", ""+w);
                }
            }
        }
    }

    /**
     * The flag comes from the save dialog; when it is true, a watermark is drawn on the output.
     */
    private void saveImage(final boolean isLock)
    {
        performAction(new ActionCallback()
        {
            @Override
            public void onAction()
            {
                RectF btmpRect = stickerView.getBoundary();

                // An empty boundary means there is no fitted background area to crop, so saving
                // stops and shows a message.
                if(btmpRect.width() <= 0 || btmpRect.height() <= 0)
                {
                    showSnackbar(rootView, "Please, one minor change on sticker", Snackbar.LENGTH_LONG);

                    return;
                }

                Bitmap bitmap;

                // The output is the size of the fitted area. Example: a boundary of (0, 50, 1000,
                // 1550) gives a 1000x1500 bitmap, and bitMapRect copies exactly that region of
                // each layer.
                bitmap = Bitmap.createBitmap((int) btmpRect.width(), (int) btmpRect.height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                Rect bitMapRect = new Rect
                        (
                                (int) btmpRect.left, (int) btmpRect.top,
                                (int) (btmpRect.right),
                                (int) (btmpRect.bottom)
                        );

                Rect canvasRect = new Rect
                        (
                                0, 0, (int) btmpRect.width(), (int) btmpRect.height()
                        );

                // The drawing cache is switched on only long enough to copy it into _bitmap.
                drawingView.setDrawingCacheEnabled(true);

                Bitmap _bitmap = Bitmap.createBitmap(drawingView.getDrawingCache());

                canvas.drawBitmap(_bitmap, bitMapRect, canvasRect, null);

                drawingView.setDrawingCacheEnabled(false);

                // The sticker layer is drawn second with the same crop, so it lands on top of the
                // background.
                canvas.drawBitmap(stickerView.e(), bitMapRect, canvasRect, null);

                _bitmap.recycle();

                // A 90-degree display rotation is undone with -90. A rotation of 0 leaves the
                // bitmap as it is.
                final Bitmap _bitmap1 = rotateBitmap(bitmap, rotation == 0 ? rotation : 0 - rotation);

                bitmap.recycle();

                if (isLock) {
                    canvas = new Canvas(_bitmap1);

                    Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);

                    // Example: a 200x100 watermark on a 1000x1500 output has aspect ratio 2. It is
                    // drawn 100 wide, so it fills (900, 1450, 1000, 1500), the bottom-right
                    // corner.
                    float aspectRatio = (float) watermark.getWidth() / (float) watermark.getHeight();

                    float width = _bitmap1.getWidth() * 0.1f;

                    int left = _bitmap1.getWidth() - (int) width;

                    int top = _bitmap1.getHeight() - (int) (width / aspectRatio);

                    Rect watermarkRect1 = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());

                    Rect watermarkRect2 = new Rect(left, top, _bitmap1.getWidth(), _bitmap1.getHeight());

                    canvas.drawBitmap(watermark, watermarkRect1, watermarkRect2, null);

                    watermark.recycle();
                }

                if (_bitmap1 == null) {
                    showSnackbar(rootView, "Image does not appear", Snackbar.LENGTH_LONG);

                    return;
                }

                // The saver's onStart shows a progress dialog that cannot be cancelled. onFinished
                // recycles the output, dismisses the dialog, and then either shares the file or
                // shows a message when the path is null.
                BitmapSaver saver = BitmapSaver.create(BackgroundEditActivity.this.getContext(), _bitmap1, new BitmapSaver.SaveCallback() {
                    @Override
                    protected void onFinished(String path) {
                        super.onFinished(path);

                        _bitmap1.recycle();

                        if (path != null) {
                            File file = new File(path);

                            i.a(getContext(), file);

                            progressDialog.dismiss();

                            shareFile(file);
                        } else {
                            progressDialog.dismiss();

                            showSnackbar(rootView, "Image does not appear", Snackbar.LENGTH_LONG);
                        }
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();

                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.showLayout(R.layout.dialog_bottom_sheet);
                    }
                });

                // The file is written as PNG into the album folder under a new file name, and an
                // existing file with that name may be overwritten.
                saver.setOverwrite(true);

                saver.saveToExternal(AppStorage.ALBUM_FOLDER);

                saver.configure(AppStorage.newFileName(), Bitmap.CompressFormat.PNG, 90);

                saver.execute();
            }

        });
    }

    private Bitmap rotateBitmap(Bitmap original, float degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    private void shareFile(File file)
    {
        try
        {
            // The editor closes only after the share screen has started. If that throws, the user
            // stays here and sees a message.
            ShareActivity.start(getActivity(), file);

            finish();
        }
        catch (Exception e)
        {
            showSnackbar(rootView, "Save", Snackbar.LENGTH_LONG);

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clearing the image view drops its reference to the background bitmap. The asset loader
        // is released only if onCreate got far enough to create it.
        stickerView.d();

        if(drawingView != null)
            drawingView.setImageBitmap(null);

        if(assetLoader != null)
        {
            assetLoader.release();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The first back press only closes an open sticker panel. Otherwise leaving needs
        // confirmation, and only confirming runs the default back behaviour.
        if(controlsVisible)
        {
            showStickerControls(false);

            return;
        }

        ExitConfirmDialog.show(getContext(), 1, new ExitConfirmDialog.ExitCallback()
        {
            @Override
            public void onConfirm() {
                BackgroundEditActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled while restoreStickers rebuilds the stickers
     * off the main thread, then redraws and clears the restore and pending-edit state.
     */
    private class RestoreTask extends AsyncTask<Bundle, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.showLayout(R.layout.dialog_bottom_sheet);

            stickerView.d();
        }

        @Override
        protected Void doInBackground(Bundle... params)
        {
            restoreStickers(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adds queued by restoreStickers with runOnUiThread reach the main queue before
            // this callback, so the redraw happens after they are applied.
            progressDialog.dismiss();

            stickerView.invalidate();

            logEvent("RESTORE", "RESTORE");
            // The bundle is emptied and the pending edit reset, so the same state is not replayed
            // or applied a second time.
            restoreBundle.clear();

            pendingUpdatePath = null;

            pendingIndex = -1;
        }
    }

    @Deprecated
    private void selectButton(TextAndImageButton button)
    {
    }
}
