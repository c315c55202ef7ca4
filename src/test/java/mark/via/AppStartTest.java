/*
 * Starts the app from its launcher entry under Robolectric and checks the first screen end to end.
 * It checks the home page HTML given to the WebView, the long-press page menu, and the settings
 * screen that menu starts. It relies on Ui.menu to find the popup item, and on the WebView being
 * the first child of the content view.
 */
package mark.via;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mark.via.gq.R;
import mark.via.ui.setting.GeneralSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheHomePageAndOpensSettingsFromThePageMenu() throws Exception {
        // The package filter limits the lookup to this app's manifest. Exactly one launcher
        // activity must match, and its class is loaded by name, so the test does not fix which
        // activity starts.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("mark.via.gq");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity browser = Robolectric.buildActivity(cls, main).setup().get();

        WebView web = findWebView(browser);
        // The home page reaches the WebView as data with a base URL, not as a loaded URL, so its
        // HTML is read from the last loadDataWithBaseURL call.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("id=\"search_input\""));
        assertTrue(page.contains("window.via.searchText(key)"));

        // Clicking the settings item only records the intent in the shadow, so the next started
        // activity is taken from there and built by hand.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        Ui.menu(browser, browser.getString(R.string.menu_settings));
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(GeneralSettings.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(GeneralSettings.class, next).setup().get();
        // The new screen must show its stored defaults: entry 1 of the array, the plain string,
        // and a download folder ending in /Download/.
        assertEquals(settings.getResources().getStringArray(R.array.a)[1], Ui.text(settings, R.id.e2));
        assertEquals(settings.getString(R.string.t), Ui.text(settings, R.id.dz));
        assertTrue(Ui.text(settings, R.id.dw).endsWith("/Download/"));
    }

    /**
     * The cast fails unless the activity's content view holds the WebView as its first child.
     */
    static WebView findWebView(Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
