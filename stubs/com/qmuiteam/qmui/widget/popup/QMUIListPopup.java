/*
 * Stand-in for QMUI 1.x's QMUIListPopup (not in the served QMUI): a popup holding a list of the
 * adapter's items. Only the members the app calls.
 */
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class QMUIListPopup extends QMUIPopup {
    private final BaseAdapter mAdapter;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context, direction);
        mAdapter = adapter;
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        mWindow.setContentView(listView);
        mWindow.setWidth(width);
        // This stub fixes the height at maxHeight; QMUI uses it only as a cap.
        mWindow.setHeight(maxHeight);
    }
}
