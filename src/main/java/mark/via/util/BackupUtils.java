/*
 * Packs bookmarks, ad rules, type-0 scripts and app settings into text blobs for backup, and
 * restores them from a JSON object holding such blobs. Each export reads from a new BlockDatabase
 * or the AppSettings singleton, builds JSON, Base64-encodes the trimmed text and then URL-encodes
 * that, returning an empty string if anything throws. importData takes a JSON object whose
 * "bookmark", "adrules", "other" and "settings" values are plain Base64. It decodes and applies
 * them in that order, closes the database and then fires two change notifications. The
 * encodeBase64 helpers apply the same Base64 step to single strings.
 */
package mark.via.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mark.via.model.AdRule;
import mark.via.model.Bookmark;
import mark.via.model.MiscEntry;
import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;

import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public final class BackupUtils {
    /**
     * Null is treated like an empty string, so both give the same output. Base64.DEFAULT wraps
     * long output and ends it with a newline, so "hi" encodes to "aGk=\n". Bytes come from the
     * platform default charset.
     */
    public static String encodeBase64(String s) {
        if (s == null) {
            s = "";
        }
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    /**
     * Null decodes as an empty string. Input that is not valid Base64 makes Base64.decode throw,
     * and the catch turns that into "" after printing the stack trace, so callers cannot tell bad
     * input from empty input.
     */
    public static String decodeBase64(String s) {
        try {
            if (s == null) {
                s = "";
            }
            return new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The input is trimmed first, so " hi " and "hi" both give "aGk%3D%0A": "aGk=\n" from Base64,
     * then URL-encoded. A null argument throws inside the try and yields "".
     */
    public static String encodeBase64Url(String s) {
        String t;
        try {
            byte[] b = Base64.encode(s.trim().getBytes(), Base64.DEFAULT);
            t = URLEncoder.encode(new String(b), "utf-8");
        } catch (Exception e) {
            t = "";
        }
        return t;
    }


    /**
     * Writes one JSON object per bookmark, one per line, which is the line-by-line form importData
     * reads back. The single JSONObject is reused, and all four keys are put on every pass, so
     * each appended line carries the current bookmark's values.
     */
    public static String exportBookmarks(Context context) {
        StringBuilder sb = new StringBuilder();
        BlockDatabase db = new BlockDatabase(context);
        try {
            List<Bookmark> bookmarks = db.getBookmarks();
            JSONObject obj = new JSONObject();
            for (Bookmark bookmark : bookmarks) {
                obj.put("title", bookmark.getTitle());
                obj.put("url", bookmark.getUrl());
                obj.put("folder", bookmark.getFolder());
                obj.put("order", bookmark.getOrder());
                sb.append(obj.toString()).append("\n");
            }
            // Trimming drops the newline after the last line, so lines are separated by "\n" with
            // none at the end. The URL encoding turns Base64's '+', '/', '=' and line breaks into
            // percent escapes.
            byte[] b = Base64.encode(sb.toString().trim().getBytes(), Base64.DEFAULT);
            return URLEncoder.encode(new String(b), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The database opened here is always closed here, on success and on failure alike,
            // provided it is still open.
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Rules become one JSON object that maps title to url. Titles are the keys, so two rules with
     * the same title keep only the url of the later one. importData hands each pair back to
     * saveRule(title, url, true).
     */
    public static String exportAdRules(Context context) {
        BlockDatabase db = new BlockDatabase(context);
        try {
            List<AdRule> rules = db.getAllRules();
            JSONObject obj = new JSONObject();
            for (AdRule rule : rules) {
                obj.put(rule.getTitle(), rule.getUrl());
            }
            byte[] b = Base64.encode(obj.toString().trim().getBytes(), Base64.DEFAULT);
            return URLEncoder.encode(new String(b), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Builds one JSON object mapping name to code, so duplicate names keep the later entry's code.
     * importData turns each pair back into a MiscEntry.
     */
    public static String exportOther(Context context) {
        BlockDatabase db = new BlockDatabase(context);
        try {
            List<MiscEntry> miscEntries = db.getScripts();
            JSONObject obj = new JSONObject();
            for (MiscEntry entry : miscEntries) {
                // only entries of type 0 are exported
                if (entry.getType() == 0) {
                    obj.put(entry.getName(), entry.getCode());
                }
            }
            byte[] b = Base64.encode(obj.toString().trim().getBytes(), Base64.DEFAULT);
            return URLEncoder.encode(new String(b), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Builds a flat JSON object whose keys are the contract with importData. Keys such as
     * "bookmarksStye" and "skinchioce" must stay spelled exactly as written on both sides, or
     * restore will skip or reset that setting. Any exception yields "" without logging.
     */
    public static String exportSettings(Context context) {
        String setting;
        try {
            AppSettings settings = AppSettings.getInstance(context);
            JSONObject obj = new JSONObject();
            obj.put("AdBlock", settings.isAdBlockEnabled());
            obj.put("anim", settings.isAnimationEnabled());
            obj.put("block3rdpartycookies", settings.getBlock3rdPartyCookies());
            obj.put("localAdb", settings.getLocalAdb());
            obj.put("bookmarksStye", settings.getBookmarkMode());
            obj.put("blockimages", settings.getBlockImages());
            obj.put("cache", settings.isClearCacheOnExit());
            obj.put("clearCookiesExit", settings.isClearCookiesOnExit());
            obj.put("clearFormdataExit", settings.isClearFormDataOnExit());
            obj.put("clearHistoryExit", settings.isClearHistoryOnExit());
            obj.put("clearStorageExit", settings.isClearStorageOnExit());
            obj.put("colormode", settings.getColorMode());
            obj.put("cookies", settings.isCookiesEnabled());
            obj.put("donottrack", settings.getDoNotTrack());
            obj.put("download", settings.getDownloadPath());
            obj.put("enableflash", settings.getFlashMode());
            obj.put("fullscreenmode", settings.getFullscreenMode());
            obj.put("hidestatus", settings.isFullscreen());
            obj.put("hideunderline", settings.getHideUnderline());
            obj.put("home", settings.getHomepage());
            obj.put("imageswitch", settings.getImageSwitch());
            obj.put("incognitoMode", settings.getIncognitoMode());
            obj.put("incognitocookies", settings.getIncognitoCookies());
            obj.put("java", settings.isJavaScriptEnabled());
            obj.put("location", settings.getLocation());
            obj.put("nightmode", settings.isNightMode());
            obj.put("opentimes", settings.getOpenTimes());
            obj.put("removeidentifyingheaders", settings.getRemoveIdentifyingHeaders());
            obj.put("renderMode", settings.getRenderMode());
            obj.put("requestdesktopsite", settings.isDesktopModeEnabled());
            obj.put("saveformdata", settings.getSaveFormData());
            obj.put("passwords", settings.getPasswords());
            obj.put("screenOrientation", settings.getScreenOrientation());
            obj.put("searchweb", settings.getSearchEngineIndex());
            obj.put("searchhint", settings.getSearchHint());
            obj.put("searchurl", settings.getCustomSearchEngine());
            obj.put("textencoding", settings.getTextEncoding());
            obj.put("textreflow", settings.isTextWrapEnabled());
            obj.put("textsize", settings.getTextSize());
            obj.put("urlbox", settings.getUrlBox());
            obj.put("agentchoose", settings.getUserAgentIndex());
            obj.put("volume", settings.getVolume());
            obj.put("webintent", settings.getWebIntent());
            obj.put("wakelock", settings.getWakelock());
            obj.put("keyback", settings.getKeyBack());
            obj.put("keyforward", settings.getKeyForward());
            obj.put("keyhome", settings.getKeyHome());
            obj.put("keymenu", settings.getKeyMenu());
            obj.put("keytab", settings.getKeyTab());
            obj.put("gesturetoolbarleft", settings.getGestureToolbarLeft());
            obj.put("gesturetoolbarright", settings.getGestureToolbarRight());
            obj.put("searchtimes", settings.getSearchTimes());
            obj.put("linkstimes", settings.getLinksTimes());
            obj.put("ui", settings.getAppLayout());
            obj.put("quickback", settings.getQuickBack());
            obj.put("csshomepage", settings.getHomeCss());
            obj.put("taghome", settings.getHomeLogo());
            obj.put("bookmarksnum", settings.getBookmarksNum());
            obj.put("skinchioce", settings.getSearchBarStyle());
            obj.put("logochioce", settings.getLogoShape());
            obj.put("openlink", settings.getOpenLink());
            obj.put("blockpopup", settings.getBlockPopup());
            obj.put("bghome", settings.getBackgroundImage());
            obj.put("restoretabs", settings.getRestoreTabs());
            obj.put("searchprompt", settings.getSearchPrompt());
            obj.put("wideviewport", settings.getWideViewport());
            obj.put("overviewmode", settings.getOverviewMode());
            obj.put("darkstatusbarwhenlight", settings.useLightStatusBar());
            obj.put("openinnew", settings.getOpenInNew());
            obj.put("urlbarcolor", settings.getUrlBarColor());
            obj.put("fghome", settings.getBackgroundDim());
            // Uses the same Base64-then-URL encoding as the other exports.
            byte[] b = Base64.encode(obj.toString().trim().getBytes(), Base64.DEFAULT);
            setting = URLEncoder.encode(new String(b), "utf-8");

        } catch (Exception e) {
            setting = "";
        }
        return setting;
    }

    /**
     * str must be a JSON object. Its values are Base64-decoded directly, with no URL-decoding step
     * here, so the percent escapes added by the export methods must be undone before the values
     * reach this method. Everything runs in one try block: the first exception stops all later
     * sections, while sections already written stay written.
     */
    public static void importData(Context context, String str) {
        AppSettings settings = AppSettings.getInstance(context);
        BlockDatabase db = new BlockDatabase(context);
        try {
            JSONObject jsonObject = new JSONObject(str);
            // If the key is missing, optString returns an empty string and this section is
            // skipped.
            String bookmarksString = new String(Base64.decode(jsonObject.optString("bookmark"), Base64.DEFAULT));
            if (!bookmarksString.isEmpty() && bookmarksString != JSONObject.NULL) {
                // Bookmarks are collected first and inserted in one call only after every line has
                // parsed. If a line lacks "order", or its "order" is not an int, getInt throws, so
                // none of the bookmarks are inserted and the rules, scripts and settings are
                // skipped too.
                List<Bookmark> bookmarks = new ArrayList<>();
                ByteArrayInputStream fis = new ByteArrayInputStream(bookmarksString.getBytes());
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = reader.readLine()) != null) {
                    JSONObject child = new JSONObject(line);
                    Bookmark bookmark = new Bookmark();
                    bookmark.setTitle(child.getString("title"));
                    bookmark.setUrl(child.getString("url"));
                    bookmark.setFolder(child.getString("folder"));
                    bookmark.setOrder(child.getInt("order"));
                    bookmarks.add(bookmark);
                }
                reader.close();
                db.insertBookmarks(bookmarks);
            }
            // Each key/value pair is saved through saveRule with true. Values must be JSON
            // strings: for {"x": 1} the cast throws and aborts the rest of the import.
            String rulesString = new String(Base64.decode(jsonObject.optString("adrules"), Base64.DEFAULT));
            if (!rulesString.isEmpty() && rulesString != JSONObject.NULL) {
                JSONObject rulesObj = new JSONObject(rulesString);
                Iterator<String> it = rulesObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = (String) rulesObj.get(key);
                    db.saveRule(key, value, true);
                }
            }
            // Each pair becomes a MiscEntry(name, code). A non-string value aborts the import in
            // the same way as for rules.
            String otherString = new String(Base64.decode(jsonObject.optString("other"), Base64.DEFAULT));
            if (!otherString.isEmpty() && otherString != JSONObject.NULL) {
                JSONObject otherObj = new JSONObject(otherString);
                Iterator<String> it = otherObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = (String) otherObj.get(key);
                    db.saveScript(new MiscEntry(key, value));
                }
            }
            String settingsString = new String(Base64.decode(jsonObject.optString("settings"), Base64.DEFAULT));
            if (!settingsString.isEmpty() && settingsString != JSONObject.NULL) {
                JSONObject settingsObj = new JSONObject(settingsString);
                // Keys checked with isNull change a setting only when present and non-null. The
                // unguarded keys below are always applied, so a missing key resets its setting to
                // false, 0 or "". For example, a backup without "textsize" sets the text size to
                // 0.
                if (!settingsObj.isNull("AdBlock")) {
                    settings.setAdBlockEnabled(settingsObj.optBoolean("AdBlock"));
                }
                if (!settingsObj.isNull("anim")) {
                    settings.setAnimationEnabled(settingsObj.optBoolean("anim"));
                }
                if (!settingsObj.isNull("block3rdpartycookies")) {
                    settings.setBlock3rdPartyCookies(settingsObj.optBoolean("block3rdpartycookies"));
                }
                if (!settingsObj.isNull("localAdb")) {
                    settings.setLocalAdb(settingsObj.optBoolean("localAdb"));
                }
                settings.setBookmarkMode(settingsObj.optInt("bookmarksStye"));
                settings.setBlockImages(settingsObj.optBoolean("blockimages"));
                settings.setClearCacheOnExit(settingsObj.optBoolean("cache"));
                settings.setClearCookiesOnExit(settingsObj.optBoolean("clearCookiesExit"));
                settings.setClearFormDataOnExit(settingsObj.optBoolean("clearFormdataExit"));
                settings.setClearHistoryOnExit(settingsObj.optBoolean("clearHistoryExit"));
                settings.setClearStorageOnExit(settingsObj.optBoolean("clearStorageExit"));
                settings.setColorMode(settingsObj.optBoolean("colormode"));
                settings.setCookiesEnabled(settingsObj.optBoolean("cookies"));
                settings.setDoNotTrack(settingsObj.optBoolean("donottrack"));
                settings.setDownloadPath(settingsObj.optString("download"));
                settings.setFlashMode(settingsObj.optInt("enableflash"));
                settings.setFullscreenMode(settingsObj.optInt("fullscreenmode"));
                settings.setFullscreen(settingsObj.optBoolean("hidestatus"));
                settings.setHideUnderline(settingsObj.optBoolean("hideunderline"));
                settings.setHomepage(settingsObj.optString("home"));
                settings.setImageSwitch(settingsObj.optBoolean("imageswitch"));
                settings.setIncognitoMode(settingsObj.optBoolean("incognitoMode"));
                settings.setIncognitoCookies(settingsObj.optBoolean("incognitocookies"));
                settings.setJavaScriptEnabled(settingsObj.optBoolean("java"));
                settings.setLocation(settingsObj.optBoolean("location"));
                settings.setNightMode(settingsObj.optBoolean("nightmode"));
                settings.setOpenTimes(settingsObj.optInt("opentimes"));
                settings.setRemoveIdentifyingHeaders(settingsObj.optBoolean("removeidentifyingheaders"));
                settings.setRenderMode(settingsObj.optInt("renderMode"));
                settings.setDesktopModeEnabled(settingsObj.optBoolean("requestdesktopsite"));
                settings.setSaveFormData(settingsObj.optBoolean("saveformdata"));
                settings.setPasswords(settingsObj.optBoolean("passwords"));
                settings.setScreenOrientation(settingsObj.optInt("screenOrientation"));
                settings.setSearchEngineIndex(settingsObj.optInt("searchweb"));
                settings.setSearchHint(settingsObj.optBoolean("searchhint"));
                settings.setCustomSearchEngine(settingsObj.optString("searchurl"));
                settings.setTextEncoding(settingsObj.optInt("textencoding"));
                settings.setTextWrapEnabled(settingsObj.optBoolean("textreflow"));
                settings.setTextSize(settingsObj.optInt("textsize"));
                settings.setUrlBox(settingsObj.optInt("urlbox"));
                settings.setUserAgentIndex(settingsObj.optInt("agentchoose"));
                settings.setVolume(settingsObj.optBoolean("volume"));
                settings.setWebIntent(settingsObj.optBoolean("webintent"));
                settings.setWakelock(settingsObj.optBoolean("wakelock"));
                settings.setKeyBack(settingsObj.optInt("keyback"));
                settings.setKeyForward(settingsObj.optInt("keyforward"));
                settings.setKeyHome(settingsObj.optInt("keyhome"));
                settings.setKeyTab(settingsObj.optInt("keytab"));
                settings.setKeyMenu(settingsObj.optInt("keymenu"));
                settings.setGestureToolbarLeft(settingsObj.optInt("gesturetoolbarleft"));
                settings.setGestureToolbarRight(settingsObj.optInt("gesturetoolbarright"));
                settings.setSearchTimes(settingsObj.optInt("searchtimes"));
                settings.setLinksTimes(settingsObj.optInt("linkstimes"));
                settings.setAppLayout(settingsObj.optInt("ui"));
                // From here on every key is guarded, so a backup that lacks these keys leaves the
                // current values unchanged.
                if (!settingsObj.isNull("quickback")) {
                    settings.setQuickBack(settingsObj.optBoolean("quickback"));
                }
                if (!settingsObj.isNull("csshomepage")) {
                    settings.setHomeCss(settingsObj.optString("csshomepage"));
                }
                if (!settingsObj.isNull("taghome")) {
                    settings.setHomeLogo(settingsObj.optString("taghome"));
                }
                if (!settingsObj.isNull("bookmarksnum")) {
                    settings.setBookmarksNum(settingsObj.optInt("bookmarksnum"));
                }
                if (!settingsObj.isNull("skinchioce")) {
                    settings.setSearchBarStyle(settingsObj.optInt("skinchioce"));
                }
                if (!settingsObj.isNull("logochioce")) {
                    settings.setLogoShape(settingsObj.optInt("logochioce"));
                }
                if (!settingsObj.isNull("openlink")) {
                    settings.setOpenLink(settingsObj.optInt("openlink"));
                }
                if (!settingsObj.isNull("blockpopup")) {
                    settings.setBlockPopup(settingsObj.optBoolean("blockpopup"));
                }
                if (!settingsObj.isNull("bghome")) {
                    settings.setBackgroundImage(settingsObj.optString("bghome"));
                }
                if (!settingsObj.isNull("restoretabs")) {
                    settings.setRestoreTabs(settingsObj.optBoolean("restoretabs"));
                }
                if (!settingsObj.isNull("searchprompt")) {
                    settings.setSearchPrompt(settingsObj.optBoolean("searchprompt"));
                }
                if (!settingsObj.isNull("overviewmode")) {
                    settings.setOverviewMode(settingsObj.optBoolean("overviewmode"));
                }
                if (!settingsObj.isNull("wideviewport")) {
                    settings.setWideViewport(settingsObj.optBoolean("wideviewport"));
                }
                if (!settingsObj.isNull("darkstatusbarwhenlight")) {
                    settings.setLightStatusBar(settingsObj.optBoolean("darkstatusbarwhenlight"));
                }
                if (!settingsObj.isNull("openinnew")) {
                    settings.setOpenInNew(settingsObj.optInt("openinnew"));
                }
                if (!settingsObj.isNull("urlbarcolor")) {
                    settings.setUrlBarColor(settingsObj.optInt("urlbarcolor"));
                }
                if (!settingsObj.isNull("fghome")) {
                    settings.setBackgroundDim(settingsObj.optInt("fghome"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
        // These run after the finally block, so they fire even when parsing failed partway or
        // right at the start.
        settings.notifyChanged(new int[]{1});
        settings.notifyChanged(new int[]{2});
    }
}
