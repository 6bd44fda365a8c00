/*
 * Lists the user's orders: onCreate asks ApiClient for either the user's orders or the payment
 * list, passing in the main-thread handler. The handler accepts either a ready list of PayChannel
 * (message 18) or a JSONArray of rows (message 120) that it converts into PayChannel objects.
 * Either way, it then shows the list through OrderAdapter, or a toast when there are no entries.
 */
package com.quaderel.xgnyytbx.myu;

import lib.app.common.purchase.PayChannel;
import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import common.app.core.adapter.BaseListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.vw.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.userorder_list_activity)
public class ActivityOrderMyUser extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.listview)
    public ListViewForScrollView listview;
    public ArrayList<PayChannel> orderUsers;
    /**
     * Bound to the main looper, so handleMessage can touch the list view directly whatever thread
     * sends the message.
     */
    public Handler myorderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 18://加载订单
                        // Unchecked cast; message 18 must carry an ArrayList of PayChannel.
                        orderUsers = (ArrayList<PayChannel>) msg.obj;
                        break;
                    case 120:
                        // Each element must itself be an array; indices 0 and 1 are joined with a
                        // space as the title, 3 becomes the order number, 4 the purchase date, 5
                        // the validity text and 8 the type id, defaulting to -1. For example, a
                        // row "A","B",x,"N1","D1","V1" gives the title "A B".
                        JSONArray array = (JSONArray) msg.obj;
                        // A null array leaves orderUsers as it was, so a list loaded earlier would
                        // be shown again.
                        if (array != null) {
                            orderUsers = new ArrayList<PayChannel>();
                            for (int i = 0; i < array.length(); i++) {
                                PayChannel channel = new PayChannel();
                                JSONArray parser = array.optJSONArray(i);
                                channel.setUrl(parser.optString(0, "")+" "+parser.optString(1, ""));
                                channel.setExtra(parser.optString(3, ""));
                                channel.setCode(parser.optString(4, ""));
                                channel.subtitle=parser.optString(5, "");
                                channel.setTypeId(parser.optInt(8,-1));
                                orderUsers.add(channel);
                            }
                        }
                        break;
                }
                // Runs after any message, including unknown codes, so it shows whatever list the
                // field currently holds.
                if (orderUsers != null && orderUsers.size() > 0) {
                    // Builds a new adapter on each message instead of updating an existing one.
                    listview.setAdapter(new OrderAdapter(getBaseContext(), orderUsers));
                } else {
                    ToastUtil.showMessage("暂无订单记录");
                }
            }
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_tv.setText("我的订单");
        // The mode flag picks the request: the user's own orders keyed by the stored user id, or
        // the payment list.
        if (myuser.nightMode) {
            ApiClient.getInstance(myorderHandler).loadMyOrders(AppPrefs.getUserId(this));
        } else {
            ApiClient.getInstance(myorderHandler).loadPayments();
        }

    }

    @Override
    public void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class OrderAdapter extends BaseListAdapter<PayChannel> {
        public OrderAdapter(Context context, ArrayList<PayChannel> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            return position;//返回position
        }

        @Override
        public View getView(int position, View convertViews, ViewGroup parent) {
            // Holder reuse: the five text views are looked up once per inflated row and cached in
            // its tag.
            OrderViewHolder holder;

            if (convertViews == null) {
                //创建新的ViewHolder类
                //为了快速重复使用convertView（利用之前创建或滑出屏幕而不再使用的View）提高效率
                convertViews = inflater.inflate(R.layout.order_list_item, null);

                //创建ViewHolder并通过setTag进行缓存
                convertViews.setTag(holder = new OrderViewHolder(convertViews.findViewById(R.id.tv), convertViews.findViewById(R.id.tv1),
                        convertViews.findViewById(R.id.tv2), convertViews.findViewById(R.id.tv3),
                        convertViews.findViewById(R.id.tv4)));
            } else {
                //进行复用时直接获取之前保存的holder
                holder = (OrderViewHolder) convertViews.getTag();
            }
            // Texts that are set twice end with the later value, so the validity line shows the
            // "有效期：" prefix plus subtitle and not the name.
            final PayChannel channel = list.get(position);
            holder.title.setText(channel.getUrl());
            holder.orderNumber.setText("订单号：" + channel.getExtra());
            holder.purchaseDate.setText("购买日期：" + channel.getCode());
            holder.validUntil.setText(channel.getName());
            holder.title.setText(channel.getUrl());
            // Shows the channel's type name; nothing in this file derives it from the type id
            // parsed in the handler.
            holder.payment.setText("支付方式：" + channel.getTypeName());
            holder.orderNumber.setText("订单号：" + channel.getExtra());
            holder.purchaseDate.setText("购买日期：" + channel.getCode());
            holder.validUntil.setText("有效期：" + channel.subtitle);
            return convertViews;
        }
    }

    /**
     * Holds the five text views of one order row, in the order they are passed from tv to tv4.
     */
    public class OrderViewHolder {
        public TextView title;
        public TextView payment;
        public TextView orderNumber;
        public TextView purchaseDate;
        public TextView validUntil;

        public OrderViewHolder(TextView _title, TextView _payment, TextView _orderNumber, TextView _purchaseDate, TextView _validUntil) {
            title = _title;
            payment = _payment;
            orderNumber = _orderNumber;
            purchaseDate = _purchaseDate;
            validUntil = _validUntil;
        }
    }


}
