/*
 * A manual run harness rather than an assertion test. It picks an activity, starts it under
 * Robolectric with an optional view URL, then dumps the visible screen as text and as a 1080 x
 * 1920 PNG. The system properties are read before the start, so the proxy and the intent are in
 * place when the activity's code runs. print walks the decor view tree depth-first and does not
 * depend on the screenshot step.
 */
package mark.via;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: mvn -B test -Dtest=Launch [-Dactivity=CLASS] [-Durl=URL] [-Dcloud.port=PORT].
 * Starts the manifest's launcher activity (or the named one), prints what the screen shows and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // When a port is given, plain java.net HTTP traffic from this JVM goes through a proxy on
        // the local host at that port. The properties are never cleared, so they stay set for the
        // rest of the run.
        String port = System.getProperty("cloud.port");
        if (port != null && !port.isEmpty()) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // With no activity property, the first launcher match is used. If the manifest declared
        // none, found.get(0) throws IndexOutOfBoundsException.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            name = found.get(0).activityInfo.name;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("url", "");
        // A url turns the start into an ACTION_VIEW with that data, the way an opened link
        // arrives. Otherwise a bare ACTION_MAIN is sent, without the launcher category.
        if (!url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the main looper again, so work the activity posted during setup has run before the
        // screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        // An exact measure and layout at 1080 x 1920 fix the size the views are drawn at, matching
        // the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root.
        // FileOutputStream throws FileNotFoundException if target/ does not exist there.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /**
     * An invisible view is skipped together with its whole subtree. A WebView prints its last
     * loaded URL and, when content was given as data, the base URL and the full HTML. Other text
     * views print only when they hold text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println("[WebView] " + web.getLastLoadedUrl());
            if (web.getLastLoadDataWithBaseURL() != null) {
                System.out.println("[WebView base] " + web.getLastLoadDataWithBaseURL().baseUrl);
                System.out.println(web.getLastLoadDataWithBaseURL().data);
            }
        } else if (view instanceof CompoundButton) {
            // CompoundButton extends TextView, so this cast always holds. The branch comes before
            // the plain TextView one so that toggles print [x] or [ ] before their label.
            System.out.println((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
