/*
 * Converts density-independent pixels to physical pixels using the default display's density
 * scale.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static float getDensity(Context context) {
        // Returned unchanged if reading the display metrics throws.
        float density = 160;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        } catch (Exception e){

        }

        return density;
    }

    // dp 转成 像素 px
    public static int dipToPx(Context context, final int dpValue){

        float scale = getDensity(context);

        // Rounds to nearest by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
