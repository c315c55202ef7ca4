/*
 * Lets other classes ask the browser screen to load a URL or react to a network change.
 */
package mark.via.ui.browser;

/**
 * What the browser screen offers to UrlHandler and BrowserBroadcastReceiver.
 */
public interface BrowserController {

    void loadUrl(String url);

    void onConnectivityChanged();
}
