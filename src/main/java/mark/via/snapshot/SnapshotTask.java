/*
 * Saves a WebView screenshot in the background while a non-cancelable wait dialog is shown.
 * onPreExecute runs on the UI thread and records the screen width, scaled content height and page
 * title. doInBackground captures either the whole page at that size or just the visible view, then
 * saves it under the title. onPostExecute dismisses the dialog and shows the saved path or a
 * failure message.
 */
package mark.via.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.WebView;

import mark.via.gq.R;
import mark.via.ui.widget.WaitDialog;
import mark.via.util.AppUtils;
import mark.via.util.BitmapUtils;
import mark.via.util.ViewUtils;

public class SnapshotTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final WebView webView;
    private final boolean fullPage;

    private WaitDialog progressDialog;

    private int viewWidth;
    /**
     * Content height in device pixels: getContentHeight is in CSS pixels, so 2000 at density 2.0
     * gives 4000.
     */
    private float scaledHeight;
    private String pageTitle, savedPath;

    public SnapshotTask(Context context, WebView view, boolean isFullpage) {
        this.context = context;
        progressDialog = null;

        webView = view;
        fullPage = isFullpage;
        viewWidth = 0;
        scaledHeight = 0;
        pageTitle = null;
        savedPath = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new WaitDialog(context);
        progressDialog.create();
        progressDialog.setFirstLine(context.getString(R.string.a7));
        progressDialog.setSecondLine(context.getString(R.string.hg));
        progressDialog.setCancelable(false);
        progressDialog.show();

        viewWidth = ViewUtils.getScreenWidth(context);
        scaledHeight = webView.getContentHeight() * ViewUtils.getDensity(context);
        pageTitle = webView.getTitle();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Bitmap bitmap;
            if (fullPage) { // full-page snapshot
                // RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, which matters
                // for tall pages.
                bitmap = BitmapUtils.captureScaled(webView, viewWidth, scaledHeight, false, Bitmap.Config.RGB_565);
            } else {
                bitmap = BitmapUtils.capture(webView);
            }
            if (bitmap != null) {
                savedPath = BitmapUtils.saveBitmap(context, bitmap, pageTitle);
            } else {
                savedPath = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            savedPath = null;
        }
        // Success needs a non-null, non-empty path; a null bitmap or any exception gives false.
        return (savedPath != null && !savedPath.isEmpty());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        progressDialog.dismiss();
        if (result) {
            AppUtils.showDialog(context, context.getString(R.string.hf) + savedPath);
        } else {
            AppUtils.showDialog(context, context.getString(R.string.he));
        }
    }

}
