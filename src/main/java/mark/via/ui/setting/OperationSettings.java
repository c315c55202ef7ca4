/*
 * Shows and edits which stored action each key or toolbar gesture triggers, plus one on/off
 * switch, reading and writing through the shared AppSettings instance. onCreate must run
 * setupOptionTexts before setupToggle, because the former is where settings is fetched and the
 * latter reads it at once. A tap on a row reaches onSettingsItemClick, which opens
 * showOptionDialog for that slot with the current action preselected. The dialog's choice is
 * stored and the row's label is redrawn through setOptionText, the single place that turns an
 * action index into text.
 */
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
 * Settings screen that assigns a stored action index to each of seven slots (five keys and two
 * toolbar gestures, numbered 0–6) and flips one boolean toggle. Every change is written to
 * AppSettings at once; there is no separate save step.
 */
public class OperationSettings extends Activity {

    /**
     * Set to this activity in onCreate and used as the Context for AppSettings and for the dialog.
     */
    private Context context;
    /**
     * Bound in setupToggle; both its own listener and the f5 row click act on it.
     */
    private CheckBox toggleBox;
    /**
     * Assigned in setupOptionTexts, not directly in onCreate, so it stays null until that method
     * has run.
     */
    private AppSettings settings;
    /**
     * Label views filled by setupOptionTexts and refreshed by the dialog callback; each shows one
     * slot's current action.
     */
    private TextView backKeyText;
    private TextView forwardKeyText;
    private TextView homeKeyText;
    private TextView menuKeyText;
    private TextView tabKeyText;
    private TextView toolbarLeftGestureText;
    private TextView toolbarRightGestureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.v);

        context = this;

        // Must come first: it assigns settings, which setupToggle reads on its first line.
        setupOptionTexts();
        setupToggle();
        ViewUtils.prepareView(findViewById(R.id.bk), this);
    }

    private void setupToggle() {
        toggleBox = (CheckBox) findViewById(R.id.f6);
        // The state is loaded before the listener is attached, so this initial setChecked does not
        // write the value back.
        toggleBox.setChecked(settings.isOperationToggleEnabled());
        toggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is persisted immediately, including changes made by a row click
                // calling setChecked, since CompoundButton notifies the listener whenever the
                // checked state actually changes.
                settings.setOperationToggleEnabled(isChecked);
            }
        });
    }

    /**
     * Each view shows the action stored for its key or gesture; the lookup order has no effect.
     */
    private void setupOptionTexts() {
        settings = AppSettings.getInstance(context);

        forwardKeyText = (TextView) findViewById(R.id.ep);
        setOptionText(forwardKeyText, settings.getKeyForward());

        backKeyText = (TextView) findViewById(R.id.em);
        setOptionText(backKeyText, settings.getKeyBack());

        homeKeyText = (TextView) findViewById(R.id.es);
        setOptionText(homeKeyText, settings.getKeyHome());

        menuKeyText = (TextView) findViewById(R.id.ev);
        setOptionText(menuKeyText, settings.getKeyMenu());

        tabKeyText = (TextView) findViewById(R.id.ey);
        setOptionText(tabKeyText, settings.getKeyTab());

        toolbarLeftGestureText = (TextView) findViewById(R.id.f1);
        setOptionText(toolbarLeftGestureText, settings.getGestureToolbarLeft());

        toolbarRightGestureText = (TextView) findViewById(R.id.f4);
        setOptionText(toolbarRightGestureText, settings.getGestureToolbarRight());
    }

    /**
     * Maps an action index to its label: 0 through 14 each select one string resource, so a stored
     * 3 shows R.string.eu. A value that matches no case leaves the view's current text as it is.
     */
    private void setOptionText(final TextView view, final int action) {
        switch (action) {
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
     * slot (0–6) picks which setting is written; selected is that slot's current action, preselected
     * in the list. Any other slot drops the choice.
     */
    private void showOptionDialog(final int slot, final int selected) {
        RadioDialog dialog = new RadioDialog(context);
        dialog.create().setTitle(getResources().getString(R.string.gb))
                .setCancelable(true)
                .setItemsFromResource(R.array.k, selected, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is written unchanged as the new action and then drawn with
                        // setOptionText, so the store and the label get the same value; for
                        // example slot 1 with checkedId 3 calls setKeyForward(3) and shows
                        // R.string.eu on forwardKeyText.
                        switch (slot) {
                            case 0:
                                settings.setKeyBack(checkedId);
                                setOptionText(backKeyText, checkedId);
                                break;
                            case 1:
                                settings.setKeyForward(checkedId);
                                setOptionText(forwardKeyText, checkedId);
                                break;
                            case 2:
                                settings.setKeyHome(checkedId);
                                setOptionText(homeKeyText, checkedId);
                                break;
                            case 3:
                                settings.setKeyMenu(checkedId);
                                setOptionText(menuKeyText, checkedId);
                                break;
                            case 4:
                                settings.setKeyTab(checkedId);
                                setOptionText(tabKeyText, checkedId);
                                break;
                            case 5:
                                settings.setGestureToolbarLeft(checkedId);
                                setOptionText(toolbarLeftGestureText, checkedId);
                                break;
                            case 6:
                                settings.setGestureToolbarRight(checkedId);
                                setOptionText(toolbarRightGestureText, checkedId);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Routes each settings row to its dialog slot, passing the slot's current stored value so the
     * list opens on it: el to 0 back, en to 1 forward, eq to 2 home, et to 3 menu, ew to 4 tab, ez
     * to 5 left gesture, f2 to 6 right gesture. The f5 row flips the checkbox, whose listener then
     * saves it; any other id is ignored.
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
            case R.id.f5:
                toggleBox.setChecked(!toggleBox.isChecked());
                break;
        }
    }

    /**
     * Only the bc title button is handled, returning to the previous screen; other ids do nothing.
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
        // Ends the page timing started in onResume under the same label.
        AppUtils.trackPageEnd(context, "OperationSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing each time the screen comes to the front, paired with the trackPageEnd
        // call in onPause.
        AppUtils.trackPageStart(context, "OperationSettings");
    }
}
