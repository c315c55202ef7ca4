/*
 * Runs off the main thread to settle a download's MIME type before handing the prepared
 * DownloadManager.Request to the system. run sends a HEAD request with the page's cookies and user
 * agent and keeps the type from a 200 reply. Failing that, it falls back to the file name's
 * extension, then enqueues the request whether or not a type was found.
 */
package mark.via.ui.browser;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the server for the file's type, sets it on the request and enqueues the request.
 */
public class UrlDownloadThread extends Thread {

    private final Activity activity;
    private final DownloadManager.Request request;
    private final String url, cookies, userAgent, fileName;

    public UrlDownloadThread(Activity activity, DownloadManager.Request request, String url, String cookies, String userAgent, String fileName) {
        this.activity = activity;
        this.request = request;
        this.url = url;
        this.cookies = cookies;
        this.userAgent = userAgent;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            String mimeType = null;
            try {
                // The HEAD request does network I/O, which Android does not allow on the main
                // thread; that is why this work runs in its own Thread.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                if (cookies != null) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                connection.setRequestProperty("User-Agent", userAgent);
                // Any status other than 200 leaves mimeType null, so the extension fallback below
                // decides.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && connection.getContentType() != null) {
                    // "text/plain; charset=utf-8" gives "text/plain".
                    mimeType = connection.getContentType().split(";")[0].trim();
                }
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without an answer the type is guessed from the file name's extension.
            int dot = fileName.lastIndexOf('.');
            // For example, "Report.PDF" gives "pdf" for the lookup; a name without a dot keeps no
            // type.
            if (TextUtils.isEmpty(mimeType) && dot >= 0) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
            // With no type at all, the request is enqueued unchanged.
            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (Exception e) {
            // A failure while connecting or enqueuing is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }
}
