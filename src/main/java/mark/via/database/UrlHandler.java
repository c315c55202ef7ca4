/*
 * Passes URLs posted from other threads to the browser: each message's bundle "url" string goes to
 * loadUrl on the handler's thread.
 */
package mark.via.database;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import mark.via.ui.browser.BrowserController;

public class UrlHandler extends Handler {

    private BrowserController controller;

    /**
     * The context must implement BrowserController; any other context makes construction fail with
     * a ClassCastException that names it.
     */
    public UrlHandler(Context context) {
        super();
        try {
            controller = (BrowserController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BrowserController");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String url = msg.getData().getString("url");
        controller.loadUrl(url);
    }

} // class UrlHandler
