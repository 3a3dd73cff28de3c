/*
 * Stand-in for QMUI 1.x's QMUIPopup (the served QMUI lacks the 1.x API the app calls): a plain
 * PopupWindow shown at an anchor view. Only the members the app calls.
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.PopupWindow;
import android.view.View;

public class QMUIPopup {
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_NONE = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;

    protected final Context mContext;
    protected final PopupWindow mWindow;
    private int mDirection;

    public QMUIPopup(Context context, int direction) {
        mContext = context;
        mDirection = direction;
        mWindow = new PopupWindow(context);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void setAnimStyle(int animStyle) {
        mWindow.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
    }

    public void setPreferredDirection(int direction) {
        mDirection = direction;
    }

    /** Above the anchor when the preferred direction is the top, else below it. */
    public void show(View anchor) {
        int yOffset = mDirection == DIRECTION_TOP ? -(anchor.getHeight() + mWindow.getHeight()) : 0;
        mWindow.showAsDropDown(anchor, 0, yOffset);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
