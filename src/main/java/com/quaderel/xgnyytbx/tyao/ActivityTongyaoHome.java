/*
 * Shows a list of song groups and routes each tap either to a detail screen or to a payment
 * screen. initData sends one of two load requests through ApiClient, and the replies come back as
 * messages to tongyaoHandler, which turns them into PayDetail lists. A reply with what 148
 * triggers a second request, loadSongList, whose reply with what 149 fills the list.
 * TongyaoListAdapter shows a lock on every row except the first unless the book status is "1" or
 * the free flag is 1. Its click handler tests the same conditions to choose the target screen.
 */
package com.quaderel.xgnyytbx.tyao;

import common.app.core.adapter.BaseListAdapter;
import app.data.common.AppData;
import app.main.core.paydetail.PayDetail;
import base.app.core.WordGroupItem.ApiClient;
import app.base.common.util.AppPrefs;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 经典童谣目录
 */
@ContentView(R.layout.tongyao_home_activity)
public class ActivityTongyaoHome extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    @ViewInject(R.id.listview)
    private ListView listview;

    /**
     * Bound to the main looper, so setAdapter calls made here run on the UI thread. ApiClient is
     * given this handler and answers by msg.what.
     */
    public Handler tongyaoHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 148:
                        JSONArray jarr = (JSONArray) msg.obj;
                        if (jarr != null && jarr.length() > 0) {
                            // Reads the first element of the first row as the folder id, or 0 when
                            // absent. For example, [[12,"a"],[15,"b"]] gives 12, and the song list
                            // is then requested for myuser.curBookIndex and folder 12.
                            int folderId = jarr.optJSONArray(0).optInt(0, 0);
                            ApiClient.getInstance(tongyaoHandler).loadSongList(myuser.curBookIndex, folderId);
                        }
                        break;
                    case 149:
                        JSONArray sarr = (JSONArray) msg.obj;
                        if (sarr != null) {
                            ArrayList<PayDetail> songGroups = new ArrayList<PayDetail>();
                            for (int i = 0; i < sarr.length(); i++) {
                                int wId;
                                String wName, wContent, wGroupPrice;
                                PayDetail songGroup = new PayDetail();
                                // Each row is read by position: name at 1, description at 2 and
                                // price at 3. Missing entries become "" rather than failing.
                                JSONArray sso = sarr.optJSONArray(i);
                                wId = sso.optInt(0, 0);
                                wName = sso.optString(1, "");
                                wContent = sso.optString(2, "");
                                wGroupPrice = sso.optString(3, "");
                                songGroup.setName(wName);
                                songGroup.setDescription(wContent);
                                songGroup.price = wGroupPrice;
                                songGroups.add(songGroup);
                            }
                            // An empty result leaves whatever adapter the list already had.
                            if (songGroups.size() > 0) {
                                listview.setAdapter(new TongyaoListAdapter(getBaseContext(), songGroups));
                            }
                        }
                        break;
                    case 57:
                        // This message carries a list that is already built, so it is shown
                        // without parsing.
                        ArrayList<PayDetail> songGroups = (ArrayList<PayDetail>) msg.obj;
                        if (songGroups.size() > 0) {
                            listview.setAdapter(new TongyaoListAdapter(getBaseContext(), songGroups));
                        }
                        break;
                    default:

                        break;
                }
            }
        }
    };


    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(R.id.toolbar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        title_tv.setText("经典童谣");

        // Only one of the two requests is sent. The nightMode branch is keyed on the stored user
        // id, the other on the current book index, and both reply through tongyaoHandler.
        if (myuser.nightMode) {
            ApiClient.getInstance(tongyaoHandler).loadHbSongs(AppPrefs.getUserId(ActivityTongyaoHome.this));
        } else {
            ApiClient.getInstance(tongyaoHandler).loadVideoUnits(myuser.curBookIndex);
        }

    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class TongyaoListAdapter extends BaseListAdapter {

        public TongyaoListAdapter(Context context, ArrayList<PayDetail> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Views are inflated only when no recycled row is offered. The holder kept in the tag
            // spares repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item6, null);
                TextView tvExtra = (TextView) convertView.findViewById(R.id.tv);
                TextView tvName = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);
                holder = new ItemViewHolder(tvExtra, tvName, lockLayout);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Set on every bind, because recycled rows are reused for any position.
            convertView.setBackgroundColor(Color.parseColor("#0189b3"));

            final PayDetail payDetail = (PayDetail) items.get(position);

            holder.tvName.setText(payDetail.getName());
            holder.tvExtra.setVisibility(View.GONE);

            // The lock is hidden for book status "1", for position 0, or when the free flag is 1.
            // For example, position 2 with status "0" and flag 0 is locked. This test is the
            // negation of the one in onClick, so the two must change together.
            if (!AppPrefs.getBookStatus(ActivityTongyaoHome.this).equals("1") && position > 0 &&
                    AppPrefs.getIfFree(getApplicationContext()) != 1) {
                holder.lockLayout.setVisibility(View.VISIBLE);
            } else {
                holder.lockLayout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    // 绘本用户、第一项或免费用户直接进入详情，其余跳转支付
                    if (AppPrefs.getBookStatus(ActivityTongyaoHome.this).equals("1") || position < 1
                            || AppPrefs.getIfFree(getApplicationContext()) == 1) {
                        // The chosen item is handed to the detail screen through the shared static
                        // AppData.themeConfig, not through the intent.
                        AppData.themeConfig = payDetail;
                        intent = new Intent(ActivityTongyaoHome.this, ActivityTongyaoDetail.class);

                    } else {
                        // Locked rows open the payment screen without passing the item.
                        intent = new Intent(ActivityTongyaoHome.this, DemoPayActivity.class);
                    }

                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three views of one row between binds.
     */
    public class ItemViewHolder {
        public TextView tvExtra;
        public TextView tvName;
        public LinearLayout lockLayout;

        public ItemViewHolder(TextView tvExtra, TextView tvName, LinearLayout lockLayout) {
            this.tvExtra = tvExtra;
            this.tvName = tvName;
            this.lockLayout = lockLayout;
        }
    }
}
