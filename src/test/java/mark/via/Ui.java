/*
 * Static helpers that drive screens the way a user would and then flush the main looper, so each
 * step's posted work has run before the next assertion. Dialog helpers act on the latest dialog
 * Robolectric recorded. Popups are found through the window manager's views. The text helpers read
 * TextViews by id or walk a whole window.
 */
package mark.via;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import mark.via.gq.R;
import mark.via.task.TaskRunner;

/** What a user does on a screen under Robolectric, for the tests. */
public final class Ui {
    /** Runs what the main looper holds now. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the tasks queued on TaskRunner, then runs the main looper. */
    public static void drain() throws Exception {
        // Submits an empty task and waits for it. The wait covers the tasks queued before it as
        // long as TaskRunner runs them in submission order. After ten seconds get throws
        // TimeoutException instead of hanging the test.
        TaskRunner.getInstance().submit(() -> { }).get(10, TimeUnit.SECONDS);
        idle();
    }

    public static Dialog dialog() {
        // This is the most recent dialog, which may already be dismissed, so a test that cares
        // checks isShowing.
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(Activity activity, int id) {
        // performClick only runs the listener; the idle after it lets dialogs, messages or
        // activity starts posted by that listener take effect.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a view of the dialog on screen: g4 confirm / positive, g6 negative, g5 neutral. */
    public static void tap(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    /** Picks item index of the RadioDialog on screen. */
    public static void choose(int index) {
        RadioGroup group = dialog().findViewById(R.id.gf);
        // Children are counted in layout order, so index 0 is the first choice shown.
        group.getChildAt(index).performClick();
        idle();
    }

    /** Fills the InputDialog on screen (null leaves a field as it is) and confirms it. */
    public static void type(String first, String second) {
        if (first != null) {
            ((EditText) dialog().findViewById(R.id.g7)).setText(first);
        }
        if (second != null) {
            ((EditText) dialog().findViewById(R.id.g9)).setText(second);
        }
        tap(R.id.g4);
    }

    /** Taps the item with this label in the ActionPopup that the activity shows. */
    public static void menu(Activity activity, String label) {
        // The popup is a window of its own, not part of the activity's view tree, so every view
        // the window manager has added is searched for a gd list. The first item whose text equals
        // the label is clicked. Items must be TextViews, or the cast fails.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            ViewGroup items = window.findViewById(R.id.gd);
            for (int i = 0; items != null && i < items.getChildCount(); i++) {
                if (label.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                    items.getChildAt(i).performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached when no window holds the list or no label matches; the test then fails with the
        // label named.
        throw new AssertionError("no menu item " + label);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Every visible text of the activity's window, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Follows the same visibility rule as Launch.print: a hidden view hides its subtree. Buttons
     * and edit fields are TextViews too, so their text is included; an empty one adds a blank
     * line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
