/*
 * Shows whether each of two add-ons is usable, meaning its package is installed and its flag in
 * AppSettings is on, and lets row clicks change that. A row click goes to toggleAddon, which
 * either offers to open the market for a missing package or flips the stored flag. The check box
 * is then recomputed from install state and settings rather than simply inverted. The boxes are
 * recomputed again in onResume, so a package installed or removed while the screen was away shows
 * correctly on return.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import mark.via.gq.R;
import mark.via.d.AppSettings;
import mark.via.ui.activity.BrowserActivity;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class AddonsSettings extends Activity {
    private Context context;
    private AppSettings settings;

    private CheckBox admCheckBox;
    private CheckBox qrCodeCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.o);

        context = this;
        settings = AppSettings.getInstance(context);

        refreshCheckBoxes();

        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    private void refreshCheckBoxes() {
        admCheckBox = (CheckBox) findViewById(R.id.bv);
        // True when either of the two package names is installed with its own flag on; for
        // example, only the second installed and enabled gives true even if the first one's flag
        // is off.
        admCheckBox.setChecked(
            (AppUtils.isPackageInstalled(context, "com.dv.adm.pay") && settings.isAddonEnabled("com.dv.adm.pay")) || 
            (settings.isAddonEnabled("com.dv.adm") && AppUtils.isPackageInstalled(context, "com.dv.adm"))
        );
        // Taps on the box itself do nothing; only the row handler changes it, and only after
        // settings are updated.
        admCheckBox.setClickable(false);

        qrCodeCheckBox = (CheckBox) findViewById(R.id.bx);
        qrCodeCheckBox.setChecked(AppUtils.isPackageInstalled(context, "mark.qrcode") && settings.isAddonEnabled("mark.qrcode"));
        qrCodeCheckBox.setClickable(false);
    }

    private void toggleAddon(final String addon) {
        // A missing package leaves the stored flag untouched; confirming the dialog opens the
        // market for that package name.
        if (!AppUtils.isPackageInstalled(context, addon)) {
            AppUtils.showConfirmDialog(context, context.getResources().getString(R.string.ce), context.getResources().getString(R.string.dn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openMarket((Activity) context, addon);
                }
            });
        } else {
            // For an installed package the stored flag is inverted.
            settings.setAddonEnabled(addon, !settings.isAddonEnabled(addon));
        }
    }

    public void onSettingsItemClick(View view) {
        switch (view.getId()) {
            case R.id.bt: {
                // Opens the page in BrowserActivity and closes this screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/addon/"), context, BrowserActivity.class));
                finish();

                break;
            }

            case R.id.bu: {
                // The first package name wins when installed; otherwise the second is toggled, and
                // if that one is missing too, toggleAddon shows the market prompt for it.
                if (AppUtils.isPackageInstalled(context, "com.dv.adm.pay")) {
                    toggleAddon("com.dv.adm.pay");
                } else if (AppUtils.isPackageInstalled(context, "com.dv.adm")) {
                    toggleAddon("com.dv.adm");
                } else {
                    toggleAddon("com.dv.adm");
                }

                // Uses the same rule as refreshCheckBoxes, so when only the market prompt was
                // shown the box keeps its previous state.
                boolean isAdmEnabled = 
                (AppUtils.isPackageInstalled(context, "com.dv.adm.pay") && settings.isAddonEnabled("com.dv.adm.pay")) || 
                (settings.isAddonEnabled("com.dv.adm") && AppUtils.isPackageInstalled(context, "com.dv.adm"));

                admCheckBox.setChecked(isAdmEnabled);
                break;
            }

            case R.id.bw: {
                // Same flow as the row above, for a single package name.
                toggleAddon("mark.qrcode");

                boolean isQrCodeEnabled = AppUtils.isPackageInstalled(context, "mark.qrcode") && settings.isAddonEnabled("mark.qrcode");
                qrCodeCheckBox.setChecked(isQrCodeEnabled);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.trackPageEnd(context, "AddonsSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already filled the boxes; repeating it here picks up packages that were
        // installed or removed while the activity was paused.
        refreshCheckBoxes();
        AppUtils.trackPageStart(context, "AddonsSettings");
    }

    public void onTitleBarBtnClick(View view) {
        switch (view.getId()) {
            case R.id.bc: {
                super.onBackPressed();
                break;
            }
        }
    }
}
