/*
 * Keeps every setting in one private SharedPreferences file named "settings", with typed accessors
 * that each pass their own default, so an unset key reads that default. Writes use apply(), which
 * updates the in-memory values at once and reaches disk in the background. A single instance is
 * kept for the application context. The "pending" mask carries change notices between screens:
 * notifyChanged ORs bits into it, and BrowserActivity.onResume acts on them and resets it to 0.
 */
package mark.via.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file, one getter and setter per key. The keys are
 * the backup's JSON names, so they keep their spellings.
 */
public class AppSettings {
    /**
     * Static and replaced only when a different application context is passed in.
     */
    private static AppSettings instance;
    /**
     * Only the application context is stored, so the static instance never holds on to an
     * activity.
     */
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** One instance for the application; it follows a new application context (as in tests). */
    public static synchronized AppSettings getInstance(Context context) {
        // The instance is matched by identity with the stored context, so within one process every
        // caller normally gets the same object.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppSettings(app);
        }
        return instance;
    }

    private boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }
    /**
     * Each setter makes its own editor and applies one key, so setting several values in a row
     * means several separate apply calls.
     */
    private void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    private int getInt(String key, int def) { return prefs.getInt(key, def); }
    private void putInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private String getString(String key, String def) { return prefs.getString(key, def); }
    private void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    /** Removes every stored setting, so each reads its default again. */
    public void resetAll() { prefs.edit().clear().apply(); }

    /** Sets bit 1 << code of the pending mask for each code (1 home page, 2 bookmarks, 3 cookies, 4 history). */
    public void notifyChanged(int[] codes) {
        // The stored mask is read, new bits are ORed in and the result is written back; bits that
        // are already set stay set. Example: stored 0 and codes {2, 4} give 4 | 16 = 20, and
        // BrowserActivity tests 16 to clear history. Java masks the shift count, so a code of 32
        // sets bit 0.
        int mask = getPendingMode();
        for (int code : codes) {
            mask |= 1 << code;
        }
        setPendingMode(mask);
    }
    /**
     * 0 means no change is pending.
     */
    public int getPendingMode() { return getInt("pending", 0); }
    public void setPendingMode(int mask) { putInt("pending", mask); }

    public boolean isAdBlockEnabled() { return getBoolean("AdBlock", false); }
    public void setAdBlockEnabled(boolean v) { putBoolean("AdBlock", v); }
    public boolean isAnimationEnabled() { return getBoolean("anim", true); }
    public void setAnimationEnabled(boolean v) { putBoolean("anim", v); }
    public boolean getBlock3rdPartyCookies() { return getBoolean("block3rdpartycookies", false); }
    public void setBlock3rdPartyCookies(boolean v) { putBoolean("block3rdpartycookies", v); }
    public boolean getLocalAdb() { return getBoolean("localAdb", false); }
    public void setLocalAdb(boolean v) { putBoolean("localAdb", v); }
    /**
     * The default of 1 is the mode that buildBookmarksPage renders as box links.
     */
    public int getBookmarkMode() { return getInt("bookmarksStye", 1); }
    public void setBookmarkMode(int v) { putInt("bookmarksStye", v); }
    public boolean getBlockImages() { return getBoolean("blockimages", false); }
    public void setBlockImages(boolean v) { putBoolean("blockimages", v); }
    /**
     * The same key as getBlockImages read inverted, so images are enabled by default and
     * setImagesEnabled(true) stores blockimages = false.
     */
    public boolean isImagesEnabled() { return !getBlockImages(); }
    public void setImagesEnabled(boolean v) { setBlockImages(!v); }
    public boolean isClearCacheOnExit() { return getBoolean("cache", false); }
    public void setClearCacheOnExit(boolean v) { putBoolean("cache", v); }
    public boolean isClearCookiesOnExit() { return getBoolean("clearCookiesExit", false); }
    public void setClearCookiesOnExit(boolean v) { putBoolean("clearCookiesExit", v); }
    public boolean isClearFormDataOnExit() { return getBoolean("clearFormdataExit", false); }
    public void setClearFormDataOnExit(boolean v) { putBoolean("clearFormdataExit", v); }
    public boolean isClearHistoryOnExit() { return getBoolean("clearHistoryExit", false); }
    public void setClearHistoryOnExit(boolean v) { putBoolean("clearHistoryExit", v); }
    public boolean isClearStorageOnExit() { return getBoolean("clearStorageExit", false); }
    public void setClearStorageOnExit(boolean v) { putBoolean("clearStorageExit", v); }
    public boolean isClearTabsOnExit() { return getBoolean("clearTabsExit", false); }
    public void setClearTabsOnExit(boolean v) { putBoolean("clearTabsExit", v); }
    public boolean getColorMode() { return getBoolean("colormode", false); }
    public void setColorMode(boolean v) { putBoolean("colormode", v); }
    /**
     * Cookies are on by default, unlike most boolean keys here, which default to false.
     */
    public boolean isCookiesEnabled() { return getBoolean("cookies", true); }
    public void setCookiesEnabled(boolean v) { putBoolean("cookies", v); }
    public boolean getDoNotTrack() { return getBoolean("donottrack", false); }
    public void setDoNotTrack(boolean v) { putBoolean("donottrack", v); }
    /** The download folder under the external storage root. */
    public String getDownloadPath() { return getString("download", "Download"); }
    public void setDownloadPath(String v) { putString("download", v); }
    public int getFlashMode() { return getInt("enableflash", 0); }
    public void setFlashMode(int v) { putInt("enableflash", v); }
    public int getFullscreenMode() { return getInt("fullscreenmode", 0); }
    public void setFullscreenMode(int v) { putInt("fullscreenmode", v); }
    public boolean isFullscreen() { return getBoolean("hidestatus", false); }
    public void setFullscreen(boolean v) { putBoolean("hidestatus", v); }
    public boolean getHideUnderline() { return getBoolean("hideunderline", false); }
    public void setHideUnderline(boolean v) { putBoolean("hideunderline", v); }
    /**
     * The default "about:home" is built as HTML by BrowserActivity.loadUrl instead of being
     * fetched by the WebView.
     */
    public String getHomepage() { return getString("home", "about:home"); }
    public void setHomepage(String v) { putString("home", v); }
    public boolean getImageSwitch() { return getBoolean("imageswitch", false); }
    public void setImageSwitch(boolean v) { putBoolean("imageswitch", v); }
    public boolean getIncognitoMode() { return getBoolean("incognitoMode", false); }
    public void setIncognitoMode(boolean v) { putBoolean("incognitoMode", v); }
    public boolean getIncognitoCookies() { return getBoolean("incognitocookies", false); }
    public void setIncognitoCookies(boolean v) { putBoolean("incognitocookies", v); }
    /**
     * JavaScript defaults to on. This flag is separate from the WebView setting that
     * BrowserActivity turns on in onCreate.
     */
    public boolean isJavaScriptEnabled() { return getBoolean("java", true); }
    public void setJavaScriptEnabled(boolean v) { putBoolean("java", v); }
    public boolean getLocation() { return getBoolean("location", false); }
    public void setLocation(boolean v) { putBoolean("location", v); }
    public boolean isNightMode() { return getBoolean("nightmode", false); }
    public void setNightMode(boolean v) { putBoolean("nightmode", v); }
    public int getOpenTimes() { return getInt("opentimes", 0); }
    public void setOpenTimes(int v) { putInt("opentimes", v); }
    public boolean getRemoveIdentifyingHeaders() { return getBoolean("removeidentifyingheaders", false); }
    public void setRemoveIdentifyingHeaders(boolean v) { putBoolean("removeidentifyingheaders", v); }
    public int getRenderMode() { return getInt("renderMode", 0); }
    public void setRenderMode(int v) { putInt("renderMode", v); }
    public boolean isDesktopModeEnabled() { return getBoolean("requestdesktopsite", false); }
    public void setDesktopModeEnabled(boolean v) { putBoolean("requestdesktopsite", v); }
    /**
     * Saving form data and passwords both default to true.
     */
    public boolean getSaveFormData() { return getBoolean("saveformdata", true); }
    public void setSaveFormData(boolean v) { putBoolean("saveformdata", v); }
    public boolean getPasswords() { return getBoolean("passwords", true); }
    public void setPasswords(boolean v) { putBoolean("passwords", v); }
    public int getScreenOrientation() { return getInt("screenOrientation", 1); }
    public void setScreenOrientation(int v) { putInt("screenOrientation", v); }
    /** Index into R.array.a; 0 is the custom engine. */
    public int getSearchEngineIndex() { return getInt("searchweb", 1); }
    public void setSearchEngineIndex(int v) { putInt("searchweb", v); }
    public boolean getSearchHint() { return getBoolean("searchhint", false); }
    public void setSearchHint(boolean v) { putBoolean("searchhint", v); }
    /**
     * BrowserActivity uses this as the prefix when the search index is 0 and appends the
     * URL-encoded query. With the empty default, the result is only the encoded text.
     */
    public String getCustomSearchEngine() { return getString("searchurl", ""); }
    public void setCustomSearchEngine(String v) { putString("searchurl", v); }
    public int getTextEncoding() { return getInt("textencoding", 0); }
    public void setTextEncoding(int v) { putInt("textencoding", v); }
    public boolean isTextWrapEnabled() { return getBoolean("textreflow", false); }
    public void setTextWrapEnabled(boolean v) { putBoolean("textreflow", v); }
    /**
     * The default is 3, which is stored as an index value.
     */
    public int getTextSize() { return getInt("textsize", 3); }
    public void setTextSize(int v) { putInt("textsize", v); }
    public int getUrlBox() { return getInt("urlbox", 0); }
    public void setUrlBox(int v) { putInt("urlbox", v); }
    /** 1-6; 6 is the custom agent text. */
    public int getUserAgentIndex() { return getInt("agentchoose", 1); }
    public void setUserAgentIndex(int v) { putInt("agentchoose", v); }
    /**
     * Writes the custom agent text under "useragent"; the int overload of setUserAgent writes
     * "uamode", so the type of the argument decides which setting changes.
     */
    public void setUserAgent(String v) { putString("useragent", v); }
    /** The stored custom agent text, or the fallback when none is stored. */
    public String getUserAgentOrDefault(String fallback) { return getString("useragent", fallback); }
    public boolean getVolume() { return getBoolean("volume", false); }
    public void setVolume(boolean v) { putBoolean("volume", v); }
    public boolean getWebIntent() { return getBoolean("webintent", false); }
    public void setWebIntent(boolean v) { putBoolean("webintent", v); }
    public boolean getWakelock() { return getBoolean("wakelock", false); }
    public void setWakelock(boolean v) { putBoolean("wakelock", v); }
    /**
     * The key and gesture slots default to the distinct values 0 to 6, so no two of them start
     * with the same value.
     */
    public int getKeyBack() { return getInt("keyback", 0); }
    public void setKeyBack(int v) { putInt("keyback", v); }
    public int getKeyForward() { return getInt("keyforward", 1); }
    public void setKeyForward(int v) { putInt("keyforward", v); }
    public int getKeyHome() { return getInt("keyhome", 2); }
    public void setKeyHome(int v) { putInt("keyhome", v); }
    public int getKeyMenu() { return getInt("keymenu", 3); }
    public void setKeyMenu(int v) { putInt("keymenu", v); }
    public int getKeyTab() { return getInt("keytab", 4); }
    public void setKeyTab(int v) { putInt("keytab", v); }
    public int getGestureToolbarLeft() { return getInt("gesturetoolbarleft", 5); }
    public void setGestureToolbarLeft(int v) { putInt("gesturetoolbarleft", v); }
    public int getGestureToolbarRight() { return getInt("gesturetoolbarright", 6); }
    public void setGestureToolbarRight(int v) { putInt("gesturetoolbarright", v); }
    public int getSearchTimes() { return getInt("searchtimes", 0); }
    public void setSearchTimes(int v) { putInt("searchtimes", v); }
    public int getLinksTimes() { return getInt("linkstimes", 0); }
    public void setLinksTimes(int v) { putInt("linkstimes", v); }
    public int getAppLayout() { return getInt("ui", 0); }
    public void setAppLayout(int v) { putInt("ui", v); }
    public boolean getQuickBack() { return getBoolean("quickback", false); }
    public void setQuickBack(boolean v) { putBoolean("quickback", v); }
    public String getHomeCss() { return getString("csshomepage", ""); }
    public void setHomeCss(String v) { putString("csshomepage", v); }
    public String getHomeLogo() { return getString("taghome", ""); }
    public void setHomeLogo(String v) { putString("taghome", v); }
    public int getBookmarksNum() { return getInt("bookmarksnum", 0); }
    public void setBookmarksNum(int v) { putInt("bookmarksnum", v); }
    /**
     * The keys "skinchioce" and "logochioce" are used as they stand, and backups depend on them.
     */
    public int getSearchBarStyle() { return getInt("skinchioce", 0); }
    public void setSearchBarStyle(int v) { putInt("skinchioce", v); }
    public int getLogoShape() { return getInt("logochioce", 0); }
    public void setLogoShape(int v) { putInt("logochioce", v); }
    public int getOpenLink() { return getInt("openlink", 0); }
    public void setOpenLink(int v) { putInt("openlink", v); }
    public boolean getBlockPopup() { return getBoolean("blockpopup", true); }
    public void setBlockPopup(boolean v) { putBoolean("blockpopup", v); }
    /**
     * The same key as getBlockPopup read inverted; blockpopup defaults to true, so popups start
     * disabled.
     */
    public boolean isPopupEnabled() { return !getBlockPopup(); }
    public void setPopupEnabled(boolean v) { setBlockPopup(!v); }
    public String getBackgroundImage() { return getString("bghome", ""); }
    public void setBackgroundImage(String v) { putString("bghome", v); }
    public boolean getRestoreTabs() { return getBoolean("restoretabs", false); }
    public void setRestoreTabs(boolean v) { putBoolean("restoretabs", v); }
    public boolean getSearchPrompt() { return getBoolean("searchprompt", false); }
    public void setSearchPrompt(boolean v) { putBoolean("searchprompt", v); }
    /**
     * Wide viewport and overview mode both default to true.
     */
    public boolean getWideViewport() { return getBoolean("wideviewport", true); }
    public void setWideViewport(boolean v) { putBoolean("wideviewport", v); }
    public boolean getOverviewMode() { return getBoolean("overviewmode", true); }
    public void setOverviewMode(boolean v) { putBoolean("overviewmode", v); }
    public boolean useLightStatusBar() { return getBoolean("darkstatusbarwhenlight", false); }
    public void setLightStatusBar(boolean v) { putBoolean("darkstatusbarwhenlight", v); }
    public int getOpenInNew() { return getInt("openinnew", 0); }
    public void setOpenInNew(int v) { putInt("openinnew", v); }
    public int getUrlBarColor() { return getInt("urlbarcolor", 0); }
    public void setUrlBarColor(int v) { putInt("urlbarcolor", v); }
    /** Home background dim, 0-100. */
    public int getBackgroundDim() { return getInt("fghome", 40); }
    public void setBackgroundDim(int v) { putInt("fghome", v); }
    /**
     * 0xFFFFFFFF is -1 as a Java int, so a stored -1 cannot be told apart from the default.
     */
    public int getBackgroundColor() { return getInt("bgcolor", 0xFFFFFFFF); }
    public void setBackgroundColor(int v) { putInt("bgcolor", v); }
    public int getOperationBarMode() { return getInt("operationbar", 0); }
    public void setOperationBarMode(int v) { putInt("operationbar", v); }
    public int getViewMode() { return getInt("viewmode", 0); }
    public void setViewMode(int v) { putInt("viewmode", v); }
    /** The user agent mode of AdvancedSettings (0-2); not the custom agent text. */
    public int getUserAgent() { return getInt("uamode", 0); }
    public void setUserAgent(int v) { putInt("uamode", v); }
    /**
     * "agentmode" is a separate key from "uamode" and "agentchoose", and each of the three is read
     * and written on its own.
     */
    public int getUserAgentMode() { return getInt("agentmode", 0); }
    public void setUserAgentMode(int v) { putInt("agentmode", v); }
    public boolean isZoomEnabled() { return getBoolean("zoom", true); }
    public void setZoomEnabled(boolean v) { putBoolean("zoom", v); }
    public boolean isScriptsEnabled() { return getBoolean("scripts", true); }
    public void setScriptsEnabled(boolean v) { putBoolean("scripts", v); }
    /**
     * These two flags have no setter in this class, so here they only read false or a value
     * written under the same key.
     */
    public boolean isStatusBarTinted() { return getBoolean("statusbartinted", false); }
    public boolean useAlternativeTheme() { return getBoolean("alternativetheme", false); }
    /**
     * The operation toggle and the seven privacy options all default to false, each under its own
     * key.
     */
    public boolean isOperationToggleEnabled() { return getBoolean("operationtoggle", false); }
    public void setOperationToggleEnabled(boolean v) { putBoolean("operationtoggle", v); }
    public boolean isPrivacyOption1Enabled() { return getBoolean("privacy1", false); }
    public void setPrivacyOption1Enabled(boolean v) { putBoolean("privacy1", v); }
    public boolean isPrivacyOption2Enabled() { return getBoolean("privacy2", false); }
    public void setPrivacyOption2Enabled(boolean v) { putBoolean("privacy2", v); }
    public boolean isPrivacyOption3Enabled() { return getBoolean("privacy3", false); }
    public void setPrivacyOption3Enabled(boolean v) { putBoolean("privacy3", v); }
    public boolean isPrivacyOption4Enabled() { return getBoolean("privacy4", false); }
    public void setPrivacyOption4Enabled(boolean v) { putBoolean("privacy4", v); }
    public boolean isPrivacyOption5Enabled() { return getBoolean("privacy5", false); }
    public void setPrivacyOption5Enabled(boolean v) { putBoolean("privacy5", v); }
    public boolean isPrivacyOption6Enabled() { return getBoolean("privacy6", false); }
    public void setPrivacyOption6Enabled(boolean v) { putBoolean("privacy6", v); }
    public boolean isPrivacyOption7Enabled() { return getBoolean("privacy7", false); }
    public void setPrivacyOption7Enabled(boolean v) { putBoolean("privacy7", v); }
    /**
     * One key per package, "addon_" followed by the package name; a package that was never
     * recorded counts as enabled.
     */
    public boolean isAddonEnabled(String pkg) { return getBoolean("addon_" + pkg, true); }
    public void setAddonEnabled(String pkg, boolean v) { putBoolean("addon_" + pkg, v); }
    public void setAutoDownloadHosts(boolean v) { putBoolean("autodownloadhosts", v); }
    /**
     * One key per tip number, "tip" followed by n, so each tip is remembered on its own and all
     * are unshown after resetAll.
     */
    public boolean isTipShown(int n) { return getBoolean("tip" + n, false); }
    public void setTipShown(int n, boolean v) { putBoolean("tip" + n, v); }
    /**
     * The login flag and the user name and password strings are stored as separate keys, with
     * false and empty defaults.
     */
    public boolean isLoggedIn() { return getBoolean("loggedin", false); }
    public void setLoggedIn(boolean v) { putBoolean("loggedin", v); }
    public String getUserName() { return getString("username", ""); }
    public void setUserName(String v) { putString("username", v); }
    public String getPassword() { return getString("password", ""); }
    public void setPassword(String v) { putString("password", v); }
}
