package mark.via.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource look-ups by id, themed by the context.
 */
public final class ColorUtils {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
