/*
 * Exercises the bookmark settings screen: the mode chooser, export to the Download folder, import
 * through FileBrowser, and clearing. Results are checked in AppSettings, on disk, in the database
 * and in the texts shown on screen. Before each test a fresh screen is built and the write-storage
 * permission is granted on its application. A test that needs the denied case revokes the
 * permission itself. Bookmarks are seeded either directly through BookmarkManager or through pick,
 * which runs the FileBrowser step and hands its result back with receiveResult.
 */
package mark.via.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import mark.via.Ui;
import mark.via.c.BookmarkManager;
import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.model.Bookmark;
import mark.via.ui.activity.BrowserActivity;
import mark.via.ui.activity.FileBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSettingsTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** Three bookmark lines as a user types them. */
    private static final String[] LINES = {
            "{\"title\":\"News\",\"url\":\"http://news.example/\",\"folder\":\"\",\"order\":0}",
            "{\"title\":\"Mail\",\"url\":\"https://mail.example/in\",\"folder\":\"\",\"order\":1}",
            "{\"title\":\"Maps\",\"url\":\"http://maps.example/\",\"folder\":\"\",\"order\":2}"};
    /**
     * Rebuilt by open before every test.
     */
    private BookmarkSettings screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(BookmarkSettings.class).setup().get();
        shadowOf(screen.getApplication()).grantPermissions(WRITE);
    }

    @Test
    public void modeRowStoresTheChosenModeShowsItsLabelAndRebuildsTheBookmarksPage() {
        String[] labels = screen.getResources().getStringArray(R.array.c);
        AppSettings settings = AppSettings.getInstance(screen);
        assertEquals(labels[0], Ui.text(screen, R.id.cp));
        // Radio positions count from 0 but stored modes count from 1, so choosing index 2 must
        // store mode 3. Running from last to first makes every pick differ from the shown default
        // label 0.
        for (int i = 2; i >= 0; i--) {
            Ui.tap(screen, R.id.co);
            RadioGroup group = Ui.dialog().findViewById(R.id.gf);
            assertEquals(3, group.getChildCount());
            assertEquals(labels[i], ((TextView) group.getChildAt(i)).getText().toString());
            Ui.choose(i);
            assertEquals(i + 1, settings.getBookmarkMode());
            assertEquals(labels[i], Ui.text(screen, R.id.cp));
            // Each change is expected to set the pending mode to 4, that is bit 2; resetting it to
            // 0 makes the next round prove the bit is set again and not left over.
            assertEquals(1 << 2, settings.getPendingMode());
            settings.setPendingMode(0);
        }
    }

    @Test
    public void exportAsksForStorageFirstThenWritesEveryBookmarkToTheDownloadFolder() throws Exception {
        // Three bookmarks are seeded straight through BookmarkManager, so export has data without
        // going through the UI.
        new BookmarkManager(screen).importFromFile(write("in.txt", LINES));
        File out = new File(Environment.getExternalStorageDirectory(), "Download/bookmarks.dat");
        // With the permission denied, export first shows an explanation containing string gq;
        // confirming with g4 must request exactly the write permission and export nothing yet.
        shadowOf(screen.getApplication()).denyPermissions(WRITE);
        Ui.tap(screen, R.id.cq);
        assertTrue(Ui.text(Ui.dialog(), R.id.g3).contains(screen.getString(R.string.gq)));
        Ui.tap(R.id.g4);
        assertArrayEquals(new String[]{WRITE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertFalse(Ui.texts(screen).contains(screen.getString(R.string.bookmarks_exported)));

        shadowOf(screen.getApplication()).grantPermissions(WRITE);
        Ui.tap(screen, R.id.cq);
        // The file holds one JSON object per line, each re-serialized by JSONObject; trim drops
        // the builder's final newline, so the file is expected to end without one.
        StringBuilder want = new StringBuilder();
        for (String line : LINES) {
            want.append(new JSONObject(line)).append('\n');
        }
        assertEquals(want.toString().trim(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // The message shown is the bookmarks_exported text followed directly by the file path.
        assertTrue(Ui.texts(screen).contains(screen.getString(R.string.bookmarks_exported) + out.getPath()));
    }

    @Test
    public void importPicksTheFileInFileBrowserAndItsBookmarksShowOnTheBookmarksPage() throws Exception {
        // The blank line between entries must be skipped, so three bookmarks are still reported.
        File file = write("mine.txt", LINES[0], "", LINES[1], LINES[2]);
        Intent started = pick(file);
        // FileBrowser is expected to start at the root of external storage, which is where write
        // puts the file.
        assertEquals(Uri.fromFile(Environment.getExternalStorageDirectory()), started.getData());
        assertTrue(Ui.texts(screen).contains("3 " + screen.getString(R.string.e8)));

        // A separate BrowserActivity opens the bookmarks page; the HTML last loaded into its
        // WebView must list all three imported titles.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("about:bookmarks"))).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("News") && page.contains("Mail") && page.contains("Maps"));
    }

    @Test
    public void importOfAFileWithoutBookmarkLinesSaysNoneWereImported() throws Exception {
        // Neither line counts as a bookmark: one is not JSON and the other has no url, so string
        // dj is shown and the database stays empty.
        pick(write("notes.txt", "shopping list", "{\"title\":\"no url\",\"order\":0}"));
        assertTrue(Ui.texts(screen).contains(screen.getString(R.string.dj)));
        assertTrue(bookmarks().isEmpty());
    }

    @Test
    public void clearRemovesAllBookmarksOnlyAfterConfirmation() throws Exception {
        new BookmarkManager(screen).importFromFile(write("in.txt", LINES));
        // g6 dismisses the confirmation and all three bookmarks remain; only g4 clears them.
        Ui.tap(screen, R.id.cs);
        Ui.tap(R.id.g6);
        assertEquals(3, bookmarks().size());
        Ui.tap(screen, R.id.cs);
        Ui.tap(R.id.g4);
        assertTrue(bookmarks().isEmpty());
        assertTrue(Ui.texts(screen).contains(screen.getString(R.string.g0)));
    }

    /** Taps Import, picks the file in the FileBrowser it starts and hands the result back; returns the started intent. */
    private Intent pick(File file) {
        Ui.tap(screen, R.id.cr);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The row whose text equals the file name is clicked; the loop does not stop early, but
        // names are unique within one folder.
        for (int i = 0; i < list.getCount(); i++) {
            if (file.getName().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // FileBrowser's result code and intent are passed to the screen by hand, then the looper
        // is idled so the import can finish.
        shadowOf(screen).receiveResult(started, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        Ui.idle();
        return started;
    }

    private static File write(String name, String... lines) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Every line gets a newline, including the last one.
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<Bookmark> bookmarks() {
        // A separate database handle is opened for the check and closed in finally, even when the
        // query throws.
        BlockDatabase db = new BlockDatabase(screen);
        try {
            return db.getBookmarks();
        } finally {
            db.close();
        }
    }
}
