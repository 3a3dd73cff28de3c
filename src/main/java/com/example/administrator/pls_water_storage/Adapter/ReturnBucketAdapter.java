/*
 * Renders each bucket-return record as a row showing its car code, one line per product with the
 * buckets already received, and a received/expected total. getView sums the quantities over the
 * record's bucket entries, then colours the row and decides whether the submit button gets a click
 * listener. The book, submit and reset buttons each carry an action name and the record's OutID as
 * tags. onClick reads those tags and passes them, with the view, to the caller's MyClickListener.
 */
package com.example.administrator.pls_water_storage.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.pls_water_storage.Model.ReturnBucketModel;
import com.example.administrator.pls_water_storage.R;

import java.util.List;

public class ReturnBucketAdapter extends ArrayAdapter implements View.OnClickListener {
    private final int resourceId;
    private List<ReturnBucketModel> list;
    private static final String TAG = "xme";
    private Context context;
    private MyClickListener mListener;

    public ReturnBucketAdapter(Context context, int textViewResourceId, List<ReturnBucketModel> objects, MyClickListener listener) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.context = context;
        this.list = objects;
        mListener = listener;
    }

    /**
     * Tags are set on each button before this listener is attached, so the action and OutID read
     * here belong to the same row.
     */
    @Override
    public void onClick(View v) {
        //btn_book
        //btn_submit
        //btn_reset
        mListener.clickListener(v, v.getTag(R.id.tag_first).toString(), v.getTag(R.id.tag_second).toString());
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        try {
            ReturnBucketModel information = (ReturnBucketModel) getItem(position); // 货物信息的实体类对象。
            // A fresh row is inflated on every call, so the product lines appended to its
            // container below start from empty rather than adding to a recycled row.
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            TextView tv_carCode = view.findViewById(R.id.tv_carCode);
            TextView tv_bucketCount = view.findViewById(R.id.tv_bucketCount);
            TextView tv_book = view.findViewById(R.id.btn_book);
            tv_book.setTag(R.id.tag_first, "btn_book");
            tv_book.setTag(R.id.tag_second, information.OutID);
            TextView tv_submit = view.findViewById(R.id.btn_submit);
            tv_submit.setTag(R.id.tag_first, "btn_submit");
            tv_submit.setTag(R.id.tag_second, information.OutID);
            TextView tv_reset = view.findViewById(R.id.btn_reset);
            tv_reset.setTag(R.id.tag_first, "btn_reset");
            tv_reset.setTag(R.id.tag_second, information.OutID);
            // Reset and book always get this listener; submit gets it only in the enabled branch
            // further down.
            tv_reset.setOnClickListener(this);
            LinearLayout ll_container = view.findViewById(R.id.ll_container);//出库信息列表容器
            View hasInfo = view.findViewById(R.id.v_hasInfo);//取桶的依据
            tv_book.setOnClickListener(this);
            tv_carCode.setText(information.CarCode);
            //设置间距
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // When bucketInfos is null, the count text, the submit colours and the submit listener
            // are left as the layout has them, so submit gets no click listener.
            if (information.bucketInfos != null) {
                int shouldQua = 0;
                int realQua = 0;
                for (int i = 0; i < information.bucketInfos.size(); i++) {
                    // shouldQua sums Qua and realQua sums ReturnQua per entry, e.g. entries with
                    // (Qua 3, ReturnQua 3) and (Qua 2, ReturnQua 1) give shouldQua 5 and realQua
                    // 4.
                    shouldQua = shouldQua + information.bucketInfos.get(i).Qua;
                    realQua = realQua + information.bucketInfos.get(i).ReturnQua;
                    //container里面加入一个横向的线性布局
                    LinearLayout layout_item = new LinearLayout(context);
                    layout_item.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    layout_item.setOrientation(LinearLayout.HORIZONTAL);
                    layout_item.setLayoutParams(lp);
                    //加入一个textview并设置商品名称
                    TextView tv_productName = new TextView(context);
                    tv_productName.setText(information.bucketInfos.get(i).ProductName);
                    tv_productName.setGravity(Gravity.LEFT);
                    // There are two columns per line, each at least half the screen width in
                    // pixels; the received column is right-aligned.
                    tv_productName.setMinimumWidth(screenWidth / 2);
                    tv_productName.setTextColor(Color.WHITE);
                    tv_productName.setTextSize(16);

                    TextView tv_residualQua = new TextView(context);
                    // A ReturnQua of 3 reads "已收3桶".
                    tv_residualQua.setText("已收" + information.bucketInfos.get(i).ReturnQua + "桶");
                    tv_residualQua.setTextColor(Color.WHITE);
                    tv_residualQua.setGravity(Gravity.END);
                    tv_residualQua.setMinimumWidth(screenWidth / 2);
                    tv_residualQua.setTextSize(16);
                    layout_item.addView(tv_productName);
                    layout_item.addView(tv_residualQua);
                    ll_container.addView(layout_item);
                }
                // The text is shown as realQua/shouldQua, so the totals above give "4/5", which
                // turns red because they differ.
                tv_bucketCount.setText(realQua + "/" + shouldQua);
                if (shouldQua != realQua) {
                    tv_bucketCount.setTextColor(Color.RED);
                }
                // Submit becomes clickable only when every expected bucket is back and the status
                // is not already "已返桶"; a missing status counts as not returned.
                if (!"已返桶".equals(information.OutStatus) && realQua == shouldQua) {
                    hasInfo.setBackgroundColor(Color.parseColor("#FF4B0F"));
                    tv_submit.setBackgroundColor(Color.parseColor("#31BDF3"));
                    tv_submit.setTextColor(Color.WHITE);
                    tv_submit.setOnClickListener(this);
                } else {
                    hasInfo.setBackgroundColor(Color.parseColor("#D6D7D7"));
                    tv_submit.setBackgroundColor(Color.parseColor("#80416f96"));
                    tv_submit.setTextColor(Color.parseColor("#272723"));
                }
            }
        } catch (Exception ex) {
            // Any binding failure is logged and null is returned for this row.
            Log.e(TAG, ex.toString());
            view = null;
        }

        return view;
    }

    /**
     * action is the action name ("btn_book", "btn_submit" or "btn_reset") and outID the order id.
     */
    public interface MyClickListener {
        /**
         * Invoked from onClick with the two button tags converted to strings.
         */
        void clickListener(View v, String action, String outID);
    }
}
