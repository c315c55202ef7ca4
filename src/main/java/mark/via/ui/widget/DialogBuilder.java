/*
 * Wraps a ListDialog, and each setter returns this so calls can be chained. Title, message and the
 * negative button go straight to ListDialog, and the cancel flags go to its inner dialog. The
 * positive and neutral buttons are wired here on ListDialog's own button views, so a click runs
 * the listener and then dismisses. show comes last, after the setters.
 */
package mark.via.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Builder-style alert dialog with a title, a message and up to three buttons: a ListDialog with
 * its positive and neutral buttons free. Call create() first. The context must be an Activity.
 */
public class DialogBuilder {

    /**
     * The wrapped dialog; its dialog, positiveButton and neutralButton fields are used directly.
     */
    private final ListDialog base;

    public DialogBuilder(Context context) {
        base = new ListDialog(context);
    }

    public DialogBuilder create() {
        base.create();
        return this;
    }

    public DialogBuilder setTitle(String title) {
        base.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        base.setMessage(message);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        base.dialog.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        base.dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(base.positiveButton, text, listener);
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        base.setNegativeButton(text, listener);
        return this;
    }

    public DialogBuilder setNeutralButton(String text, View.OnClickListener listener) {
        return setButton(base.neutralButton, text, listener);
    }

    /**
     * Shows the button; a click runs the listener, if any, and then dismisses the dialog, as
     * ListDialog's negative button does.
     */
    private DialogBuilder setButton(TextView button, String text, final View.OnClickListener listener) {
        // A button never passed to setButton keeps whatever visibility ListDialog gave it.
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener, so the listener can still read the dialog's views;
                // calling a setter again replaces the earlier listener.
                base.dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Does nothing if the activity is finishing.
     */
    public void show() {
        base.show();
    }
}
