/*
 * Shows a non-interactive waiting dialog with up to two lines of text. create() inflates and sizes
 * the dialog with both lines hidden. The setters record which lines to show, and show() reveals
 * them and starts a one-second timer. Each tick replaces the second line with
 * AppUtils.getRandomString() and counts a second. A tick posts the next one only while the dialog
 * is showing, so dismissing the dialog stops the ticks.
 */
package mark.via.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mark.via.gq.R;
import mark.via.util.AppUtils;

public class WaitDialog {

    private boolean firstShown = false, secondShown = false;
    private int seconds = 0;
    /**
     * Bound to the looper of the thread that creates this object, so ticks run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs every 1000 ms; the first run comes one second after show().
     */
    private final Runnable timerGoTick = new Runnable() {
        @Override
        public void run() {
            // Once the dialog is dismissed or the activity is finishing, the tick neither counts
            // nor reposts, which ends the loop.
            if (!((Activity) context).isFinishing() && dialog.isShowing()) {
                seconds++;
                handler.postDelayed(this, 1000);
                secondLine.setText(AppUtils.getRandomString());
            }
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    private final Display display;
    private final Context context;

    private TextView firstLine, secondLine;
    private Dialog dialog;

    public WaitDialog(Context ctx) {
        this.context = ctx;
        display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public WaitDialog create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.a5, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        RelativeLayout dialogLayout = contentView.findViewById(R.id.g0);
        firstLine = contentView.findViewById(R.id.g1);
        firstLine.setVisibility(View.GONE);
        secondLine = contentView.findViewById(R.id.g3);
        secondLine.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.k);
        dialog.setContentView(contentView);
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();
        int dialogWidth;
        if (deviceWidth >= deviceHeight) {
            // Five sixths of the shorter screen side, e.g. a 1080 by 1920 screen gives 1080 / 6 *
            // 5 = 900 px.
            dialogWidth = deviceHeight / 6 * 5;
        } else {
            dialogWidth = deviceWidth / 6 * 5;
        }
        dialogLayout.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.i);
        }
        return this;
    }

    public WaitDialog setFirstLine(String text) {
        this.firstShown = true;
        firstLine.setText(text);
        return this;
    }

    public WaitDialog setSecondLine(String text) {
        this.secondShown = true;
        secondLine.setText(text);
        return this;
    }

    public WaitDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Visibility is applied at show time, so the setters may be called in any order after
     * create().
     */
    private void tryShowView() {
        if (firstShown) {
            firstLine.setVisibility(View.VISIBLE);
        }
        if (secondShown) {
            secondLine.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (!((Activity) context).isFinishing()) {
            tryShowView();
            dialog.show();
            handler.postDelayed(timerGoTick, 1000);
        }
    }

    /**
     * Does nothing while the activity is finishing or when the dialog is not showing.
     */
    public void dismiss() {
        if (!((Activity) context).isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
