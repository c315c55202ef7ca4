package mark.via.util;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.model.Bookmark;
import mark.via.model.MiscEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {
    private static final String LINE = "{\"title\":\"A\",\"url\":\"http://a.example/\",\"folder\":\"\",\"order\":0}";
    private Context context;
    private AppSettings settings;
    private BlockDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(context);
        db = new BlockDatabase(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void everySettingsKeyRoundTrips() throws Exception {
        JSONObject stored = decode(BackupUtils.exportSettings(context));
        JSONObject changed = new JSONObject();
        for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = stored.get(key);
            changed.put(key, v instanceof Boolean ? !(Boolean) v : v instanceof Integer ? (Integer) v + 7 : v + "x");
        }
        BackupUtils.importData(context, new JSONObject().put("settings", b64(changed.toString())).toString());
        assertEquals(changed.toString(), decode(BackupUtils.exportSettings(context)).toString());
    }

    @Test
    public void bookmarksRulesAndScriptsRoundTrip() throws Exception {
        db.insertBookmarks(Arrays.asList(bookmark("A", "http://a.example/", "", 0), bookmark("B", "http://b.example/", "f", 2)));
        db.saveRule("ads", "x.example", false);
        db.saveScript(new MiscEntry("s", "Y29kZQ=="));
        String bookmarks = plain(BackupUtils.exportBookmarks(context));
        assertEquals(2, new String(Base64.decode(bookmarks, Base64.DEFAULT)).split("\n").length);
        String data = new JSONObject().put("bookmark", bookmarks).put("adrules", plain(BackupUtils.exportAdRules(context)))
                .put("other", plain(BackupUtils.exportOther(context))).toString();
        db.deleteAllBookmarks();
        db.deleteAllRules();
        db.deleteAllScripts();
        BackupUtils.importData(context, data);
        List<Bookmark> back = db.getBookmarks();
        assertEquals(2, back.size());
        Bookmark b = back.get(1);
        assertEquals("B http://b.example/ f 2", b.getTitle() + " " + b.getUrl() + " " + b.getFolder() + " " + b.getOrder());
        assertEquals("ads x.example", db.getAllRules().get(0).getTitle() + " " + db.getAllRules().get(0).getUrl());
        assertEquals("s Y29kZQ==", db.getScripts().get(0).getName() + " " + db.getScripts().get(0).getCode());
    }

    @Test
    public void missingSectionIsSkippedBrokenSectionStopsTheRest() throws Exception {
        settings.setNightMode(true);
        BackupUtils.importData(context, new JSONObject().put("adrules", b64("{\"ads\":\"x.example\"}")).toString());
        assertTrue(settings.isNightMode());
        assertEquals(1, db.getAllRules().size());
        assertTrue(db.getBookmarks().isEmpty());
        // a broken bookmark line: no bookmark of the section, no later section
        BackupUtils.importData(context, new JSONObject().put("bookmark", b64(LINE + "\n{\"title\":\"B\"}"))
                .put("adrules", b64("{\"more\":\"y.example\"}")).toString());
        assertTrue(db.getBookmarks().isEmpty());
        assertEquals(1, db.getAllRules().size());
        // a rule that is no string: earlier sections stay, later ones are not read, listeners still hear
        settings.setPendingMode(0);
        BackupUtils.importData(context, new JSONObject().put("bookmark", b64(LINE)).put("adrules", b64("{\"n\":1}"))
                .put("other", b64("{\"s\":\"Y29kZQ==\"}")).put("settings", b64("{\"nightmode\":false}")).toString());
        assertEquals(1, db.getBookmarks().size());
        assertTrue(db.getScripts().isEmpty());
        assertTrue(settings.isNightMode());
        assertEquals(6, settings.getPendingMode());
    }

    private static Bookmark bookmark(String title, String url, String folder, int order) {
        Bookmark b = new Bookmark();
        b.setTitle(title);
        b.setUrl(url);
        b.setFolder(folder);
        b.setOrder(order);
        return b;
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    private static String plain(String exported) throws Exception {
        return URLDecoder.decode(exported, "utf-8");
    }

    private static JSONObject decode(String exported) throws Exception {
        return new JSONObject(new String(Base64.decode(plain(exported), Base64.DEFAULT)));
    }
}
