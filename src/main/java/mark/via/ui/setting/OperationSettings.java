package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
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

/**
 * Settings screen that assigns a stored action index to each of seven slots (optionText0–6) and
 * flips one boolean toggle. Every change is written to AppSettings at once; there is no separate
 * save step.
 */
public class OperationSettings extends Activity {

    private Context context;
    private CheckBox toggleBox;
    private AppSettings settings;
    private TextView optionText0;
    private TextView optionText1;
    private TextView optionText2;
    private TextView optionText3;
    private TextView optionText4;
    private TextView optionText5;
    private TextView optionText6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.v);

        // context must be set before setupOptionTexts, which passes it to AppSettings.getInstance.
        context = this;

        // setupOptionTexts assigns settings and setupToggle reads it, so this order must stay;
        // swapping the two calls dereferences a null settings.
        setupOptionTexts();
        setupToggle();
        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    private void setupToggle() {
        toggleBox = (CheckBox) findViewById(R.id.f6);
        toggleBox.setChecked(settings.isOperationToggleEnabled());
        toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setOperationToggleEnabled(isChecked);
            }
        });
    }

    /**
     * Each view is paired with the getter of the same number; the lookup order has no effect.
     */
    private void setupOptionTexts() {
        settings = AppSettings.getInstance(context);

        optionText1 = (TextView) findViewById(R.id.ep);
        setOptionText(optionText1, settings.getKeyForward());

        optionText0 = (TextView) findViewById(R.id.em);
        setOptionText(optionText0, settings.getKeyBack());

        optionText2 = (TextView) findViewById(R.id.es);
        setOptionText(optionText2, settings.getKeyHome());

        optionText3 = (TextView) findViewById(R.id.ev);
        setOptionText(optionText3, settings.getKeyMenu());

        optionText4 = (TextView) findViewById(R.id.ey);
        setOptionText(optionText4, settings.getKeyTab());

        optionText5 = (TextView) findViewById(R.id.f1);
        setOptionText(optionText5, settings.getGestureToolbarLeft());

        optionText6 = (TextView) findViewById(R.id.f4);
        setOptionText(optionText6, settings.getGestureToolbarRight());
    }

    /**
     * Maps an action index 0–14 to its label. A value with no case leaves the view's current text
     * untouched, so an out-of-range stored value shows whatever the layout already held.
     */
    private void setOptionText(final TextView view, final int slot) {
        switch (slot) {
            case 0:
                view.setText(getResources().getString(R.string.f3));
                break;
            case 1:
                view.setText(getResources().getString(R.string.f6));
                break;
            case 2:
                view.setText(getResources().getString(R.string.f7));
                break;
            case 3:
                view.setText(getResources().getString(R.string.eu));
                break;
            case 4:
                view.setText(getResources().getString(R.string.ez));
                break;
            case 5:
                view.setText(getResources().getString(R.string.f1));
                break;
            case 6:
                view.setText(getResources().getString(R.string.et));
                break;
            case 7:
                view.setText(getResources().getString(R.string.f4));
                break;
            case 8:
                view.setText(getResources().getString(R.string.f5));
                break;
            case 9:
                view.setText(getResources().getString(R.string.ev));
                break;
            case 10:
                view.setText(getResources().getString(R.string.f0));
                break;
            case 11:
                view.setText(getResources().getString(R.string.f2));
                break;
            case 12:
                view.setText(getResources().getString(R.string.ex));
                break;
            case 13:
                view.setText(getResources().getString(R.string.ey));
                break;
            case 14:
                view.setText(getResources().getString(R.string.ew));
                break;
            case R.id.f5: // a view id rather than an option index: toggles the checkbox
                this.toggleBox.setChecked(!this.toggleBox.isChecked());
                break;
        }
    }

    /**
     * id picks which slot (0–6) is written; selected is that slot's current action, preselected in
     * the list. Any other id drops the choice.
     */
    private void showOptionDialog(final int id, final int selected) {
        RadioDialog dialog = new RadioDialog(context);
        dialog.create().setTitle(getResources().getString(R.string.gb))
                .setCancelable(true)
                .setItemsFromResource(R.array.k, selected, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is stored as-is and also fed to setOptionText, so the value
                        // RadioDialog reports has to use the same 0–14 numbering that
                        // setOptionText labels. Saving and relabelling together keeps the screen
                        // in step with the stored value without a reload.
                        switch (id) {
                            case 0:
                                settings.setKeyBack(checkedId);
                                setOptionText(optionText0, checkedId);
                                break;
                            case 1:
                                settings.setKeyForward(checkedId);
                                setOptionText(optionText1, checkedId);
                                break;
                            case 2:
                                settings.setKeyHome(checkedId);
                                setOptionText(optionText2, checkedId);
                                break;
                            case 3:
                                settings.setKeyMenu(checkedId);
                                setOptionText(optionText3, checkedId);
                                break;
                            case 4:
                                settings.setKeyTab(checkedId);
                                setOptionText(optionText4, checkedId);
                                break;
                            case 5:
                                settings.setGestureToolbarLeft(checkedId);
                                setOptionText(optionText5, checkedId);
                                break;
                            case 6:
                                settings.setGestureToolbarRight(checkedId);
                                setOptionText(optionText6, checkedId);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Row ids do not follow slot order (el is slot 0, f2 is slot 6); this switch is the only place
     * that pairs a row with its slot.
     */
    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.f2:
                showOptionDialog(6, settings.getGestureToolbarRight());
                break;
            case R.id.ew:
                showOptionDialog(4, settings.getKeyTab());
                break;
            case R.id.eq:
                showOptionDialog(2, settings.getKeyHome());
                break;
            case R.id.ez:
                showOptionDialog(5, settings.getGestureToolbarLeft());
                break;
            case R.id.et:
                showOptionDialog(3, settings.getKeyMenu());
                break;
            case R.id.en:
                showOptionDialog(1, settings.getKeyForward());
                break;
            case R.id.el:
                showOptionDialog(0, settings.getKeyBack());
                break;
            // Only flips the checkbox; its change listener does the saving.
            case R.id.f5:
                toggleBox.setChecked(!toggleBox.isChecked());
                break;
        }
    }

    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc: // back
                super.onBackPressed();
                break;
        }
    }

    /**
     * Paired with trackPageStart in onResume; both must use the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.trackPageEnd(context, "OperationSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "OperationSettings");
    }
}
