/*
 * Builds one list row per borrow record: it inflates the row layout, shows the product name and
 * the owed bucket count, and stores the record's ProductID, ProductName and Qua on the row view
 * under three tag keys so that code holding only the row can read them back.
 */
package com.example.administrator.pls_water_storage.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.administrator.pls_water_storage.Model.BorrowInfoModel;
import com.example.administrator.pls_water_storage.R;

import java.util.List;

public class BorrowBucketAdapter extends ArrayAdapter {
    private final int resourceId;
    private List<BorrowInfoModel>list;
    private static final String TAG = "xme";
    private Context context;

    public BorrowBucketAdapter(Context context, int textViewResourceId, List<BorrowInfoModel> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
        this.list = objects;
    }
 @Override
    public View getView(int position,View convertView,ViewGroup parent){
        View view;
try {
    // getItem reads from the list passed to the constructor; any exception in this block, such as
    // a view id missing from the row layout, is logged and null is returned for this row.
    BorrowInfoModel information = (BorrowInfoModel) getItem(position); // 货物信息的实体类对象。
    view = LayoutInflater.from(getContext()).inflate(resourceId, null);
    view.setTag(R.id.tag_first,information.ProductID);
    view.setTag(R.id.tag_second,information.ProductName);
    view.setTag(R.id.tag_third,information.Qua);
   TextView tv_productName=view.findViewById(R.id.tv_productName);
    TextView tv_borrowQua=view.findViewById(R.id.tv_borrowQua);
    tv_productName.setText(information.ProductName);
    // With Qua 3 the second column reads "欠3桶".
    tv_borrowQua.setText("欠"+information.Qua+"桶");
} catch (Exception ex) {
    Log.e(TAG,ex.toString());
    view = null;
}

        return view;
    }
}
