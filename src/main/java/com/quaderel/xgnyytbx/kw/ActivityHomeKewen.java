/*
 * Lists the current textbook's units in a grid and sends a tap either to KewenList4Activity or,
 * for locked cells, to DemoPayActivity. initData asks ApiClient for the units on one of two paths
 * chosen by myuser.nightMode, and the result comes back as a Message to unitsHandler on the main
 * thread. The handler turns it into a list of UnitItem and installs a new UnitGridAdapter. The
 * adapter binds each cell through a GridItemHolder and decides, per position, whether the lock
 * overlay shows and where a tap leads.
 */
package com.quaderel.xgnyytbx.kw;

import app.base.common.util.AppPrefs;
import common.app.core.adapter.BaseListAdapter;
import core.common.base.model.UnitItem;
import base.app.core.WordGroupItem.ApiClient;
import common.app.core.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaderel.xgnyytbx.BaseActivity;
import com.quaderel.xgnyytbx.R;
import com.quaderel.xgnyytbx.alp.DemoPayActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.kewen_home_activity)
public class ActivityHomeKewen extends BaseActivity {


    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;


    @ViewInject(R.id.gridView)
    private GridView gridView;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;

    private ArrayList<UnitItem> units;
    private UnitGridAdapter gridImgAdapter;

    /**
     * Bound to the main looper, so the grid can be updated directly whichever thread ApiClient
     * posts from. Any message code other than 40 or 133 ends in an error toast.
     */
    public Handler unitsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // obj is taken as a ready-made ArrayList of UnitItem and installed as is, with
                    // no empty check.
                    case 40:
                        units = (ArrayList<UnitItem>) msg.obj;
                        gridImgAdapter = new UnitGridAdapter(ActivityHomeKewen.this, units);
                        gridView.setAdapter(gridImgAdapter);
                        break;
                    case 133:
                        // Each element is an inner array read by index: 0 the id, 1 a name, 2 a
                        // second text, and 3 read but not used. For [3, "Unit", "1"] the item gets
                        // size 3, the current book index as level, and the label "Unit 1".
                        JSONArray book_idunits = (JSONArray) msg.obj;
                        if (book_idunits != null) {
                            units = new ArrayList<>();
                            for (int i = 0; i < book_idunits.length(); i++) {
                                UnitItem unitItem = new UnitItem();
                                JSONArray jsonArray = book_idunits.optJSONArray(i);
                                // A missing or non-numeric id falls back to 0, and missing texts
                                // fall back to empty strings.
                                int unit_id = jsonArray.optInt(0, 0);
                                String unitName = jsonArray.optString(1, "");
                                String unitImg = jsonArray.optString(2, "");
                                jsonArray.optString(3, "");
                                unitItem.setSize(unit_id);
                                // The id is kept in size and the book index in level. The click
                                // handler later reads them back as unit_id and book_id.
                                unitItem.setLevel(myuser.curBookIndex);
                                unitItem.setLabel(unitName + " " + unitImg);
                                units.add(unitItem);
                            }
                            // An empty result and a null array both end in a toast and leave the
                            // previous adapter in place. The two toasts differ only in three
                            // versus four dots.
                            if (units.size() > 0) {
                                gridImgAdapter = new UnitGridAdapter(ActivityHomeKewen.this, units);
                                gridView.setAdapter(gridImgAdapter);
                            } else {
                                ToastUtil.show("数据整理中...");
                            }
                        } else {
                            ToastUtil.show("数据整理中....");
                        }
                        break;
                    default:
                        ToastUtil.show("读取单元数据出错。");
                        break;
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        title_tv.setText("课文详解");
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        // 加载课文单元数据
        if (myuser.nightMode) {
            // The chosen loader decides which message the handler receives. The first call passes
            // the stored user and book ids; the second passes the current book index as a string.
            ApiClient.getInstance(unitsHandler).loadDianduSections(AppPrefs.getUserId(this), AppPrefs.getBookId(this));
        } else {
            ApiClient.getInstance(unitsHandler).loadTextbookUnits(String.valueOf(myuser.curBookIndex));

        }
    }

    public class UnitGridAdapter extends BaseListAdapter<UnitItem> {

        public UnitGridAdapter(Context context, ArrayList<UnitItem> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_grid_item2, null);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv);
                TextView subtitleView = (TextView) convertView.findViewById(R.id.tv2);
                LinearLayout lockLayout = (LinearLayout) convertView.findViewById(R.id.lock_ll);


                holder = new GridItemHolder(titleView, subtitleView, lockLayout);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            final UnitItem u = items.get(position);
            // The title is "Unit" or "Lesson" when the label contains either word; otherwise it is
            // the label's first space-separated word, so "Story time" gives "Story". The second
            // word, if any, becomes the subtitle, so "Unit 1" shows "Unit" over "1"; without a
            // space the subtitle is not set.
            holder.titleView.setText(u.getLabel().contains("Unit") ? "Unit" : u.getLabel().contains("Lesson") ? "Lesson" : u.getLabel().split(" ")[0]);
            if (u.getLabel().split(" ").length > 1) {
                holder.subtitleView.setText(u.getLabel().split(" ")[1]);
            }

            // A cell is unlocked when the book status is "1", when it is at position 0, or when
            // getIfFree returns 1. For example, position 2 with status "0" and getIfFree 0 shows
            // the lock.
            if (AppPrefs.getBookStatus(ActivityHomeKewen.this).equals("1") || position <= 0 || AppPrefs.getIfFree(getApplicationContext()) == 1) {
                holder.lockLayout.setVisibility(View.GONE);
            } else {
                holder.lockLayout.setVisibility(View.VISIBLE);
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = null;
                    // The lock test is repeated at tap time, so the prefs are read again on each
                    // tap. An unlocked tap opens KewenList4Activity with the book id, unit id and
                    // full label as strings, except under nightMode, where the tap does nothing. A
                    // locked tap opens DemoPayActivity with no extras.
                    if (AppPrefs.getBookStatus(ActivityHomeKewen.this).equals("1") || position <= 0 || AppPrefs.getIfFree(getApplicationContext()) == 1) {
                        if (myuser.nightMode) {
                            return;
                        } else {
                            intent = new Intent(ActivityHomeKewen.this, KewenList4Activity.class);
                            intent.putExtra("book_id", String.valueOf(u.getLevel()));
                            intent.putExtra("unit_id", String.valueOf(u.getSize()));
                            intent.putExtra("unit_name", u.getLabel());
                        }

                    } else {
                        intent = new Intent(ActivityHomeKewen.this, DemoPayActivity.class);
                    }
                    startActivity(intent);

                }
            });

            return convertView;
        }

    }


    /**
     * Caches the three views found in a cell, so a recycled convertView skips findViewById.
     */
    public class GridItemHolder {

        public GridItemHolder(TextView titleView, TextView subtitleView, LinearLayout lockLayout) {
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.lockLayout = lockLayout;
        }

        public TextView titleView;
        public TextView subtitleView;
        public LinearLayout lockLayout;
    }


}
