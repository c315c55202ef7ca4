/*
 * Sends a page's download either to another app that can view the URL or to Android's
 * DownloadManager. handleDownload first tries a view intent unless Content-Disposition marks the
 * response as an attachment. It falls back to download when no other activity handles the intent
 * or launching it fails. download checks external storage and percent-encodes brackets and pipes
 * in the URL. It then builds a request aimed at the app's download folder with the page cookies
 * attached. The request goes to UrlDownloadThread when the MIME type is null, or else to the
 * system download service on a TaskRunner thread.
 */
package mark.via.database;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import java.io.File;

import mark.via.task.TaskRunner;
import mark.via.gq.R;
import mark.via.ui.browser.ParsedUrl;
import mark.via.ui.browser.UrlDownloadThread;
import mark.via.util.AppUtils;

public class DownloadHelper {

    public static void handleDownload(
            Activity activity, String url, String userAgent, String contentDisposition, String mimetype, boolean handleViewIntents, String fileName) {
        // Case-insensitive match on the first ten characters, the length of "attachment"; a null
        // header or any other value, such as "inline", is treated as viewable content.
        if (contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(Uri.parse(url), mimetype);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo info = activity.getPackageManager().resolveActivity(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null) {
                ComponentName myName = activity.getComponentName();
                // Skips the view intent when it resolves back to this same activity, which would
                // only reopen the browser instead of downloading.
                if (!myName.getPackageName().equals(info.activityInfo.packageName) ||
                        !myName.getClassName().equals(info.activityInfo.name)) {
                    try {
                        activity.startActivity(viewIntent);
                        return;
                    } catch (ActivityNotFoundException | SecurityException ex) {
                        // Best behavior is to fall through and attempt to download
                        // if we either cannot resolve the intent or are restricted
                        // from resolving the intent
                    }
                }
            }
        }

        download(activity, url, userAgent, contentDisposition, mimetype, handleViewIntents, fileName);
    }

    /**
     * Replaces '[', ']' and '|' with '%' plus the lowercase hex of the char code, so "a[1]|b"
     * becomes "a%5b1%5d%7cb"; input without them is returned unchanged after one scan.
     */
    private static String escapeUrl(String data) {
        boolean isEscape = false;
        char[] charArray = data.toCharArray();
        for (char c : charArray) {
            switch (c) {
                case '[':
                case ']':
                case '|': isEscape = true; break;
            }
            if (isEscape) {
                break;
            }
        }
        if (isEscape) {
            StringBuilder builder = new StringBuilder("");
            for (char c : charArray) {
                switch (c) {
                    case '[':
                    case ']':
                    case '|':
                        builder.append('%');
                        builder.append(Integer.toHexString(c));
                        break;
                    default: builder.append(c); break;
                }
            }
            return builder.toString();
        } else {
            return data;
        }
    }

    private static void download(
            Activity activity, String url, String userAgent, String contentDisposition, String mimetype, boolean handleViewIntents, String filename) {
        // A caller-supplied name wins; otherwise it is guessed from the URL, Content-Disposition
        // and MIME type.
        if (filename == null) {
            filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        }

        String state = Environment.getExternalStorageState();
        // Nothing is queued without mounted external storage; the shared-over-USB state gets its
        // own title and message, and every other state gets a generic pair.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            String title = "";
            String msg = "";
            if (state.equals(Environment.MEDIA_SHARED)) {
                msg = activity.getString(R.string.co);
                title = activity.getString(R.string.cp);
            } else {
                msg = activity.getString(R.string.cl);
                title = activity.getString(R.string.cm);
            }
            AppUtils.showAlertDialog(activity, title, msg);
        } else {
            ParsedUrl parsed;
            // Only the part returned by getRest is escaped; any parse failure ends the download
            // silently, with no dialog.
            try {
                parsed = new ParsedUrl(url);
                parsed.setRest(escapeUrl(parsed.getRest()));
            } catch (Exception ex) {
                return;
            }
            String downloadUrl = parsed.toString();

            DownloadManager.Request request;
            try {
                // Request throws IllegalArgumentException for URIs it cannot download, such as
                // non-HTTP schemes, and that case shows an error dialog instead.
                request = new DownloadManager.Request(Uri.parse(downloadUrl));
            } catch (IllegalArgumentException e) {
                AppUtils.showDialog(activity, activity.getString(R.string.b0));
                return;
            }
            //noinspection ConstantConditions
            request.setMimeType(mimetype);

            File dirPath = new File(AppUtils.getDownloadFolderPath(activity, false));
            // When the folder is missing, mkdirs is attempted and finally sets the destination
            // either way, so a failed create still leaves the request pointing into that folder.
            if (dirPath.isDirectory()) {
                request.setDestinationUri(Uri.fromFile(new File(dirPath, filename)));
            } else {
                try {
                    dirPath.mkdirs();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    request.setDestinationUri(Uri.fromFile(new File(dirPath, filename)));
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //noinspection ConstantConditions
                request.allowScanningByMediaScanner();
            }
            request.setTitle(filename);
            request.setDescription(url);

            // Cookies for the original, unescaped URL are sent so the download shares the page's
            // session; the same string is also passed to UrlDownloadThread.
            String cookies = CookieManager.getInstance().getCookie(url);
            request.addRequestHeader("cookie", cookies);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                request.setShowRunningNotification(true);
            }

            // A null MIME type sends the request through UrlDownloadThread together with the
            // cookies and user agent; a known type is enqueued directly.
            if (mimetype == null) {
                if (TextUtils.isEmpty(downloadUrl)) {
                    return;
                }
                Thread downloadThread = new UrlDownloadThread(activity, request, downloadUrl, cookies, userAgent, filename);
                downloadThread.start();
            } else {
                final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue runs on a TaskRunner worker, keeping the download-service call off the
                // calling thread; failures there are only logged.
                TaskRunner.init();
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            manager.enqueue(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Shown after either branch starts, before the background work has finished or
            // succeeded; only the empty-URL return skips it.
            AppUtils.showDialog(activity, activity.getString(R.string.cn));
        }
    }
}//class DownloadHelper
