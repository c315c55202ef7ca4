/*
 * Edits browser options held in the AppSettings singleton. Three rows show the current choice for
 * view mode, user agent and text size as text and open a RadioDialog to change it; the dialog
 * listener stores the picked value and redraws that row's text. Seven check boxes are each loaded
 * from settings and write every change straight back through their own listener. Tapping a row
 * flips its box, which runs that same listener. There is no separate save step, so every change is
 * persisted as it happens.
 */
package mark.via.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mark.via.gq.R;
import mark.via.d.AppSettings;
import mark.via.ui.widget.RadioDialog;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class AdvancedSettings extends Activity {
    private Context context;

    private AppSettings settings;

    /**
     * These three are looked up on the first refresh and then kept, so the refreshes triggered
     * later by dialog listeners skip findViewById.
     */
    private TextView viewModeText;
    private TextView userAgentText;
    private TextView fontSizeText;

    private CheckBox javaScriptCheckBox;
    private CheckBox cookiesCheckBox;
    private CheckBox imagesCheckBox;
    private CheckBox zoomCheckBox;
    private CheckBox textWrapCheckBox;
    private CheckBox desktopModeCheckBox;
    private CheckBox popupCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.p);

        context = this;
        settings = AppSettings.getInstance(context);

        refreshViewModeText();
        refreshUserAgentText();
        refreshFontSizeText();

        bindJavaScriptCheckBox();
        bindCookiesCheckBox();
        bindImagesCheckBox();
        bindZoomCheckBox();
        bindTextWrapCheckBox();
        bindDesktopModeCheckBox();
        bindPopupCheckBox();

        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    private void refreshViewModeText() {
        if (viewModeText == null) {
            viewModeText = (TextView) findViewById(R.id.c1);
        }

        // Stored values 0 and 1 each map to a string; any other value leaves the previous text in
        // place.
        switch (settings.getViewMode()) {
            case 0:
                viewModeText.setText(getResources().getString(R.string.en));
                break;
            case 1:
                viewModeText.setText(getResources().getString(R.string.eo));
                break;
        }
    }

    private void refreshUserAgentText() {
        if (userAgentText == null) {
            userAgentText = (TextView) findViewById(R.id.c4);
        }

        // Values 0, 1 and 2 each select a string; anything else leaves the text unchanged.
        switch (settings.getUserAgent()) {
            case 0:
                userAgentText.setText(getResources().getString(R.string.dx));
                break;
            case 1:
                userAgentText.setText(getResources().getString(R.string.dw));
                break;
            case 2:
                userAgentText.setText(getResources().getString(R.string.dy));
                break;
        }
    }

    private void refreshFontSizeText() {
        if (fontSizeText == null) {
            fontSizeText= (TextView) findViewById(R.id.c7);
        }

        // The stored text size is used as an index into the same array the text-size dialog lists,
        // so picking the third item stores 2 and shows that third entry here.
        fontSizeText.setText(getResources().getStringArray(R.array.n)[settings.getTextSize()]);
    }

    /**
     * The annotation only silences a lint check and has no effect at run time.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindJavaScriptCheckBox() {
        javaScriptCheckBox = (CheckBox) findViewById(R.id.c9);
        // The box is set from settings before the listener is attached, so this initial value is
        // not written back.
        javaScriptCheckBox.setChecked(settings.isJavaScriptEnabled());
        javaScriptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every state change, whether from a direct tap on the box or from
                // setChecked in onSettingsItemClick.
                settings.setJavaScriptEnabled(isChecked);
            }
        });
    }

    private void bindCookiesCheckBox() {
        cookiesCheckBox = (CheckBox) findViewById(R.id.ca);
        // Same order as the JavaScript box: load the stored value first, then attach the writer.
        cookiesCheckBox.setChecked(settings.isCookiesEnabled());
        cookiesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setCookiesEnabled(isChecked);
            }
        });
    }

    private void bindImagesCheckBox() {
        imagesCheckBox = (CheckBox) findViewById(R.id.cc);
        imagesCheckBox.setChecked(settings.isImagesEnabled());
        imagesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setImagesEnabled(isChecked);
            }
        });
    }

    private void bindZoomCheckBox() {
        zoomCheckBox = (CheckBox) findViewById(R.id.ce);
        // Same load-then-listen order as the other boxes.
        zoomCheckBox.setChecked(settings.isZoomEnabled());
        zoomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setZoomEnabled(isChecked);
            }
        });
    }

    private void bindTextWrapCheckBox() {
        textWrapCheckBox = (CheckBox) findViewById(R.id.cg);
        textWrapCheckBox.setChecked(settings.isTextWrapEnabled());
        textWrapCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setTextWrapEnabled(isChecked);
            }
        });
    }

    private void bindDesktopModeCheckBox() {
        desktopModeCheckBox = (CheckBox) findViewById(R.id.ci);
        // Same load-then-listen order as the other boxes.
        desktopModeCheckBox.setChecked(settings.isDesktopModeEnabled());
        desktopModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDesktopModeEnabled(isChecked);
            }
        });
    }

    private void bindPopupCheckBox() {
        popupCheckBox = (CheckBox) findViewById(R.id.ck);
        popupCheckBox.setChecked(settings.isPopupEnabled());
        popupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is stored first, so it is saved even if the notice below is dismissed.
                settings.setPopupEnabled(isChecked);
                // The notice appears only when the option is turned on and the platform is newer
                // than KitKat, that is API level above 19; turning it off, or running on older
                // versions, just stores the value.
                if (isChecked && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    AppUtils.showAlertDialog(context, context.getString(R.string.fh), context.getString(R.string.fi));
                }
            }
        });
    }

    public void onSettingsItemClick(View view) {
        switch (view.getId()) {
            case R.id.bz: {
                // The current mode is passed in to preselect its item, and the checkedId the
                // dialog reports is stored unchanged and read back by refreshViewModeText, so that
                // id is the persisted mode.
                new RadioDialog(context).create().setTitle(getResources().getString(R.string.em)).setCancelable(true)
                        .setItemsFromResource(R.array.i, settings.getViewMode(), new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setViewMode(checkedId);
                                refreshViewModeText();
                            }
                        }).show();

                break;
            }

            case R.id.c2: {
                new RadioDialog(context).create().setTitle(getResources().getString(R.string.ep)).setCancelable(true)
                        .setItemsFromResource(R.array.j, settings.getUserAgent(), new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setUserAgent(checkedId);
                                refreshUserAgentText();
                            }
                        }).show();

                break;
            }

            case R.id.c5: {
                new RadioDialog(context).create().setTitle(getResources().getString(R.string.gv)).setCancelable(true)
                        .setItemsFromResource(R.array.n, settings.getTextSize(), new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setTextSize(checkedId);
                                refreshFontSizeText();
                            }
                        }).show();

                break;
            }

            case R.id.c8: {
                // setChecked fires the box's listener when the state changes, so a row tap
                // persists the new value exactly as a direct tap would.
                javaScriptCheckBox.setChecked(javaScriptCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.c_: {
                cookiesCheckBox.setChecked(cookiesCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.cb: {
                imagesCheckBox.setChecked(imagesCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.cd: {
                zoomCheckBox.setChecked(zoomCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.cf: {
                textWrapCheckBox.setChecked(textWrapCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.ch: {
                desktopModeCheckBox.setChecked(desktopModeCheckBox.isChecked() ? false : true);
                break;
            }

            case R.id.cj: {
                // Turning the popup option on this way also shows the notice from
                // bindPopupCheckBox.
                popupCheckBox.setChecked(popupCheckBox.isChecked() ? false : true);
                break;
            }
        }
    }

    public void onTitleBarBtnClick(View view) {
        switch (view.getId()) {
            case R.id.bc: {
                // Acts like the back key, whose default handling finishes this activity.
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking ends here and starts again in onResume under the same name.
        AppUtils.trackPageEnd(context, "AdvancedSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "AdvancedSettings");
    }
}
