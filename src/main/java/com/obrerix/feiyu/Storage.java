/*
 * Converts dp to pixels using the display density; dip2px adds 0.5 before truncating, so 10.3 px
 * becomes 10 and 10.5 becomes 11.
 */
package com.obrerix.feiyu;

import android.content.Context;

public class Storage {

    /**
     * dp to whole pixels, rounded to the nearest pixel as MyControl's own dip2px does.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dip2pxF(context, dp) + 0.5f);
    }

    public static float dip2pxF(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
