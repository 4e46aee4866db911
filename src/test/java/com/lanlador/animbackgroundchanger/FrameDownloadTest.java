/*
 * Robolectric tests of FrameDownloadActivity, the frame list fed from the test server's API, and
 * its per-item download sheet. Each test gets a list intent with homeIntent, or through
 * startForResult from a plain host activity, and opens it with open, which waits until the
 * expected number of items is bound. Item clicks either start the category's own list or raise a
 * dialog, which sheet waits on until its preview is loaded. Downloads run on AsyncTask's serial
 * executor; holdDownloads blocks that executor so the test can look at the in-progress state, and
 * every hold is released in a finally. Results are read from toasts, files in the frames folder,
 * wake lock state and the result intents returned to callers.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.PageData;
import unnamed.TopicSubscriber;

/** On a portrait 1080x1920 screen; the stand-in serves starter1 at 9:16 and starter2 landscape. */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FrameDownloadTest extends ServerSupport {

    private static Intent homeIntent() {
        // Starts the list from a throwaway activity with an empty PageData and -1, then takes the
        // intent it fired, so tests can build the activity themselves.
        FrameDownloadActivity.start(Robolectric.setupActivity(AppCompatActivity.class), new PageData(), -1);
        return nextStarted();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.list_frames);
    }

    private static FrameDownloadActivity open(Intent intent, int items) throws Exception {
        FrameDownloadActivity a = Robolectric.buildActivity(FrameDownloadActivity.class, intent).setup().get();
        // The item count alone is not enough: the last position must also have a bound view holder
        // before items can be clicked or inspected.
        idleUntil(() -> list(a).getAdapter().getItemCount() == items && list(a).findViewHolderForAdapterPosition(items - 1) != null);
        return a;
    }

    private static View item(Activity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView title(View item) {
        return item.findViewById(R.id.txt_item_title);
    }

    /** Opens an item's download sheet once its preview is in; its credit line and buttons show whole. */
    private static Dialog sheet(Activity a, int position) throws Exception {
        item(a, position).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ImageView preview = sheet.findViewById(R.id.imgpreview);
        // The buttons are checked only once the preview image is in, which may change the sheet's
        // layout.
        idleUntil(() -> preview.getDrawable() != null);
        idleFor(100);
        for (int id : new int[]{R.id.txt_credit, R.id.btn_dwd, R.id.btn_cancel}) assertTrue(showsWhole(sheet.findViewById(id)));
        return sheet;
    }

    private static Dialog download(Activity a, int position) throws Exception {
        Dialog sheet = sheet(a, position);
        tap(sheet.findViewById(R.id.btn_dwd));
        return sheet;
    }

    /** Holds AsyncTask's serial executor, so a download waits until the latch is counted down. */
    private static CountDownLatch holdDownloads() {
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute queues onto the serial executor, so any download queued after this
        // task waits until the latch is released.
        AsyncTask.execute(() -> {
            try {
                // An interrupt just ends the wait early and lets queued work run.
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        return hold;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void listShowsTheFirstPageInTwoColumnsWithColouredTitlesAndThumbs() throws Exception {
        FrameDownloadActivity a = open(homeIntent(), 4);
        // The colour that category cards use as background and frame cards use for their titles.
        int color = AppStorage.getColor(app(), "900");
        assertEquals(2, ((GridLayoutManager) list(a).getLayoutManager()).getSpanCount());
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = title(item(a, i)).getText().toString();
            // view_red is hidden on every item while nothing has been downloaded.
            assertEquals(View.GONE, item(a, i).findViewById(R.id.view_red).getVisibility());
        }
        assertArrayEquals(new String[]{"sky1", "sea1", "starter1", "starter2"}, titles);
        CardView category = (CardView) item(a, 0), frame = (CardView) item(a, 2);
        assertEquals(color, category.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, title(category).getCurrentTextColor());
        assertEquals(Color.WHITE, frame.getCardBackgroundColor().getDefaultColor());
        assertEquals(color, title(frame).getCurrentTextColor());
        // Frame thumbnails load asynchronously; the test passes once the frame item's image is
        // set.
        idleUntil(() -> ((ImageView) frame.findViewById(R.id.frame_image)).getDrawable() != null);
    }

    @Test
    public void failedRequestShowsReloadWhichAsksAgain() throws Exception {
        // Built before the URL is changed, so only the list activity's own request hits the
        // missing path.
        Intent intent = homeIntent();
        // Points the API at a path the server does not serve, so the first list request fails.
        System.setProperty("api.url", server.base() + "/missing");
        FrameDownloadActivity a;
        try {
            a = Robolectric.buildActivity(FrameDownloadActivity.class, intent).setup().get();
            idleUntil(() -> a.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
        } finally {
            // Restored before anything else can run, so the reload and later tests reach the real
            // endpoint.
            System.setProperty("api.url", server.endpoint());
        }
        a.findViewById(R.id.btn_reload).performClick();
        idleUntil(() -> list(a).getAdapter().getItemCount() == 4);
        // A successful reload hides the reload button again.
        assertEquals(View.GONE, a.findViewById(R.id.btn_reload).getVisibility());
    }

    @Test
    public void categoryItemOpensThatCategorysPage() throws Exception {
        item(open(homeIntent(), 4), 1).performClick();
        Intent next = nextStarted();
        assertEquals(FrameDownloadActivity.class.getName(), next.getComponent().getClassName());
        // The started list gets the clicked position, 1, as argposition. That category's page has
        // two frames.
        assertEquals(1, next.getIntExtra("argposition", -1));
        FrameDownloadActivity sea = open(next, 2);
        assertEquals("sea1", title(item(sea, 0)).getText().toString());
        assertEquals("sea2", title(item(sea, 1)).getText().toString());
    }

    @Test
    public void downloadExtractsTheFrameMarksItAndSaysSo() throws Exception {
        FrameDownloadActivity a = open(homeIntent(), 4);
        Dialog cancelled = sheet(a, 3);
        // Cancel before any download just closes the sheet.
        tap(cancelled.findViewById(R.id.btn_cancel));
        assertFalse(cancelled.isShowing());

        // Cancel during a download closes the sheet and lets the device sleep again.
        Dialog stopped = sheet(a, 3);
        CountDownLatch held = holdDownloads();
        try {
            tap(stopped.findViewById(R.id.btn_dwd));
            // Tapping download takes a wake lock while the held download is queued.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
            // Cancelling mid-download must close the sheet and release the wake lock once the
            // queued work runs.
            tap(stopped.findViewById(R.id.btn_cancel));
        } finally {
            held.countDown();
        }
        // Gives the released queue time to finish before the wake lock and sheet state are read.
        idleFor(200);
        assertFalse(stopped.isShowing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Dialog sheet = sheet(a, 2);
        assertTrue(((TextView) sheet.findViewById(R.id.txt_credit)).getText().toString().contains("Placeholder frame starter1"));
        // The download waits while its progress shows.
        CountDownLatch hold = holdDownloads();
        try {
            tap(sheet.findViewById(R.id.btn_dwd));
            // While the download is held, the progress bar shows whole inside the sheet.
            assertTrue(showsWhole(sheet.findViewById(R.id.progressbar)));
        } finally {
            hold.countDown();
        }
        awaitToast("File downloaded");
        assertFalse(sheet.isShowing());
        File frame = new File(FrameDownloader.getFramesDir(app()), "starter1.png");
        // The extracted frame must match the server's source PNG byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/0/starter1.png")), Files.readAllBytes(frame.toPath()));

        item(a, 2).performClick();
        // A second click on a downloaded item shows a notice in the window instead of a download
        // sheet.
        idleUntil(() -> hasText(a.getWindow().getDecorView(), "Already Downloaded"));
        FrameDownloadActivity again = open(homeIntent(), 4);
        // Only the downloaded item, position 2, is marked in a freshly opened list.
        assertEquals(View.VISIBLE, item(again, 2).findViewById(R.id.view_red).getVisibility());
        assertEquals(View.GONE, item(again, 3).findViewById(R.id.view_red).getVisibility());
    }

    @Test
    public void failedDownloadSaysWhyAndStaysRetryable() throws Exception {
        FrameDownloadActivity a = open(homeIntent(), 4);
        Path png = Paths.get("stubs/server/data/0/starter2.png"), moved = Paths.get("stubs/server/data/0/starter2.off");
        Dialog sheet = sheet(a, 3);
        // Moving the file away after the sheet opens makes the server answer 404 for this download
        // only.
        Files.move(png, moved);
        try {
            tap(sheet.findViewById(R.id.btn_dwd));
            awaitToast("Download error: Server returned HTTP 404 Not Found");
        } finally {
            // Moved back even if the toast never comes, so other tests still find the file.
            Files.move(moved, png);
        }
        assertFalse(sheet.isShowing());

        // An archive that can't be extracted, here under another signature's password, is an error too.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[]{new Signature("another certificate".getBytes())};
        Dialog unpacked = download(a, 3);
        // String.valueOf turns a missing toast into "null" so startsWith does not throw while
        // waiting.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download error: net.lingala.zip4j.exception.ZipException"));
        assertFalse(unpacked.isShowing());
        item(a, 3).performClick();
        // After the failure the same item opens a new sheet, so the download can be tried again.
        assertNotSame(unpacked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadForAResultReturnsThePathAndCloses() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameDownloadActivity.startForResult(host, new PageData(), -1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // A list started for a result should come back with the downloaded file's path.
        assertEquals(903, started.requestCode);
        FrameDownloadActivity a = open(started.intent, 4);
        download(a, 2);
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries the frame's full path in the frames folder under the extra "result".
        assertEquals(new File(FrameDownloader.getFramesDir(app()), "starter1.png").toString(),
                shadowOf(a).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void categoryOpenedForAResultHandsItsDownloadBack() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameDownloadActivity.startForResult(host, new PageData(), -1);
        FrameDownloadActivity a = open(shadowOf(host).getNextStartedActivityForResult().intent, 4);
        item(a, 1).performClick();
        ShadowActivity.IntentForResult child = shadowOf(a).getNextStartedActivityForResult();
        // The category page is itself started for a result with the same request code, so its
        // download can be passed up.
        assertEquals(903, child.requestCode);
        FrameDownloadActivity sea = open(child.intent, 2);
        download(sea, 0);
        idleUntil(sea::isFinishing);
        // Feeds the category page's result to its parent, which should finish and pass the same
        // path on.
        shadowOf(a).receiveResult(child.intent, shadowOf(sea).getResultCode(), shadowOf(sea).getResultIntent());
        assertTrue(a.isFinishing());
        assertEquals(new File(FrameDownloader.getFramesDir(app()), "sea1.png").toString(),
                shadowOf(a).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void bannerShowsWhileAdsAreOnAndNotWhenOff() {
        Activity on = Robolectric.buildActivity(FrameDownloadActivity.class, homeIntent()).setup().get();
        ViewGroup onParent = on.findViewById(R.id.ad_parent);
        // Before the subscriber is disabled, the ad container holds exactly one child, a banner
        // AdView.
        assertEquals(1, onParent.getChildCount());
        assertTrue(onParent.getChildAt(0) instanceof AdView);
        TopicSubscriber.getInstance().setEnabled(false);
        Activity off = Robolectric.buildActivity(FrameDownloadActivity.class, homeIntent()).setup().get();
        // An activity created after disabling gets an empty ad container.
        assertEquals(0, ((ViewGroup) off.findViewById(R.id.ad_parent)).getChildCount());
    }
}
