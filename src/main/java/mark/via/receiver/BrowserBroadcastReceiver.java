/*
 * Handles system broadcasts for the browser: a finished download shows a dialog, a clicked
 * download notification opens the system downloads list, and a connectivity change is passed on to
 * the browser controller.
 */
package mark.via.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import mark.via.gq.R;
import mark.via.ui.browser.BrowserController;
import mark.via.util.AppUtils;

public class BrowserBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            AppUtils.showDialog(context, context.getResources().getString(R.string.ck));
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // NEW_TASK lets the downloads screen start from a non-activity context; any launch
            // failure is only logged.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // This works only when the receiver gets a context that implements BrowserController;
            // any other context makes the cast throw.
            BrowserController controller = (BrowserController) context;
            controller.onConnectivityChanged();
        }
    }

}
