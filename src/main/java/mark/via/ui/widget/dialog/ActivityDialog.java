/*
 * Adds a bar to the activity's content frame as soon as it is constructed; there is no separate
 * show call. The constructor builds the message and an optional button, attaches the bar at the
 * bottom and schedules its removal on the main looper. The button and the timer both go through
 * dismiss, whose parent check lets removal and the timeout callback happen at most once.
 */
package mark.via.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mark.via.util.ViewUtils;

/**
 * A bar at the bottom of the activity that shows a text at once and goes away by itself after
 * three seconds. It may hold one button.
 */
public class ActivityDialog {

    /**
     * Milliseconds passed to postDelayed.
     */
    private static final int DURATION = 3000;

    private final FrameLayout content;
    private final LinearLayout bar;

    public ActivityDialog(Activity activity, String text) {
        this(activity, text, null, null, null);
    }

    /**
     * The button shows buttonText and runs action, then removes the bar. When the bar goes away
     * by itself, timeout runs if it is not null.
     */
    public ActivityDialog(Activity activity, String text, String buttonText,
                          final View.OnClickListener action, final View.OnClickListener timeout) {
        // The activity's root content frame; being a FrameLayout, it lets the bar overlay the
        // layout instead of taking space in it.
        content = activity.findViewById(android.R.id.content);
        bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xEE323232);
        int padding = ViewUtils.dpToPx(activity, 14);
        bar.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the message fill whatever width the button leaves.
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Without buttonText no button is added, so action never runs.
        if (buttonText != null) {
            TextView button = new TextView(activity);
            button.setText(buttonText);
            button.setTextColor(0xFF80CBC4);
            button.setPadding(padding, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null) {
                        action.onClick(v);
                    }
                    // Removes the bar after action runs, so the later timer finds it gone and
                    // skips timeout.
                    dismiss();
                }
            });
            bar.addView(button);
        }
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The main looper keeps the delayed removal on the UI thread, which owns the view tree.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // timeout runs only if the timer itself removed the bar, not after a button click;
                // it receives the bar as its view.
                if (dismiss() && timeout != null) {
                    timeout.onClick(bar);
                }
            }
        }, DURATION);
    }

    /**
     * Removes the bar; false when it was already gone.
     */
    private boolean dismiss() {
        // A null parent means the button or the timer has already removed the bar.
        if (bar.getParent() == null) {
            return false;
        }
        content.removeView(bar);
        return true;
    }
}
