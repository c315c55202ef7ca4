/*
 * Downloads a page's HTML with an HTTP GET on a background task and passes it, with meta tags
 * removed, to a Callback on the handler's thread, while a non-cancelable wait dialog is shown.
 * loadUrl shows the dialog, starts a timeout that polls once a second, and launches fetchHtml. The
 * worker stores the text in the shared html field and posts a result code to messageHandler, which
 * dismisses the dialog and then either calls back or shows an alert. The timeout task and the
 * worker share conn, so a timeout can disconnect a request that is still in progress.
 */
package mark.via.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import mark.via.task.TaskRunner;
import mark.via.gq.R;
import mark.via.ui.widget.WaitDialog;

public class PageFetcher {
    @SuppressLint("HandlerLeak")
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			loadingDialog.dismiss();
			switch (msg.what) {
			case 111:
				if (callback != null) {
					// Removes every meta tag lazily, one tag at a time: "<meta charset=x><p>hi"
					// becomes "<p>hi".
					html = html.trim().replaceAll("<meta.*?>", "").trim();
					callback.onLoaded(html);
				} else {
					AppUtils.showAlertDialog(activity, context.getResources().getString(R.string.ce),
							context.getResources().getString(R.string.hd));
				}
				break;
			case 112:
				AppUtils.showAlertDialog(activity, context.getResources().getString(R.string.ce),
						context.getResources().getString(R.string.b_));
				break;
			case 113:
				AppUtils.showAlertDialog(activity, context.getResources().getString(R.string.ce),
						context.getResources().getString(R.string.bb));
				break;
			default:
				break;
			}
		}
	};
	private final Handler timeoutHandler = new Handler();
	/**
	 * Runs each second while the dialog is showing. Started at 1 s, it counts 1 to 4 and reposts
	 * each time, and on the fifth run, at about 5 s, it disconnects and posts 113. Once the dialog
	 * has been dismissed it stops reposting.
	 */
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (loadingDialog.isDialogShowing()) {
				retryCount++;
				if (retryCount < 5) {
					timeoutHandler.postDelayed(this, 1000);
				} else {
					if (conn != null) {
						conn.disconnect();
					}
					Message msg = new Message();
					msg.what = 113;
					msg.obj = "";
					messageHandler.sendMessage(msg);
				}
			}
		}
	};
	private WaitDialog loadingDialog;
	private HttpURLConnection conn;
	private String html;
    private Callback callback;
    private final Context context;
    private final Activity activity;
    private int retryCount = 0;
    /**
     * The context must be an Activity, since the cast throws otherwise, and the object should be
     * built on a thread with a Looper because of messageHandler.
     */
    public PageFetcher(Context _context) {
        context = _context;
        activity = (Activity) context;
        initDialog();
    }

    private void initDialog() {
        loadingDialog = new WaitDialog(context);
        loadingDialog.create();
        loadingDialog.setSecondLine(context.getString(R.string.hg));
        loadingDialog.setCancelable(false);
    }

	public void setCallback(Callback _callback) {
        callback = _callback;
    }

    /**
     * When getNetworkType returns 0, nothing happens at all: no dialog, no callback. retryCount is
     * reset before the timeout is posted so that each load gets the full five ticks.
     */
    public void loadUrl(String _url) {
        if(BitmapUtils.getNetworkType(context) != 0) {
            loadingDialog.show();
            retryCount = 0;
            timeoutHandler.postDelayed(timeoutTask, 1000);
            fetchHtml(_url);
        }
    }

    /**
     * Runs off the handler's thread. readLine drops line breaks, so the page arrives as one joined
     * string. An exception here only prints a stack trace and posts nothing, so the dialog stays
     * up until the timeout posts 113.
     */
    private void fetchHtml(final String _url) {
		TaskRunner.init();
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(_url);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(3000);
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						StringBuilder builder = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
						if (conn != null) {
							conn.disconnect();
						}
						html = builder.toString();
						html = new String(html.getBytes(), "utf-8");
						Message msg = new Message();
						msg.what = 111;
						msg.obj = html;
						messageHandler.sendMessage(msg);
					} else {
						if (conn != null) {
							conn.disconnect();
						}
						Message msg = new Message();
						msg.what = 112;
						msg.obj = "";
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}
    public interface Callback {
        void onLoaded(String html);
    }
}
