/*
 * Static helpers that share no state: capture of the current WebView page into a bitmap and saving
 * it as a PNG, a network check, two URL string helpers, a pass-through to DownloadHelper, and
 * calls that wipe the WebView cache, cookies, form data and saved logins.
 */
package mark.via.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mark.via.d.AppSettings;
import mark.via.database.DownloadHelper;

/**
 * Page snapshots, network and URL helpers, and clearing of the WebView's stored data.
 */
public class BitmapUtils {

    /**
     * Draws the visible part of the view into a bitmap of its own size.
     */
    public static Bitmap capture(WebView view) {
        // createBitmap throws when the view's width or height is 0, e.g. before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws the whole page into a bitmap of width x height. The boolean is not used.
     */
    public static Bitmap captureScaled(WebView view, int width, float height, boolean unused, Bitmap.Config config) {
        // The float height is cut to an int, so 1200.7 gives 1200 rows; view.draw paints from the
        // top left, and anything past these bounds is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width, (int) height, config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a PNG in the download folder, named after the title (a time stamp when
     * there is none). Returns the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String title) {
        // Characters not allowed in file names, and control characters, become "_", so "a/b:c"
        // gives "a_b_c". Locale.US keeps the time stamp's digits ASCII on every device.
        String name = TextUtils.isEmpty(title)
                ? new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        File dir = new File(AppUtils.getDownloadFolderPath(context, false));
        // The result of mkdirs is ignored; a folder that can't be made shows up as the IOException
        // below.
        dir.mkdirs();
        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100; when compress returns false, the
            // result is null as well.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 when no network is connected, else the connected network's type + 1.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Adding one keeps 0 free for no connection: TYPE_MOBILE (0) gives 1 and TYPE_WIFI (1)
        // gives 2.
        return info == null || !info.isConnected() ? 0 : info.getType() + 1;
    }

    /**
     * Trims the URL and puts "http://" in front when it has no scheme, e.g. "a.com" gives "http://a.com".
     */
    public static String normalizeUrl(String url) {
        url = url.trim();
        // URLs starting with "about:" are kept as they are, so "about:blank" stays "about:blank".
        return url.contains("://") || url.startsWith("about:") ? url : "http://" + url;
    }

    /**
     * The URL for display: "https://a.com/" gives "a.com".
     */
    public static String formatUrl(String url) {
        url = url.replaceFirst("(?i)^https?://", "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Hands the download to DownloadHelper; the last boolean is not used.
     */
    public static void downloadFile(Activity activity, String url, String userAgent, String contentDisposition, String mimetype,
                                    boolean handleViewIntents, String fileName, boolean unused) {
        DownloadHelper.handleDownload(activity, url, userAgent, contentDisposition, mimetype, handleViewIntents, fileName);
    }

    /**
     * Clears the WebView cache. Must run on the main thread.
     */
    public static void clearCache(Context context) {
        // A throwaway WebView is made only to reach the shared cache; clearCache(true) also
        // deletes disk files, and destroy releases the view at once.
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Marks change code 4; the browser clears its history when it resumes.
     */
    public static void clearHistory(Context context) {
        AppSettings.getInstance(context).notifyChanged(new int[]{4});
    }

    public static void clearCookies(Context context) {
        // The null callback means nothing is told when the removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        // Clears saved site logins and, on the next line, HTTP auth credentials.
        database.clearUsernamePassword();
        database.clearHttpAuthUsernamePassword();
    }
}
