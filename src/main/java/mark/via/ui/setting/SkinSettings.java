/*
 * Settings screen for the home page's look. A row click from the layout reaches
 * onSettingsItemClick, which opens a radio or input dialog or toggles the logo box. Every accepted
 * value is written to the shared AppSettings. Then onChanged sends notifyChanged with code 1, and
 * refreshSummaries rereads all values into the row texts. Invalid color or dim input is dropped
 * without a message and the stored value stays as it was. onResume and onPause track the start and
 * end of the page.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mark.via.d.AppSettings;
import mark.via.gq.R;
import mark.via.ui.widget.InputDialog;
import mark.via.ui.widget.RadioDialog;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

/**
 * The look of the home page: search bar style, logo shape, background and custom CSS or logo.
 * Every change is stored, marks change code 1 (home page) and redraws the summaries.
 */
public class SkinSettings extends Activity {

    private Context context;
    private AppSettings settings;
    /**
     * Kept so that a tap anywhere on the row can toggle it; the box's own listener does the
     * storing.
     */
    private CheckBox logoBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.y);
        context = this;
        settings = AppSettings.getInstance(context);

        logoBox = (CheckBox) findViewById(R.id.skin_logo_box);
        // Only shape 1 shows as checked; any other stored value shows unchecked and becomes 0 or 1
        // on the next toggle.
        logoBox.setChecked(settings.getLogoShape() == 1);
        logoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setLogoShape(isChecked ? 1 : 0);
                onChanged();
            }
        });
        // Summaries are filled once here; later edits refresh them through onChanged.
        refreshSummaries();
        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    /**
     * Rereads every value, not just the changed one, so all rows stay in step after any edit. The
     * stored style indexes skin_styles directly, so it must lie within that array. The color is
     * masked to 24 bits and shown as upper-case hex, e.g. 0xFF336699 gives "#336699".
     */
    private void refreshSummaries() {
        // Shown for image, CSS and logo whenever the stored value is empty.
        String defaultText = getString(R.string.skin_default);
        ((TextView) findViewById(R.id.skin_style_text)).setText(
                getResources().getStringArray(R.array.skin_styles)[settings.getSearchBarStyle()]);
        ((TextView) findViewById(R.id.skin_color_text)).setText(
                String.format("#%06X", 0xFFFFFF & settings.getBackgroundColor()));
        ((TextView) findViewById(R.id.skin_image_text)).setText(
                settings.getBackgroundImage().isEmpty() ? defaultText : settings.getBackgroundImage());
        ((TextView) findViewById(R.id.skin_dim_text)).setText(String.valueOf(settings.getBackgroundDim()));
        ((TextView) findViewById(R.id.skin_css_text)).setText(
                settings.getHomeCss().isEmpty() ? defaultText : settings.getHomeCss());
        ((TextView) findViewById(R.id.skin_logo_html_text)).setText(
                settings.getHomeLogo().isEmpty() ? defaultText : settings.getHomeLogo());
    }

    /** Tells the browser to rebuild its home page, then redraws the summaries. */
    private void onChanged() {
        settings.notifyChanged(new int[]{1});
        refreshSummaries();
    }

    /** An input dialog with the first input holding text and a cancel button; add OK and show. */
    private InputDialog buildInputDialog(int titleId, String text) {
        // Callers add the OK button themselves, because each confirm handler parses and stores its
        // input differently.
        return new InputDialog(this).create()
                .setTitle(getString(titleId))
                .setCanceledOnTouchOutside(true)
                .setFirstInput("", text)
                .setNegativeButton(getString(R.string.a1), null);
    }

    private void showStyleDialog() {
        // The checkedId handed back is stored as the style index, which refreshSummaries then uses
        // to index skin_styles.
        new RadioDialog(this).create()
                .setTitle(getString(R.string.skin_style))
                .setCancelable(true)
                .setItemsFromResource(R.array.skin_styles, settings.getSearchBarStyle(),
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                settings.setSearchBarStyle(checkedId);
                                onChanged();
                            }
                        })
                .show();
    }

    private void showColorDialog() {
        // Prefilled in lower-case hex without alpha, e.g. "#336699".
        buildInputDialog(R.string.skin_color, String.format("#%06x", 0xFFFFFF & settings.getBackgroundColor()))
                .setPositiveButton(getString(R.string.a2), new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String firstInput, String secondInput, String thirdInput) {
                        int color;
                        try {
                            // Color.parseColor takes "#RRGGBB", "#AARRGGBB" and some color names;
                            // "#RRGGBB" gives an opaque color. Anything else throws, and the input
                            // is dropped with nothing stored.
                            color = Color.parseColor(firstInput.trim());
                        } catch (IllegalArgumentException e) {
                            return;
                        }
                        settings.setBackgroundColor(color);
                        onChanged();
                    }
                })
                .show();
    }

    private void showImageDialog() {
        buildInputDialog(R.string.skin_image, settings.getBackgroundImage())
                .setPositiveButton(getString(R.string.a2), new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String firstInput, String secondInput, String thirdInput) {
                        // The trimmed text is stored as given; an empty value brings back the
                        // default summary.
                        settings.setBackgroundImage(firstInput.trim());
                        onChanged();
                    }
                })
                .setNeutralButton(getString(R.string.skin_default), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty string means no custom image, which matches the empty check in
                        // refreshSummaries.
                        settings.setBackgroundImage("");
                        onChanged();
                    }
                })
                .show();
    }

    private void showDimDialog() {
        buildInputDialog(R.string.skin_dim, String.valueOf(settings.getBackgroundDim()))
                .setInputType(1, InputType.TYPE_CLASS_NUMBER)
                .setPositiveButton(getString(R.string.a2), new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String firstInput, String secondInput, String thirdInput) {
                        int dim;
                        try {
                            // Non-numeric or empty input throws here and leaves the stored dim
                            // unchanged.
                            dim = Integer.parseInt(firstInput.trim());
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Values outside 0 to 100 are ignored without a message; for example, 150
                        // changes nothing.
                        if (dim >= 0 && dim <= 100) {
                            settings.setBackgroundDim(dim);
                            onChanged();
                        }
                    }
                })
                .show();
    }

    /** Custom CSS (css true) or custom logo HTML; the neutral button goes back to the built-in one. */
    private void showCodeDialog(final boolean css) {
        // One dialog serves both fields: css picks the title and prefill here and the setter in
        // storeCode.
        buildInputDialog(css ? R.string.skin_css : R.string.skin_logo_html,
                css ? settings.getHomeCss() : settings.getHomeLogo())
                .setPositiveButton(getString(R.string.a2), new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String firstInput, String secondInput, String thirdInput) {
                        // Code is stored untrimmed, unlike the image and color inputs.
                        storeCode(css, firstInput);
                    }
                })
                .setNeutralButton(getString(R.string.skin_default), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty code means the built-in CSS or logo, and the summary then shows
                        // the default text.
                        storeCode(css, "");
                    }
                })
                .show();
    }

    /**
     * Shared by the OK and default buttons, so both paths end in onChanged.
     */
    private void storeCode(boolean css, String code) {
        if (css) {
            settings.setHomeCss(code);
        } else {
            settings.setHomeLogo(code);
        }
        onChanged();
    }

    /**
     * Maps each row id to its action. The logo row only flips the box, and the box's listener then
     * stores the value and notifies.
     */
    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.skin_style_row:
                showStyleDialog();
                break;
            case R.id.skin_logo_row:
                logoBox.setChecked(!logoBox.isChecked());
                break;
            case R.id.skin_color_row:
                showColorDialog();
                break;
            case R.id.skin_image_row:
                showImageDialog();
                break;
            case R.id.skin_dim_row:
                showDimDialog();
                break;
            case R.id.skin_css_row:
                showCodeDialog(true);
                break;
            case R.id.skin_logo_html_row:
                showCodeDialog(false);
                break;
            default:
                break;
        }
    }

    /**
     * Only the title bar's back button is handled; clicks from any other id do nothing.
     */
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
        // Paired with trackPageStart in onResume under the same page name.
        AppUtils.trackPageEnd(context, "SkinSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "SkinSettings");
    }
}
