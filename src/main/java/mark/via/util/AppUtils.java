/*
 * Static helpers that the rest of the app calls for package metadata, storage paths, runtime
 * permissions, the clipboard, dialogs, store links and analytics. The class holds no state of its
 * own. The permission methods share request code 111: either request method asks the system for
 * the missing permissions, and the later system callback must go through
 * onRequestPermissionsResult, which opens a settings dialog when anything was refused. Dialog
 * helpers cast the Context to Activity, so callers must pass an Activity.
 */
package mark.via.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.iflytek.sunflower.FlowerCollector;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.via.d.AppSettings;
import mark.via.gq.R;
import mark.via.ui.activity.BrowserActivity;
import mark.via.ui.widget.DialogBuilder;
import mark.via.ui.widget.dialog.ActivityDialog;

public final class AppUtils {

    /**
     * Builds the external storage root, then the configured download folder, each followed by a
     * slash. With encode set, the folder goes through URLEncoder, so "My Files/x" becomes
     * "My+Files%2Fx" and the result is "<root>/My+Files%2Fx/". If encoding throws, the raw folder
     * name is kept.
     */
    public static String getDownloadFolderPath(Context context, boolean encode) {
        AppSettings appSettings = AppSettings.getInstance(context);
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getPath()).append("/");

        String folder = appSettings.getDownloadPath();
        if (encode) {
            try {
                folder = URLEncoder.encode(folder, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        builder.append(folder).append("/");
        return builder.toString();
    }

    /**
     * Looks up this app's own PackageInfo and returns its packageName. On any lookup exception it
     * returns null, and showPermissionSettingsDialog builds its settings URI from that value.
     */
    public static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 when the lookup fails, so callers cannot tell a failure apart from a real version
     * code of 0.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Tries the market: scheme first, so any installed store can handle it. If no activity
     * resolves it, a store web page opens in the in-app BrowserActivity through an explicit
     * intent. The page is chosen by the same isChineseLocale test that getMarketUrl uses.
     */
    public static void openMarket(Activity activity, String packageName) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // Leaves the intent implicit so the system resolves the handler; setSelector exists only
        // from API 15, hence the version guard.
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        intent.setData(Uri
                .parse("market://details?id=" + packageName));

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            String url = isChineseLocale() ?  "http://coolapk.com/apk/" + packageName : "https://play.google.com/store/apps/details?id=" + packageName;
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url), activity, BrowserActivity.class));
        }
    }

    /**
     * Any installed package, this app included, yields non-null info; NameNotFoundException leaves
     * it null and gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {}

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without checking.
     * Otherwise it returns false as soon as any permission is missing, before the user answers.
     * The result then arrives through onRequestPermissionsResult with code 111. The cast requires
     * the Context to be an Activity whenever something is missing.
     */
    public static boolean requestPermissions2(final Context context, final String[] permissions) {
        boolean hasAllPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                ((Activity) context).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 111);
            }
            hasAllPermissions = (deniedPermissions.size() > 0) ? false : true;
        }
        return hasAllPermissions;
    }

    /**
     * Same check as requestPermissions2, but the system request is shown only after a rationale
     * dialog. The message starts with a base string and adds one line each for missing storage,
     * fine location and phone state permissions, then trims the result.
     */
    public static boolean requestPermissionsWithRationale(final Context context, final String... permissions) {
        boolean hasAllPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                StringBuilder message = new StringBuilder();
                message.append(context.getResources().getString(R.string.eh));
                if (deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    message.append(context.getResources().getString(R.string.gq));
                }
                if (deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    message.append(context.getResources().getString(R.string.e1));
                }
                if (deniedPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    message.append(context.getResources().getString(R.string.ff));
                }

                // The dialog cannot be cancelled or dismissed by an outside touch, so the positive
                // button is the only way out. That button makes the request with code 111.
                new DialogBuilder(context).create().setTitle(context.getResources().getString(R.string.ce)).setMessage(message.toString().trim())
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(context.getResources().getString(R.string.a2),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ((Activity) context).requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 111);
                                }
                            }
                        }).show();
            }
            // Returns false right away while the dialog is still showing, so callers must wait for
            // the result callback before using the permissions.
            hasAllPermissions = (deniedPermissions.size() > 0) ? false : true;
        }
        return hasAllPermissions;
    }

    /**
     * Returns true for any request code other than 111, so callers can pass every callback through
     * it. For code 111, the results {GRANTED, DENIED} stop the loop at the second entry, show the
     * settings dialog and return false.
     */
    public static boolean onRequestPermissionsResult(final Context context, final int permissionCode, final int[] permissionGrantResult) {
        boolean denied = false;
        if (permissionCode == 111) {
            // An empty result (cancelled request) counts as denied.
            boolean allPermissionGranted = permissionGrantResult.length != 0;
            for (int grantResult : permissionGrantResult) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                    break;
                }
            }
            if (!allPermissionGranted) {
                showPermissionSettingsDialog(context);
            }
            denied = !allPermissionGranted;
        }
        return !denied;
    }

    /**
     * The positive button opens this app's system details screen, where the user can grant refused
     * permissions by hand. The neutral button has no listener.
     */
    private static void showPermissionSettingsDialog(final Context context) {
        new DialogBuilder(context).create().setTitle(context.getResources().getString(R.string.ce))
                .setMessage(context.getResources().getString(R.string.b5)).setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.a2),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName(context)));
                                // NEW_TASK lets startActivity work even when the Context is not an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(intent);
                            }
                        })
                .setNeutralButton(context.getResources().getString(R.string.cu), null).show();
    }

    // Compares the hash of the first signing certificate against the expected release value.
    public static boolean isSignatureInvalid(final Context context) {
        boolean isSignatureInvalid = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // A null or empty signature array, or a NameNotFoundException, leaves the result
            // false, so only a present first signature whose hashCode differs from the constant
            // counts as invalid.
            if (signatures != null && signatures.length > 0) {
                if (signatures[0].hashCode() != 290049049) {
                    isSignatureInvalid = true;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return isSignatureInvalid;
    }

    /**
     * Does nothing for a null string. It stores the trimmed text, using ClipData from Honeycomb on
     * and the older text clipboard below it. It then shows message through showDialog only when
     * message is non-empty, which again needs an Activity.
     */
    public static void copyToClipboard(Context context, String string, String message) {
        if (string != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, string.trim());
                clipboardManager.setPrimaryClip(clipData);
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(string.trim());
            }
            if (message != null && !message.isEmpty()) {
                showDialog(context, message);
            }
        }
    }

    /**
     * Reads only the first item of the primary clip. It returns null when the clipboard is empty
     * or when that item has no text, for example a clip that holds only a URI.
     */
    public static String getClipboardText(Context context) {
        String string = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            string = (clipboardManager.hasPrimaryClip() && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) ? clipboardManager.getPrimaryClip().getItemAt(0).getText().toString() : null;
        } else {
            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            string = (clipboardManager.hasText() && clipboardManager.getText() != null) ? clipboardManager.getText().toString() : null;
        }
        return string;
    }

    /**
     * The parameter is named activity but typed Context; a non-Activity Context throws
     * ClassCastException here.
     */
    public static void showDialog(Context activity, String text) {
        new ActivityDialog((Activity) activity, text);
    }

    public static void showAlertDialog(final Context context, String title, String text) {
        new DialogBuilder(context).create().setTitle(title)
                .setMessage(text).setCanceledOnTouchOutside(true).setPositiveButton(context.getResources().getString(R.string.a2), null).show();
    }

    /**
     * Only the positive button gets the caller's listener; the negative button has none.
     */
    public static void showConfirmDialog(final Context context, String title, String text, View.OnClickListener listener) {
        new DialogBuilder(context).create().setTitle(title)
                .setMessage(text).setCanceledOnTouchOutside(true).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.a2),
                listener).setNegativeButton(context.getResources().getString(R.string.a1), null).show();
    }

    /**
     * Uses the shared positive label string for the action button and passes the caller's listener
     * with it.
     */
    public static void showActionDialog(Context activity, String actionTitle, View.OnClickListener listener) {
        new ActivityDialog((Activity) activity, actionTitle, activity.getResources().getString(R.string.a2), listener, null);
    }

    public static String getRandomString() {
        String[] array = new String[] {
                "",
                "", "", "",
                "", "", "",
                "", "", "",
                "", "", "", "",
                ""
        };
        // Math.random() lies in [0, 1), so multiplying by the length of 15 and truncating gives an
        // index from 0 to 14 and never goes out of bounds.
        return array[(int) (Math.random() * array.length)];
    }

    /**
     * Turns on page mode, which the paired trackPageStart and trackPageEnd calls depend on, and
     * leaves uncaught exceptions to whatever other handler the app has.
     */
    public static void initAnalytics() {
        FlowerCollector.openPageMode(true);
        FlowerCollector.setCaptureUncaughtException(false);
    }

    /**
     * Ends the page before pausing the session, the mirror of trackPageStart, so each start must
     * be matched by one end with the same page name.
     */
    public static void trackPageEnd(final Context context, String pageName) {
        FlowerCollector.onPageEnd(pageName);
        FlowerCollector.onPause(context);
    }

    /**
     * Resumes the session before starting the page, so page timing falls inside the resumed
     * session.
     */
    public static void trackPageStart(final Context context, String pageName) {
        FlowerCollector.onResume(context);
        FlowerCollector.onPageStart(pageName);
    }

    /**
     * Sends a single event identified by id with the given Context.
     */
    public static void trackEvent(final Context context, String id) {
        FlowerCollector.onEvent(context, id);
    }

    /**
     * Decides the region-specific store page in openMarket and getMarketUrl and the quote language
     * in getQuote.
     */
    public static boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.equalsIgnoreCase("") ? true : false;
    }

    /**
     * Builds the same fallback store page URL that openMarket opens when no market app is present.
     */
    public static String getMarketUrl(String packageName) {
        return isChineseLocale() ? "http://coolapk.com/apk/" + packageName : "https://play.google.com/store/apps/details?id=" + packageName;
    }
    /**
     * Returns one of two fixed quotes, chosen by isChineseLocale.
     */
    public static String getQuote() {
        return isChineseLocale() ? "情深还似酒杯深，楚烟湘月两沈沈。" : "Nothing will come of nothing.";
    }
}
