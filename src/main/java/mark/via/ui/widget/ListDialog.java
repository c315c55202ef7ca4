/*
 * Builds a dialog that shows either a scrollable message or a list of checkboxes, together with
 * positive and negative buttons. create() inflates the layout, hides the optional parts and sets
 * the width. setMessage and setMultiChoiceItems then reveal the shared scroll area and cap its
 * height so it fits on the screen. On confirm, the checkbox states are encoded as a decimal number
 * and passed as the which argument of a DialogInterface.OnClickListener, with null as the dialog.
 */
package mark.via.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mark.via.gq.R;
import mark.via.util.ViewUtils;

public class ListDialog {

    @SuppressWarnings("FieldCanBeLocal")
    private final Display display;
    private final Context context;

    /**
     * Package-private, unlike the other fields, so classes in this package can reach these views
     * and the dialog directly.
     */
    TextView titleText, messageText, positiveButton, negativeButton, neutralButton;
    Dialog dialog;
    private LinearLayout checkboxContainer;
    private ScrollView scrollView;
    /**
     * Grows on each positive click by one digit per checkbox.
     */
    private String result;

    public ListDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public ListDialog create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.a4, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        RelativeLayout dialogLayout = contentView.findViewById(R.id.g0);
        titleText = contentView.findViewById(R.id.g1);
        titleText.setVisibility(View.GONE);
        scrollView = contentView.findViewById(R.id.g2);
        scrollView.setVisibility(View.GONE);
        messageText = contentView.findViewById(R.id.g3);
        messageText.setVisibility(View.GONE);
        positiveButton = contentView.findViewById(R.id.g4);
        positiveButton.setVisibility(View.GONE);
        negativeButton = contentView.findViewById(R.id.g6);
        negativeButton.setVisibility(View.GONE);
        neutralButton = contentView.findViewById(R.id.g5);
        neutralButton.setVisibility(View.GONE);
        checkboxContainer = contentView.findViewById(R.id.gd);
        dialog = new Dialog(context, R.style.k);
        dialog.setContentView(contentView);
        int deviceWidth = display.getWidth();
        // Width is the screen width but at most 300 dp; e.g. at density 3 the cap is 900 px, so a
        // 720 px wide screen keeps 720.
        int dialogWidth = Math.min(deviceWidth, ViewUtils.dpToPx(context, 300));
        dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.i);
        }
        return this;
    }

    public ListDialog setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        return this;
    }

    public ListDialog setMessage(String message) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
        scrollView.setVisibility(View.VISIBLE);
        // The scroll area may take the screen height minus 200 dp, e.g. 1920 - 600 = 1320 px at
        // density 3. The cap applies only when the text measured at size 16 reaches that height;
        // otherwise the area wraps its content.
        int maxHeight = ViewUtils.getScreenHeight(context) - ViewUtils.dpToPx(context, 200);
        if (ViewUtils.measureTextHeight(context, message, 16) >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            scrollView.setLayoutParams(layoutParams);
        }
        return this;
    }

    public ListDialog setMultiChoiceItems(String[] items, boolean[] checked, String positiveText, final DialogInterface.OnClickListener listener) {
        // The checked states are appended as digits after a leading "2" and passed as the "which" argument
        result = "2";
        scrollView.setVisibility(View.VISIBLE);
        int num = items.length - 1;
        CheckBox chk;
        int totalHeight = 0;
        int itemHeight = 0;
        for (int i = 0; i <= num; i++) {
            chk = (CheckBox) LayoutInflater.from(context).inflate(R.layout.a0, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
            chk.setText(items[i]);
            // A checked array shorter than items leaves the extra boxes unchecked instead of
            // reading past its end.
            if (i > checked.length - 1) {
                chk.setChecked(false);
            } else {
                chk.setChecked(checked[i]);
            }
            checkboxContainer.addView(chk);
            // Only the first checkbox is measured, and every row is counted at that height; e.g.
            // 10 items with a first row of 48 px give 480 px.
            if (itemHeight == 0) {
                chk.measure(View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                itemHeight = chk.getMeasuredHeight();
            }
            totalHeight += itemHeight;
        }
        // Uses the same screen-minus-200 dp cap as setMessage, applied to the summed checkbox
        // height.
        int maxHeight = ViewUtils.getScreenHeight(context) - ViewUtils.dpToPx(context, 200);
        if (totalHeight >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            scrollView.setLayoutParams(layoutParams);
        }
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = checkboxContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View chkView = checkboxContainer.getChildAt(i);
                    // Skips hidden children and any child with id g3, so only visible checkboxes
                    // add digits, in layout order.
                    if (chkView.getVisibility() == View.VISIBLE && chkView.getId() != R.id.g3) {
                        if (((CheckBox) chkView).isChecked()) {
                            result = result + "1";
                        } else {
                            result = result + "0";
                        }
                    }
                }
                if (listener != null) {
                    // Example: boxes that are checked, unchecked, checked append "101", giving
                    // "2101" and which = 2101. The leading 2 keeps leading zeros, so "2001" stays
                    // distinct from "21".
                    listener.onClick(null, Integer.parseInt(result));
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public ListDialog setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Skipped while the activity is finishing.
     */
    public void show() {
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
