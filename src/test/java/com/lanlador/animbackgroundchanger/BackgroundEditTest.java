/*
 * Robolectric tests of the background editor. Each test writes small solid-colour PNGs into the
 * frames, sticker or cache folders, starts BackgroundEditActivity, and drives it through clicks,
 * synthetic touches and faked activity results. The fields controller, a and sv are set by open
 * and awaitEditor and then read by every helper, so a test must open the editor, or set them
 * itself, before using them. sheet and inSheet find bottom sheets by fragment tag after idling the
 * main looper. The tests cover the background, image, text and emoji sheets, sticker controls and
 * effects, saving, back handling, the sticker JSON form, and restoring state across recreation.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.lanlador.animbackgroundchanger.utills.AssetCopier;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;
import com.lanlador.animbackgroundchanger.views.AutoResizeTextView;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.g;

import java.io.*;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

public class BackgroundEditTest extends ServerSupport {
    private ActivityController<BackgroundEditActivity> controller;
    private BackgroundEditActivity a;
    private StickerView sv;
    private File sticker;

    /**
     * Writes a w×h PNG filled with one colour and returns its file; the tests tell images apart by
     * their size and colour.
     */
    private static File png(File dir, String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(dir, name);
    }

    private static void wideFrameNewest() throws Exception {
        // Dates this frame a minute ahead, so it sorts before frame1 when frames are listed newest
        // first.
        png(FrameDownloader.getFramesDir(app()), "frame2.png", 120, 80, Color.GREEN).setLastModified(System.currentTimeMillis() + 60000);
    }

    private void open() throws Exception {
        grantStorage();
        png(FrameDownloader.getFramesDir(app()), "frame1.png", 60, 90, Color.BLUE);
        // The sticker's path reaches the editor through the argsticker extra, and it becomes
        // sticker 0.
        sticker = png(AppStorage.getFolder(AppStorage.STICKER_FOLDER), "s1.png", 20, 20, Color.RED);
        Intent intent = new Intent(app(), BackgroundEditActivity.class).putExtra("argsticker", sticker.getPath());
        controller = Robolectric.buildActivity(BackgroundEditActivity.class, intent).setup();
        awaitEditor();
    }

    private void awaitEditor() throws Exception {
        a = controller.get();
        sv = find(R.id.sticker_view);
        // The editor is ready once the drawing view holds a bitmap and the starting sticker has
        // been added. Both may arrive after setup, so the looper is idled until they have.
        idleUntil(() -> background() != null && sv.getStickerCount() == 1);
    }

    private Bitmap background() {
        // A null drawable means no background has been loaded yet.
        BitmapDrawable d = (BitmapDrawable) this.<ImageView>find(R.id.drawing_view).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private FilterSticker sticker(int i) {
        return (FilterSticker) sv.a(i);
    }

    private <T extends DialogFragment> T sheet(String tag) {
        // Idles first, so pending fragment transactions are committed before the lookup by tag.
        idle();
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T inSheet(String tag, int id) {
        return sheet(tag).getDialog().findViewById(id);
    }

    private static View item(RecyclerView rv, int pos) {
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Compares by reference: the load counts as done only when a different bitmap object of the
     * expected size is shown.
     */
    private void load(Runnable action, int w, int h) throws Exception {
        Bitmap before = background();
        action.run();
        idleUntil(() -> background() != before && background().getWidth() == w && background().getHeight() == h);
    }

    private void pickPhoto(int w, int h) throws Exception {
        inSheet(FrameBottomSheet.TAG, R.id.img_gallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(901, pick.requestCode);
        Uri photo = Uri.fromFile(png(app().getCacheDir(), "photo.png", w, h, Color.GREEN));
        // Returns the photo's URI as if the picker had answered, then waits for a w×h background.
        load(() -> shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo)), w, h);
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Starts on the sticker's own point (10,10), mapped through its k() matrix to view
     * coordinates, so the touch lands on the sticker. A null target makes the gesture a tap in
     * place.
     */
    private void drag(float[] to) {
        float[] c = {10, 10};
        sticker(0).k().mapPoints(c);
        to = to == null ? c : to;
        touch(sv, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sv, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(sv, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private boolean controls() {
        // Reads the activity's private controlsVisible flag by reflection.
        return ReflectionHelpers.getField(a, "controlsVisible");
    }

    private <T extends View> T find(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensOnAFrameWithTheStickerAndTheBackgroundSheet() throws Exception {
        open();
        assertEquals(60, background().getWidth());
        assertEquals(90, background().getHeight());
        assertEquals(sticker.getPath(), sticker(0).getImagePath());
        // The background sheet is already open when the editor starts.
        assertTrue(sheet(FrameBottomSheet.TAG).getDialog().isShowing());
    }

    @Test
    public void bgSheetListsFramesNewestFirstAndATapLoadsOneFitted() throws Exception {
        wideFrameNewest();
        open();
        RecyclerView rv = inSheet(FrameBottomSheet.TAG, R.id.bottom_list);
        // Two frames are listed: frame1 and the newer wide one.
        assertEquals(2, rv.getAdapter().getItemCount());
        // The newest frame, written as 120×80, is expected back as an 80×120 background. The
        // sticker boundary follows that aspect: its height is the view height and its width is
        // that height × 80/120.
        load(() -> item(rv, 0).performClick(), 80, 120);
        assertEquals(sv.getHeight(), sv.getBoundary().height(), 1);
        assertEquals(sv.getHeight() * 80 / 120f, sv.getBoundary().width(), 1);
        // Item 1 is the older 60×90 frame, which loads at its own size.
        load(() -> item(rv, 1).performClick(), 60, 90);
    }

    @Test
    public void galleryAndDownloadResultsLoadTheBackground() throws Exception {
        open();
        pickPhoto(30, 40);
        // The download screen is expected only once the assets are copied, so the test waits for
        // that first.
        inSheet(FrameBottomSheet.TAG, R.id.img_download).performClick();
        idleUntil(() -> AssetCopier.isCopied(app()));
        IntentForResult download = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(903, download.requestCode);
        assertEquals(FrameDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        // The download result carries the new frame file's path in its result extra.
        Intent result = new Intent().putExtra("result", png(FrameDownloader.getFramesDir(app()), "new.png", 50, 70, Color.GREEN).getPath());
        load(() -> shadowOf(a).receiveResult(download.intent, Activity.RESULT_OK, result), 50, 70);
    }

    @Test
    public void imageSheetListsTheStickerFolderAndATapAddsASticker() throws Exception {
        open();
        // s2 is written after the editor has opened, and the tap on item 0 is expected to add it.
        File s2 = png(AppStorage.getFolder(AppStorage.STICKER_FOLDER), "s2.png", 10, 30, Color.GREEN);
        click(R.id.btn_image);
        RecyclerView rv = inSheet(GalleryFrameBottomSheet.TAG, R.id.bottom_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        item(rv, 0).performClick();
        idleUntil(() -> sv.getStickerCount() == 2);
        assertEquals(s2.getPath(), sticker(1).getImagePath());
        // The image sheet closes once a sticker is picked.
        assertNull(sheet(GalleryFrameBottomSheet.TAG));
    }

    @Test
    public void textEditorSavesStyledTextAsStickerThatTextSheetLists() throws Exception {
        open();
        click(R.id.btn_text);
        View v = sheet(TextStickerFragment.TAG).getView();
        // The text sheet spans the full screen width.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, v.getRootView().getWidth());
        AutoResizeTextView preview = v.findViewById(R.id.auto_resize_text);
        EditText edit = v.findViewById(R.id.edt_text);
        // Adding with empty text is refused with an error on the field.
        tap(v.findViewById(R.id.btn_add));
        assertEquals("Please write something", edit.getError().toString());
        tap(edit);
        assertTrue(edit.hasFocus());
        // Types " Hello " key by key through the root view; the preview shows it without the
        // spaces.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(" Hello ".toCharArray())) {
            v.getRootView().dispatchKeyEvent(key);
        }
        assertEquals("Hello", preview.getText().toString());
        tap(v.findViewById(R.id.btn_hide_key));
        assertFalse(edit.hasFocus());
        int[] colors = {Color.GREEN, Color.RED};
        for (int i = 0; i < 2; i++) {
            // The first pass sets the text colour to green, the second the stroke colour to red,
            // each by typing the hex into the picker and confirming.
            v.findViewById(i == 0 ? R.id.img_text_color : R.id.img_stroke_color).performClick();
            idle();
            ColorPickerDialog picker = (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("color-picker-dialog");
            EditText hex = picker.getDialog().findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
            hex.requestFocus();
            hex.setText(Integer.toHexString(colors[i]));
            positive();
        }
        assertEquals(Color.GREEN, preview.getColor());
        assertEquals(Color.RED, preview.getStrokeColor());
        SeekBar border = v.findViewById(R.id.font_border);
        // A touch three quarters along the border bar gives a progress above zero; the preview's
        // stroke is expected to be progress + 1.
        float x = border.getWidth() * 3 / 4f;
        touch(border, MotionEvent.ACTION_DOWN, x, 5);
        touch(border, MotionEvent.ACTION_UP, x, 5);
        assertTrue(border.getProgress() > 0);
        assertEquals(border.getProgress() + 1f, ReflectionHelpers.<Float>getField(preview, "stroke"), 0);
        tap(v.findViewById(R.id.img_align_right));
        assertEquals(Gravity.RIGHT | Gravity.TOP, preview.getGravity());
        // The font list needs the copied assets, so the test waits for them before opening it.
        idleUntil(() -> AssetCopier.isCopied(app()));
        tap(v.findViewById(R.id.img_font));
        RecyclerView fonts = inSheet(FontBottomSheet.TAG, R.id.font_list);
        // Three fonts are listed, and picking item 1 must change the preview's typeface.
        assertEquals(3, fonts.getAdapter().getItemCount());
        Typeface font = preview.getTypeface();
        item(fonts, 1).findViewById(R.id.auto_font).performClick();
        assertNotSame(font, preview.getTypeface());
        tap(v.findViewById(R.id.btn_add));
        idleUntil(() -> sv.getStickerCount() == 2);
        // Adding turns the text into an image sticker; its path is kept to check against the list
        // of saved texts below.
        String saved = sticker(1).getImagePath();
        assertNull(sheet(TextStickerFragment.TAG));
        // Pressing the text button again now opens the saved-text list with the one just made, and
        // a tap adds a third sticker from that same file.
        click(R.id.btn_text);
        RecyclerView texts = inSheet(GalleryPickerFragment.TAG, R.id.bottom_list);
        assertEquals(1, texts.getAdapter().getItemCount());
        item(texts, 0).performClick();
        idleUntil(() -> sv.getStickerCount() == 3);
        assertEquals(saved, sticker(2).getImagePath());
    }

    @Test
    public void emojiSheetShowsTheEmojiGridAndATapClosesIt() throws Exception {
        open();
        click(R.id.btn_emoji);
        RecyclerView rv = inSheet(EmojiBottomSheet.TAG, R.id.bottom_list);
        // Twenty emoji are listed, and tapping one closes the sheet.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("\uD83D\uDE00", ((TextView) item(rv, 0)).getText().toString());
        item(rv, 3).performClick();
        assertNull(sheet(EmojiBottomSheet.TAG));
    }

    @Test
    public void tapOnAStickerShowsControlsThatActOnIt() throws Exception {
        open();
        // Alpha and lock are set first, so the controls must show these values once the sticker is
        // selected.
        sticker(0).setAlpha2(100);
        sticker(0).setLocked(true);
        // A touch in the far corner, away from the sticker, selects nothing.
        touch(sv, MotionEvent.ACTION_DOWN, sv.getWidth() - 1, sv.getHeight() - 1);
        assertNull(sv.getCurrentSticker());
        drag(null);
        assertTrue(controls());
        assertEquals(100, this.<SeekBar>find(R.id.sticker_alpha_seekbar).getProgress());
        assertTrue(this.<CompoundButton>find(R.id.btn_lock).isChecked());
        click(R.id.flipx);
        click(R.id.flipy);
        assertTrue(sticker(0).i() && sticker(0).j());
        // The edit screen gets the sticker as a file URL plus its index 0.
        click(R.id.stk_edit);
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(902, edit.requestCode);
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("file://" + sticker.getPath(), edit.intent.getStringExtra("argurl"));
        assertEquals(0, edit.intent.getIntExtra("argindex", -1));
        // Back while the controls are shown hides them instead of asking to leave, so no
        // confirmation dialog appears.
        a.onBackPressed();
        assertFalse(controls());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        drag(null);
        // Delete removes the selected sticker and hides the controls.
        click(R.id.stk_delete);
        assertEquals(0, sv.getStickerCount());
        assertFalse(controls());
    }

    @Test
    public void effectStripAppliesAnEffectToTheSelectedSticker() throws Exception {
        open();
        RecyclerView strip = find(R.id.list_effect);
        assertEquals(7, strip.getAdapter().getItemCount());
        Set<Integer> thumbs = new HashSet<>();
        // Visits every effect once, out of order and ending on 2. Each thumbnail is scrolled into
        // view and loaded before it is tapped.
        for (int i : new int[]{0, 1, 3, 4, 5, 6, 2}) {
            strip.scrollToPosition(i);
            idleUntil(() -> strip.findViewHolderForAdapterPosition(i) != null);
            ImageView thumb = item(strip, i).findViewById(R.id.frame_image);
            idleUntil(() -> thumb.getDrawable() != null);
            // Keeps each thumbnail's corner pixel; seven distinct values mean each effect renders
            // differently.
            thumbs.add(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));
            tap(thumb);
            String name = AppStorage.getEffects(a).get(i).filter.a();
            // Waits until the sticker's filter matches the effect at this position, compared by
            // a().
            idleUntil(() -> sticker(0).getFilter() != null && name.equals(sticker(0).getFilter().a()));
        }
        assertEquals(7, thumbs.size());
        assertEquals(1, sv.getStickerCount());
        // After the last tap, effect 2, the red sticker's pixel at (5,5) reads cyan.
        assertEquals(Color.CYAN, ((BitmapDrawable) sticker(0).e()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void saveWritesThePictureIntoTheAlbumAndOpensShare() throws Exception {
        wideFrameNewest();
        open();
        // An empty boundary makes the first save end in a snackbar asking for a sticker change,
        // and nothing is written.
        sv.setBoundary(new RectF());
        click(R.id.btn_save);
        positive();
        int snack = android.support.design.R.id.snackbar_text;
        idleUntil(() -> find(snack) != null && "Please, one minor change on sticker".equals(this.<TextView>find(snack).getText().toString()));

        load(() -> item(inSheet(FrameBottomSheet.TAG, R.id.bottom_list), 0).performClick(), 80, 120);
        // Moves the sticker to the view centre, so the saved picture has red in the middle.
        drag(new float[]{sv.getWidth() / 2f, sv.getHeight() / 2f});
        click(R.id.btn_save);
        positive();
        // A successful save finishes the editor and starts the share screen with the saved file.
        idleUntil(a::isFinishing);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = (File) share.getSerializableExtra("argimgfile");
        assertEquals(AppStorage.getFolder(AppStorage.ALBUM_FOLDER), saved.getParentFile());
        Bitmap b = BitmapFactory.decodeStream(new FileInputStream(saved));
        int w = b.getWidth(), h = b.getHeight();
        // Width is checked against the view height and height against the boundary width, each
        // within 2 px. The file keeps the 120×80 frame's landscape shape while it is shown
        // upright.
        assertEquals(sv.getHeight(), w, 2);
        assertEquals(sv.getBoundary().width(), h, 2);
        assertEquals(Color.GREEN, b.getPixel(1, 1));
        assertEquals(Color.RED, b.getPixel(w / 2, h / 2));
        // Near the bottom-right corner the pixel must not be plain frame green.
        assertNotEquals(Color.GREEN, b.getPixel(w - w / 20, h - w / 80));
    }

    @Test
    public void recreateBringsBackTheBackgroundAndTheStickers() throws Exception {
        open();
        pickPhoto(30, 40);
        sticker(0).setAlpha2(100);
        click(R.id.flipx);
        Bundle state = new Bundle();
        // Saves state and destroys the first activity, then creates a second one from the same
        // intent and bundle.
        controller.pause().stop().saveInstanceState(state).destroy();
        controller = Robolectric.buildActivity(BackgroundEditActivity.class, a.getIntent()).create(state);
        // Records the threads that add stickers to the new editor's view.
        StickerView view = controller.get().findViewById(R.id.sticker_view);
        StickerView.b own = ReflectionHelpers.getField(view, "listener");
        Set<Thread> adders = new HashSet<>();
        // The proxy passes every call on to the original listener, so the editor behaves as before
        // while being watched.
        view.setOnStickerOperationListener((StickerView.b) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{StickerView.b.class}, (p, m, args) -> {
            if (m.getName().equals("a") && args != null && args[0] instanceof g) adders.add(Thread.currentThread());
            return m.invoke(own, args);
        }));
        // The rest of the lifecycle runs with the proxy already installed, so stickers added
        // during restore are seen.
        controller.start().restoreInstanceState(state).postCreate(state).resume().visible();
        awaitEditor();
        idleUntil(() -> background().getWidth() == 30 && sticker(0).getAlpha() == 100);
        assertEquals(sticker.getPath(), sticker(0).getImagePath());
        assertTrue(sticker(0).i());
        // Every recorded addition ran on the main looper's thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), adders);
    }

    @Test
    public void withoutAStickerTheBackgroundSheetOpensOnlyAtTheStart() throws Exception {
        grantStorage();
        png(FrameDownloader.getFramesDir(app()), "frame1.png", 60, 90, Color.BLUE);
        // No argsticker extra is given, so the editor starts without a sticker.
        controller = Robolectric.buildActivity(BackgroundEditActivity.class, new Intent(app(), BackgroundEditActivity.class)).setup();
        a = controller.get();
        idleUntil(() -> background() != null);
        inSheet(FrameBottomSheet.TAG, R.id.img_gallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Pausing while the picker is open dismisses the sheet; after the result and resume it
        // must stay closed.
        controller.pause();
        assertNull(sheet(FrameBottomSheet.TAG));
        Uri photo = Uri.fromFile(png(app().getCacheDir(), "photo.png", 30, 40, Color.GREEN));
        load(() -> shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo)), 30, 40);
        controller.resume();
        assertNull(sheet(FrameBottomSheet.TAG));
    }

    @Test
    public void backAsksToConfirmAndLeaves() throws Exception {
        open();
        // Back with no sticker selected asks for confirmation and keeps the activity open until it
        // is given.
        a.onBackPressed();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Do you want to back?", message.getText().toString());
        assertFalse(a.isFinishing());
        positive();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stickerJsonRoundTripKeepsItsState() throws Exception {
        BitmapDrawable d = new BitmapDrawable(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // A filtered, locked sticker with alpha 120, which the JSON form must carry over.
        FilterSticker s = new FilterSticker(d, "/x/s.png", 120, AppStorage.getFilter(app(), "Sepia"), true);
        Matrix m = new Matrix();
        // Scale 2 by 3 with translation (7,9); the rebuilt sticker must return exactly this
        // matrix.
        m.setValues(new float[]{2, 0, 7, 0, 3, 9, 0, 0, 1});
        // After a(s, m, true, false) the JSON is expected to hold hori true and vert false.
        new StickerView(app()).a(s, m, true, false);
        JSONObject json = new JSONObject(s.toString());
        FilterSticker r = new FilterSticker(d, json);
        assertEquals("/x/s.png", r.getImagePath());
        assertEquals(120, r.getAlpha());
        assertTrue(r.isLocked());
        assertEquals("Sepia", r.getFilter().a());
        assertEquals(m, r.k());
        assertTrue(json.getBoolean("hori"));
        assertFalse(json.getBoolean("vert"));
    }

    @Test
    public void editResultDuringPendingRestoreReplacesStickerPath() throws Exception {
        open();
        Bundle state = new Bundle();
        // The state is saved without destroying the old activity. The new one gets the edit result
        // after restoreInstanceState and before postCreate, before its stickers are back on
        // screen.
        controller.pause().stop().saveInstanceState(state);
        File edited = png(AppStorage.getFolder(AppStorage.STICKER_FOLDER), "edited.png", 12, 12, Color.GREEN);
        controller = Robolectric.buildActivity(BackgroundEditActivity.class, a.getIntent()).create(state).start().restoreInstanceState(state);
        shadowOf(controller.get()).callOnActivityResult(902, Activity.RESULT_OK,
                new Intent().putExtra("argupdate", edited.getPath()).putExtra("argindex", 0));
        controller.postCreate(state).resume().visible();
        awaitEditor();
        // The restored sticker takes the edited path, and no extra sticker is added.
        idleUntil(() -> edited.getPath().equals(sticker(0).getImagePath()));
        assertEquals(1, sv.getStickerCount());
    }
}
