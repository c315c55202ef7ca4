/*
 * Drives BrowserActivity under Robolectric with native graphics. It covers the generated home and
 * bookmarks pages, searching through the page's JavaScript bridge, the long-press page menu with
 * its snapshots, downloads sent to a viewer or DownloadManager, the activity's broadcast receiver,
 * and the rebuild after settings change. Every test begins with start, which also caches the
 * WebView, and most checks read what the WebView was given from its shadow rather than rendering
 * it. Robolectric's WebView engine is empty, so watchProvider swaps in a proxy that supplies a
 * size, a content height and a record of network calls. Background work is awaited with Ui.drain
 * or by polling in waitFor.
 */
package mark.via.ui.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mark.via.Ui;
import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.model.Bookmark;
import mark.via.ui.setting.AboutSettings;
import mark.via.ui.setting.GeneralSettings;
import mark.via.util.BitmapUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest {
    /**
     * Kept so tests can run lifecycle steps such as pause, resume and destroy after setup.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    /**
     * Set by start; page, base, search and longPressMenu all need start to have run first.
     */
    private WebView web;

    private void start(Intent intent) {
        // Set before setup, so whatever the activity reads while it is being created already sees
        // mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's default is "removed"
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void addBookmark(String title, String url) {
        Bookmark b = new Bookmark();
        b.setTitle(title);
        b.setUrl(url);
        // Writes through a separate BlockDatabase and closes it. The activity sees the bookmark
        // only when it next reads the database, for example on start or when a page is rebuilt.
        BlockDatabase db = new BlockDatabase(RuntimeEnvironment.getApplication());
        db.insertBookmarks(Collections.singletonList(b));
        db.close();
    }

    private String page() {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private String base() {
        return shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
    }

    private void search(String text) throws Exception {
        // Calls the same method the page's script calls, through the interface registered as
        // "via". setAccessible is needed when the object's class is not public.
        Object via = shadowOf(web).getJavascriptInterface("via");
        Method m = via.getClass().getMethod("searchText", String.class);
        m.setAccessible(true);
        m.invoke(via, text);
        Ui.idle();
    }

    private void longPressMenu(int label) {
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        Ui.menu(activity, activity.getString(label));
    }

    /** Runs the main looper until the window shows the text (background work posts back). */
    private String waitFor(String text) throws Exception {
        // Polls up to 400 times at 25 ms each, about ten seconds. It returns the window's texts
        // whether or not the text appeared.
        for (int i = 0; i < 400 && !Ui.texts(activity).contains(text); i++) {
            Thread.sleep(25);
            Ui.idle();
        }
        return Ui.texts(activity);
    }

    @Test
    public void homePageShowsBookmarksAndSearchesWithTheChosenEngine() throws Exception {
        addBookmark("<b>News</b>", "http://news.example/");
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("about:home", base());
        String page = page();
        assertTrue(page.startsWith("<!DOCTYPE html>") && page.contains("<title>Home page</title>") && page.contains("#search_input"));
        assertTrue(page.contains("<a class=\"logo\" href=\"folder://\">\n<img class=\"smaller\""));
        assertTrue(page.contains("<div class=\"bookmark_part\">\n<div class=\"box\">\n<a href=\"http://news.example/\"></a>"));
        // The title's tags are dropped: the box letter is N, and the label reads News.
        assertTrue(page.contains(">N</p>\n<p class=\"url\">News</p>"));
        assertTrue(page.contains("window.via.searchText(key)"));

        search("a b&c");
        // Spaces become + and & becomes %26, so the query stays a single parameter.
        assertEquals("https://www.bing.com/search?q=a+b%26c", shadowOf(web).getLastLoadedUrl());
        AppSettings settings = AppSettings.getInstance(activity);
        // Index 0 selects the custom engine, and the encoded query is appended directly to its
        // prefix.
        settings.setSearchEngineIndex(0);
        settings.setCustomSearchEngine("http://s.example/?k=");
        search("a b&c");
        assertEquals("http://s.example/?k=a+b%26c", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bookmarksPageFollowsTheModeAndAboutPageOpens() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "folder://");
        assertEquals("folder://", base());
        assertTrue(page().contains("<div class='hint'>No bookmarks yet.</div>"));

        addBookmark("<i>Ex</i>", "http://a.example/");
        // One expected CSS fragment and one expected box per bookmark mode from 1 to 3. Mode 1
        // shows the stripped title and the full URL, mode 2 escapes the title's markup, and mode 3
        // shows the host only.
        String[] css = {"border-bottom: 1px solid", "width: 75px; ", "border-radius:1000px;"};
        String[] box = {"<p class=\"title\">Ex</p>\n<p class=\"url\">http://a.example/</p>",
                "<p class=\"title\">&lt;i&gt;Ex&lt;/i&gt;</p>", ";\">Ex</p>\n<p class=\"url\">a.example</p>"};
        for (int mode = 1; mode <= 3; mode++) {
            AppSettings.getInstance(activity).setBookmarkMode(mode);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "folder://");
            String page = page();
            assertTrue(page.contains("<title>Bookmarks</title>") && page.contains(css[mode - 1]));
            // The mode and page form the failure message, so a mismatch prints which mode failed
            // and the whole page.
            assertTrue(mode + page, page.contains(box[mode - 1]) && !page.contains("hint'>"));
        }

        AboutSettings about = Robolectric.buildActivity(AboutSettings.class).setup().get();
        Ui.tap(about, R.id.bs);
        start(shadowOf(about).getNextStartedActivity());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("about.html"));
        String html = new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), "UTF-8");
        assertTrue(html.contains("#thanks_list") && html.contains("<div><h1>"));
    }

    @Test
    public void pageMenuOpensBookmarksTakesSnapshotsAndOpensSettings() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        longPressMenu(R.string.menu_bookmarks);
        assertEquals("about:bookmarks", base());

        // Gives the WebView a real size, which the snapshot's bitmap dimensions come from.
        watchProvider();
        longPressMenu(R.string.menu_snapshot);
        Bitmap png = png(savedPath());
        // A plain snapshot is the visible WebView area, so its width and height equal the view's.
        assertTrue(web.getWidth() > 0 && web.getWidth() == png.getWidth());
        assertEquals(web.getHeight(), png.getHeight());
        assertFalse(Ui.dialog().isShowing());

        // Runs whatever the previous snapshot scheduled within the next four seconds before the
        // menu is opened again.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        longPressMenu(R.string.menu_full_snapshot);
        png = png(savedPath());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, png.getWidth());
        // A full snapshot covers the whole content: the screen width, and the proxy's content
        // height of 900 scaled by density to pixels.
        assertEquals((int) (900 * activity.getResources().getDisplayMetrics().density), png.getHeight());

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Environment.getExternalStorageDirectory().mkdirs();
        // A plain file named blocked stands where the download folder would go, so the folder
        // cannot be made there and the snapshot must report the he message. The file is removed
        // afterwards so later runs start clean.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile());
        AppSettings.getInstance(activity).setDownloadPath("blocked");
        longPressMenu(R.string.menu_full_snapshot);
        waitFor(activity.getString(R.string.he));
        new File(Environment.getExternalStorageDirectory(), "blocked").delete();

        longPressMenu(R.string.menu_settings);
        assertEquals(GeneralSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsOpenInAViewerOrGoToDownloadManagerWithCookies() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        DownloadListener listener = shadowOf(web).getDownloadListener();
        String pdf = "http://files.example/a.pdf";
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.viewer";
        viewer.activityInfo.name = "com.viewer.Pdf";
        // Registers a viewer for this exact URL and type, so the inline PDF below is opened in it
        // with ACTION_VIEW instead of being downloaded.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(pdf), "application/pdf"), viewer);
        listener.onDownloadStart(pdf, "UA", "inline", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(pdf + " application/pdf", view.getDataString() + " " + view.getType());

        String zip = "http://files.example/get?id=1";
        CookieManager.getInstance().setCookie(zip, "sid=7");
        // With no viewer, an attachment goes to DownloadManager. The file name comes from the
        // disposition header, the destination is the Download folder, and the cookie set for the
        // URL is sent as a request header.
        listener.onDownloadStart(zip, "UA", "Attachment; filename=a.zip", "application/zip", 10);
        // Waits for the background task that queues the request and shows cn.
        Ui.drain();
        assertTrue(Ui.texts(activity).contains(activity.getString(R.string.cn)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("application/zip a.zip", request.getMimeType() + " " + request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/a.zip"));
        assertTrue(request.getRequestHeaders().toString().contains("Pair{cookie sid=7}"));

        // A custom path is relative to external storage, so Saved puts report.pdf directly under
        // it.
        AppSettings.getInstance(activity).setDownloadPath("Saved");
        listener.onDownloadStart("http://files.example/report.pdf", "UA", "attachment", "application/pdf", 10);
        Ui.drain();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Saved/report.pdf").getPath(),
                shadowOf(downloads().getRequest(1)).getDestination().getPath());
        // Brackets and the bar are percent-encoded, with lowercase hex digits, before the URI
        // reaches DownloadManager.
        listener.onDownloadStart("http://files.example/a[1]|b.pdf", "UA", "attachment", "application/pdf", 10);
        Ui.drain();
        assertEquals("http://files.example/a%5b1%5d%7cb.pdf", shadowOf(downloads().getRequest(2)).getUri().toString());
    }

    @Test
    public void downloadWithoutTypeAsksTheServerAndBusyStorageSaysSo() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        DownloadListener listener = shadowOf(web).getDownloadListener();
        // A local server on a free port serves as the HTTP proxy. The type lookup for an untyped
        // download is therefore answered here, without any real network access.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", ex -> {
            asked.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Cookie")
                    + " " + ex.getRequestHeaders().getFirst("User-Agent"));
            ex.getResponseHeaders().add("Content-Type", "application/x-test; charset=utf-8");
            // A length of -1 sends headers only, which suits a HEAD reply.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            String url = "http://files.example/f[1]";
            CookieManager.getInstance().setCookie(url, "sid=7");
            listener.onDownloadStart(url, "UA", null, null, 0);
            // The lookup runs off the main thread, so this polls for up to about ten seconds until
            // a request is queued.
            for (int i = 0; i < 400 && downloads().getRequestCount() == 0; i++) {
                Thread.sleep(25);
            }
        } finally {
            // The proxy properties are global to the JVM, so they are cleared in finally, before
            // any assertion can fail.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        // There is exactly one call: a HEAD for the encoded URL, carrying the cookie and the user
        // agent passed to the listener.
        assertEquals(Collections.singletonList("HEAD http://files.example/f%5b1%5d sid=7 UA"), asked);
        // The charset parameter is stripped from the reported content type.
        assertEquals("application/x-test", shadowOf(downloads().getRequest(0)).getMimeType());
        Ui.idle();
        assertTrue(Ui.texts(activity).contains(activity.getString(R.string.cn)));

        // Shared storage must show co and unmounted storage cl, each in a dialog. Neither adds a
        // request, so the count stays at one after draining.
        String[] states = {Environment.MEDIA_SHARED, Environment.MEDIA_UNMOUNTED};
        int[] messages = {R.string.co, R.string.cl};
        for (int i = 0; i < 2; i++) {
            ShadowEnvironment.setExternalStorageState(states[i]);
            listener.onDownloadStart("http://files.example/b.zip", "UA", "attachment", "application/zip", 1);
            Ui.idle();
            assertEquals(activity.getString(messages[i]), Ui.text(Ui.dialog(), R.id.g3));
        }
        Ui.drain();
        assertEquals(1, downloads().getRequestCount());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void receiverShowsDownloadsAndFollowsTheNetwork() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        // Installs the recording proxy, so setNetworkAvailable arguments are collected in network.
        List<Object> network = watchProvider();
        String[] actions = {DownloadManager.ACTION_DOWNLOAD_COMPLETE, DownloadManager.ACTION_NOTIFICATION_CLICKED,
                ConnectivityManager.CONNECTIVITY_ACTION};
        // One receiver, registered on the application, must handle all three actions.
        BroadcastReceiver receiver = receivers(actions[0]).get(0);
        for (String action : actions) {
            assertEquals(Collections.singletonList(receiver), receivers(action));
        }
        receiver.onReceive(activity, new Intent(actions[0]));
        Ui.idle();
        assertTrue(Ui.texts(activity).contains(activity.getString(R.string.ck)));
        receiver.onReceive(activity, new Intent(actions[1]));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

        receiver.onReceive(activity, new Intent(actions[2]));
        // The first connectivity broadcast sees the default active network and passes true. After
        // the network is set to null, the second broadcast passes false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onReceive(activity, new Intent(actions[2]));
        assertEquals(Arrays.asList(true, false), network);
        // Destroying the activity must unregister the receiver.
        controller.pause().stop().destroy();
        assertTrue(receivers(actions[0]).isEmpty());
    }

    private List<BroadcastReceiver> receivers(String action) {
        return shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(action));
    }

    @Test
    public void returningFromSettingsRebuildsThePageAndClearsHistory() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        addBookmark("Mail", "http://mail.example/");
        AppSettings settings = AppSettings.getInstance(activity);
        settings.setHomeCss("body{color:red}");
        settings.setHomeLogo("<b>L</b>");
        // notifyChanged with 1, followed by pause and resume, must rebuild the home page with the
        // new CSS and logo, replacing the built-in style. History is left alone, and the pending
        // mode returns to 0.
        settings.notifyChanged(new int[]{1});
        controller.pause().resume();
        String page = page();
        assertTrue(page.contains("<style>\nbody{color:red}\n</style>") && !page.contains("search_bar {"));
        assertTrue(page.contains("href=\"folder://\">\n<b>L</b>") && page.contains("<p class=\"url\">Mail</p>"));
        assertFalse(shadowOf(web).wasClearHistoryCalled());
        assertEquals(0, settings.getPendingMode());

        // BitmapUtils.clearHistory must leave a request that the next resume carries out on the
        // WebView; the pending mode is reset again afterwards.
        BitmapUtils.clearHistory(activity);
        controller.pause().resume();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(0, settings.getPendingMode());
    }

    private static Bitmap png(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Waits for the "saved to" message; returns its path, a PNG in the download folder. */
    private String savedPath() throws Exception {
        String saved = activity.getString(R.string.hf), texts = waitFor(saved);
        // Takes the rest of the line after the hf text as the file path.
        String path = texts.substring(texts.indexOf(saved) + saved.length()).split("\n")[0];
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/Download/") && path.endsWith(".png"));
        return path;
    }

    /**
     * Wraps Robolectric's empty WebView engine: records setNetworkAvailable, answers a content height
     * of 900 and takes the size the layout offers (else the view stays 0 x 0).
     */
    private List<Object> watchProvider() throws Exception {
        List<Object> calls = new ArrayList<>();
        // mProvider is the WebView's hidden engine field. The proxy passes every call to the real
        // provider except the ones answered below.
        Object real = ReflectionHelpers.getField(web, "mProvider");
        // PrivateAccess is the hidden callback through which a provider sets the view's measured
        // size and frame.
        Object access = Class.forName("android.webkit.WebView$PrivateAccess").getConstructor(WebView.class).newInstance(web);
        ReflectionHelpers.setField(web, "mProvider", wrap(real, "android.webkit.WebViewProvider", (m, a) -> {
            if (m.equals("setNetworkAvailable")) {
                calls.add(a[0]);
            } else if (m.equals("getContentHeight")) {
                return 900;
            } else if (m.equals("getViewDelegate")) {
                return wrap(ReflectionHelpers.callInstanceMethod(real, m), "android.webkit.WebViewProvider$ViewDelegate", (m2, a2) -> {
                    // onMeasure takes the full size from both MeasureSpecs, whatever their mode,
                    // so the view fills what the layout offers.
                    if (m2.equals("onMeasure")) {
                        ReflectionHelpers.callInstanceMethod(access, "setMeasuredDimension", from(int.class,
                                MeasureSpec.getSize((int) a2[0])), from(int.class, MeasureSpec.getSize((int) a2[1])));
                    }
                    // setFrame calls the view's own super_setFrame so the view actually gets its
                    // bounds. Every other delegate call goes to the real ViewDelegate.
                    return m2.equals("setFrame") ? access.getClass().getMethod("super_setFrame", int.class, int.class,
                            int.class, int.class).invoke(access, a2) : PASS;
                });
            }
            return PASS;
        }));
        // A new layout pass with idle makes the view measure and frame itself through the proxy
        // right away.
        web.requestLayout();
        Ui.idle();
        return calls;
    }

    /**
     * A marker answer. It is distinct from every real return value, including null, so a Call can
     * return it to let the real object handle the method.
     */
    private static final Object PASS = new Object();

    interface Call {
        Object answer(String method, Object[] args) throws Exception;
    }

    /** A proxy of the interface: the call's answer, or with PASS the real object's. */
    private static Object wrap(Object real, String type, Call call) throws Exception {
        Class<?> cls = Class.forName(type);
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (p, m, a) -> {
            Object answer = call.answer(m.getName(), a);
            return answer == PASS ? m.invoke(real, a) : answer;
        });
    }
}
