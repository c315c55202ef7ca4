package mark.via.ui.setting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import mark.via.Ui;
import mark.via.gq.R;
import mark.via.ui.activity.BrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens driven row by row as a user would, then reopened. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {

    private static Activity open(Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Leaves the screen by its back button and opens it again. */
    private static Activity reopen(Activity a) {
        Ui.tap(a, R.id.bc);
        assertTrue(a.isFinishing());
        return open(a.getClass());
    }

    private static boolean on(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /** Taps each row and checks that its box flipped; returns the new states. */
    private static boolean[] flip(Activity a, int[] rows, int[] boxes) {
        boolean[] now = new boolean[rows.length];
        for (int i = 0; i < rows.length; i++) {
            boolean was = on(a, boxes[i]);
            Ui.tap(a, rows[i]);
            now[i] = on(a, boxes[i]);
            assertNotEquals(was, now[i]);
        }
        return now;
    }

    private static void assertBoxes(Activity a, int[] boxes, boolean[] want) {
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(want[i], on(a, boxes[i]));
        }
    }

    @Test
    public void advancedDialogsSwitchesAndPopupNotice() {
        Activity a = open(AdvancedSettings.class);
        assertEquals(a.getString(R.string.en), Ui.text(a, R.id.c1));
        assertEquals(a.getString(R.string.gl), Ui.text(a, R.id.c7));
        Ui.tap(a, R.id.bz);
        Ui.choose(1);
        Ui.tap(a, R.id.c2);
        Ui.choose(2);
        Ui.tap(a, R.id.c5);
        Ui.choose(5);
        int[] boxes = {R.id.c9, R.id.ca, R.id.cc, R.id.ce, R.id.cg, R.id.ci, R.id.ck};
        boolean[] now = flip(a, new int[]{R.id.c8, R.id.c_, R.id.cb, R.id.cd, R.id.cf, R.id.ch, R.id.cj}, boxes);
        assertTrue(now[6]);
        assertEquals(a.getString(R.string.fi), Ui.text(Ui.dialog(), R.id.g3));

        a = reopen(a);
        assertEquals(a.getString(R.string.eo), Ui.text(a, R.id.c1));
        assertEquals(a.getString(R.string.dy), Ui.text(a, R.id.c4));
        assertEquals(a.getString(R.string.gn), Ui.text(a, R.id.c7));
        assertBoxes(a, boxes, now);

        Activity d = open(DisplaySettings.class);
        assertEquals(a.getString(R.string.gn), Ui.text(d, R.id.cy));
        assertBoxes(d, new int[]{R.id.d6, R.id.d4, R.id.da, R.id.d2}, new boolean[]{now[1], now[2], now[3], now[5]});
    }

    @Test
    public void displayDialogsSwitchesAndFullscreen() {
        Activity a = open(DisplaySettings.class);
        assertEquals(a.getString(R.string.ht), Ui.text(a, R.id.d9));
        Ui.tap(a, R.id.cw);
        Ui.choose(0);
        Ui.tap(a, R.id.d7);
        Ui.choose(2);
        int[] boxes = {R.id.d0, R.id.d2, R.id.d4, R.id.d6, R.id.da, R.id.dc, R.id.de, R.id.dg};
        boolean[] now = flip(a, new int[]{R.id.cz, R.id.d1, R.id.d3, R.id.d5, R.id.d_, R.id.db, R.id.dd, R.id.df}, boxes);
        assertTrue(now[5]);
        assertEquals(a.getString(R.string.bk), Ui.text(Ui.dialog(), R.id.g3));
        assertEquals(a.getColor(R.color.a), a.getWindow().getStatusBarColor());
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        a = reopen(a);
        assertEquals(a.getString(R.string.gk), Ui.text(a, R.id.cy));
        assertEquals(a.getString(R.string.hs), Ui.text(a, R.id.d9));
        assertBoxes(a, boxes, now);
        Ui.tap(a, R.id.db);
        assertEquals(a.getColor(R.color.v), a.getWindow().getStatusBarColor());

        Activity adv = open(AdvancedSettings.class);
        assertEquals(a.getString(R.string.gk), Ui.text(adv, R.id.c7));
        assertBoxes(adv, new int[]{R.id.ci, R.id.cc, R.id.ca, R.id.ce}, new boolean[]{now[1], now[2], now[3], now[4]});
    }

    @Test
    public void operationSlotsPickActionsAndToggle() {
        Activity a = open(OperationSettings.class);
        String[] labels = a.getResources().getStringArray(R.array.k);
        int[] rows = {R.id.el, R.id.en, R.id.eq, R.id.et, R.id.ew, R.id.ez, R.id.f2};
        int[] texts = {R.id.em, R.id.ep, R.id.es, R.id.ev, R.id.ey, R.id.f1, R.id.f4};
        for (int i = 0; i < 7; i++) {
            assertEquals(labels[i], Ui.text(a, texts[i]));
            Ui.tap(a, rows[i]);
            Ui.choose(14 - i);
            assertEquals(labels[14 - i], Ui.text(a, texts[i]));
        }
        Ui.tap(a, R.id.f5);

        a = reopen(a);
        for (int i = 0; i < 7; i++) {
            assertEquals(labels[14 - i], Ui.text(a, texts[i]));
        }
        assertTrue(on(a, R.id.f6));
    }

    @Test
    public void privacySwitchesAndRowsHiddenByApiLevel() {
        Activity a = open(PrivacySettings.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.f9).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fg).getVisibility());
        int[] boxes = {R.id.f8, R.id.f_, R.id.fb, R.id.fd, R.id.ff, R.id.fj};
        boolean[] now = flip(a, new int[]{R.id.f7, R.id.f9, R.id.fa, R.id.fc, R.id.fe, R.id.fi}, boxes);
        assertBoxes(reopen(a), boxes, now);
    }

    @Test
    public void addonsStorePromptToggleAndHelp() {
        Activity a = open(AddonsSettings.class);
        Ui.tap(a, R.id.bw);
        assertEquals(a.getString(R.string.dn), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        assertEquals("market://details?id=mark.qrcode", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(on(a, R.id.bx));

        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        shadowOf(a.getPackageManager()).installPackage(adm);
        a = reopen(a);
        assertTrue(on(a, R.id.bv));
        Ui.tap(a, R.id.bu);
        assertFalse(on(a, R.id.bv));
        a = reopen(a);
        assertFalse(on(a, R.id.bv));
        Ui.tap(a, R.id.bu);
        assertTrue(on(a, R.id.bv));

        Ui.tap(a, R.id.bt);
        assertBrowser(a, "http://app.example/addon/");
    }

    private static String assertBrowser(Activity a, String url) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        if (url != null) {
            assertEquals(url, next.getDataString());
        }
        return next.getDataString();
    }

    @Test
    public void aboutVersionLinksAndMail() throws Exception {
        Activity a = open(AboutSettings.class);
        assertEquals("1.0", Ui.text(a, R.id.bo));
        Ui.tap(a, R.id.bp);
        assertBrowser(a, "http://form.mikecrm.com/f.php?t=FORM_ID");
        a = open(AboutSettings.class);
        Ui.tap(a, R.id.bq);
        assertBrowser(a, "http://app.example/help/");
        a = open(AboutSettings.class);
        Ui.tap(a, R.id.bs);
        String page = assertBrowser(a, null);
        assertTrue(page.startsWith("file://"));
        String html = new String(Files.readAllBytes(new File(Uri.parse(page).getPath()).toPath()), "UTF-8");
        assertTrue(html.contains(a.getString(R.string.about_intro)));

        a = open(AboutSettings.class);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        Ui.tap(a, R.id.br);
        Ui.tap(R.id.g6);
        assertFalse(clip.hasPrimaryClip());
        Ui.tap(a, R.id.br);
        assertEquals(a.getString(R.string.ci), Ui.text(Ui.dialog(), R.id.g3));
        Ui.tap(R.id.g4);
        assertEquals("feedback@mail.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Ui.texts(a).contains(a.getString(R.string.h9)));
        Ui.tap(a, R.id.bc);
        assertTrue(a.isFinishing());
    }
}
