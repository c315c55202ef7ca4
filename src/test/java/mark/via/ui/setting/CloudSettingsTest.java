/*
 * Tests the account screen's log-in, upload and sync-down flows end to end against a local
 * HttpServer from CloudServer. Because the proxy properties point at that server, any host name
 * the app or the get helper uses reaches it. Each flow taps a row, confirms or types into the
 * dialog, and then waits in await for a dialog with the expected message. It then dismisses that
 * dialog with g4. The wait is needed because results arrive asynchronously and are reported in
 * dialogs.
 */
package mark.via.ui.setting;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import cloudstub.CloudServer;
import mark.via.Ui;
import mark.via.c.BookmarkManager;
import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.model.MiscEntry;
import mark.via.util.BackupUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account screen against the cloud stand-in, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest {
    private HttpServer server;
    private CloudSettings activity;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server address for
        // the proxy setting.
        server = CloudServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        activity = Robolectric.buildActivity(CloudSettings.class).setup().get();
        settings = AppSettings.getInstance(activity);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so they are cleared after each test so that later tests
        // do not route HTTP through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void accountRowLogsInNewRightAndWrong() throws Exception {
        assertEquals("Log in", Ui.text(activity, R.id.ct));
        // The same name logs in three ways: first as a new account (gh), then after logging out
        // with the right password (e2), and last with a wrong password (i2), which must leave the
        // account logged out.
        login("ann", "pw", R.string.gh);
        assertTrue(settings.isLoggedIn());
        assertEquals("ann", Ui.text(activity, R.id.ct));
        Ui.tap(activity, R.id.ct);
        // Tapping the row while logged in asks about logging out with string e3, and g4 confirms.
        assertEquals(activity.getString(R.string.e3), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        assertFalse(settings.isLoggedIn());
        assertEquals("Log in", Ui.text(activity, R.id.ct));
        login("ann", "pw", R.string.e2);
        assertEquals("ann", Ui.text(activity, R.id.ct));
        Ui.tap(activity, R.id.ct);
        Ui.tap(R.id.g4);
        login("ann", "bad", R.string.i2);
        assertFalse(settings.isLoggedIn());
        assertEquals("Log in", Ui.text(activity, R.id.ct));
    }

    @Test
    public void uploadSendsTheFourSections() throws Exception {
        // An upload before logging in only shows string b among the screen's texts and opens no
        // dialog.
        Ui.tap(activity, R.id.cv);
        assertTrue(Ui.texts(activity).contains(activity.getString(R.string.b)));
        assertNull(Ui.dialog());
        login("bob", "pw", R.string.gh);
        fill();
        upload();
        // What the server keeps for bob is read back directly, and each section is compared with
        // the app's own export after URL-decoding.
        JSONObject kept = new JSONObject(get("syns.php?name=bob&psw=pw"));
        assertEquals(plain(BackupUtils.exportBookmarks(activity)), kept.getString("bookmark"));
        assertEquals(plain(BackupUtils.exportSettings(activity)), kept.getString("settings"));
        assertEquals(plain(BackupUtils.exportAdRules(activity)), kept.getString("adrules"));
        assertEquals(plain(BackupUtils.exportOther(activity)), kept.getString("other"));
    }

    @Test
    public void syncDownRestoresTheUpload() throws Exception {
        login("cat", "pw", R.string.gh);
        fill();
        upload();
        // The three data sets are wiped and each changed setting is set back, so sync down has to
        // restore every value from the upload.
        BlockDatabase db = new BlockDatabase(activity);
        db.deleteAllBookmarks();
        db.deleteAllRules();
        db.deleteAllScripts();
        settings.setNightMode(false);
        settings.setOverviewMode(true);
        settings.setWideViewport(true);
        settings.setBackgroundDim(10);
        Ui.tap(activity, R.id.cu);
        // g4 confirms the sync down and gt is its success message; drain then runs any queued
        // writes before the database is read.
        Ui.tap(R.id.g4);
        await(activity.getString(R.string.gt));
        Ui.drain();
        assertEquals("http://site.example/", db.getBookmarks().get(0).getUrl());
        assertEquals("x.example", db.getAllRules().get(0).getUrl());
        assertEquals("Y29kZQ==", db.getScripts().get(0).getCode());
        assertTrue(settings.isNightMode());
        assertFalse(settings.getOverviewMode());
        assertFalse(settings.getWideViewport());
        assertEquals(70, settings.getBackgroundDim());
        db.close();
    }

    @Test
    public void signsInNameAndPasswordReachTheServerWhole() throws Exception {
        // A space and an ampersand in the fields would be split or altered if sent unencoded; the
        // later wrong-password login must still be refused, which shows the exact password was
        // stored.
        login("d n", "p&w", R.string.gh);
        upload();
        Ui.tap(activity, R.id.cu);
        Ui.tap(R.id.g4);
        await(activity.getString(R.string.gt));
        // The first g4 closes the sync result; the row tap then asks about logging out, and the
        // second g4 confirms.
        Ui.tap(R.id.g4);
        Ui.tap(activity, R.id.ct);
        Ui.tap(R.id.g4);
        login("d n", "p&x", R.string.i2);
    }

    /** A bookmark by import, a rule, a script and changed settings. */
    private void fill() throws Exception {
        // One bookmark line is written in the cache folder and imported, and exactly one bookmark
        // must be added.
        File file = new File(activity.getCacheDir(), "bookmarks.dat");
        try (FileWriter out = new FileWriter(file)) {
            out.write("{\"title\":\"Site\",\"url\":\"http://site.example/\",\"folder\":\"\",\"order\":0}\n");
        }
        assertEquals(1, new BookmarkManager(activity).importFromFile(file));
        BlockDatabase db = new BlockDatabase(activity);
        db.saveRule("ads", "x.example", false);
        // The script code is passed already encoded, and sync down is expected to restore that
        // same string.
        db.saveScript(new MiscEntry("s", "Y29kZQ=="));
        db.close();
        settings.setNightMode(true);
        settings.setOverviewMode(false);
        settings.setWideViewport(false);
        settings.setBackgroundDim(70);
    }

    private void upload() throws Exception {
        Ui.tap(activity, R.id.cv);
        Ui.tap(R.id.g4);
        await(activity.getString(R.string.hq));
        Ui.tap(R.id.g4);
    }

    private void login(String name, String psw, int message) throws Exception {
        Ui.tap(activity, R.id.ct);
        Ui.type(name, psw);
        await(activity.getString(message));
        Ui.tap(R.id.g4);
    }

    /** Runs the main looper until a dialog shows this message, at most 10 s. */
    private static void await(String message) throws Exception {
        // The clock is checked on each pass; Ui.idle runs posted main-looper work, so a result
        // from another thread gets a chance to show its dialog.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            Ui.idle();
            Dialog dialog = Ui.dialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.g3);
            // The dialog must be showing and its g3 text must equal the message exactly, so a
            // leftover dialog with another message keeps the loop going.
            if (dialog != null && dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no dialog: " + message);
            }
        }
    }

    private static String get(String path) throws Exception {
        // The \A delimiter makes next return the whole response body as one token.
        try (Scanner in = new Scanner(new URL("http://cloud.example/api/" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static String plain(String exported) throws Exception {
        return URLDecoder.decode(exported, "utf-8");
    }
}
