package mark.via.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.database.DownloadHelper;
import mark.via.database.UrlHandler;
import mark.via.gq.R;
import mark.via.model.Bookmark;
import mark.via.receiver.BrowserBroadcastReceiver;
import mark.via.snapshot.SnapshotTask;
import mark.via.ui.browser.BrowserController;
import mark.via.ui.html.HtmlTemplates;
import mark.via.ui.setting.GeneralSettings;
import mark.via.ui.widget.ActionPopup;
import mark.via.util.AppUtils;
import mark.via.util.BitmapUtils;
import mark.via.util.ViewUtils;

/**
 * The launcher screen: one WebView that shows web pages and the built-in home and bookmarks pages.
 */
public class BrowserActivity extends Activity implements BrowserController {

    private AppSettings settings;
    private WebView webView;
    private UrlHandler urlHandler;
    private BrowserBroadcastReceiver receiver;
    /** The built-in page on screen ("about:home", "folder://..."), or null for a web page. */
    private String builtInPage;
    /**
     * The touch listener updates these on every touch event, and showPageMenu uses them to place
     * the popup.
     */
    private int touchX, touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        AppUtils.initAnalytics();
        settings = AppSettings.getInstance(this);
        urlHandler = new UrlHandler(this);

        // Full-page snapshots need the whole page drawn; this must come before the first WebView.
        WebView.enableSlowWholeDocumentDraw();
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true); // the about page is a file:// page
        webView.addJavascriptInterface(new SearchInterface(), "via");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, so loadUrl can build
                // the page. An about: URL that loadUrl does not recognise still reaches the
                // WebView through its else path.
                if (url.startsWith("folder://") || url.startsWith("about:")) {
                    loadUrl(url);
                    return true;
                }
                // Cleared before the WebView leaves, so onResume does not rebuild a built-in page
                // over the web page that is now showing.
                builtInPage = null;
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadHelper.handleDownload(BrowserActivity.this, url, userAgent, contentDisposition, mimetype, false, null);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // Returning false lets the WebView handle the same touch for scrolling and for
                // detecting the long press.
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPageMenu();
                // Returning true consumes the long press, so the WebView does not act on it as
                // well.
                return true;
            }
        });

        receiver = new BrowserBroadcastReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Context.RECEIVER_EXPORTED exists only from TIRAMISU onward, so older platforms use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        Intent intent = getIntent();
        // Only a VIEW intent that carries data opens that URL; a launcher start or a VIEW intent
        // without data shows the homepage setting.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            loadUrl(intent.getDataString());
        } else {
            loadUrl(settings.getHomepage());
        }
    }

    /**
     * Builds the home page ("about:home", "about:links") or the bookmarks page ("about:bookmarks",
     * "folder://...") with the page URL as base; any other URL goes to the WebView.
     */
    @Override
    public void loadUrl(String url) {
        // "about:links" builds the same page as "about:home".
        boolean home = url.equals("about:home") || url.equals("about:links");
        // Every other URL, including an unknown about: URL, goes to the WebView and clears
        // builtInPage.
        if (!home && !url.equals("about:bookmarks") && !url.startsWith("folder://")) {
            builtInPage = null;
            webView.loadUrl(url);
            return;
        }
        // Bookmarks are read again on every build, so imports and edits show up, and the database
        // is closed before the HTML is built.
        BlockDatabase database = new BlockDatabase(this);
        List<Bookmark> bookmarks = database.getBookmarks();
        database.close();
        String html = home ? buildHomePage(bookmarks) : buildBookmarksPage(bookmarks);
        builtInPage = url;
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", url);
    }

    /**
     * Assembles, in order: the header, the custom CSS, the search part with the logo, one letter
     * box per bookmark, then the search script, which comes last so the elements it works on
     * already exist.
     */
    private String buildHomePage(List<Bookmark> bookmarks) {
        StringBuilder html = new StringBuilder(HtmlTemplates.buildHeader(getString(R.string.t)))
                .append(HtmlTemplates.buildStyleTag(HtmlTemplates.resolveCustomCss(this)))
                .append("<body><div class=\"frosted-glass\"></div><div id=\"content\">")
                .append(HtmlTemplates.buildSearchPart(HtmlTemplates.resolveLogoHtml(this)))
                .append("<div class=\"bookmark_part\">");
        for (Bookmark b : bookmarks) {
            html.append(HtmlTemplates.buildLetterBox(b.getUrl(), b.getTitle(), true));
        }
        return html.append("</div></div>")
                .append(HtmlTemplates.buildScriptTag(HtmlTemplates.buildSearchScript()))
                .append("</body></html>").toString();
    }

    /** Bookmark mode 1 = box links, 2 = plain boxes, 3 = URL boxes. */
    private String buildBookmarksPage(List<Bookmark> bookmarks) {
        // Any mode other than 2 or 3, including the default 1, produces box links.
        int mode = settings.getBookmarkMode();
        StringBuilder html = new StringBuilder(HtmlTemplates.buildHeader(getString(R.string.i)))
                .append(HtmlTemplates.buildStyleTag(HtmlTemplates.buildPageCss(this, mode)))
                .append("<body><div class=\"frosted-glass\"></div><div id=\"content\">");
        for (Bookmark b : bookmarks) {
            if (mode == 2) {
                html.append(HtmlTemplates.buildPlainBox(b.getUrl(), b.getTitle()));
            } else if (mode == 3) {
                html.append(HtmlTemplates.buildUrlBox(b.getUrl(), b.getTitle()));
            } else {
                html.append(HtmlTemplates.buildBoxLink(b.getUrl(), b.getTitle()));
            }
        }
        // An empty list gets a hint box instead of an empty page.
        if (bookmarks.isEmpty()) {
            html.append(HtmlTemplates.buildHintBox(getString(R.string.no_bookmarks)));
        }
        return html.append("</div></body></html>").toString();
    }

    @Override
    public void onConnectivityChanged() {
        // A network type of 0 is treated as no connection; any other value marks the network as
        // available.
        webView.setNetworkAvailable(BitmapUtils.getNetworkType(this) != 0);
    }

    /** The long-press menu, at the last touch point. */
    private void showPageMenu() {
        // Each item runs its action when chosen, and the popup is placed at touchX and touchY
        // within the WebView, the spot of the long press.
        new ActionPopup(this).create().setFocusable(true).setOutsideTouchable(true)
                .addItem(getString(R.string.menu_bookmarks), new ActionPopup.ItemAction() {
                    @Override
                    public void perform() {
                        loadUrl("about:bookmarks");
                    }
                })
                .addItem(getString(R.string.menu_snapshot), new ActionPopup.ItemAction() {
                    @Override
                    public void perform() {
                        new SnapshotTask(BrowserActivity.this, webView, false).execute();
                    }
                })
                .addItem(getString(R.string.menu_full_snapshot), new ActionPopup.ItemAction() {
                    @Override
                    public void perform() {
                        // Passes true for the full-snapshot item; this is the case that needs the
                        // whole-document drawing enabled in onCreate.
                        new SnapshotTask(BrowserActivity.this, webView, true).execute();
                    }
                })
                .addItem(getString(R.string.menu_settings), new ActionPopup.ItemAction() {
                    @Override
                    public void perform() {
                        startActivity(new Intent(BrowserActivity.this, GeneralSettings.class));
                    }
                })
                .show(webView, touchX, touchY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(this, "BrowserActivity");
        // Any nonzero mask rebuilds the built-in page that is showing, and bit 1 << 4 (16) also
        // clears the WebView history. Example: a mask of 20 clears history, rebuilds the page and
        // resets the mask to 0.
        int pending = settings.getPendingMode();
        if (pending != 0) {
            if ((pending & (1 << 4)) != 0) {
                webView.clearHistory();
            }
            if (builtInPage != null) {
                // Rebuilding reads the database again, so bookmark changes made on another screen
                // appear.
                loadUrl(builtInPage);
            }
            // Resetting to 0 makes each notice act once, and all bits set while this screen was
            // away are handled together.
            settings.setPendingMode(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.trackPageEnd(this, "BrowserActivity");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is removed before the activity
        // is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Exposed to pages as "via"; the home page's search box calls searchText. */
    private class SearchInterface {

        @JavascriptInterface
        public void searchText(String text) {
            int index = settings.getSearchEngineIndex();
            // Index 0 takes the custom engine prefix; any other index picks the entry at that
            // position in the search_urls array.
            String engine = index == 0 ? settings.getCustomSearchEngine()
                    : getResources().getStringArray(R.array.search_urls)[index];
            Bundle data = new Bundle();
            try {
                // The text is URL-encoded before it is appended; for example, "a b" becomes engine
                // + "a+b".
                data.putString("url", engine + URLEncoder.encode(text, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch exists only because the
                // checked exception has to be handled.
                e.printStackTrace();
                return;
            }
            // WebView calls JavascriptInterface methods on a background thread rather than the UI
            // thread, so the URL is handed to UrlHandler as a message instead of being loaded
            // here.
            Message msg = urlHandler.obtainMessage();
            msg.setData(data);
            urlHandler.sendMessage(msg);
        }
    }
}
