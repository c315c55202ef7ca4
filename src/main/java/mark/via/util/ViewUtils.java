/*
 * Stateless static helpers for views and the screen: showing or hiding a view with an optional
 * animation, applying the window theme, reading display metrics, mixing and testing colours, and
 * small effects such as a shake. The animation and theme helpers read the AppSettings singleton on
 * each call. The rest depend only on their arguments and the context's resources.
 */
package mark.via.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import mark.via.d.AppSettings;
import mark.via.gq.R;

public class ViewUtils {

    /**
     * Acts only on a GONE view. The animation is skipped when none is given or when animations are
     * off in AppSettings, but the view still becomes visible.
     */
    public static void showWithAnimation(Context context, View view, Animation anim){
        if(view != null && view.getVisibility() == View.GONE){
            AppSettings settings = AppSettings.getInstance(context);
            if(anim != null && settings.isAnimationEnabled()){
                view.startAnimation(anim);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE view is hidden, so INVISIBLE ones are ignored; the view ends GONE even
     * without animation.
     */
    public static void hideWithAnimation(Context context, View view, Animation anim){
        if(view != null && view.getVisibility() == View.VISIBLE){
            AppSettings settings = AppSettings.getInstance(context);
            if(anim != null && settings.isAnimationEnabled()){
                view.startAnimation(anim);
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The alternative theme wins. The light status bar applies only without it and from API 23.
     * setTheme affects only views inflated afterwards, so call this before setContentView.
     */
    public static void applyTheme(Activity activity) {
        AppSettings settings = AppSettings.getInstance(activity);

        if (settings.useAlternativeTheme()) {
            activity.setTheme(R.style.f);
        } else if (settings.useLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(activity.getColor(R.color.a));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public static void applyTextColor(Context context, TextView tv, boolean hasInvertedTheme) {
        if(tv != null){
            tv.setTextColor(context.getColor(hasInvertedTheme ? R.color.o : R.color.m));
        }
    }

    public static int dpToPx(Context context, int dps) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values: 10 dp at density 2.75 is 27.5, plus 0.5 is 28.
        // Negative values truncate toward zero instead.
        return (int) ((dps * density) + 0.5f);
    }

    public static float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenMinSize(Context context) {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        // Takes the shorter side, which is the same in portrait and landscape.
        return Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics mDisplayMetrics =context.getResources().getDisplayMetrics();
        return mDisplayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        return mDisplayMetrics.widthPixels;
    }

    public static int getContentHeight(Context context) {
        // Needs an Activity context, since getStatusBarHeight casts it.
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    private static int getStatusBarHeight(Context context){
        // A fullscreen window has no status bar, so nothing is subtracted.
        if((((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
            return 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static int measureTextHeight(Context context, String text, int textSize){
        TextView tmp = new TextView(context);
        tmp.setText(text);
        tmp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Width is capped at the screen width so the text wraps, and height is unspecified so the
        // result covers every wrapped line.
        tmp.measure(View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tmp.getMeasuredHeight();
    }

    public static void prepareView(View v, Activity context){
    }

    /**
     * ratio weights colorFrom: red (255,0,0) to blue (0,0,255) at 0.25 gives 63.75 and 191.25,
     * truncated to 63 and 191. Alpha is dropped, so the result is opaque.
     */
    public static int blendColors(int colorFrom, int colorTo, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = Color.red(colorFrom) * ratio + Color.red(colorTo) * inverseRatio;
        float g = Color.green(colorFrom) * ratio + Color.green(colorTo) * inverseRatio;
        float b = Color.blue(colorFrom) * ratio + Color.blue(colorTo) * inverseRatio;
        return Color.rgb((int) r & 0xff, (int) g & 0xff, (int) b & 0xff);
    }

    public static void tintImages(int color, ImageView... image){
        for (ImageView imageView : image) {
            if(imageView != null){
                imageView.setColorFilter(color);
            }
        }
    }

    public static int sampleViewColor(View view){
        //Get a color from the view's top-left pixel
        int color;
        if(view == null){
            color = Color.WHITE;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view draws from its origin into a 1×1 canvas, so only its top-left pixel lands
            // in the bitmap; transparent areas give zero alpha.
            view.draw(canvas);
            color = bitmap.getPixel(0, 0);
        }

        return color;
    }

    /**
     * Uses the standard luma weights: white scores 255 and is light, while pure green scores about
     * 150 and is dark.
     */
    public static boolean isLightColor(int color) {
        //Perceived brightness threshold
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) >= 192;
    }

    public static String randomColor() {
        // Each channel is 100 to 227, because Math.random stays below 1. Red being at least 0x64
        // keeps the hex at six digits; for example, 0x64, 0x80, 0xe3 gives "#6480e3".
        int R = (int) (Math.random() * 128 + 100) << 16;
        int G = (int) (Math.random() * 128 + 100) << 8;
        int B = (int) (Math.random() * 128 + 100);
        return "#" + Integer.toHexString(R | G | B);
    }

    public static boolean isTabletLayout(Context context){
        // Only the large and xlarge size buckets count as tablets.
        switch(context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK){
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return true;
            default:
                return false;
        }
    }

    public static void shakeView(View view) {
        // Runs only above API 11; on 11 and earlier nothing happens.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && view != null){
            int r = ViewUtils.dpToPx(view.getContext(), 10);
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.ABSOLUTE , -r,
                    Animation.ABSOLUTE , +r,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            translate.setDuration(80);
            // Six reverse-mode repeats make seven 80 ms passes, 560 ms in all; without fillAfter
            // the view returns to its place afterwards.
            translate.setRepeatCount(6);
            translate.setRepeatMode(Animation.REVERSE);
            // Stops a running shake so the new one starts fresh.
            view.clearAnimation();
            view.startAnimation(translate);
        }
    }

    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l){
        // Before API 16 only the older-named method exists; both remove the same listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(l);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
        }
    }
}
