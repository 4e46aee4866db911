/*
 * Robolectric tests for the saved-image list screen and the share screen. saved() copies three
 * sample images into a folder with fixed modification times. started() captures the intent that an
 * activity's static start method fires from a throwaway host, and open() and share() build the
 * target activity from that intent. tap() clicks a list item and returns its popup menu, whose
 * visible entries differ by list type. The share tests register apps that accept images and set up
 * content-resolver results.
 */
package com.lanlador.animbackgroundchanger;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanlador.animbackgroundchanger.SavedListActivity.ListType;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPopupMenu;

public class SavedListTest extends ServerSupport {
    // The fake MediaStore of SDK 29+ refuses _data; the app targets SDK 28, where it is allowed.
    @BeforeClass
    public static void withoutFakeMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreFakeMediaStore() {
        // Cleared after the class so later test classes get the default media provider setup
        // again.
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    private static File[] saved(File folder) throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new File(folder, "saved" + i + ".png");
            // Copies sky1 to sky3 from the stub server data. Modification times of 2, 3 and 1
            // million ms make saved1 the newest, then saved0, then saved2.
            Files.copy(Paths.get("stubs/server/data/1/sky" + (i + 1) + ".png"), files[i].toPath());
            files[i].setLastModified(new long[]{2, 3, 1}[i] * 1_000_000);
        }
        return files;
    }

    private static Intent started(java.util.function.Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        start.accept(host);
        // Returns the intent the static start method launched from the host.
        return shadowOf(host).getNextStartedActivity();
    }

    private static SavedListActivity open(ListType type, String title) {
        SavedListActivity a = Robolectric.buildActivity(SavedListActivity.class, started(h -> SavedListActivity.start(h, type))).setup().get();
        assertEquals(title, a.<TextView>findViewById(R.id.txt_list_name).getText().toString());
        return a;
    }

    private static RecyclerView stk(Activity a) {
        return a.findViewById(R.id.stk_list);
    }

    private static Menu tap(Activity a, int position) throws Exception {
        // Waits for the item to be bound, since the list fills asynchronously.
        idleUntil(() -> stk(a).findViewHolderForAdapterPosition(position) != null);
        stk(a).findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static boolean hasBanner(Activity a) {
        // A banner counts as present only when an AdView is the first child of the ad parent.
        return ((ViewGroup) a.findViewById(R.id.ad_parent)).getChildAt(0) instanceof AdView;
    }

    @Test
    public void stickersListNewestFirstInTwoColumnsAndEditOpensTheTappedFile() throws Exception {
        File[] files = saved(AppStorage.getFolder(AppStorage.STICKER_FOLDER));
        SavedListActivity a = open(ListType.STICKER, "SI Sticker");
        assertEquals(2, ((GridLayoutManager) stk(a).getLayoutManager()).getSpanCount());
        // The expected order follows the modification times set by saved().
        File[] newestFirst = {files[1], files[0], files[2]};
        for (int i = 0; i < 3; i++) {
            Menu menu = tap(a, i);
            assertTrue(menu.findItem(R.id.edit).isVisible());
            menu.performIdentifierAction(R.id.edit, 0);
            Intent edit = nextStarted();
            assertEquals(BackgroundEditActivity.class.getName(), edit.getComponent().getClassName());
            // Edit passes the tapped file's full path to the background editor.
            assertEquals(newestFirst[i].toString(), edit.getStringExtra("argsticker"));
        }
    }

    @Test
    public void albumShareSendsACopyThroughTheFileProvider() throws Exception {
        File[] files = saved(AppStorage.getFolder(AppStorage.ALBUM_FOLDER));
        SavedListActivity a = open(ListType.ALBUM, "Album");
        assertTrue(hasBanner(a));
        Menu menu = tap(a, 0);
        // Album items offer share and delete but not edit.
        assertFalse(menu.findItem(R.id.edit).isVisible());
        assertTrue(menu.findItem(R.id.share).isVisible() && menu.findItem(R.id.delete).isVisible());
        menu.performIdentifierAction(R.id.share, 0);
        // The share action starts the chooser later rather than at once, so the test waits for it
        // before reading the intent.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File[] shared = AppStorage.getFolder(AppStorage.DIR_SHARE).listFiles();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI goes through the file provider and names the file in the share folder,
        // not the original.
        assertEquals("content://com.lanlador.animbackgroundchanger.fileprovider/external/AnimBgChanger/Share/" + shared[0].getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The shared file has a different name but the same bytes as the newest saved file, which
        // sits at position 0.
        assertNotEquals(files[1].getName(), shared[0].getName());
        assertArrayEquals(Files.readAllBytes(files[1].toPath()), Files.readAllBytes(shared[0].toPath()));
    }

    @Test
    public void textStickerDeleteRemovesTheFileAndBackLeaves() throws Exception {
        File[] files = saved(AppStorage.getPrivateFolder(app(), AppStorage.TEXT_FOLDER));
        SavedListActivity a = open(ListType.TEXT, "Text Sticker");
        Menu menu = tap(a, 0);
        assertFalse(menu.findItem(R.id.edit).isVisible());
        menu.performIdentifierAction(R.id.delete, 0);
        // Deleting the first item removes the newest file from disk and leaves two items in the
        // adapter.
        assertFalse(files[1].exists());
        assertEquals(2, stk(a).getAdapter().getItemCount());
        a.findViewById(R.id.control_back).performClick();
        assertTrue(a.isFinishing());
    }

    private static void canSendImages(String pkg) throws Exception {
        ComponentName activity = new ComponentName(pkg, pkg + ".Send");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, new IntentFilter(Intent.ACTION_SEND, "image/*"));
    }

    private static ShareActivity share(File file) {
        return Robolectric.buildActivity(ShareActivity.class, started(h -> ShareActivity.start(h, file))).setup().get();
    }

    @Test
    public void shareScreenFindsTheRowShowsItAndSendsToTheTappedKnownApp() throws Exception {
        canSendImages("com.whatsapp");
        canSendImages("com.example.unknown");
        File file = saved(AppStorage.getFolder(AppStorage.ALBUM_FOLDER))[0];
        // Queries on the external images URI return one row with _id 42, so the screen uses that
        // row instead of inserting a new one; reads of that row's URI are served from the file
        // itself.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{42}});
        Uri uri = Uri.withAppendedPath(EXTERNAL_CONTENT_URI, "42");
        shadowOf(app().getContentResolver()).setCursor(EXTERNAL_CONTENT_URI, row);
        shadowOf(app().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        ShareActivity a = share(file);
        // The query's first selection argument must be the file's absolute path.
        assertEquals(file.getAbsolutePath(), row.selectionArgs[0]);
        assertTrue(hasBanner(a));
        idleUntil(() -> ((ImageView) a.findViewById(R.id.img_share)).getDrawable() != null);
        RecyclerView apps = a.findViewById(R.id.share_list);
        // Only one of the two packages that accept images is listed, and tapping it sends straight
        // to that package.
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareScreenInsertsANewRowAndMoreOpensTheChooser() throws Exception {
        canSendImages("com.whatsapp");
        File file = saved(AppStorage.getFolder(AppStorage.ALBUM_FOLDER))[0];
        ShareActivity a = share(file);
        // With no cursor registered, the screen inserts a media row whose DATA column holds the
        // file's path.
        assertEquals(file.getAbsolutePath(), shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        a.findViewById(R.id.txt_more).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // More sends the inserted row's URI, which lies under the external images URI, through a
        // chooser.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(EXTERNAL_CONTENT_URI + "/"));
        a.findViewById(R.id.control_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareOfAFileThatIsGoneSaysSoAndCloses() throws Exception {
        ShareActivity a = share(new File(AppStorage.getFolder(AppStorage.ALBUM_FOLDER), "gone.png"));
        // For a missing file, the screen shows this toast text as written and then finishes.
        awaitToast("Saved Imaged not load");
        assertTrue(a.isFinishing());
    }
}
