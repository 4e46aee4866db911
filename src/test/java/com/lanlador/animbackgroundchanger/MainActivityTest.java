/*
 * Robolectric tests that drive MainActivity through its real lifecycle against the configuration
 * served by the inherited test server. They check which panels, drawer actions, dialogs and ads
 * appear, and which activities each tap starts. Each test builds its activity with home(), which
 * waits for the configuration, sets up the activity and drains the main looper. resume() then
 * pauses and resumes that same controller so the activity re-reads anything changed in between,
 * such as a key rewritten by setConfig, created files or switched-off ads. Shared helpers do the
 * drawer stepping, star tapping, pixel scanning and view-tree searches.
 */
package com.lanlador.animbackgroundchanger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.TopicSubscriber;

public class MainActivityTest extends ServerSupport {
    /**
     * Holds the controller from the last home() call; resume() uses it, so home() must run first
     * in every test that resumes.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void sectionsOpenTheirScreensAndShowWhileTheirFolderHoldsAFile() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts a pick activity for result, and the test answers it directly
        // with a content URI instead of running a picker.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(901, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivering RESULT_OK with data must make the activity start the crop screen in edit mode
        // with that same URI string.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = nextStarted();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("content://media/1", crop.getStringExtra("argurl"));
        assertEquals(CropActivity.Mode.EDIT, crop.getSerializableExtra("argmode"));

        // The three arrays are parallel: index i pairs a section root, its button and the folder
        // whose contents decide its visibility. The loop below indexes ListType.values() with the
        // same i, so this order must match that enum's order.
        int[] roots = {R.id.root_album, R.id.root_stickers, R.id.root_text};
        int[] buttons = {R.id.btn_album, R.id.btn_stickers, R.id.btn_text};
        File[] folders = {AppStorage.getFolder(AppStorage.ALBUM_FOLDER), AppStorage.getFolder(AppStorage.STICKER_FOLDER),
                AppStorage.getPrivateFolder(home, AppStorage.TEXT_FOLDER)};
        // Each section starts hidden while its folder is empty, and one file is created in each
        // folder so the next resume has something to find.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, home.findViewById(roots[i]).getVisibility());
            assertTrue(new File(folders[i], "a.png").createNewFile());
        }
        // Visibility is only re-evaluated on resume, so the sections stay hidden until this pause
        // and resume.
        resume();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, home.findViewById(roots[i]).getVisibility());
            home.findViewById(buttons[i]).performClick();
            Intent list = nextStarted();
            assertEquals(SavedListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(SavedListActivity.ListType.values()[i], list.getSerializableExtra("arglist"));
        }
        home.findViewById(R.id.btn_download).performClick();
        assertEquals(FrameDownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreAppsGridShowsTheConfigsAppsAndOpensTheirPage() throws Exception {
        MainActivity home = home();
        RecyclerView grid = home.findViewById(R.id.list_app_more);
        assertEquals(View.VISIBLE, home.findViewById(R.id.parent_list_more).getVisibility());
        // Two cards are expected, matching the two package ids the clicks below check.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            CardView card = (CardView) grid.getChildAt(i);
            // Any colour in this list is accepted for a card rather than one fixed value per
            // position.
            assertTrue(Arrays.asList(0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFF90CAF9, 0xFF80CBC4, 0xFFA5D6A7, 0xFFFFCC80)
                    .contains(card.getCardBackgroundColor().getDefaultColor()));
            ImageView image = card.findViewById(R.id.frame_image);
            // The thumbnail loads asynchronously, so the test waits until a bitmap drawable is set
            // before tapping the card.
            idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
            card.performClick();
            assertEquals("market://details?id=com.example.moreapp" + (i + 1), nextStarted().getDataString());
        }
        // An empty moreapps array must hide the whole section after the next resume.
        setConfig("moreapps", new JsonArray());
        resume();
        assertEquals(View.GONE, home.findViewById(R.id.parent_list_more).getVisibility());
    }

    @Test
    public void updatePanelShowsTheSpecialPageSizedFromItsRatio() throws Exception {
        MainActivity home = home();
        View panel = home.findViewById(R.id.fragment_update);
        WebView web = panel.findViewById(R.id.web_view);
        // The update panel loads its page from the test server's base URL.
        assertEquals(server.base() + "/page/update.html", shadowOf(web).getLastLoadedUrl());
        // Half a second of looper time lets the panel be laid out, so it has a width before its
        // height is compared.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(panel.getWidth() > 0);
        // The height must be the width times 0.5, rounded; for example, a 720-pixel-wide panel
        // must be 360 pixels high.
        assertEquals(Math.round(panel.getWidth() * 0.5f), panel.getLayoutParams().height);
        resume();
        // The panel must still hold a single child after a resume, so resuming must not add a
        // second view to it.
        assertEquals(1, ((ViewGroup) panel).getChildCount());
        // An empty specialhtml value must hide the panel on the next resume.
        setConfig("specialhtml", new JsonPrimitive(""));
        resume();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void drawerItemsOpenPagesShareTheAppAndFollow() throws Exception {
        MainActivity home = home();
        // Each drawer item is reached through tap(), which opens the drawer first and checks that
        // it closes after the click.
        tap(home, "About");
        assertPage(nextStarted(), "About", "http://app-site.example/aboutus.aspx");
        tap(home, "Suggestion");
        assertPage(nextStarted(), "Suggestion", "http://app-site.example/message.aspx");
        tap(home, "Tell a friend");
        // Tell a friend wraps an ACTION_SEND text intent in a chooser; the text ends with this
        // app's own package id.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try this app: https://play.google.com/store/apps/details?id=" + app().getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(home, "Follow");
        // Here the follow intent is aimed at a specific app package with a _u profile link; the
        // next test covers the fallback used when that package cannot be started.
        Intent follow = nextStarted();
        assertEquals("com.instagram.android", follow.getPackage());
        assertEquals("http://instagram.com/_u/sample.profile/", follow.getDataString());
    }

    @Test
    public void followOpensTheWebLinkWithoutTheInstagramApp() throws Exception {
        MainActivity home = home();
        // checkActivities(true) makes starting an intent that nothing resolves fail. Only the
        // browser intent registered below resolves, so the activity must fall back to the plain
        // web link.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample.profile"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "browser";
        viewer.activityInfo.name = "browser.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, viewer);
        tap(home, "Follow");
        Intent follow = nextStarted();
        // A null package shows the started intent is the fallback web link rather than the
        // package-targeted one.
        assertNull(follow.getPackage());
        assertEquals(web.getDataString(), follow.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenConfirmsBeforeLeaving() throws Exception {
        MainActivity home = home();
        DrawerLayout drawer = openDrawer(home);
        // With the drawer open, the first back press only closes it, so no dialog may appear yet.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
        // With the drawer closed, back asks for confirmation instead of finishing at once.
        home.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to close Anime Background Changer?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertFalse(home.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so whatever the positive click posts has run before isFinishing
        // is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnTheTenthOpeningAndFollowsTheThreshold() throws Exception {
        SharedPreferences prefs = app().getSharedPreferences("ratingdialog", 0);
        // Seeding the counter at 8 means the first home() below shows no prompt, and the next
        // opening, inside ratingBar(), does.
        prefs.edit().putInt("opened", 8).commit();
        home();
        assertNull(ShadowDialog.getLatestDialog());
        RatingBar bar = ratingBar();
        // Takes one star's width from the background layer's intrinsic width; the bar must be
        // exactly five stars wide, so 48-pixel stars give a 240-pixel bar.
        int star = ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.background).getIntrinsicWidth();
        assertEquals(5 * star, bar.getWidth());
        // Before any tap, no star may be drawn in the prompt's red.
        assertArrayEquals(new boolean[5], filledStars(bar, star));
        // Tapping the fifth star closes the prompt and opens this package's market page.
        assertEquals("market://details?id=" + app().getPackageName(), tapStar(bar, star, 5).getDataString());
        // Setting rated back to false lets the prompt appear again on the next opening that
        // ratingBar() performs.
        prefs.edit().putBoolean("rated", false).commit();
        bar = ratingBar();
        // Tapping two stars opens a mail draft instead, and exactly the first two stars remain
        // drawn filled.
        assertEquals("mailto:rating.feedback@mail.example", tapStar(bar, star, 2).getDataString());
        assertArrayEquals(new boolean[]{true, true, false, false, false}, filledStars(bar, star));
    }

    @Test
    public void popupOfType3ShowsAtStartAndAgainOnResumeWhenNotShowing() throws Exception {
        // With the default configuration, no popup appears at start.
        home();
        assertNull(ShadowDialog.getLatestDialog());
        // Popup type 3 makes the next opening show a dialog whose web view loads the popup page.
        setConfig("popuptype", new JsonPrimitive(3));
        home();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(server.base() + "/page/popup.html",
                shadowOf(find(popup.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Resuming while the popup is still showing must not create another dialog.
        resume();
        assertSame(popup, ShadowDialog.getLatestDialog());
        ((AlertDialog) popup).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Once the popup is dismissed, a resume must show a new dialog.
        resume();
        assertNotSame(popup, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeAdFillsItsContainerUntilAdsAreSwitchedOff() throws Exception {
        MainActivity home = home();
        ViewGroup ads = home.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The mask image stays hidden while an ad fills the container and is shown once ads are
        // off.
        assertEquals(View.GONE, home.findViewById(R.id.img_mask).getVisibility());
        assertEquals("Advertiser", ((TextView) ads.findViewById(R.id.native_ad_title)).getText().toString());
        // Switching the subscriber off takes effect only after the next resume.
        TopicSubscriber.getInstance().setEnabled(false);
        resume();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_mask).getVisibility());
    }

    @Test
    public void webViewActivityShowsItsTitleAndPageAndLeavesOnBack() throws Exception {
        // The static start method is called from a plain host activity; the intent it starts is
        // then used to build the real page activity.
        WebViewActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "About", "http://app-site.example/aboutus.aspx");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        assertEquals("About", ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("http://app-site.example/aboutus.aspx",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        View back = page.findViewById(R.id.img_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(page.isFinishing());
    }

    private MainActivity home() throws Exception {
        awaitConfig();
        // setup() runs the activity through create, start and resume and makes it visible; the
        // controller is kept for later resume() calls.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup();
        // Drains work posted during startup so the views are settled before the test inspects
        // them.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    private void resume() {
        // A pause followed by a resume reruns the activity's resume-time checks, and the idle lets
        // posted work finish.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
    }

    private static void setConfig(String key, JsonElement value) {
        // Reads the last saved configuration response, adds or replaces one key in its data
        // object, and saves it back. Parsing fails if no response has been saved yet, so
        // awaitConfig must already have run, as home() ensures.
        String saved = app().getSharedPreferences("topicsubscriber", 0).getString("response", null);
        JsonObject response = new JsonParser().parse(saved).getAsJsonObject();
        response.getAsJsonObject("data").add(key, value);
        TopicSubscriber.getInstance().saveResponse(response.toString(), 0);
    }

    private static DrawerLayout openDrawer(MainActivity home) {
        // The menu button starts an animated open, so settle() steps the looper before the drawer
        // is checked.
        home.findViewById(R.id.img_menu).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    private static void settle(DrawerLayout drawer) {
        // Steps 60 frames of 16 ms, just under a second, calling computeScroll each frame so the
        // drawer's settling scroll keeps advancing.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Opens the drawer, taps the item, and sees the drawer close. */
    private static void tap(MainActivity home, String item) {
        DrawerLayout drawer = openDrawer(home);
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text matches the item; the click goes to the parent of the
        // first match.
        home.findViewById(R.id.nav_view).findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static void assertPage(Intent intent, String title, String url) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("arg_title"));
        assertEquals(url, intent.getStringExtra("arg_url"));
    }

    private RatingBar ratingBar() throws Exception {
        home();
        // Takes the dialog shown by that opening, which must be the rating prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return find(prompt.getWindow().getDecorView(), RatingBar.class);
    }

    /** Taps the middle of the n-th star through the prompt's window; the prompt closes. */
    private static Intent tapStar(RatingBar bar, int star, int n) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Taps the centre of star n. For example, with 48-pixel stars, n = 2 gives x = window left
        // + padding + 72 and y = half the bar's height.
        tap(bar.getRootView(), at[0] + bar.getPaddingLeft() + (n - 0.5f) * star, at[1] + bar.getHeight() / 2f);
        // Any star tap must close the prompt before the started intent is returned.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return nextStarted();
    }

    /** Which stars the bar draws with pixels in the prompt's colour. */
    private static boolean[] filledStars(RatingBar bar, int star) {
        // Draws the bar into an off-screen bitmap and scans every column of the five-star area. A
        // star counts as filled if any pixel in its columns equals the red colour; for example,
        // with 48-pixel stars, column 100 past the padding belongs to star index 2.
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        int red = app().getColor(R.color.red);
        boolean[] filled = new boolean[5];
        for (int x = bar.getPaddingLeft(); x < bar.getPaddingLeft() + 5 * star; x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                filled[(x - bar.getPaddingLeft()) / star] |= drawn.getPixel(x, y) == red;
            }
        }
        return filled;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the starting view included,
        // or null if none matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
