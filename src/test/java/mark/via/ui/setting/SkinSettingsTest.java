package mark.via.ui.setting;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mark.via.Ui;
import mark.via.gq.R;
import mark.via.ui.activity.BrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page look: each row is stored, summarised, and shows on the home page built afterwards. */
@RunWith(RobolectricTestRunner.class)
public class SkinSettingsTest {

    private static Activity open() {
        return Robolectric.buildActivity(SkinSettings.class).setup().get();
    }

    /** The browser comes back to the front and returns its home page as now built. */
    private static String home(ActivityController<BrowserActivity> browser) {
        browser.pause().resume();
        WebView web = (WebView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eachRowIsStoredShownAndUsedByTheHomePage() {
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        String page = home(browser);
        assertFalse(page.contains("border-radius: 50%"));
        assertFalse(page.contains("#123456"));

        Activity a = open();
        String def = a.getString(R.string.skin_default);
        assertEquals(a.getResources().getStringArray(R.array.skin_styles)[0], Ui.text(a, R.id.skin_style_text));
        assertEquals("#FFFFFF", Ui.text(a, R.id.skin_color_text));
        assertEquals(def, Ui.text(a, R.id.skin_image_text));
        assertEquals("40", Ui.text(a, R.id.skin_dim_text));
        Ui.tap(a, R.id.skin_style_row);
        Ui.choose(2);
        Ui.tap(a, R.id.skin_logo_row);
        Ui.tap(a, R.id.skin_color_row);
        Ui.type("#123456", null);
        Ui.tap(a, R.id.skin_image_row);
        Ui.type("http://img.example/bg.png", null);
        Ui.tap(a, R.id.skin_dim_row);
        Ui.type("75", null);
        Ui.tap(a, R.id.bc);
        assertTrue(a.isFinishing());

        a = open();
        assertEquals(a.getResources().getStringArray(R.array.skin_styles)[2], Ui.text(a, R.id.skin_style_text));
        assertTrue(((CheckBox) a.findViewById(R.id.skin_logo_box)).isChecked());
        assertEquals("#123456", Ui.text(a, R.id.skin_color_text));
        assertEquals("http://img.example/bg.png", Ui.text(a, R.id.skin_image_text));
        assertEquals("75", Ui.text(a, R.id.skin_dim_text));
        page = home(browser);
        assertTrue(page.contains("border-radius: 100px; background: white;"));
        assertTrue(page.contains("border-radius: 50%"));
        assertTrue(page.contains("background-color: #123456"));
        assertTrue(page.contains("url(\"http://img.example/bg.png\")"));
        assertTrue(page.contains("rgba(0, 0, 0, 0.75)"));
        assertTrue(page.contains("img class=\"smaller\""));

        Ui.tap(a, R.id.skin_css_row);
        Ui.type("body{color:#abcdef}", null);
        Ui.tap(a, R.id.skin_logo_html_row);
        Ui.type("<b>LOGO</b>", null);
        a = open();
        assertEquals("body{color:#abcdef}", Ui.text(a, R.id.skin_css_text));
        assertEquals("<b>LOGO</b>", Ui.text(a, R.id.skin_logo_html_text));
        page = home(browser);
        assertTrue(page.contains("body{color:#abcdef}"));
        assertFalse(page.contains("#123456"));
        assertTrue(page.contains("<b>LOGO</b>"));
        assertFalse(page.contains("img class=\"smaller\""));

        Ui.tap(a, R.id.skin_logo_html_row);
        Ui.tap(R.id.g5);
        assertEquals(def, Ui.text(a, R.id.skin_logo_html_text));
        assertTrue(home(browser).contains("img class=\"smaller\""));

        Ui.tap(a, R.id.skin_image_row);
        Ui.tap(R.id.g5);
        assertEquals(def, Ui.text(a, R.id.skin_image_text));
        assertFalse(home(browser).contains("bg.png"));
    }

    @Test
    public void badColourAndDimAreNotStored() {
        Activity a = open();
        Ui.tap(a, R.id.skin_color_row);
        Ui.type("blue-ish", null);
        Ui.tap(a, R.id.skin_dim_row);
        Ui.type("101", null);
        a = open();
        assertEquals("#FFFFFF", Ui.text(a, R.id.skin_color_text));
        assertEquals("40", Ui.text(a, R.id.skin_dim_text));
    }
}
