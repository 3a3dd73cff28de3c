/*
 * Renders each outbound order as a list row with a slot label, the car code, the order id, and one
 * dynamically built line per product showing its name, ordered quantity and remaining quantity.
 * getView reads the order from the list given to the constructor, picks highlight or grey colours
 * from the order status, then appends a horizontal layout per product into the row's container.
 * Taps on a remaining-quantity cell go through onClick to the MyClickListener supplied by the
 * caller.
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

import com.example.administrator.pls_water_storage.Model.TackOutModel;
import com.example.administrator.pls_water_storage.R;

import java.util.List;

public class OutbountOrderAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * The same list is handed to the superclass; getCount and getItem read it directly, and a null
     * list yields zero rows.
     */
    private List<TackOutModel> mContentList;
    private LayoutInflater mInflater;
    private MyClickListener mListener;

    private static final String TAG = "xme";
    private final int resourceId;
    private Context context;

    public OutbountOrderAdapter(Context context, int textViewResourceId, List<TackOutModel> objects, MyClickListener listener) {
        super(context, textViewResourceId, objects);
        mContentList = objects;
        resourceId = textViewResourceId;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        mListener = listener;
    }

    // getCount()-listview,gridview等控件在填充数据项时需要获取对应adapter的总数
    @Override
    public int getCount() {
        return mContentList == null ? 0 : mContentList.size();
    }

    // getItem(int position)-根据数据项位置position获取其对应的数据对象item
    @Override
    public Object getItem(int position) {
        return mContentList.get(position);
    }

    // getItemId(int position)-以位置作为数据项的id
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public void onClick(View v) {
        // Only the remaining-quantity cells register this adapter as their listener, so v here is
        // always one of those cells, carrying the tag set in getView.
        mListener.clickListener(v);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;


        try {
            // convertView is not reused: every call inflates a fresh row, so the product lines
            // appended below start from an empty container instead of piling onto a recycled row's
            // lines.
            TackOutModel information = (TackOutModel) getItem(position); // 得到出库单信息的实体类对象。
            //获取列表项视图对象
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            //实例化视图中的控件；
            TextView tv_position = view.findViewById(R.id.tv_position);//车位
            TextView tv_carCode = view.findViewById(R.id.tv_carCode);//车牌号
            TextView tv_outid = view.findViewById(R.id.tvout_outid);//出库单
            LinearLayout ll_container = view.findViewById(R.id.ll_container);//出库信息列表容器
            View hasInfo = view.findViewById(R.id.v_hasInfo);//取桶的依据
            TextView btn_tackOut = view.findViewById(R.id.btn_tackOut);

            // Position 0 shows "车位1".
            tv_position.setText("车位" + (position + 1));
            tv_carCode.setText(information.CarCode);
            tv_outid.setText(information.OutID);
            //设置间距
            // The screen width in pixels; each of the three columns below takes a third as its
            // minimum width, e.g. 1080 px gives 360 px each.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

            // Without product info the row keeps the layout's default colours and an empty
            // container.
            if (information.productInfo != null) {

                // Highlighted colours need status "待出库" and an OutID other than the empty string;
                // a null OutID also passes, since only "" fails the check, and any other status
                // takes the grey branch.
                if (information.OutStatus!=null&&information.OutStatus.equals("待出库")&&!"".equals(information.OutID)) {
                    hasInfo.setBackgroundColor(Color.parseColor("#FF4B0F"));
                    btn_tackOut.setBackgroundColor(Color.parseColor("#31BDF3"));
                    btn_tackOut.setTextColor(Color.WHITE);

                } else {
                    hasInfo.setBackgroundColor(Color.parseColor("#D6D7D7"));
                    btn_tackOut.setBackgroundColor(Color.parseColor("#80416f96"));

                    btn_tackOut.setTextColor(Color.parseColor("#272723"));
                }

                for (int i = 0; i < information.productInfo.size(); i++) {
                    //container里面加入一个横向的线性布局
                    LinearLayout layout_item = new LinearLayout(context);
                    layout_item.setPadding(10, 10, 10, 10);
                    // Each product line fills the container's width and wraps its height; the
                    // padding values are pixels.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    layout_item.setOrientation(LinearLayout.HORIZONTAL);

                    layout_item.setLayoutParams(lp);
                    //加入一个textview并设置商品名称
                    TextView tv_productName = new TextView(context);
                    tv_productName.setText(information.productInfo.get(i).ProductName);
                    tv_productName.setGravity(Gravity.LEFT);
                    tv_productName.setMinimumWidth(screenWidth / 3);
                    tv_productName.setTextColor(Color.WHITE);
                    // setTextSize with a plain float is in sp, so the text follows the user's font
                    // scale.
                    tv_productName.setTextSize(16);

                    TextView tv_Qua = new TextView(context);
                    // With Qua 5 and ResidualQua 2 the line reads "订5桶" and "余2桶".
                    tv_Qua.setText("订" + information.productInfo.get(i).Qua + "桶");
                    tv_Qua.setGravity(Gravity.LEFT);

                    tv_Qua.setMinimumWidth(screenWidth / 3);
                    tv_Qua.setTextColor(Color.WHITE);
                    tv_Qua.setTextSize(16);

                    TextView tv_residualQua = new TextView(context);
                    tv_residualQua.setText("余" + information.productInfo.get(i).ResidualQua + "桶");
                    tv_residualQua.setTextColor(Color.WHITE);
                    tv_residualQua.setGravity(Gravity.END);
                    tv_residualQua.setMinimumWidth(screenWidth / 3);
                    // The tag joins row position and product index, e.g. row 2, product 0 gives
                    // "2_0", so the listener can tell which order and product was tapped.
                    tv_residualQua.setTag(position + "_" + i);
                    tv_residualQua.setOnClickListener(this);
                    tv_residualQua.setTextSize(16);
                    layout_item.addView(tv_productName);
                    layout_item.addView(tv_Qua);
                    layout_item.addView(tv_residualQua);
                    ll_container.addView(layout_item);
                }
            }
        } catch (Exception ex) {
            // Any failure while binding this row is logged and null is returned in place of the
            // view.
            Log.i(TAG, "adapter异常" + ex.toString());
            view = null;
        }

        return view;
    }

    /**
     * Callback for taps on remaining-quantity cells; the view passed in carries the position_index
     * tag.
     */
    public interface MyClickListener {

        void clickListener(View v);

    }
}
