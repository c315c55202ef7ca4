package mark.via.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mark.via.gq.R;
import mark.via.util.ViewUtils;

/**
 * Builder-style alert dialog with a title, a message and up to three buttons, on ListDialog's
 * layout. Call create() first. The context must be an Activity, because it is cast.
 */
public class DialogBuilder {

    private final Context context;

    private TextView titleText, messageText, positiveButton, negativeButton, neutralButton;
    private ScrollView scrollView;
    private Dialog dialog;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder create() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.a4, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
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
        dialog = new Dialog(context, R.style.k);
        dialog.setContentView(contentView);
        int deviceWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // At most 300dp wide and never wider than the display.
        int dialogWidth = Math.min(deviceWidth, ViewUtils.dpToPx(context, 300));
        dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.i);
        }
        return this;
    }

    public DialogBuilder setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
        scrollView.setVisibility(View.VISIBLE);
        // As in ListDialog, a message taller than the screen less 200dp scrolls at that height.
        int maxHeight = ViewUtils.getScreenHeight(context) - ViewUtils.dpToPx(context, 200);
        if (ViewUtils.measureTextHeight(context, message, 16) >= maxHeight) {
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = maxHeight;
            scrollView.setLayoutParams(layoutParams);
        }
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    public DialogBuilder setNeutralButton(String text, View.OnClickListener listener) {
        return setButton(neutralButton, text, listener);
    }

    /**
     * Shows the button; a click runs the listener, if any, and then dismisses the dialog.
     */
    private DialogBuilder setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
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
     * Does nothing if the activity is finishing.
     */
    public void show() {
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }
}
