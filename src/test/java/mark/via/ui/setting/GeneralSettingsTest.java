/*
 * Checks the general settings screen: choice and input dialogs, clearing data, the default-browser
 * row, the ad-block switch with its hosts download, reset, and the navigation rows. Most tests tap
 * a row and act on its dialog through Ui. They then compare the eight summary texts, often again
 * on a fresh activity from open, so stored values are read back and not just redrawn. Dialog
 * buttons are found by id: g4 confirms and g6 is the other answer where a dialog has two.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import mark.via.Ui;
import mark.via.d.AppSettings;
import mark.via.gq.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {
    /**
     * Summary ids in display order; position matters because entries 2, 6 and 7 are read by index.
     */
    private static final int[] SUMMARIES = {R.id.dl, R.id.hi, R.id.dq, R.id.dt, R.id.e5, R.id.e2, R.id.dz, R.id.dw};

    private static GeneralSettings open() {
        return Robolectric.buildActivity(GeneralSettings.class).setup().get();
    }

    private static String[] summaries(Activity a) {
        String[] out = new String[SUMMARIES.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = Ui.text(a, SUMMARIES[i]);
        }
        return out;
    }

    private static void assertSummaries(Activity a, String... expected) {
        // Joining with | turns a mismatch into one readable string difference.
        assertEquals(String.join("|", expected), String.join("|", summaries(a)));
    }

    /** The checkboxes of the ListDialog on screen (child 0 of gd is its message). */
    private static CheckBox box(int i) {
        // Offset by one because child 0 of gd is the message, so box(0) is the first checkbox.
        return (CheckBox) ((ViewGroup) Ui.dialog().findViewById(R.id.gd)).getChildAt(i + 1);
    }

    @Test
    public void choiceDialogsStoreTheirValueRedrawAndShowTheSameAfterReopening() {
        GeneralSettings a = open();
        AppSettings s = AppSettings.getInstance(a);
        // The default download folder is shown as Download under external storage, with a trailing
        // slash.
        String folder = Environment.getExternalStorageDirectory().getPath() + "/Download/";
        assertSummaries(a, a.getString(R.string.cw), a.getString(R.string.hh), a.getString(R.string.al),
                a.getString(R.string.fc), a.getString(R.string.eg), "Bing", a.getString(R.string.t), folder);
        // rows and picks pair up by index: rows[i] is tapped and picks[i] chosen, and the results
        // are checked both as summaries and as stored AppSettings values.
        int[] rows = {R.id.dk, R.id.dm, R.id.dp, R.id.dr, R.id.e3, R.id.e0, R.id.dx};
        int[] picks = {2, 3, 1, 2, 3, 3, 2};
        for (int i = 0; i < rows.length; i++) {
            Ui.tap(a, rows[i]);
            Ui.choose(picks[i]);
            // A choice closes its dialog at once, with no confirm step.
            assertFalse(Ui.dialog().isShowing());
        }
        String[] expected = {a.getString(R.string.cy), a.getString(R.string.ic), a.getString(R.string.aj),
                a.getString(R.string.fb), a.getString(R.string.ef), "DuckDuckGo", a.getString(R.string.i), folder};
        assertSummaries(a, expected);
        assertEquals(2, s.getOperationBarMode());
        assertEquals(3, s.getAppLayout());
        assertEquals(2, s.getUserAgentIndex());
        assertEquals(3, s.getScreenOrientation());
        assertEquals(3, s.getRenderMode());
        // Most picks store their own position, as search index 3 shows, while homepage pick 2
        // stores about:bookmarks.
        assertEquals(3, s.getSearchEngineIndex());
        assertEquals("about:bookmarks", s.getHomepage());
        // These changes are expected to leave pending mode at 2, just bit 1.
        assertEquals(1 << 1, s.getPendingMode());
        assertSummaries(open(), expected);
    }

    @Test
    public void inputDialogsStoreTrimmedOrNormalizedTextAndIgnoreEmptyText() {
        GeneralSettings a = open();
        AppSettings s = AppSettings.getInstance(a);
        Ui.tap(a, R.id.dx);
        Ui.choose(3);
        Ui.type("  news.example/today ", null);
        assertEquals("http://news.example/today", s.getHomepage());
        Ui.tap(a, R.id.dx);
        Ui.choose(3);
        // Empty input keeps the previous homepage and its summary.
        Ui.type("", null);
        assertEquals("http://news.example/today", s.getHomepage());
        assertEquals("http://news.example/today", Ui.text(a, R.id.dz));

        Ui.tap(a, R.id.e0);
        Ui.choose(0);
        // Cancelling the custom engine input leaves the default index 1 in place.
        Ui.dialog().cancel();
        assertEquals(1, s.getSearchEngineIndex());
        Ui.tap(a, R.id.e0);
        Ui.choose(0);
        Ui.type("find.example/?q=", null);
        assertEquals(0, s.getSearchEngineIndex());
        assertEquals("http://find.example/?q=", s.getCustomSearchEngine());
        assertEquals(a.getString(R.string.bi), Ui.text(a, R.id.e2));

        Ui.tap(a, R.id.dp);
        Ui.choose(5);
        // The custom user-agent input is prefilled with a default agent string.
        assertTrue(Ui.text(Ui.dialog(), R.id.g7).startsWith("Mozilla/5.0 "));
        // Unlike the homepage, the agent is stored exactly as typed, leading space included, under
        // index 6, one past the chosen position 5.
        Ui.type(" MyAgent/1.0", null);
        assertEquals(6, s.getUserAgentIndex());
        assertEquals(" MyAgent/1.0", s.getUserAgentOrDefault(null));

        Ui.tap(a, R.id.du);
        // The download dialog shows the storage root as a fixed prefix in g1 and the folder name
        // in g7.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", Ui.text(Ui.dialog(), R.id.g1));
        assertEquals("Download", Ui.text(Ui.dialog(), R.id.g7));
        // " /my/files/ " is stored as myfiles, with spaces and slashes removed; the inputs "" and
        // "//" leave nothing and keep the stored folder.
        Ui.type(" /my/files/ ", null);
        for (String empty : new String[] {"", "//"}) {
            Ui.tap(a, R.id.du);
            Ui.type(empty, null);
        }
        assertEquals("myfiles", s.getDownloadPath());
        String[] expected = summaries(a);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/myfiles/", expected[7]);
        // With a custom agent, the user-agent summary reads string ak.
        assertEquals(a.getString(R.string.ak), expected[2]);
        GeneralSettings again = open();
        assertEquals("http://news.example/today", Ui.text(again, R.id.dz));
        // After reopening, the custom engine summary shows entry 0 of array a, not the bi text
        // shown right after the change.
        assertEquals(a.getResources().getStringArray(R.array.a)[0], Ui.text(again, R.id.e2));
        assertEquals(a.getString(R.string.ak), Ui.text(again, R.id.dq));
        assertEquals(expected[7], Ui.text(again, R.id.dw));
    }

    @Test
    public void clearDataRunsTheChosenClearsAndClearOnExitStoresAllFiveFlags() {
        GeneralSettings a = open();
        AppSettings s = AppSettings.getInstance(a);
        // A cookie is set first so the clear can be shown to reach CookieManager.
        CookieManager.getInstance().setCookie("http://a.example", "k=v");
        Ui.tap(a, R.id.e6);
        assertEquals(a.getString(R.string.b2), Ui.text(Ui.dialog(), R.id.g3));
        // By default the first four boxes are checked and the fifth is not.
        boolean[] start = {true, true, true, true, false};
        for (int i = 0; i < 5; i++) {
            assertEquals(start[i], box(i).isChecked());
        }
        // With box 1 unchecked and box 4 checked, cookies and form data must still be cleared, and
        // pending mode must become 8, bit 3.
        box(1).setChecked(false);
        box(4).setChecked(true);
        Ui.tap(R.id.g4);
        assertNull(CookieManager.getInstance().getCookie("http://a.example"));
        assertTrue(shadowOf(WebViewDatabase.getInstance(a)).wasClearFormDataCalled());
        assertEquals(1 << 3, s.getPendingMode());
        assertTrue(Ui.texts(a).contains(a.getString(R.string.bm)));

        // The clear-on-exit dialog starts from the stored flags, so turning cookies-on-exit on
        // makes box 2 start checked.
        s.setClearCookiesOnExit(true);
        Ui.tap(a, R.id.e7);
        assertTrue(box(2).isChecked());
        box(0).setChecked(true);
        box(1).setChecked(true);
        box(2).setChecked(false);
        Ui.tap(R.id.g4);
        // The two checked boxes become history and cache on exit; cookies, form data and tabs all
        // end up off.
        assertTrue(s.isClearHistoryOnExit() && s.isClearCacheOnExit());
        assertFalse(s.isClearCookiesOnExit() || s.isClearFormDataOnExit() || s.isClearTabsOnExit());
        Ui.tap(open(), R.id.e7);
        boolean[] stored = {true, true, false, false, false};
        for (int i = 0; i < 5; i++) {
            assertEquals(stored[i], box(i).isChecked());
        }
    }

    /**
     * Builds the smallest resolver entry that lets the package manager report pkg as the handler
     * for web links.
     */
    private static ResolveInfo browser(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void setDefaultBrowserShowsTheDialogForEachCase() {
        GeneralSettings a = open();
        Ui.tap(a, R.id.e8);
        // With no browser resolved, string ap is shown and is gone after the main looper idles for
        // three seconds.
        assertTrue(Ui.texts(a).contains(a.getString(R.string.ap)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(Ui.texts(a).contains(a.getString(R.string.ap)));

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
        // When the resolved handler is the android package, dialog g1 appears and g4 starts a VIEW
        // intent for that same link.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser("android"));
        Ui.tap(a, R.id.e8);
        assertEquals(a.getString(R.string.g1), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(web.getData(), started.getData());

        shadowOf(a.getPackageManager()).removeResolveInfosForIntent(web, "android");
        // When another package handles links, dialog h7 appears and g4 opens that package's
        // application details settings.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser("org.other.browser"));
        Ui.tap(a, R.id.e8);
        assertEquals(a.getString(R.string.h7), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:org.other.browser", started.getDataString());
    }

    @Test
    public void adblockSwitchAsksAboutTheHostsFileAndDownloadsItOnTheFirstAnswer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GeneralSettings a = open();
        AppSettings s = AppSettings.getInstance(a);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        File hosts = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "hosts.txt");
        // Switching on enables ad block at once and asks about the hosts file with string c6.
        Ui.tap(a, R.id.e9);
        assertTrue(s.isAdBlockEnabled());
        assertEquals(a.getString(R.string.c6), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        // Confirming shows c_, the target path and c8 joined, and string cn appears as the
        // download starts.
        assertEquals(a.getString(R.string.c_) + hosts.getPath() + a.getString(R.string.c8), Ui.text(Ui.dialog(), R.id.g3));
        assertTrue(Ui.texts(a).contains(a.getString(R.string.cn)));
        // The request may arrive later, so the shadow is polled for up to 10 s of uptime.
        for (long end = SystemClock.uptimeMillis() + 10000; downloads.getRequestCount() == 0 && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Ui.drain();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://files.example/hosts.txt", shadowOf(request).getUri().toString());
        assertEquals("hosts.txt", shadowOf(request).getTitle().toString());
        // Answering the first question stores autodownloadhosts as false in the settings
        // preferences file.
        assertFalse(a.getSharedPreferences("settings", 0).getBoolean("autodownloadhosts", true));

        // Switching off, then on again and answering g6 sets autodownloadhosts back to true.
        Ui.tap(a, R.id.e9);
        assertFalse(s.isAdBlockEnabled());
        Ui.tap(a, R.id.e9);
        Ui.tap(R.id.g6);
        assertTrue(a.getSharedPreferences("settings", 0).getBoolean("autodownloadhosts", false));
        // The non-short-circuit | runs both calls even when the folder already exists; the
        // assertion passes if either creates something.
        assertTrue(hosts.getParentFile().mkdirs() | hosts.createNewFile());
        // With the file present, the message is the path plus c8 without c_, and no second
        // download request is made.
        Ui.tap(a, R.id.e9);
        Ui.tap(a, R.id.e9);
        Ui.tap(R.id.g4);
        assertEquals(hosts.getPath() + a.getString(R.string.c8), Ui.text(Ui.dialog(), R.id.g3));
        Ui.drain();
        assertEquals(1, downloads.getRequestCount());
        // The switch state is still checked in a fresh screen.
        assertTrue(((CheckBox) open().findViewById(R.id.e_)).isChecked());
    }

    @Test
    public void resetAllNeedsTwoConfirmationsThenRestoresDefaults() {
        GeneralSettings a = open();
        AppSettings s = AppSettings.getInstance(a);
        Ui.tap(a, R.id.dk);
        Ui.choose(1);
        Ui.tap(a, R.id.dx);
        Ui.choose(1);
        String[] changed = summaries(a);
        // changed[6] is the homepage summary after picking position 1.
        assertEquals(a.getString(R.string.h), changed[6]);
        Ui.tap(a, R.id.ek);
        // Reset asks twice: g4 at the first dialog (h6) leads to the second (cf), and g6 there
        // keeps every setting, as the homepage and summaries show.
        assertEquals(a.getString(R.string.h6), Ui.text(Ui.dialog(), R.id.g1));
        Ui.tap(R.id.g4);
        assertEquals(a.getString(R.string.cf), Ui.text(Ui.dialog(), R.id.g1));
        Ui.tap(R.id.g6);
        assertEquals("about:blank", s.getHomepage());
        assertSummaries(a, changed);
        Ui.tap(a, R.id.ek);
        // Confirming both times resets the homepage to about:home and the operation bar mode to 0,
        // and redraws the summaries at once.
        Ui.tap(R.id.g4);
        Ui.tap(R.id.g4);
        assertEquals("about:home", s.getHomepage());
        assertEquals(0, s.getOperationBarMode());
        assertEquals(a.getString(R.string.t), Ui.text(a, R.id.dz));
        assertEquals(a.getString(R.string.cw), Ui.text(a, R.id.dl));
        assertTrue(Ui.texts(a).contains(a.getString(R.string.g0)));
        // A reopened screen shows the same summaries, so the reset was stored.
        assertSummaries(open(), summaries(a));
    }

    @Test
    public void navigationRowsOpenTheirScreensBackClosesAndTheAccountRowShakesOnce() {
        GeneralSettings a = open();
        // The account row dh runs one animation on the first opening only; a second screen built
        // in the same test has none.
        assertEquals(1, shadowOf((View) a.findViewById(R.id.dh)).getAnimations().size());
        // rows and screens pair up by index with the activity each row must start.
        int[] rows = {R.id.dh, R.id.ea, R.id.eb, R.id.ec, R.id.ed, R.id.ee, R.id.ef, R.id.eg, R.id.eh, R.id.ei, R.id.ej};
        Class<?>[] screens = {CloudSettings.class, BlockSettings.class, AddonsSettings.class, ScriptSettings.class,
                SkinSettings.class, OperationSettings.class, BookmarkSettings.class, DisplaySettings.class,
                PrivacySettings.class, AdvancedSettings.class, AboutSettings.class};
        for (int i = 0; i < rows.length; i++) {
            Ui.tap(a, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        GeneralSettings again = open();
        assertTrue(shadowOf((View) again.findViewById(R.id.dh)).getAnimations().isEmpty());
        // Tapping bc finishes the activity.
        Ui.tap(again, R.id.bc);
        assertTrue(again.isFinishing());
    }
}
