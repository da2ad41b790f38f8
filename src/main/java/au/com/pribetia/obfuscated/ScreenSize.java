/*
 * Gets the pixel width and height of the default display, trying the full physical size first and
 * falling back to the DisplayMetrics size.
 */
package au.com.pribetia.obfuscated;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public final class ScreenSize {

    public static final String TAG = LogTags.forClass(ScreenSize.class, LogMessageBuilder.newBuilder("WT."));
    public final int width;
    public final int height;

    public ScreenSize(boolean realSize, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSize fromContext(Context context) {
        Point size;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealSize exists from API 17 and reports the whole display without subtracting window
        // decoration.
        if (Build.VERSION.SDK_INT >= 17) {
            size = new Point();
            display.getRealSize(size);
            return new ScreenSize(false, size.x, size.y);
        }
        try {
            // Below API 17 the raw size comes from getRawWidth and getRawHeight, looked up by name
            // at runtime, so a device without them lands in the catches below.
            return new ScreenSize(false, ((Integer) Display.class.getMethod("getRawWidth").invoke(display, new Object[0])).intValue(), ((Integer) Display.class.getMethod("getRawHeight").invoke(display, new Object[0])).intValue());
        } catch (IllegalAccessException e) {
            AppLog.warn(TAG, "Could not get real screen size. Returning DisplayMetrics size", e);
        } catch (InvocationTargetException e) {
            AppLog.warn(TAG, "Could not get real screen size. Returning DisplayMetrics size", e);
        } catch (NoSuchMethodException e) {
            AppLog.warn(TAG, "Could not get real screen size. Returning DisplayMetrics size", e);
        }
        // Fallback: the metrics size, which can be smaller than the physical screen when system
        // bars are excluded.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(false, metrics.widthPixels, metrics.heightPixels);
    }
}
