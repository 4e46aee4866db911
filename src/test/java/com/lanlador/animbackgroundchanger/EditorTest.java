/*
 * Robolectric tests that drive the cut-out editor (CropActivity and EditActivity) with touch
 * events sent through the activity window. They check its output bitmap, undo and redo counters,
 * snackbars, saved files, and the intents it starts or returns. Each test draws a 40x40 PNG with
 * png and opens the editor on it with open, which waits for the output bitmap and sets the brush
 * offset. It then acts with drag, which takes bitmap coordinates mapped through the view's image
 * matrix, or with touch, which takes dp coordinates and allows two fingers. Storage permission is
 * granted per test with grantStorage, except where the test checks the permission request itself.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.utills.FrameDownloader;
import com.lanlador.animbackgroundchanger.views.EraserView;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FilterSticker;

/** The editor on a 720x1280 screen, driven by touches through its window. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest extends ServerSupport {
    /**
     * Used by png for the band under the red square and by the auto test, which expects this
     * colour to survive the default tolerance but not a tolerance of 200.
     */
    private static final int DARK_RED = Color.rgb(150, 0, 0);

    /** 40x40 blue, a red square at 10..29 and a dark red band below it at y 32..35. */
    private static File png(File file) throws Exception {
        // ARGB_8888 keeps an alpha channel, so the alpha helper can see erased pixels as 0.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        // The second clipRect intersects with this one, so red ends up at x 10..29, y 10..29 and
        // dark red stays only in rows 30..35. Tests read it at (20,33).
        c.clipRect(10, 10, 30, 36);
        c.drawColor(DARK_RED);
        c.clipRect(10, 10, 30, 30);
        c.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact Color.RED, Color.BLUE and DARK_RED values the tests
            // compare survive the round trip.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent pick() throws Exception {
        // Opens the editor in edit mode on a freshly written copy of the test image, passed as a
        // file URI string.
        return new Intent(app(), CropActivity.class).putExtra("argmode", CropActivity.Mode.EDIT)
                .putExtra("argurl", Uri.fromFile(png(new File(app().getCacheDir(), "pick.png"))).toString());
    }

    private static <T extends CropActivity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs the activity through create, start and resume so its views are laid out
        // before any touch is sent.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The editor loads its bitmap asynchronously; pixels and strokes can only be checked once
        // outputBitmap exists.
        idleUntil(() -> view(activity).outputBitmap != null);
        ((SeekBar) activity.findViewById(R.id.brush_offset_control)).setProgress(20);
        return activity;
    }

    private static EraserView view(Activity a) {
        return a.findViewById(R.id.drawing_view);
    }

    /** Drags through the given bitmap points, the finger 20 dp below the cursor, through the window. */
    private static void drag(Activity a, float... xy) {
        // With a single point, such as drag(a, 20, 20), the loop does nothing and the drag is just
        // a down and an up, i.e. a tap.
        send(a, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int k = 1; k <= 8; k++) {
                // Eight evenly spaced moves per segment, with k = 8 landing exactly on the next
                // point. For drag(a, 0, 20, 40, 20), x steps 5, 10, ..., 40 along row 20.
                send(a, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * k / 8, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / 8);
            }
        }
        send(a, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void send(Activity a, int action, float x, float y) {
        float[] p = {x, y};
        // Turns a bitmap point into view coordinates, so the call still hits the same pixel after
        // the view has been zoomed or panned.
        view(a).getImageMatrix().mapPoints(p);
        int[] at = new int[2];
        view(a).getLocationInWindow(at);
        // Turns 20 dp into pixels from xdpi. At xhdpi, xdpi is 320, so the offset is 20 * 320 /
        // 160 = 40 px below the mapped point.
        float offset = Math.round(20 * a.getResources().getDisplayMetrics().xdpi / 160);
        // Dispatching on the decor view sends the event through the whole window, so any view
        // above the editor gets it first.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + p[0], at[1] + p[1] + offset, 0));
    }

    /** A touch of one or two fingers on the view's row y=140 dp, at x dp, through the window. */
    private static void touch(Activity a, int action, float... xs) {
        // Pointer i gets id i and x = xs[i] dp. At xhdpi (density 2), 110 dp becomes 220 px from
        // the view's left edge, and the row is 280 px down.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        int[] at = new int[2];
        view(a).getLocationInWindow(at);
        float dp = a.getResources().getDisplayMetrics().density;
        for (int i = 0; i < xs.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = at[0] + xs[i] * dp;
            pc[i].y = at[1] + 140 * dp;
        }
        // Pointer count comes from xs, so ACTION_POINTER_DOWN and ACTION_POINTER_UP need two xs.
        // Precision is 1, and device, edge flags, source and flags are 0.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Asserts that each view shows whole in the window, or not at all. */
    private static void assertShows(Activity a, boolean shows, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            // The resource entry name is the assertion message, so a failure names the view. When
            // absent is expected, a view passes if it is not shown or has no visible rectangle at
            // all.
            assertEquals(v.getResources().getResourceEntryName(id), shows, shows ? showsWhole(v) : v.isShown() && v.getGlobalVisibleRect(new Rect()));
        }
    }

    /** Closes a tool panel with its OK through the window: the row's actions come back, Update stays hidden. */
    private static void closePanel(Activity a, int ok) throws Exception {
        click(a, ok);
        // Waits for the panel's closing animation before checking what the row shows.
        idleFor(500);
        assertShows(a, false, ok, R.id.control_update);
        assertShows(a, true, R.id.control_next, R.id.control_done, R.id.red_circle, R.id.control_undo);
    }

    /** A tool panel is up: its OK shows, the row's buttons and counts don't. */
    private static void assertPanelUp(Activity a, int ok) throws Exception {
        idleFor(500);
        assertShows(a, true, ok);
        assertShows(a, false, R.id.control_update, R.id.control_next, R.id.control_done, R.id.red_circle, R.id.control_undo);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int alpha(Activity a, int x, int y) {
        return Color.alpha(view(a).outputBitmap.getPixel(x, y));
    }

    private static boolean shows(View v, String text) {
        // Depth-first search of the view tree for a TextView whose text matches exactly, which is
        // how snackbar messages are found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void awaitSnackbar(Activity a, String text) throws Exception {
        idleUntil(() -> shows(a.getWindow().getDecorView(), text));
    }

    private static File[] stickers() {
        // Files the editor saved into the sticker folder. Tests count them to check that a save
        // wrote exactly one file.
        return AppStorage.getFolder(AppStorage.STICKER_FOLDER).listFiles();
    }

    @Test
    public void cutOutIsSavedCroppedOnceAndHandedToTheBackgroundEditor() throws Exception {
        // Granted up front, so the first Done with edits saves at once instead of asking for
        // permission.
        grantStorage();
        CropActivity a = open(CropActivity.class, pick());
        assertShows(a, false, R.id.control_update);
        assertShows(a, true, R.id.control_next, R.id.control_done, R.id.red_circle, R.id.control_undo);
        // Done with no strokes yet only shows a prompt and saves nothing.
        click(a, R.id.control_done);
        awaitSnackbar(a, "Please, Edit");

        ((SeekBar) a.findViewById(R.id.brush_size_control)).setProgress(100);
        // A full-size brush stroke down column 0 from just above the image to below it erases the
        // left edge over the full height. This is what lets the saved image be cropped.
        drag(a, 0, -5, 0, 50);
        assertEquals("1", text(a, R.id.control_undo));
        click(a, R.id.control_done);
        awaitSnackbar(a, "Image Has Been Successfully Saved.");
        assertEquals(1, stickers().length);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(stickers()[0]));
        // The erased left columns are cropped away: 40 - 34 = 6 columns, 0..5, are gone. Saved x 4
        // is source x 10, the first red column, and saved (33,39) is the blue source corner
        // (39,39).
        assertEquals(34, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(4, 10));
        assertEquals(Color.BLUE, saved.getPixel(33, 39));
        // A second Done on the same unchanged cut-out reports it is already saved and adds no
        // file, as the count check further down confirms.
        click(a, R.id.control_done);
        awaitSnackbar(a, "Aleready Save this image");

        click(a, R.id.control_next);
        // Next hands the saved file's path on as argsticker and does not write a second copy.
        Intent next = nextStarted();
        assertEquals(BackgroundEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stickers()[0].getPath(), next.getStringExtra("argsticker"));
        assertEquals(1, stickers().length);

        Drawable pattern = a.findViewById(R.id.parent_edit).getBackground();
        // Replacing the canvas swaps the pattern drawn behind the image.
        click(a, R.id.canvas_replace);
        assertNotSame(pattern, a.findViewById(R.id.parent_edit).getBackground());
        // Waits for the earlier snackbar to leave the window before tapping the zoom control.
        idleUntil(() -> !shows(a.getWindow().getDecorView(), "Aleready Save this image"));
        click(a, R.id.control_zoom);
        float scale = view(a).getApplayScale();
        touch(a, MotionEvent.ACTION_DOWN, 110);
        // Second finger goes down as pointer index 1, shifted into the action by 8 bits.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 110, 210);
        // The fingers spread from 100 dp apart (110 and 210) to 300 dp apart (10 and 310) in steps
        // of 25 dp per side. The test expects getApplayScale to fall.
        for (int s = 50; s <= 150; s += 25) touch(a, MotionEvent.ACTION_MOVE, 160 - s, 160 + s);
        touch(a, MotionEvent.ACTION_POINTER_UP | 1 << 8, 10, 310);
        touch(a, MotionEvent.ACTION_UP, 10);
        assertTrue(view(a).getApplayScale() < scale);
        Matrix before = new Matrix(view(a).getImageMatrix());
        // In zoom mode a one-finger drag pans the view rather than drawing, so the matrix changes
        // while the undo count stays at 1.
        drag(a, 20, 20, 25, 20);
        assertNotEquals(before, view(a).getImageMatrix());
        assertEquals("1", text(a, R.id.control_undo));
        click(a, R.id.control_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void reEditedStickerReplacesItsImageInTheBackgroundEditor() throws Exception {
        grantStorage();
        // A frame in the frames folder, so the background editor has a background to show.
        png(new File(FrameDownloader.getFramesDir(app()), "bg.png"));
        File sticker = png(new File(app().getCacheDir(), "sticker.png"));
        Intent intent = new Intent(app(), BackgroundEditActivity.class).putExtra("argsticker", sticker.getPath());
        BackgroundEditActivity bg = Robolectric.buildActivity(BackgroundEditActivity.class, intent).setup().get();
        StickerView stickerView = bg.findViewById(R.id.sticker_view);
        idleUntil(() -> stickerView.getCurrentSticker() != null);
        bg.findViewById(R.id.stk_edit).performClick();
        // stk_edit starts the sticker editor for a result. The same intent is reused for both
        // editors below.
        ShadowActivity.IntentForResult edit = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(902, edit.requestCode);

        EditActivity first = open(EditActivity.class, edit.intent);
        assertShows(first, false, R.id.control_done);
        assertShows(first, true, R.id.control_update, R.id.red_circle, R.id.control_next, R.id.control_undo);
        // Next with no edits finishes without setting any result.
        click(first, R.id.control_next);
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getResultIntent());

        EditActivity second = open(EditActivity.class, edit.intent);
        drag(second, 0, 20, 40, 20);
        // Consumes the intent the editor started itself, so the next nextStarted sees only the one
        // fired by Next.
        nextStarted(); // the editor's own start
        click(second, R.id.control_next);
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(BackgroundEditActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Update writes the edit to EDIT_FILE_NAME in the sticker folder and returns its path with
        // the sticker's index, 0 for the only sticker.
        click(second, R.id.control_update);
        idleUntil(second::isFinishing);
        File edited = new File(AppStorage.getFolder(AppStorage.STICKER_FOLDER), AppStorage.EDIT_FILE_NAME);
        Intent result = shadowOf(second).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals(edited.getPath(), result.getStringExtra("argupdate"));
        assertEquals(0, result.getIntExtra("argindex", -1));
        // Hands the result back to the background editor, which should point its sticker at the
        // edited file.
        shadowOf(bg).receiveResult(edit.intent, Activity.RESULT_OK, result);
        idleUntil(() -> edited.getPath().equals(((FilterSticker) stickerView.a(0)).getImagePath()));
    }

    @Test
    public void saveAsksForStoragePermissionAndRunsOnceGranted() throws Exception {
        // No grantStorage here, so Done has to request storage permission first.
        CropActivity a = open(CropActivity.class, pick());
        drag(a, 0, 20, 40, 20);
        click(a, R.id.control_done);
        // Without the grant, nothing is written until the permission result arrives.
        assertEquals(900, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(0, stickers().length);
        grantStorage();
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so the save the request held
        // back runs now.
        a.onRequestPermissionsResult(900, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        awaitSnackbar(a, "Image Has Been Successfully Saved.");
        assertEquals(1, stickers().length);
    }

    @Test
    public void undoRestoresStrokesAndRedoReappliesThem() throws Exception {
        CropActivity a = open(CropActivity.class, pick());
        drag(a, 0, 20, 40, 20);
        // The stroke across row 20 erases pixel (5,20) to alpha 0, while the original there is
        // opaque blue.
        assertEquals(0, alpha(a, 5, 20));
        click(a, R.id.control_undo);
        // Undo restores the pixel asynchronously, so the test waits for alpha 255 before reading
        // the counters.
        idleUntil(() -> alpha(a, 5, 20) == 255);
        assertEquals("0", text(a, R.id.control_undo));
        assertEquals("1", text(a, R.id.control_redo));
        click(a, R.id.control_redo);
        idleUntil(() -> alpha(a, 5, 20) == 0);
        assertEquals("1", text(a, R.id.control_undo));
        assertEquals("0", text(a, R.id.control_redo));

        // The repair tool draws the original pixels back, so the same stroke restores the exact
        // blue and counts as a second step.
        click(a, R.id.control_repaire);
        drag(a, 0, 20, 40, 20);
        assertEquals(Color.BLUE, view(a).outputBitmap.getPixel(5, 20));
        assertEquals("2", text(a, R.id.control_undo));
        click(a, R.id.control_undo);
        idleUntil(() -> alpha(a, 5, 20) == 0);

        // A stroke that a second finger cuts short for a pinch still counts.
        touch(a, MotionEvent.ACTION_DOWN, 40);
        // One finger moves from 40 dp to 120 dp along the row before the second finger arrives.
        for (int x = 60; x <= 120; x += 20) touch(a, MotionEvent.ACTION_MOVE, x);
        touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 120, 240);
        touch(a, MotionEvent.ACTION_MOVE, 110, 260);
        touch(a, MotionEvent.ACTION_POINTER_UP | 1 << 8, 110, 260);
        touch(a, MotionEvent.ACTION_UP, 110);
        // The cut-short stroke is recorded: after the undo the count was 1, and it is now 2.
        assertEquals("2", text(a, R.id.control_undo));
    }

    @Test
    public void extractClearsInsideOrOutsideTheLasso() throws Exception {
        CropActivity a = open(CropActivity.class, pick());
        click(a, R.id.control_extract);
        // A closed square lasso from (5,5) to (35,35) around the red square. The last point
        // repeats the first.
        drag(a, 5, 5, 35, 5, 35, 35, 5, 35, 5, 5);
        assertPanelUp(a, R.id.cons_done_extract);
        click(a, R.id.cons_extractin_tool);
        // Clearing inside empties the square's centre and leaves the corner (1,1) outside the
        // lasso untouched.
        idleUntil(() -> alpha(a, 20, 20) == 0);
        assertEquals(Color.BLUE, view(a).outputBitmap.getPixel(1, 1));
        click(a, R.id.cons_extractout_tool);
        // Clearing outside empties the corner, and the centre is red again, so this choice
        // replaces the inside clear rather than adding to it.
        idleUntil(() -> alpha(a, 1, 1) == 0);
        assertEquals(Color.RED, view(a).outputBitmap.getPixel(20, 20));
        closePanel(a, R.id.cons_done_extract);
    }

    @Test
    public void autoRemovesThePickedColourWithinTheTolerance() throws Exception {
        CropActivity a = open(CropActivity.class, pick());
        click(a, R.id.control_auto);
        // A single-point drag is a tap on the red square, picking red as the colour to remove.
        drag(a, 20, 20);
        assertPanelUp(a, R.id.cons_done_tool);
        idleUntil(() -> alpha(a, 20, 20) == 0);
        // At the default tolerance the dark red band is too far from red to be removed.
        assertEquals(DARK_RED, view(a).outputBitmap.getPixel(20, 33));
        assertEquals(Color.BLUE, view(a).outputBitmap.getPixel(5, 5));
        SeekBar tolerance = a.findViewById(R.id.tollerence_seek_control);
        tolerance.setProgress(200);
        // setProgress alone does not end a touch, so the test calls the listener's
        // onStopTrackingTouch directly to apply the new tolerance.
        shadowOf(tolerance).getOnSeekBarChangeListener().onStopTrackingTouch(tolerance);
        idleUntil(() -> alpha(a, 20, 33) == 0);
        // Even at tolerance 200 the blue background is kept, while dark red is now removed.
        assertEquals(Color.BLUE, view(a).outputBitmap.getPixel(5, 5));
        closePanel(a, R.id.cons_done_tool);
    }
}
