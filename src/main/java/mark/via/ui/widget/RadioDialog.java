/*
 * Shows a single-choice list of radio buttons that closes as soon as a choice is made. create()
 * inflates the layout, hides the title and sizes the dialog. setTitle only records that a title
 * exists, and show() makes it visible. setItems adds one button per string and uses its index as
 * the view id, so the listener's checkedId is the chosen position.
 */
package mark.via.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mark.via.gq.R;

public class RadioDialog {

    @SuppressWarnings("FieldCanBeLocal")
    private final Display display;
    private final Context context;

    private TextView titleText;
    private Dialog dialog;
    private RadioGroup rg;
    /**
     * Set by setTitle and read by tryShowView when the dialog is shown.
     */
    private boolean titleShown = false;

    public RadioDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public RadioDialog create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against the activity content view without attaching, so the context must be an
        // Activity.
        View contentView = inflater.inflate(R.layout.a7, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        RelativeLayout dialogLayout = contentView.findViewById(R.id.g0);
        titleText = contentView.findViewById(R.id.g1);
        rg = contentView.findViewById(R.id.gf);
        titleText.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.k);
        dialog.setContentView(contentView);
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();
        int dialogWidth;
        if (deviceWidth >= deviceHeight) {
            // Width is five eighths of the shorter screen side with division first, e.g. 1080 px
            // gives 1080 / 8 * 5 = 675 px.
            dialogWidth = deviceHeight / 8 * 5;
        } else {
            dialogWidth = deviceWidth / 8 * 5;
        }
        dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.i);
        }
        return this;
    }

    public RadioDialog setTitle(String title) {
        this.titleShown = true;
        titleText.setText(title);
        return this;
    }

    public RadioDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public RadioDialog setItems(String[] items, int selected, final RadioGroup.OnCheckedChangeListener listener) {
        int size = items.length;
        for (int i = 0; i < size; i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.a6, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
            rb.setText(items[i]);
            // Ids run from 0 to length - 1, so checkedId maps straight back to an index into
            // items.
            rb.setId(i);
            // The current selection is marked only by a different button drawable, not by checking
            // it, so tapping that button still fires the change listener.
            if (i == selected) {
                rb.setButtonDrawable(context.getDrawable(R.drawable.a0));
            }
            rg.addView(rb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) {
                    listener.onCheckedChanged(group, checkedId);
                }
                // Any change dismisses the dialog after the caller's listener has run, whether or
                // not a listener was given.
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Loads a string array resource and delegates to setItems with the same selection and
     * listener.
     */
    public RadioDialog setItemsFromResource(int arrayId, int selected, final RadioGroup.OnCheckedChangeListener listener) {
        return setItems(context.getResources().getStringArray(arrayId), selected, listener);
    }

    private void tryShowView() {
        if (titleShown) {
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (!((Activity) context).isFinishing()) {
            tryShowView();
            dialog.show();
        }
    }
}
