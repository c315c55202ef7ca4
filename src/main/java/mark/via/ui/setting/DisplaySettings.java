/*
 * Shows display and browsing toggles backed by AppSettings, plus two choice dialogs for text size
 * and user agent mode. onCreate finds the labels, fills them, then runs one setup method per
 * checkbox. Each setup loads the stored value into its box before attaching the listener that
 * writes changes back, so the initial load never triggers a save. Tapping a row flips its
 * checkbox, which fires that same listener, so box taps and row taps save through one path. The
 * fullscreen box also recolours the status bar and exists only from Android M on.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mark.via.d.AppSettings;
import mark.via.gq.R;
import mark.via.ui.widget.RadioDialog;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class DisplaySettings extends Activity {

    private Activity activity;
    private Context context;
    private AppSettings settings;

    private TextView fontSizeText;
    private TextView userAgentModeText;

    /**
     * Each box is assigned by its setup method; fullscreenBox stays null below Android M.
     */
    private CheckBox nightModeBox;
    private CheckBox desktopModeBox;
    private CheckBox imagesBox;
    private CheckBox cookiesBox;
    private CheckBox zoomBox;
    private CheckBox fullscreenBox;
    private CheckBox adBlockBox;
    private CheckBox scriptsBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.applyTheme(this);

        this.setContentView(R.layout.t);

        context = this;
        activity = this;

        settings = AppSettings.getInstance(context);

        // Both labels must be assigned before updateLabels runs, because it writes to them without
        // null checks.
        fontSizeText = (TextView) findViewById(R.id.cy);
        userAgentModeText = (TextView) findViewById(R.id.d9);

        updateLabels();

        setupNightModeBox();
        setupDesktopModeBox();
        setupImagesBox();
        setupCookiesBox();
        setupZoomBox();
        setupFullscreenBox();
        setupAdBlockBox();
        setupScriptsBox();

        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    /**
     * Text size is stored from 1 to 5 and user agent mode from 0 to 2; a value outside these
     * ranges leaves that label as it was.
     */
    private void updateLabels() {
        switch (settings.getTextSize()) {
            case 1:
                fontSizeText.setText(this.getResources().getString(R.string.gk));
                break;
            case 2:
                fontSizeText.setText(this.getResources().getString(R.string.gj));
                break;
            case 3:
                fontSizeText.setText(this.getResources().getString(R.string.gl));
                break;
            case 4:
                fontSizeText.setText(this.getResources().getString(R.string.gm));
                break;
            case 5:
                fontSizeText.setText(this.getResources().getString(R.string.gn));
                break;
            default:
                break;
        }

        switch (settings.getUserAgentMode()) {
            case 0:
                userAgentModeText.setText(this.getResources().getString(R.string.ht));
                break;
            case 1:
                userAgentModeText.setText(this.getResources().getString(R.string.hu));
                break;
            case 2:
                userAgentModeText.setText(this.getResources().getString(R.string.hs));
                break;
            default:
                break;
        }
    }

    private void setupNightModeBox() {
        nightModeBox = (CheckBox) findViewById(R.id.d0);
        // setChecked comes before the listener is attached, so loading the stored value does not
        // write it straight back. Every setup method below follows the same order.
        nightModeBox.setChecked(settings.isNightMode());
        nightModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setNightMode(isChecked);
            }
        });
    }

    private void setupDesktopModeBox() {
        desktopModeBox = (CheckBox) findViewById(R.id.d2);
        desktopModeBox.setChecked(settings.isDesktopModeEnabled());
        desktopModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDesktopModeEnabled(isChecked);
            }
        });
    }

    private void setupImagesBox() {
        imagesBox = (CheckBox) findViewById(R.id.d4);
        imagesBox.setChecked(settings.isImagesEnabled());
        imagesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setImagesEnabled(isChecked);
            }
        });
    }

    private void setupCookiesBox() {
        cookiesBox = (CheckBox) findViewById(R.id.d6);
        cookiesBox.setChecked(settings.isCookiesEnabled());
        cookiesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setCookiesEnabled(isChecked);
            }
        });
    }

    private void setupZoomBox() {
        zoomBox = (CheckBox) findViewById(R.id.da);
        zoomBox.setChecked(settings.isZoomEnabled());
        zoomBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setZoomEnabled(isChecked);
            }
        });
    }

    private void setupFullscreenBox() {
        // Below Android M the whole row is hidden and the box is never looked up, so the row's
        // click case in onSettingsItemClick cannot be reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.db).setVisibility(View.GONE);
        } else {
            fullscreenBox = (CheckBox) findViewById(R.id.dc);
            fullscreenBox.setChecked(settings.isFullscreen());
            fullscreenBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The listener exists only from M on, so the version check always passes
                        // here. The window changes apply only when the status bar is not tinted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !settings.isStatusBarTinted()) {
                            activity.getWindow().setStatusBarColor(activity.getColor(R.color.a));
                            // Switching on applies colour a with the light status bar flag.
                            // setSystemUiVisibility replaces the whole flag set, so switching off
                            // with SYSTEM_UI_FLAG_VISIBLE (zero) clears every flag, not only the
                            // light one.
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }

                        // The notice appears only when switching on.
                        AppUtils.showAlertDialog(context, context.getResources().getString(R.string.bj),
                                context.getResources().getString(R.string.bk));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !settings.isStatusBarTinted()) {
                            activity.getWindow().setStatusBarColor(activity.getColor(R.color.v));
                            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                    // The setting is saved last, after the window changes and any dialog, for both
                    // states.
                    settings.setFullscreen(isChecked);
                }
            });
        }
    }

    private void setupAdBlockBox() {
        adBlockBox = (CheckBox) findViewById(R.id.de);
        adBlockBox.setChecked(settings.isAdBlockEnabled());
        adBlockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAdBlockEnabled(isChecked);
            }
        });
    }

    private void setupScriptsBox() {
        scriptsBox = (CheckBox) findViewById(R.id.dg);
        scriptsBox.setChecked(settings.isScriptsEnabled());
        scriptsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setScriptsEnabled(isChecked);
            }
        });
    }

    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.cw:
                // Text size is stored from 1 but the dialog works by position: a stored size of 3
                // preselects index 2, and picking the first item (checkedId 0) stores 1.
                new RadioDialog(context).create().setTitle(
                        this.getResources().getString(R.string.h4)).setCancelable(true).setItemsFromResource(R.array.o,
                        settings.getTextSize() - 1, new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setTextSize(checkedId + 1);
                                updateLabels();
                            }
                        }).show();
                break;
            case R.id.cz:
                // Flipping the box fires its listener, which saves the new value, so the row needs
                // no save call of its own.
                nightModeBox.setChecked(!nightModeBox.isChecked());
                break;
            case R.id.d1:
                desktopModeBox.setChecked(!desktopModeBox.isChecked());
                break;
            case R.id.d3:
                imagesBox.setChecked(!imagesBox.isChecked());
                break;
            case R.id.d5:
                cookiesBox.setChecked(!cookiesBox.isChecked());
                break;
            case R.id.d7:
                // User agent mode is stored from 0, so the position is used as-is in both
                // directions: stored 2 preselects the third item.
                new RadioDialog(context).create().setTitle(
                        this.getResources().getString(R.string.hr)).setCancelable(true).setItemsFromResource(R.array.q,
                        settings.getUserAgentMode(), new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setUserAgentMode(checkedId);
                                updateLabels();
                            }
                        }).show();
                break;
            case R.id.d_:
                zoomBox.setChecked(!zoomBox.isChecked());
                break;
            case R.id.db:
                // Reachable only from M on, where fullscreenBox has been assigned; below M this
                // row is gone.
                fullscreenBox.setChecked(!fullscreenBox.isChecked());
                break;
            case R.id.dd:
                adBlockBox.setChecked(!adBlockBox.isChecked());
                break;
            case R.id.df:
                scriptsBox.setChecked(!scriptsBox.isChecked());
                break;
            default:
                break;
        }
    }

    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts under the same name.
        AppUtils.trackPageEnd(context, "DisplaySettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "DisplaySettings");
    }
}
