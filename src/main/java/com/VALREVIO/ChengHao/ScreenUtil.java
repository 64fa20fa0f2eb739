package com.VALREVIO.ChengHao;

import android.content.Context;

public class ScreenUtil {

    /**
     * Converts density-independent pixels to whole pixels for this screen, rounded to nearest.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
