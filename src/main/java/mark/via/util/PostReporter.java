/*
 * Posts form parameters to a URL on a background task behind a non-cancelable wait dialog, then
 * shows an alert or calls a success callback on the thread that created the object. send starts a
 * once-a-second timeout check and then the worker. Each of them reports by sending message 111 to
 * resultHandler, carrying "0" for HTTP 200, "1" for any other status or "2" for a timeout. The
 * connection and the tick counter are fields shared by the worker and the timeout task.
 */
package mark.via.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import mark.via.task.TaskRunner;
import mark.via.gq.R;
import mark.via.ui.widget.WaitDialog;

public class PostReporter {

    private final Context mContext;
    private final Activity mActivity;
    /**
     * When null, a successful post shows an alert instead.
     */
    private SuccessCallback mCallback;
    /**
     * Set by the worker and read by the timeout task, which disconnects a request that is still
     * hanging.
     */
    private HttpURLConnection urlConnection;
    private WaitDialog mProgressDialog;
    private int count = 0;

    /**
     * The context must be an Activity, since it is cast to one for the alerts, and the object must
     * be built on a thread with a Looper, because both handlers bind to that thread.
     */
    public PostReporter(Context context){
        mContext = context;
        mActivity = (Activity)context;
        setupDialog();
    }

    private void setupDialog(){
        mProgressDialog = new WaitDialog(mContext);
        mProgressDialog.create();
        mProgressDialog.setSecondLine(mContext.getString(R.string.hg));
        mProgressDialog.setCancelable(false);
    }

    public void setCallback(SuccessCallback c){
        mCallback = c;
    }

    public void send(String url, Map<String, String> params){
        // When getNetworkType returns 0 nothing happens: no dialog, no request and no callback.
        if (BitmapUtils.getNetworkType(mContext) != 0) {
            mProgressDialog.show();
            count = 0;
            // Resetting count first gives a reused reporter a fresh budget; ticks start one second
            // later, so a request gets about five seconds.
            timeoutHandler.postDelayed(timeoutTask, 1000);
            postRequest(url, params);
        }
    }

    private void postRequest(final String urlString, final Map<String, String> params) {
        TaskRunner.init();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The bytes use the platform default charset, and Content-Length is their count,
                // not the character count.
                byte[] data = encodeParams(params).toString().getBytes();
                try {
                    URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    urlConnection.getOutputStream().write(data);
                    int responseCode = urlConnection.getResponseCode();

                    Message resultMessage = new Message();
                    resultMessage.what = 111;
                    // Only 200 counts as success; every other status becomes "1".
                    if(responseCode == HttpURLConnection.HTTP_OK){
                        resultMessage.obj = "0";
                    } else {
                        resultMessage.obj = "1";
                    }
                    resultHandler.sendMessage(resultMessage);
                } catch (IOException e) {
                    // the timeout task reports the failure
                } finally {
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Joins entries as key=value with & between them, in map iteration order, and drops the
     * trailing &, so {a=1, b=2} gives "a=1&b=2". An empty map makes deleteCharAt(-1) throw, which
     * is caught, leaving an empty result.
     */
    private static StringBuffer encodeParams(Map<String,String> params) {
        StringBuffer sb = new StringBuffer();
        try{
            Set<Map.Entry<String, String>> set = params.entrySet();
            for(Map.Entry<String, String> entry : set) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            sb.deleteCharAt(sb.length()-1);
        } catch (Exception e){
            e.printStackTrace();
        }
        return sb;
    }

    private final Handler timeoutHandler = new Handler();
    // Gives up after five checks while the dialog is still showing
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A dismissed dialog ends the chain. Ticks one to four raise count to 4 and repost;
            // the fifth reaches 5 and reports "2".
            if(mProgressDialog.isDialogShowing()){
                count++;
                if(count < 5){
                    timeoutHandler.postDelayed(this, 1000);
                } else {
                    if (urlConnection != null) urlConnection.disconnect();
                    Message failedMessage = new Message();
                    failedMessage.what = 111;
                    failedMessage.obj = "2";
                    resultHandler.sendMessage(failedMessage);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing first closes the dialog for every outcome and stops the next timeout
            // tick.
            mProgressDialog.dismiss();
            switch(msg.what) {
                case 111:
                    // A payload of "1" falls to the default alert.
                    switch(Integer.parseInt((String)msg.obj)){
                        case 0:
                            if(mCallback != null){
                                mCallback.onSuccess();
                            } else {
                                AppUtils.showAlertDialog(mActivity,
                                        mContext.getResources().getString(R.string.ce),
                                        mContext.getResources().getString(R.string.ho));
                            }
                            break;

                        case 2:
                            AppUtils.showAlertDialog(mActivity,
                                    mContext.getResources().getString(R.string.ce),
                                    mContext.getResources().getString(R.string.bb));
                            break;

                        default:
                            AppUtils.showAlertDialog(mActivity,
                                    mContext.getResources().getString(R.string.ce),
                                    mContext.getResources().getString(R.string.b_));
                            break;
                    }
                    break;

                default:
                    break;
            }

        }
    };

    public interface SuccessCallback {
        void onSuccess();
    }
}
