/*
 * Builds and shows a small popup menu of text rows anchored to a view. Callers call create()
 * first, which makes the PopupWindow and inflates the content layout. They then chain
 * setFocusable, setOutsideTouchable and addItem, and finally call show(). addItem only stores
 * items; show() turns them into TextViews, adds their measured heights to totalHeight, and uses
 * that sum to choose where to place the popup. Each row runs its ItemAction and then dismisses the
 * popup.
 */
package mark.via.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mark.via.gq.R;
import mark.via.util.ViewUtils;

public class ActionPopup {

    /**
     * Cast to Activity in create() and show(), so it must be an Activity context.
     */
    private final Context context;
    private PopupWindow popupWindow;
    private LinearLayout itemContainer;
    private View contentView;
    /**
     * Sum of measured row heights in pixels, filled by populateItems and read by show to place the
     * popup.
     */
    private int totalHeight = 0;
    /**
     * Created on the first addItem call, so it stays null when no item was added.
     */
    private List<MenuItem> items;

    public ActionPopup(Context ctx) {
        this.context = ctx;
    }

    public ActionPopup create() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against the activity content view for its layout params but not attached; it
        // becomes the popup's content in show().
        contentView = LayoutInflater.from(context).inflate(R.layout.a8, (ViewGroup) ((Activity) context).findViewById(android.R.id.content), false);
        itemContainer = contentView.findViewById(R.id.gd);
        return this;
    }

    /**
     * Needs create() to have run first, since popupWindow is null until then.
     */
    public ActionPopup setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public ActionPopup setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
        return this;
    }

    public ActionPopup addItem(String text, ItemAction action) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(new MenuItem(text, action));
        return this;
    }

    private void populateItems() {
        if (items != null && items.size() > 0) {
            int size = items.size();
            // Counts from 1 and reads index i - 1, so items are visited first to last in insertion
            // order.
            for (int i = 1; i <= size; i++) {
                MenuItem menuItem = items.get(i - 1);
                String text = menuItem.text;
                final ItemAction action = menuItem.action;
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setGravity(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Gravity.START : Gravity.LEFT);
                textView.setTextColor(Color.parseColor("#f5f5f5"));
                textView.setBackgroundResource(R.drawable.o);
                textView.setClickable(true);
                textView.setPadding(ViewUtils.dpToPx(context, 15), ViewUtils.dpToPx(context, 10), ViewUtils.dpToPx(context, 15), ViewUtils.dpToPx(context, 10));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.perform();
                        popupWindow.dismiss();
                    }
                });
                // Measuring with width at most the screen width and unbounded height gives each
                // row its natural height before it is attached, so the heights can be summed now.
                textView.measure(View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += textView.getMeasuredHeight();
                itemContainer.addView(textView);
            }
        }
    }

    public void show(View anchorView, int x, int y) {
        if (!((Activity) context).isFinishing()) {
            populateItems();
            popupWindow.setContentView(contentView);
            popupWindow.setAnimationStyle(R.style.i);
            popupWindow.update();
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.n));
            // When the screen height exceeds twice y, the popup drops down from the anchor;
            // otherwise it is placed at an absolute position lifted by the row heights.
            if (ViewUtils.getScreenHeight(context) > y * 2) {
                popupWindow.showAsDropDown(anchorView, x, y);
            } else {
                // In the lower half of the screen, move the popup up by the average item height per extra item
                int size = items.size();
                // Example: 4 items totalling 400 px give an average of 100, so realY = y - 2 * 100
                // = y - 200; with 2 items realY equals y, and with 1 item it moves down by one
                // average row.
                int realY = y - (size - 2) * (totalHeight / size);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, realY);
            }
        }
    }

    /**
     * Callback run when its row is tapped, just before the popup is dismissed.
     */
    public interface ItemAction {
        void perform();
    }

    public class MenuItem {
        final String text;
        final ItemAction action;

        public MenuItem(String text, ItemAction action) {
            this.text = text;
            this.action = action;
        }
    }
}
