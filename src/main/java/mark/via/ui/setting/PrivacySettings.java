/*
 * Binds seven privacy checkboxes to matching boolean getters and setters of AppSettings, so every
 * check or uncheck is stored at once. onCreate fetches settings first and then runs the seven init
 * methods, each of which loads a box's saved state before attaching the listener that writes it
 * back. Tapping a row goes through onSettingsItemClick, which flips the box and lets its listener
 * do the saving. Two rows depend on the API level: one is hidden on older releases, the other on
 * newer ones.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import mark.via.gq.R;
import mark.via.d.AppSettings;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class PrivacySettings extends Activity {

    private Context context;
    /**
     * Fetched in onCreate before any init method runs, since each one reads from it immediately.
     */
    private AppSettings settings;

    /**
     * Each box mirrors one stored privacy flag; checkBox6 is assigned only below KITKAT and stays
     * null otherwise.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.w);

        context = this;
        settings = AppSettings.getInstance(this);

        initFirstCheckBox();
        initSecondCheckBox();
        initThirdCheckBox();
        initFourthCheckBox();
        initFifthCheckBox();
        initSixthCheckBox();
        initSeventhCheckBox();

        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    private void initFirstCheckBox() {
        checkBox1 = (CheckBox) findViewById(R.id.f8);
        // Loading the saved value before setting the listener keeps this first setChecked from
        // writing back to AppSettings; every init method uses the same order.
        checkBox1.setChecked(settings.isPrivacyOption1Enabled());
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption1Enabled(isChecked);
            }
        });
    }

    private void initSecondCheckBox() {
        // At API level LOLLIPOP and below the f9 row is hidden, yet the checkbox below is still
        // loaded and bound, so its stored value is kept and the listener stays in place.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.f9).setVisibility(View.GONE);
        }

        checkBox2 = (CheckBox) findViewById(R.id.f_);
        checkBox2.setChecked(settings.isPrivacyOption2Enabled());
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption2Enabled(isChecked);
            }
        });
    }

    private void initThirdCheckBox() {
        checkBox3 = (CheckBox) findViewById(R.id.fb);
        checkBox3.setChecked(settings.isPrivacyOption3Enabled());
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption3Enabled(isChecked);
            }
        });
    }

    private void initFourthCheckBox() {
        checkBox4 = (CheckBox) findViewById(R.id.fd);
        checkBox4.setChecked(settings.isPrivacyOption4Enabled());
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption4Enabled(isChecked);
            }
        });
    }

    private void initFifthCheckBox() {
        checkBox5 = (CheckBox) findViewById(R.id.ff);
        checkBox5.setChecked(settings.isPrivacyOption5Enabled());
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption5Enabled(isChecked);
            }
        });
    }

    private void initSixthCheckBox() {
        // From KITKAT on, the fg row is hidden and this checkbox is never looked up or bound; only
        // older releases load and store the sixth option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.fg).setVisibility(View.GONE);
        } else {
            checkBox6 = (CheckBox) findViewById(R.id.fh);
            checkBox6.setChecked(settings.isPrivacyOption6Enabled());
            checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    settings.setPrivacyOption6Enabled(isChecked);
                }
            });
        }
    }

    private void initSeventhCheckBox() {
        checkBox7 = (CheckBox) findViewById(R.id.fj);
        checkBox7.setChecked(settings.isPrivacyOption7Enabled());
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPrivacyOption7Enabled(isChecked);
            }
        });
    }

    /**
     * Each row id maps to one checkbox: f7 to the first, f9 to the second, and so on through fi
     * for the seventh. Flipping with setChecked fires that box's listener, so the new value is
     * saved the same way as a direct tap on the box.
     */
    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.f7:
                checkBox1.setChecked(!checkBox1.isChecked());
                break;
            case R.id.f9:
                checkBox2.setChecked(!checkBox2.isChecked());
                break;
            case R.id.fa:
                checkBox3.setChecked(!checkBox3.isChecked());
                break;
            case R.id.fc:
                checkBox4.setChecked(!checkBox4.isChecked());
                break;
            case R.id.fe:
                checkBox5.setChecked(!checkBox5.isChecked());
                break;
            case R.id.fg:
                checkBox6.setChecked(!checkBox6.isChecked());
                break;
            case R.id.fi:
                checkBox7.setChecked(!checkBox7.isChecked());
                break;
        }
    }

    /**
     * Only the bc title button acts, returning to the previous screen.
     */
    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc: // back
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with trackPageStart in onResume under the label PrivacySettings.
        AppUtils.trackPageEnd(context, "PrivacySettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "PrivacySettings");
    }
}
