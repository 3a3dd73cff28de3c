/*
 * Stand-in for QMUI 1.x's QMUIDisplayHelper (the served QMUI lacks the 1.x API the app calls).
 * Only the members the app calls.
 */
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
