/*
 * Builds a modal input dialog with up to two text fields, an autocomplete field, a message, an
 * icon and three buttons. create() inflates the layout, hides every part and sizes the dialog;
 * each setter then reveals only the part it configures, so create() must come before any other
 * call. Input types go back to plain text either through setInputType or, if no type was chosen,
 * in show(). The positive button collects all three field values, substitutes placeholders for
 * hidden fields and passes them to a ConfirmListener. Each button dismisses the dialog after
 * running its listener.
 */
package mark.via.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mark.via.gq.R;

public class InputDialog {

    @SuppressWarnings("FieldCanBeLocal")
    private final Display display;
    private final Context context;
    /**
     * Set by setInputType or setInputTypeSet; while it is false, show() forces all three fields
     * back to plain text.
     */
    private boolean inputTypeSet = false;

    private TextView titleText, messageText, confirmButton, negativeButton, neutralButton;
    private ImageView iconImage;
    private Dialog dialog;
    private EditText firstInput, secondInput;
    private AutoCompleteTextView dropdownInput;
    private View contentView;

    /**
     * The context is cast to Activity in create() and show(), so it must be an Activity.
     */
    public InputDialog(Context context) {
        this.context = context;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public InputDialog create() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.a3, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        RelativeLayout dialogLayout = contentView.findViewById(R.id.g0);
        titleText = contentView.findViewById(R.id.g1);
        // Every part starts GONE so an unused part takes no space, and the setters below decide
        // what appears.
        titleText.setVisibility(View.GONE);
        firstInput = contentView.findViewById(R.id.g7);
        firstInput.setVisibility(View.GONE);
        secondInput = contentView.findViewById(R.id.g9);
        secondInput.setVisibility(View.GONE);
        dropdownInput = contentView.findViewById(R.id.gb);
        dropdownInput.setVisibility(View.GONE);
        confirmButton = contentView.findViewById(R.id.g4);
        confirmButton.setVisibility(View.GONE);
        iconImage = contentView.findViewById(R.id.g_);
        iconImage.setVisibility(View.GONE);
        negativeButton = contentView.findViewById(R.id.g6);
        negativeButton.setVisibility(View.GONE);
        neutralButton = contentView.findViewById(R.id.g5);
        neutralButton.setVisibility(View.GONE);
        messageText = contentView.findViewById(R.id.g3);
        messageText.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.k);
        dialog.setContentView(contentView);
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();
        int dialogWidth;
        // Width is five sixths of the shorter screen side, so it fits in both orientations;
        // integer division runs first, e.g. a 1080 by 1920 portrait screen gives 1080 / 6 * 5 =
        // 900 px.
        if (deviceWidth >= deviceHeight) {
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

    public InputDialog setTitle(String title) {
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        return this;
    }

    public InputDialog setMessage(String message) {
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(message);
        return this;
    }

    public InputDialog setFirstInput(String hint, String text) {
        firstInput.setVisibility(View.VISIBLE);
        firstInput.setHint(hint);
        firstInput.setText(text);
        // Also makes the view with id g8 visible together with the field.
        contentView.findViewById(R.id.g8).setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setSecondInput(String hint, String text) {
        secondInput.setVisibility(View.VISIBLE);
        secondInput.setHint(hint);
        secondInput.setText(text);
        contentView.findViewById(R.id.ga).setVisibility(View.VISIBLE);
        return this;
    }

    public InputDialog setDropdownInput(String hint, String text, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.m, items);
        dropdownInput.setVisibility(View.VISIBLE);
        dropdownInput.setAdapter(adapter);
        dropdownInput.setHint(hint);
        dropdownInput.setText(text);
        // Opens the suggestion list as soon as the field gains focus, instead of waiting for typed
        // text.
        dropdownInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    dropdownInput.showDropDown();
                }
            }
        });
        contentView.findViewById(R.id.gc).setVisibility(View.VISIBLE);
        return this;
    }

    // which: 2 = second input, 3 = dropdown input, anything else = first input
    public InputDialog setInputType(int which, int type) {
        // All three fields return to plain text first, so only the field chosen here keeps a
        // special type; a second call replaces the first instead of adding to it.
        resetInputTypes(firstInput, secondInput, dropdownInput);
        inputTypeSet = true;
        switch (which) {
            case 2:
                secondInput.setInputType(type);
                break;
            case 3:
                dropdownInput.setInputType(type);
                break;
            default:
                firstInput.setInputType(type);
                break;
        }
        return this;
    }

    /**
     * Passing false makes show() reset all three fields to plain text, which undoes an earlier
     * setInputType.
     */
    public InputDialog setInputTypeSet(boolean inputTypeSet) {
        this.inputTypeSet = inputTypeSet;
        return this;
    }

    private void resetInputTypes(EditText... inputs) {
        for (EditText input : inputs) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    public InputDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public InputDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * The wrapper checks listener for null, so passing null gives an icon that does nothing on
     * tap.
     */
    public InputDialog setIcon(int resId, final View.OnClickListener listener) {
        iconImage.setVisibility(View.VISIBLE);
        iconImage.setImageResource(resId);
        iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public InputDialog setPositiveButton(String text, final ConfirmListener listener) {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(text);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at click time, so they reflect what the user has typed.
                String fi = firstInput.getText().toString();
                String si = secondInput.getText().toString();
                String di = dropdownInput.getText().toString();
                // Hidden inputs get placeholder values so they pass the non-empty check below
                if (firstInput.getVisibility() == View.GONE) {
                    fi = "default";
                }
                if (secondInput.getVisibility() == View.GONE) {
                    si = "default";
                }
                if (dropdownInput.getVisibility() == View.GONE) {
                    di = "";
                }
                // Only the first and second values are checked, so the dropdown value may be
                // empty. If a visible first field is empty, the listener is skipped but the dialog
                // is still dismissed below; e.g. fi "" with si "default" calls nothing.
                if (listener != null && fi.length() > 0 && si.length() > 0) {
                    listener.onConfirm(fi, si, di);
                }
                // The keyboard is hidden using the button's window token before dismissing, so it
                // does not stay open over the screen underneath.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        return this;
    }

    public InputDialog setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Same keyboard hiding as the positive button, done after the caller's listener
                // has run.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(negativeButton.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        return this;
    }

    public InputDialog setNeutralButton(String text, final View.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setText(text);
        neutralButton.setOnClickListener(new View.OnClickListener() {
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

    public void show() {
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // being torn down.
        if (!((Activity) context).isFinishing()) {
            if (!inputTypeSet) {
                resetInputTypes(firstInput, secondInput, dropdownInput);
            }
            dialog.show();
        }
    }

    /**
     * Receives the first, second and dropdown values in that order; hidden text fields arrive as
     * "default" and a hidden dropdown arrives as "".
     */
    public interface ConfirmListener {
        void onConfirm(String firstInput, String secondInput, String dropdownInput);
    }
}
